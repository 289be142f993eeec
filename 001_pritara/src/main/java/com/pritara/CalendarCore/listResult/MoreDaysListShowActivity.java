/*
 * Lists events and diary entries for either a run of selected days or one whole month, and lets
 * the user open, tick as done or delete them; the "showMode" extra picks which. For each day in
 * range, queryRepeatEvent reads the event and diary rows that may cover that day. It works out
 * which occurrence of each repeating event covers the day and appends one entry per row to eleven
 * parallel list fields. loadEventData (all rows) or loadUndoneEventData (unfinished events only)
 * resets those lists, runs the per-day queries and hands the lists to mMoreListAdapter or
 * mEventListAdapter; both adapters are built with MyHandler, which receives the delete and check
 * messages. UndoMode records which adapter is on screen, and every click, delete and finish method
 * reads its row values back from that adapter. Deletes, and editors returning RESULT_OK, rebuild
 * the active list from the database, while ticking a row only writes to event_finish.
 */
package com.pritara.CalendarCore.listResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Needs intent extras: "showMode" always; for MORE_MODE, "selectDays", an ArrayList of
 * year-month-day strings whose first and last entries appear in the header; for MONTH_MODE,
 * "selectDate", an ArrayList of year, month 1-12 and day.
 */
public class MoreDaysListShowActivity extends Activity {
	
	public final String DEBUG = "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity";

	/**
	 * Values of the "showMode" extra. Only MORE_MODE and MONTH_MODE have branches in onCreate,
	 * gotoDayListShow and the two load methods; any other value takes their default branches.
	 */
	final static public int MORE_MODE = 0;
	final static public int MONTH_MODE = 1;
	final static public int SEARCH_MODE = 2;
	
	ViewGroup moreListBg;
	/**
	 * preMonthButton and goToPreMonth are found by the same view id, as are nextMonthButton and
	 * goToNextMonth, so each pair refers to one view: hiding one in MORE_MODE hides the button
	 * that carries the click listener.
	 */
	ImageView preMonthButton, nextMonthButton, goToDayListButton,
			tabUndoneButton, tabAllButton,tabEditButton, tabBarView, backButton,goToNextMonth,goToPreMonth;
	ViewGroup listScrollView;
	TextView selectDateText;
	ListView moreListView;
	Context mContext;
	
	// For multi day select.
	ArrayList<String> moreDaysInfo;
	/**
	 * MONTH_MODE input: year, month counted from 1, day. onCreate copies it into current_year,
	 * current_month and current_day and reads it nowhere else.
	 */
	ArrayList<Integer> dateInfo;
	/**
	 * Two adapters built with the same handler: mMoreListAdapter backs the "all" tab and
	 * mEventListAdapter the "undone" tab. Each keeps the lists it last received in init. The
	 * click, delete and finish code reads row values back from whichever one UndoMode names.
	 */
	MoreListAdapter mMoreListAdapter,mEventListAdapter;
	
	/**
	 * Created in onCreate on the UI thread, so its messages are handled on that thread's looper
	 * and may open dialogs and touch views.
	 */
	MyHandler myHandler;
	
	/**
	 * Message codes MyHandler handles. For the two delete codes arg1 is the row index; for
	 * MORE_LIST_CHECKED arg1 is the row index and arg2 is 1 when the box became checked, any other
	 * value when it was cleared.
	 */
	final static public int EVENT_LIST_DELETE = 0;
	final static public int DIARY_LIST_DELETE = 1;
	final static public int MORE_LIST_CHECKED = 2;
	
	// request codes for started activities
	final public int CALL_DIARY_EDIT = 2;
	/**
	 * Request codes given to startActivityForResult; onActivityResult acts only on CALL_EVENT_EDIT
	 * and CALL_DIARY_EDIT.
	 */
	final public int CALL_EVENT_EDIT = 3;
	final public int CALL_FULL_AD = 4;
	/**
	 * The month is counted from 1, unlike java.util.Calendar, hence the -1 and +1 wherever these
	 * meet a Calendar. Only MONTH_MODE and month paging set them; in MORE_MODE they stay 0, and
	 * ViewEvent still sends them as "selectDate".
	 */
	int current_year = 0, current_month = 0, current_day = 0;

	/**
	 * editMode is flipped by the edit tab and passed to showDeleteButton after every reload;
	 * UndoMode is true while the undone tab is shown and decides which adapter the row indexes
	 * refer to.
	 */
	boolean editMode = false,UndoMode = false;

	// arraylist for list view.
	List<String> _IDArrayList;
	/**
	 * Parallel lists with one entry per list row: the same index in every list describes the same
	 * row. queryRepeatEvent must therefore add to all eleven for each row it emits, or later
	 * indexes shift. Each load creates new instances.
	 */
	List<String> _titleArrayList;
	List<String> _contnetAarrayList;
	/**
	 * True for an event row, false for a diary row; an entry with an empty title is treated as a
	 * diary.
	 */
	List<Boolean> _isEvent;
	/**
	 * Value from queryFinishEvent: 1 when the event is marked done for that shown day and
	 * occurrence, else 0. Diary rows always get 0.
	 */
	List<Integer> _doneCheckBoxArrayList;
	/**
	 * Color from queryCategoryColor, looked up in event_category for events and in diary_category
	 * for diaries; 0 when the category has no single matching row.
	 */
	List<Integer> _CategoryColorArrayList;
	/**
	 * Time label of the row: the all_day string for all-day entries, otherwise the entry's start
	 * time text.
	 */
	List<String> _dateArrayList;
	/**
	 * The day the row is listed under, in the same year-month-day form as the input days;
	 * addFinishEvent stores it as the finish date.
	 */
	List<String> _showdateArrayList;
	/**
	 * First and last day of the occurrence the row belongs to. For a non-repeating entry both are
	 * the shown day; for repeats they come from the matching case in queryRepeatEvent.
	 */
	List<String> _startdateArrayList;
	List<String> _enddateArrayList;
	/**
	 * True only for the first row emitted for each shown day; both load methods add one extra item
	 * height to the list for every true entry.
	 */
	List<Boolean> _isHead;	
	
	/**
	 * Row index from the last delete message, kept in a field because the dialog's button
	 * listeners run later and read it at that time.
	 */
	private int deleteIndex = 0;
	/**
	 * Stays -1 until onCreate reads the extra.
	 */
	private int showMode = -1;
	/**
	 * Value from isRepeatEvent for the row being deleted, stored so that the dialog buttons can
	 * pass it to deleteEventData as repeatType.
	 */
	int isRepeatEvent = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or the framework throws; the flags
		// hide the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// A screen width of 1080 selects the "_big" layout; the same test picks the "_big"
		// drawables and dimensions throughout this class.
		if(SystemSettings.getW()==1080){
			setContentView(R.layout.more_daylist_show_big);
		}else{
			setContentView(R.layout.more_daylist_show);
		}

		mContext = this;

		moreListBg = (ViewGroup) findViewById(R.id.morelist_layout);
		preMonthButton = (ImageView) findViewById(R.id.morelist_goto_premonth);
		nextMonthButton = (ImageView) findViewById(R.id.morelist_goto_nextmonth);
		goToDayListButton = (ImageView) findViewById(R.id.morelist_goto_day);
		listScrollView = (ViewGroup) findViewById(R.id.list_scrollview);
		selectDateText = (TextView) findViewById(R.id.morelist_select_date);
		selectDateText.setTextColor(Color.WHITE);
		moreListView = (ListView) findViewById(R.id.more_list_view);
		backButton = (ImageView) findViewById(R.id.morelist_back);
		tabUndoneButton = (ImageView) findViewById(R.id.morelist_tab_undone);
		tabAllButton = (ImageView) findViewById(R.id.morelist_tab_all);
		tabBarView = (ImageView) findViewById(R.id.morelist_tabbar);
		tabEditButton = (ImageView) findViewById(R.id.morelist_tab_edit);
		goToNextMonth = (ImageView) findViewById(R.id.morelist_goto_nextmonth);
		goToPreMonth = (ImageView) findViewById(R.id.morelist_goto_premonth);

		
		goToDayListButton.setOnClickListener(mOnClickListener);
		tabUndoneButton.setOnClickListener(mOnClickListener);
		tabAllButton.setOnClickListener(mOnClickListener);
		tabEditButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		goToNextMonth.setOnClickListener(mOnClickListener);
		goToPreMonth.setOnClickListener(mOnClickListener);
				
		// A transparent cache color hint stops the list from painting a solid color over its
		// background while it scrolls.
		moreListView.setCacheColorHint(0);
		
		Bundle extras = this.getIntent().getExtras();

		// The handler must exist before the adapters, since both receive it in their constructors.
		myHandler = new MyHandler();
		mMoreListAdapter = new MoreListAdapter(this,myHandler);
		mEventListAdapter = new MoreListAdapter(this,myHandler);
		
		// showMode decides which extras are read below, and it is passed to every later load and
		// to gotoDayListShow.
		showMode = extras.getInt("showMode");
		switch (showMode) {
		
		case MORE_MODE:

			// get multi-days info.
			moreDaysInfo = extras.getStringArrayList("selectDays");
			// The header is the first and last entries joined by "~", so a one-day list shows the
			// same day twice; an empty list throws here.
			selectDateText.setText(moreDaysInfo.get(0) + "~"
					+ moreDaysInfo.get(moreDaysInfo.size() - 1));

			// Month paging reads current_year, current_month and current_day, which stay 0 in this
			// mode, so its buttons are hidden along with the day-list button.
			preMonthButton.setVisibility(View.GONE);
			nextMonthButton.setVisibility(View.GONE);
			goToDayListButton.setVisibility(View.GONE);

			mMoreListAdapter.setSelectDate(moreDaysInfo.get(0));
			mEventListAdapter.setSelectDate(moreDaysInfo.get(0));
			
			loadEventData(showMode);

			break;

		case MONTH_MODE:

			// Expects exactly year, month (1-12) and day in that order; with fewer than three
			// entries the get calls throw.
			dateInfo = extras.getIntegerArrayList("selectDate");
			current_year = dateInfo.get(0);
			current_month = dateInfo.get(1);
			current_day = dateInfo.get(2);

			selectDateText.setText(Constant.convertToYYYY_MM(
					dateInfo.get(0), dateInfo.get(1)));

			// Both adapters get the full date, while the header shows only year and month.
			String selectDate = Constant.convertToYYYY_MM_DD(
					dateInfo.get(0), dateInfo.get(1),
					dateInfo.get(2));
			
			mMoreListAdapter.setSelectDate(selectDate);
			mEventListAdapter.setSelectDate(selectDate);
			
			loadEventData(showMode);

			break;

		default:
			break;
		}
		
		// On any screen other than 320x480, the scroll container's height is reset from a
		// dimension scaled by SystemSettings.getZoomYSize(); for example a 400 px dimension with a
		// zoom of 1.5 gives 600 px. A 320x480 screen keeps the height from the layout.
		if(SystemSettings.getW()!=320||SystemSettings.getH()!=480){
	
			int Listviewheight = 0;
			if(SystemSettings.getW()==1080){
				Listviewheight = (int)this.getResources().getDimension(R.dimen.more_list_view_height_big);
			}else{
				Listviewheight = (int)this.getResources().getDimension(R.dimen.more_list_view_height);
			}
				ViewGroup.LayoutParams params = listScrollView.getLayoutParams();
		    	params.height = (int)(Listviewheight * (SystemSettings.getZoomYSize()));
		    	listScrollView.setLayoutParams(params);
			}
			
			
	}

	/**
	 * Moves current_year, current_month and current_day one month ahead, updates the header and
	 * both adapters, then reloads.
	 */
	public void goNextMonth(){
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(current_year, current_month - 1, current_day);
		// Calendar.add clamps the day to the target month's length, so day 31 moved into a 30-day
		// month becomes day 30. The clamped day is then kept, and paging back does not restore 31.
		// Month 12 plus one gives month 1 of the next year.
		calendar.add(Calendar.MONTH, 1);
		current_year = calendar.get(Calendar.YEAR);
		current_month = (calendar.get(Calendar.MONTH) + 1);
		current_day  = calendar.get(Calendar.DAY_OF_MONTH);
		
		selectDateText.setText(Constant.convertToYYYY_MM(
				current_year, current_month));

		String selectDate = Constant.convertToYYYY_MM_DD(
				current_year, current_month,
				current_day);
		
		mMoreListAdapter.setSelectDate(selectDate);
		mEventListAdapter.setSelectDate(selectDate);
		
		// loadEventData rebuilds the "all" list, then reloadData rebuilds whichever tab is active;
		// on the undone tab, the undone list is what ends up shown.
		loadEventData(MONTH_MODE);
		
		reloadData();
	}
	
	/**
	 * Mirror of goNextMonth: one month back, with the same day clamping.
	 */
	public void goPreMonth(){
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(current_year, current_month - 1, current_day);
		calendar.add(Calendar.MONTH, -1);
		current_year = calendar.get(Calendar.YEAR);
		current_month = (calendar.get(Calendar.MONTH) + 1);
		current_day  = calendar.get(Calendar.DAY_OF_MONTH);
		
		selectDateText.setText(Constant.convertToYYYY_MM(
				current_year, current_month));

		String selectDate = Constant.convertToYYYY_MM_DD(
				current_year, current_month,
				current_day);
		
		mMoreListAdapter.setSelectDate(selectDate);		
		mEventListAdapter.setSelectDate(selectDate);		
		
		loadEventData(MONTH_MODE);
		
		reloadData();
	}
	
	/**
	 * Opens DayListShowActivity for one day: the first selected day in MORE_MODE, the current date
	 * in MONTH_MODE. It then finishes this screen with RESULT_OK instead of staying beneath it.
	 */
	public void gotoDayListShow(int mode) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.listResult.DayListShowActivity");

		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		Bundle mBundle = new Bundle();

		switch(mode) {
		
		case MORE_MODE:

			// Input days are "year-month-day" strings; each part must parse as an int, or parseInt
			// throws.
			String[] selectDay = moreDaysInfo.get(0).split("-");
			int year = Integer.parseInt(selectDay[0]);
			int month = Integer.parseInt(selectDay[1]);
			int day = Integer.parseInt(selectDay[2]);

			selectDate.add(year);
			selectDate.add(month);
			selectDate.add(day);

			mBundle.putIntegerArrayList("selectDate", selectDate);
			intent.putExtras(mBundle);

			break;

		case MONTH_MODE:
			
			selectDate.add(current_year);
			selectDate.add(current_month);
			selectDate.add(current_day);

			mBundle.putIntegerArrayList("selectDate", selectDate);
			intent.putExtras(mBundle);
			
			break;

		default:
			break;
		}

		// With any other mode the intent still starts, just without a "selectDate" extra.
		startActivity(intent);

		this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * Dispatches every button on this screen by view id. Tab changes reload data and re-attach the
	 * adapter, so the list redraws with the new rows.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.morelist_goto_nextmonth:
				goNextMonth();
				break;
			case R.id.morelist_goto_premonth:
				goPreMonth();
				break;
			case R.id.morelist_goto_day:
				gotoDayListShow(showMode);
				break;
			case R.id.morelist_tab_undone:
				// show only unfinished events.
				UndoMode = true;
				if(SystemSettings.getW()==1080){
					tabBarView.setImageResource(R.drawable.monthlist_tag_1_big);
				}else{
					tabBarView.setImageResource(R.drawable.monthlist_tag_1);
				}
				moreListBg.setBackgroundResource(R.drawable.monthlist_bg_1);
						
				// Rebuilds the list without finished events and diaries. UndoMode was set first,
				// so later row actions read mEventListAdapter, and passing editMode keeps the
				// delete buttons as the edit tab left them.
				loadUndoneEventData(showMode);
				mEventListAdapter.showDeleteButton(editMode);
				moreListView.setAdapter(mEventListAdapter);
				moreListView.postInvalidate();

				break;

			case R.id.morelist_tab_all:
				
				// Back to the full list; UndoMode goes false before loading, so later row actions
				// read mMoreListAdapter.
				UndoMode = false;
				if(SystemSettings.getW()==1080){
					tabBarView.setImageResource(R.drawable.monthlist_tag_2_big);
				}else{
					tabBarView.setImageResource(R.drawable.monthlist_tag_2);
				}
				moreListBg.setBackgroundResource(R.drawable.monthlist_bg_1);
				
				loadEventData(showMode);
				mMoreListAdapter.showDeleteButton(editMode);
				moreListView.setAdapter(mMoreListAdapter);
				moreListView.postInvalidate();
				break;

			case R.id.morelist_tab_edit : 
				// The edit tab is a toggle, and setImageResource(0) clears its image when edit
				// mode ends. Only the active adapter is updated here; the other one receives
				// editMode when its tab is selected or the list reloads.
				editMode = !editMode;
				// Change edit mode UI.
				if(editMode){
					if(SystemSettings.getW()==1080){
						tabEditButton.setImageResource(R.drawable.monthlist_tag_3_big);
					}else{
						tabEditButton.setImageResource(R.drawable.monthlist_tag_3);
					}
				}else{
					tabEditButton.setImageResource(0);
				}
				
				if(UndoMode){
					mEventListAdapter.showDeleteButton(editMode);
					moreListView.setAdapter(mEventListAdapter);
					moreListView.postInvalidate();
				}else{
					mMoreListAdapter.showDeleteButton(editMode);
					moreListView.setAdapter(mMoreListAdapter);
					moreListView.postInvalidate();
				}
				
				break;
			case R.id.morelist_back:
				backToLastActivity();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds the undone tab over the same day range as loadEventData, but queries each day with
	 * isUndone true. Only event rows without a finish mark are added, and diary rows are skipped.
	 */
	public void loadUndoneEventData(int mode) {
		
		List<String> mList = null;
		String selectDate = null;
		
		switch (mode) {
		case MORE_MODE:
			mList = moreDaysInfo;
			break;

		case MONTH_MODE:
			// Here ChineseCalendarGB serves only for getDaysofMonth; it is set to the current date
			// and its fields are computed before that count is read.
			ChineseCalendarGB mChineseCalendar = new ChineseCalendarGB();
			mChineseCalendar.setGregorian(current_year, current_month,
					current_day);
			mChineseCalendar.computeChineseFields();
			mChineseCalendar.computeSolarTerms();

			mList = new ArrayList<String>();
			// One date string per day of the month, from day 1 to the last, so the month view
			// covers every day whatever current_day is.
			for (int day = 1; day <= mChineseCalendar.getDaysofMonth(); day++) {
				selectDate = Constant.convertToYYYY_MM_DD(current_year,
						current_month, day);
				mList.add(selectDate);
			}
			break;

		default:
			break;
		}

		// Fresh lists each time: queryRepeatEvent appends to these fields, and mEventListAdapter
		// receives the new instances in init below.
		_IDArrayList = new ArrayList<String>();
		_dateArrayList = new ArrayList<String>();
		_titleArrayList = new ArrayList<String>();
		_contnetAarrayList = new ArrayList<String>();
		_doneCheckBoxArrayList = new ArrayList<Integer>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_isEvent = new ArrayList<Boolean>();
		_showdateArrayList = new ArrayList<String>();
		_startdateArrayList = new ArrayList<String>();
		_enddateArrayList = new ArrayList<String>();
		_isHead = new ArrayList<Boolean>();
		
		// An exception while querying one day is logged and the loop goes on with the next day;
		// loadEventData has no such guard.
		for (int i = 0; i < mList.size(); i++) {
			try {
				queryRepeatEvent(mList.get(i), true);
			} catch (Exception e) {
				Log.d("Catlendar", "db failed.........");
			}
		}
		
		mEventListAdapter.init(_IDArrayList, _dateArrayList,
					_titleArrayList, _contnetAarrayList, _doneCheckBoxArrayList,
					_CategoryColorArrayList, _isEvent, _showdateArrayList,_startdateArrayList,_enddateArrayList,_isHead);
		
		// The list height is the row count times the item height, plus one item height per head
		// row. Example: 5 rows, of which 2 start a day, with an item height of 60 px give 5*60 +
		// 2*60 = 420 px.
		int itemHeight = 0;
		
		if(SystemSettings.getW()==1080){
			itemHeight = (int)this.getResources().getDimension(R.dimen.listview_item_h_big);
		}else{
			itemHeight = (int)this.getResources().getDimension(R.dimen.listview_item_h);
		}
		
		ViewGroup.LayoutParams mParams = moreListView.getLayoutParams();
		mParams.height = _IDArrayList.size() * itemHeight;
		
		for(int i=0;i<_IDArrayList.size();i++){
			if(_isHead.get(i)){
				mParams.height = mParams.height + itemHeight;
			}
		}
		
		moreListView.setLayoutParams(mParams);
		moreListView.setAdapter(mEventListAdapter);
		moreListView.postInvalidate();

		// The listener is set again on each load and reads mEventListAdapter's lists at click
		// time. Event rows open the event editor and diary rows the diary editor, each with every
		// row of its kind.
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mEventListAdapter.getIsEvent().get(position)){
					ViewEvent(mEventListAdapter.getIDArrayList()
							.get(position), mEventListAdapter
							.getstartDateArrayList().get(position), mEventListAdapter
									.getendDateArrayList().get(position), mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getendDateArrayList(),mEventListAdapter.getIsEvent());
				}else{
					ViewDiary(mEventListAdapter.getIDArrayList()
							.get(position), mEventListAdapter.getstartDateArrayList().get(position),mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getIsEvent());
				}
			}
		});

	}

	/**
	 * Opens DiaryEditActivity on the clicked diary, dated by that row's start date. Only the diary
	 * rows of the list are passed on, as ID and start-date arrays, with "index" pointing at the
	 * clicked one among them.
	 */
	public void ViewDiary(String ID, String startDate,List<String> idArray,List<String> startDateArray, List<Boolean> isEventList) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.diary.DiaryEditActivity");

		String split_array[] = startDate.split("-");
		int year = Integer.parseInt(split_array[0]);
		int month = Integer.parseInt(split_array[1]);
		int day = Integer.parseInt(split_array[2]);

		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(year);
		selectDate.add(month);
		selectDate.add(day);

		Bundle mBundle = new Bundle();
		
		List<String> diaryIDArray = new ArrayList<String>();
		List<String> diaryStartDate = new ArrayList<String>();
		// Filtering by isEventList keeps the two output lists aligned with each other, but their
		// indexes no longer match the input lists.
		for(int i=0;i<idArray.size();i++){
			
			if(!isEventList.get(i)){

				diaryIDArray.add(idArray.get(i));
				diaryStartDate.add(startDateArray.get(i));
			}
		}
		
		String IDsArray[] = new String[diaryIDArray.size()];

		// index stays 0 when nothing matches; if the same ID occurs more than once, the last match
		// wins.
		int position = 0;
		for (int i = 0; i < IDsArray.length; i++) {
			if (diaryIDArray.get(i)==ID) {
				position = i;
			}
			IDsArray[i] = diaryIDArray.get(i);
		}

		mBundle.putInt("index", position);
		mBundle.putStringArray("ID_Array", IDsArray);
		mBundle.putStringArrayList("startDateArray", (ArrayList<String>) diaryStartDate);
		mBundle.putIntegerArrayList("selectDate", selectDate);
		mBundle.putString("diary_id", ID);
		
		intent.putExtras(mBundle);

		startActivityForResult(intent, CALL_DIARY_EDIT);
	}
	
	/**
	 * Opens EventEditActivity on one occurrence: the clicked row's start and end go in
	 * "startRepeatDate" and "endRepeatDate". Only event rows are passed on, as ID, start and end
	 * arrays, with "index" locating the clicked one among them.
	 */
	public void ViewEvent(String ID, String startDate, String endDate,List<String> idArray,List<String> startDateArray,List<String> endDateArray, List<Boolean> isEventList) {

		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.event.EventEditActivity");

		// The screen's current date, not the row's; in MORE_MODE these are 0.
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);

		Bundle mBundle = new Bundle();
		
		List<String> eventIdArray = new ArrayList<String>();
		List<String> eventStartDate = new ArrayList<String>();
		List<String> eventEndDate = new ArrayList<String>();
		for(int i=0;i<idArray.size();i++){
			
			if(isEventList.get(i)){

				eventIdArray.add(idArray.get(i));
				eventStartDate.add(startDateArray.get(i));
				eventEndDate.add(endDateArray.get(i));
			}
		}
		
		String IDsArray[] = new String[eventIdArray.size()];
		
		int position = 0;
		for (int i = 0; i < IDsArray.length; i++) {
			// A repeating event appears once per occurrence under the same ID, so the start date
			// is compared too, to pick the clicked occurrence; with no match index stays 0.
			if (eventIdArray.get(i)==ID && eventStartDate.get(i).equals(startDate)) {
				position = i;
			}
			IDsArray[i] = eventIdArray.get(i);
		}

		mBundle.putInt("index", position);
		mBundle.putStringArray("ID_Array", IDsArray);
		mBundle.putStringArrayList("startRepeatDateArray", (ArrayList<String>) eventStartDate);
		mBundle.putStringArrayList("endRepeatDateArray", (ArrayList<String>) eventEndDate);
		mBundle.putString("startRepeatDate", startDate);
		mBundle.putString("endRepeatDate", endDate);
		mBundle.putIntegerArrayList("selectDate", selectDate);
		mBundle.putString("event_id", ID);

		intent.putExtras(mBundle);

		startActivityForResult(intent, CALL_EVENT_EDIT);

	}

	/**
	 * Builds the "all" tab. It works out the days for the mode, resets the parallel lists and lets
	 * queryRepeatEvent fill them day by day. It then gives the lists to mMoreListAdapter, sizes
	 * the ListView and installs the click listener.
	 */
	public void loadEventData(int mode) {

		// Opened and prepared before the day queries and closed at the end of this method;
		// queryRepeatEvent opens its own helper for each day.
		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable("event");
		mDbHelper.createTable();

		String whereClause = "";
		String selectDate = null;
		int selectDateSum = 0,endSelectDateSum=0;

		int cols[] = new int[] { 0, 1, 3, 13, 14, 18, 19 };

		List<String> mList = null;

		switch (mode) {

		case MORE_MODE:

			String[] split_array_start =  moreDaysInfo.get(0).split("-");
			String[] split_array_end =  moreDaysInfo.get(moreDaysInfo.size()-1).split("-");
			// Dates are packed as year*10000 + month*100 + day, so comparing the ints orders the
			// dates. For example, month 3 day 31 gives 331 in the low digits and month 4 day 1
			// gives 401. The same packing is used for start_date_sum, end_date_sum,
			// repeat_date_sum and finish_date_sum.
			selectDateSum = (Integer.parseInt(split_array_start[0]) * 10000)
			      + (Integer.parseInt(split_array_start[1]) * 100)
			      + Integer.parseInt(split_array_start[2]);
			
			endSelectDateSum = (Integer.parseInt(split_array_end[0]) * 10000)
		      + (Integer.parseInt(split_array_end[1]) * 100)
		      + Integer.parseInt(split_array_end[2]);
			
			String selectRangeString = " OR ((start_date_sum >= "
					+ selectDateSum + " AND start_date_sum <= " + endSelectDateSum
					+ ") OR (end_date_sum   >= " + selectDateSum + " AND end_date_sum <= " + endSelectDateSum
					+ ") OR (start_date_sum   < " + selectDateSum + " AND end_date_sum > " + endSelectDateSum	+ "))";
			
			for (int i = 0; i < moreDaysInfo.size(); i++) {
				if (i == moreDaysInfo.size() - 1) {
					whereClause = whereClause + "start_date = '" + moreDaysInfo.get(i) + "'"
							+ selectRangeString;
				} else {
					whereClause = whereClause + "start_date = '" + moreDaysInfo.get(i) + "' or ";
				}
			}

			// The selected days are used as given, in list order; each becomes one
			// queryRepeatEvent call.
			mList = moreDaysInfo;
			
			break;

		case MONTH_MODE:
			ChineseCalendarGB mChineseCalendar = new ChineseCalendarGB();
			mChineseCalendar.setGregorian(current_year, current_month,
					current_day);
			mChineseCalendar.computeChineseFields();
			mChineseCalendar.computeSolarTerms();

			
			mList = new ArrayList<String>();
			for (int day = 1; day <= mChineseCalendar.getDaysofMonth(); day++) {

				selectDate = Constant.convertToYYYY_MM_DD(current_year,
						current_month, day);
			
				mList.add(selectDate);
				
			}

			break;

		default:
			break;
		}

		_IDArrayList = new ArrayList<String>();
		_dateArrayList = new ArrayList<String>();
		_titleArrayList = new ArrayList<String>();
		_contnetAarrayList = new ArrayList<String>();
		_doneCheckBoxArrayList = new ArrayList<Integer>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_isEvent = new ArrayList<Boolean>();
		_showdateArrayList = new ArrayList<String>();
		_startdateArrayList = new ArrayList<String>();
		_enddateArrayList = new ArrayList<String>();
		_isHead = new ArrayList<Boolean>();
		
		// Days are queried in list order, so rows for earlier days come first and each day's first
		// row is its head row.
		for (int i = 0; i < mList.size(); i++) {

			queryRepeatEvent(mList.get(i), false);
		}
		
		// refresh events info.
		
		mMoreListAdapter.init(_IDArrayList, _dateArrayList,
				_titleArrayList, _contnetAarrayList, _doneCheckBoxArrayList,
				_CategoryColorArrayList, _isEvent, _showdateArrayList,_startdateArrayList,_enddateArrayList,_isHead);
		
		int itemHeight = 0;
		
		if(SystemSettings.getW()==1080){
			itemHeight = (int)this.getResources().getDimension(R.dimen.listview_item_h_big);
		}else{
			itemHeight = (int)this.getResources().getDimension(R.dimen.listview_item_h);
		}
		
		// Same sizing as loadUndoneEventData: the row count times the item height, plus one item
		// height per head row.
		ViewGroup.LayoutParams mParams = moreListView.getLayoutParams();
		mParams.height = _IDArrayList.size() * itemHeight;
		
		for(int i=0;i<_IDArrayList.size();i++){
			if(_isHead.get(i)){
				mParams.height = mParams.height + itemHeight;
			}
		}
		
		moreListView.setLayoutParams(mParams);
		moreListView.setAdapter(mMoreListAdapter);
		moreListView.postInvalidate();

		// listview item click listener.
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the adapter's lists at click time, so the listener sees the lists from the
				// last init. Events go to ViewEvent with their occurrence dates, diaries to
				// ViewDiary.
				if(mMoreListAdapter.getIsEvent().get(position)){
					ViewEvent(mMoreListAdapter.getIDArrayList()
							.get(position), mMoreListAdapter
							.getstartDateArrayList().get(position), mMoreListAdapter
									.getendDateArrayList().get(position), mMoreListAdapter.getIDArrayList(),mMoreListAdapter.getstartDateArrayList(),mMoreListAdapter.getendDateArrayList(),mMoreListAdapter.getIsEvent());
				}else{
					ViewDiary(mMoreListAdapter.getIDArrayList()
							.get(position), mMoreListAdapter.getstartDateArrayList().get(position),mMoreListAdapter.getIDArrayList(),mMoreListAdapter.getstartDateArrayList(),mMoreListAdapter.getIsEvent());
				}

			}
		});

		mDbHelper.close();

	}

	/**
	 * Returns the color for a category name. It finds the row in table whose title equals category
	 * and reads that row's column 2 as an index into CategoryColors.arrays. It returns 0 when no
	 * row, or more than one row, matches. Called once per emitted row, opening its own helper each
	 * time.
	 */
	public int queryCategoryColor(String table, String category) {

		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable(table);
		mDbHelper.createTable();

		int[] take = { 2 };
		// category is bound as a "?" argument, not pasted into the SQL text.
		String whereClause = "title=?";

		String[] selectArgs ={category};

		List<Object> mList =  mDbHelper.query(take, selectArgs,whereClause, null);
		
		if (mList.size() == 1) {
			String rowStr = (String) mList.get(0);
			// query returns each row as one string with fields joined by "pritara_split".
			String split_array[] = rowStr
					.split("pritara_split");

			// The stored value must parse as an int and be a valid index into
			// CategoryColors.arrays; otherwise this throws.
			int position = Integer.parseInt(split_array[0]);
			mDbHelper.close();
			return CategoryColors.arrays[position];
		}else{
			mDbHelper.close();
			return 0;
		}
	}

	/**
	 * Closes this screen. In MONTH_MODE it first returns the current date as "selectDate" with
	 * RESULT_OK and copies it into CalendarMainActivity's static date fields. MORE_MODE finishes
	 * without setting a result.
	 */
	public void backToLastActivity() {

		if (showMode == MONTH_MODE) {

			Intent intent = new Intent();
			ArrayList<Integer> selectDate = new ArrayList<Integer>();
			selectDate.add(current_year);
			selectDate.add(current_month);
			selectDate.add(current_day);

			Bundle mBundle = new Bundle();
			mBundle.putIntegerArrayList("selectDate", selectDate);
			intent.putExtras(mBundle);

			this.setResult(RESULT_OK, intent);

			// The statics carry the paged-to date as well, so CalendarMainActivity's fields hold
			// it even if the result intent is not read.
			CalendarMainActivity.current_year = current_year;
			CalendarMainActivity.current_month = current_month;
			CalendarMainActivity.current_day = current_day;
		}

		this.finish();
	}
	
	/**
	 * Handles the row-action codes defined above. Delete requests open a confirmation dialog, and
	 * check changes write or remove an event_finish row at once without reloading the list.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_LIST_DELETE:
					deleteIndex = msg.arg1;
					showDeleteAlertDialog(EVENT_LIST_DELETE);
					break;
				case DIARY_LIST_DELETE:
					deleteIndex = msg.arg1;
					showDeleteAlertDialog(DIARY_LIST_DELETE);
					break;
				case MORE_LIST_CHECKED:
					
					// arg1 indexes the active adapter's lists, the same index addFinishEvent and
					// deleteFinishEvent read.
					int index = msg.arg1;
					int isChecked = msg.arg2;
					
					// deleteFinishEvent, with deleteAll false and finishDateSum 0, removes only
					// the mark for this row's shown day and occurrence start.
					if(isChecked==1){
						addFinishEvent(index);
					}else{
						deleteFinishEvent(index,false,0);
					}
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Marks one row done by inserting an event_finish row. The values are, in order: "null", the
	 * event ID, the shown day as finish date, the occurrence start date and the packed finish
	 * date. queryFinishEvent later finds the row by ID, finish date and start date.
	 */
	private void addFinishEvent(int index){
		
		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable("event_finish");
		mDbHelper.createTable();
		
		String ID = null;
		String finishDate = null;
		String startDate = null;
		
		// Reads the row from whichever adapter is on screen; index must be valid in that adapter's
		// lists.
		if(UndoMode){
			ID = mEventListAdapter.getIDArrayList().get(index);
			finishDate = mEventListAdapter.getshowDateArrayList().get(index);
			startDate = mEventListAdapter.getstartDateArrayList().get(index);
		}else{
			ID = mMoreListAdapter.getIDArrayList().get(index);
			finishDate = mMoreListAdapter.getshowDateArrayList().get(index);
			startDate = mMoreListAdapter.getstartDateArrayList().get(index);
		}
		
		String id = String.valueOf(ID);
		ArrayList<String> saveValues = new ArrayList<String>();
		saveValues.add("null");
		saveValues.add(id);
		saveValues.add(finishDate);
		saveValues.add(startDate);
		
		// Packed as year*10000 + month*100 + day; for month 7 day 4 the low digits are 704.
		String split_array[] = finishDate.split("-");
		int finishDateSum = (Integer.parseInt(split_array[0]) * 10000)
				+ (Integer.parseInt(split_array[1]) * 100)
				+ Integer.parseInt(split_array[2]);

		saveValues.add( String.valueOf(finishDateSum));
		
		mDbHelper.insert(saveValues);
		
		mDbHelper.close();
	}

	/**
	 * Removes event_finish rows for the row's event. deleteAll true removes every mark for that
	 * ID. Otherwise, finishDateSum 0 removes the one mark matching the row's finish and start
	 * date, and a non-zero finishDateSum removes the marks whose finish_date_sum is above it.
	 */
	private void deleteFinishEvent(int index,boolean deleteAll,int finishDateSum){
		
		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable("event_finish");
		mDbHelper.createTable();
		
		String ID = null;
		String finishDate = null;
		String startDate = null;
		
		// ID, finish date and start date are always read from the active adapter at index, even
		// when only the ID is needed.
		if(UndoMode){
			ID = mEventListAdapter.getIDArrayList().get(index);
			finishDate = mEventListAdapter.getshowDateArrayList().get(index);
			startDate = mEventListAdapter.getstartDateArrayList().get(index);
		}else{
			ID = mMoreListAdapter.getIDArrayList().get(index);
			finishDate = mMoreListAdapter.getshowDateArrayList().get(index);
			startDate = mMoreListAdapter.getstartDateArrayList().get(index);
		}
		String whereClause = null;
		
		if(deleteAll){
			whereClause = "( event_id == '" + ID
					+ "' )";
		
		}else{
			
			if(finishDateSum==0){
				whereClause = "( event_id == '" + ID
						+ "' AND finish_date == '" + finishDate
						+ "' AND start_date == '" + startDate + "' )";
			
			}else{
				whereClause = "( event_id == '" + ID
						+ "' AND finish_date_sum > '" + finishDateSum
						+ "' )";
			}
		}
		
		mDbHelper.deleteUseCommand(whereClause);
		
		mDbHelper.close();
	}
	
	/**
	 * Builds the confirmation dialog for deleteIndex. A repeating event gets two choices: one
	 * occurrence (deleteType 1), or this and later ones (deleteType 2). A non-repeating event gets
	 * OK for deleteType 0, and a diary gets OK for deleteDiaryData.
	 */
	public void showDeleteAlertDialog(int type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (type == EVENT_LIST_DELETE) {

			// Read once when the dialog opens and kept in a field, so the listeners pass the
			// repeat type seen at that moment.
			isRepeatEvent = isRepeatEvent(deleteIndex);

			builder.setTitle(R.string.delete_title);
			
			// Repeating events are not offered deleteType 0 here; for them, the whole event goes
			// only through deleteType 2 on the first occurrence.
			if(isRepeatEvent>0){

				builder.setPositiveButton(getResources().getString(R.string.eventdeletetype0),
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										deleteEventData(deleteIndex,1,isRepeatEvent);
	
									}
								});
	
				builder.setNeutralButton(getResources().getString(R.string.eventdeletetype1),
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										deleteEventData(deleteIndex,2,isRepeatEvent);
	
									}
								});
			}else{

				builder.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								deleteEventData(deleteIndex,
										0,isRepeatEvent);
		
							}
						});
			}
		} else if (type == DIARY_LIST_DELETE) {

			builder.setTitle(R.string.delete_title);
			builder.setPositiveButton( getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							deleteDiaryData(deleteIndex);

						}
					});

		}
		
		// Every dialog gets a cancel button whose listener does nothing, so dismissing changes no
		// data.
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		builder.create();
		builder.show();
	}

	// deleteType: 0 = delete all, 1 = delete this occurrence, 2 = delete this and later occurrences.
	// repeatType: 1 = daily, 2 = weekly, 3 = every 14 days, 4 = monthly, 5 = yearly.
	public void deleteEventData(int index,int deleteType,int repeatType) {

		// index is a row in the active adapter, and repeatType is the value isRepeatEvent read.
		// Every branch ends with reloadData, so the list is rebuilt from the database after each
		// delete.
		String ID = null;
		String startDate = null;
		String endDate = null;
		String showDate = null;
		
		if(UndoMode){
			ID = mEventListAdapter.getIDArrayList().get(index);
			startDate = mEventListAdapter.getstartDateArrayList().get(index);
			endDate = mEventListAdapter.getendDateArrayList().get(index);
			showDate = mEventListAdapter.getDateArrayList().get(index);
		}else{
			ID = mMoreListAdapter.getIDArrayList().get(index);
			startDate = mMoreListAdapter.getstartDateArrayList().get(index);
			endDate = mMoreListAdapter.getendDateArrayList().get(index);
			showDate = mMoreListAdapter.getDateArrayList().get(index);
		}
		// The adapters' date lists hold the row's time label here: compare the event's own start date.
		DatabaseHelper eventDb = new DatabaseHelper(mContext, null, null, 1);
		eventDb.setTable("event");
		// With one requested column, the row string holds no separator and is the value itself;
		// the lookup expects the event row to exist.
		showDate = ((String) eventDb.query(new int[] {5}, new String[] {ID}, "_ID=?", null).get(0));
		eventDb.close();
				
		// Equal start and end mean a one-day occurrence. Multi-day occurrences take the else
		// branch, whose deleteType 2 must also deal with occurrences that overlap.
		if(startDate.equals(endDate)){
		
			// Removes the event row, then every finish mark for it, then its reminder and its
			// alarm, so nothing is left referring to the deleted ID.
			if(deleteType==0){
				
				DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
				mDbHelper.setTable("event");
				mDbHelper.createTable();
				
				mDbHelper.delete(ID);
	
				mDbHelper.close();
				
				deleteFinishEvent(index,true,0);
	
				// check if in notify
				RemindShowActivity.deleteRemind(ID, mContext);
				// if has repeat event,stop service.
				RemindShowActivity.stopAlarmService(ID, mContext);
				
				reloadData();
			}else if(deleteType==1){
	
				// add a delete base.
				DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
				mDbHelper.setTable("event_repeat_delete");
				mDbHelper.createTable();
	
				String id = String.valueOf(ID);
				ArrayList<String> saveValues = new ArrayList<String>();
				saveValues.add("null");
				saveValues.add(id);
				saveValues.add(startDate);
				saveValues.add(startDate);
				
				mDbHelper.insert(saveValues);
				
				mDbHelper.close();
				
				reloadData();
	
			}else if (deleteType == 2) {
	
				// change base.
				String id = String.valueOf(ID);
				// Ends the repeat just before this occurrence: the start date is moved back one
				// repeat period, to the previous occurrence, which becomes the new last one.
				String split_array[] = startDate.split("-");
				int year = Integer.parseInt(split_array[0]);
				int month = Integer.parseInt(split_array[1]);
				int day = Integer.parseInt(split_array[2]);
	
				// Local midnight of the occurrence start: the current time is set first and every
				// field is then overwritten, so only the date remains.
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, month - 1);
				mCalendar.set(Calendar.DAY_OF_MONTH, day);
				mCalendar.set(Calendar.HOUR_OF_DAY, 0);
				mCalendar.set(Calendar.MINUTE, 0);
				mCalendar.set(Calendar.SECOND, 0);
				mCalendar.set(Calendar.MILLISECOND, 0);
	
				String srelectDay = "";
	
				// If the occurrence is the event's first (its start equals the event's own start),
				// there is no earlier one: srelectDay stays "" and the whole event is deleted
				// below. Weekly example: an occurrence on day 15 of an event that began on day 1
				// steps back to day 8, which becomes the last occurrence.
				if (!showDate.equals(startDate)) {
					switch (repeatType) {
					case 1:
						mCalendar.add(Calendar.DAY_OF_MONTH, -1);
						break;
					case 2:
						mCalendar.add(Calendar.DAY_OF_MONTH, -7);
						break;
					case 3:
						mCalendar.add(Calendar.DAY_OF_MONTH, -14);
						break;
					case 4:
						// Monthly and yearly steps clamp the day, so one month back from day 31
						// into a 30-day month gives day 30.
						mCalendar.add(Calendar.MONTH, -1);
						break;
					case 5:
						mCalendar.add(Calendar.YEAR, -1);
						break;
					default:
						break;
					}
	
					srelectDay = Constant.convertToYYYY_MM_DD(
							mCalendar.get(Calendar.YEAR),
							(mCalendar.get(Calendar.MONTH) + 1),
							mCalendar.get(Calendar.DAY_OF_MONTH));
				}
	
				// srelectDay is "" only when the clicked occurrence was the event's first.
				if (srelectDay.equals("")) {
	
					// when there are not repeat parts.can delete directly.
					DatabaseHelper mDbHelper11 = new DatabaseHelper(mContext,
							null, null, 1);
					mDbHelper11.setTable("event");
					mDbHelper11.createTable();
					mDbHelper11.delete(ID);
					
					// The same helper is pointed at event_repeat_delete to clear the event's
					// single-occurrence exceptions as well.
					mDbHelper11.setTable("event_repeat_delete");
					mDbHelper11.createTable();
					String whereClause = "( event_id == '" + ID
							+ "' )";
					mDbHelper11.deleteUseCommand(whereClause);
	
					mDbHelper11.close();
					
					deleteFinishEvent(index,true,0);
	
					// check if in notify
					RemindShowActivity.deleteRemind(ID, mContext);
					// if has repeat event,stop service.
					RemindShowActivity.stopAlarmService(ID, mContext);
				} else {
	
					// else change base.
					String split_array1[] = srelectDay.split("-");
	
					// Packed like every other date sum; for example, day 8 of month 5 ends in 508.
					int srelectDaysum = (Integer.parseInt(split_array1[0]) * 10000)
							+ (Integer.parseInt(split_array1[1]) * 100)
							+ Integer.parseInt(split_array1[2]);
	
					DatabaseHelper mDbHelper1 = new DatabaseHelper(mContext, null,
							null, 1);
					mDbHelper1.setTable("event");
					mDbHelper1.createTable();
	
					// The new last occurrence goes into repeat_period and its packed form into
					// repeat_date_sum. Once repeat_period is not empty, queryRepeatEvent matches
					// the event only on days whose sum is at most repeat_date_sum, or when it is
					// 0. Days after it therefore no longer list the event.
					List<String> editColums_All = new ArrayList<String>();
					editColums_All.clear();
					editColums_All.add("repeat_period");
					editColums_All.add("repeat_date_sum");
	
					List<String> editValuses_All = new ArrayList<String>();
					editValuses_All.clear();
					editValuses_All.add(srelectDay);
					editValuses_All.add(String.valueOf(srelectDaysum));
	
					mDbHelper1.update(id, editColums_All, editValuses_All);					
					mDbHelper1.close();
					
					// Drops finish marks dated after the new last occurrence, since those
					// occurrences no longer appear.
					deleteFinishEvent(index,false,srelectDaysum);
	
				}
	
				reloadData();
	
			}
			
		}else{
			
			// Multi-day occurrences: deleteType 0 and 1 work as in the one-day branch. The
			// exception row for deleteType 1 is keyed by the occurrence start, the date every
			// queryRepeatEvent case checks.
			if(deleteType==0){
				
				DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
				mDbHelper.setTable("event");
				mDbHelper.createTable();
				
				mDbHelper.delete(ID);
	
				mDbHelper.close();
				
				deleteFinishEvent(index,true,0);
	
				// check if in notify
				RemindShowActivity.deleteRemind(ID, mContext);
				// if has repeat event,stop service.
				RemindShowActivity.stopAlarmService(ID, mContext);
				
				reloadData();
			}else if(deleteType==1){
	
				// add a delete base.
				DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
				mDbHelper.setTable("event_repeat_delete");
				mDbHelper.createTable();
	
				String id = String.valueOf(ID);
				ArrayList<String> saveValues = new ArrayList<String>();
				saveValues.add("null");
				saveValues.add(id);
				saveValues.add(startDate);
				saveValues.add(startDate);
				
				mDbHelper.insert(saveValues);
				
				mDbHelper.close();
				
				reloadData();
	
			}else if (deleteType == 2) {
	
				// change base.
				String id = String.valueOf(ID);
				// Multi-day form of "this and later". The new end is the last day of the previous
				// occurrence, and the days where that occurrence overlaps the deleted one get
				// exception rows.
				String split_array_start[] = startDate.split("-");
				String split_array_end[] = endDate.split("-");
				
				int start_year = Integer.parseInt(split_array_start[0]);
				int start_month = Integer.parseInt(split_array_start[1]);
				int start_day = Integer.parseInt(split_array_start[2]);
				
				int end_year = Integer.parseInt(split_array_end[0]);
				int end_month = Integer.parseInt(split_array_end[1]);
				int end_day = Integer.parseInt(split_array_end[2]);

				Calendar nowCalendar_start = Calendar.getInstance();
				nowCalendar_start.setTimeInMillis(System.currentTimeMillis());
				nowCalendar_start.set(Calendar.YEAR, start_year);
				nowCalendar_start.set(Calendar.MONTH, start_month - 1);
				nowCalendar_start.set(Calendar.DAY_OF_MONTH, start_day);
				nowCalendar_start.set(Calendar.HOUR_OF_DAY, 0);
				nowCalendar_start.set(Calendar.MINUTE, 0);
				nowCalendar_start.set(Calendar.SECOND, 0);
				nowCalendar_start.set(Calendar.MILLISECOND, 0);
					
				Calendar nowCalendar_end = Calendar.getInstance();
				nowCalendar_end.setTimeInMillis(System.currentTimeMillis());
				nowCalendar_end.set(Calendar.YEAR, end_year);
				nowCalendar_end.set(Calendar.MONTH, end_month - 1);
				nowCalendar_end.set(Calendar.DAY_OF_MONTH, end_day);
				nowCalendar_end.set(Calendar.HOUR_OF_DAY, 0);
				nowCalendar_end.set(Calendar.MINUTE, 0);
				nowCalendar_end.set(Calendar.SECOND, 0);
				nowCalendar_end.set(Calendar.MILLISECOND, 0);
	
				// Local midnights of the occurrence's first and last day.
				long long_start_date = nowCalendar_start.getTimeInMillis();
				long long_end_time = nowCalendar_end.getTimeInMillis();
				long startTimediff = long_end_time - long_start_date;
	
				// Whole days between the first and last day. The millisecond difference is rounded
				// to days, so a 23- or 25-hour day at a daylight-saving change still counts as
				// one. The UTC day of year of that instant, minus 1, gives the count. Example:
				// first day 10, last day 12 differ by 2 days, the day of year is 3, and subDays is
				// 2.
				Calendar daysDiff_calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				daysDiff_calendar.setTimeInMillis(Math.round(startTimediff / 86400000d) * 86400000);
				
				int subDays = daysDiff_calendar.get(Calendar.DAY_OF_YEAR)-1;
	
				String srelectDay = "";
				long srelectDay_long = 0;
				
				// The clicked occurrence is the event's first, so the whole event is deleted.
				if (showDate.equals(startDate)) {
					srelectDay = "";
				} else {
					// One period back from this occurrence's start, then subDays forward, lands on
					// the previous occurrence's last day. Weekly example with 3-day occurrences,
					// this one on days 15-17: 15 - 7 + 2 gives day 10, so the previous occurrence,
					// days 8-10, becomes the last.
					switch (repeatType) {
					case 1:
						nowCalendar_start.add(Calendar.DAY_OF_MONTH, -1 + subDays);
						break;
					case 2:
						nowCalendar_start.add(Calendar.DAY_OF_MONTH, -7 + subDays);
						break;
					case 3:
						nowCalendar_start.add(Calendar.DAY_OF_MONTH, -14 + subDays);
						break;
					case 4:
						// Month and year steps first go back one calendar period and then forward
						// by the day count, so any day clamping happens before the shift.
						nowCalendar_start.add(Calendar.MONTH, -1);
						nowCalendar_start.add(Calendar.DAY_OF_MONTH, subDays);
						break;
					case 5:
						nowCalendar_start.add(Calendar.YEAR, -1);
						nowCalendar_start.add(Calendar.DAY_OF_YEAR, subDays);
						break;
					default:
						break;
					}

					srelectDay_long = nowCalendar_start.getTimeInMillis();
					srelectDay = Constant.convertToYYYY_MM_DD(
							nowCalendar_start.get(Calendar.YEAR),
							(nowCalendar_start.get(Calendar.MONTH) + 1),
							nowCalendar_start.get(Calendar.DAY_OF_MONTH));
				}
				
				// If the previous occurrence's last day is on or after this occurrence's first
				// day, deleteCount is the number of days from that first day through that last
				// day. Daily example with 3-day occurrences, this one on days 15-17: the new last
				// day is 15 - 1 + 2 = 16. That is one day after 15, the day of year is 2, and days
				// 15 and 16 get exception rows.
				int deleteCount = 0;
				if(!showDate.equals(startDate) && srelectDay_long>=long_start_date){
					Calendar splitDay_calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					splitDay_calendar.setTimeInMillis(Math.round((srelectDay_long - long_start_date) / 86400000d) * 86400000);
					deleteCount = splitDay_calendar.get(Calendar.DAY_OF_YEAR);
				}
				
				// srelectDay is "" only for the event's first occurrence.
				if (srelectDay.equals("")) {
	
					// when there are not repeat parts.can delete directly.
					DatabaseHelper mDbHelper11 = new DatabaseHelper(mContext,
							null, null, 1);
					mDbHelper11.setTable("event");
					mDbHelper11.createTable();
					mDbHelper11.delete(ID);
					
					mDbHelper11.setTable("event_repeat_delete");
					mDbHelper11.createTable();
					String whereClause = "( event_id == '" + ID
							+ "' )";
					mDbHelper11.deleteUseCommand(whereClause);
	
					mDbHelper11.close();
					
					deleteFinishEvent(index,true,0);
	
					// check if in notify
					RemindShowActivity.deleteRemind(ID, mContext);
					// if has repeat event,stop service.
					RemindShowActivity.stopAlarmService(ID, mContext);
				} else {
	
					// else change base.
					String split_array1[] = srelectDay.split("-");
						
					int srelectDaysum = (Integer.parseInt(split_array1[0]) * 10000)
							+ (Integer.parseInt(split_array1[1]) * 100)
							+ Integer.parseInt(split_array1[2]);
	
					DatabaseHelper mDbHelper1 = new DatabaseHelper(mContext, null,
							null, 1);
					mDbHelper1.setTable("event");
					mDbHelper1.createTable();
	
					List<String> editColums_All = new ArrayList<String>();
					editColums_All.clear();
					editColums_All.add("repeat_period");
					editColums_All.add("repeat_date_sum");
	
					List<String> editValuses_All = new ArrayList<String>();
					editValuses_All.clear();
					editValuses_All.add(srelectDay);
					editValuses_All.add(String.valueOf(srelectDaysum));
	
					mDbHelper1.update(id, editColums_All, editValuses_All);					
					mDbHelper1.close();
					
					// After the repeat is cut, finish marks beyond the new end are cleared before
					// the overlap exceptions are written.
					deleteFinishEvent(index,false,srelectDaysum);
					
					// mark the days of the current occurrence as deleted.
					DatabaseHelper mDbHelper11 = new DatabaseHelper(mContext,
							null, null, 1);
					mDbHelper11.setTable("event_repeat_delete");
					mDbHelper11.createTable();
					
					// Those overlapping days, counted from this occurrence's start, get exception
					// rows with the day as start and delete date, as isRepeatDeleteEvent reads them.
					for(int i=0;i<deleteCount;i++){
						
						nowCalendar_start.setTimeInMillis(long_start_date);
						nowCalendar_start.add(Calendar.DAY_OF_MONTH, i);
						String deleteDate= Constant.convertToYYYY_MM_DD(
								nowCalendar_start.get(Calendar.YEAR),
								(nowCalendar_start.get(Calendar.MONTH) + 1),
								nowCalendar_start.get(Calendar.DAY_OF_MONTH));
	
						ArrayList<String> eventList = new ArrayList<String>();
						eventList.add("null");
						eventList.add(id);
						eventList.add(deleteDate);
						eventList.add(deleteDate);
						mDbHelper11.insert(eventList);
					}
					
					mDbHelper11.close();
				}
	
				reloadData();
			}
		}
	}
	
	/**
	 * Rebuilds the tab on screen from the database and reapplies editMode, then re-attaches the
	 * adapter so the list redraws.
	 */
	public void reloadData(){
		
		if(UndoMode){
			loadUndoneEventData(showMode);
			mEventListAdapter.showDeleteButton(editMode);
			moreListView.setAdapter(mEventListAdapter);
			moreListView.postInvalidate();
		}else{
			loadEventData(showMode);
			mMoreListAdapter.showDeleteButton(editMode);
			moreListView.setAdapter(mMoreListAdapter);
			moreListView.postInvalidate();
		}
	}
	
	/**
	 * Deletes the diary row whose ID sits at index in the active adapter, then rebuilds the active
	 * tab with the same steps as reloadData.
	 */
	public void deleteDiaryData(int index) {
		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable("diary");
		mDbHelper.createTable();
		
		String ID = null;
		if(UndoMode){
			ID = mEventListAdapter.getIDArrayList().get(index);
		}else{
			ID = mMoreListAdapter.getIDArrayList().get(index);
		}
		mDbHelper.delete(ID);
		mDbHelper.close();

		if(UndoMode){
			loadUndoneEventData(showMode);
			mEventListAdapter.showDeleteButton(editMode);
			moreListView.setAdapter(mEventListAdapter);
			moreListView.postInvalidate();
		}else{
			loadEventData(showMode);
			mMoreListAdapter.showDeleteButton(editMode);
			moreListView.setAdapter(mMoreListAdapter);
			moreListView.postInvalidate();
		}
	}
	
	/**
	 * Returns 1 when exactly one event_finish row matches the event ID, the shown day as finish
	 * date and the occurrence start; otherwise returns 0. The result is the row's check state as
	 * is. Because the shown day is part of the key, each day of a multi-day occurrence is marked
	 * on its own.
	 */
	private int queryFinishEvent(String event_id,String finishDate,String startDate){
		
		DatabaseHelper mDbHelper0 = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper0.setTable("event_finish");
		mDbHelper0.createTable();
		
		int cols[] = new int[] { 1, 2 };
		
		String whereClause = "( event_id == '" + event_id
		+ "'  AND finish_date == '" + finishDate
		+ "' AND start_date == '" + startDate + "' )";
		
		List<Object> mList = mDbHelper0.query(cols, null, whereClause, null);

		mDbHelper0.close();
		int count = 0;
		if (mList.size() == 1) {
			count = 1;
		}else{
			count = 0;
		}
		return count;
	}
	
	// repeat_selected: 0 = none, 1 = daily, 2 = weekly, 3 = every 14 days, 4 = monthly, 5 = yearly.
	public void queryRepeatEvent(String showDate,boolean isUndone) {

		// Adds the rows for one shown day ("year-month-day") to the parallel lists. It reads every
		// event and diary row that may cover that day and works out which occurrence of each
		// repeating entry covers it. Occurrences hidden by event_repeat_delete are skipped, and
		// with isUndone only events not marked done are kept.
		String split_array[] = showDate.split("-");
		int year = Integer.parseInt(split_array[0]);
		int month = Integer.parseInt(split_array[1]);
		int day = Integer.parseInt(split_array[2]);
		
		// Packed form of the shown day, used in the SQL below; for example, day 9 of month 12 ends
		// in 1209.
		int base_selected_sum = (year * 10000) + (month * 100) + day;

		int cols[] = new int[] { 0, 1, 3, 4, 8, 9, 13, 14, 5, 17 };

		// Repeating rows qualify when they start on or before the day and the repeat has not been
		// cut before it: repeat_period is empty, or repeat_date_sum is 0 or on or after the day.
		// The switch below decides which occurrence covers the day.
		String whereClause = "(( end_date_sum >= start_date_sum) "
			   +"AND ( repeat > 0 ) "
			   +"AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) "
			   +"AND ( "+base_selected_sum+" >= start_date_sum ) "
			   +"AND ( ( repeat_period == '' ) OR (( repeat_date_sum  >= "+base_selected_sum+" ) OR (repeat_date_sum ==0)) ))";
		
		// Start and end both come from showDate, so the range test below covers one day.
		String[] split_array_start = showDate.split("-");
		String[] split_array_end = showDate.split("-");
		
		int selectDateSum = (Integer.parseInt(split_array_start[0]) * 10000)
				+ (Integer.parseInt(split_array_start[1]) * 100)
				+ Integer.parseInt(split_array_start[2]);
		int endSelectDateSum = (Integer.parseInt(split_array_end[0]) * 10000)
				+ (Integer.parseInt(split_array_end[1]) * 100)
				+ Integer.parseInt(split_array_end[2]);
		
		// Non-repeating rows whose span touches the day: they start on it, end on it, or start
		// before and end after. With both bounds on the same day, this amounts to start_date_sum
		// <= day <= end_date_sum.
		String selectBoundaryString = "OR (( repeat == 0 ) AND ((start_date_sum >= "
				+ selectDateSum + " AND start_date_sum <= " + endSelectDateSum
				+ ") OR (end_date_sum   >= " + selectDateSum + " AND end_date_sum <= " + endSelectDateSum
				+ ") OR (start_date_sum   < " + selectDateSum + " AND end_date_sum > " + endSelectDateSum	+ ")))";
				
		whereClause = whereClause + selectBoundaryString;
		
		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable("event");
		mDbHelper.createTable();

		// Rows from both tables come back as EventFormat objects; below, a row with an empty title
		// counts as a diary.
		List<EventFormat> mEventList = mDbHelper.unionEvent("event", "diary",cols,whereClause,null);

		mDbHelper.close();

		// Holds the day of the last head row. Within one call every row is for showDate, so
		// exactly the first row this call appends gets _isHead true and the rest get false.
		String firstDay = "";

		for (int i = 0; i < mEventList.size(); i++) {

			EventFormat mEventFormat = mEventList.get(i);
			String idSet = mEventFormat.getID();
			String titleSet = mEventFormat.getTitle();
			String contentSet = mEventFormat.getContent();
			String categorySet = mEventFormat.getCategory();
			boolean is_allday = mEventFormat.isAllDay();
			String time = mEventFormat.getStartTime();
			
			// Label shown in place of a time for all-day entries.
			String all_day = getResources()
					.getString(R.string.all_day);
			String set_start = mEventFormat.getStartDate();
			String set_end = mEventFormat.getEndDate();
			int start_selected_sum = mEventFormat.getStartDateSum();
			int end_selected_sum = mEventFormat.getEndDateSum();

			int repeat_selected = mEventFormat.getRepeatSelected();
			
			String[] split_array_set_start = set_start.split("-");
			int year_set_start = Integer.parseInt(split_array_set_start[0]);
			int month_set_start = Integer.parseInt(split_array_set_start[1]);
			int day_set_start = Integer.parseInt(split_array_set_start[2]);
			
			String[] split_array_set_end = set_end.split("-");
			int year_set_end = Integer.parseInt(split_array_set_end[0]);
			int month_set_end = Integer.parseInt(split_array_set_end[1]);
			int day_set_end = Integer.parseInt(split_array_set_end[2]);


			// Local midnight of the shown day: the current time is set first and every field is
			// then overwritten, so only the date is left. Later steps compare other midnights with
			// this value for equality.
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTimeInMillis(System.currentTimeMillis());
			nowCalendar.set(Calendar.YEAR, year);
			nowCalendar.set(Calendar.MONTH, month - 1);
			nowCalendar.set(Calendar.DAY_OF_MONTH, day);
			nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
			nowCalendar.set(Calendar.MINUTE, 0);
			nowCalendar.set(Calendar.SECOND, 0);
			nowCalendar.set(Calendar.MILLISECOND, 0);
			long now_millis = nowCalendar.getTimeInMillis();
	
			
			// Local midnights of the stored first and last day of the entry's first occurrence.
			Calendar start_calendar = Calendar.getInstance();
			start_calendar.setTimeInMillis(System.currentTimeMillis());
			start_calendar.set(Calendar.YEAR, year_set_start);
			start_calendar.set(Calendar.MONTH, month_set_start - 1);
			start_calendar.set(Calendar.DAY_OF_MONTH, day_set_start);
			start_calendar.set(Calendar.HOUR_OF_DAY, 0);
			start_calendar.set(Calendar.MINUTE, 0);
			start_calendar.set(Calendar.SECOND, 0);
			start_calendar.set(Calendar.MILLISECOND, 0);
			long start_millis = start_calendar.getTimeInMillis();

			Calendar end_calendar = Calendar.getInstance();
			end_calendar.setTimeInMillis(System.currentTimeMillis());
			end_calendar.set(Calendar.YEAR, year_set_end);
			end_calendar.set(Calendar.MONTH, month_set_end - 1);
			end_calendar.set(Calendar.DAY_OF_MONTH, day_set_end);
			end_calendar.set(Calendar.HOUR_OF_DAY, 0);
			end_calendar.set(Calendar.MINUTE, 0);
			end_calendar.set(Calendar.SECOND, 0);
			end_calendar.set(Calendar.MILLISECOND, 0);
			long end_millis = end_calendar.getTimeInMillis();

			// Example for infoDays: first day 10 and last day 12 differ by 2 days. The UTC instant
			// 2 days after the epoch falls on day 3 of its year, so infoDays is 3; a one-day entry
			// gives 1.
			long allTimediff = end_millis - start_millis;

			Calendar daysDiff_calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			daysDiff_calendar.setTimeInMillis(Math.round(allTimediff / 86400000d) * 86400000);
			// The switch uses infoDays as the number of days one occurrence spans, counting both
			// ends. It is read as the UTC day of year of the difference in whole days, and lastDay
			// below is infoDays - 1.
			int infoDays = daysDiff_calendar.get(Calendar.DAY_OF_YEAR);

			switch (repeat_selected) {

			// no repeat
			case 0:

				// Non-repeating entries are listed only when the day lies between their stored
				// start and end.
				if (start_selected_sum <= base_selected_sum
						&& end_selected_sum >= base_selected_sum) {
					
					// Undone mode lists events only, and only while no finish mark exists for this
					// day.
					if(isUndone){
						if(titleSet.equals("")){
							
						}else{
							
							// For non-repeating entries, the shown day serves as both finish date
							// and start date, as in the rows added below.
							int finished = queryFinishEvent(idSet,showDate,showDate);
							
							if(finished!=1){
								_startdateArrayList.add(showDate);
								_enddateArrayList.add(showDate);
								_isEvent.add(true);
								
								if (firstDay == showDate) {
									_isHead.add(false);
								} else {
									_isHead.add(true);
									firstDay = showDate;
								}
								_showdateArrayList.add(showDate);
								_doneCheckBoxArrayList.add(finished);
								_IDArrayList.add(idSet);
								if (is_allday) {
									_dateArrayList.add(all_day);
								} else {
									_dateArrayList.add(time);
								}
								
								_titleArrayList.add(titleSet);
								
								if (contentSet.equals("")) {
									contentSet = "";
								}
								_contnetAarrayList.add(contentSet);
								int mColor = queryCategoryColor("event_category",categorySet);
								_CategoryColorArrayList.add(mColor);							
							}

						}
					}else{
						
						// All mode lists diaries too; only events get the finish check.
						_startdateArrayList.add(showDate);
						_enddateArrayList.add(showDate);
						
						_IDArrayList.add(idSet);
						if (titleSet.equals("")) {
							_isEvent.add(false);
							_doneCheckBoxArrayList.add(0);
							
							int mColor = queryCategoryColor("diary_category",categorySet);
							_CategoryColorArrayList.add(mColor);
						} else {
							_isEvent.add(true);
							
							int finished = queryFinishEvent(idSet,showDate,showDate);
							
							_doneCheckBoxArrayList.add(finished);
							
							int mColor = queryCategoryColor("event_category",categorySet);
							_CategoryColorArrayList.add(mColor);
							
							// Events show their title, while diary rows keep the category name in
							// the title list.
							categorySet = titleSet;
						}
						
						if (is_allday) {
							_dateArrayList.add(all_day);
						} else {
							_dateArrayList.add(time);
						}
						
						_titleArrayList.add(categorySet);
						
						if (contentSet.equals("")) {
							contentSet = "";
						}
						_contnetAarrayList.add(contentSet);
						_showdateArrayList.add(showDate);
						
						if (firstDay == showDate) {
							_isHead.add(false);
						} else {
							_isHead.add(true);
							firstDay = showDate;
						}
					}
					
					
				}
				break;

			// every day
			case 1:

				// Daily repeat: an occurrence lasting infoDays covers the shown day if it starts 0
				// to infoDays-1 days earlier, so each such start is tried, farthest first.
				// Example: infoDays 3 gives starts 2, 1 and 0 days back, so up to three rows for
				// one day.
				for (int indexDay = (infoDays - 1) * -1; indexDay <= 0; indexDay++) {
					
					nowCalendar.setTimeInMillis(now_millis);
					nowCalendar.add(Calendar.DAY_OF_MONTH, indexDay);
					long nowDay_millis = nowCalendar.getTimeInMillis();
					
					// Looks for the offset that lands back on the shown day, which is normalIndex
					// = -indexDay. The candidate is kept only if its start is not before the
					// entry's first day.
					for (int normalIndex = 0; normalIndex < infoDays; normalIndex++) {

						nowCalendar.setTimeInMillis(now_millis);
						nowCalendar.add(Calendar.DAY_OF_MONTH, indexDay
								+ normalIndex);

						if ((nowCalendar.getTimeInMillis() == now_millis)
								&& (nowDay_millis >= start_millis)) {

							nowCalendar.setTimeInMillis(now_millis);
							nowCalendar.add(Calendar.DAY_OF_MONTH, indexDay);

							int start_day = nowCalendar
									.get(Calendar.DAY_OF_MONTH);
							String searchstartdate = Constant
									.convertToYYYY_MM_DD(
											nowCalendar.get(Calendar.YEAR),
											(nowCalendar.get(Calendar.MONTH) + 1),
											nowCalendar
													.get(Calendar.DAY_OF_MONTH));

							// A start recorded in event_repeat_delete hides that one occurrence
							// only.
							boolean isDelete = isRepeatDeleteEvent(idSet, searchstartdate,showDate);

							if (!isDelete) {
								
								
								// Last day of the candidate occurrence: its start plus infoDays -
								// 1.
								nowCalendar.setTimeInMillis(now_millis);
								nowCalendar.add(Calendar.DAY_OF_MONTH, indexDay
										+ infoDays - 1);

								int end_day = nowCalendar
										.get(Calendar.DAY_OF_MONTH);
								String searchenddate = Constant
										.convertToYYYY_MM_DD(
												nowCalendar.get(Calendar.YEAR),
												(nowCalendar
														.get(Calendar.MONTH) + 1),
												nowCalendar
														.get(Calendar.DAY_OF_MONTH));

								if(isUndone){
									
									if(!titleSet.equals("")){

										int finished = queryFinishEvent(idSet,showDate,searchstartdate);
										
										if(finished!=1){
											
											_startdateArrayList.add(searchstartdate);
											_enddateArrayList.add(searchenddate);
											_isEvent.add(true);
											_showdateArrayList.add(showDate);

											if (firstDay == showDate) {
												_isHead.add(false);
											} else {
												_isHead.add(true);
												firstDay = showDate;
											}
											
											_doneCheckBoxArrayList.add(finished);
											_IDArrayList.add(idSet);
											
											if (is_allday) {
												_dateArrayList.add(all_day);
											} else {
												_dateArrayList.add(time);
											}

											_titleArrayList.add(titleSet);
											
											if (contentSet.equals("")) {
												contentSet = "";
											}
											_contnetAarrayList
													.add(contentSet);
											
											int mColor = queryCategoryColor("event_category",categorySet);
											_CategoryColorArrayList.add(mColor);
										}
									}
								}else{
									
									_startdateArrayList.add(searchstartdate);
									_enddateArrayList.add(searchenddate);
									
									_IDArrayList.add(idSet);
										
									if (titleSet.equals("")) {
										_isEvent.add(false);
										_doneCheckBoxArrayList.add(0);
										
										int mColor = queryCategoryColor("diary_category",categorySet);
										_CategoryColorArrayList.add(mColor);
										
										// titleSet is overwritten with the category, so later rows
										// from the same entry in this call also show the category.
										titleSet = categorySet;
									} else {
										_isEvent.add(true);
										

										int finished = queryFinishEvent(idSet,showDate,searchstartdate);
										
										_doneCheckBoxArrayList.add(finished);
										
										int mColor = queryCategoryColor("event_category",categorySet);
										_CategoryColorArrayList.add(mColor);
									}
									if (is_allday) {
										_dateArrayList.add(all_day);
									} else {
										_dateArrayList.add(time);
									}

									_titleArrayList.add(titleSet);
									if (contentSet.equals("")) {
										contentSet = "";
									}
									_contnetAarrayList.add(contentSet);
									_showdateArrayList.add(showDate);
									
									if (firstDay == showDate) {
										_isHead.add(false);
									} else {
										_isHead.add(true);
										firstDay = showDate;
									}
								}
								
								// back to init;
								nowCalendar.setTimeInMillis(now_millis);
							}

							// At most one row per candidate start.
							break;
						} else {
							
							nowCalendar.setTimeInMillis(now_millis);
						}
					}
				}

				break;
				
			// every week
			case 2: {
				
				// Weekly repeat, first step: find shift_index, the day within an occurrence that
				// falls on the shown day's weekday.
				GregorianCalendar now_greCalendar = new GregorianCalendar(year,
						month - 1, day);
				int now_week = now_greCalendar.get(GregorianCalendar.DAY_OF_WEEK);
				
				now_greCalendar.set(year_set_start, month_set_start - 1,day_set_start);

				// days from the event start to the first day with the same week day as the shown day.
				int shift_index = 0;
				boolean mOffset_startDate_falge = false;

				// If the shown day has the same weekday as the entry's first day, the occurrence
				// starts on the shown day. Otherwise the first infoDays days are scanned for that
				// weekday; a one-day entry on another weekday finds none and adds no row.
				if (now_week != now_greCalendar.get(GregorianCalendar.DAY_OF_WEEK)) {

					for (int j = 0; j < infoDays; j++) {

						now_greCalendar.set(year_set_start,
								month_set_start - 1, day_set_start + j);

						if (now_greCalendar
								.get(GregorianCalendar.DAY_OF_WEEK) == now_week) {
							now_greCalendar.set(year, month - 1, day - j);
							shift_index = j;
							mOffset_startDate_falge = true;
							break;
						}
					}
				} else {
					now_greCalendar.set(year, month - 1, day);
					mOffset_startDate_falge = true;
				}
				
				// Example: a one-day weekly entry (lastDay 0) on the shown day's weekday. The
				// candidate 7 days back cannot reach the shown day within one step, but the shown
				// day itself does, giving one row that starts and ends on the shown day.
				if (mOffset_startDate_falge) {

					int lastDay = infoDays - 1;

					// Candidate occurrences are looked for 7 days apart, going back from the shown
					// day, farthest first. For lastDay under 14 these are the day 7 days back and
					// the shown day itself.
					for (int indexWeek = lastDay / 14 + 1; indexWeek >= 0; indexWeek--) {

						nowCalendar.setTimeInMillis(now_millis);
						int weekOffset = -indexWeek * 7;
						nowCalendar.add(Calendar.DAY_OF_MONTH, weekOffset);
						long nowDay_millis = nowCalendar.getTimeInMillis();
						
						// A candidate matches when going forward j days from it reaches the shown
						// day within lastDay + 1 steps, and its date is not before the entry's
						// first day.
						for (int j = 0; j < lastDay + 1; j++) {

							nowCalendar.setTimeInMillis(now_millis);
							nowCalendar.add(Calendar.DAY_OF_MONTH, weekOffset + j);

							if (nowCalendar.getTimeInMillis() == now_millis
									&& nowDay_millis >= start_millis) {

								nowCalendar.setTimeInMillis(now_millis);
								// startOffset is the candidate occurrence's first day relative to
								// the shown day, and endDay_millis is the day after its last day.
								int startOffset = weekOffset - shift_index;
								nowCalendar.add(Calendar.DAY_OF_MONTH, startOffset + infoDays);
								long endDay_millis = nowCalendar.getTimeInMillis();

								// The candidate is dropped only when all four hold: it is the week
								// at lastDay / 7, it is not the shown day's own week, shift_index
								// is not 0, and its occurrence ended before the shown day.
								if (indexWeek != lastDay / 7
										|| now_millis < endDay_millis
										|| shift_index == 0
										|| indexWeek == 0) {

									nowCalendar.setTimeInMillis(now_millis);
									nowCalendar.add(Calendar.DAY_OF_MONTH, startOffset);

									String searchstartdate = Constant
											.convertToYYYY_MM_DD(
													nowCalendar.get(Calendar.YEAR),
													(nowCalendar.get(Calendar.MONTH) + 1),
													nowCalendar.get(Calendar.DAY_OF_MONTH));

									// A deleted occurrence ends the search for this candidate week
									// only; the next candidate is still tried.
									if (isRepeatDeleteEvent(idSet,
											searchstartdate, showDate)) {
										break;
									}

									// The occurrence's last day is its first day plus lastDay.
									nowCalendar.add(Calendar.DAY_OF_MONTH, lastDay);
									String searchenddate = Constant
											.convertToYYYY_MM_DD(nowCalendar
													.get(Calendar.YEAR),
													(nowCalendar
															.get(Calendar.MONTH) + 1),
													nowCalendar
															.get(Calendar.DAY_OF_MONTH));

									if(isUndone){
										
										if(!titleSet.equals("")){

											int finished = queryFinishEvent(idSet,showDate,searchstartdate);
											
											if(finished!=1){
												
												_startdateArrayList.add(searchstartdate);
												_enddateArrayList.add(searchenddate);
												_isEvent.add(true);
												_showdateArrayList.add(showDate);
												if (firstDay == showDate) {
													_isHead.add(false);
												} else {
													_isHead.add(true);
													firstDay = showDate;
												}
												
												_doneCheckBoxArrayList.add(finished);
												_IDArrayList.add(idSet);
												
												if (is_allday) {
													_dateArrayList.add(all_day);
												} else {
													_dateArrayList.add(time);
												}

												_titleArrayList.add(titleSet);
												
												if (contentSet.equals("")) {
													contentSet = "";
												}
												_contnetAarrayList
														.add(contentSet);
												
												int mColor = queryCategoryColor("event_category",categorySet);
												_CategoryColorArrayList.add(mColor);
											}
										}
									}else{
										
										_startdateArrayList.add(searchstartdate);
										_enddateArrayList.add(searchenddate);
										_IDArrayList.add(idSet);
											
										if (titleSet.equals("")) {
											_isEvent.add(false);
											_doneCheckBoxArrayList.add(0);
											
											int mColor = queryCategoryColor("diary_category",categorySet);
											_CategoryColorArrayList.add(mColor);
											
											titleSet = categorySet;
										} else {
											_isEvent.add(true);
											
											int finished = queryFinishEvent(idSet,showDate,searchstartdate);
											
											_doneCheckBoxArrayList.add(finished);
											
											int mColor = queryCategoryColor("event_category",categorySet);
											_CategoryColorArrayList.add(mColor);
										}


										if (is_allday) {
											_dateArrayList.add(all_day);
										} else {
											_dateArrayList.add(time);
										}
										_titleArrayList.add(titleSet);
										if (contentSet.equals("")) {
											contentSet = "";
										}
										_contnetAarrayList.add(contentSet);
										_showdateArrayList.add(showDate);
										
										if (firstDay == showDate) {
											_isHead.add(false);
										} else {
											_isHead.add(true);
											firstDay = showDate;
										}
									}
									
									// back to init;
									nowCalendar.setTimeInMillis(now_millis);

									// At most one row per candidate week.
									break;
								}
							} else {
								nowCalendar.setTimeInMillis(now_millis);
							}
						}
					}
				}

				break;
			}

			// every 14 days
			case 3: {

				// Every-14-days repeat: like the weekly case, but the shown day must also fall in
				// an occurrence week of the two-week cycle.
				GregorianCalendar now_greCalendar = new GregorianCalendar(year, month - 1, day);
				int now_week = now_greCalendar.get(GregorianCalendar.DAY_OF_WEEK);

				now_greCalendar.set(year_set_start, month_set_start - 1,day_set_start);
				int start_week = now_greCalendar.get(GregorianCalendar.DAY_OF_WEEK);

				int lastDay = infoDays - 1;
				boolean isEventSameWeek = false;
				// days from the event start to the first occurrence day in the shown two-week cycle.
				int shift_index = 0;

				if (now_week != start_week) {

					for (int j = 0; j < infoDays; j++) {

						now_greCalendar.set(year_set_start, month_set_start - 1, day_set_start + j);

						if (now_greCalendar
								.get(GregorianCalendar.DAY_OF_WEEK) == now_week) {

							Calendar todayCalendar = Calendar.getInstance();
							todayCalendar.setTimeInMillis(System.currentTimeMillis());
							todayCalendar.set(Calendar.YEAR, year);
							todayCalendar.set(Calendar.MONTH, month - 1);
							todayCalendar.set(Calendar.DAY_OF_MONTH, day);
							todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
							todayCalendar.set(Calendar.MINUTE, 0);
							todayCalendar.set(Calendar.SECOND, 0);
							todayCalendar.set(Calendar.MILLISECOND, 0);
							long now_timeMillis = todayCalendar.getTimeInMillis();

							Calendar startCalendar = Calendar.getInstance();
							startCalendar.setTimeInMillis(System.currentTimeMillis());
							startCalendar.set(Calendar.YEAR, year_set_start);
							startCalendar.set(Calendar.MONTH, month_set_start - 1);
							startCalendar.set(Calendar.DAY_OF_MONTH, day_set_start + j);
							startCalendar.set(Calendar.HOUR_OF_DAY, 0);
							startCalendar.set(Calendar.MINUTE, 0);
							startCalendar.set(Calendar.SECOND, 0);
							startCalendar.set(Calendar.MILLISECOND, 0);
							long start_timeMillis = startCalendar.getTimeInMillis();

							int subWeek = 0;
							// Counts 7-day steps from the matching day of the first occurrence
							// until it reaches the shown day; both share a weekday, so it lands on
							// it exactly. Example: a first occurrence 14 days earlier gives 2
							// (even, same cycle week), and 21 days earlier gives 3.
							while((start_timeMillis<now_timeMillis)){
								startCalendar.add(Calendar.DAY_OF_MONTH, 7);
								start_timeMillis = startCalendar.getTimeInMillis();
								subWeek ++;
							}

							shift_index = j;
							isEventSameWeek = true;

							// an odd week distance means the occurrence started one week earlier.
							if(subWeek%2!=0){
								if(lastDay<7){
									isEventSameWeek = false;
								}else{
									shift_index += 7;
									if(shift_index>lastDay){
										isEventSameWeek = false;
									}
								}
							}
							break;
						}
					}
				} else {

					Calendar todayCalendar = Calendar.getInstance();
					todayCalendar.setTimeInMillis(System.currentTimeMillis());
					todayCalendar.set(Calendar.YEAR, year);
					todayCalendar.set(Calendar.MONTH, month - 1);
					todayCalendar.set(Calendar.DAY_OF_MONTH, day);
					todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
					todayCalendar.set(Calendar.MINUTE, 0);
					todayCalendar.set(Calendar.SECOND, 0);
					todayCalendar.set(Calendar.MILLISECOND, 0);
					long now_timeMillis = todayCalendar.getTimeInMillis();

					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(System.currentTimeMillis());
					startCalendar.set(Calendar.YEAR, year_set_start);
					startCalendar.set(Calendar.MONTH, month_set_start - 1);
					startCalendar.set(Calendar.DAY_OF_MONTH, day_set_start);
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					startCalendar.set(Calendar.SECOND, 0);
					startCalendar.set(Calendar.MILLISECOND, 0);
					long start_timeMillis = startCalendar.getTimeInMillis();

					int subWeek = 0;
					while((start_timeMillis<now_timeMillis)){
						startCalendar.add(Calendar.DAY_OF_MONTH, 7);
						start_timeMillis = startCalendar.getTimeInMillis();
						subWeek ++;
					}

					// An even distance means the occurrence starts on the shown day. An odd
					// distance puts the shown day in the off week, which an occurrence covers only
					// if it lasts 8 days or more and starts 7 days earlier; otherwise no row is
					// added.
					if(subWeek%2==0){
						isEventSameWeek = true;
						shift_index = 0;
					}else if(lastDay>=7){
						isEventSameWeek = true;
						shift_index = 7;
					}else{
						isEventSameWeek = false;
						shift_index = 0;
					}
				}
				
				if(isEventSameWeek){
					
					// Candidates go back 14 days at a time, farthest first; for lastDay under 14
					// these are the day 14 days back and the shown day.
					int splitDay = lastDay / 14;

					for (int indexDay = splitDay + 1; indexDay >= 0; indexDay--) {

						nowCalendar.setTimeInMillis(now_millis);
						int dayOffset = -indexDay * 14;
						nowCalendar.add(Calendar.DAY_OF_MONTH, dayOffset);
						long nowDay_millis = nowCalendar.getTimeInMillis();
						
						for (int j = 0; j < lastDay + 1; j++) {

							nowCalendar.setTimeInMillis(now_millis);
							nowCalendar.add(Calendar.DAY_OF_MONTH, dayOffset + j);

							if (nowCalendar.getTimeInMillis() == now_millis
									&& nowDay_millis >= start_millis) {

								nowCalendar.setTimeInMillis(now_millis);
								// startOffset and the acceptance test below follow the weekly
								// case, with the 14-day step and splitDay in place of lastDay / 7.
								int startOffset = dayOffset - shift_index;
								nowCalendar.add(Calendar.DAY_OF_MONTH, startOffset + infoDays);
								long endDay_millis = nowCalendar.getTimeInMillis();

								if (indexDay != splitDay
										|| now_millis < endDay_millis
										|| shift_index == 0
										|| indexDay == 0) {

									nowCalendar.setTimeInMillis(now_millis);
									nowCalendar.add(Calendar.DAY_OF_MONTH, startOffset);

									String searchstartdate = Constant
											.convertToYYYY_MM_DD(
													nowCalendar.get(Calendar.YEAR),
													(nowCalendar.get(Calendar.MONTH) + 1),
													nowCalendar.get(Calendar.DAY_OF_MONTH));

									// A deleted occurrence only ends the search for this
									// candidate.
									if (isRepeatDeleteEvent(idSet,
											searchstartdate, showDate)) {
										break;
									}

									nowCalendar.add(Calendar.DAY_OF_MONTH, lastDay);
									String searchenddate = Constant
											.convertToYYYY_MM_DD(nowCalendar
													.get(Calendar.YEAR),
													(nowCalendar
															.get(Calendar.MONTH) + 1),
													nowCalendar
															.get(Calendar.DAY_OF_MONTH));

									if(isUndone){
										
										if(!titleSet.equals("")){

											int finished = queryFinishEvent(idSet,showDate,searchstartdate);
											
											if(finished!=1){

												_startdateArrayList.add(searchstartdate);
												_enddateArrayList.add(searchenddate);
												_isEvent.add(true);
												_showdateArrayList.add(showDate);
												if (firstDay == showDate) {
													_isHead.add(false);
												} else {
													_isHead.add(true);
													firstDay = showDate;
												}
												
												_doneCheckBoxArrayList.add(finished);
												_IDArrayList.add(idSet);
												
												if (is_allday) {
													_dateArrayList.add(all_day);
												} else {
													_dateArrayList.add(time);
												}

												_titleArrayList.add(titleSet);
												
												if (contentSet.equals("")) {
													contentSet = "";
												}
												_contnetAarrayList
														.add(contentSet);
												
												int mColor = queryCategoryColor("event_category",categorySet);
												_CategoryColorArrayList.add(mColor);
											}
										}
									}else{
										
										_IDArrayList.add(idSet);
										_startdateArrayList.add(searchstartdate);
										_enddateArrayList.add(searchenddate);
											
										if (titleSet.equals("")) {
											_isEvent.add(false);
											_doneCheckBoxArrayList.add(0);
											
											int mColor = queryCategoryColor("diary_category",categorySet);
											_CategoryColorArrayList.add(mColor);
											
											titleSet = categorySet;
										} else {
											_isEvent.add(true);
											
											int finished = queryFinishEvent(idSet,showDate,searchstartdate);
											
											_doneCheckBoxArrayList.add(finished);
											
											int mColor = queryCategoryColor("event_category",categorySet);
											_CategoryColorArrayList.add(mColor);
										}


										if (is_allday) {
											_dateArrayList.add(all_day);
										} else {
											_dateArrayList.add(time);
										}
										_titleArrayList.add(titleSet);
										if (contentSet.equals("")) {
											contentSet = "";
										}
										_contnetAarrayList.add(contentSet);
										_showdateArrayList.add(showDate);
										
										if (firstDay == showDate) {
											_isHead.add(false);
										} else {
											_isHead.add(true);
											firstDay = showDate;
										}

									}
									// back to init;
									nowCalendar.setTimeInMillis(now_millis);

									break;
								}
							} else {
								nowCalendar.setTimeInMillis(now_millis);
							}
						}
					}

				}
				
				break;
			}

			// every month
			case 4: {

				// Monthly repeat: only the occurrence in the shown day's month is considered.
				GregorianCalendar now_greCalendar = new GregorianCalendar(year, month - 1, day);
				String srelectDay = "", srelectAllDay = "";
				boolean mOffset_startDate_falge = false;

				// If the shown day-of-month is the entry's starting day, that occurrence starts on
				// the shown day. Otherwise the days of the first occurrence are scanned for one
				// with the shown day-of-month, and the occurrence is taken to start that many days
				// earlier.
				if (day_set_start != day) {

					for (int j = 0; j < infoDays; j++) {

						now_greCalendar.set(year_set_start,
								month_set_start - 1, day_set_start + j);

						if (now_greCalendar.get(Calendar.DAY_OF_MONTH) == day) {

							// Example: a first occurrence on days 30-31 (infoDays 2), shown on day
							// 31. j = 1 matches, so the occurrence starts one day before the shown
							// day and ends on it. A day of zero or below rolls into the previous
							// month through the lenient calendar.
							now_greCalendar.set(year, month - 1, day - j);
							srelectDay = Constant
									.convertToYYYY_MM_DD(
											now_greCalendar.get(Calendar.YEAR),
											now_greCalendar.get(Calendar.MONTH) + 1,
											now_greCalendar.get(Calendar.DAY_OF_MONTH));

							now_greCalendar.add(Calendar.DAY_OF_MONTH, infoDays - 1);
							srelectAllDay = Constant
									.convertToYYYY_MM_DD(
											now_greCalendar.get(Calendar.YEAR),
											now_greCalendar.get(Calendar.MONTH) + 1,
											now_greCalendar.get(Calendar.DAY_OF_MONTH));

							mOffset_startDate_falge = true;
							break;
						}
					}
				} else {
					srelectDay = Constant.convertToYYYY_MM_DD(
							now_greCalendar.get(Calendar.YEAR),
							now_greCalendar.get(Calendar.MONTH) + 1,
							now_greCalendar.get(Calendar.DAY_OF_MONTH));

					now_greCalendar.add(Calendar.DAY_OF_MONTH, infoDays - 1);
					srelectAllDay = Constant.convertToYYYY_MM_DD(
							now_greCalendar.get(Calendar.YEAR),
							now_greCalendar.get(Calendar.MONTH) + 1,
							now_greCalendar.get(Calendar.DAY_OF_MONTH));

					mOffset_startDate_falge = true;
				}

				// No row is added when no day of the occurrence has the shown day-of-month, or
				// when that occurrence's start is in event_repeat_delete.
				if (mOffset_startDate_falge && !isRepeatDeleteEvent(idSet, srelectDay, showDate)) {
								
					if(isUndone){
						
						if(!titleSet.equals("")){

							int finished = queryFinishEvent(idSet,showDate,srelectDay);
							
							if(finished!=1){

								_startdateArrayList.add(srelectDay);
								_enddateArrayList.add(srelectAllDay);
								_isEvent.add(true);
								_showdateArrayList.add(showDate);
								if (firstDay == showDate) {
									_isHead.add(false);
								} else {
									_isHead.add(true);
									firstDay = showDate;
								}
								
								_doneCheckBoxArrayList.add(finished);
								_IDArrayList.add(idSet);
								
								if (is_allday) {
									_dateArrayList.add(all_day);
								} else {
									_dateArrayList.add(time);
								}

								_titleArrayList.add(titleSet);
								
								if (contentSet.equals("")) {
									contentSet = "";
								}
								_contnetAarrayList
										.add(contentSet);
								
								int mColor = queryCategoryColor("event_category",categorySet);
								_CategoryColorArrayList.add(mColor);
							}
						}
					}else{
						
						_IDArrayList.add(idSet);
						_startdateArrayList.add(srelectDay);
						_enddateArrayList.add(srelectAllDay);
							
						if (titleSet.equals("")) {
							_isEvent.add(false);
							_doneCheckBoxArrayList.add(0);
							
							int mColor = queryCategoryColor("diary_category",categorySet);
							_CategoryColorArrayList.add(mColor);
							
							titleSet = categorySet;
						} else {
							_isEvent.add(true);
							
							int finished = queryFinishEvent(idSet,showDate,srelectDay);
							
							_doneCheckBoxArrayList.add(finished);
							
							int mColor = queryCategoryColor("event_category",categorySet);
							_CategoryColorArrayList.add(mColor);
						}


						if (is_allday) {
							_dateArrayList.add(all_day);
						} else {
							_dateArrayList.add(time);
						}
						_titleArrayList.add(titleSet);
						if (contentSet.equals("")) {
							contentSet = "";
						}
						_contnetAarrayList.add(contentSet);
						_showdateArrayList.add(showDate);
						
						if (firstDay == showDate) {
							_isHead.add(false);
						} else {
							_isHead.add(true);
							firstDay = showDate;
						}
					}
				}

				break;
			}

			// every year
			case 5: {

				// Yearly repeat: like the monthly case, but a day of the first occurrence must
				// match both the shown month and the shown day-of-month.
				GregorianCalendar now_greCalendar = new GregorianCalendar(year, month - 1, day);
				String srelectAnniversaryDay = "", srelectAnniversaryAllDay = "";
				boolean mOffset_startDate_falge_anniversary_day = false;

				if (month_set_start != month || day_set_start != day) {

					for (int j = 0; j < infoDays; j++) {

						now_greCalendar.set(year_set_start,
								month_set_start - 1, day_set_start + j);

						int j_day = now_greCalendar
								.get(Calendar.DAY_OF_MONTH);
						
						// Only the month and day of the scanned day count; its year is the entry's
						// first year.
						if (now_greCalendar.get(Calendar.MONTH) + 1 == month && day == j_day) {

							now_greCalendar.set(year, month - 1, day - j);
							srelectAnniversaryDay = Constant
									.convertToYYYY_MM_DD(
											now_greCalendar.get(Calendar.YEAR),
											now_greCalendar.get(Calendar.MONTH) + 1,
											now_greCalendar.get(Calendar.DAY_OF_MONTH));

							now_greCalendar.add(Calendar.DAY_OF_MONTH, infoDays - 1);
							srelectAnniversaryAllDay = Constant
									.convertToYYYY_MM_DD(
											now_greCalendar.get(Calendar.YEAR),
											now_greCalendar.get(Calendar.MONTH) + 1,
											now_greCalendar.get(Calendar.DAY_OF_MONTH));

							mOffset_startDate_falge_anniversary_day = true;
							break;
						}
					}

				} else {

					srelectAnniversaryDay = Constant.convertToYYYY_MM_DD(
							now_greCalendar.get(Calendar.YEAR),
							now_greCalendar.get(Calendar.MONTH) + 1,
							now_greCalendar.get(Calendar.DAY_OF_MONTH));

					now_greCalendar.add(Calendar.DAY_OF_MONTH, infoDays - 1);
					srelectAnniversaryAllDay = Constant.convertToYYYY_MM_DD(
							now_greCalendar.get(Calendar.YEAR),
							now_greCalendar.get(Calendar.MONTH) + 1,
							now_greCalendar.get(Calendar.DAY_OF_MONTH));

					mOffset_startDate_falge_anniversary_day = true;
				}

				// Rows are added under the same rules as the other cases, and
				// srelectAnniversaryDay serves both as the exception key and as the stored start.
				if (mOffset_startDate_falge_anniversary_day
						&& !isRepeatDeleteEvent(idSet, srelectAnniversaryDay, showDate)) {

					if(isUndone){
						
						if(!titleSet.equals("")){

							int finished = queryFinishEvent(idSet,showDate,srelectAnniversaryDay);
							
							if(finished!=1){

								_startdateArrayList.add(srelectAnniversaryDay);
								_enddateArrayList.add(srelectAnniversaryAllDay);
								_isEvent.add(true);
								_showdateArrayList.add(showDate);

								if (firstDay == showDate) {
									_isHead.add(false);
								} else {
									_isHead.add(true);
									firstDay = showDate;
								}
								
								_doneCheckBoxArrayList.add(finished);
								_IDArrayList.add(idSet);
								
								if (is_allday) {
									_dateArrayList.add(all_day);
								} else {
									_dateArrayList.add(time);
								}

								_titleArrayList.add(titleSet);
								
								if (contentSet.equals("")) {
									contentSet = "";
								}
								_contnetAarrayList
										.add(contentSet);
								
								int mColor = queryCategoryColor("event_category",categorySet);
								_CategoryColorArrayList.add(mColor);
							}
						}
					}else{
						
						_IDArrayList.add(idSet);
						_startdateArrayList.add(srelectAnniversaryDay);
						_enddateArrayList.add(srelectAnniversaryAllDay);
							
						if (titleSet.equals("")) {
							_isEvent.add(false);
							_doneCheckBoxArrayList.add(0);
							
							int mColor = queryCategoryColor("diary_category",categorySet);
							_CategoryColorArrayList.add(mColor);
							
							titleSet = categorySet;
						} else {
							_isEvent.add(true);
							
							int finished = queryFinishEvent(idSet,showDate,srelectAnniversaryDay);
							
							_doneCheckBoxArrayList.add(finished);
							
							int mColor = queryCategoryColor("event_category",categorySet);
							_CategoryColorArrayList.add(mColor);
						}


						if (is_allday) {
							_dateArrayList.add(all_day);
						} else {
							_dateArrayList.add(time);
						}
						_titleArrayList.add(titleSet);
						if (contentSet.equals("")) {
							contentSet = "";
						}
						_contnetAarrayList.add(contentSet);
						_showdateArrayList.add(showDate);
						
						if (firstDay == showDate) {
							_isHead.add(false);
						} else {
							_isHead.add(true);
							firstDay = showDate;
						}
					}
				}

				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * True when an event_repeat_delete row (or more, as ending the repeat may store one twice) has
	 * event_id equal to eventId and both start_date and delete_date equal to startDate.
	 */
	private boolean isRepeatDeleteEvent(String eventId,String startDate,String selectDay) {

		boolean return_Delete = false;

		DatabaseHelper mDbHelper = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper.setTable("event_repeat_delete");
		mDbHelper.createTable();

		int cols[] = new int[] { 0 };
		// Both date columns are compared with the occurrence start, the form in which
		// deleteEventData writes its exception rows.
		String whereClause = "( event_id == '" + eventId
				+ "'  AND start_date == '" + startDate
				+ "' AND delete_date == '" + startDate + "' )";

		List<Object> mList = mDbHelper.query(cols, null, whereClause, null);

		mDbHelper.close();

		// More than one matching row still counts as deleted, unlike queryFinishEvent, which needs
		// exactly one.
		if(mList.size() >= 1){
			return_Delete = true;
		}

		return return_Delete;
	}

	/**
	 * Returns column 8 of the event behind row index in the active adapter, which
	 * showDeleteAlertDialog treats as the repeat type. Returns 0 when the lookup does not find
	 * exactly one event row.
	 */
	private int isRepeatEvent(int index){
		DatabaseHelper mDbHelper0 = new DatabaseHelper(mContext, null, null, 1);
		mDbHelper0.setTable("event");
		mDbHelper0.createTable();
		
		String ID = String.valueOf((UndoMode)?mEventListAdapter.getIDArrayList().get(index):mMoreListAdapter.getIDArrayList().get(index));

		int cols[] = new int[] { 0, 8 };
		
		String[] selectArgs ={ID};
		String whereClause = "_ID=?";

		List<Object> mList = mDbHelper0.query(cols, selectArgs, whereClause, null);

		mDbHelper0.close();
		int repeat = 0;
		if (mList.size() == 1) {
			String rowStr = (String) mList.get(0);
			String split_array[] = rowStr
					.split("pritara_split");
			
			// Field 1 is the second requested column, column 8; field 0 is the ID.
			repeat = Integer.parseInt(split_array[1]);
		}
		return repeat;
	}
	
	/**
	 * Both editors trigger a rebuild only when they return RESULT_OK; any other result leaves the
	 * list as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CALL_EVENT_EDIT:

			// reload activity's data.
			if (resultCode == Activity.RESULT_OK) {
				reloadData();
			}
			break;

		case CALL_DIARY_EDIT:
			// reload activity's data.
			if (resultCode == Activity.RESULT_OK) {
				reloadData();
			}

			break;
		}
	}
}
