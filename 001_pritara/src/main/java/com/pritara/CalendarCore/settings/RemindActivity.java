/*
 * Lets the user pick entries from the select_day_items list plus a time of day, then schedules
 * alarms on the matching dates. The choice is stored in shared preferences as 30 flags plus an
 * hour and minute, and the selected entries appear in a list whose adapter is given MyHandler for
 * toggles. On OK, setRemind saves the choice, cancels every alarm recorded in the
 * chineseday_remind table and clears it, then asks ChineseCalendarGB for the dates of each
 * selected entry across six consecutive years, storing a row and setting an alarm for each date.
 * The static helpers need only a Context, so they can rebuild or cancel those alarms from the
 * table.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindActivity extends Activity{
	
	public static final String DEBUG = "com.pritara.CalendarCore.settings.RemindActivity";

	ImageView backButton;
	ViewGroup getdayButton;
	ViewGroup settimeButton;
	ListView dayListView;
	TextView settimeText;
	ImageView okButton;
	ImageView cancelButton;
	Context mContext;
	/**
	 * One flag per item of R.array.select_day_items, indexed the same way; loadRemindSetting
	 * allocates it with 30 entries.
	 */
	boolean [] setSelectDays;
	/**
	 * Copy taken when the day dialog opens, so Cancel can restore the earlier selection.
	 */
	boolean [] tmpSelectDays;
	
	ChineseDayListAdapter mDayListAdapter;
	/**
	 * Parallel lists: entry i of _titleArrayList is the title of day index _indexArrayList.get(i),
	 * and both hold only the selected days, in array order.
	 */
	List<String> _titleArrayList;
	List<Integer> _indexArrayList;
	
	/**
	 * Current year at onCreate; setRemind schedules from this year onward.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Reminder time in 24-hour form, defaulting to 9:00; the picker changes it and
	 * saveRemindSetting stores it.
	 */
	private int mHour;
	private int mMinute;

		
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.remind);
		 mContext = this;
		 
		 backButton = (ImageView)findViewById(R.id.setting_back);
		 getdayButton = (ViewGroup)findViewById(R.id.setting_getday_layout);
		 settimeButton = (ViewGroup)findViewById(R.id.setting_getday_time_layout);
		 dayListView = (ListView)findViewById(R.id.chineseday_list_view);
		 
		 settimeText = (TextView)findViewById(R.id.setting_remind_timeText);
		 okButton = (ImageView)findViewById(R.id.setting_remind_time_ok);
		 cancelButton = (ImageView)findViewById(R.id.setting_remind_time_cancel);
		 
		 backButton.setOnClickListener(mOnClickListener);
		 getdayButton.setOnClickListener(mOnClickListener);
		 settimeButton.setOnClickListener(mOnClickListener);
		 okButton.setOnClickListener(mOnClickListener);
		 cancelButton.setOnClickListener(mOnClickListener);
		 
	     dayListView.setCacheColorHint(0);
	     
	     MyHandler LVhandler = new MyHandler();
	     mDayListAdapter = new ChineseDayListAdapter(RemindActivity.this, LVhandler);
	     
	     // loadRemindSetting must come first, because loadRemindDay reads setSelectDays, which
	     // stays null until it is allocated there.
	     loadRemindSetting();
	     loadRemindDay();
	     
	     
		 final Calendar c = Calendar.getInstance();
	     mYear = c.get(Calendar.YEAR);
	     mMonth = c.get(Calendar.MONTH);
	     mDay = c.get(Calendar.DAY_OF_MONTH);
		 
	     // Shows the time loaded from preferences.
	     updateDisplay();
	    }
	 
	 public void loadRemindSetting(){
		 SharedPreferences SP = getSharedPreferences("Preference", MODE_PRIVATE);
		 // The stored form is each flag written as "true" or "false" and joined by a fixed
		 // separator, 30 parts as written by saveRemindSetting. Flags with no stored part stay
		 // false because a new array starts false, and any part other than "true"
		 // (case-insensitive) parses as false.
		 String dateString = SP.getString("chinese_remind", "");
		 setSelectDays = new boolean[30];
		 if(dateString.equals("")){
			 for(int i=0; i<setSelectDays.length; i++)
				 setSelectDays[i] = false;
		 }else{
			 String[] dateArray = dateString.split("pritara_split");
			 
			 for(int i=0; i<dateArray.length; i++){
				 setSelectDays[i] = Boolean.parseBoolean(dateArray[i]);
			 }
		 }
		 
		 mHour = SP.getInt("chinese_remind_hr", 9);
		 mMinute = SP.getInt("chinese_remind_min", 0);
	 }
	 public void saveRemindSetting(){
		 SharedPreferences SP = getSharedPreferences("Preference", MODE_PRIVATE);
		 String dateString = "";
		 // The separator goes after every flag but the last, so 30 flags split back into 30 parts.
		 for(int i=0; i<setSelectDays.length; i++){
			 if(i!=setSelectDays.length-1)
				 dateString = dateString + setSelectDays[i] + "pritara_split";	 
			 else
				 dateString = dateString + setSelectDays[i];
		 }
		 SP.edit().putString("chinese_remind", dateString).commit();
		 SP.edit().putInt("chinese_remind_hr", mHour).commit();
		 SP.edit().putInt("chinese_remind_min", mMinute).commit();
	 }
	 
	 
	 /**
	  * Rebuilds the selected-day lists from setSelectDays and gives them to the adapter, then
	  * sizes the ListView to fit every row without scrolling: three selected days with a 60 px row
	  * height give 180 px, and no selection collapses it to 0.
	  */
	 private void loadRemindDay(){
		 CharSequence[] daysArray = getResources().getTextArray(
					R.array.select_day_items);	
		 
		 _indexArrayList = new ArrayList<Integer>();
		 _titleArrayList = new ArrayList<String>();
		 for(int i=0; i<setSelectDays.length; i++){
			 if(setSelectDays[i]){
				 _indexArrayList.add(i);
				 _titleArrayList.add(""+daysArray[i].toString());
			 }
		 }
		 mDayListAdapter.init(_titleArrayList, _indexArrayList);
		 
		 
		 int itemHeight = (int)getResources().getDimension(R.dimen.listview_item_h);
			
		 ViewGroup.LayoutParams layoutparam = dayListView.getLayoutParams();
		 layoutparam.height = itemHeight * _titleArrayList.size();
		 dayListView.setLayoutParams(layoutparam);
		 
		 dayListView.setAdapter(mDayListAdapter);
		 // Row clicks are ignored here; toggles from the list are applied in MyHandler, which the
		 // adapter was given.
		 dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int index,
					long arg3) {
			}
		 });
	 }
	 
	 /**
	  * The dialog writes ticks straight into setSelectDays, so OK only has to rebuild the list;
	  * Cancel swaps in the copy taken on open, dropping those edits.
	  */
	 public void showDayListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		tmpSelectDays = setSelectDays.clone();
		builder.setTitle("");
		builder.setMultiChoiceItems(R.array.select_day_items,
				setSelectDays,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog,
							int which, boolean isChecked) {
						setSelectDays[which] = isChecked;
					}
				}).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						loadRemindDay();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setSelectDays = tmpSelectDays;
						
					}
				});

		builder.create();
		builder.show();
	 }
	 
	 
	 
	 /**
	  * Treats msg.arg1 as an index into setSelectDays, flips that flag and rebuilds the list and
	  * its height; nothing is saved until setRemind.
	  */
	 class MyHandler extends Handler{
			public void handleMessage(Message msg){
				setSelectDays[msg.arg1] = !setSelectDays[msg.arg1];
				loadRemindDay();
				super.handleMessage(msg);
			}
		}
	 
	 private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		    public void onClick(View v) {

		        switch (v.getId()){
		        	case R.id.setting_back:{
		        		backToLastActivity();
		        		break;
		        	}
		        	case R.id.setting_getday_layout:{
		        		showDayListDialog();
		        		break;
		        	}
		        	case R.id.setting_getday_time_layout:{
		        		// Id 0 goes to onCreateDialog, which ignores the id and always builds a
		        		// time picker.
		        		showDialog(0);
		        		break;
		        	}
		        	
		        	case R.id.setting_remind_time_cancel:{
		        		backToLastActivity();
		        		break;
		        	}
		        	// setRemind schedules from _indexArrayList and _titleArrayList as last
		        	// rebuilt, so the days shown on screen are the ones scheduled.
		        	case R.id.setting_remind_time_ok:{
		        		setRemind();
		        		Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
		        		backToLastActivity();
		        		break;
		        	}
		        }
		    }
		    		
		};
		
		@Override
	    protected Dialog onCreateDialog(int id) {
	        // The activity creates this once and caches it for later showDialog calls, which is
	        // why onPrepareDialog resets the time on every reopening; the final false gives a
	        // 12-hour picker while mHour stays in 24-hour form.
	        return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,false);
		}			
		@Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
		}
		private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		        new TimePickerDialog.OnTimeSetListener() {
		    // Only the displayed time changes here; nothing is saved or scheduled until OK.
		    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		        mHour = hourOfDay;
		        mMinute = minute;
		        updateDisplay();
		    }
		};
		
		private void updateDisplay() {
	        settimeText.setText(
	            new StringBuilder()
	                    .append(pad(mHour)).append(":")
	                    .append(pad(mMinute)));
	    }
		/**
		 * Pads non-negative values to two digits: 5 becomes "05" and 12 stays "12", so 9:05 shows
		 * as "09:05".
		 */
		private static String pad(int c) {
		    if (c >= 10)
		        return String.valueOf(c);
		    else
		        return "0" + String.valueOf(c);
		}
		
		/**
		 * Order matters: deleteRemind cancels the alarms and removes every row before new rows and
		 * alarms are added, so a saved run replaces the previous one instead of adding to it.
		 */
		public void setRemind(){
			saveRemindSetting();
			
			ChineseCalendarGB cal = new ChineseCalendarGB();
			//先刪除舊紀錄
			this.deleteRemind(mContext);

			for(int i=0; i<_indexArrayList.size(); i++){
				for(int j=0; j<=5; j++){//每個期數往後推5年
				
					//獲得每個節氣特定年的日期
					ArrayList<String> dayTerm = new ArrayList<String>();
					// j runs from 0 to 5 inclusive, which covers six years starting at mYear.
					cal.setGregorian(mYear+j, 1, 1);
					// Day indices are 0-based in this activity, while searchChineseDay and
					// saveRemind are given the 1-based id, index + 1.
					dayTerm = cal.searchChineseDay(_indexArrayList.get(i)+1);
					
					//每個日期新增記錄
					for(int k=0 ; k<dayTerm.size(); k++){
						// Each date gets a row holding the 1-based id and an alarm whose text is
						// the matching title.
						saveRemind(_indexArrayList.get(i)+1, dayTerm.get(k), mContext);
						setRemidAction(mContext, dayTerm.get(k), mHour, mMinute , _titleArrayList.get(i));
					}
				}
			}
		}
		
		
		/**
		 * Re-arms alarms from stored rows without any screen, using the hour and minute saved in
		 * preferences, or 9:00 if none. Each row comes back as one string that splits into the
		 * 1-based id and the date; id - 1 indexes dayTermNames for the alarm text, and
		 * setRemidAction skips dates already past.
		 */
		public static void resetRemindService(Context context){
			DatabaseHelper dbh = new DatabaseHelper(context, null, null, 1);
			dbh.setTable("chineseday_remind");
			dbh.createTable();

			int [] select = {1, 2};
			SharedPreferences SP = context.getSharedPreferences("Preference", MODE_PRIVATE);
			int hr = SP.getInt("chinese_remind_hr", 9);
			int min = SP.getInt("chinese_remind_min", 0);
			List<Object> tmp = dbh.query(select, null, "( _ID > 0 )", null);
			dbh.close();
			ChineseCalendarGB cal = new ChineseCalendarGB();			
			for(int i=0; i<tmp.size(); i++){
				String [] day = ((String)tmp.get(i)).split("pritara_split");
				int index = Integer.parseInt(day[0]);
				setRemidAction(context, day[1], hr, min , cal.dayTermNames[index-1]+"");	
			}
		}
		
		
		/**
		 * Rebuilds an intent with the same component, action and data as setRemidAction because a
		 * PendingIntent is matched on those, not on extras; FLAG_NO_CREATE returns null when no
		 * alarm exists for that date, and then nothing is cancelled.
		 */
		public static void stopAlarmService(String reminddate , Context context){
			
			Intent _intent = new Intent();
			_intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.MyAlarmService");
			_intent.setAction("com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT");
			_intent.setData(Uri.parse("content://calendar/calendar_alerts/"+"chineseday_"+reminddate));

			PendingIntent _pendingIntent = PendingIntent.getBroadcast(context,
			            0 ,
			            _intent ,
			            PendingIntent.FLAG_NO_CREATE);
			if(_pendingIntent!=null){
				AlarmManager _alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
				_alarmManager.cancel(_pendingIntent); 	
			}
		}
		/**
		 * date must be year-month-day with a 1-based month, so month 3 becomes Calendar index 2.
		 * Only a time that has not passed is scheduled, and a time exactly equal to now is still
		 * set.
		 */
		public static void setRemidAction(Context context, String date, int hr, int min, String content){

	    	String[] parseDate = date.split("-");
	        int y = Integer.parseInt(parseDate[0]);
	        int m = Integer.parseInt(parseDate[1]) - 1;
	        int d = Integer.parseInt(parseDate[2]);
	        
	        Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.YEAR, y);
	        cal.set(Calendar.MONTH, m);
	        cal.set(Calendar.DAY_OF_MONTH, d);
	        cal.set(Calendar.HOUR_OF_DAY, hr);
	        cal.set(Calendar.MINUTE, min);
	        cal.set(Calendar.SECOND, 0);
	        cal.set(Calendar.MILLISECOND, 0);
	        long alertTime = cal.getTimeInMillis();
	        
			long nowTime = System.currentTimeMillis();
			
			if(!(nowTime > alertTime)){
				
				Intent _intent = new Intent();
				_intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.MyAlarmService");
				_intent.setAction("com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT");
				// The date in the data URI keeps each date's PendingIntent distinct even though
				// the request code is always 0; FLAG_CANCEL_CURRENT then replaces an earlier alarm
				// for the same date, so two entries on one date leave only the last text.
				_intent.setData(Uri.parse("content://calendar/calendar_alerts/"+"chineseday_"+date));

				_intent.putExtra("remindText",content);
				_intent.putExtra("remindDate",date);
				_intent.putExtra("remindHr",hr);
				_intent.putExtra("remindMin",min);

				Calendar calendar = Calendar.getInstance();
				
				// Built the same way as alertTime above, so when is the same instant.
				calendar.set(y , m , d , hr , min);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				long when = calendar.getTimeInMillis();

				PendingIntent _pendingIntent = PendingIntent.getBroadcast(context,
			            0 ,
			            _intent ,
			           	PendingIntent.FLAG_CANCEL_CURRENT);

				
			    AlarmManager _alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
			    // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
			    _alarmManager.set(AlarmManager.RTC_WAKEUP , when , _pendingIntent);	
			}
			
	    }
		 		 
		/**
		 * Appends one row holding the string "null" first, then the id and the date;
		 * resetRemindService reads the last two back as columns 1 and 2.
		 */
		public static void saveRemind(int termId, String date, Context context){
			
			DatabaseHelper dbh = new DatabaseHelper(context, null, null, 1);
			dbh.setTable("chineseday_remind");
			
			dbh.createTable();
	
			ArrayList<String> tmpColumn = new ArrayList<String>();
			tmpColumn.add("null");
			tmpColumn.add(String.valueOf(termId));
			tmpColumn.add(date);

			
			dbh.insert(tmpColumn);	
			
			dbh.close();
		}
		
		/**
		 * Cancels the alarm for every stored date before deleting the rows; in the reverse order
		 * the dates needed to find those alarms would already be gone.
		 */
		public static void deleteRemind(Context context){
			DatabaseHelper dbh = new DatabaseHelper(context, null, null, 1);
			dbh.setTable("chineseday_remind");
			dbh.createTable();
			
			// Only column 2, the date, is requested, and the first part after splitting is used.
			int [] select = {2};
			
			List<Object> tmp = dbh.query(select, null, "( _ID > 0 )", null);
			for(int i=0; i<tmp.size(); i++){
				String [] strSqlDate = ((String)tmp.get(i)).split("pritara_split"); 
				stopAlarmService(strSqlDate[0] , context);
			}
			
			dbh.deleteUseCommand("( _ID > 0 )");
						
			dbh.close();

		}
		
		
		/**
		 * Cancel, back and OK all return RESULT_OK.
		 */
		public void backToLastActivity() {
			setResult(RESULT_OK);
			finish();
		}

		
}
