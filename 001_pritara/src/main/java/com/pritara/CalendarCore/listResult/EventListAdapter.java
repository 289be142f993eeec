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
 * Adapter for event rows. The row count comes from the ID list. The time, title, content,
 * done-state and color lists are read by the same position, so each must be at least as long.
 */
public class EventListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private boolean showButton = false;
	private List<String> IDArrayList = null;
	private List<String> dateArrayList = null;
	private List<String> timeArrayList = null;
	private List<String> titleArrayList = null;
	private List<String> contnetAarrayList = null;
	private List<Integer> doneCheckBoxArrayList = null;
	private List<Integer> CategoryColorArrayList = null;
	// 加一個show date的arraylist
	private List<String> showdateArrayList = null;
	private List<String> startdateArrayList = null;
	private List<String> enddateArrayList = null;
	private Handler mHandler;
	
	public EventListAdapter(Context context,Handler handler){
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	/**
	 * Previously held lists are cleared in place before the new ones are stored. Pass fresh
	 * instances, or the list just passed in ends up empty.
	 */
	public void init(
			List<String> ID,
			List<String> dateString,
			List<String> timeString, 
			List<String> titleString, 
			List<String> contentString, 
			List<Integer> checkString,
			List<Integer> categoryColors,
			List<String> showdateString,
			List<String> startdateString,
			List<String> enddateString){
		
		if(IDArrayList != null){
			IDArrayList.clear();
			IDArrayList = null;
		}
		
		if(dateArrayList != null){
			dateArrayList.clear();
			dateArrayList = null;
		}

		if(timeArrayList != null){
			timeArrayList.clear();
			timeArrayList = null;
		}
		
		if(titleArrayList != null){
			titleArrayList.clear();
			titleArrayList = null;
		}

		if(contnetAarrayList != null){
			contnetAarrayList.clear();
			contnetAarrayList = null;
		}

		if(doneCheckBoxArrayList != null){
			doneCheckBoxArrayList.clear();
			doneCheckBoxArrayList = null;
		}

		if(CategoryColorArrayList != null){
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		
		if(showdateArrayList != null){
			showdateArrayList.clear();
			showdateArrayList = null;
		}
		
		if(showdateArrayList != null){
			showdateArrayList.clear();
			showdateArrayList = null;
		}
		
		if(startdateArrayList != null){
			startdateArrayList.clear();
			startdateArrayList = null;
		}
		
		if(enddateArrayList != null){
			enddateArrayList.clear();
			enddateArrayList = null;
		}
		
		setIDArrayList(ID);
		this.dateArrayList = dateString;
		this.timeArrayList = timeString;
		this.titleArrayList = titleString;
		this.contnetAarrayList = contentString;
		this.doneCheckBoxArrayList = checkString;
		this.CategoryColorArrayList = categoryColors;
		this.showdateArrayList = showdateString;
		this.startdateArrayList = startdateString;
		this.enddateArrayList = enddateString;
	}
	
	public void showDeleteButton(boolean b){
		showButton = b;
	}
	
	/**
	 * init must run first, because the ID list is null until then.
	 */
	public int getCount() {
		return IDArrayList.size();
	}

	public Object getItem(int position) {
		return IDArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			
			if (SystemSettings.getW() == 1080){
				convertView = mInflater.inflate(R.layout.event_daylist_item_big, null);
			}else{
				convertView = mInflater.inflate(R.layout.event_daylist_item, null);
			}
			holder = new ViewHolder();
			
			holder.timeText = (TextView) convertView.findViewById(R.id.event_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.event_title_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.event_content_text);
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.event_category_icon);
			holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.event_done_checkbox);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.event_delete);
				
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// The checkbox and the delete button are never visible together. GONE lets the other view
		// take the freed space.
		if(showButton){
			holder.checkboxIcon.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		}else{
			holder.checkboxIcon.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		//Text
		holder.timeText.setText(timeArrayList.get(position));
		holder.timeText.setTextColor(Color.BLACK);
		holder.titleText.setText(titleArrayList.get(position));
		holder.titleText.setTextColor(Color.rgb(232, 69, 25));
		holder.contentText.setText(contnetAarrayList.get(position));
		holder.contentText.setTextColor(Color.GRAY);
		
		holder.deleteButton.setClickable(true);
		// Keyed by the button's id, so the click reports the position of the current binding
		// rather than the first one.
		holder.deleteButton.setTag(holder.deleteButton.getId(), position);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int position = (Integer) v.getTag(v.getId());
				Message m = new Message();
				// what=0 marks an event delete, with arg1 as the list position.
				m.what = DayListShowActivity.EVENT_LIST_DELETE;
				m.arg1 = position;
				mHandler.sendMessage(m);
			}
		});
		
		// The CheckInfo tag read here is always set further down in this same bind, before any
		// click can arrive.
		holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckInfo info = (CheckInfo) v.getTag(v.getId());
				int position = info.index;
				// Any stored value other than 1 counts as unchecked and toggles to 1.
				if(info.checked == 1){
					info.checked = 0;
					// This writes back into the caller's done-state list, so a later rebind or
					// scroll draws the toggled state.
					doneCheckBoxArrayList.set(position, info.checked);
					v.setTag(v.getId(), info);
					if (SystemSettings.getW() == 1080){
						v.setBackgroundResource(R.drawable.daylist_checkbox_big);
					}else{
						v.setBackgroundResource(R.drawable.daylist_checkbox);
					} 
					
				}else{
					info.checked = 1;
					doneCheckBoxArrayList.set(position, info.checked);
					v.setTag(v.getId(), info);
					if (SystemSettings.getW() == 1080){
						v.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
					}else{
						v.setBackgroundResource(R.drawable.daylist_checkbox_2);
					} 
				}
				// Report the new done state to the handler.
				Message m = new Message();
				// what=2 reports a toggle: arg1 is the position, and arg2 is the new state (0 or
				// 1).
				m.what = DayListShowActivity.EVENT_LIST_CHECKED;
				m.arg1 = info.index;
				m.arg2 = info.checked;
				mHandler.sendMessage(m);
			}
		});
		
		//Icon
		if (SystemSettings.getW() == 1080){
			holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
		}else{
			holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
		}
		
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);
		
		// Only 1 draws the checked box; every other value draws the empty one. A null entry would
		// throw here when unboxed.
		if(doneCheckBoxArrayList.get(position) == 1){
			CheckInfo info = new CheckInfo();
			info.index = position;
			info.checked = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), info);
			if (SystemSettings.getW() == 1080){
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
			}else{
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
			}
		}else{
			CheckInfo info = new CheckInfo();
			info.index = position;
			info.checked = 0;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), info);
			if (SystemSettings.getW() == 1080){
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_big);
			}else{
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
			}
		}
		
		//Delete
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
		return convertView;
	}
	
	/**
	 * Per-row checkbox state: index is the list position, and checked is 0 or 1.
	 */
	class CheckInfo{
		int index;
		int checked;
	}

	static class ViewHolder {
		TextView timeText;
		TextView titleText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView checkboxIcon;
		ImageView deleteButton;
	}

	public void setIDArrayList(List<String> idArrayList) {
		IDArrayList = idArrayList;
	}

	public List<String> getIDArrayList() {
		return IDArrayList;
	}

	/**
	 * This replaces only the date list. The other lists stay as set by init.
	 */
	public void setDateArrayList(List<String> dateArrayList) {
		this.dateArrayList = dateArrayList;
	}

	public List<String> getDateArrayList() {
		return dateArrayList;
	}

	public List<String> getshowDateArrayList(){
		return showdateArrayList;
	}
	
	public List<String> getstartDateArrayList(){
		return startdateArrayList;
	}
	
	public List<String> getendDateArrayList(){
		return enddateArrayList;
	}
}
