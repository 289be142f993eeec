/*
 * Shows one calendar day as two stacked lists, events above and diary entries below, and lets the
 * user move between days, open editors, check events off and delete rows. The day lives in
 * current_year, current_month (1-based) and current_day. Navigation or an editor result changes
 * them, and then loadEventData and loadDiaryData rebuild both adapters from the database. Event
 * rows are kept as index-aligned parallel lists, so an index that MyHandler receives from an
 * adapter is only valid until the next reload. Deletions and finish marks write to the event,
 * event_repeat_delete and event_finish tables, which queryRepeatEvent reads back when it expands
 * repeating events onto the day.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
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
 * The starting Intent must carry a "selectDate" integer list of year, 1-based month and day.
 * onCreate reads it without checks, so a missing extras Bundle, a missing list or fewer than three
 * entries ends in an exception before the screen is shown.
 */
public class DayListShowActivity extends Activity {
    public final String DEBUG = "com.pritara.Catlendar.listResult.DayListShowActivity";
    /**
     * Message what codes handled by MyHandler, which both adapters receive in their constructors.
     * In every case arg1 carries the row index into the adapter's current lists.
     * EVENT_LIST_CHECKED also reads arg2.
     */
    public static final int EVENT_LIST_DELETE = 0;
    public static final int DIARY_LIST_DELETE = 1;
    public static final int EVENT_LIST_CHECKED = 2;
    public static final int DIARY_LIST_CHECKED = 3;

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on CALL_DIARY_EDIT and
     * CALL_EVENT_EDIT, and only when the result code is RESULT_OK.
     */
    public final int CALL_MONTH_LIST = 1;
    public final int CALL_DIARY_EDIT = 2;
    public final int CALL_EVENT_EDIT = 3;
    public final int CALL_FULL_AD = 4;

    /**
     * Selected day with a 1-based month, unlike Calendar.MONTH, so every hand-off to a Calendar
     * subtracts 1 and every read back adds 1. All three stay 0 until onCreate copies the Intent's
     * date.
     */
    int current_year = 0;
    int current_month = 0;
    int current_day = 0;
    Context mContext;

    EventListAdapter mEventListAdapter;
    DiaryListAdapter mDiaryListAdapter;

    ImageView addEventButton;
    ImageView addDiaryButton;
    ImageView backButton;
    ImageView diaryExpandButton;
    ImageView evnetExpandButton;
    ImageView monthListButton;
    ImageView goToday;
    ImageView goToNextDay;
    ImageView goToPreDay;

    ImageView editButton;
    /**
     * Toggled by the edit button. After every reload it is handed back to both adapters through
     * showDeleteButton, so a rebuilt list keeps showing or hiding its delete controls.
     */
    boolean editMode = false;
    TextView selectDateText;
    RelativeLayout mLayout;

    ListView diaryListView;
    ListView eventListView;
    ScrollView listScrollView;

    /**
     * The date list from the starting Intent, read only in onCreate. Later navigation changes only
     * the current_ fields, never this list.
     */
    ArrayList<Integer> dateInfo;

    MyHandler myHandler;

    /**
     * Row index of the pending delete. MyHandler sets it just before showDeleteAlertDialog, and
     * the dialog's button callbacks read it when they are clicked. It is -1 until the first delete
     * request.
     */
    int deleteIndex = -1;
    /**
     * Repeat kind of the event at deleteIndex, stored while the event dialog is built so the
     * chosen button can pass it to deleteEventData. 0 means the event does not repeat.
     */
    int isRepeatEvent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content is set. Together with the fullscreen flag below, it removes the
        // title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // A reported width of exactly 1080 selects the big layout. The same test picks the big
        // dimensions and icons throughout the class, so both layouts must define every view ID
        // looked up below.
        if(SystemSettings.getW() == 1080) {
            setContentView(R.layout.daylist_show_big);
        } else {
            setContentView(R.layout.daylist_show);
        }

        // The first three entries seed the current day in the order year, month, day. The header
        // below is formatted from the same values.
        dateInfo = getIntent().getExtras().getIntegerArrayList("selectDate");

        current_year = dateInfo.get(0);
        current_month = dateInfo.get(1);
        current_day = dateInfo.get(2);

        mContext = this;

        listScrollView = (ScrollView)findViewById(R.id.list_scrollview);


        selectDateText = (TextView)findViewById(R.id.daylist_select_date);
        selectDateText.setTextColor(Color.WHITE);
        selectDateText.setText(Constant.convertToYYYY_MM_DD(dateInfo.get(0), dateInfo.get(1), dateInfo.get(2)));

        eventListView = (ListView)findViewById(R.id.event_list_view);
        diaryListView = (ListView)findViewById(R.id.diary_list_view);
        editButton = (ImageView)findViewById(R.id.daylist_tool_edit);
        addEventButton = (ImageView)findViewById(R.id.daylist_add_event);
        addDiaryButton = (ImageView)findViewById(R.id.daylist_add_diary);
        evnetExpandButton = (ImageView)findViewById(R.id.daylist_event_expand);
        diaryExpandButton = (ImageView)findViewById(R.id.daylist_diary_expand);
        backButton = (ImageView)findViewById(R.id.daylist_back);
        monthListButton = (ImageView)findViewById(R.id.daylist_goto_month);
        goToNextDay = (ImageView)findViewById(R.id.daylist_goto_nextday);
        goToPreDay = (ImageView)findViewById(R.id.daylist_goto_preday);
        goToday = (ImageView)findViewById(R.id.daylist_tool_today);

        // One shared listener serves all ten buttons and dispatches on the clicked view's ID
        // inside mOnClickListener.
        addEventButton.setOnClickListener(mOnClickListener);
        addDiaryButton.setOnClickListener(mOnClickListener);
        editButton.setOnClickListener(mOnClickListener);
        evnetExpandButton.setOnClickListener(mOnClickListener);
        diaryExpandButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        monthListButton.setOnClickListener(mOnClickListener);
        goToNextDay.setOnClickListener(mOnClickListener);
        goToPreDay.setOnClickListener(mOnClickListener);
        goToday.setOnClickListener(mOnClickListener);

        // A cache colour hint of 0 is transparent, which keeps the list backgrounds from being
        // drawn solid while they scroll.
        eventListView.setCacheColorHint(0);
        diaryListView.setCacheColorHint(0);

        // The margins are adjusted on every screen except one that reports exactly 320 by 480.
        // There, the event expand button's top margin and the scroll view's top margin and height
        // are taken from dimension resources and multiplied by getZoomYSize. For example, a 100 px
        // margin with a zoom of 1.5 becomes 150 px, and the int cast drops any fraction.
        if(SystemSettings.getW() != 320 || SystemSettings.getH() != 480 ) {
            int marginTopYY = 0;
            if(SystemSettings.getW() == 1080) {
                marginTopYY = (int)getResources().getDimension(R.dimen.daylist_event_expand_marginTop_big);
            } else {
                marginTopYY = (int)getResources().getDimension(R.dimen.daylist_event_expand_marginTop);
            }
            RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams)evnetExpandButton.getLayoutParams();
            imageLP.topMargin = (int)(marginTopYY * SystemSettings.getZoomYSize());
            evnetExpandButton.setLayoutParams(imageLP);

            int sh = (int)getResources().getDimension(R.dimen.list_scrollview_height);
            int marginTopY = (int)getResources().getDimension(R.dimen.list_scrollview_marginTop);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)listScrollView.getLayoutParams();
            p.topMargin = (int)(marginTopY * SystemSettings.getZoomYSize());
            p.height = (int)(sh * SystemSettings.getZoomYSize());
            listScrollView.setLayoutParams(p);

        }


        // The handler is created on the main thread, so it binds to that thread's looper, and
        // adapter messages run where dialogs and views may be touched. Both adapters must exist
        // before the two loads below, because the loads call init on them.
        myHandler = new MyHandler();

        mEventListAdapter = new EventListAdapter(DayListShowActivity.this, myHandler);
        mDiaryListAdapter = new DiaryListAdapter(DayListShowActivity.this, myHandler);

        loadEventData();
        loadDiaryData();
    }

    /**
     * Moves the selected day forward by one. Calendar.add carries into the next month or year, so
     * month 12 day 31 becomes month 1 day 1 of the following year. Only the day fields and the
     * header change before both lists reload.
     */
    public void goNextDay() {
        // set keeps the current time of day, which does no harm because only year, month and day
        // are read back.
        Calendar c = Calendar.getInstance();
        c.set(current_year, current_month-1, current_day);
        c.add(Calendar.DATE, 1);

        current_year = c.get(Calendar.YEAR);
        current_month = c.get(Calendar.MONTH)+1;
        current_day = c.get(Calendar.DAY_OF_MONTH);
        selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year, current_month, current_day));

        loadEventData();
        loadDiaryData();
    }

    /**
     * Mirror of goNextDay with a step of -1. Month 3 day 1 becomes the last day of month 2, which
     * is 28 or 29 depending on the year.
     */
    public void goPreDay() {
        Calendar c = Calendar.getInstance();
        c.set(current_year, current_month-1, current_day);
        c.add(Calendar.DATE, -1);

        current_year = c.get(Calendar.YEAR);
        current_month = c.get(Calendar.MONTH)+1;
        current_day = c.get(Calendar.DAY_OF_MONTH);
        selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year, current_month, current_day));

        loadEventData();
        loadDiaryData();
    }

    /**
     * Builds the event list for one day, given as year-month-day text that splits on '-' into
     * three integers. A SQL filter first narrows the event table to rows that could touch the day.
     * Each row is then expanded in Java by its repeat kind: 0 means no repeat, and 1 to 5 repeat
     * with the periods that deleteEventData steps back by, namely one day, one week, two weeks,
     * one month and one year. Each visible occurrence adds one entry to each of ten parallel
     * lists, which then feed mEventListAdapter.
     */
    public void queryRepeatEvent(String date) {

        //repeat event
        String[] queryDateRepeat = date.split("-");
        int dyear = Integer.parseInt(queryDateRepeat[0]);
        int dmonth = Integer.parseInt(queryDateRepeat[1]);
        int ddate = Integer.parseInt(queryDateRepeat[2]);

        // Dates are compared as yyyyMMdd integers, whose numeric order matches calendar order. For
        // example, year Y, month 3, day 5 gives Y*10000+305. The start_date_sum, end_date_sum and
        // repeat_date_sum columns are compared against this encoding.
        int queryDateSum = dyear*10000+dmonth*100+ddate;
        // A repeating row passes when four things hold: its end is not before its start, the query
        // day is not before its start, repeat_date_sum is 0 or on or after the start, and the
        // repeat has no end or ends on or after the query day. A repeat counts as endless when
        // repeat_period is empty or repeat_date_sum is 0. deleteEventData sets both columns when
        // it cuts a repeat short.
        String commandUseRepeat = "(( end_date_sum >= start_date_sum) AND ( repeat > 0 ) AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND ( " +
                queryDateSum + " >= start_date_sum ) AND " +
                "( ( repeat_period == '' ) OR (( repeat_date_sum  >= " +
                +queryDateSum+" ) OR (repeat_date_sum ==0)) ))";

        //general event
        String[] start = date.split("-");
        // Start and end of the query range are the same day here, so queryStartCompareSum equals
        // queryEndCompareSum and the range test below becomes a one-day overlap test.
        String[] end = date.split("-");
        int queryStartCompareSum = Integer.parseInt(start[0])*10000+Integer.parseInt(start[1])*100+Integer.parseInt(start[2]);
        int queryEndCompareSum = Integer.parseInt(end[0])*10000+Integer.parseInt(end[1])*100+Integer.parseInt(end[2]);

        // A non-repeating row passes when it starts on the day, ends on the day, or starts before
        // and ends after it, so a multi-day event matches every day it covers. The string begins
        // with OR and is appended straight after the repeat clause, so the two clauses form one
        // condition.
        String commandUseGeneralEvent = "OR (( repeat == 0 ) AND ("
                +"(start_date_sum >= "+queryStartCompareSum+" AND start_date_sum <= "+queryEndCompareSum+") OR "
                +"(end_date_sum   >= "+queryStartCompareSum+" AND end_date_sum <= "+queryEndCompareSum+") OR "
                +"(start_date_sum   < "+queryStartCompareSum+" AND end_date_sum > "+queryEndCompareSum+")))";

        //-----------------------------------
        DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
        // createTable runs before every query, here and at each other helper use in this class, so
        // the query does not fail on a fresh install where the table does not exist yet.
        eventDB.setTable("event");
        eventDB.createTable();

        // Requests columns 0 through 20 and wraps each row in an EventFormat. All dates, sums and
        // the repeat kind used below come from these objects.
        List<EventFormat> mEventFormats = eventDB.queryEvent(new int[]{
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                        11, 12, 13, 14, 15, 16, 17, 18, 19, 20
                        },
                        null,
                commandUseRepeat + commandUseGeneralEvent, null);

        eventDB.close();

        /*

            put event adapter data
         */
        List<String> adapterID = new ArrayList<>();
        List<String> adapterTime = new ArrayList<>();
        List<String> adapterStartDate = new ArrayList<>();

        List<String> adapterTitle = new ArrayList<>();
        List<String> adapterContent = new ArrayList<>();
        List<Integer> adapterFinishFlag = new ArrayList<>();
        List<Integer> adapterColor = new ArrayList<>();

        List<String> adapterDate = new ArrayList<>();

        List<String> adapterShowDate = new ArrayList<>();
        List<String> adapterEndDate = new ArrayList<>();

        // Events are handled in the order queryEvent returns them, and all occurrences of one
        // event are appended before the next event. The list therefore follows that order, not the
        // time of day.
        for(int index = 0; index < mEventFormats.size(); index++ ) {
            EventFormat mEventFormat = mEventFormats.get(index);

            String id = mEventFormat.getID();
            String title = mEventFormat.getTitle();
            String starttime = mEventFormat.getStartTime();
            String storyContent = mEventFormat.getContent();
            String category = mEventFormat.getCategory();
            boolean isAllDay = mEventFormat.isAllDay();
            String startDate = mEventFormat.getStartDate();
            String endDate = mEventFormat.getEndDate();

            int startDateSum = mEventFormat.getStartDateSum();
            int endDateSum = mEventFormat.getEndDateSum();


            int repeat = mEventFormat.getRepeatSelected();

            // startDate and endDate must be year-month-day text. A missing part or a non-number
            // throws here and stops the whole list from being built.
            String[] startParts = startDate.split("-");
            int syear = Integer.parseInt(startParts[0]);
            int smonth = Integer.parseInt(startParts[1]);
            int sdate = Integer.parseInt(startParts[2]);
            String[] endParts = endDate.split("-");
            int eyear = Integer.parseInt(endParts[0]);
            int emonth = Integer.parseInt(endParts[1]);
            int edate = Integer.parseInt(endParts[2]);

            // init query day

            Calendar mQueryDateHead = Calendar.getInstance();
            long mQueryDateMillis;
            mQueryDateHead.setTimeInMillis(System.currentTimeMillis());
            mQueryDateHead.set(Calendar.YEAR, dyear);
            mQueryDateHead.set(Calendar.MONTH, dmonth - 1);
            mQueryDateHead.set(Calendar.DATE, ddate);
            mQueryDateHead.set(Calendar.HOUR_OF_DAY, 0);
            mQueryDateHead.set(Calendar.MINUTE, 0);
            mQueryDateHead.set(Calendar.SECOND, 0);
            mQueryDateHead.set(Calendar.MILLISECOND, 0);
            mQueryDateMillis = mQueryDateHead.getTimeInMillis();

            // init start repeat day

            Calendar mStartDateHead = Calendar.getInstance();
            long mStartDateMillis;
            mStartDateHead.setTimeInMillis(System.currentTimeMillis());
            mStartDateHead.set(Calendar.YEAR, syear);
            mStartDateHead.set(Calendar.MONTH, smonth - 1);
            mStartDateHead.set(Calendar.DATE, sdate);
            mStartDateHead.set(Calendar.HOUR_OF_DAY, 0);
            mStartDateHead.set(Calendar.MINUTE, 0);
            mStartDateHead.set(Calendar.SECOND, 0);
            mStartDateHead.set(Calendar.MILLISECOND, 0);
            mStartDateMillis = mStartDateHead.getTimeInMillis();

            // init end repeat day

            Calendar mEndDateHead = Calendar.getInstance();
            long mEndDateMillis;
            mEndDateHead.setTimeInMillis(System.currentTimeMillis());
            mEndDateHead.set(Calendar.YEAR, eyear);
            mEndDateHead.set(Calendar.MONTH, emonth - 1);
            mEndDateHead.set(Calendar.DATE, edate);
            mEndDateHead.set(Calendar.HOUR_OF_DAY, 0);
            mEndDateHead.set(Calendar.MINUTE, 0);
            mEndDateHead.set(Calendar.SECOND, 0);
            mEndDateHead.set(Calendar.MILLISECOND, 0);
            mEndDateMillis = mEndDateHead.getTimeInMillis();

            // init compute day

            Calendar mComputeDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The difference of two local midnights in whole days, read as a UTC date from the epoch,
            // gives through DAY_OF_YEAR the event's length in days counting both ends. Equal start
            // and end give 1, and an end two days after the start gives 3. Every span below uses
            // this value, so it only holds for events shorter than a year.
            mComputeDay.setTimeInMillis(Math.round((mEndDateMillis - mStartDateMillis) / 86400000d) * 86400000);

            // all day label

            String allDayMessage = getResources().getString(R.string.all_day);

            /*
                //do query
             */
            switch (repeat) {
                // Non-repeating: this repeats the SQL's span test with the integer sums. Show and
                // end dates are both the query day, and the finish mark is looked up with the
                // query day as both the finish and the start date.
                case 0:
                    //not repeat
                    if(startDateSum <= queryDateSum && endDateSum >= queryDateSum) {
                        adapterID.add(id);

                        if(isAllDay)
                            adapterTime.add(allDayMessage);
                        else
                            adapterTime.add(starttime);

                        adapterStartDate.add(startDate);
                        adapterTitle.add(title);
                        if(storyContent.equals("")) storyContent = "";
                        adapterContent.add(storyContent);

                        adapterFinishFlag.add(queryFinishEvent(id, date, date));
                        adapterColor.add(queryCategoryColor("event_category", category));
                        adapterDate.add(date);

                        adapterShowDate.add(date);
                        adapterEndDate.add(date);
                    }
                    break;

                // Daily: each i is a candidate occurrence starting i days before the query, tried
                // from span-1 down to 0. The inner test holds only when e equals i, which always
                // exists because i is below span. In effect, a row is added for every i whose
                // start is not before the event's start. Example: span 2, event from day 10, query
                // day 20. Then i=1 adds days 19-20 and i=0 adds days 20-21, while a query on day
                // 10 gives only i=0.
                case 1:
                    /*
                        start date → end date → query date
                        add day
                     */
                    for(int i = mComputeDay.get(Calendar.DAY_OF_YEAR)-1; i >= 0 ; i--) {
                        mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                        mQueryDateHead.add(Calendar.DATE, -i);
                        long check = mQueryDateHead.getTimeInMillis();
                        // e runs over every day of one occurrence. The equality below selects the
                        // day that lands exactly on the query.
                        for(int e = 0; e < mComputeDay.get(Calendar.DAY_OF_YEAR); e++) {
                            mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                            mQueryDateHead.add(Calendar.DATE, -i+e);
                            if(mQueryDateHead.getTimeInMillis() == mQueryDateMillis && check >= mStartDateMillis) {

                                mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                mQueryDateHead.add(Calendar.DATE, -i);
                                // The occurrence start is the key for both deletion rows and
                                // finish marks. When a deletion row exists, the break below leaves
                                // only the inner loop, so this occurrence is skipped and the next
                                // i is still tried.
                                String startDayAsShowDay = Constant.convertToYYYY_MM_DD(mQueryDateHead.get(Calendar.YEAR), mQueryDateHead.get(Calendar.MONTH)+1, mQueryDateHead.get(Calendar.DATE));
                                //check on delete event start date
                                if(isRepeatDeleteEvent(id, startDayAsShowDay, date))
                                    break;
                                else
                                    adapterShowDate.add(startDayAsShowDay);

                                mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                // Occurrence end is its start plus span-1 days, the same length as
                                // the stored event.
                                mQueryDateHead.add(Calendar.DATE, (-i+mComputeDay.get(Calendar.DAY_OF_YEAR)-1));
                                adapterEndDate.add(Constant.convertToYYYY_MM_DD(mQueryDateHead.get(Calendar.YEAR), mQueryDateHead.get(Calendar.MONTH)+1, mQueryDateHead.get(Calendar.DATE)));

                                adapterID.add(id);

                                if (isAllDay)
                                    adapterTime.add(allDayMessage);
                                else
                                    adapterTime.add(starttime);

                                adapterStartDate.add(startDate);
                                adapterTitle.add(title);
                                if (storyContent.equals("")) storyContent = "";
                                adapterContent.add(storyContent);

                                adapterFinishFlag.add(queryFinishEvent(id, date, startDayAsShowDay));
                                adapterColor.add(queryCategoryColor("event_category", category));
                                adapterDate.add(date);
                                mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                break;
                            }
                        }
                    }
                    break;

                // Weekly: an occurrence can only cover the query day if some day of the span
                // shares the query's weekday.
                case 2:
                    /*
                        start date  → end date → query date
                        add week
                     */

                    GregorianCalendar mTmpQueryCalendar = new GregorianCalendar(dyear, dmonth - 1, ddate);
                    // The loop below finds tmp, the offset inside the span where the query's
                    // weekday falls. For an event starting on a Monday with span 3, a Wednesday
                    // query gives tmp 2. If no day of the span has that weekday, for example a
                    // Friday query on the same event, the break leaves the switch and the event
                    // adds no row.
                    int mTmpWeekDay = mTmpQueryCalendar.get(Calendar.DAY_OF_WEEK);
                    mTmpQueryCalendar.set(syear, smonth - 1, sdate);
                    // tmp stays 0 when the event starts on the query's weekday, meaning each
                    // occurrence starts on that weekday.
                    int tmp = 0;
                    if (mTmpWeekDay != mTmpQueryCalendar.get(Calendar.DAY_OF_WEEK)) {
                        boolean isFindQueryWeekDay = false;
                        for (int i = 0; i < mComputeDay.get(Calendar.DAY_OF_YEAR); i++) {
                            mTmpQueryCalendar.set(syear, smonth - 1, sdate + i);
                            if (mTmpQueryCalendar.get(Calendar.DAY_OF_WEEK) == mTmpWeekDay) {
                                mTmpQueryCalendar.set(dyear, dmonth - 1, ddate - i);
                                isFindQueryWeekDay = true;
                                tmp = i;
                                break;
                            }
                        }
                        if (isFindQueryWeekDay == false) {
                            break;
                        }
                    }

                    // i is the number of whole weeks back to the candidate occurrence. It starts
                    // at (span-1)/7+1, e.g. 1 for a one-day event, and the inner loop only
                    // matches when 7*i is below span. So a one-day event only ever yields i = 0.
                    for(int i = (mComputeDay.get(Calendar.DAY_OF_YEAR)-1)/7+1 ; i >= 0 ; i--) {
                        mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                        mQueryDateHead.add(Calendar.DATE, -i*7);
                        // check is the query day moved back i weeks, and it is compared with the
                        // event's start. The occurrence's own start lies another tmp days earlier.
                        long check = mQueryDateHead.getTimeInMillis();
                        for(int e = 0; e < mComputeDay.get(Calendar.DAY_OF_YEAR); e++) {
                            mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                            mQueryDateHead.add(Calendar.DATE, -i*7+e);
                            if(mQueryDateHead.getTimeInMillis() == mQueryDateMillis && check >= mStartDateMillis) {
                                mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                // The day just after a candidate occurrence's last day, query - 7i
                                // - tmp + span. Only the test below reads it.
                                mQueryDateHead.add(Calendar.DATE, -i*7 - tmp + mComputeDay.get(Calendar.DAY_OF_YEAR));

                                // The occurrence is skipped at the oldest reachable week, i equal
                                // to (span-1)/7, when it ends before the query day, which is when
                                // 7i + tmp is at least span. Example: span 10, tmp 4, i 1. That
                                // occurrence runs from 11 to 2 days before the query, so it adds
                                // no row. The test applies only when tmp and i are both non-zero.
                                if( i == (mComputeDay.get(Calendar.DAY_OF_YEAR)-1)/(7) && mQueryDateMillis >= mQueryDateHead.getTimeInMillis() && tmp != 0 && i != 0) {

                                } else {
                                    mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                    // The occurrence starts i weeks and tmp days before the query.
                                    // In the Monday-to-Wednesday example with i 0, it starts on
                                    // the Monday two days back and ends on the queried Wednesday.
                                    mQueryDateHead.add(Calendar.DATE, -i*7 - tmp);
                                    String startDayAsShowDay = Constant.convertToYYYY_MM_DD(mQueryDateHead.get(Calendar.YEAR), mQueryDateHead.get(Calendar.MONTH)+1, mQueryDateHead.get(Calendar.DATE));
                                    if(isRepeatDeleteEvent(id, startDayAsShowDay, date))
                                        break;
                                    else
                                        adapterShowDate.add(startDayAsShowDay);

                                    // Steps on from the occurrence start to its last day, span-1
                                    // days later.
                                    mQueryDateHead.add(Calendar.DATE, (mComputeDay.get(Calendar.DAY_OF_YEAR)-1));
                                    adapterEndDate.add(Constant.convertToYYYY_MM_DD(mQueryDateHead.get(Calendar.YEAR), mQueryDateHead.get(Calendar.MONTH)+1, mQueryDateHead.get(Calendar.DATE)));

                                    adapterID.add(id);

                                    if(isAllDay)
                                        adapterTime.add(allDayMessage);
                                    else
                                        adapterTime.add(starttime);

                                    adapterStartDate.add(startDate);
                                    adapterTitle.add(title);
                                    if(storyContent.equals("")) storyContent = "";
                                    adapterContent.add(storyContent);

                                    adapterFinishFlag.add(queryFinishEvent(id, date, startDayAsShowDay));
                                    adapterColor.add(queryCategoryColor("event_category", category));
                                    adapterDate.add(date);
                                    mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                }
                                // Ends the search over e for this i whether or not a row was
                                // added, so each i yields at most one row.
                                break;

                            }
                        }

                    }


                    break;

                case 3:
                    /*
                        find the first repeat day on the query weekday,
                        move it one week on when it falls in the off week
                     */

                    GregorianCalendar mQueryRepeat2WeekCalendar = new GregorianCalendar(dyear, dmonth-1, ddate);
                    // mTmpWeekDay and tmp were declared in case 2. A switch body is one scope in
                    // Java, so this case reuses them and assigns both before reading them.
                    mTmpWeekDay = mQueryRepeat2WeekCalendar.get(Calendar.DAY_OF_WEEK);
                    mQueryRepeat2WeekCalendar.set(syear, smonth-1, sdate);
                    tmp = 0;
                    boolean isFind2WeekDay = false;
                    if(mTmpWeekDay != mQueryRepeat2WeekCalendar.get(Calendar.DAY_OF_WEEK)) {
                        // As in the weekly case, finds the first day of the span that falls on the
                        // query's weekday. It then counts whole weeks from that day to the query
                        // to learn which week of the two-week cycle the query falls in.
                        for(int i = 0; i < mComputeDay.get(Calendar.DAY_OF_YEAR); i++) {
                            mQueryRepeat2WeekCalendar.set(syear, smonth-1, sdate+i);
                            if(mQueryRepeat2WeekCalendar.get(Calendar.DAY_OF_WEEK) == mTmpWeekDay) {
                                Calendar mChoseDateCalendar = Calendar.getInstance();
                                mChoseDateCalendar.setTimeInMillis(System.currentTimeMillis());
                                mChoseDateCalendar.set(Calendar.YEAR, dyear);
                                mChoseDateCalendar.set(Calendar.MONTH, dmonth-1);
                                mChoseDateCalendar.set(Calendar.DATE, ddate);
                                mChoseDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                mChoseDateCalendar.set(Calendar.MINUTE, 0);
                                mChoseDateCalendar.set(Calendar.SECOND, 0);
                                mChoseDateCalendar.set(Calendar.MILLISECOND, 0);
                                long mChoseDateInMillis = mChoseDateCalendar.getTimeInMillis();

                                Calendar mStartDateCalendar = Calendar.getInstance();
                                mStartDateCalendar.setTimeInMillis(System.currentTimeMillis());
                                mStartDateCalendar.set(Calendar.YEAR, syear);
                                mStartDateCalendar.set(Calendar.MONTH, smonth-1);
                                mStartDateCalendar.set(Calendar.DATE, sdate+i);
                                mStartDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                mStartDateCalendar.set(Calendar.MINUTE, 0);
                                mStartDateCalendar.set(Calendar.SECOND, 0);
                                mStartDateCalendar.set(Calendar.MILLISECOND, 0);
                                long mStartDateInMillis = mStartDateCalendar.getTimeInMillis();

                                int countRepeatWeek = 0;
                                // Counts 7-day steps until the matching day is on or after the
                                // query day. Since both share a weekday, the steps land exactly on
                                // the query whenever it is not earlier. A count of 0 means the
                                // query is not after that day.
                                while(mStartDateInMillis < mChoseDateInMillis) {
                                    mStartDateCalendar.add(Calendar.DATE, 7);
                                    mStartDateInMillis = mStartDateCalendar.getTimeInMillis();
                                    countRepeatWeek += 1;
                                }

                                tmp = i;
                                // An odd count puts the query in the off week, so the occurrence
                                // must have begun a week before the match, and tmp grows by 7.
                                // That works only when the span covers at least 8 days and the new
                                // offset still lies inside it; otherwise nothing is shown. An even
                                // count keeps tmp as the plain offset.
                                if( countRepeatWeek %2 != 0 ) {
                                    tmp += 7;
                                    isFind2WeekDay = mComputeDay.get(Calendar.DAY_OF_YEAR)-1 >= 7 && tmp <= mComputeDay.get(Calendar.DAY_OF_YEAR)-1;
                                } else {
                                    isFind2WeekDay = true;
                                }
                                break;

                            }
                        }
                    } else {
                        // Here the start shares the query's weekday, so weeks are counted from the
                        // start itself. Example: event on a Monday with span 1. A query two
                        // Mondays later counts 2 and shows. A query one Monday later counts 1 and
                        // is skipped, because span-1 is below 7.
                        Calendar mChoseDateCalendar = Calendar.getInstance();
                        mChoseDateCalendar.setTimeInMillis(System.currentTimeMillis());
                        mChoseDateCalendar.set(Calendar.YEAR, dyear);
                        mChoseDateCalendar.set(Calendar.MONTH, dmonth-1);
                        mChoseDateCalendar.set(Calendar.DATE, ddate);
                        mChoseDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        mChoseDateCalendar.set(Calendar.MINUTE, 0);
                        mChoseDateCalendar.set(Calendar.SECOND, 0);
                        mChoseDateCalendar.set(Calendar.MILLISECOND, 0);
                        long mChoseDateInMillis = mChoseDateCalendar.getTimeInMillis();

                        Calendar mStartDateCalendar = Calendar.getInstance();
                        mStartDateCalendar.setTimeInMillis(System.currentTimeMillis());
                        mStartDateCalendar.set(Calendar.YEAR, syear);
                        mStartDateCalendar.set(Calendar.MONTH, smonth-1);
                        mStartDateCalendar.set(Calendar.DATE, sdate);
                        mStartDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        mStartDateCalendar.set(Calendar.MINUTE, 0);
                        mStartDateCalendar.set(Calendar.SECOND, 0);
                        mStartDateCalendar.set(Calendar.MILLISECOND, 0);
                        long mStartDateInMillis = mStartDateCalendar.getTimeInMillis();

                        int countRepeatWeek = 0;
                        while(mStartDateInMillis < mChoseDateInMillis) {
                            mStartDateCalendar.add(Calendar.DATE, 7);
                            mStartDateInMillis = mStartDateCalendar.getTimeInMillis();
                            countRepeatWeek += 1;
                        }

                        if(countRepeatWeek % 2 == 0) {
                            isFind2WeekDay = true;
                        } else if(mComputeDay.get(Calendar.DAY_OF_YEAR)-1 >= 7) {
                            tmp = 7;
                            isFind2WeekDay = true;
                        }
                    }

                    // No offset fits the two-week cycle, so the break leaves the switch without a
                    // row.
                    if(!isFind2WeekDay) {
                        break;
                    }

                    // Same search as the weekly case with 14-day steps. i counts two-week periods
                    // back, and a row needs 14*i below span.
                    for(int i = (mComputeDay.get(Calendar.DAY_OF_YEAR)-1)/(7*2)+1 ; i >= 0 ; i--) {
                        mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                        mQueryDateHead.add(Calendar.DATE, -i*14);
                        long check = mQueryDateHead.getTimeInMillis();
                        for(int e = 0; e < mComputeDay.get(Calendar.DAY_OF_YEAR); e++) {
                            mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                            mQueryDateHead.add(Calendar.DATE, -i*14+e);
                            if(mQueryDateHead.getTimeInMillis() == mQueryDateMillis && check >= mStartDateMillis) {
                                mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                mQueryDateHead.add(Calendar.DATE, -i*14 - tmp + mComputeDay.get(Calendar.DAY_OF_YEAR));

                                // Skips the oldest reachable period when its occurrence would end
                                // before the query day. The rule is the weekly one with 14 in
                                // place of 7.
                                if( i == (mComputeDay.get(Calendar.DAY_OF_YEAR)-1)/(14) && mQueryDateMillis >= mQueryDateHead.getTimeInMillis() && tmp != 0 && i != 0) {

                                } else {
                                    mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                    // The occurrence starts i periods and tmp days before the
                                    // query, and it ends span-1 days later.
                                    mQueryDateHead.add(Calendar.DATE, -i*14 - tmp);
                                    String startDayAsShowDay = Constant.convertToYYYY_MM_DD(mQueryDateHead.get(Calendar.YEAR), mQueryDateHead.get(Calendar.MONTH)+1, mQueryDateHead.get(Calendar.DATE));
                                    if(isRepeatDeleteEvent(id, startDayAsShowDay, date))
                                        break;
                                    else
                                        adapterShowDate.add(startDayAsShowDay);

                                    mQueryDateHead.add(Calendar.DATE, (mComputeDay.get(Calendar.DAY_OF_YEAR)-1));
                                    adapterEndDate.add(Constant.convertToYYYY_MM_DD(mQueryDateHead.get(Calendar.YEAR), mQueryDateHead.get(Calendar.MONTH)+1, mQueryDateHead.get(Calendar.DATE)));

                                    adapterID.add(id);

                                    if(isAllDay)
                                        adapterTime.add(allDayMessage);
                                    else
                                        adapterTime.add(starttime);

                                    adapterStartDate.add(startDate);
                                    adapterTitle.add(title);
                                    if(storyContent.equals("")) storyContent = "";
                                    adapterContent.add(storyContent);

                                    adapterFinishFlag.add(queryFinishEvent(id, date, startDayAsShowDay));
                                    adapterColor.add(queryCategoryColor("event_category", category));
                                    adapterDate.add(date);
                                    mQueryDateHead.setTimeInMillis(mQueryDateMillis);
                                }
                                break;

                            }
                        }

                    }
                    break;

                case 4:

                    // Monthly: the occurrence is found by day of month only. Month and year are
                    // not compared, and the SQL filter has already required the query day to be on
                    // or after the event's start.
                    GregorianCalendar mQueryRepeatMonthCalendar = new GregorianCalendar(dyear, dmonth-1, ddate);

                    String startDayInRepeat = "";
                    String endDayInRepeat = "";
                    int checkMonth = 0;
                    // When the event starts on the query's day of month, the occurrence starts on
                    // the query day itself.
                    if(sdate == ddate) {
                        startDayInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatMonthCalendar.get(Calendar.YEAR), mQueryRepeatMonthCalendar.get(Calendar.MONTH)+1, mQueryRepeatMonthCalendar.get(Calendar.DATE));
                        mQueryRepeatMonthCalendar.add(Calendar.DATE, mComputeDay.get(Calendar.DAY_OF_YEAR) - 1);
                        endDayInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatMonthCalendar.get(Calendar.YEAR), mQueryRepeatMonthCalendar.get(Calendar.MONTH)+1, mQueryRepeatMonthCalendar.get(Calendar.DATE));
                        checkMonth = 1;
                    } else {
                        // Otherwise the loop steps through the span from the event's own start,
                        // and lenient Calendar.set rolls past the end of the month. An event
                        // starting on day 30 of a 31-day month with span 3 covers days 30, 31 and
                        // 1. A query on a day 1 matches at i 2, so the occurrence starts two days
                        // before the query. Only the first match is used.
                        for(int i = 0; i < mComputeDay.get(Calendar.DAY_OF_YEAR); i++) {
                            mQueryRepeatMonthCalendar.set(syear, smonth-1, sdate+i);
                            if(mQueryRepeatMonthCalendar.get(Calendar.DATE) == ddate) {

                                mQueryRepeatMonthCalendar.set(dyear, dmonth-1, ddate - i);
                                startDayInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatMonthCalendar.get(Calendar.YEAR), mQueryRepeatMonthCalendar.get(Calendar.MONTH)+1, mQueryRepeatMonthCalendar.get(Calendar.DATE));
                                mQueryRepeatMonthCalendar.add(Calendar.DATE, mComputeDay.get(Calendar.DAY_OF_YEAR) - 1);
                                endDayInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatMonthCalendar.get(Calendar.YEAR), mQueryRepeatMonthCalendar.get(Calendar.MONTH)+1, mQueryRepeatMonthCalendar.get(Calendar.DATE));
                                checkMonth = 1;
                                break;
                            }
                        }
                    }

                    // checkMonth stays 0 when no day of the span has the query's day of month, and
                    // the event then adds nothing. Otherwise it yields at most one row.
                    if(checkMonth != 0) {
                        if(!isRepeatDeleteEvent(id, startDayInRepeat, date)) {

                            adapterShowDate.add(startDayInRepeat);
                            adapterEndDate.add(endDayInRepeat);

                            adapterID.add(id);

                            if (isAllDay)
                                adapterTime.add(allDayMessage);
                            else
                                adapterTime.add(starttime);

                            adapterStartDate.add(startDate);
                            adapterTitle.add(title);
                            if (storyContent.equals("")) storyContent = "";
                            adapterContent.add(storyContent);

                            // As daily and weekly rows, monthly and yearly rows look up finish
                            // marks by the query day and the occurrence start.
                            adapterFinishFlag.add(queryFinishEvent(id, date, startDayInRepeat));
                            adapterColor.add(queryCategoryColor("event_category", category));
                            adapterDate.add(date);
                        }

                    }


                    break;


                case 5:

                    // Yearly works like monthly but matches month and day together. An event
                    // starting on month 12 day 31 with span 2 reaches month 1 day 1 at i 1. A
                    // query on that day therefore shows an occurrence that began the day before,
                    // in the previous year.
                    GregorianCalendar mQueryRepeatYearCalendar = new GregorianCalendar(dyear, dmonth-1, ddate);

                    String startYearInRepeat = "";
                    String endYearInRepeat = "";
                    int checkYear = 0;

                    // Matching month and day means the occurrence starts on the query day.
                    if(smonth == dmonth && sdate == ddate) {
                        startYearInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatYearCalendar.get(Calendar.YEAR), mQueryRepeatYearCalendar.get(Calendar.MONTH)+1, mQueryRepeatYearCalendar.get(Calendar.DATE));
                        mQueryRepeatYearCalendar.add(Calendar.DATE, mComputeDay.get(Calendar.DAY_OF_YEAR) - 1);
                        endYearInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatYearCalendar.get(Calendar.YEAR), mQueryRepeatYearCalendar.get(Calendar.MONTH)+1, mQueryRepeatYearCalendar.get(Calendar.DATE));
                        checkYear = 1;
                    } else {
                        // Year is ignored while stepping, so any year on or after the start can
                        // match. The set call with sdate+i carries over month and year ends.
                        for(int i = 0; i < mComputeDay.get(Calendar.DAY_OF_YEAR); i++) {
                            mQueryRepeatYearCalendar.set(syear, smonth-1, sdate+i);
                            int tmpDate = mQueryRepeatYearCalendar.get(Calendar.DATE);
                            int tmpMonth = mQueryRepeatYearCalendar.get(Calendar.MONTH)+1;
                            if(tmpMonth == dmonth && tmpDate == ddate) {

                                mQueryRepeatYearCalendar.set(dyear, dmonth-1, ddate - i);
                                startYearInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatYearCalendar.get(Calendar.YEAR), mQueryRepeatYearCalendar.get(Calendar.MONTH)+1, mQueryRepeatYearCalendar.get(Calendar.DATE));
                                mQueryRepeatYearCalendar.add(Calendar.DATE, mComputeDay.get(Calendar.DAY_OF_YEAR) - 1);
                                endYearInRepeat = Constant.convertToYYYY_MM_DD(mQueryRepeatYearCalendar.get(Calendar.YEAR), mQueryRepeatYearCalendar.get(Calendar.MONTH)+1, mQueryRepeatYearCalendar.get(Calendar.DATE));
                                checkYear = 1;
                                break;
                            }
                        }
                    }

                    // At most one row per yearly event. A deletion row keyed by the occurrence
                    // start hides it.
                    if(checkYear != 0) {
                        if(!isRepeatDeleteEvent(id, startYearInRepeat, date)) {

                            adapterShowDate.add(startYearInRepeat);
                            adapterEndDate.add(endYearInRepeat);

                            adapterID.add(id);

                            if (isAllDay)
                                adapterTime.add(allDayMessage);
                            else
                                adapterTime.add(starttime);

                            adapterStartDate.add(startDate);
                            adapterTitle.add(title);
                            if (storyContent.equals("")) storyContent = "";
                            adapterContent.add(storyContent);

                            adapterFinishFlag.add(queryFinishEvent(id, date, startYearInRepeat));
                            adapterColor.add(queryCategoryColor("event_category", category));
                            adapterDate.add(date);
                        }

                    }

                    break;
                default:
                    break;

            }
        }

        // init takes the ten lists in this argument order. The getters used by the item click and
        // by deleteEventData read them back by row index.
        mEventListAdapter.init(adapterID, adapterStartDate, adapterTime, adapterTitle, adapterContent, adapterFinishFlag, adapterColor, adapterDate, adapterShowDate, adapterEndDate);

        // Item height follows the same width test as the layout choice.
        int px = 0;
        if(SystemSettings.getW() == 1080) {
            px = (int)getResources().getDimension(R.dimen.listview_item_h_big);
        } else {
            px = (int)getResources().getDimension(R.dimen.listview_item_h);
        }

        ViewGroup.LayoutParams params = this.eventListView.getLayoutParams();
        // The ListView is sized to rows times item height, so it shows every row inside the outer
        // ScrollView without scrolling on its own. Zero rows give a height of 0.
        params.height = adapterID.size() * px;
        this.eventListView.setLayoutParams(params);
        eventListView.setAdapter(mEventListAdapter);
        // A new listener is set on every reload. A tapped row passes its own ID and its two dates,
        // together with the full ID and date lists and its index within them.
        eventListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

                ViewEvent(mEventListAdapter.getIDArrayList().get(index),
                                    index,
                                    mEventListAdapter.getstartDateArrayList().get(index),
                                    mEventListAdapter.getendDateArrayList().get(index),
                                    mEventListAdapter.getIDArrayList(),
                                    mEventListAdapter.getstartDateArrayList(),
                                    mEventListAdapter.getendDateArrayList());
            }
        });

    }

    /*
        get category rgb color
     */
    public int queryEventCategoryColor(String title) {
        // Looks up column 2 of the event_category row whose title equals the given name. The value
        // splits on the separator token, and its first piece is an index into
        // CategoryColors.arrays. Exactly one match is required; zero or several matches return 0.
        int[] showColum = {2};
        String[] parameter = { title };
        DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
        db.setTable("event_category");
        db.createTable();
        List<Object> list = db.query(showColum, parameter, "title=?", null);
        db.close();

        if(list.size() == 1){
            String string = (String) list.get(0);
            String[] categoryTitle_rgb = string.split("pritara_split");
            int rgb = Integer.parseInt( categoryTitle_rgb[0] );
            return CategoryColors.arrays[ rgb ];
        }

        return 0;
    }

    public void loadEventData() {
        // Formats the current day the same way as the header, then lets queryRepeatEvent rebuild
        // the event adapter for it.
        String queryDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
        queryRepeatEvent(queryDate);
    }

    public int queryCategoryColor(String table, String title) {
        // Same lookup as queryEventCategoryColor with the table passed in. Event rows use
        // event_category and diary rows use diary_category. Each call opens its own helper, so a
        // list of n rows makes n lookups.
        int[] showColum = {2};
        String[] parameter = { title };
        DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
        db.setTable(table);
        db.createTable();
        List<Object> list = db.query(showColum, parameter, "title=?", null);
        db.close();

        if(list.size() == 1){
            String string = (String) list.get(0);
            String[] categoryTitle_rgb = string.split("pritara_split");
            int rgb = Integer.parseInt( categoryTitle_rgb[0] );
            return CategoryColors.arrays[ rgb ];
        }

        return 0;
    }

    public void loadDiaryData() {
        // Rebuilds the diary list from rows whose start_date equals the current day's text, so
        // only exact matches show. Diary rows get no span or repeat handling as events do.
        DatabaseHelper diaryDB = new DatabaseHelper(mContext, null, null, 1);
        diaryDB.setTable("diary");
        diaryDB.createTable();
        String queryDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
        List<Object> queryDiaryData = null;

        // Columns 0, 2 and 3 come back per row as one string joined by the separator token, which
        // is split into ID, category and title in that order. A row that splits into fewer pieces
        // throws.
        int[] showColum = {0, 2, 3};
        String[] parameter = { queryDate };
        queryDiaryData = diaryDB.query(showColum, parameter, "start_date=?", null);
        List<String> adapterID = new ArrayList<>();
        List<String> adapterCategory = new ArrayList<>();
        List<String> adapterTitle = new ArrayList<>();
        List<Integer> adapterColor = new ArrayList<>();
        for(int index = 0; index < queryDiaryData.size(); index++ ) {
            String string = (String)queryDiaryData.get(index);
            String[] id_category_title = string.split("pritara_split");
            String id = id_category_title[0];
            String category = id_category_title[1];
            String title = id_category_title[2];
            // A title stored as the null marker token is shown empty.
            if(title.equals("pritara_null")) {
                title = "";
            }

            adapterID.add(id);
            adapterCategory.add(category);
            adapterTitle.add(title);
            adapterColor.add(queryCategoryColor("diary_category", category));

        }

        int px = 0;
        if(SystemSettings.getW() == 1080) {
            px = (int)getResources().getDimension(R.dimen.listview_item_h_big);
        } else {
            px = (int)getResources().getDimension(R.dimen.listview_item_h);
        }


        // Four parallel lists with one entry per diary row, in the same index order the delete
        // handler and the item click read them.
        mDiaryListAdapter.init(adapterID, adapterCategory, adapterTitle, adapterColor);
        ViewGroup.LayoutParams params = this.diaryListView.getLayoutParams();
        params.height = adapterID.size() * px;
        this.diaryListView.setLayoutParams(params);
        diaryListView.setAdapter(mDiaryListAdapter);
        diaryListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // startDate is passed as null, so ViewDiary builds a list holding the current day
                // once per ID.
                ViewDiary(mDiaryListAdapter.getIDArrayList().get(index), index, mDiaryListAdapter.getIDArrayList(), null);
            }
        });



        // The helper is closed only after the adapter is set, so it stays open through the colour
        // lookups, each of which opens its own helper.
        diaryDB.close();
    }

    public void goToday() {
        // Takes the device's current local date. Only year, month and day are kept.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        current_year = today.get(Calendar.YEAR);
        current_month = today.get(Calendar.MONTH)+1;
        current_day = today.get(Calendar.DAY_OF_MONTH);
        selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year, current_month, current_day));


        loadEventData();
        loadDiaryData();
    }

    public void goToMonthListShow() {
        // Starts the multi-day list in MONTH_MODE on the current day. The click handler finishes
        // this activity right after this call, so this screen does not stay underneath it.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity");
        ArrayList<Integer> selectDate = new ArrayList<>();

        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();
        bundle.putInt("showMode", MoreDaysListShowActivity.MONTH_MODE);
        bundle.putIntegerArrayList("selectDate", selectDate);
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_MONTH_LIST);
    }

    public void createNewDiary() {
        // Opens the diary editor with the CREATE_DIARY action, -1 in place of a row ID, and the
        // current day.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.diary.DiaryEditActivity");
        intent.setAction("CREATE_DIARY");
        ArrayList<Integer> selectDate = new ArrayList<>();
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();

        bundle.putString("diary_id", "-1");
        bundle.putIntegerArrayList("selectDate", selectDate);
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_DIARY_EDIT);
    }

    public void ViewDiary(String ID, int index, List<String> IDs, List<String> startDate) {
        // Opens the diary editor on ID, with its index and the ID array of every diary row of the
        // day. startDate gets the current day appended once per ID; when it is null a new list is
        // made. A list passed in must be an ArrayList, because of the cast below.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.diary.DiaryEditActivity");
        ArrayList<Integer> selectDate = new ArrayList<>();

        final String date = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();


        // The ID array is copied from IDs in list order, so index still points at ID.
        String[] idArray = new String[IDs.size()];
        if(startDate == null) {
            startDate = new ArrayList<>();
        }
        for (int i = 0; i < idArray.length; i++ ) {
            idArray[i] = IDs.get(i);
            startDate.add(date);
        }

        bundle.putInt("index", index);
        bundle.putStringArray("ID_Array", idArray);
        bundle.putStringArrayList("startDateArray", (ArrayList<String>)startDate);

        bundle.putIntegerArrayList("selectDate", selectDate);
        bundle.putString("diary_id", ID);
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_DIARY_EDIT);
    }

    public void createNewEvent() {
        // Opens the event editor with -1 as event_id and the current day, the same form
        // createNewDiary uses for diary_id.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.event.EventEditActivity");

        ArrayList<Integer> selectDate = new ArrayList<>();
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("selectDate", selectDate);
        bundle.putString("event_id", "-1");
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_EVENT_EDIT);
    }

    public void ViewEvent(String ID, int index, String startRepeatDate, String endRepeatDate, List<String> IDs, List<String> startRepeatDateS, List<String> endRepeatDateS) {
        // Opens the event editor on one occurrence. startRepeatDate and endRepeatDate are the
        // tapped row's values from the two date lists, which travel in full along with the ID
        // array and the index.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.event.EventEditActivity");


        ArrayList<Integer> selectDate = new ArrayList<>();
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();

        String[] idArray = new String[IDs.size()];
        for (int i = 0; i < idArray.length; i++ ) {
            idArray[i] = IDs.get(i);
        }

        bundle.putInt("index", index);
        bundle.putStringArray("ID_Array", idArray);
        // The casts need the adapter getters to return ArrayList instances; any other List type
        // throws ClassCastException here.
        bundle.putStringArrayList("startRepeatDateArray", (ArrayList<String>)startRepeatDateS);
        bundle.putStringArrayList("endRepeatDateArray", (ArrayList<String>)endRepeatDateS);

        bundle.putString("startRepeatDate", startRepeatDate);
        bundle.putString("endRepeatDate", endRepeatDate);
        bundle.putIntegerArrayList("selectDate", selectDate);
        bundle.putString("event_id", ID);
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_EVENT_EDIT);
    }

    public void backToLastActivity() {
        // Returns the current day as the "selectDate" result and also writes it into
        // CalendarMainActivity's static date fields, so the day reaches that screen either way.
        // setResult comes before finish so that the result is delivered.
        Intent intent = new Intent();
        ArrayList<Integer> selectDate = new ArrayList<>();
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("selectDate", selectDate);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        CalendarMainActivity.current_year = current_year;
        CalendarMainActivity.current_month = current_month;
        CalendarMainActivity.current_day = current_day;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to backToLastActivity so that the day travels back.
        // Returning true keeps the default handling from closing the activity without a result.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                backToLastActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goToInApp() {
        // Opens the purchase screen for the openDiaryAdd item with show 0. It is started without a
        // request code, so nothing here reacts when it closes.
        Intent intent = new Intent();
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");

        Bundle bundle = new Bundle();
        bundle.putInt("show", 0);
        bundle.putString("buyItem", "openDiaryAdd");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's ID. Each of the ten buttons wired in onCreate has its own
     * case.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.daylist_back:
                    backToLastActivity();

                    break;
                case R.id.daylist_add_event:
                    createNewEvent();
                    break;

                case R.id.daylist_add_diary:
                    // When CalendarSettings.getCalendar returns true, the editor opens without the
                    // diary count being checked.
                    if(CalendarSettings.getCalendar(mContext)) {
                        createNewDiary();
                        break;
                    }
                    DatabaseHelper dbb = new DatabaseHelper(mContext, null, null, 1);
                    dbb.setTable("diary");
                    dbb.createTable();
                    // Counts every diary row, not only the current day's. The purchase screen
                    // opens instead of the editor when openDiaryAdd is false and the count is 1000
                    // or more.
                    final int diaryTotalCount = dbb.getCount();
                    dbb.close();

                    if(!BuySettings.openDiaryAdd && diaryTotalCount >= 1000) {
                        //go to inapp
                        goToInApp();
                    } else {
                        createNewDiary();
                    }

                    break;

                case R.id.daylist_event_expand:
                    // isShown also requires every ancestor to be visible. Each toggle first
                    // scrolls back to the top, then swaps the icon and hides or shows the list. A
                    // GONE list takes no space, so the other list moves up.
                    if(eventListView.isShown()){
                        listScrollView.scrollTo(0,0);
                        evnetExpandButton.setImageResource(R.drawable.daylist_s_2);
                        eventListView.setVisibility(View.GONE);
                    } else {
                        listScrollView.scrollTo(0,0);
                        evnetExpandButton.setImageResource(R.drawable.daylist_s_1);
                        eventListView.setVisibility(View.VISIBLE);
                    }
                    break;


                case R.id.daylist_diary_expand:
                    // Same toggle for the diary list, with its own pair of icons.
                    if(diaryListView.isShown()){
                        listScrollView.scrollTo(0,0);
                        diaryExpandButton.setImageResource(R.drawable.daylist_d_2);
                        diaryListView.setVisibility(View.GONE);
                    } else {
                        listScrollView.scrollTo(0,0);
                        diaryExpandButton.setImageResource(R.drawable.daylist_d_1);
                        diaryListView.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.daylist_tool_today:
                    goToday();
                    break;

                // finish runs right after the month list is started, so that list replaces this
                // screen and no result comes back here.
                case R.id.daylist_goto_month:
                    goToMonthListShow();
                    finish();
                    break;
                case R.id.daylist_goto_nextday:
                    goNextDay();
                    break;
                case R.id.daylist_goto_preday:
                    goPreDay();
                    break;
                case R.id.daylist_tool_edit:
                    // The save icon is chosen by the app's package name and then by width, and the
                    // edit icon by width alone.
                    editMode = !editMode;
                    if(editMode) {
                        if(getApplicationContext().getPackageName().equals("com.pritara.Catlendar")) {
                            editButton.setImageResource(R.drawable.daylist_save_select);
                        } else {
                            if(SystemSettings.getW() == 1080) {
                                editButton.setImageResource(R.drawable.daylist_save_big);
                            } else {
                                editButton.setImageResource(R.drawable.daylist_save);
                            }
                        }
                    } else {
                        if(SystemSettings.getW() == 1080) {
                            editButton.setImageResource(R.drawable.daylist_tool_e_big);
                        } else {
                            editButton.setImageResource(R.drawable.daylist_tool_e);
                        }
                    }

                    // Setting the adapters again makes both ListViews rebuild their rows with or
                    // without delete buttons.
                    mEventListAdapter.showDeleteButton(editMode);
                    mDiaryListAdapter.showDeleteButton(editMode);

                    eventListView.setAdapter(mEventListAdapter);
                    diaryListView.setAdapter(mDiaryListAdapter);
                    break;


            }
        }
    };

    public void showDeleteAlertDialog(int type) {
        // Builds the confirm dialog for the row at deleteIndex. Each button callback reads
        // deleteIndex and isRepeatEvent when it is clicked, not when it is built.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        if(type == EVENT_LIST_DELETE) {
            isRepeatEvent = isRepeatEvent(deleteIndex);
            alertDialogBuilder.setTitle(R.string.delete_title);
            // A repeating event gets two choices, deleteType 1 and 2. A non-repeating event gets a
            // single OK for deleteType 0. The meanings are listed above deleteEventData.
            if(isRepeatEvent > 0) {

                alertDialogBuilder.setPositiveButton(R.string.eventdeletetype0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEventData(deleteIndex, 1, isRepeatEvent);

                    }
                });
                alertDialogBuilder.setNeutralButton(R.string.eventdeletetype1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEventData(deleteIndex, 2, isRepeatEvent);
                    }
                });

            } else {
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEventData(deleteIndex, 0, isRepeatEvent);
                    }
                });
            }

        } else if(type == DIARY_LIST_DELETE) {
            alertDialogBuilder.setTitle(R.string.delete_title);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDiaryData(deleteIndex);
                }
            });
        }

        // Cancel does nothing, leaving the database and the lists as they are.
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.create();
        alertDialogBuilder.show();

    }

    public void deleteDiaryData(int index) {
        // Deletes the diary row at index in the current adapter list, then reloads and reapplies
        // edit mode so the delete buttons stay visible.
        DatabaseHelper diaryDB = new DatabaseHelper(mContext, null, null, 1);
        diaryDB.setTable("diary");
        diaryDB.createTable();

        diaryDB.delete(mDiaryListAdapter.getIDArrayList().get(index));

        diaryDB.close();

        loadDiaryData();

        mDiaryListAdapter.showDeleteButton(editMode);
        diaryListView.setAdapter(mDiaryListAdapter);
    }

    private int isRepeatEvent(int index) {
        // Reads columns 0 and 8 of the event row with this row's ID, and parses the second piece
        // of the joined string as the repeat kind. No match or several matches give 0, which the
        // dialog treats as not repeating.
        DatabaseHelper mEventDB = new DatabaseHelper(mContext, null, null, 1);
        mEventDB.setTable("event");
        mEventDB.createTable();

        String mId = String.valueOf(mEventListAdapter.getIDArrayList().get(index));
        int[] showColum = {0, 8};
        List<Object> list = mEventDB.query(showColum, new String[]{mId}, "_ID=?", null);
        mEventDB.close();
        if(list.size() == 1) {
            String string = (String) list.get(0);
            String[] id_repeat = string.split("pritara_split");
            int isRepeat = Integer.parseInt( id_repeat[1] );
            return isRepeat;
        }
        return 0;
    }

    private int queryFinishEvent(String ID, String queryDate, String startDate) {
        // Returns 1 only when exactly one event_finish row matches the event ID, the finish_date
        // and the start_date. No match, or two or more matches, give 0.
        DatabaseHelper mFinEventDB = new DatabaseHelper(mContext, null, null, 1);
        mFinEventDB.setTable("event_finish");
        mFinEventDB.createTable();

        List<Object> list = mFinEventDB.query( new int[]{1, 2}, null, "( event_id == '"+ID+"'  AND finish_date == '"+queryDate+"' AND start_date == '"+startDate+"' )", null );
        mFinEventDB.close();

        if(list.size() == 1){
            return 1;
        }
        return 0;
    }

    private void addFinishEvent(int index) {
        // Stores a finish mark for the row at index. The values are a placeholder, the event ID,
        // the row's show date, its start date, and the show date as a yyyyMMdd number.
        // deleteFinishEvent matches the same show and start values against finish_date and
        // start_date.
        DatabaseHelper mFinEventDB = new DatabaseHelper(mContext, null, null, 1);
        mFinEventDB.setTable("event_finish");
        mFinEventDB.createTable();

        final String mId = String.valueOf(mEventListAdapter.getIDArrayList().get(index));
        final String mShowDate = mEventListAdapter.getshowDateArrayList().get(index);
        final String mStartDate = mEventListAdapter.getstartDateArrayList().get(index);

        ArrayList<String> dataFormat = new ArrayList<>();
        dataFormat.add("null");
        dataFormat.add(mId);
        dataFormat.add(mShowDate);
        dataFormat.add(mStartDate);

        // finish date as yyyyMMdd number
        String[] queryDateRepeat = mShowDate.split("-");
        // The number lets deleteFinishEvent drop every mark after a new repeat end with a single
        // comparison. A show date of year Y, month 3, day 5 gives Y*10000+305.
        int dyear = Integer.parseInt(queryDateRepeat[0]);
        int dmonth = Integer.parseInt(queryDateRepeat[1]);
        int ddate = Integer.parseInt(queryDateRepeat[2]);
        int queryDateSum = dyear*10000+dmonth*100+ddate;
        dataFormat.add(String.valueOf(queryDateSum));
        mFinEventDB.insert(dataFormat);

        mFinEventDB.close();
    }

    private void deleteFinishEvent(int index, boolean isAll, int repeatDateSum) {
        // With isAll, every mark of the event is removed. Otherwise, a non-zero repeatDateSum
        // removes the marks whose finish_date_sum is above it, and 0 removes only the mark for
        // this row's show and start dates.
        DatabaseHelper mFinEventDB = new DatabaseHelper(mContext, null, null, 1);
        mFinEventDB.setTable("event_finish");
        mFinEventDB.createTable();

        String mId = mEventListAdapter.getIDArrayList().get(index);
        if(isAll) {
            String commandUse = "( event_id == '{$E}' )";
            commandUse = commandUse.replace("{$E}", mId);
            mFinEventDB.deleteUseCommand(commandUse);
        } else {
            final String mShowDate = mEventListAdapter.getshowDateArrayList().get(index);
            final String mStartDate = mEventListAdapter.getstartDateArrayList().get(index);

            String commandUse = "( event_id == '{$E}' AND finish_date == '{$SD}' AND start_date == '{$TD}' )";
            // The sum-based form replaces the exact-match form whenever a repeat end is passed.
            if(repeatDateSum != 0)
                commandUse = "( event_id == '{$E}' AND finish_date_sum > '{$BD}' )";

            // replace leaves alone any placeholder missing from the chosen template, so all four
            // replacements can run on either form.
            commandUse = commandUse.replace("{$E}", mId);
            commandUse = commandUse.replace("{$SD}", mShowDate);
            commandUse = commandUse.replace("{$TD}", mStartDate);
            commandUse = commandUse.replace("{$BD}", String.valueOf(repeatDateSum));

            mFinEventDB.deleteUseCommand(commandUse);
        }
         mFinEventDB.close();
    }

    /**
     * A deletion counts when a row has both start_date and delete_date equal to startDate; a
     * deletion stored twice, as ending the repeat may do, counts too.
     */
    private boolean isRepeatDeleteEvent(String ID, String startDate, String queryDate) {
        DatabaseHelper repeatDelDB = new DatabaseHelper(mContext, null, null, 1);
        repeatDelDB.setTable("event_repeat_delete");
        repeatDelDB.createTable();

        List<Object> list = repeatDelDB.query( new int[]{0}, null, "( event_id == '"+ID+"'  AND start_date == '"+startDate+"' AND delete_date == '"+startDate+"' )", null );
        repeatDelDB.close();

        if(list.size() >= 1){
            return true;
        }

        return false;
    }

    /*
        deleteType
        0 = delete the whole event
        1 = delete this repeat only
        2 = end the repeat before this one
     */
    private void deleteEventData(int index, int deleteType, int repeatType) {
        // Reads the row's values from the adapter lists by index, so it must run against the lists
        // of the latest load. Every branch reloads the event list at its end.
        String ID = mEventListAdapter.getIDArrayList().get(index);
        String startDate = mEventListAdapter.getstartDateArrayList().get(index);
        String endDate = mEventListAdapter.getendDateArrayList().get(index);
        String eventStartDate = mEventListAdapter.getDateArrayList().get(index);
        String showDate = mEventListAdapter.getshowDateArrayList().get(index);

        // Equal start and end values mean a one-day row. Other rows take the branch further down,
        // which also accounts for the row's length when cutting a repeat.
        if(startDate.equals(endDate)) {
            // Deletes the event row, every finish mark, and its reminder and alarm.
            if(deleteType == 0) {
                DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
                eventDB.setTable("event");
                eventDB.createTable();
                eventDB.delete(ID);
                eventDB.close();

                deleteFinishEvent(index, true, 0);
                RemindShowActivity.deleteRemind(ID, mContext);
                RemindShowActivity.stopAlarmService(ID, mContext);
                loadEventData();
                mEventListAdapter.showDeleteButton(editMode);
                eventListView.setAdapter(mEventListAdapter);
            } else if(deleteType == 1) {
                // Hides one occurrence by inserting a deletion row whose start_date and
                // delete_date both equal the row's start value, the form isRepeatDeleteEvent
                // matches.
                DatabaseHelper repeatDelDB = new DatabaseHelper(mContext, null, null, 1);
                repeatDelDB.setTable("event_repeat_delete");
                repeatDelDB.createTable();

                /*
                    delete event table
                    event_id STRING
                    start_date STRING
                    delete_date STRING
                 */

                //add data

                String mID = String.valueOf(ID);
                ArrayList<String> dataFormat = new ArrayList<>();
                dataFormat.add("null");
                dataFormat.add(mID);
                dataFormat.add(startDate);
                dataFormat.add(startDate);

                repeatDelDB.insert(dataFormat);
                repeatDelDB.close();

                loadEventData();
                mEventListAdapter.showDeleteButton(editMode);
                eventListView.setAdapter(mEventListAdapter);
            } else if(deleteType == 2) {
                // repeat delete all
                // move end repeat

                String mID = String.valueOf(ID);
                // Starts from the row's start date at local midnight and steps back one period
                // according to the repeat kind. Weekly from month 3 day 15 gives month 3 day 8.
                // Monthly from month 3 day 31 gives the last day of month 2, because Calendar.add
                // clamps the day to the month's length.
                String[] select = startDate.split("-");
                int syear = Integer.parseInt(select[0]);
                int smonth = Integer.parseInt(select[1]);
                int sdate = Integer.parseInt(select[2]);

                Calendar mStartDateHead = Calendar.getInstance();
                mStartDateHead.setTimeInMillis(System.currentTimeMillis());
                mStartDateHead.set(Calendar.YEAR, syear);
                mStartDateHead.set(Calendar.MONTH, smonth-1);
                mStartDateHead.set(Calendar.DATE, sdate);
                mStartDateHead.set(Calendar.HOUR_OF_DAY, 0);
                mStartDateHead.set(Calendar.MINUTE, 0);
                mStartDateHead.set(Calendar.SECOND, 0);
                mStartDateHead.set(Calendar.MILLISECOND, 0);

                String queryEndDateString = "";
                // If the row starts on the event's own start day, queryEndDateString stays empty and
                // the whole event is deleted below. Otherwise the repeat is cut to end one period
                // before startDate.
                if(!eventStartDate.equals(startDate)) {

                    switch(repeatType) {

                        case 1:
                            mStartDateHead.add(Calendar.DATE, -1);
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            break;
                        case 2:
                            mStartDateHead.add(Calendar.DATE, -7);
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            break;
                        case 3:
                            mStartDateHead.add(Calendar.DATE, -14);
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            break;
                        case 4:
                            mStartDateHead.add(Calendar.MONTH, -1);
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            break;
                        case 5:
                            mStartDateHead.add(Calendar.YEAR, -1);
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            break;
                        default:
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            break;
                    }
                }

                // Removes the event completely: its row, all its deletion rows, all its finish
                // marks, and its reminder and alarm.
                if(queryEndDateString.equals("")) {
                    DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
                    eventDB.setTable("event");
                    eventDB.createTable();
                    eventDB.delete(ID);
                    eventDB.close();

                    DatabaseHelper deleteEventDB = new DatabaseHelper(mContext, null, null, 1);
                    deleteEventDB.setTable("event_repeat_delete");
                    deleteEventDB.createTable();
                    String commandUse = "( event_id == '{$E}' )";
                    commandUse = commandUse.replace("{$E}", mID);
                    deleteEventDB.deleteUseCommand(commandUse);
                    deleteEventDB.close();

                    deleteFinishEvent(index, true, 0);

                    RemindShowActivity.deleteRemind(ID, mContext);
                    RemindShowActivity.stopAlarmService(ID, mContext);

                } else {
                    // Stores the new end both as text in repeat_period and as a yyyyMMdd number in
                    // repeat_date_sum. The query filter then drops this event for days after the
                    // new end, and finish marks after it are removed.
                    String[] queryEndDateRepeat = queryEndDateString.split("-");
                    int yyyy = Integer.parseInt(queryEndDateRepeat[0]);
                    int MM = Integer.parseInt(queryEndDateRepeat[1]);
                    int dd = Integer.parseInt(queryEndDateRepeat[2]);

                    int endDateSum = yyyy*10000+MM*100+dd;

                    DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
                    eventDB.setTable("event");
                    eventDB.createTable();

                    List<String> updateTitle = new ArrayList<>();
                    updateTitle.clear();
                    updateTitle.add("repeat_period");
                    updateTitle.add("repeat_date_sum");

                    List<String> updateValues = new ArrayList<>();
                    updateValues.clear();
                    updateValues.add(queryEndDateString);
                    updateValues.add(String.valueOf(endDateSum));

                    eventDB.update( mID, updateTitle, updateValues );
                    eventDB.close();

                    deleteFinishEvent(index, false, endDateSum);
                }
                loadEventData();
                mEventListAdapter.showDeleteButton(editMode);
                eventListView.setAdapter(mEventListAdapter);


            }
        } else {
            // Same full delete as in the one-day branch.
            if(deleteType == 0) {
                DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
                eventDB.setTable("event");
                eventDB.createTable();
                eventDB.delete(ID);
                eventDB.close();

                deleteFinishEvent(index, true, 0);
                RemindShowActivity.deleteRemind(ID, mContext);
                RemindShowActivity.stopAlarmService(ID, mContext);
                loadEventData();
                mEventListAdapter.showDeleteButton(editMode);
                eventListView.setAdapter(mEventListAdapter);

            } else if(deleteType == 1) {

                DatabaseHelper repeatDelDB = new DatabaseHelper(mContext, null, null, 1);
                repeatDelDB.setTable("event_repeat_delete");
                repeatDelDB.createTable();

                /*
                    delete event table
                    event_id STRING
                    start_date STRING
                    delete_date STRING
                 */

                //add data

                String mID = String.valueOf(ID);
                ArrayList<String> dataFormat = new ArrayList<>();
                dataFormat.add("null");
                dataFormat.add(mID);
                dataFormat.add(startDate);
                dataFormat.add(startDate);

                repeatDelDB.insert(dataFormat);
                repeatDelDB.close();

                loadEventData();
                mEventListAdapter.showDeleteButton(editMode);
                eventListView.setAdapter(mEventListAdapter);
            } else if(deleteType == 2) {
                // repeat delete all
                // move end repeat

                String mID = String.valueOf(ID);
                // The row lasts diffDay+1 days, where diffDay is the number of whole days from
                // startDate to endDate, found with the same UTC DAY_OF_YEAR method
                // queryRepeatEvent uses.
                String[] start = startDate.split("-");
                String[] end = endDate.split("-");

                int dyear = Integer.parseInt(start[0]);
                int dmonth = Integer.parseInt(start[1]);
                int ddate = Integer.parseInt(start[2]);

                int eyear = Integer.parseInt(end[0]);
                int emonth = Integer.parseInt(end[1]);
                int edate = Integer.parseInt(end[2]);

                // init start and end day
                Calendar mStartDateHead = Calendar.getInstance();
                mStartDateHead.setTimeInMillis(System.currentTimeMillis());
                mStartDateHead.set(Calendar.YEAR, dyear);
                mStartDateHead.set(Calendar.MONTH, dmonth-1);
                mStartDateHead.set(Calendar.DATE, ddate);
                mStartDateHead.set(Calendar.HOUR_OF_DAY, 0);
                mStartDateHead.set(Calendar.MINUTE, 0);
                mStartDateHead.set(Calendar.SECOND, 0);
                mStartDateHead.set(Calendar.MILLISECOND, 0);

                Calendar mEndDateHead = Calendar.getInstance();
                mEndDateHead.setTimeInMillis(System.currentTimeMillis());
                mEndDateHead.set(Calendar.YEAR, eyear);
                mEndDateHead.set(Calendar.MONTH, emonth-1);
                mEndDateHead.set(Calendar.DATE, edate);
                mEndDateHead.set(Calendar.HOUR_OF_DAY, 0);
                mEndDateHead.set(Calendar.MINUTE, 0);
                mEndDateHead.set(Calendar.SECOND, 0);
                mEndDateHead.set(Calendar.MILLISECOND, 0);

                long mSDMillis = mStartDateHead.getTimeInMillis();
                long mEDMillis = mEndDateHead.getTimeInMillis();

                Calendar mDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                mDiffDay.setTimeInMillis(Math.round((mEDMillis - mSDMillis) / 86400000d) * 86400000);

                // addRepeatDate counts the days from startDate through the new end. Those days get
                // deletion rows below, so occurrences starting on them stay hidden even though the
                // shortened repeat still reaches them.
                int addRepeatDate = 0;
                int diffDay = mDiffDay.get(Calendar.DAY_OF_YEAR) - 1;


                String queryEndDateString = "";
                if(!eventStartDate.equals(startDate)) {
                    switch(repeatType) {
                        case 1:
                            // Example: daily repeat with a 3-day row from day 20, so diffDay is 2.
                            // The new end is day 21, one day after the start, so addRepeatDate is
                            // 2 and days 20 and 21 get deletion rows. A weekly row of the same
                            // length gets a new end 5 days before day 20, earlier than the start,
                            // so addRepeatDate stays 0.
                            mStartDateHead.add(Calendar.DATE, -1+diffDay);
                            long mQSDMillis = mStartDateHead.getTimeInMillis();
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            if(mQSDMillis >= mSDMillis) {
                                Calendar mQDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                mQDiffDay.setTimeInMillis(Math.round((mQSDMillis - mSDMillis) / 86400000d) * 86400000);
                                addRepeatDate = mQDiffDay.get(Calendar.DAY_OF_YEAR);
                            }

                            break;
                        case 2:
                            mStartDateHead.add(Calendar.DATE, -7+diffDay);
                            mQSDMillis = mStartDateHead.getTimeInMillis();
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            if(mQSDMillis >= mSDMillis) {
                                Calendar mQDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                mQDiffDay.setTimeInMillis(Math.round((mQSDMillis - mSDMillis) / 86400000d) * 86400000);
                                addRepeatDate = mQDiffDay.get(Calendar.DAY_OF_YEAR);
                            }
                            break;
                        case 3:
                            mStartDateHead.add(Calendar.DATE, -14+diffDay);
                            mQSDMillis = mStartDateHead.getTimeInMillis();
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            if(mQSDMillis >= mSDMillis) {
                                Calendar mQDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                mQDiffDay.setTimeInMillis(Math.round((mQSDMillis - mSDMillis) / 86400000d) * 86400000);
                                addRepeatDate = mQDiffDay.get(Calendar.DAY_OF_YEAR);
                            }
                            break;
                        case 4:
                            // Monthly and yearly rows step back a whole month or year, clamped by
                            // Calendar.add, and then forward by diffDay.
                            mStartDateHead.add(Calendar.MONTH, -1);
                            mStartDateHead.add(Calendar.DATE, diffDay);

                            mQSDMillis = mStartDateHead.getTimeInMillis();
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            if(mQSDMillis >= mSDMillis) {
                                Calendar mQDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                mQDiffDay.setTimeInMillis(Math.round((mQSDMillis - mSDMillis) / 86400000d) * 86400000);
                                addRepeatDate = mQDiffDay.get(Calendar.DAY_OF_YEAR);
                            }
                            break;
                        case 5:
                            mStartDateHead.add(Calendar.YEAR, -1);
                            mStartDateHead.add(Calendar.DATE, diffDay);

                            mQSDMillis = mStartDateHead.getTimeInMillis();
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            if(mQSDMillis >= mSDMillis) {
                                Calendar mQDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                mQDiffDay.setTimeInMillis(Math.round((mQSDMillis - mSDMillis) / 86400000d) * 86400000);
                                addRepeatDate = mQDiffDay.get(Calendar.DAY_OF_YEAR);
                            }
                            break;
                        default:
                            mQSDMillis = mStartDateHead.getTimeInMillis();
                            queryEndDateString = Constant.convertToYYYY_MM_DD(mStartDateHead.get(Calendar.YEAR), mStartDateHead.get(Calendar.MONTH)+1, mStartDateHead.get(Calendar.DATE));
                            if(mQSDMillis >= mSDMillis) {
                                Calendar mQDiffDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                mQDiffDay.setTimeInMillis(Math.round((mQSDMillis - mSDMillis) / 86400000d) * 86400000);
                                addRepeatDate = mQDiffDay.get(Calendar.DAY_OF_YEAR);
                            }
                            break;
                    }

                }

                // Same full removal as the one-day branch when the new end is empty.
                if(queryEndDateString.equals("")) {
                    DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
                    eventDB.setTable("event");
                    eventDB.createTable();
                    eventDB.delete(ID);
                    eventDB.close();

                    DatabaseHelper deleteEventDB = new DatabaseHelper(mContext, null, null, 1);
                    deleteEventDB.setTable("event_repeat_delete");
                    deleteEventDB.createTable();
                    String commandUse = "( event_id == '{$E}' )";
                    commandUse = commandUse.replace("{$E}", mID);
                    deleteEventDB.deleteUseCommand(commandUse);
                    deleteEventDB.close();

                    deleteFinishEvent(index, true, 0);

                    RemindShowActivity.deleteRemind(ID, mContext);
                    RemindShowActivity.stopAlarmService(ID, mContext);


                } else {
                    String[] queryEndDateRepeat = queryEndDateString.split("-");
                    int yyyy = Integer.parseInt(queryEndDateRepeat[0]);
                    int MM = Integer.parseInt(queryEndDateRepeat[1]);
                    int dd = Integer.parseInt(queryEndDateRepeat[2]);

                    int endDateSum = yyyy*10000+MM*100+dd;

                    DatabaseHelper eventDB = new DatabaseHelper(mContext, null, null, 1);
                    eventDB.setTable("event");
                    eventDB.createTable();

                    List<String> updateTitle = new ArrayList<>();
                    updateTitle.clear();
                    updateTitle.add("repeat_period");
                    updateTitle.add("repeat_date_sum");

                    List<String> updateValues = new ArrayList<>();
                    updateValues.clear();
                    updateValues.add(queryEndDateString);
                    updateValues.add(String.valueOf(endDateSum));

                    eventDB.update( mID, updateTitle, updateValues );
                    eventDB.close();

                    deleteFinishEvent(index, false, endDateSum);
                    DatabaseHelper repeatDelDB = new DatabaseHelper(mContext, null, null, 1);
                    repeatDelDB.setTable("event_repeat_delete");
                    repeatDelDB.createTable();

                    // One deletion row per day starting at startDate, addRepeatDate rows in all,
                    // each with its day as start_date and delete_date, as isRepeatDeleteEvent reads them.
                    for(int i = 0; i < addRepeatDate; i++) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(mSDMillis);
                        cal.add(Calendar.DATE, i);
                        String mDeleteRepeatDate =  Constant.convertToYYYY_MM_DD(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE));
                        ArrayList<String> dataFormat = new ArrayList<>();
                        dataFormat.add("null");
                        dataFormat.add(mID);
                        dataFormat.add(mDeleteRepeatDate);
                        dataFormat.add(mDeleteRepeatDate);
                        repeatDelDB.insert(dataFormat);
                    }
                    repeatDelDB.close();



                }
                loadEventData();
                mEventListAdapter.showDeleteButton(editMode);
                eventListView.setAdapter(mEventListAdapter);
            }


        }

    }

    /**
     * Receives row actions from both adapters by message code. A delete request stores its index
     * and opens the dialog. A check toggle writes or removes a finish mark without reloading the
     * list.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DayListShowActivity.EVENT_LIST_DELETE:
                    deleteIndex = msg.arg1;
                    showDeleteAlertDialog(DayListShowActivity.EVENT_LIST_DELETE);
                    break;

                case DayListShowActivity.DIARY_LIST_DELETE:
                    deleteIndex = msg.arg1;
                    showDeleteAlertDialog(DayListShowActivity.DIARY_LIST_DELETE);
                    break;

                // arg2 equal to 1 adds a mark. Any other value removes the exact mark for this
                // row's show and start dates, as deleteFinishEvent does with repeatDateSum 0.
                case DayListShowActivity.EVENT_LIST_CHECKED:
                    int checkIndex = msg.arg1;
                    int finishFlag = msg.arg2;
                    if(finishFlag == 1) {
                        addFinishEvent(checkIndex);
                    } else {
                        deleteFinishEvent(checkIndex, false, 0);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only editor results with RESULT_OK refresh the screen; a cancelled editor leaves the
        // lists as they were. When data is present, its "selectDate" list replaces the current day
        // before the reload, and data must then carry that list.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {

            case CALL_DIARY_EDIT:
                if(resultCode == RESULT_OK) {
                    if(data != null) {
                        ArrayList<Integer> result = data.getExtras().getIntegerArrayList("selectDate");
                        current_year = result.get(0);
                        current_month = result.get(1);
                        current_day = result.get(2);
                        selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year, current_month, current_day));

                    }
                    // Both lists reload after either editor, and edit mode is reapplied because
                    // init and setAdapter rebuild the rows.
                    loadEventData();
                    loadDiaryData();
                    mEventListAdapter.showDeleteButton(editMode);
                    eventListView.setAdapter(mEventListAdapter);
                    mDiaryListAdapter.showDeleteButton(editMode);
                    diaryListView.setAdapter(mDiaryListAdapter);
                }
                break;

            // Same handling as the diary editor result.
            case CALL_EVENT_EDIT:
                if(resultCode == RESULT_OK) {
                    if(data != null) {
                        ArrayList<Integer> result = data.getExtras().getIntegerArrayList("selectDate");
                        current_year = result.get(0);
                        current_month = result.get(1);
                        current_day = result.get(2);
                        selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year, current_month, current_day));
                    }
                    loadEventData();
                    loadDiaryData();
                    mEventListAdapter.showDeleteButton(editMode);
                    eventListView.setAdapter(mEventListAdapter);
                    mDiaryListAdapter.showDeleteButton(editMode);
                    diaryListView.setAdapter(mDiaryListAdapter);
                }
                break;

        }
    }
}
