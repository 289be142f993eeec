/*
 * Tests CalendarMainActivity's month grid on a 480x800 dp phone under Robolectric. The tests check
 * which days fill its cells and what each cell carries (event titles and colours, diary marks,
 * lunar and festival labels), how taps and drags on CalendarControlView start the day and
 * multi-day lists, where the header buttons lead, and how the alarm tick moves today. Data goes
 * into DatabaseHelper tables and the "Preference" store before the activity is built, and the
 * month shown is set through the statics current_year and current_month. The default time zone is
 * kept in a field and restored after each test, because one test changes it.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.listResult.MoreDaysListShowActivity;
import com.pritara.CalendarCore.quickmemo.QuickMemoActivity;
import com.pritara.CalendarCore.remind.MyAlarmService;
import com.pritara.CalendarCore.search.SearchActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.settings.SettingsActivity;
import com.pritara.Catlendar.R;

/** The month screen: its month, its days' contents, taps and drags, its buttons and the daily tick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MonthScreenTest {

	Context app;
	SharedPreferences prefs;
	/**
	 * Captured when the test object is built, before any test changes the default.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("Preference", 0);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	static ActivityController<CalendarMainActivity> start() {
		// setup() takes the screen through resume, so its grid is already drawn for the month it
		// opens on.
		return Robolectric.buildActivity(CalendarMainActivity.class,
				new Intent().setClassName("com.pritara.Catlendar", CalendarMainActivity.class.getName())).setup();
	}

	/** Shows year-month as the day list does when it finishes: through the statics, read on resume. */
	static void showMonth(ActivityController<CalendarMainActivity> main, int year, int month) {
		CalendarMainActivity.current_year = year;
		CalendarMainActivity.current_month = month;
		// Setting the statics alone does not redraw the grid; the pause/resume cycle makes the
		// activity read them again.
		main.pause().resume();
	}

	static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.calendar_month_title)).getText().toString();
	}

	/**
	 * Writes an all-day event straight into the event table; createTable runs first so the insert
	 * works on a fresh database. repeat goes to setRepeatSelected: 0 for a one-off, 2 for the
	 * weekly Yoga event below.
	 */
	void addEvent(String title, String category, String start, String end, int repeat) {
		EventFormat event = new EventFormat();
		event.setTitle(title);
		event.setCategory(category);
		event.setStartDate(start);
		event.setEndDate(end);
		event.setAllDay(true);
		event.setRepeatSelected(repeat);
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("event");
		db.createTable();
		// System.nanoTime() gives each row its own id across the calls in one test.
		db.insertEvent(event, String.valueOf(System.nanoTime()), false);
		db.close();
	}

	/** A diary row as DiaryEditActivity.saveContent writes it. */
	void addDiary(String date) {
		// sum is the date's digits alone, e.g. "2024-02-14" gives "20240214".
		String sum = date.replace("-", "");
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("diary");
		db.createTable();
		// The 13 values follow the diary table's column order: the date goes in the second and
		// eighth columns, its digits in the ninth, tenth and thirteenth.
		db.insert(new ArrayList<>(Arrays.asList(String.valueOf(System.nanoTime()), date, "Default", "text", "0",
				"-16777216", "", date, sum, sum, "0", "", sum)));
		db.close();
	}

	static void touch(CalendarControlView view, int action, int cell) {
		// Maps a cell index to a point in that cell: column = cell % 7 in 69 px steps and row =
		// cell / 7 in 100 px steps, plus a 30/50 px offset. Cell 17, for example, is column 3 and
		// row 2, which gives (237, 250).
		float x = (cell % 7) * 69 + 30, y = (cell / 7) * 100 + 50;
		// Down time and event time are both now, with no meta state; one event per call.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static ArrayList<Integer> today() {
		Calendar c = Calendar.getInstance();
		// Month is made 1-based, as the app's date lists and intents use it.
		return new ArrayList<>(Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void monthShowsEventsDiariesLunarAndFestivals() throws Exception {
		// startbysunday false gives a Monday-first week, and festival selects the fest_radio1 set
		// whose labels are checked below.
		prefs.edit().putBoolean("lunar", true).putBoolean("holiday", true).putBoolean("startbysunday", false)
				.putInt("festival", R.id.fest_radio1).commit();
		DatabaseHelper category = new DatabaseHelper(app, null, null, 1);
		category.setTable("event_category");
		category.createTable();
		// A Work category with colour index 3; the Trip event's colour is checked against
		// CategoryColors.arrays[3].
		category.insert(new ArrayList<>(Arrays.asList("null", "Work", "3", "")));
		category.close();
		addEvent("Trip", "Work", "2024-02-10", "2024-02-11", 0);
		// Yoga goes in the first built-in category with repeat 2, starting on Thursday 1 February.
		addEvent("Yoga", app.getString(R.string.category_event_00), "2024-02-01", "2024-02-01", 2);
		addDiary("2024-02-14");
		// A January diary, to show that leading cells of the month before get diary marks too.
		addDiary("2024-01-31");

		ActivityController<CalendarMainActivity> controller = start();
		CalendarMainActivity main = controller.get();
		// The screen opens on the current month; this switches it to February 2024.
		showMonth(controller, 2024, 2);
		CalendarControlView view = main.calendarView;
		AppStart.screenshot(main, new File("target/i6-month-2024-02.png"));

		// 1 February 2024 is a Thursday: a Monday-first grid leads with 29-31 January.
		assertEquals("2024-02", title(main));
		// The weekday labels begin with a space.
		assertEquals(" Mon", ((TextView) main.weekLayout.getChildAt(0)).getText().toString());
		// getlastMonthIndex counts the leading cells of the previous month: Thursday in a
		// Monday-first week is index 3, so cells 0-2 hold January 29-31 and February d sits in
		// cell d + 2.
		assertEquals(3, view.getlastMonthIndex());
		assertEquals("29", view.darwDate[0]);
		// Feb 10-11 (cells 12, 13) in the category's colour; the weekly event every Thursday.
		assertEquals("Trip", view.Event_title_1.get(12));
		assertEquals("Trip", view.Event_title_1.get(13));
		assertEquals(CategoryColors.arrays[3], (int) view.Event_color_1.get(12));
		assertEquals("", view.Event_title_1.get(14));
		// The Thursdays: February 8 is cell 10 and February 29 is cell 31; the 9th (cell 11) has
		// no Yoga.
		assertEquals("Yoga", view.Event_title_1.get(10));
		assertEquals("Yoga", view.Event_title_1.get(31));
		assertEquals(CategoryColors.arrays[0], (int) view.Event_color_1.get(31));
		assertEquals("", view.Event_title_1.get(11));
		// Diaries on Feb 14 and on Jan 31, a cell of the month before.
		assertTrue(view.hasDiary.get(16));
		assertTrue(view.hasDiary.get(2));
		assertFalse(view.hasDiary.get(15));
		// Lunar labels and the China festivals: Start of Spring on the 4th, New Year's Eve and Day.
		assertEquals("立春", view.chineseDate.get(6));
		assertEquals("正月", view.chineseDate.get(12));
		assertEquals("初二", view.chineseDate.get(13));
		assertEquals("除夕@y", view.festivalDate.get(11));
		assertEquals("春节@y", view.festivalDate.get(12));

		// The previous and next buttons step from the shown month: February to January, then two
		// steps forward to March.
		main.findViewById(R.id.calendar_prev_month).performClick();
		assertEquals("2024-01", title(main));
		main.findViewById(R.id.calendar_next_month).performClick();
		main.findViewById(R.id.calendar_next_month).performClick();
		assertEquals("2024-03", title(main));
		// The today button goes back to the current month and sets todayMonth again.
		main.findViewById(R.id.calendar_today).performClick();
		assertEquals(String.format("%04d-%02d", today().get(0), today().get(1)), title(main));
		assertTrue(view.todayMonth);
	}

	@Test
	public void tapOpensDayListAndDragOpensDaysList() {
		ActivityController<CalendarMainActivity> controller = start();
		CalendarMainActivity main = controller.get();
		showMonth(controller, 2024, 2);
		CalendarControlView view = main.calendarView;

		// Sunday first: four January cells lead, so cell 17 is the 14th.
		touch(view, MotionEvent.ACTION_DOWN, 17);
		touch(view, MotionEvent.ACTION_UP, 17);
		shadowOf(Looper.getMainLooper()).idle();
		// The month screen starts its lists with startActivityForResult, so they are read from
		// that queue.
		Intent dayList = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DayListShowActivity.class.getName(), dayList.getComponent().getClassName());
		assertEquals(Arrays.asList(2024, 2, 14), dayList.getIntegerArrayListExtra("selectDate"));
		// The day list is built from that very intent, to check that it reads selectDate.
		Activity list = Robolectric.buildActivity(DayListShowActivity.class, dayList).setup().get();
		assertEquals("2024-02-14", ((TextView) list.findViewById(R.id.daylist_select_date)).getText().toString());

		// Dragged backwards from Feb 2 to Jan 30: the days in order.
		touch(view, MotionEvent.ACTION_DOWN, 5);
		touch(view, MotionEvent.ACTION_MOVE, 3);
		touch(view, MotionEvent.ACTION_MOVE, 2);
		touch(view, MotionEvent.ACTION_UP, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent days = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MoreDaysListShowActivity.class.getName(), days.getComponent().getClassName());
		// showMode 0 is the mode a drag sends.
		assertEquals(0, days.getIntExtra("showMode", -1));
		assertEquals(Arrays.asList("2024-01-30", "2024-01-31", "2024-02-01", "2024-02-02"), days.getStringArrayListExtra("selectDays"));
		list = Robolectric.buildActivity(MoreDaysListShowActivity.class, days).setup().get();
		// The title joins the first and the last day with "~".
		assertEquals("2024-01-30~2024-02-02", ((TextView) list.findViewById(R.id.morelist_select_date)).getText().toString());
	}

	@Test
	public void buttonsOpenSettingsSearchAndQuickMemo() {
		ActivityController<CalendarMainActivity> controller = start();
		CalendarMainActivity main = controller.get();
		// With default preferences the week starts on Sunday.
		assertEquals(" Sun", ((TextView) main.weekLayout.getChildAt(0)).getText().toString());

		// Settings: the week now starts on Monday.
		main.findViewById(R.id.calendar_settings).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// "today" is [year, month, day] with a 1-based month, the same shape as today().
		assertEquals(today(), settings.getIntegerArrayListExtra("today"));
		Activity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// Toggles startbysunday off; the back button saves it and finishes the settings screen.
		screen.findViewById(R.id.button_setting_startbysunday).performClick();
		screen.findViewById(R.id.setting_back).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(prefs.getBoolean("startbysunday", true));
		// The pause/resume cycle makes the month screen read the new week start.
		controller.pause().resume();
		assertEquals(" Mon", ((TextView) main.weekLayout.getChildAt(0)).getText().toString());
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so (dow + 5) % 7 counts the leading
		// cells of a Monday-first grid: Monday 2 gives 0, Thursday 5 gives 3 and Sunday 1 gives 6.
		assertEquals((first.get(Calendar.DAY_OF_WEEK) + 5) % 7, main.calendarView.getlastMonthIndex());

		main.findViewById(R.id.calendar_search).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(today(), search.getIntegerArrayListExtra("today"));
		// Building each target from its intent checks that it opens without finishing at once.
		assertFalse(Robolectric.buildActivity(SearchActivity.class, search).setup().get().isFinishing());

		main.findViewById(R.id.calendar_quickmemo).performClick();
		Intent memo = shadowOf(main).getNextStartedActivity();
		assertEquals(QuickMemoActivity.class.getName(), memo.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(QuickMemoActivity.class, memo).setup().get().isFinishing());
	}

	@Test
	public void dailyTickRedrawsForTheNewDay() {
		// The day starts 26 hours later in the second zone, so the date moves on by one or two days.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		CalendarMainActivity main = start().get();
		CalendarControlView view = main.calendarView;
		// today is a private field, read by reflection; minus the leading cells it gives the day
		// of the month less one, e.g. the 14th after 3 leading cells is cell 16.
		int today = ReflectionHelpers.getField(view, "today");
		assertEquals(today().get(2) - 1, today - view.getlastMonthIndex());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm is the one the month screen set when it started, and its
		// PendingIntent holds the tick intent.
		Intent tick = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
		// The receiver is called directly with that intent, as the alarm would deliver it.
		new MyAlarmService().onReceive(app, tick);
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<Integer> newDay = today();
		// current_month is the static the screen shows; if the new date is still in that month,
		// today's cell must have moved, and otherwise the screen no longer shows the month of
		// today.
		if (newDay.get(1) == CalendarMainActivity.current_month) {
			today = ReflectionHelpers.getField(view, "today");
			assertEquals(newDay.get(2) - 1, today - view.getlastMonthIndex());
		} else {
			assertFalse(view.todayMonth);
		}
	}
}
