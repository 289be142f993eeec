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
 * Adapter for restore / backup data list
 */
public class RestoreDataListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<String> titleArrayList = null;
	private List<Integer> indexArrayList = null;
	private List<Integer> checkBoxArrayList = null;
	private Handler mHandler;
	public boolean isBackup;
	
	static class ViewHolder {
		ImageView checkboxIcon;
		TextView titleText;
		ImageView deleteButton;
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param handler
	 */
	public RestoreDataListAdapter(Context context, Handler handler) {
		
		mInflater = LayoutInflater.from(context); 
		mHandler = handler;
		
	} 
	

	/**
	 * init title string array
	 * @param checkboxArray
	 * @param titleArray
	 * @param indexArray
	 */
	public void init(List<Integer> checkboxArray , List<String> titleArray , List<Integer> indexArray) {  
		
		// Clearing empties the list objects the caller passed last time, unless the same
		// instances are passed again.
		if ( checkBoxArrayList != null && checkBoxArrayList != checkboxArray) {
			checkBoxArrayList.clear();
			checkBoxArrayList = null;
		}
		
		if ( titleArrayList != null && titleArrayList != titleArray) {
			titleArrayList.clear();
			titleArrayList = null;
		}
		
		if ( indexArrayList != null && indexArrayList != indexArray) {
			indexArrayList.clear();
			indexArrayList = null;
		}

		checkBoxArrayList = checkboxArray;
		titleArrayList = titleArray;
		indexArrayList = indexArray;
	} 
	
	
	class CheckInfo { 
		int index; 
		int checked; 
	}

	
	/**
	 * The title list sets the row count, so init must have run first, and the checkbox and index
	 * lists must be at least as long as the titles.
	 */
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
			convertView = mInflater.inflate(R.layout.restore_data_item, null);
			holder = new ViewHolder() ;
			holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.restore_checkbox);
			holder.titleText = (TextView)convertView.findViewById(R.id.restore_title_text);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.restore_delete);
			convertView.setTag(holder); 
		}else { 
			holder = (ViewHolder)convertView.getTag(); 
		}  

		//set checkbox
		holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
					
				View checkButton = arg0;
				
				// The tag is keyed by the view's own id and is set for this row in getView below,
				// so it always names the row currently shown.
				CheckInfo objCheck = (CheckInfo)checkButton.getTag(checkButton.getId());
				
				int index = objCheck.index;
				
				//check checkbox status	
				if ( objCheck.checked == 1) {
					//change status to not checked
					objCheck.checked = 0;	
					
					//update status of the data list
					checkBoxArrayList.set(index, objCheck.checked);
					
					//update tag of the button
					checkButton.setTag(checkButton.getId(), objCheck);
					
					//use non-checked png
					checkButton.setBackgroundResource(R.drawable.daylist_checkbox);
				}
				else {
					//change status to checked
					objCheck.checked = 1;
					
					//update status of the data list
					checkBoxArrayList.set(index, objCheck.checked);
					
					//update tag of the button
					checkButton.setTag(checkButton.getId(), objCheck);
					
					//use checked png
					checkButton.setBackgroundResource(R.drawable.daylist_checkbox_2);
				}
				
				//tell the handler about the new checkbox status
				Message msg = new Message();
				// Message 1 is a checkbox change: arg1 is the row position and arg2 the new state,
				// 1 checked or 0 unchecked.
				msg.what = 1;
				msg.arg1 = objCheck.index;
				msg.arg2 = objCheck.checked;
				mHandler.sendMessage(msg);         			 
			} 
		});
		
		//set checkbox status
		if ( checkBoxArrayList.get(position) == 1 ) {
			
			CheckInfo objCheck = new CheckInfo();
			objCheck.index = position;
			objCheck.checked = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), objCheck);
			
			//use checked png
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
		}
		else {
			CheckInfo objCheck = new CheckInfo();
			objCheck.index = position;
			objCheck.checked = 0;
			
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), objCheck);
			
			//use non-checked png
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
		}
		

		//set title text
		holder.titleText.setText(titleArrayList.get(position));  
		
		//no matter this object is selected or not, all text must be black color
		holder.titleText.setTextColor(0xff000000); 
		
		//deletebutton
		holder.deleteButton.setClickable(true);
		// The tag holds this bind's position, so a recycled row's listener reads the current row
		// rather than the one it was first built for.
		holder.deleteButton.setTag(holder.deleteButton.getId(), position);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int index = (Integer)v.getTag(v.getId());
			
				//tell the handler to delete this record 
				Message msg = new Message();
				// Unlike message 1, arg1 here is the entry from the index list, not the row
				// position.
				msg.what = 2;
				msg.arg1 = indexArrayList.get(index);
				mHandler.sendMessage(msg);
				
			}
		});
		holder.deleteButton.setBackgroundResource(R.drawable.setting_x);
	
		// isBackup is read on every bind, so set it before the list redraws for the rows to
		// change.
		if ( isBackup == true ) {
			holder.checkboxIcon.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}
		else {
			holder.checkboxIcon.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		
		return convertView; 
	} 
	
}
