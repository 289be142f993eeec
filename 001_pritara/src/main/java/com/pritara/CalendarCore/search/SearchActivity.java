/*
 * Searches stored events and diaries by category, keyword and date range, and lists the matches,
 * with dialogs for choosing the category and the range. The go button starts a worker thread whose
 * run calls loadSearchEventData. That method fixes the range, either from the pickers or from the
 * earliest and latest stored dates, and calls queryRepeatEvent for each day, which queries the
 * event and diary tables and expands repeat rules into occurrence rows. Rows build up in ten
 * index-aligned lists; run then posts to handler, and updateSearchList gives them to
 * MoreListAdapter, from which done marks and item clicks read rows back by position.
 */
package com.pritara.CalendarCore.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.listResult.MoreListAdapter;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The activity is also the Runnable for the search thread: run executes on a worker thread, and
 * the handler field created in the constructor carries the finished result back to
 * updateSearchList.
 */
public class SearchActivity extends Activity implements Runnable {

    public final String DEBUG = "com.pritara.Catlendar.SearchActivity";

    /**
     * Request codes for the diary and event editors; onActivityResult runs the search again when
     * either returns RESULT_OK.
     */
    final public int CALL_DIARY_EDIT = 2;
    final public int CALL_EVENT_EDIT = 3;
    /**
     * The message what value that MyHandler treats as a done-checkbox change from the adapter,
     * with arg1 as the row position and arg2 as 1 for done.
     */
    final public static int MORE_LIST_CHECKED = 2;
    /**
     * Lowest year either date picker may hold; onDateChanged raises an earlier year to this one
     * while keeping month and day.
     */
    final int limit_year = 1900;

    /**
     * The date handed in by the caller under "today", with the month counted from 1; it seeds both
     * date pickers and the selectDate sent to the event editor.
     */
    int current_year = 0;
    int current_month = 0;
    int current_day = 0;
    /**
     * Search range as year-month-day text. setCurrentTime writes the zero-padded picker values
     * here, and loadSearchEventData replaces them with the stored min and max dates when no range
     * was confirmed.
     */
    String startSearchDate = "";
    String endSearchDate = "";

    /**
     * Set in the constructor; run posts one empty message here when the worker finishes or is
     * stopped, and every message leads to updateSearchList.
     */
    private Handler handler;

    /**
     * Holds the rows of the last finished search; addFinishEvent, deleteFinishEvent and the item
     * click listener read rows back from it by position.
     */
    MoreListAdapter mEventListAdapter;

    TextView editCategoryText = null;
    ImageView categoryIcon = null;
    ImageView categoryMoreButton = null;
    ImageView backButton = null;
    ImageView goButton = null;
    EditText searchKeyText = null;
    ImageView clearSearchKeyButton = null;
    ViewGroup searchProgress = null;
    Button searchStopButton = null;
    /**
     * Shows either the default text or the two confirmed dates on two lines; its click opens
     * timeDialog.
     */
    TextView timeButton = null;
    ImageView timeMoreButton = null;
    ListView searchListView = null;
    TextView noResultView = null;

    InputMethodManager imm = null;

    /**
     * Dialog that shows the chosen start and end as buttons; its OK copies them into timeButton
     * and timeText.
     */
    Dialog timeDialog = null;
    Button setTimeOKButton = null;
    Button setTimeNOButton = null;

    Button selectTimeOKButton = null;
    Button selectTimeNOButton = null;

    Button startTimeDateButton = null;
    Button startTimeDetailButton = null;
    Button endTimeDateButton = null;
    Button endTimeDetailButton = null;

    DatePicker repeatDatePicker = null;

    /**
     * Dialog holding the date and time pickers; the button that opens it decides which date picker
     * is visible and whether a time picker is.
     */
    Dialog selecttimeDialog = null;
    ViewGroup timeButtonLayout = null;
    DatePicker startDatePicker = null;
    DatePicker endDatePicker = null;
    TimePicker startTimePicker = null;
    TimePicker endTimePicker = null;
    TextView showDateText = null;

    CheckBox allDayCheckBox = null;

    /**
     * Category names for the picker dialog and their colours, index-aligned; queryEventCategory
     * always appends the no-filter choice, in white, as the last entry.
     */
    String[] items;
    int[] itemsColor;

    /**
     * Text last put on timeButton; while it equals the searchdefaulttime string, the search spans
     * every stored event instead of the picked range.
     */
    String timeText = "";

    /**
     * Every day of the search range as unpadded year-month-day text, filled and then consumed in
     * order by loadSearchEventData.
     */
    ArrayList<String> moreDaysInfo;
    /**
     * Year, month and day from the "today" extra, in that order.
     */
    ArrayList<Integer> dateInfo;

    Context mContext = null;

    /**
     * Result rows as parallel lists. Each row added in queryRepeatEvent appends one entry to each
     * of these ten lists, so index i in all of them describes the same row. They are rebuilt at
     * the start of every search and handed to the adapter in updateSearchList.
     */
    List<String> _IDArrayList;
    List<String> _dateArrayList;
    List<String> _titleArrayList;
    List<String> _contnetAarrayList;
    List<Integer> _CategoryColorArrayList;
    List<Integer> _doneCheckBoxArrayList;
    List<String> _showdateArrayList;
    List<String> _startdateArrayList;
    List<String> _enddateArrayList;
    /**
     * True for an event row, false for a diary row, which is a row whose title is empty.
     */
    List<Boolean> _isEvent;

    /**
     * isSearching is set once loadSearchEventData has gone through every day or found no stored
     * data; isSearchStop is set by the stop button and ends the day loops early. run waits until
     * one of them is true.
     */
    boolean isSearching = false;
    boolean isSearchStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so the no-title and
        // fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // A screen width of exactly 1080 selects the larger layouts here, and likewise for the
        // time dialog and the list item height.
        if(SystemSettings.getW() == 1080.0f){ 	
            this.setContentView(R.layout.search_action_big);
        }else{ 
            this.setContentView(R.layout.search_action);
        }

        mContext = this;

        // The caller must put a "today" integer list of year, month from 1 and day into the
        // extras; it is read here without a null check.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        dateInfo = bundle.getIntegerArrayList("today");
        current_year = dateInfo.get(0);
        current_month = dateInfo.get(1);
        current_day = dateInfo.get(2);

        categoryIcon = (ImageView) findViewById(R.id.search_category_icon);
        editCategoryText = (TextView) findViewById(R.id.search_edit_category);
        categoryMoreButton = (ImageView) findViewById(R.id.button_search_category_more2);
        backButton = (ImageView) findViewById(R.id.button_search_back);
        goButton = (ImageView) findViewById(R.id.button_search_go);
        searchKeyText = (EditText) findViewById(R.id.button_search_edit);
        clearSearchKeyButton = (ImageView) findViewById(R.id.button_searchkey_word_clear);
        searchProgress = (ViewGroup) findViewById(R.id.search_progress_layout);
        searchStopButton = (Button) findViewById(R.id.search_stop_button);
        timeButton = (TextView) findViewById(R.id.button_search_time);
        timeMoreButton = (ImageView) findViewById(R.id.button_search_clear);
        searchListView = (ListView) findViewById(R.id.search_list_view);
        noResultView = (TextView) findViewById(R.id.result_no_text);

        // One listener serves every button of the activity and of both dialogs and tells them
        // apart by view id.
        timeMoreButton.setOnClickListener(mOnClickListener);
        timeButton.setOnClickListener(mOnClickListener);
        categoryMoreButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        goButton.setOnClickListener(mOnClickListener);
        clearSearchKeyButton.setOnClickListener(mOnClickListener);
        searchStopButton.setOnClickListener(mOnClickListener);

        /*for clear ListView BackColor*/
        searchListView.setCacheColorHint(0);

        // Both dialogs and their views are built once here and reused for every search; the click
        // listener refers to these fields, so they are all assigned before either dialog can be
        // shown.
        timeDialog = new Dialog(mContext);
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.getW() == 1080.0f){ 	
            timeDialog.setContentView(R.layout.time_dialog_big);
        }else{ 
            timeDialog.setContentView(R.layout.time_dialog);
        }
        timeDialog.setTitle("");

        allDayCheckBox = (CheckBox) timeDialog.findViewById(R.id.allday_check);
        // Hides the two time buttons while all-day is checked. The listener is attached before
        // startTimeDetailButton is looked up, but it only fires on a change, and the one change
        // made in onCreate comes after those lookups.
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1 == true) {
                    startTimeDetailButton.setVisibility(View.GONE);
                    endTimeDetailButton.setVisibility(View.GONE);
                } else {
                    startTimeDetailButton.setVisibility(View.VISIBLE);
                    endTimeDetailButton.setVisibility(View.VISIBLE);
                }
            }
        });

        setTimeOKButton = (Button) timeDialog.findViewById(R.id.button_settime_ok);
        setTimeNOButton = (Button) timeDialog.findViewById(R.id.button_settime_no);

        startTimeDateButton = (Button) timeDialog.findViewById(R.id.start_time_date);
        startTimeDetailButton = (Button) timeDialog.findViewById(R.id.start_time_detail);
        endTimeDateButton = (Button) timeDialog.findViewById(R.id.end_time_date);
        endTimeDetailButton = (Button) timeDialog.findViewById(R.id.end_time_detail);

        setTimeOKButton.setOnClickListener(mOnClickListener);
        setTimeNOButton.setOnClickListener(mOnClickListener);
        startTimeDateButton.setOnClickListener(mOnClickListener);
        startTimeDetailButton.setOnClickListener(mOnClickListener);
        endTimeDateButton.setOnClickListener(mOnClickListener);
        endTimeDetailButton.setOnClickListener(mOnClickListener);

        // Second dialog, holding the pickers whose values the first dialog's buttons display.
        selecttimeDialog = new Dialog(this);
        selecttimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selecttimeDialog.setContentView(R.layout.date_time_picker);
        selecttimeDialog.setTitle("");

        timeButtonLayout = (ViewGroup) selecttimeDialog.findViewById(R.id.button_time_layout);

        startDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_starttime_datePicker);
        endDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_endtime_datePicker);

        startTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_startdetail_timePicker);
        // Both time pickers use 24-hour mode, so getCurrentHour yields 0 to 23, as compared in
        // onTimeChanged and padded in setCurrentTime.
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_enddetail_timePicker);
        endTimePicker.setIs24HourView(true);


        startTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        endTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);

        selectTimeOKButton = (Button) selecttimeDialog.findViewById(R.id.button_selecttime_ok);
        selectTimeNOButton = (Button) selecttimeDialog.findViewById(R.id.button_selecttime_no);


        selectTimeOKButton.setOnClickListener(mOnClickListener);
        selectTimeNOButton.setOnClickListener(mOnClickListener);

        showDateText = (TextView) selecttimeDialog.findViewById(R.id.date_picker_show);

        //Default Time
        startTimePicker.setCurrentHour(9);
        startTimePicker.setCurrentMinute(0);
        endTimePicker.setCurrentHour(9);
        endTimePicker.setCurrentMinute(0);

        // DatePicker months count from 0, so the 1-based current_month is lowered by one; each
        // picker gets its own listener instance, and the listener tells them apart by view id.
        startDatePicker.init(current_year, current_month - 1, current_day, new MyOnDateChangedListener());
        endDatePicker.init(current_year, current_month - 1, current_day, new MyOnDateChangedListener());

        // Grey text marks the default, unfiltered choice; choosing a real category or confirming a
        // range turns it black.
        editCategoryText.setTextColor(Color.GRAY);
        timeButton.setTextColor(Color.GRAY);

        // Needs editCategoryText and categoryIcon from above, because it selects the no-filter
        // entry when done.
        queryEventCategory();

        // Checked and then hidden, so nothing in this activity unchecks it: the time buttons stay
        // hidden and the picker dialog always opens with the date-only layout.
        allDayCheckBox.setChecked(true);
        allDayCheckBox.setVisibility(View.GONE);	//allDay hidden
        // Starts in default-range mode; see timeText.
        timeText = getResources().getString(R.string.searchdefaulttime);
        moreDaysInfo = new ArrayList<String>();

        // A local MyHandler, separate from the handler field: the adapter sends done-checkbox
        // changes here, while the field keeps the handler that refreshes the list.
        MyHandler handler = new MyHandler();
        mEventListAdapter = new MoreListAdapter(this, handler);

        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // Translucent black backing for the progress overlay, alpha 0x50 in ARGB form.
        searchProgress.setBackgroundColor(0x50000000);

    }

    /**
     * Puts both pickers back to the caller's date at 09:00, refreshes the dialog buttons and
     * search strings through setCurrentTime, and returns timeText to the default so the next
     * search again covers all stored data.
     */
    public void clearTimeBar() {

        startTimePicker.setCurrentHour(9);
        startTimePicker.setCurrentMinute(0);
        endTimePicker.setCurrentHour(9);
        endTimePicker.setCurrentMinute(0);

        startDatePicker.updateDate(current_year, current_month - 1, current_day);
        endDatePicker.updateDate(current_year, current_month - 1, current_day);

        setCurrentTime(false);

        timeText = getResources().getString(R.string.searchdefaulttime);
    }

    /**
     * Lists items in a dialog; picking one shows its name and tints the icon with its colour.
     * queryRepeatEvent reads the chosen name back from editCategoryText, so that text is the
     * category filter.
     */
    public void categoryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.select_category);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                editCategoryText.setText(items[which]);
                // MULTIPLY tints the icon by the category colour; the white no-filter entry leaves
                // the icon unchanged.
                categoryIcon.setColorFilter(itemsColor[which], PorterDuff.Mode.MULTIPLY);
                if (which == items.length - 1) {	//默认色
                    editCategoryText.setTextColor(Color.GRAY);
                } else {
                    editCategoryText.setTextColor(Color.BLACK);
                }
            }
        });
        final AlertDialog builddialog = builder.create();
        builddialog.show();
    }

    /**
     * This lists event and diary categories together. Each row is split on "pritara_split" into
     * id, name and colour index. With no stored categories, only the no-filter entry remains.
     */
    public void queryEventCategory() {

        // Each query in this class opens a new helper, sets its table and calls createTable before
        // querying, then closes it; here the union merges columns 0 to 2 of event_category and
        // diary_category.
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event_category");
        databaseHelper.createTable();

        List<Object> allResults = databaseHelper.union("event_category", "diary_category", new int[]{0, 1, 2}, "_ID > 0", null);
        databaseHelper.close();

        List<String> categoryNames = new ArrayList<String>();
        List<Integer> categoryColors = new ArrayList<Integer>();
        for (int i = 0; i < allResults.size(); i++) {
            String[] wordsresult = ((String) allResults.get(i)).split("pritara_split");

            int categoryId = Integer.parseInt(wordsresult[0]);
            String categoryName = wordsresult[1];
            // The third field is an index into CategoryColors.arrays, not a colour value itself.
            int colorResult = CategoryColors.arrays[Integer.parseInt(wordsresult[2])];

            //event and diary categories with the same title are listed once
            if (!categoryNames.contains(categoryName)) {
                categoryNames.add(categoryName);
                categoryColors.add(colorResult);
            }
        }

        //last item: no category filter
        categoryNames.add(getResources().getString(R.string.searchdefaulttype));
        categoryColors.add(Color.WHITE);

        // Copies the lists into arrays for AlertDialog.setItems; the dialog index then equals the
        // array index used for colours.
        items = new String[categoryNames.size()];
        itemsColor = new int[categoryNames.size()];
        for (int i = 0; i < categoryNames.size(); i++) {
            items[i] = categoryNames.get(i);
            itemsColor[i] = categoryColors.get(i);
        }

        // The no-filter entry starts selected, matching the text queryRepeatEvent compares against
        // to switch the category filter off.
        editCategoryText.setText(items[items.length - 1]);
        categoryIcon.setColorFilter(itemsColor[items.length - 1], PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Keeps the end time not earlier than the start time while both date pickers hold the same
     * date. A start change pushes the end up; an end change below the start is pulled back.
     * Example: same day, end at 09:00, start moved to 11:15 sets the end hour to 11; the end later
     * moved to 08:40 has its hour set back to 11.
     */
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
            // Dates are compared field by field; on different days no time rule applies.
            boolean sameDay = startDatePicker.getYear() == endDatePicker.getYear()
                    && startDatePicker.getMonth() == endDatePicker.getMonth()
                    && startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth();

            if (timePicker.getId() == R.id.select_startdetail_timePicker) {
                if (sameDay) {		//end time not earlier than start time
                    if (hourOfDay > endTimePicker.getCurrentHour()) {
                        endTimePicker.setCurrentHour(hourOfDay);
                    } else if (hourOfDay == endTimePicker.getCurrentHour() && minute > endTimePicker.getCurrentMinute()) {
                        endTimePicker.setCurrentMinute(minute);
                    }
                }
            } else if (timePicker.getId() == R.id.select_enddetail_timePicker && sameDay) {
                // Only the field that falls short is raised: a lower hour takes the start hour, an
                // equal hour with lower minute takes the start minute.
                if (hourOfDay < startTimePicker.getCurrentHour()) {
                    endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
                } else if (hourOfDay == startTimePicker.getCurrentHour() && minute < startTimePicker.getCurrentMinute()) {
                    endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.button_settime_ok:
                    // Reads the pickers once more so startSearchDate and endSearchDate match the
                    // buttons before they go into timeText; a timeText different from the default
                    // string makes the next search use this range.
                    setCurrentTime(false);		//图示ok
                    timeText = startSearchDate + "     \n" + endSearchDate + "     ";
                    timeButton.setText(timeText);
                    timeButton.setTextColor(Color.BLACK);
                    timeDialog.dismiss();
                    break;
                case R.id.button_settime_no:
                    // Cancel keeps the old timeText, so the search range does not change even if
                    // the pickers were moved.
                    timeDialog.dismiss();
                    break;

                case R.id.button_selecttime_ok:
                    // Copies picker values into the time dialog's buttons. Cancel leaves the
                    // pickers as moved, and setCurrentTime picks them up the next time it runs.
                    setCurrentTime(false);		//时间显示ok
                    selecttimeDialog.dismiss();
                    break;
                case R.id.button_selecttime_no:
                    selecttimeDialog.dismiss();
                    break;

                case R.id.button_search_category_more2:
                    categoryDialog();
                    break;

                // The date and time buttons of one side open the same picker dialog, with only
                // that side's date picker visible.
                case R.id.start_time_date:
                case R.id.start_time_detail:
                    startDatePicker.setVisibility(View.VISIBLE);
                    endDatePicker.setVisibility(View.GONE);

                    endTimePicker.setVisibility(View.GONE);
                    setShowDate(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());

                    // With all-day checked the time picker stays hidden and the buttons take the
                    // smaller top margin; otherwise the time picker shows and the larger margin
                    // goes with it.
                    if (allDayCheckBox.isChecked()) {
                        startTimePicker.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                        layoutParam.topMargin = 350;
                        timeButtonLayout.setLayoutParams(layoutParam);

                    } else {
                        startTimePicker.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                        layoutParam.topMargin = 580;
                        timeButtonLayout.setLayoutParams(layoutParam);
                    }

                    selecttimeDialog.show();
                    break;

                case R.id.end_time_date:
                case R.id.end_time_detail:
                    // Mirror of the start branch for the end date and end time.
                    startDatePicker.setVisibility(View.GONE);
                    endDatePicker.setVisibility(View.VISIBLE);

                    startTimePicker.setVisibility(View.GONE);
                    endDatePicker.setSelected(false);
                    endDatePicker.updateDate(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
                    setShowDate(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());

                    if (allDayCheckBox.isChecked()) {
                        endTimePicker.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                        layoutParam.topMargin = 350;
                        timeButtonLayout.setLayoutParams(layoutParam);

                    } else {
                        endTimePicker.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                        layoutParam.topMargin = 580;
                        timeButtonLayout.setLayoutParams(layoutParam);
                    }

                    selecttimeDialog.show();
                    break;

                case R.id.button_search_back:
                    backToLastActivity();
                    break;

                case R.id.button_search_go:
                    // Hides the no-result text and the keyboard before the worker starts; the
                    // overlay shown by runSearchThread stays until updateSearchList.
                    noResultView.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(searchKeyText.getWindowToken(), 0);
                    runSearchThread();
                    break;

                case R.id.button_searchkey_word_clear:
                    clearSearchKeyText();
                    break;

                case R.id.search_stop_button:
                    // Only raises the flag; the worker checks it in its year loop and before each
                    // day's query, after which run posts its message and the rows gathered so far
                    // are shown.
                    isSearchStop = true;
                    searchProgress.setVisibility(View.GONE);
                    break;

                case R.id.button_search_time:
                    // Refreshes the dialog's buttons from the pickers before showing it.
                    setCurrentTime(false);
                    timeDialog.show();
                    break;
                case R.id.button_search_clear:
                    // Resets the pickers and shows the default text, which turns the search back
                    // to the full stored range.
                    clearTimeBar();
                    timeButton.setText(R.string.searchdefaulttime);
                    timeButton.setTextColor(Color.GRAY);
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Keeps the end date not before the start date and no year below limit_year; both pickers
     * share this logic and are told apart by view id.
     */
    private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
            if (datePicker.getId() == R.id.select_starttime_datePicker) {		//如果是开始日期
                if (year < limit_year) {
                    datePicker.updateDate(limit_year, datePicker.getMonth(), datePicker.getDayOfMonth());
                }

                // Start moved onto or past the end: the end picker takes the start year, then the
                // start month if that is not earlier, then the start day if that is not earlier,
                // and on the same day the end time is raised to the start time. Example: end at
                // month index 4 day 10, start moved to the same year, month index 4, day 12: the
                // end becomes day 12.
                if (year >= endDatePicker.getYear()) {
                    endDatePicker.updateDate(year, endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
                    if (month >= endDatePicker.getMonth()) {
                        endDatePicker.updateDate(year, month, endDatePicker.getDayOfMonth());
                        if (day >= endDatePicker.getDayOfMonth()) {
                            endDatePicker.updateDate(year, month, day);

                            if (endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()) {
                                endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
                            }
                            if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour()) {
                                if (endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute()) {
                                    endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
                                }
                            }
                        }
                    }
                }

                // Shows the start picker's value as it stands after any clamping.
                setShowDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

            } else if (datePicker.getId() == R.id.select_endtime_datePicker) {
                if (year < limit_year) {
                    datePicker.updateDate(limit_year, datePicker.getMonth(), datePicker.getDayOfMonth());		//1900年修正
                }

                // End moved before the start: the first field that falls short is replaced by the
                // start's, year, month or day; when only the day was earlier the end time is also
                // raised to the start time. Example: start at day 12, end moved to day 9 in the
                // same month and year: the end becomes day 12.
                if (year < startDatePicker.getYear()) {
                    datePicker.updateDate(startDatePicker.getYear(), month, day);
                } else if (year == startDatePicker.getYear()) {
                    if (month < startDatePicker.getMonth()) {
                        datePicker.updateDate(year, startDatePicker.getMonth(), day);
                    } else if (month == startDatePicker.getMonth()) {
                        if (day < startDatePicker.getDayOfMonth()) {
                            datePicker.updateDate(year, month, startDatePicker.getDayOfMonth());

                            if (endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()) {
                                endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
                            }
                            if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour()) {
                                if (endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute()) {
                                    endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
                                }
                            }
                        }
                    }
                }
                setShowDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        }
    }

    /**
     * Formats year-month-day with a 1-based month and no padding, followed by the weekday name.
     * DAY_OF_WEEK counts Sunday as 1, so Sunday selects week_name0. Example: month index 2 and day
     * 7 show as "-3-7" after the year.
     */
    public void setShowDate(int year, int month, int day) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, day);
        int week = gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK);
        String weekday = mContext.getString(R.string.week_name0 + (week - 1));	//weekday names are consecutive string resources
        showDateText.setText(year + "-" + (month + 1) + "-" + day + weekday);

    }

    /**
     * Writes the pickers into the time dialog's four buttons and stores the two dates, zero-padded
     * year-month-day, as the search range. Example: month index 2 and day 7 give "03" and "07";
     * hour 9 and minute 0 give "09:00".
     */
    public void setCurrentTime(boolean allday) {

        int s_m = startDatePicker.getMonth() + 1;
        String s_mo = String.valueOf(s_m);
        int s_d = startDatePicker.getDayOfMonth();
        String s_dayOfMonth = String.valueOf(s_d);

        if (s_m < 10) s_mo = "0" + s_mo;
        if (s_d < 10) s_dayOfMonth = "0" + s_dayOfMonth;

        String startDate = startDatePicker.getYear() + "-" + s_mo + "-" + s_dayOfMonth;
        startTimeDateButton.setText(startDate);

        int e_m = endDatePicker.getMonth() + 1;
        String e_mo = String.valueOf(e_m);
        int e_d = endDatePicker.getDayOfMonth();
        String e_dayOfMonth = String.valueOf(e_d);

        if (e_m < 10) e_mo = "0" + e_mo;
        if (e_d < 10) e_dayOfMonth = "0" + e_dayOfMonth;

        String endDate = endDatePicker.getYear() + "-" + e_mo + "-" + e_dayOfMonth;
        endTimeDateButton.setText(endDate);

        String s_sh = String.valueOf(startTimePicker.getCurrentHour());
        String s_sm = String.valueOf(startTimePicker.getCurrentMinute());

        if (startTimePicker.getCurrentHour() < 10) s_sh = "0" + s_sh;
        if (startTimePicker.getCurrentMinute() < 10) s_sm = "0" + s_sm;

        String startTime = s_sh + ":" + s_sm;
        startTimeDetailButton.setText(startTime);


        String e_sh = String.valueOf(endTimePicker.getCurrentHour());
        String e_sm = String.valueOf(endTimePicker.getCurrentMinute());

        if (endTimePicker.getCurrentHour() < 10) e_sh = "0" + e_sh;
        if (endTimePicker.getCurrentMinute() < 10) e_sm = "0" + e_sm;

        String endTime = e_sh + ":" + e_sm;
        endTimeDetailButton.setText(endTime);

        if (allDayCheckBox.isChecked()) {
        }

        // Stored after both buttons are set, so the range matches the text the buttons show.
        startSearchDate = startDate;
        endSearchDate = endDate;
    }

    /**
     * Shows the overlay, clears both flags and starts a new thread on this activity's run.
     * Clearing the flags first matters: a stop left over from an earlier search would otherwise
     * end the new one at once.
     */
    public void runSearchThread() {

        searchProgress.setVisibility(View.VISIBLE);
        isSearching = false;
        isSearchStop = false;
        Thread thread = new Thread(this);
        thread.start();
    }


    public void clearSearchKeyText() {
        searchKeyText.setText("");
    }

    /**
     * Runs on the worker thread. It fixes the date range, lists every day in it and calls
     * queryRepeatEvent on each with limitevent false, so both events and diaries are collected.
     */
    public void loadSearchEventData() {

        // Fresh lists for every search; queryRepeatEvent appends to them and its duplicate check
        // reads _IDArrayList, so they must exist before the day loop.
        moreDaysInfo.clear();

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

        String startSearchDates[];
        String endSearchDates[];
        int startDatesStartYear;
        int startDatesStartMonth;
        int startDatesStartDay;
        int startDatesEndYear;
        int startDatesEndMonth;
        int startDatesEndDay;
        ChineseCalendarGB calendar_for_change = null;

        // With the default range text, the range runs from the earliest stored start to the latest
        // stored end; an empty start means no rows, and the search ends with empty lists and
        // isSearching set.
        if (timeText.equals(getResources().getString(R.string.searchdefaulttime))) {
            String[] date = queryMinMaxDateEvent();
            startSearchDate = date[0];
            endSearchDate = date[1];

            if (startSearchDate.equals("")) {	//没有event
                isSearching = true;
                return;
            }
        }

        // Both strings need year, month and day separated by "-"; these six numbers bound the
        // loops below.
        startSearchDates = startSearchDate.split("-");
        endSearchDates = endSearchDate.split("-");
        startDatesStartYear = Integer.parseInt(startSearchDates[0]);
        startDatesStartMonth = Integer.parseInt(startSearchDates[1]);
        startDatesStartDay = Integer.parseInt(startSearchDates[2]);
        startDatesEndYear = Integer.parseInt(endSearchDates[0]);
        startDatesEndMonth = Integer.parseInt(endSearchDates[1]);
        startDatesEndDay = Integer.parseInt(endSearchDates[2]);

        calendar_for_change = new ChineseCalendarGB();

        // Months run 1 to 12 and days from 1 to the month's length, narrowed in the first and last
        // year and month. Example: a range from year Y month 11 day 20 to year Y+1 month 2 day 3
        // walks Y-11-20 to the end of month 11, all of month 12, all of month 1 of Y+1, then days
        // 1 to 3 of its month 2.
        for (int year = startDatesStartYear; year <= startDatesEndYear; year++)
        {
            if (isSearchStop) {
                return;
            }
            int month_start;
            int month_end;
            int day_start;
            int day_end;

            if (year == startDatesStartYear) {
                month_start = startDatesStartMonth;
            } else {
                month_start = 1;
            }

            if (year == startDatesEndYear) {
                month_end = startDatesEndMonth;
            } else {
                month_end = 12;
            }

            for (int month = month_start; month <= month_end; month++)
            {

                // The month length is read from calendar_for_change once it is set to day 1 of
                // this month.
                calendar_for_change.setGregorian(year, month, 1);
                calendar_for_change.computeChineseFields();			//获取农历 & day of month
                calendar_for_change.computeSolarTerms();			//获取节气列表
                int DaysofMonths = calendar_for_change.getDaysofMonth();


                // The start day applies only in the first month of the first year and the end day
                // only in the last month of the last year; a range within one month takes both.
                if (year == startDatesStartYear) {
                    if (month == startDatesStartMonth) {
                        day_start = startDatesStartDay;
                    } else {
                        day_start = 1;
                    }

                    if (year == startDatesEndYear) {
                        if (month == startDatesEndMonth) {
                            day_end = startDatesEndDay;
                        } else {
                            day_end = DaysofMonths;
                        }
                    } else {
                        day_end = DaysofMonths;
                    }

                } else if (year == startDatesEndYear) {
                    if (month == startDatesEndMonth) {
                        day_start = 1;
                        day_end = startDatesEndDay;
                    } else {
                        day_start = 1;
                        day_end = DaysofMonths;
                    }
                } else {
                    day_start = 1;
                    day_end = DaysofMonths;
                }

                for (int day = day_start; day <= day_end; day++)
                {
                    // Unpadded text such as "Y-3-7"; queryRepeatEvent splits it back into numbers.
                    moreDaysInfo.add(year + "-" + month + "-" + day);

                }
            }
        }

        // Days are searched in order, so an ID found on several days is kept only from the
        // earliest, through the ID check in queryRepeatEvent.
        for (int i = 0; i < moreDaysInfo.size(); i++) {

            if (isSearchStop) {
                return;
            }

            queryRepeatEvent(moreDaysInfo.get(i), false);
        }

        // Set only after every day was queried; a stop returns before this and leaves it false.
        isSearching = true;

    }

    /**
     * Opens the diary editor for a clicked diary row. Only diary rows of the result are passed,
     * with their IDs and start dates, together with the clicked date split into numbers as
     * selectDate.
     */
    public void ViewDiary(String id, String date, List<String> ID, List<String> dateTime, List<Boolean> isEvent) {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.diary.DiaryEditActivity");

        String diary_id = id;

        ArrayList<Integer> selectDate = new ArrayList<Integer>();
        // date must be year-month-day text separated by "-".
        String[] dateCombine = date.split("-");
        int year = Integer.parseInt(dateCombine[0]);
        int month = Integer.parseInt(dateCombine[1]);
        int day = Integer.parseInt(dateCombine[2]);

        selectDate.add(year);
        selectDate.add(month);
        selectDate.add(day);

        Bundle bundle = new Bundle();

        List<String> findID = new ArrayList<String>();
        List<String> findDateTime = new ArrayList<String>();
        // Keeps entries whose isEvent is false, so ID_Array holds diary IDs in result order.
        for (int i = 0; i < ID.size(); i++) {
            if (isEvent.get(i) == false) {
                findID.add(ID.get(i));
                findDateTime.add(dateTime.get(i));
            }
        }

        String[] ID_Array = new String[findID.size()];
        int index = 0;
        for (int i = 0; i < ID_Array.length; i++) {
            if (findID.get(i) == diary_id) {
                index = i;
            }
            ID_Array[i] = findID.get(i);
        }

        bundle.putInt("index", index);
        bundle.putStringArray("ID_Array", ID_Array);	//diary id
        bundle.putStringArrayList("startDateArray", (ArrayList<String>) findDateTime);
        bundle.putIntegerArrayList("selectDate", selectDate);
        bundle.putString("diary_id", diary_id);	//diary_id

        intent.putExtras(bundle);

        // The result arrives in onActivityResult under CALL_DIARY_EDIT.
        startActivityForResult(intent, CALL_DIARY_EDIT);

    }

    /**
     * Opens the event editor for a clicked event row, passing only event rows with their
     * occurrence start and end dates, the clicked occurrence's dates, and the caller's date as
     * selectDate.
     */
    public void ViewEvent(String id, String startdate, String enddate, List<String> ID, List<String> startDate, List<String> endDate, List<Boolean> isEvent) {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.event.EventEditActivity");

        ArrayList<Integer> selectDate = new ArrayList<Integer>();
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();

        List<String> findID = new ArrayList<String>();
        List<String> findStartDate = new ArrayList<String>();
        List<String> findEndDate = new ArrayList<String>();
        // One event can fill several rows for different occurrences, so index is picked by ID and
        // occurrence start together.
        for (int i = 0; i < ID.size(); i++) {
            if (isEvent.get(i) == true) {
                findID.add(ID.get(i));
                findStartDate.add(startDate.get(i));
                findEndDate.add(endDate.get(i));
            }
        }

        String[] ID_Array = new String[findID.size()];
        int index = 0;
        for (int i = 0; i < ID_Array.length; i++) {
            if ((findID.get(i) == id) && (findStartDate.get(i).equals(startdate))) {
                index = i;
            }
            ID_Array[i] = findID.get(i);
        }

        bundle.putInt("index", index);
        bundle.putStringArray("ID_Array", ID_Array);	//event id
        bundle.putStringArrayList("startRepeatDateArray", (ArrayList<String>) findStartDate);
        bundle.putStringArrayList("endRepeatDateArray", (ArrayList<String>) findEndDate);
        bundle.putString("startRepeatDate", startdate);
        bundle.putString("endRepeatDate", enddate);

        bundle.putIntegerArrayList("selectDate", selectDate);

        bundle.putString("event_id", id);

        intent.putExtras(bundle);

        // The result arrives in onActivityResult under CALL_EVENT_EDIT.
        startActivityForResult(intent, CALL_EVENT_EDIT);

    }

    /**
     * Returns the earliest start date and the latest end date over the event and diary union, each
     * from a separate sorted query. If either query finds nothing, both entries are empty strings,
     * which loadSearchEventData takes as no data.
     */
    private String[] queryMinMaxDateEvent() {

        String[] minmax = new String[2];

        // query 起始表
        DatabaseHelper databaseHelper = null;
        databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event");
        databaseHelper.createTable();

        List<EventFormat> resultList = new ArrayList<EventFormat>();
        // Column indexes passed to unionEvent; queryRepeatEvent uses the same set.
        int findROW[] = new int[]{0, 1, 3, 4, 8, 9, 13, 14, 18, 19};

        resultList = databaseHelper.unionEvent("event", "diary", findROW,
                "( start_date_sum > '0' )", "start_date_sum ASC");
        databaseHelper.close();

        if (resultList.size() > 0) {
            // The first row in ascending order holds the smallest start_date_sum.
            minmax[0] = resultList.get(0).getStartDate();
        } else {
            minmax[0] = "";
            minmax[1] = "";
        }

        //// query 终止表
        databaseHelper = null;
        databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event");
        databaseHelper.createTable();

        resultList.clear();
        resultList = new ArrayList<EventFormat>();
        resultList = databaseHelper.unionEvent("event", "diary", findROW,
                "( end_date_sum > '0' )", "end_date_sum DESC");
        databaseHelper.close();

        if (resultList.size() > 0) {
            // The first row in descending order holds the largest end_date_sum.
            minmax[1] = resultList.get(0).getEndDate();

        } else {
            minmax[0] = "";
            minmax[1] = "";
        }

        return minmax;
    }


    /**
     * Finds the event and diary rows that cover one day and turns each into result rows:
     * non-repeating ones directly, repeating ones by working out which occurrence covers the day.
     * IDs already listed in this search are skipped, and new rows are appended to the ten shared
     * lists.
     */
    public void queryRepeatEvent(String date, boolean limitevent) { 	//limitevent: true = events only

        boolean categoryCondtioin = false;
        boolean eventCondtioin = false;

        // Both filters come from the views: the no-filter text switches the category filter off
        // and an empty keyword switches the keyword filter off.
        String categoryToQuery = editCategoryText.getText().toString();
        if (!categoryToQuery.equals(getResources().getString(R.string.searchdefaulttype))) {
            categoryCondtioin = true;
        } else {
            categoryCondtioin = false;
        }

        String keywordToQuery = searchKeyText.getText().toString();
        if (!keywordToQuery.equals("")) {
            eventCondtioin = true;
        } else {
            eventCondtioin = false;
        }

        String[] dateCombine = date.split("-");
        int y = Integer.parseInt(dateCombine[0]);
        int m = Integer.parseInt(dateCombine[1]);
        int d = Integer.parseInt(dateCombine[2]);
        // Dates are compared as yyyymmdd integers. Example: year Y, month 3, day 7 gives Y*10000 +
        // 307.
        int DateSum = y * 10000 + m * 100 + d;		//today_sum

        // The repeat filter below keeps repeating rows whose end is not before their start, that
        // began on or before this day and whose repeat_date_sum is 0 or not before the start; when
        // repeat_period is not empty, repeat_date_sum must also be 0 or not before this day. Which
        // occurrence covers the day is left to the switch further down.
        String command = null;
        List<EventFormat> resultList = new ArrayList<EventFormat>();
        int findROW[] = new int[]{0, 1, 3, 4, 8, 9, 13, 14, 18, 19};

        // -- 重复event 过滤 条件
        command = "(( end_date_sum >= start_date_sum) AND ( repeat > 0 ) AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND ( "
                + DateSum + " >= start_date_sum ) AND ( ( repeat_period == '' ) OR (( repeat_date_sum  >= " + DateSum
                + " ) OR (repeat_date_sum ==0)) ))";


        // -- 非重复event 过滤 条件
        String[] dateS = date.split("-");
        // dateS and dateE hold the same day, so the window below is a single day and day_s_sum
        // equals day_e_sum.
        String[] dateE = date.split("-");
        int day_s_s = Integer.parseInt(dateS[0]);	//date is today_start
        int day_s_m = Integer.parseInt(dateS[1]);
        int day_s_d = Integer.parseInt(dateS[2]);
        int day_s_sum = day_s_s * 10000 + day_s_m * 100 + day_s_d;

        int day_e_s = Integer.parseInt(dateE[0]);
        int day_e_m = Integer.parseInt(dateE[1]);
        int day_e_d = Integer.parseInt(dateE[2]);
        int day_e_sum = day_e_s * 10000 + day_e_m * 100 + day_e_d;

        // A non-repeating row matches when its start or end falls on the day, or it starts before
        // and ends after it. Example: start sum 105, end sum 107, day 106 passes by the last test.
        String selectUnRepeat = "OR (( repeat == 0 ) AND ((start_date_sum >= " + day_s_sum + " AND start_date_sum <= "
                + day_e_sum + ") OR (end_date_sum   >= " + day_s_sum + " AND end_date_sum <= "
                + day_e_sum + ") OR (start_date_sum   < " + day_s_sum + " AND end_date_sum > "
                + day_e_sum + ")))";


        // The two conditions are joined by OR, so the category and keyword filters wrap the whole
        // expression in parentheses before adding AND.
        command = command + selectUnRepeat;

        if (categoryCondtioin) {	//Category
            // Doubling single quotes keeps the text inside the SQL string literal; LIKE with % on
            // both sides matches any category containing the chosen name.
            command = "( " + command + " ) AND (category like '%" + categoryToQuery.replace("'", "''") + "%' )";
        }

        if (eventCondtioin) {	//keyword
            String keywordEscaped = keywordToQuery.replace("'", "''");
            // The keyword may match in either title or content.
            command = "( " + command + " ) AND (title like '%" + keywordEscaped + "%' OR content like '%"
                    + keywordEscaped + "%' )";
        }

        //执行搜索命令
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event");
        databaseHelper.createTable();

        resultList = databaseHelper.unionEvent("event", "diary", findROW, command, null);
        databaseHelper.close();


        // The searched day as text from Constant.convertToYYYY_MM_DD; it becomes each row's show
        // date and the finish_date looked up in event_finish.
        String today = Constant.convertToYYYY_MM_DD(y, m, d);

        for (int i = 0; i < resultList.size(); i++) {		//==Repeat event ResultSize
            EventFormat event = resultList.get(i);
            String findID = event.getID();

            boolean isinDatabase = false;
            // A linear scan, so each result row costs one pass over the rows gathered so far in
            // this search.
            for (int j = 0; j < _IDArrayList.size(); j++) {
                if (findID.equals(_IDArrayList.get(j))) {
                    isinDatabase = true;
                    break;
                }
            }

            if (isinDatabase == false) {		//not listed yet
                String title = event.getTitle();
                String content = event.getContent();
                String category = event.getCategory();
                String startDate = event.getStartDate();
                String endDate = event.getEndDate();
                int startDateSum = event.getStartDateSum();
                int endDateSum = event.getEndDateSum();
                int repeatSelect = event.getRepeatSelected();

                // Stored start and end dates must split into three numbers on "-".
                String[] s_parts = startDate.split("-");
                int s_y = Integer.parseInt(s_parts[0]);
                int s_m = Integer.parseInt(s_parts[1]);
                int s_d = Integer.parseInt(s_parts[2]);
                String[] e_parts = endDate.split("-");
                int e_y = Integer.parseInt(e_parts[0]);
                int e_m = Integer.parseInt(e_parts[1]);
                int e_d = Integer.parseInt(e_parts[2]);

                // Midnight of the searched day, of the event start and of the event end in the
                // default time zone; the repeat cases step from todayTime by whole days and
                // compare against these values.
                Calendar currentTime = Calendar.getInstance();
                currentTime.setTimeInMillis(System.currentTimeMillis());
                currentTime.set(Calendar.YEAR, y);
                currentTime.set(Calendar.MONTH, m - 1);
                currentTime.set(Calendar.DATE, d);
                currentTime.set(Calendar.HOUR_OF_DAY, 0);		//时分秒归0
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);
                long todayTime = currentTime.getTimeInMillis();

                Calendar taskDateTime = Calendar.getInstance();
                taskDateTime.setTimeInMillis(System.currentTimeMillis());
                taskDateTime.set(Calendar.YEAR, s_y);
                taskDateTime.set(Calendar.MONTH, s_m - 1);
                taskDateTime.set(Calendar.DATE, s_d);
                taskDateTime.set(Calendar.HOUR_OF_DAY, 0);
                taskDateTime.set(Calendar.MINUTE, 0);
                taskDateTime.set(Calendar.SECOND, 0);
                taskDateTime.set(Calendar.MILLISECOND, 0);
                long taskDateTimeMillis = taskDateTime.getTimeInMillis();

                Calendar endDateTime = Calendar.getInstance();
                endDateTime.setTimeInMillis(System.currentTimeMillis());
                endDateTime.set(Calendar.YEAR, e_y);
                endDateTime.set(Calendar.MONTH, e_m - 1);
                endDateTime.set(Calendar.DATE, e_d);
                endDateTime.set(Calendar.HOUR_OF_DAY, 0);
                endDateTime.set(Calendar.MINUTE, 0);
                endDateTime.set(Calendar.SECOND, 0);
                endDateTime.set(Calendar.MILLISECOND, 0);
                long endDateTimeMillis = endDateTime.getTimeInMillis();


                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(Math.round((endDateTimeMillis - taskDateTimeMillis) / 86400000d) * 86400000);
                // Rounded to whole days and read back as a UTC date, the difference falls just after
                // the epoch, so interval is the span length counting both end days. A start and end
                // two days apart give interval 3, and equal start and end give 1.
                int interval = cal.get(Calendar.DAY_OF_YEAR);				//间隔


                // repeatSelect picks the rule: 0 none, 1 every day, 2 every week, 3 every two
                // weeks, 4 every month, 5 every year; any other value adds no row.
                switch (repeatSelect) {
                    case 0:

                        // The span is tested again against the day; a row outside it adds nothing.
                        if ((startDateSum > DateSum) || (endDateSum < DateSum)) {
                            break;
                        }

                        // With limitevent only event rows are kept, and only those not marked done
                        // for this day.
                        if (limitevent) {		//true = event

                            if (title.equals("")) {		///无event设置
                                break;
                            }

                            // queryFinishEvent gives 0 or 1; a done row is dropped in this mode
                            // and kept with its state otherwise.
                            int finishStatus = queryFinishEvent(findID, today, today);	//0: no finish yet.		1: finish
                            if (finishStatus == 1) {
                                break;
                            }

                            // For a non-repeating row the occurrence start and end are both the
                            // searched day, which is also the start_date addFinishEvent later
                            // writes for it, so queryFinishEvent looks it up with today twice.
                            _startdateArrayList.add(today);
                            _enddateArrayList.add(today);
                            _isEvent.add(true);

                            _showdateArrayList.add(today);
                            _doneCheckBoxArrayList.add(finishStatus);
                            _IDArrayList.add(findID);
                            _dateArrayList.add(startDate);		//$$$$$ save : start date; click date : show date
                            _titleArrayList.add(title);
                            if (content.equals("")) {
                                content = "";
                            }
                            _contnetAarrayList.add(content);
                            int categoryColor = queryCategoryColor("event_category", category);
                            _CategoryColorArrayList.add(categoryColor);

                        } else {

                            // A row with an empty title is a diary: it gets done state 0 and the
                            // diary category colour.
                            _startdateArrayList.add(today);
                            _enddateArrayList.add(today);
                            _IDArrayList.add(findID);
                            if (title.equals("")) {
                                _isEvent.add(false);		//diary
                                _doneCheckBoxArrayList.add(0);
                                int categoryColor = queryCategoryColor("diary_category", category);
                                _CategoryColorArrayList.add(categoryColor);
                            } else {
                                _isEvent.add(true);
                                int finishStatus = queryFinishEvent(findID, today, today);
                                _doneCheckBoxArrayList.add(finishStatus);
                                int categoryColor = queryCategoryColor("event_category", category);
                                _CategoryColorArrayList.add(categoryColor);

                                category = title;	//diary shows its category, event its title
                            }
                            _dateArrayList.add(startDate);
                            _titleArrayList.add(category);
                            if (content.equals("")) {
                                content = "";
                            }
                            _contnetAarrayList.add(content);

                            _showdateArrayList.add(today);
                        }
                        break;

                    case 1:	//每天******

                        // Each daily occurrence lasts interval days, so the searched day lies in
                        // the occurrences starting 0 to interval-1 days earlier. The outer loop
                        // tries those starts from the earliest; the inner loop finds today only
                        // when v_v equals d_d, so the real test is that the start is not before
                        // the event start. Example: interval 3 and an event begun long before give
                        // rows for starts two days back, one day back and today.
                        for (int d_d = interval - 1; d_d >= 0; d_d--) {

                            currentTime.setTimeInMillis(todayTime);
                            currentTime.add(Calendar.DATE, -d_d);
                            long todayRepeat = currentTime.getTimeInMillis();

                            for (int v_v = 0; v_v < interval; v_v++) {

                                currentTime.setTimeInMillis(todayTime);
                                currentTime.add(Calendar.DATE, -d_d + v_v);
                                long todayRepeatVerify = currentTime.getTimeInMillis();

                                if (todayRepeatVerify == todayTime && todayRepeat >= taskDateTimeMillis) {

                                    currentTime.setTimeInMillis(todayTime);
                                    currentTime.add(Calendar.DATE, -d_d);

                                    int v_d = currentTime.get(Calendar.DATE);
                                    String repeatStart = Constant.convertToYYYY_MM_DD(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE));

                                    // An occurrence deleted on its own is skipped; the other
                                    // candidate starts are still tried.
                                    boolean deleteMark = isRepeatDeleteEvent(findID, repeatStart, today);
                                    if (deleteMark) {
                                        break;
                                    }

                                    currentTime.setTimeInMillis(todayTime);
                                    // End of this occurrence: its start plus interval-1 days.
                                    currentTime.add(Calendar.DATE, -d_d + interval - 1);
                                    int repeat_date = currentTime.get(Calendar.DATE);
                                    String repeatEnd = Constant.convertToYYYY_MM_DD(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE));

                                    if (limitevent) { 		//只搜event

                                        if (title.equals("")) {		///无event设置
                                            break;
                                        }

                                        int finishStatus = queryFinishEvent(findID, today, repeatStart);		//0: no finish yet.		1: finish
                                        if (finishStatus == 1) {
                                            break;
                                        }

                                        _startdateArrayList.add(repeatStart);
                                        _enddateArrayList.add(repeatEnd);		//repeat_end
                                        _isEvent.add(true);

                                        _showdateArrayList.add(today);
                                        _doneCheckBoxArrayList.add(finishStatus);
                                        _IDArrayList.add(findID);
                                        _dateArrayList.add(startDate);
                                        _titleArrayList.add(title);
                                        if (content.equals("")) {
                                            content = "";
                                        }
                                        _contnetAarrayList.add(content);
                                        int categoryColor = queryCategoryColor("event_category", category);
                                        _CategoryColorArrayList.add(categoryColor);

                                    } else {

                                        _startdateArrayList.add(repeatStart);
                                        _enddateArrayList.add(repeatEnd);
                                        _IDArrayList.add(findID);
                                        if (title.equals("")) {
                                            _isEvent.add(false);		//diary
                                            _doneCheckBoxArrayList.add(0);
                                            int categoryColor = queryCategoryColor("diary_category", category);
                                            _CategoryColorArrayList.add(categoryColor);

                                            title = category;
                                        } else {
                                            _isEvent.add(true);
                                            int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                            _doneCheckBoxArrayList.add(finishStatus);
                                            int categoryColor = queryCategoryColor("event_category", category);
                                            _CategoryColorArrayList.add(categoryColor);
                                        }
                                        _dateArrayList.add(startDate);
                                        _titleArrayList.add(title);
                                        if (content.equals("")) {
                                            content = "";
                                        }
                                        _contnetAarrayList.add(content);

                                        _showdateArrayList.add(today);
                                    }

                                    ///add finish
                                    currentTime.setTimeInMillis(todayTime);

                                    // Leaves only the inner loop; the outer loop goes on with the
                                    // next later start, so several rows can come from one event.
                                    break;
                                }
                            }
                        }
                        break;

                    case 2: {		//每周******
                        // week is the searched day's weekday. When the event starts on another
                        // weekday, week_change is the offset within the span to the first day on
                        // the searched weekday; with none inside the span, hasday stays false and
                        // nothing is added.
                        GregorianCalendar calendar_week_repeat = new GregorianCalendar(y, m - 1, d);
                        int week = calendar_week_repeat.get(GregorianCalendar.DAY_OF_WEEK);		//周几

                        int week_change = 0;
                        boolean hasday = false;
                        calendar_week_repeat.set(s_y, s_m - 1, s_d);
                        int start_week = calendar_week_repeat.get(GregorianCalendar.DAY_OF_WEEK);		//周几
                        if (week != start_week) {		//找到起始并演算间隔周
                            for (int w_w_v = 0; w_w_v < interval; w_w_v++) {
                                calendar_week_repeat.set(s_y, s_m - 1, s_d + w_w_v);	//增加天数
                                int repeat_start_date_week = calendar_week_repeat.get(GregorianCalendar.DAY_OF_WEEK);
                                if (repeat_start_date_week == week) {
                                    hasday = true;

                                    calendar_week_repeat.set(y, m - 1, d - w_w_v);			//回归原始日期
                                    week_change = w_w_v;
                                    break;
                                }
                            }
                        } else {
                            calendar_week_repeat.set(y, m - 1, d);
                            hasday = true;
                        }

                        if (hasday) {	//可执行

                            // Candidate occurrences start 7*w_w + week_change days before the
                            // searched day. The inner loop finds today only when 7*w_w is below
                            // interval, and the start test uses the day 7*w_w back rather than the
                            // occurrence start. Example: interval 3, event starting one weekday
                            // before the searched one: week_change 1, w_w 0 passes, giving a start
                            // one day back and an end two days after it.
                            int v_w_s = (interval - 1) / 14 + 1;
                            for (int w_w = v_w_s; w_w >= 0; w_w--) { //周数

                                currentTime.setTimeInMillis(todayTime);
                                currentTime.add(Calendar.DATE, -7 * w_w);		//验证用day
                                long todayRepeat_week = currentTime.getTimeInMillis();

                                for (int w_d = 0; w_d < interval; w_d++) {

                                    currentTime.setTimeInMillis(todayTime);
                                    currentTime.add(Calendar.DATE, -7 * w_w + w_d);
                                    long todayRepeatVerify_week = currentTime.getTimeInMillis();

                                    if (todayRepeatVerify_week == todayTime && todayRepeat_week >= taskDateTimeMillis) {	//每周验证 event存在

                                        currentTime.setTimeInMillis(todayTime);
                                        currentTime.add(Calendar.DATE, -7 * w_w - week_change + interval);
                                        long todayRepeat_week_all_repeat = currentTime.getTimeInMillis();	//选择重复间隔前一天判断

                                        // At index (interval-1)/7, a candidate whose end lies
                                        // before the searched day is skipped when week_change and
                                        // w_w are both non-zero.
                                        if (w_w == (interval - 1) / 7) {

                                            if (todayTime >= todayRepeat_week_all_repeat) {			//区间重复条件, today 超周最后一天
                                                if (week_change != 0) {		//今天 ! repeat,并且有差异
                                                    if (w_w != 0) {		//如果 == 0

                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        currentTime.setTimeInMillis(todayTime);
                                        currentTime.add(Calendar.DATE, -7 * w_w - week_change);
                                        String repeatStart = Constant.convertToYYYY_MM_DD(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE));

                                        boolean deleteMark = false;
                                        deleteMark = isRepeatDeleteEvent(findID, repeatStart, today);
                                        if (deleteMark) {
                                            break;
                                        }

                                        // currentTime still holds the occurrence start here, so
                                        // adding interval-1 gives its end.
                                        currentTime.add(Calendar.DATE, interval - 1);
                                        String repeatEnd = Constant.convertToYYYY_MM_DD(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE));

                                        if (limitevent) {		//只搜event
                                            if (title.equals("")) {		///无event设置
                                                break;
                                            }

                                            int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                            if (finishStatus == 1) {
                                                break;
                                            }

                                            _startdateArrayList.add(repeatStart);
                                            _enddateArrayList.add(repeatEnd);
                                            _isEvent.add(true);

                                            _showdateArrayList.add(today);
                                            _doneCheckBoxArrayList.add(finishStatus);
                                            _IDArrayList.add(findID);
                                            _dateArrayList.add(startDate);
                                            _titleArrayList.add(title);
                                            if (content.equals("")) {
                                                content = "";
                                            }
                                            _contnetAarrayList.add(content);
                                            int categoryColor = queryCategoryColor("event_category", category);
                                            _CategoryColorArrayList.add(categoryColor);

                                        } else {

                                            _IDArrayList.add(findID);
                                            _startdateArrayList.add(repeatStart);
                                            _enddateArrayList.add(repeatEnd);

                                            if (title.equals("")) {
                                                _isEvent.add(false);
                                                _doneCheckBoxArrayList.add(0);
                                                int categoryColor = queryCategoryColor("diary_category", category);
                                                _CategoryColorArrayList.add(categoryColor);
                                                title = category;

                                            } else {
                                                _isEvent.add(true);
                                                int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                                _doneCheckBoxArrayList.add(finishStatus);
                                                int categoryColor = queryCategoryColor("event_category", category);
                                                _CategoryColorArrayList.add(categoryColor);
                                            }
                                            _dateArrayList.add(startDate);
                                            _titleArrayList.add(title);
                                            if (content.equals("")) {
                                                content = "";
                                            }
                                            _contnetAarrayList.add(content);

                                            _showdateArrayList.add(today);
                                        }

                                        ///add finish
                                        currentTime.setTimeInMillis(todayTime);

                                        // Only the inner loop ends here; smaller w_w values are
                                        // still tried, so a span longer than a week can add more
                                        // than one row.
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case 3: {	//每两周******

                        // The first day of the span on the searched weekday is stepped forward by
                        // whole weeks until it reaches the searched day; an even step count means
                        // the searched day falls in an active week of the two-week cycle.
                        GregorianCalendar gregorianCalendar_all_repeat_week = new GregorianCalendar(y, m - 1, d);
                        int week = gregorianCalendar_all_repeat_week.get(GregorianCalendar.DAY_OF_WEEK);		//周几

                        int repeat_days = interval - 1;
                        int week_change = 0;		//days from the repeat start to the searched date
                        boolean hasday = false;

                        //the first day of the span falling on the searched weekday decides the two-week parity
                        for (int w_w_v = 0; w_w_v < interval; w_w_v++) {
                            // Day numbers past the month end roll into the next month, as
                            // GregorianCalendar is lenient by default.
                            int start_day = s_d + w_w_v;
                            gregorianCalendar_all_repeat_week.set(s_y, s_m - 1, start_day);	//增加天数
                            int repeat_start_date_week = gregorianCalendar_all_repeat_week.get(GregorianCalendar.DAY_OF_WEEK);
                            if (repeat_start_date_week == week) {

                                Calendar currentTime_week = Calendar.getInstance();
                                currentTime_week.setTimeInMillis(System.currentTimeMillis());
                                currentTime_week.set(Calendar.YEAR, y);
                                currentTime_week.set(Calendar.MONTH, m - 1);
                                currentTime_week.set(Calendar.DATE, d);
                                currentTime_week.set(Calendar.HOUR_OF_DAY, 0);
                                currentTime_week.set(Calendar.MINUTE, 0);
                                currentTime_week.set(Calendar.SECOND, 0);
                                currentTime_week.set(Calendar.MILLISECOND, 0);
                                long todayTime_week = currentTime_week.getTimeInMillis();

                                Calendar currentTime_week_repeat = Calendar.getInstance();
                                currentTime_week_repeat.setTimeInMillis(System.currentTimeMillis());
                                currentTime_week_repeat.set(Calendar.YEAR, s_y);
                                currentTime_week_repeat.set(Calendar.MONTH, s_m - 1);
                                currentTime_week_repeat.set(Calendar.DATE, start_day);
                                currentTime_week_repeat.set(Calendar.HOUR_OF_DAY, 0);
                                currentTime_week_repeat.set(Calendar.MINUTE, 0);
                                currentTime_week_repeat.set(Calendar.SECOND, 0);
                                currentTime_week_repeat.set(Calendar.MILLISECOND, 0);
                                long taskDateTimeMillis_week_repeat = currentTime_week_repeat.getTimeInMillis();

                                int w_v_v_instance = 0;

                                // Counts 7-day steps; the loop stops at the first step on or after
                                // the searched day.
                                while (taskDateTimeMillis_week_repeat < todayTime_week) {
                                    currentTime_week_repeat.add(Calendar.DATE, 7);
                                    taskDateTimeMillis_week_repeat = currentTime_week_repeat.getTimeInMillis();
                                    w_v_v_instance++;
                                }

                                week_change = w_w_v;
                                // An odd count means the searched day is one week off the cycle,
                                // which still matches only when the span exceeds a week and the
                                // extra seven days stay within it. Example: a one-day event on the
                                // searched weekday matches two weeks after its start (count 2) but
                                // not one week after (count 1).
                                if (w_v_v_instance % 2 == 0) {
                                    hasday = true;
                                } else if (repeat_days >= 7) {
                                    week_change += 7;		//searched date lies in the second week of the span
                                    hasday = week_change <= repeat_days;
                                }
                                break;
                            }
                        }

                        //重复instance 验证

                        if (hasday) {
                            // Steps of 14 days back from the searched day; repeat_days/14 is the
                            // index that gets the end test below.
                            int v_w_s = repeat_days / 14;
                            for (int w_w = v_w_s + 1; w_w >= 0; w_w--) {

                                currentTime.setTimeInMillis(todayTime);
                                currentTime.add(Calendar.DATE, -1 * 14 * w_w);		//验证用day
                                long todayRepeat_week = currentTime.getTimeInMillis();


                                for (int w_d = 0; w_d < interval; w_d++) {

                                    currentTime.setTimeInMillis(todayTime);
                                    currentTime.add(Calendar.DATE, -1 * 14 * w_w + w_d);
                                    long todayRepeatVerify_week = currentTime.getTimeInMillis();

                                    if (todayRepeatVerify_week == todayTime && todayRepeat_week >= taskDateTimeMillis) {

                                        currentTime.setTimeInMillis(todayTime);
                                        currentTime.add(Calendar.DATE, -1 * 14 * w_w - week_change + interval);
                                        long todayRepeat_week_all_repeat = currentTime.getTimeInMillis();

                                        if (w_w == v_w_s) {
                                            if (todayTime >= todayRepeat_week_all_repeat) {			//区间重复条件
                                                if (week_change != 0) {		//今天 ! repeat,并且有差异
                                                    if (w_w != 0) {		//如果 == 0
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        currentTime.setTimeInMillis(todayTime);
                                        // Occurrence start: 14*w_w + week_change days before the
                                        // searched day; the end adds repeat_days, which equals
                                        // interval-1.
                                        currentTime.add(Calendar.DATE, -14 * w_w - week_change);
                                        String repeatStart = Constant.convertToYYYY_MM_DD(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE));

                                        boolean deleteMark = false;
                                        deleteMark = isRepeatDeleteEvent(findID, repeatStart, today);
                                        if (deleteMark) {
                                            break;
                                        }

                                        currentTime.add(Calendar.DATE, repeat_days);
                                        String repeatEnd = Constant.convertToYYYY_MM_DD(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH) + 1, currentTime.get(Calendar.DATE));

                                        if (limitevent) {

                                            if (title.equals("")) {		///无event设置
                                                break;
                                            }

                                            int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                            if (finishStatus == 1) {
                                                break;
                                            }

                                            _startdateArrayList.add(repeatStart);
                                            _enddateArrayList.add(repeatEnd);
                                            _isEvent.add(true);

                                            _showdateArrayList.add(today);
                                            _doneCheckBoxArrayList.add(finishStatus);
                                            _IDArrayList.add(findID);
                                            _dateArrayList.add(startDate);
                                            _titleArrayList.add(title);
                                            if (content.equals("")) {
                                                content = "";
                                            }
                                            _contnetAarrayList.add(content);
                                            int categoryColor = queryCategoryColor("event_category", category);
                                            _CategoryColorArrayList.add(categoryColor);

                                        } else {

                                            _IDArrayList.add(findID);
                                            _startdateArrayList.add(repeatStart);
                                            _enddateArrayList.add(repeatEnd);

                                            if (title.equals("")) {
                                                _isEvent.add(false);
                                                _doneCheckBoxArrayList.add(0);
                                                int categoryColor = queryCategoryColor("diary_category", category);
                                                _CategoryColorArrayList.add(categoryColor);
                                                title = category;

                                            } else {
                                                _isEvent.add(true);
                                                int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                                _doneCheckBoxArrayList.add(finishStatus);
                                                int categoryColor = queryCategoryColor("event_category", category);
                                                _CategoryColorArrayList.add(categoryColor);
                                            }
                                            _dateArrayList.add(startDate);
                                            _titleArrayList.add(title);
                                            if (content.equals("")) {
                                                content = "";
                                            }
                                            _contnetAarrayList.add(content);

                                            _showdateArrayList.add(today);
                                        }

                                        ///add finish

                                        currentTime.setTimeInMillis(todayTime);

                                        break;
                                    }
                                }
                            }
                        }

                        break;
                    }

                    case 4: 	//每月******

                        // Only the day of the month is compared. If the start day differs from the
                        // searched day, the span is scanned for the offset whose day of month
                        // equals it, and the calendar moves back by that offset to the occurrence
                        // start; with no match nothing is added. Example: start day 10, interval
                        // 3, searched day 11: offset 1, occurrence from day 10 to day 12 of the
                        // searched month.
                        GregorianCalendar gregorianCalendar_monthday_repeat = new GregorianCalendar(y, m - 1, d);
                        boolean hasday_start_month = false;
                        if (s_d != d) {

                            for (int month_start_day = 0; month_start_day < interval; month_start_day++) {

                                // The start day plus the offset may pass the month end; the
                                // lenient calendar rolls it into the next month, where the day of
                                // month restarts at 1.
                                gregorianCalendar_monthday_repeat.set(s_y, s_m - 1, s_d + month_start_day);
                                int repeat_month_day = gregorianCalendar_monthday_repeat.get(GregorianCalendar.DATE);

                                if (repeat_month_day == d) {
                                    hasday_start_month = true;
                                    gregorianCalendar_monthday_repeat.set(y, m - 1, d - month_start_day);
                                    break;
                                }
                            }

                        } else {
                            hasday_start_month = true;
                        }

                        if (hasday_start_month) {

                            // The occurrence end is interval-1 days after its start.
                            int r_mm_v = interval - 1;
                            String repeatStart = Constant.convertToYYYY_MM_DD(gregorianCalendar_monthday_repeat.get(GregorianCalendar.YEAR), gregorianCalendar_monthday_repeat.get(GregorianCalendar.MONTH) + 1, gregorianCalendar_monthday_repeat.get(GregorianCalendar.DATE));
                            gregorianCalendar_monthday_repeat.add(GregorianCalendar.DATE, r_mm_v);
                            String repeatEnd = Constant.convertToYYYY_MM_DD(gregorianCalendar_monthday_repeat.get(GregorianCalendar.YEAR), gregorianCalendar_monthday_repeat.get(GregorianCalendar.MONTH) + 1, gregorianCalendar_monthday_repeat.get(GregorianCalendar.DATE));


                            // The monthly and yearly rules add at most one row per searched day.
                            boolean deleteMark = false;
                            deleteMark = isRepeatDeleteEvent(findID, repeatStart, today);
                            if (deleteMark) {
                                break;
                            }

                            if (limitevent) {

                                if (title.equals("")) {		///无event设置
                                    break;
                                }

                                int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                if (finishStatus == 1) {
                                    break;
                                }

                                _startdateArrayList.add(repeatStart);
                                _enddateArrayList.add(repeatEnd);
                                _isEvent.add(true);

                                _showdateArrayList.add(today);
                                _doneCheckBoxArrayList.add(finishStatus);
                                _IDArrayList.add(findID);
                                _dateArrayList.add(startDate);
                                _titleArrayList.add(title);
                                if (content.equals("")) {
                                    content = "";
                                }
                                _contnetAarrayList.add(content);
                                int categoryColor = queryCategoryColor("event_category", category);
                                _CategoryColorArrayList.add(categoryColor);

                            } else {

                                _IDArrayList.add(findID);
                                _startdateArrayList.add(repeatStart);
                                _enddateArrayList.add(repeatEnd);
                                if (title.equals("")) {
                                    _isEvent.add(false);
                                    _doneCheckBoxArrayList.add(0);
                                    int categoryColor = queryCategoryColor("diary_category", category);
                                    _CategoryColorArrayList.add(categoryColor);
                                    title = category;
                                } else {
                                    _isEvent.add(true);
                                    int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                    _doneCheckBoxArrayList.add(finishStatus);
                                    int categoryColor = queryCategoryColor("event_category", category);
                                    _CategoryColorArrayList.add(categoryColor);
                                }
                                _dateArrayList.add(startDate);
                                _titleArrayList.add(title);
                                if (content.equals("")) {
                                    content = "";
                                }
                                _contnetAarrayList.add(content);
                                _showdateArrayList.add(today);

                            }
                        }
                        break;

                    case 5: 	//每年******

                        // Same approach as the monthly rule, but both the month and the day of
                        // month must equal the searched one.
                        GregorianCalendar gregorianCalendar_yearday_repeat = new GregorianCalendar(y, m - 1, d);
                        boolean hasday_start_year = false;
                        if ((s_m != m) || (s_d != d)) {

                            for (int year_start_day = 0; year_start_day < interval; year_start_day++) {

                                gregorianCalendar_yearday_repeat.set(s_y, s_m - 1, s_d + year_start_day);
                                int repeat_year_day = gregorianCalendar_yearday_repeat.get(GregorianCalendar.DATE);
                                int repeat_year_month = gregorianCalendar_yearday_repeat.get(GregorianCalendar.MONTH) + 1;

                                if ((repeat_year_month == m) && (repeat_year_day == d)) {
                                    hasday_start_year = true;
                                    // Moves back by the offset within the searched year to the
                                    // occurrence start.
                                    gregorianCalendar_yearday_repeat.set(y, m - 1, d - year_start_day);
                                    break;
                                }
                            }

                        } else {
                            hasday_start_year = true;
                        }

                        if (hasday_start_year) {

                            int r_yy_v = interval - 1;
                            String repeatStart = Constant.convertToYYYY_MM_DD(gregorianCalendar_yearday_repeat.get(GregorianCalendar.YEAR), gregorianCalendar_yearday_repeat.get(GregorianCalendar.MONTH) + 1, gregorianCalendar_yearday_repeat.get(GregorianCalendar.DATE));

                            gregorianCalendar_yearday_repeat.add(GregorianCalendar.DATE, r_yy_v);
                            String repeatEnd = Constant.convertToYYYY_MM_DD(gregorianCalendar_yearday_repeat.get(GregorianCalendar.YEAR), gregorianCalendar_yearday_repeat.get(GregorianCalendar.MONTH) + 1, gregorianCalendar_yearday_repeat.get(GregorianCalendar.DATE));

                            boolean deleteMark = false;
                            deleteMark = isRepeatDeleteEvent(findID, repeatStart, today);
                            if (deleteMark) {
                                break;
                            }

                            if (limitevent) {

                                if (title.equals("")) {		///无event设置
                                    break;
                                }

                                int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                if (finishStatus == 1) {
                                    break;
                                }

                                _startdateArrayList.add(repeatStart);
                                _enddateArrayList.add(repeatEnd);
                                _isEvent.add(true);

                                _showdateArrayList.add(today);
                                _doneCheckBoxArrayList.add(finishStatus);
                                _IDArrayList.add(findID);
                                _dateArrayList.add(startDate);
                                _titleArrayList.add(title);
                                if (content.equals("")) {
                                    content = "";
                                }
                                _contnetAarrayList.add(content);
                                int categoryColor = queryCategoryColor("event_category", category);
                                _CategoryColorArrayList.add(categoryColor);

                            } else {

                                _IDArrayList.add(findID);
                                _startdateArrayList.add(repeatStart);
                                _enddateArrayList.add(repeatEnd);
                                if (title.equals("")) {
                                    _isEvent.add(false);
                                    _doneCheckBoxArrayList.add(0);
                                    int categoryColor = queryCategoryColor("diary_category", category);
                                    _CategoryColorArrayList.add(categoryColor);
                                    title = category;
                                } else {
                                    _isEvent.add(true);
                                    int finishStatus = queryFinishEvent(findID, today, repeatStart);
                                    _doneCheckBoxArrayList.add(finishStatus);
                                    int categoryColor = queryCategoryColor("event_category", category);
                                    _CategoryColorArrayList.add(categoryColor);
                                }
                                _dateArrayList.add(startDate);
                                _titleArrayList.add(title);
                                if (content.equals("")) {
                                    content = "";
                                }
                                _contnetAarrayList.add(content);
                                _showdateArrayList.add(today);

                            }
                        }
                        break;
                }		//repeat type select
            }
        }		//result list
    }

    /**
     * Returns 1 only when exactly one event_finish row has this event ID, finish date and
     * occurrence start; none or several give 0.
     */
    private int queryFinishEvent(String id, String today, String startDate) {	//0: no finish yet.		1: finish

        DatabaseHelper databaseHelper = null;
        databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event_finish");
        databaseHelper.createTable();

        int findROW[] = new int[]{1, 2};		//取出项目

        // The values go into the command as quoted text, so they must be the same strings that
        // addFinishEvent wrote.
        List<Object> findFinishEventID = databaseHelper.query(findROW, null, "( event_id == '" + id + "'"
                + "  AND finish_date == '" + today + "' AND start_date == '" + startDate + "' )", null);
        databaseHelper.close();

        if (findFinishEventID.size() == 1) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Looks up the colour index of the category named keyWord in the given table and maps it
     * through CategoryColors.arrays; without exactly one row of that title it returns 0.
     */
    public int queryCategoryColor(String category, String keyWord) {

        int[] selectColumn = new int[]{2};
        String where[] = new String[]{keyWord};

        // query databases
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable(category);
        databaseHelper.createTable();

        // The name is passed as a selection argument for title=?, unlike the commands built by
        // concatenation elsewhere in this class.
        List<Object> allResults = databaseHelper.query(selectColumn, where, "title=?", null);

        databaseHelper.close();

        if (allResults.size() == 1) {
            String[] wordsresult = ((String) allResults.get(0)).split("pritara_split");

            int colorResult = Integer.parseInt(wordsresult[0]);
            return CategoryColors.arrays[colorResult];
        }
        return 0;
    }

    /**
     * An occurrence counts as deleted when an event_repeat_delete row (or more, as ending the repeat
     * may store one twice) has this id with start_date and delete_date both equal to the occurrence start.
     */
    private boolean isRepeatDeleteEvent(String id, String startdate, String date) {

        DatabaseHelper databaseHelper = null;
        databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event_repeat_delete");
        databaseHelper.createTable();

        int findROW[] = new int[]{0};

        List<Object> findFinishEventID = databaseHelper.query(findROW, null, "( event_id == '" + id
                + "'  AND start_date == '" + startdate + "' AND delete_date == '" + startdate + "' )", null);
        databaseHelper.close();

        if (findFinishEventID.size() >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores a done mark for the row at position: its ID, its show date as finish date, its
     * occurrence start, and the finish date as a yyyymmdd number, after a first column given as
     * "null". Example: finish date Y-03-07 gives Y*10000 + 307.
     */
    private void addFinishEvent(int position) {

        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event_finish");
        databaseHelper.createTable();

        // Positions index the adapter's lists, which are the ten lists of the last finished
        // search.
        String id = String.valueOf(mEventListAdapter.getIDArrayList().get(position));
        String finishDate = mEventListAdapter.getshowDateArrayList().get(position);
        String startDate = mEventListAdapter.getstartDateArrayList().get(position);

        ArrayList<String> columnsArray = new ArrayList<String>();
        columnsArray.add("null");
        columnsArray.add(id);
        columnsArray.add(finishDate);
        columnsArray.add(startDate);

        String[] parts = finishDate.split("-");
        int event_finish_sum = Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        columnsArray.add(String.valueOf(event_finish_sum));
        databaseHelper.insert(columnsArray);

        databaseHelper.close();

    }

    /**
     * Removes done marks for the row's event: every mark of that ID when deleteAll is true,
     * otherwise only the one with its finish date and occurrence start, matching what
     * addFinishEvent wrote.
     */
    private void deleteFinishEvent(int position, boolean deleteAll) {

        // query databases
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, null, null, 1);
        databaseHelper.setTable("event_finish");
        databaseHelper.createTable();

        String id = mEventListAdapter.getIDArrayList().get(position);
        if (deleteAll) {		//删所有有 id event
            databaseHelper.deleteUseCommand("( event_id == '" + id + "'" + " )");

        } else {
            String finishDate = mEventListAdapter.getshowDateArrayList().get(position);
            String startDate = mEventListAdapter.getstartDateArrayList().get(position);
            databaseHelper.deleteUseCommand("( event_id == '" + id
                    + "'" + " AND finish_date == '" + finishDate +
                    "' AND start_date == '" + startDate + "' )");
        }

        databaseHelper.close();

    }


    public void backToLastActivity() {

        // Ends with RESULT_OK for the caller.
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // After either editor returns OK the search runs again with the current filters and range,
        // so the list reflects the stored rows again.
        switch (requestCode) {
            case CALL_DIARY_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    runSearchThread();
                }
                break;
            case CALL_EVENT_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    runSearchThread();
                }
                break;

            default:
                break;
        }
    }

    ///////////////搜索显示
    @Override
    public void run() {
        // Runs on the worker thread started by runSearchThread. loadSearchEventData fills the
        // lists; the loop then waits until isSearching or isSearchStop is true, which already
        // holds on each way it returns, and one empty message takes the result to updateSearchList
        // through handler.
        loadSearchEventData();
        while (!isSearching && !isSearchStop) {
        }

        handler.sendEmptyMessage(0);
    }

    ///////////////Handler

    class MyHandler extends Handler {

        /**
         * Receives done-checkbox changes from the adapter: arg1 is the row position, and arg2 of 1
         * records the row as done while any other value deletes that row's mark.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MORE_LIST_CHECKED)//完成状态 ID
            {
                int position = msg.arg1;
                if (msg.arg2 == 1)		//is finish; else : cancel finish
                {
                    addFinishEvent(position);
                } else {
                    deleteFinishEvent(position, false);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Creates the handler field when the activity object is built; its handleMessage ignores the
     * what value and always calls updateSearchList.
     */
    public SearchActivity() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                updateSearchList();
            }
        };
    }

    /**
     * Hides the overlay, gives the adapter the ten lists, and shows the no-result text for an
     * empty result.
     */
    private void updateSearchList() {

        searchProgress.setVisibility(View.GONE);
        mEventListAdapter.init(_IDArrayList, _dateArrayList, _titleArrayList, _contnetAarrayList, _doneCheckBoxArrayList,
                _CategoryColorArrayList, _isEvent, _showdateArrayList, _startdateArrayList, _enddateArrayList, null);


        if (_IDArrayList.size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }

        // The list gets a fixed height of rows times item height, with the larger dimension on
        // 1080-wide screens. Example: 4 rows of item height h give 4h.
        int listHeight = (int) this.getResources().getDimension(R.dimen.listview_item_h);
        if(SystemSettings.getW() == 1080.0f){ 	
            listHeight = (int) this.getResources().getDimension(R.dimen.listview_item_h_big);
        }

        ViewGroup.LayoutParams layoutParam = searchListView.getLayoutParams();
        layoutParam.height =( _IDArrayList.size() * listHeight) ;
        searchListView.setLayoutParams(layoutParam);
        // The adapter is set again after each search, so the list shows the new rows.
        searchListView.setAdapter(mEventListAdapter);
        searchListView.postInvalidate();

        /*set item clicked listener*/

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mEventListAdapter.getIsEvent().get(position)) {				//点击 = event
                    ViewEvent(mEventListAdapter.getIDArrayList().get(position), mEventListAdapter.getstartDateArrayList().get(position), mEventListAdapter.getendDateArrayList().get(position), mEventListAdapter.getIDArrayList(), mEventListAdapter.getstartDateArrayList(), mEventListAdapter.getendDateArrayList(), mEventListAdapter.getIsEvent());
                } else {			//点击 日记
                    ViewDiary(mEventListAdapter.getIDArrayList().get(position), mEventListAdapter.getstartDateArrayList().get(position), mEventListAdapter.getIDArrayList(), mEventListAdapter.getstartDateArrayList(), mEventListAdapter.getIsEvent());
                }
            }
        });
    }
}
