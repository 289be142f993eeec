/*
 * Turns a set of parallel lists into the rows of a day list of schedule and memo entries. Each row
 * can show a category icon, a done checkbox or a delete button, and an optional date header. init
 * hands the lists in, and getView reads every list at the same position. Taps on a row's controls
 * are not acted on here; they are reported to the Handler given to the constructor as Messages
 * that carry the row index. Whether isHead is null decides the row layout family and which date
 * list is shown. The done list is the caller's own object and is written in place when a checkbox
 * is tapped.
 */
package com.pritara.CalendarCore.listResult;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String selectDate = "";
	private Handler mHandler;
	/**
	 * When true, the rows show the delete button instead of the checkbox; getView reads it on each
	 * bind, so only rows bound after a change pick it up.
	 */
	private boolean showButton = false;

	/**
	 * Parallel lists: entry i of each describes row i. IDArrayList's size sets the row count, so
	 * every other list read in getView needs at least that many entries.
	 */
	private List<String> IDArrayList = null;
	private List<String> dateArrayList = null;
	private List<String> titleArrayList = null;
	private List<String> contnetAarrayList = null;
	/**
	 * 1 means done and any other value means not done; getView reads it and the checkbox listener
	 * writes it.
	 */
	private List<Integer> doneCheckBoxArrayList =null;
	/**
	 * Colour ints applied to the category icon as a multiply filter.
	 */
	private List<Integer> CategoryColorArrayList = null;
	private List<String> showdateArrayList = null;
	private List<String> startdateArrayList = null;
	private List<String> enddateArrayList = null;
	/**
	 * true for a schedule entry, false for a memo; it picks the icon, title colour, checkbox
	 * visibility and the Message code of a delete tap.
	 */
	private List<Boolean> isEvent = null;
	/**
	 * Null means search mode: search layouts, dates taken from showdateArrayList and no section
	 * headers. Otherwise true marks the rows that open a date section.
	 */
	private List<Boolean> isHead = null;

	public MoreListAdapter(Context context, Handler handler) {
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	public void setSelectDate(String selectDate)
	{
		this.selectDate  = selectDate;
	}
	
	/**
	 * The previously held lists are cleared before they are dropped, which also empties them for
	 * any other holder. Passing a list this adapter already holds would therefore hand it back
	 * empty. The new lists are kept by reference, not copied.
	 */
	public void init(List<String> idArray, List<String> dateArray,
			List<String> titleArray, List<String> content, List<Integer> done,
			List<Integer> information_category, List<Boolean> isEvent, 
			List<String> showdate,List<String> startdate,List<String> enddate,
			List<Boolean> isHead) {
		if (IDArrayList != null) {
			IDArrayList.clear();
			IDArrayList = null;
		}
		if (dateArrayList != null) {
			dateArrayList.clear();
			dateArrayList = null;
		}
		if (titleArrayList != null) {
			titleArrayList.clear();
			titleArrayList = null;
		}
		if (contnetAarrayList != null) {
			contnetAarrayList.clear();
			contnetAarrayList = null;
		}
		if (doneCheckBoxArrayList != null) {
			doneCheckBoxArrayList.clear();
			doneCheckBoxArrayList = null;
		}
		if (CategoryColorArrayList != null) {
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		if (this.isEvent != null) {
			this.isEvent.clear();
			this.isEvent = null;
		}
		if (this.showdateArrayList != null) {
			this.showdateArrayList.clear();
			this.showdateArrayList = null;
		}
		if (this.startdateArrayList != null) {
			this.startdateArrayList.clear();
			this.startdateArrayList = null;
		}
		if (this.enddateArrayList != null) {
			this.enddateArrayList.clear();
			this.enddateArrayList = null;
		}
		if (this.isHead != null) {
			this.isHead.clear();
			this.isHead = null;
		}


		IDArrayList = idArray;
		dateArrayList = dateArray;
		titleArrayList = titleArray;
		contnetAarrayList = content;
		doneCheckBoxArrayList = done;
		CategoryColorArrayList = information_category;
		this.isEvent = isEvent;
		this.showdateArrayList = showdate;
		this.startdateArrayList = startdate;
		this.enddateArrayList = enddate;
		this.isHead = isHead;
	}

	public void showDeleteButton(boolean para) {
		showButton = para;
	}

	/**
	 * Needs init or setIDArrayList to have run first, because IDArrayList starts null.
	 */
	public int getCount() {
		return IDArrayList.size();
	}

	public Object getItem(int position) {
		return IDArrayList.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever the lists change.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is offered, and caches its children in a
	 * ViewHolder tag. Every field below is then reset for this position, because a recycled view
	 * still carries the previous row's text, tags, visibility and background.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			if(isHead != null)
			{
				// A SystemSettings.getW() value of exactly 1080 picks the _big variant of each
				// layout and drawable throughout this class.
				if(SystemSettings.getW() == 1080)
				{
					convertView = mInflater.inflate(R.layout.more_daylist_item_big, null);
				}
				else
				{
					convertView = mInflater.inflate(R.layout.more_daylist_item, null);
				}
			}
			else
			{
				if(SystemSettings.getW() == 1080)
				{
					convertView = mInflater.inflate(R.layout.search_more_daylist_item_big, null);
				}
				else
				{
					convertView = mInflater.inflate(R.layout.search_more_daylist_item, null);
				}
					
			}
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.more_date_text); 
			holder.titleText = (TextView) convertView.findViewById(R.id.more_title_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.more_content_text);			
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.more_category_icon);
			holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.more_done_checkbox);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.more_delete);
			holder.section = (ViewGroup) convertView.findViewById(R.id.more_header);
			holder.content = (ViewGroup) convertView.findViewById(R.id.more_content);
			holder.morehead = (TextView)convertView.findViewById(R.id.more_head_text);
			holder.morehead2 = (TextView)convertView.findViewById(R.id.more_head_text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Search mode shows showdateArrayList's text, day mode shows dateArrayList's.
		if(isHead == null)
			holder.dateText.setText(showdateArrayList.get(position));
		else
			holder.dateText.setText(dateArrayList.get(position));
		holder.dateText.setTextColor(Color.rgb(0, 0, 0));
		holder.titleText.setText(titleArrayList.get(position));
		holder.contentText.setText(contnetAarrayList.get(position));
		
		holder.contentText.setTextColor(Color.rgb(136, 136, 136));		
		holder.deleteButton.setClickable(true);
		// The position is stored under the button's own id as key, so the listener reads whichever
		// row the view is bound to at tap time.
		holder.deleteButton.setTag(holder.deleteButton.getId(),position);
		holder.deleteButton.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					int index = (Integer) v.getTag(v.getId());		
					// Message what is 0 for a schedule entry and 1 for a memo, with arg1 the row
					// index; nothing is removed from the lists here.
					Message msg = new Message();
					if(isEvent.get(index))// 是行程
					{
						msg.what = 0;
					}
					else // 是备忘录
					{
						msg.what = 1;
					}
					msg.arg1 = index;
					mHandler.sendMessage(msg);
				}
			}
		);

		// Toggles the CheckInfo tag set further down and writes the new state into
		// doneCheckBoxArrayList at once, so a later rebind shows it. It then swaps the background
		// and posts what 2 with arg1 the index and arg2 the new state. For example, a done row
		// (checked 1) becomes 0 and posts arg2 0.
		holder.checkboxIcon.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					CheckInfo index =(CheckInfo) v.getTag(v.getId());	
					int index_int = index.index;
					if(index.checked == 1)
					{
						index.checked = 0;
						doneCheckBoxArrayList.set(index_int, index.checked);
						v.setTag(v.getId(), index);
						if(SystemSettings.getW() == 1080)
						{
							v.setBackgroundResource(R.drawable.daylist_checkbox_big);
						}
						else
						{
							v.setBackgroundResource(R.drawable.daylist_checkbox);
						}
					}
					else
					{
						index.checked = 1;
						doneCheckBoxArrayList.set(index_int, index.checked);
						v.setTag(v.getId(), index);
							
						if(SystemSettings.getW() == 1080)
						{
							v.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
						}
						else
						{
							v.setBackgroundResource(R.drawable.daylist_checkbox_2);
						}
					}
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = index.index;
					msg.arg2 = index.checked;
					mHandler.sendMessage(msg);
				}
			}
		);
		if(isEvent.get(position)) // 是行程
		{
			if(SystemSettings.getW() == 1080)
			{
				holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
			}
			else
			{
				holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
			}
			holder.titleText.setTextColor(Color.rgb(232, 69, 25));
		}
		else // 是备忘录
		{
			if(SystemSettings.getW() == 1080)
			{
				holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
			}
			else
			{	
				holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
			}
			holder.titleText.setTextColor(Color.rgb(70, 130, 250));
		}
		
		// Multiplies the icon's pixels by the category colour, so one drawable is tinted per
		// category.
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);
		// The CheckInfo tag is rebuilt on each bind, so the listener toggles from this row's state
		// and index and not from a previous occupant's.
		if(doneCheckBoxArrayList.get(position) == 1)
		{
			CheckInfo checkInfo = new CheckInfo();
			checkInfo.index = position;
			checkInfo.checked = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(),checkInfo);
			if(SystemSettings.getW() == 1080)
			{
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
			}
			else
			{
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
			}
		}
		else
		{
			CheckInfo checkInfo = new CheckInfo();
			checkInfo.index = position;
			checkInfo.checked = 0;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(),checkInfo);
			if(SystemSettings.getW() == 1080)
			{
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_big);
			}
			else
			{
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
			}
		}
		
		

		if(showButton) // 显示删除按钮
		{
			holder.checkboxIcon.setVisibility(View.GONE);// 4不显示，但还占据原来的位置 ，8不显示，不占原来的位置
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// Schedule rows get the checkbox; memo rows show neither control.
			if(isEvent.get(position))// 是行程
			{
				holder.checkboxIcon.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.GONE);// 4不显示，但还占据原来的位置 ，8不显示，不占原来的位置
			}
			else // 是备忘录
			{
				holder.checkboxIcon.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.INVISIBLE);// 4不显示，但还占据原来的位置 ，8不显示，不占原来的位置
			}
		}
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
		// Odd positions get white at alpha 80 of 255 and even ones are reset to transparent; both
		// branches are needed because recycled views keep their old background.
		if(position % 2 == 1) {
			convertView.setBackgroundColor(Color.argb(80, 255, 255, 255));
		}
		else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// The section appears only above rows flagged in isHead. The showdateArrayList entry must
		// be year-month-day joined by '-', and a month part of 03 becomes 2. A malformed entry
		// throws NumberFormatException or ArrayIndexOutOfBoundsException.
		if( (isHead != null) && (isHead.get(position) == true)) {
			holder.content.setVisibility(View.VISIBLE);
			holder.section.setVisibility(View.VISIBLE);
			// "EEEE" formats the full weekday name in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			String[] tmp = (showdateArrayList.get(position)).split("-");
			int year = Integer.valueOf(tmp[0]);
			int month = Integer.valueOf(tmp[1]) -1;
			int day = Integer.valueOf(tmp[2]);
			// Date(int, int, int) takes years since 1900 and a 0-based month
			String weekDay = sdf.format(new Date(year - 1900, month, day));
			holder.morehead.setText(weekDay);
			holder.morehead2.setText(showdateArrayList.get(position));
			holder.section.setBackgroundColor(Color.rgb(153,102,51));
			holder.morehead.setTextColor(Color.rgb(255, 255, 255));
			holder.morehead2.setTextColor(Color.rgb(255, 255, 255));
		} else {
			holder.content.setVisibility(View.VISIBLE);
			// Hiding the section here matters when a view that last showed a header is recycled.
			holder.section.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds one inflated row's findViewById results and is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView dateText;
		TextView titleText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView checkboxIcon;
		ImageView deleteButton;
		ViewGroup section;
		TextView morehead;
		TextView morehead2;
		ViewGroup content;
	}
	
	/**
	 * The row index and done state (1 or 0) tagged on a checkbox; the click listener changes it in
	 * place.
	 */
	class CheckInfo
	{
		int index;
		int checked;
	}

	/**
	 * Replaces only the ID list, which also changes getCount; the caller must keep the other lists
	 * in step.
	 */
	public void setIDArrayList(List<String> idArrayList) {
		IDArrayList = idArrayList;
	}

	/**
	 * The getters return the live lists, so changes callers make show up on the next bind.
	 */
	public List<String> getIDArrayList() {
		return IDArrayList;
	}

	public void setDateArrayList(List<String> dateArrayList) {
		this.dateArrayList = dateArrayList;
	}

	public List<String> getDateArrayList() {
		return dateArrayList;
	}
	
	public List<String> getshowDateArrayList() {
		return showdateArrayList;
	}
	
	public List<String> getstartDateArrayList() {
		return startdateArrayList;
	}


	public List<String> getendDateArrayList() {
		return enddateArrayList;
	}
	
	/**
	 * Replaces only the flag list; it must stay as long as IDArrayList.
	 */
	public void setIsEvent(List<Boolean> isEvent) {
			this.isEvent = isEvent;
		}

	public List<Boolean> getIsEvent() {
			return isEvent;
		}


}
