package com.pritara.CalendarCore.listResult;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.List;

/**
 * Adapter for diary rows. The title, content and color lists are read by the same position, so
 * each must hold at least as many entries as the title list.
 */
public class DiaryListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> IDArrayList;
	private List<String> categoryTitleArrayList;
	private List<String> contnetAarrayList;
	private boolean showButton = false;
	private List<Integer> CategoryColorArrayList = null;
	private Handler mHandler;
	
	public DiaryListAdapter(Context context,Handler handler){
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}
	

	/**
	 * Pass new list instances on each call. The previous lists are cleared in place, so passing
	 * the same instance again would empty it before it is stored.
	 */
	public void init(
			List<String> ID, 
			List<String> tiltleString,
			List<String> contentString,
			List<Integer> categoryColors){
		
		if(IDArrayList != null){
			IDArrayList.clear();
			IDArrayList = null;
		}
		
		if(contnetAarrayList != null){
			contnetAarrayList.clear();
			contnetAarrayList = null;
		}

		if(categoryTitleArrayList != null){
			categoryTitleArrayList.clear();
			categoryTitleArrayList = null;
		}
		
		if(CategoryColorArrayList != null){
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		
		setIDArrayList(ID);
		this.categoryTitleArrayList = tiltleString;
		this.contnetAarrayList = contentString;
		this.CategoryColorArrayList = categoryColors;
	}
	
	public void showDeleteButton(boolean b){
		showButton = b;
	}
	
	/**
	 * The row count comes from the title list alone. init must run before the list is shown,
	 * because the list is null until then.
	 */
	public int getCount() {
		return categoryTitleArrayList.size();
	}

	public Object getItem(int position) {
		return categoryTitleArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			
			// Only a value of exactly 1080 selects the big layout. Every other value uses the
			// default one.
			if (SystemSettings.getW() == 1080){
				convertView = mInflater.inflate(R.layout.diary_daylist_item_big, null);
			}else{
				convertView = mInflater.inflate(R.layout.diary_daylist_item, null);
			}
				
			
			holder = new ViewHolder();
			
			holder.categoryText = (TextView) convertView.findViewById(R.id.diary_category_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.diary_content_text);
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.diary_category_icon);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.diary_delete);
				
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// This is set on every bind because rows are recycled. INVISIBLE keeps the button's space,
		// so the row layout does not shift.
		if(showButton){
			holder.deleteButton.setVisibility(View.VISIBLE);
		}else{
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}
		
		//Text
		holder.categoryText.setText(categoryTitleArrayList.get(position));
		holder.categoryText.setTextColor(Color.rgb(70, 130, 250));
		holder.contentText.setText(contnetAarrayList.get(position));
		holder.contentText.setTextColor(Color.GRAY);
		
		holder.deleteButton.setClickable(true);
		// The position is stored under the button's own id, so a recycled row reports the position
		// it was last bound to.
		holder.deleteButton.setTag(holder.deleteButton.getId(), position);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int position = (Integer) v.getTag(v.getId());
				Message m = new Message();
				m.what = 1;
				m.arg1 = position;
				// what=1 marks a diary delete. arg1 is the list position, not the ID; map it
				// through getIDArrayList.
				mHandler.sendMessage(m);
			}
		});

		
		//Icon
		if (SystemSettings.getW() == 1080){
			holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
		}else{
			holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
		}	
		// MULTIPLY tints the icon with the category color, so every row needs an entry in the
		// color list.
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);
		
		// Delete
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
		
		return convertView;
	}

	static class ViewHolder {
		TextView categoryText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView deleteButton;
	}
	
	public void setIDArrayList(List<String> idArrayList) {
		IDArrayList = idArrayList;
	}

	public List<String> getIDArrayList() {
		return IDArrayList;
	}
	
}
