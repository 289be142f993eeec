package com.pritara.CalendarCore.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.Catlendar.R;

import java.util.List;

/**
 * Adapter for the list of chosen lunar days and solar terms to be reminded of
 */
public class ChineseDayListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<String> titleArrayList = null;
	private List<Integer> indexArrayList = null;
	private Handler mHandler;
	
	static class ViewHolder {
		TextView titleText;
		ImageView deleteButton;
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param handler
	 */
	public ChineseDayListAdapter(Context context, Handler handler) {
		
		mInflater = LayoutInflater.from(context); 
		mHandler = handler;
		
	} 
	

	/**
	 * init title string array
	 * @param titleArray
	 * @param indexArray
	 */
	public void init(List<String> titleArray , List<Integer> indexArray) {  
		
		titleArrayList = titleArray;
		indexArrayList = indexArray;
	} 
	

	public int getCount() {
		return titleArrayList.size();
	} 

	
	public Object getItem(int position) {
		return titleArrayList.get(position); 
	}

	
	public long getItemId(int position) { 
		return position; 
	}  

	
	/**
	 * build the row view for the given position
	 */
	public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder; 
		if ( convertView == null ) { 
			convertView = mInflater.inflate(R.layout.chineseday_item, null);
			holder = new ViewHolder() ;
			holder.titleText = (TextView)convertView.findViewById(R.id.chineseday_title_text);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.chineseday_delete);
			convertView.setTag(holder); 
		}else { 
			holder = (ViewHolder)convertView.getTag(); 
		}  

		//set title text
		holder.titleText.setText(titleArrayList.get(position));  
		holder.titleText.setTextColor(0xff000000); 
		
		//deletebutton
		holder.deleteButton.setClickable(true);
		holder.deleteButton.setTag(holder.deleteButton.getId(), position);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int index = (Integer)v.getTag(v.getId());
			
				//tell the handler to unselect this day: arg1 is its index in the day list
				Message msg = new Message();
				msg.arg1 = indexArrayList.get(index);
				mHandler.sendMessage(msg);
				
			}
		});
		holder.deleteButton.setBackgroundResource(R.drawable.setting_x);
	
		return convertView; 
	} 
	
}
