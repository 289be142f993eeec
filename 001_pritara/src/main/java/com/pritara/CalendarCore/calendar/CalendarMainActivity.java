package com.pritara.CalendarCore.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diary.DiaryEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.listResult.MoreDaysListShowActivity;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.settings.SelectBackgroundActivity;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The month screen: a CalendarControlView with the month's events, diaries, lunar dates and
 * festivals. A tap opens the day list, a drag across days the list of those days.
 */
public class CalendarMainActivity extends Activity {
	/** Message from CalendarControlView: a tap or a drag has ended. */
	public static final int SELECT_DAYS = 1;
	/** Message from MyAlarmService's every-day alarm: the date has changed. */
	public static final int NEW_DAY = 2;

	public final int CALL_DAY_LIST = 1;
	public final int CALL_MORE_DAYS = 2;

	/**
	 * The month shown, current_month 1-12. The day list and month list write the date they
	 * were showing here before they finish.
	 */
	public static int current_year = 0;
	public static int current_month = 0;
	public static int current_day = 0;

	public static Handler myHandler;

	CalendarControlView calendarView;
	ViewGroup mLayout;
	ViewGroup weekLayout;
	TextView monthTitle;

	/** Date of the grid's first cell. */
	Calendar firstDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The month view reads the screen size when it is inflated.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		SystemSettings.setCurrentWH(displaymetrics.widthPixels, displaymetrics.heightPixels);

		// The flags are loaded here too, for when this screen is restored without the splash.
		SharedPreferences set = getSharedPreferences("Preference", MODE_PRIVATE);
		CalendarSettings.isStartBySunday = set.getBoolean("startbysunday", true);
		CalendarSettings.isLunar = set.getBoolean("lunar", false);
		CalendarSettings.isHoliday = set.getBoolean("holiday", false);

		if(SystemSettings.getW() == 1080) {
			setContentView(R.layout.calendar_main_big);
		} else {
			setContentView(R.layout.calendar_main);
		}

		mLayout = (ViewGroup)findViewById(R.id.root_layout);
		weekLayout = (ViewGroup)findViewById(R.id.calendar_week_layout);
		monthTitle = (TextView)findViewById(R.id.calendar_month_title);
		calendarView = (CalendarControlView)findViewById(R.id.calendar_control_view);

		findViewById(R.id.calendar_prev_month).setOnClickListener(mOnClickListener);
		findViewById(R.id.calendar_next_month).setOnClickListener(mOnClickListener);
		findViewById(R.id.calendar_today).setOnClickListener(mOnClickListener);
		findViewById(R.id.calendar_settings).setOnClickListener(mOnClickListener);
		findViewById(R.id.calendar_search).setOnClickListener(mOnClickListener);
		findViewById(R.id.calendar_quickmemo).setOnClickListener(mOnClickListener);

		// The grid is sized like the other screens' views: the dimensions scaled by the zoom,
		// except at exactly 320x480. setHandler goes after setLayout, as it measures the cells.
		if(SystemSettings.getW() != 320 || SystemSettings.getH() != 480) {
			ViewGroup.LayoutParams p = calendarView.getLayoutParams();
			p.width = (int)(getResources().getDimension(R.dimen.controlview_width) * SystemSettings.getZoomXSize());
			p.height = (int)(getResources().getDimension(R.dimen.controlview_height) * SystemSettings.getZoomYSize());
			calendarView.setLayoutParams(p);
			// The weekday names stand over the grid's columns.
			weekLayout.getLayoutParams().width = p.width;
			calendarView.setLayout(p.width, p.height);
		}
		myHandler = new MyHandler();
		calendarView.setHandler(myHandler);

		// The every-day alarm sends NEW_DAY; it is otherwise only set on boot and clock changes.
		RemindShowActivity.setEveryDayAlarm(this);

		Calendar today = Calendar.getInstance();
		current_year = today.get(Calendar.YEAR);
		current_month = today.get(Calendar.MONTH)+1;
		current_day = today.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Screens started from here can change the date, the settings and the data, so the month is
	 * drawn again each time this screen comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showMonth();
	}

	@Override
	protected void onDestroy() {
		myHandler = null;
		super.onDestroy();
	}

	/**
	 * The day list and month list return the date they were showing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			ArrayList<Integer> result = data.getExtras().getIntegerArrayList("selectDate");
			if(result != null) {
				current_year = result.get(0);
				current_month = result.get(1);
				current_day = result.get(2);
			}
		}
	}

	/**
	 * Draws the month current_year/current_month with its background, weekday names, events,
	 * diaries, lunar dates and festivals.
	 */
	public void showMonth() {
		Calendar today = Calendar.getInstance();
		boolean isTodayMonth = today.get(Calendar.YEAR) == current_year && today.get(Calendar.MONTH)+1 == current_month;

		Calendar c = new GregorianCalendar(current_year, current_month-1, 1);
		int startDay = c.get(Calendar.DAY_OF_WEEK);
		int numDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, -1);
		int lastMonthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		monthTitle.setText(Constant.convertToYYYY_MM(current_year, current_month));
		mLayout.setBackgroundResource(SelectBackgroundActivity.loadBackgroundSetting(this, current_month));
		for(int i = 0; i < 7; i++) {
			int week = CalendarSettings.isStartBySunday ? i : (i+1)%7;
			((TextView)weekLayout.getChildAt(i)).setText(R.string.week_name0 + week);
		}

		calendarView.setToayMonth(isTodayMonth);
		calendarView.setDays(isTodayMonth, current_month, today.get(Calendar.DAY_OF_MONTH), startDay, numDays, lastMonthDays);

		// The leading cells belong to the previous month.
		int lead = calendarView.getlastMonthIndex();
		firstDay = new GregorianCalendar(current_year, current_month-1, 1-lead);

		SharedPreferences set = getSharedPreferences("Preference", MODE_PRIVATE);
		int festival = set.getInt("festival", R.id.fest_radio2);
		int festivalSet = 2;
		if(festival == R.id.fest_radio0) {
			festivalSet = 0;
		} else if(festival == R.id.fest_radio1) {
			festivalSet = 1;
		}

		ChineseCalendarGB chineseCalendar = new ChineseCalendarGB();
		chineseCalendar.setGregorian(current_year, current_month, 1);
		chineseCalendar.computeChineseFields();
		chineseCalendar.computeSolarTerms();

		ArrayList<String> chineseDate = new ArrayList<>();
		ArrayList<String> festivalDate = new ArrayList<>();
		ArrayList<Boolean> hasDiary = new ArrayList<>();

		DatabaseHelper diaryDB = new DatabaseHelper(this, null, null, 1);
		diaryDB.setTable("diary");
		diaryDB.createTable();
		for(int i = 0; i < 42; i++) {
			Calendar day = cellDay(i+1);
			int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
			if(day.get(Calendar.MONTH)+1 == current_month) {
				chineseDate.add(chineseCalendar.getChineseDayString(dayOfMonth));
				festivalDate.add(chineseCalendar.getFestival(dayOfMonth, festivalSet));
			} else {
				chineseDate.add("");
				festivalDate.add("");
			}
			String[] parameter = { Constant.convertToYYYY_MM_DD(day.get(Calendar.YEAR), day.get(Calendar.MONTH)+1, dayOfMonth) };
			hasDiary.add(diaryDB.query(new int[]{0}, parameter, "start_date=?", null).size() > 0);
		}
		diaryDB.close();

		calendarView.setChineseDate(chineseDate);
		calendarView.setfestivalDate(festivalDate);
		calendarView.sethasDiary(hasDiary);
		loadEventTitles();
		calendarView.invalidate();
	}

	/**
	 * Date of cell n, 1-42 as the view numbers them.
	 */
	public Calendar cellDay(int n) {
		Calendar day = (Calendar)firstDay.clone();
		day.add(Calendar.DATE, n-1);
		return day;
	}

	/**
	 * Gives the view the first three events of each cell, title and category colour. A
	 * repeating event (repeat 1 daily, 2 weekly, 3 every two weeks, 4 monthly, 5 yearly) is on a
	 * day when one of its occurrences covers it and that occurrence was not deleted alone.
	 */
	public void loadEventTitles() {
		ArrayList<String> title1 = new ArrayList<>();
		ArrayList<String> title2 = new ArrayList<>();
		ArrayList<String> title3 = new ArrayList<>();
		ArrayList<Integer> color1 = new ArrayList<>();
		ArrayList<Integer> color2 = new ArrayList<>();
		ArrayList<Integer> color3 = new ArrayList<>();
		for(int i = 0; i < 42; i++) {
			title1.add("");
			title2.add("");
			title3.add("");
			color1.add(0);
			color2.add(0);
			color3.add(0);
		}

		Calendar last = cellDay(42);
		String firstSum = String.valueOf(firstDay.get(Calendar.YEAR)*10000 + (firstDay.get(Calendar.MONTH)+1)*100 + firstDay.get(Calendar.DATE));
		String lastSum = String.valueOf(last.get(Calendar.YEAR)*10000 + (last.get(Calendar.MONTH)+1)*100 + last.get(Calendar.DATE));

		DatabaseHelper eventDB = new DatabaseHelper(this, null, null, 1);
		eventDB.setTable("event");
		eventDB.createTable();
		List<EventFormat> events = eventDB.queryEvent(new int[]{
						0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
						11, 12, 13, 14, 15, 16, 17, 18, 19, 20
						},
				new String[]{ lastSum, firstSum, lastSum, firstSum },
				"(( repeat == 0 AND start_date_sum <= ? AND end_date_sum >= ? ) OR ( repeat > 0 AND start_date_sum <= ? AND"
						+ " ( repeat_period == '' OR repeat_date_sum == 0 OR repeat_date_sum >= ? )))", null);
		eventDB.close();

		long firstEpochDay = epochDay(firstDay.get(Calendar.YEAR), firstDay.get(Calendar.MONTH)+1, firstDay.get(Calendar.DATE));
		int[] counts = new int[42];
		for(EventFormat event : events) {
			String[] s = event.getStartDate().split("-");
			String[] e = event.getEndDate().split("-");
			int smonth = Integer.parseInt(s[1]);
			int sdate = Integer.parseInt(s[2]);
			long start = epochDay(Integer.parseInt(s[0]), smonth, sdate);
			long span = epochDay(Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2])) - start + 1;
			long repeatEnd = Long.MAX_VALUE;
			if(!event.getRepeatToOneDate().equals("")) {
				String[] r = event.getRepeatToOneDate().split("-");
				repeatEnd = epochDay(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2]));
			}
			int repeat = event.getRepeatSelected();
			List<Object> deleted = null;
			int color = 0;

			for(int i = 0; i < 42; i++) {
				long day = firstEpochDay + i;
				boolean isOn = false;
				if(repeat == 0) {
					isOn = day >= start && day < start + span;
				} else if(day >= start && day <= repeatEnd) {
					// Occurrences that started up to span-1 days before this day cover it.
					for(long occurrence = day; occurrence > day - span && occurrence >= start; occurrence--) {
						Calendar o = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
						o.setTimeInMillis(occurrence * 86400000L);
						boolean isStart = (repeat == 1)
								|| (repeat == 2 && (occurrence - start) % 7 == 0)
								|| (repeat == 3 && (occurrence - start) % 14 == 0)
								|| (repeat == 4 && o.get(Calendar.DATE) == sdate)
								|| (repeat == 5 && o.get(Calendar.MONTH)+1 == smonth && o.get(Calendar.DATE) == sdate);
						if(!isStart) continue;
						if(deleted == null) {
							deleted = queryDeletedRepeats(event.getID());
						}
						String occurrenceDate = Constant.convertToYYYY_MM_DD(o.get(Calendar.YEAR), o.get(Calendar.MONTH)+1, o.get(Calendar.DATE));
						if(!deleted.contains(occurrenceDate + "pritara_split" + occurrenceDate)) {
							isOn = true;
							break;
						}
					}
				}
				if(!isOn || counts[i] == 3) continue;

				if(color == 0) {
					color = queryCategoryColor(event.getCategory());
				}
				if(counts[i] == 0) {
					title1.set(i, event.getTitle());
					color1.set(i, color);
				} else if(counts[i] == 1) {
					title2.set(i, event.getTitle());
					color2.set(i, color);
				} else {
					title3.set(i, event.getTitle());
					color3.set(i, color);
				}
				counts[i]++;
			}
		}

		calendarView.setEventTitle(title1, title2, title3, color1, color2, color3);
	}

	/**
	 * Rows "start_datepritara_splitdelete_date" of the occurrences of an event deleted alone.
	 */
	public List<Object> queryDeletedRepeats(String id) {
		DatabaseHelper repeatDelDB = new DatabaseHelper(this, null, null, 1);
		repeatDelDB.setTable("event_repeat_delete");
		repeatDelDB.createTable();
		List<Object> list = repeatDelDB.query(new int[]{2, 3}, new String[]{ id }, "event_id=?", null);
		repeatDelDB.close();
		return list;
	}

	/**
	 * Colour of an event category, 0 when the title has no row.
	 */
	public int queryCategoryColor(String title) {
		DatabaseHelper db = new DatabaseHelper(this, null, null, 1);
		db.setTable("event_category");
		db.createTable();
		List<Object> list = db.query(new int[]{2}, new String[]{ title }, "title=?", null);
		db.close();

		if(list.size() == 1) {
			return CategoryColors.arrays[Integer.parseInt(((String)list.get(0)).split("pritara_split")[0])];
		}
		return 0;
	}

	/**
	 * Days since 1970-01-01 of a date, month 1-12.
	 */
	static long epochDay(int y, int m, int d) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, m-1, d);
		return c.getTimeInMillis() / 86400000L;
	}

	/**
	 * After a tap or a drag: one day opens the day list, several days the list of those days.
	 */
	public void selectDays() {
		int start = calendarView.getStartDayIndex();
		int end = calendarView.getEndDayIndex();
		if(start > end) {
			int tmp = start;
			start = end;
			end = tmp;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(start == end) {
			Calendar day = cellDay(start);
			ArrayList<Integer> selectDate = new ArrayList<>();
			selectDate.add(day.get(Calendar.YEAR));
			selectDate.add(day.get(Calendar.MONTH)+1);
			selectDate.add(day.get(Calendar.DATE));

			intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.listResult.DayListShowActivity");
			bundle.putIntegerArrayList("selectDate", selectDate);
			intent.putExtras(bundle);
			startActivityForResult(intent, CALL_DAY_LIST);
		} else {
			ArrayList<String> selectDays = new ArrayList<>();
			for(int n = start; n <= end; n++) {
				Calendar day = cellDay(n);
				selectDays.add(Constant.convertToYYYY_MM_DD(day.get(Calendar.YEAR), day.get(Calendar.MONTH)+1, day.get(Calendar.DATE)));
			}

			intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity");
			bundle.putInt("showMode", MoreDaysListShowActivity.MORE_MODE);
			bundle.putStringArrayList("selectDays", selectDays);
			intent.putExtras(bundle);
			startActivityForResult(intent, CALL_MORE_DAYS);
		}
	}

	/**
	 * Moves the shown month by offset months.
	 */
	public void goMonth(int offset) {
		Calendar c = new GregorianCalendar(current_year, current_month-1+offset, 1);
		current_year = c.get(Calendar.YEAR);
		current_month = c.get(Calendar.MONTH)+1;
		current_day = 1;
		showMonth();
	}

	public void goToday() {
		Calendar today = Calendar.getInstance();
		current_year = today.get(Calendar.YEAR);
		current_month = today.get(Calendar.MONTH)+1;
		current_day = today.get(Calendar.DAY_OF_MONTH);
		showMonth();
	}

	/**
	 * Starts a screen that takes today's date as "today".
	 */
	public void startWithToday(String className) {
		Calendar today = Calendar.getInstance();
		ArrayList<Integer> todayDate = new ArrayList<>();
		todayDate.add(today.get(Calendar.YEAR));
		todayDate.add(today.get(Calendar.MONTH)+1);
		todayDate.add(today.get(Calendar.DAY_OF_MONTH));

		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", className);
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("today", todayDate);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calendar_prev_month:
				goMonth(-1);
				break;
			case R.id.calendar_next_month:
				goMonth(1);
				break;
			case R.id.calendar_today:
				goToday();
				break;
			case R.id.calendar_settings:
				startWithToday("com.pritara.CalendarCore.settings.SettingsActivity");
				break;
			case R.id.calendar_search:
				startWithToday("com.pritara.CalendarCore.search.SearchActivity");
				break;
			case R.id.calendar_quickmemo:
				Intent intent = new Intent();
				intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.quickmemo.QuickMemoActivity");
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Places the delete and text icons at the frame of the sticker being edited, as the diary
	 * page does.
	 */
	public static void setStickerFunction(int selectedX, int selectedY, int width, int height, ImageView deleteImage, ImageView textImage, int deleteOffset) {
		DiaryEditActivity.setStickerFunction(selectedX, selectedY, width, height, deleteImage, textImage, deleteOffset);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_DAYS:
				selectDays();
				break;
			case NEW_DAY:
				showMonth();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
