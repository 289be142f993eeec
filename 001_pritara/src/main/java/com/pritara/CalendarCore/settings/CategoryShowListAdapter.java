package com.pritara.CalendarCore.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.List;

/**
 * Adapter for the event / diary category list: icon in the category colour, title (click = edit)
 * and a delete button
 */
public class CategoryShowListAdapter extends BaseAdapter{

	private Context mContext;
	private List<Integer> idArrayList = null;
	private List<String> titleArrayList = null;
	private List<Integer> colorArrayList = null;
	private List<Integer> indexArrayList = null;
	private boolean isEvent;
	private Handler mHandler;
	
	static class ViewHolder {
		ImageView categoryIcon;
		TextView titleText;
		ImageView deleteButton;
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param handler
	 */
	public CategoryShowListAdapter(Context context, Handler handler) {
		
		mContext = context;
		mHandler = handler;
		
	} 
	

	/**
	 * init the lists of the rows
	 * @param idArray
	 * @param titleArray
	 * @param colorArray	ARGB colours
	 * @param indexArray
	 * @param event		true: event categories, false: diary categories
	 */
	public void init(List<Integer> idArray, List<String> titleArray, List<Integer> colorArray, List<Integer> indexArray, boolean event) {  
		
		idArrayList = idArray;
		titleArrayList = titleArray;
		colorArrayList = colorArray;
		indexArrayList = indexArray;
		isEvent = event;
	} 

	
	public int getCount() {
		return titleArrayList.size();
	} 

	
	public Object getItem(int position) {
		return titleArrayList.get(position); 
	}

	
	public long getItemId(int position) { 
		return idArrayList.get(position); 
	}  

	
	/**
	 * build the row view for the given position
	 */
	public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder; 
		if ( convertView == null ) { 
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// The list is sized as rows x listview_item_h, so every row has exactly that height.
			int itemHeight;
			if (SystemSettings.getW() == 1080) {
				itemHeight = (int) mContext.getResources().getDimension(R.dimen.listview_item_h_big);
			}
			else {
				itemHeight = (int) mContext.getResources().getDimension(R.dimen.listview_item_h);
			}
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			
			holder = new ViewHolder() ;
			holder.categoryIcon = new ImageView(mContext);
			holder.titleText = new TextView(mContext);
			holder.deleteButton = new ImageView(mContext);
			row.addView(holder.categoryIcon);
			row.addView(holder.titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			row.addView(holder.deleteButton);
			holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
			holder.titleText.setTextColor(0xff000000);
			convertView = row;
			convertView.setTag(holder); 
		}else { 
			holder = (ViewHolder)convertView.getTag(); 
		}  

		//icon in the category colour
		if (SystemSettings.getW() == 1080) {
			holder.categoryIcon.setImageResource(isEvent ? R.drawable.schedule_icon_1_big : R.drawable.diary_icon_1_big);
		}
		else {
			holder.categoryIcon.setImageResource(isEvent ? R.drawable.schedule_icon_1 : R.drawable.diary_icon_1);
		}
		holder.categoryIcon.setColorFilter(colorArrayList.get(position), PorterDuff.Mode.MULTIPLY);
		
		//set title text
		holder.titleText.setText(titleArrayList.get(position));  
		
		// The tags hold this bind's position, so a recycled row reports the row currently shown.
		holder.titleText.setTag(indexArrayList.get(position));
		holder.titleText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//tell the handler to edit this category (what 0 = EDIT, arg1 = position)
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = (Integer)v.getTag();
				mHandler.sendMessage(msg);
			}
		});
		
		//deletebutton
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
		holder.deleteButton.setTag(indexArrayList.get(position));
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//tell the handler to delete this category (what 1 = DELETE, arg1 = position)
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = (Integer)v.getTag();
				mHandler.sendMessage(msg);
			}
		});
		
		return convertView; 
	} 
	
}
