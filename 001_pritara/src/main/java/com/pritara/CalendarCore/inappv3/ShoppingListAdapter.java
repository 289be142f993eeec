/*
 * Adapter for a shop list built from four parallel lists that share the row position as index:
 * item ids, bought flags, labels and coin prices. Each row shows label and price, swaps icons by
 * the bought flag, and highlights the row equal to selectedIndex. Pressing buy on an unbought row
 * sends the Handler given at construction a message with what 0 and arg1 set to the position,
 * leaving the purchase to the handler's owner. init must run before the list is shown, because
 * getCount reads the lists directly.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.List;

public class ShoppingListAdapter extends BaseAdapter
{
	int selectedIndex;
	private LayoutInflater mInflater;
	
	private Handler mHandler;
	
	private int userMoney = 0;
	
	private List<Integer> indexArrayList = null;
	private List<Integer> isBuyArrayList = null;	
	private List<String> textArrayList = null;
	private List<Integer> coinArrayList = null;
	
	public ShoppingListAdapter(Context context, Handler handler)
	{
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}
	
	public void setUserMoney(int m)
	{
		userMoney = m;
	}
	
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}
	
	/**
	 * Old lists are cleared before the new ones are stored, so passing the same list instance
	 * again leaves it empty; all four lists need the same length, since getView indexes each by
	 * positions up to the size of indexArray.
	 */
	public void init(List<Integer> indexArray, List<Integer> isBuyArray, List<String> textArray, List<Integer> coinArray)
	{
		if(indexArrayList != null)
		{
			indexArrayList.clear();
			indexArrayList = null;
		}
		
		if(isBuyArrayList != null)
		{
			isBuyArrayList.clear();
			isBuyArrayList = null;
		}
		
		if(textArrayList != null)
		{
			textArrayList.clear();
			textArrayList = null;
		}
		
		if(coinArrayList != null)
		{
			coinArrayList.clear();
			coinArrayList = null;
		}
		
		indexArrayList = indexArray;
		isBuyArrayList = isBuyArray;
		textArrayList = textArray;
		coinArrayList = coinArray;
	}

	@Override
	public int getCount() 
	{
		return indexArrayList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return indexArrayList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if(convertView == null)
		{
			// A screen width of exactly 1080 selects the large layouts and drawables; every other
			// width uses the normal ones.
			if(SystemSettings.getW() == 1080)
			{
				convertView = mInflater.inflate(R.layout.shopping_item_big, null);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.shopping_item, null);
			}
			
			holder = new ViewHolder();
			holder.rootLayout = (ViewGroup)convertView.findViewById(R.id.shopping_layout);
			holder.textText = (TextView)convertView.findViewById(R.id.shopping_item_text);
			holder.coinText = (TextView)convertView.findViewById(R.id.shopping_item_coins);
			holder.statusIcon = (ImageButton)convertView.findViewById(R.id.shopping_item_status);
			holder.buyIcon = (ImageButton)convertView.findViewById(R.id.shopping_item_buy);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.textText.setText(textArrayList.get(position));
		holder.textText.setTextColor(Color.rgb(204, 132, 54));
		holder.coinText.setText(String.valueOf(coinArrayList.get(position)));
		holder.coinText.setTextColor(Color.rgb(255, 255, 255));

		// A flag of 1 marks the item as bought: the status icon is hidden, the buy button shows
		// the bought image and the price text is cleared.
		if(isBuyArrayList.get(position) == 1)
		{
			CheckInfo ci = new CheckInfo();
			ci.index = position;
			ci.checked = 1;
			
			holder.statusIcon.setVisibility(View.INVISIBLE);
			// Row data is stored on the button under its own id, a resource id as setTag with a
			// key requires, and is rewritten on every bind so a recycled row carries its current
			// position.
			holder.buyIcon.setTag(holder.buyIcon.getId(), ci);
			
			if(SystemSettings.getW() == 1080)
			{
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy1_big);
			}
			else
			{
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy1);
			}
			holder.coinText.setText("");
		}
		else
		{
			CheckInfo ci = new CheckInfo();
			ci.index = position;
			ci.checked = 0;
			
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.buyIcon.setTag(holder.buyIcon.getId(), ci);
			if(SystemSettings.getW() == 1080)
			{
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy_big);
			}
			else
			{
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy);
			}
		}

		holder.buyIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				CheckInfo ci = (CheckInfo)v.getTag(v.getId());
				selectedIndex = ci.index;
				// Bought rows only update selectedIndex; the highlight follows on the next rebind,
				// as this listener does not redraw the list.
				if(ci.checked != 1)
				{
					v.setTag(v.getId(), ci);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = ci.index;
					mHandler.sendMessage(msg);
				}
			}			
		});

		if(position == selectedIndex)
		{
			if(SystemSettings.getW() == 1080)
			{
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_1_big);
			}
			else
			{
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_1);
			}
		}
		else
		{
			if(SystemSettings.getW() == 1080)
			{
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_big);
			}
			else
			{
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder
	{
		ViewGroup rootLayout;
		TextView textText;
		TextView coinText;
		ImageButton statusIcon;
		ImageButton buyIcon;
	}

	/**
	 * Per-row state attached to the buy button: the row position and the bought flag, 1 meaning
	 * bought.
	 */
	class CheckInfo
	{
		int index;
		int checked;	
	}
}
