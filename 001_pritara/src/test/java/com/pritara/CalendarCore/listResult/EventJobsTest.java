/*
 * Drives the day list, the month list and the event editor under Robolectric by clicking their
 * views and dialogs, then checks what they show and what reached the database. The day(...) helper
 * opens a day list for a date passed in the "selectDate" extra. The create and openEvent helpers
 * click a list, build the editor from the intent it started, and keep that intent in the request
 * field. The save helper needs that stored request: it presses save, answers any question, and
 * hands the editor's result back to the list. Later checks either rebuild lists or query tables
 * through db().
 */
package com.pritara.CalendarCore.listResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.Catlendar.R;

/** The day list, the month list and the event editor, through their own views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * Indexed by the repeat code passed to create, which clicks an entry only when the code is
	 * above 0. The code's column in the event table then reads 1 to 5. In the checks below, 1
	 * repeats daily, 2 weekly, 3 every two weeks, 4 monthly and 5 yearly.
	 */
	static final int[] REPEAT_IDS = { R.id.repeat_text_1, R.id.repeat_text_2, R.id.repeat_text_3,
			R.id.repeat_text_4, R.id.repeat_text_5, R.id.repeat_text_6 };

	/** The request the last list started, to hand the editor's result back. */
	Intent request;

	/**
	 * Runs before every test method, so each test starts from the same phone setup.
	 */
	@Before
	public void setUp() {
		AppStart.setUpPhone();
	}

	/**
	 * Two events on January 31, one timed and one all day until February 1. They must then show on
	 * both days of the day list, in both months of the month list and in the month screen's cells.
	 */
	@Test
	public void createEventAndFindItInListsAndOnMonthScreen() {
		// Only created here; it is started and resumed at the end, so the grid it draws is read
		// after both events are saved.
		ActivityController<CalendarMainActivity> month = Robolectric.buildActivity(CalendarMainActivity.class).create();
		DayListShowActivity day = day(2024, 1, 20);
		EventEditActivity editor = create(day, "Dentist", false, new int[] {2024, 1, 31, 10, 30}, new int[] {2024, 1, 31, 11, 0}, 0, null, false);
		// The first time button opens the help first; its OK starts the help screen.
		Intent help = shadowOf(editor).getNextStartedActivity();
		// getNextStartedActivity hands back the help screen the editor started while create
		// answered the help dialog.
		assertEquals("com.pritara.CalendarCore.settings.HowToImageSwitcher", help.getComponent().getClassName());
		assertEquals(1, help.getExtras().getInt("eventHelp"));
		// The toast is checked after create returns, so it is the one raised by saving, not by the
		// help.
		assertEquals(editor.getString(R.string.event_save_toast), ShadowToast.getTextOfLatestToast());
		// The help came up once already, so create's check after the time button finds the time
		// dialog straight away this time.
		create(day, "Trip", true, new int[] {2024, 1, 31}, new int[] {2024, 2, 1}, 0, null, false);

		// The list was opened on January 20; receiving the editor's result moves it to the saved
		// event's start date.
		assertEquals("2024-01-31", text(day, R.id.daylist_select_date));
		assertEquals(Arrays.asList("Dentist", "Trip"), texts(day, R.id.event_list_view, R.id.event_title_text));
		List<String> times = texts(day, R.id.event_list_view, R.id.event_time_text);
		assertTrue(times.get(0), times.get(0).startsWith("10:30"));
		assertEquals("All day", times.get(1));
		String category = day.getString(R.string.category_event_00);
		// Columns 1 to 6 of the row, joined by db(): title, the "Notes" content, the first
		// category, 1 for this all-day event, then start and end date.
		assertEquals(Arrays.asList("Tripsplit" + "Notessplit" + category + "split1split2024-01-31split2024-02-01"),
				db("event", new int[] {1, 2, 3, 4, 5, 6}, "title='Trip'"));

		// Browse from the first event to the next by swiping left, and back by swiping right.
		EventEditActivity view = openEvent(day, R.id.event_list_view, 0);
		assertEquals("Dentist", text(view, R.id.button_edit_title));
		// The finger goes from x=100 to x=10, a leftward swipe, which shows the next event of the
		// day.
		swipe(view, 100, 10);
		assertEquals("Trip", text(view, R.id.button_edit_title));
		swipe(view, 10, 100);
		assertEquals("Dentist", text(view, R.id.button_edit_title));

		day.findViewById(R.id.daylist_goto_nextday).performClick();
		assertEquals(Arrays.asList("Trip"), texts(day, R.id.event_list_view, R.id.event_title_text));
		// Opened from February 1, so the month list starts on February and holds only the second
		// day of Trip.
		MoreDaysListShowActivity list = monthList(day);
		assertEquals(Arrays.asList("2024-02-01 Trip"), monthRows(list));
		list.findViewById(R.id.morelist_goto_premonth).performClick();
		assertEquals(Arrays.asList("2024-01-31 Dentist", "2024-01-31 Trip"), monthRows(list));

		// Back from the month list, the month screen shows January with both titles.
		list.findViewById(R.id.morelist_back).performClick();
		CalendarMainActivity main = month.start().resume().get();
		// Three slots per cell; a slot with no event reads as an empty string.
		assertEquals(Arrays.asList("Dentist", "Trip", ""), cellTitles(main, 2024, 1, 31));
		assertEquals(Arrays.asList("Trip", "", ""), cellTitles(main, 2024, 2, 1));
	}

	/**
	 * Five repeat kinds start around the end of January, and their occurrences are checked on days
	 * before, on and after the month's end.
	 */
	@Test
	public void repeatRulesAcrossTheMonthsEnd() {
		DayListShowActivity day = day(2024, 1, 30);
		// The only one with an end date, so column 13 holds a date for it and is empty for the
		// four others.
		create(day, "Daily", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 1, new int[] {2024, 2, 1}, false);
		create(day, "Weekly", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 2, null, false);
		create(day, "Fortnight", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 3, null, false);
		create(day, "Monthly", true, new int[] {2024, 1, 15}, new int[] {2024, 1, 15}, 4, null, false);
		create(day, "Yearly", true, new int[] {2023, 12, 31}, new int[] {2023, 12, 31}, 5, null, false);
		assertEquals(Arrays.asList("2024-02-01split1", "split2", "split3", "split4", "split5"), db("event", new int[] {13, 8}, null));

		// Monthly began on January 15 and Yearly on December 31, so neither falls on January 30.
		assertEquals(Arrays.asList("Daily", "Weekly", "Fortnight"), titlesOn(2024, 1, 30));
		assertEquals(Arrays.asList("Daily"), titlesOn(2024, 2, 1));
		// Daily ended on February 1, and February 2 is no multiple of 7 days from January 30.
		assertEquals(Arrays.asList(), titlesOn(2024, 2, 2));
		assertEquals(Arrays.asList("Weekly"), titlesOn(2024, 2, 6));
		// February 13 is 14 days after January 30, one step of Fortnight and two of Weekly.
		assertEquals(Arrays.asList("Weekly", "Fortnight"), titlesOn(2024, 2, 13));
		assertEquals(Arrays.asList("Monthly"), titlesOn(2024, 2, 15));
		assertEquals(Arrays.asList(), titlesOn(2024, 1, 14));
		assertEquals(Arrays.asList("Yearly"), titlesOn(2023, 12, 31));
		// 2024 is a leap year, so January 30 to December 31 is 336 days: 48 weeks and 24
		// fortnights, and the Yearly date as well.
		assertEquals(Arrays.asList("Weekly", "Fortnight", "Yearly"), titlesOn(2024, 12, 31));
		assertEquals(Arrays.asList(), titlesOn(2024, 12, 30));

		day = day(2024, 2, 1);
		// Rows run by date; on a shared day they follow the creation order seen in the table.
		assertEquals(Arrays.asList("2024-02-01 Daily", "2024-02-06 Weekly", "2024-02-13 Weekly", "2024-02-13 Fortnight",
				"2024-02-15 Monthly", "2024-02-20 Weekly", "2024-02-27 Weekly", "2024-02-27 Fortnight"), monthRows(monthList(day)));

		// A two-day weekly event across the month's end is listed on both days of each occurrence.
		create(day(2024, 1, 31), "Span", true, new int[] {2024, 1, 31}, new int[] {2024, 2, 1}, 2, null, false);
		// The occurrence after January 31–February 1 starts seven days later, on February 7, and
		// ends on February 8.
		assertEquals(Arrays.asList("Span"), titlesOn(2024, 2, 7));
		assertEquals(Arrays.asList("Span"), titlesOn(2024, 2, 8));
		assertEquals(Arrays.asList(), titlesOn(2024, 2, 9));
	}

	/**
	 * A single event is edited without a question. The repeating one is edited once with the
	 * positive button (only this) and once with the neutral button (this and later).
	 */
	@Test
	public void editWholeEventOnlyThisOrThisAndLater() {
		DayListShowActivity day = day(2024, 2, 1);
		create(day, "Walk", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 1, null, false);
		create(day, "Call", false, new int[] {2024, 2, 1, 9, 0}, new int[] {2024, 2, 1, 9, 30}, 0, null, false);

		// A single event is saved whole, without a question.
		edit(day, 1, "Call Mum", 0);
		assertEquals(Arrays.asList("Walk", "Call Mum"), titlesOn(2024, 2, 1));
		// Saving the single event rewrites its row rather than adding one.
		assertEquals(2, db("event", new int[] {0}, null).size());

		// The positive answer changes only the February 1 occurrence; the series keeps its title
		// on other days.
		edit(day(2024, 2, 1), 0, "Walk once", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Call Mum", "Walk once"), titlesOn(2024, 2, 1));
		assertEquals(Arrays.asList("Walk"), titlesOn(2024, 2, 2));

		// The neutral answer on February 3 ends Walk the day before and puts Run on that day and
		// every later one.
		edit(day(2024, 2, 3), 0, "Run", DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("Walk"), titlesOn(2024, 1, 31));
		assertEquals(Arrays.asList("Walk"), titlesOn(2024, 2, 2));
		assertEquals(Arrays.asList("Run"), titlesOn(2024, 2, 3));
		assertEquals(Arrays.asList("Run"), titlesOn(2024, 2, 9));
		// Column 13 is the series' end date, written by the this-and-later cut.
		assertEquals(Arrays.asList("2024-02-02"), db("event", new int[] {13}, "title='Walk'"));
	}

	/**
	 * An occurrence whose title is cleared must not be saved, nor reach the only-this-or-later
	 * question.
	 */
	@Test
	public void savingAnOccurrenceWithoutTitleAsksForOneAndWritesNothing() {
		create(day(2024, 2, 1), "Walk", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 1, null, false);
		EventEditActivity editor = openEvent(day(2024, 2, 1), R.id.event_list_view, 0);
		editor.findViewById(R.id.button_event_edit).performClick();
		((EditText) editor.findViewById(R.id.button_edit_title)).setText("");
		// Clears the dialogs already recorded, so the assertNull below sees only what the save
		// press opened.
		ShadowAlertDialog.reset();
		editor.findViewById(R.id.button_event_save).performClick();
		assertEquals(editor.getString(R.string.newevent_default_title), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("Walk"), titlesOn(2024, 2, 1));
		// An only-this edit would add a row to event_repeat_delete, so an empty table shows
		// nothing was split off.
		assertEquals(Arrays.asList(), db("event_repeat_delete", new int[] {0}, null));
	}

	@Test
	public void deleteFromEditorAndDayListInThreeModes() {
		DayListShowActivity day = day(2024, 2, 1);
		create(day, "Gym", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 1, null, false);
		create(day, "Lunch", false, new int[] {2024, 2, 1, 12, 0}, new int[] {2024, 2, 1, 13, 0}, 0, null, false);

		// Whole event, from the editor.
		deleteInEditor(day, 1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), db("event", new int[] {0}, "title='Lunch'"));

		// Only this occurrence, from the day list.
		day = day(2024, 2, 1);
		// The list empties without a rebuild, so the day list refreshes itself after the deletion.
		deleteRow(day, R.id.daylist_tool_edit, R.id.event_list_view, R.id.event_delete, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), texts(day, R.id.event_list_view, R.id.event_title_text));
		assertEquals(Arrays.asList("Gym"), titlesOn(2024, 2, 2));

		// This and later: the series now ends the day before.
		deleteRow(day(2024, 2, 3), R.id.daylist_tool_edit, R.id.event_list_view, R.id.event_delete, 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("Gym"), titlesOn(2024, 2, 2));
		assertEquals(Arrays.asList(), titlesOn(2024, 2, 3));
		// The series now ends on February 2, the day before the cut.
		assertEquals(Arrays.asList("2024-02-02"), db("event", new int[] {13}, null));

		// This and later on the first occurrence deletes the whole event and its exceptions.
		deleteRow(day(2024, 1, 30), R.id.daylist_tool_edit, R.id.event_list_view, R.id.event_delete, 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList(), db("event", new int[] {0}, null));
		assertEquals(Arrays.asList(), db("event_repeat_delete", new int[] {0}, null));

		// Only this occurrence, then this and later, from the editor.
		create(day, "Read", true, new int[] {2024, 2, 4}, new int[] {2024, 2, 4}, 1, null, false);
		deleteInEditor(day(2024, 2, 5), 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), titlesOn(2024, 2, 5));
		assertEquals(Arrays.asList("Read"), titlesOn(2024, 2, 6));
		deleteInEditor(day(2024, 2, 7), 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("Read"), titlesOn(2024, 2, 6));
		assertEquals(Arrays.asList(), titlesOn(2024, 2, 7));
		assertEquals(Arrays.asList("2024-02-06"), db("event", new int[] {13}, null));
	}

	/**
	 * Opens row i, switches the editor into edit mode, deletes and answers. The result is not
	 * handed back, so callers check through fresh day lists.
	 */
	void deleteInEditor(DayListShowActivity day, int i, int button) {
		EventEditActivity editor = openEvent(day, R.id.event_list_view, i);
		editor.findViewById(R.id.button_event_edit).performClick();
		editor.findViewById(R.id.button_edit_delete).performClick();
		answer(button);
		assertTrue(editor.isFinishing());
	}

	/**
	 * The repeating Yoga carries a reminder and so one scheduled alarm. Removing it through this
	 * and later on its first occurrence must clear the reminder row and the alarm too.
	 */
	@Test
	public void deleteFromMonthListFirstOccurrenceCancelsTheAlarm() {
		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		DayListShowActivity day = day(2024, 1, 30);
		create(day, "Yoga", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 2, null, true);
		create(day, "Exam", true, new int[] {2024, 2, 20}, new int[] {2024, 2, 20}, 0, null, false);
		// Exam has no reminder, so the single alarm and single event_remind row belong to Yoga.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(1, db("event_remind", new int[] {0}, null).size());

		MoreDaysListShowActivity list = monthList(day(2024, 2, 1));
		assertEquals(Arrays.asList("2024-02-06 Yoga", "2024-02-13 Yoga", "2024-02-20 Yoga", "2024-02-20 Exam", "2024-02-27 Yoga"), monthRows(list));
		// Row 0 is the February 6 Yoga; the positive answer removes only that day.
		deleteRow(list, R.id.morelist_tab_edit, R.id.more_list_view, R.id.more_delete, 0, DialogInterface.BUTTON_POSITIVE);
		// 0 skips the edit button, which is already on. After the first deletion the rows are Feb
		// 13 Yoga, Feb 20 Yoga, Feb 20 Exam, Feb 27 Yoga, so row 2 is Exam, which goes whole.
		deleteRow(list, 0, R.id.more_list_view, R.id.more_delete, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("2024-02-13 Yoga", "2024-02-20 Yoga", "2024-02-27 Yoga"), monthRows(list));
		assertEquals(Arrays.asList(), db("event", new int[] {0}, "title='Exam'"));

		list.findViewById(R.id.morelist_goto_premonth).performClick();
		assertEquals(Arrays.asList("2024-01-30 Yoga"), monthRows(list));
		// Row 0 in January is Yoga's first occurrence, so this and later removes the event, its
		// exceptions, its reminder and its alarm.
		deleteRow(list, 0, R.id.more_list_view, R.id.more_delete, 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList(), monthRows(list));
		assertEquals(Arrays.asList(), db("event", new int[] {0}, null));
		assertEquals(Arrays.asList(), db("event_repeat_delete", new int[] {0}, null));
		assertEquals(Arrays.asList(), db("event_remind", new int[] {0}, null));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void markDoneAndUndoneInDayAndMonthList() {
		DayListShowActivity day = day(2024, 2, 1);
		create(day, "Pills", true, new int[] {2024, 1, 30}, new int[] {2024, 1, 30}, 1, null, false);
		// Column 0 of the event row is the event id that event_finish refers to.
		String id = (String) db("event", new int[] {0}, null).get(0);

		day = day(2024, 2, 1);
		row(day, R.id.event_list_view, 0).findViewById(R.id.event_done_checkbox).performClick();
		// The checkbox's work is posted to the main looper; it is only written after idling.
		idle();
		// Event id, start and end of the marked occurrence, and the same date without dashes.
		assertEquals(Arrays.asList(id + "split2024-02-01split2024-02-01split20240201"), db("event_finish", new int[] {1, 2, 3, 4}, null));

		MoreDaysListShowActivity list = monthList(day);
		list.findViewById(R.id.morelist_tab_undone).performClick();
		// February 1 is marked, so the undone tab starts on February 2.
		assertEquals(Arrays.asList("2024-02-02 Pills", "2024-02-03 Pills"), monthRows(list).subList(0, 2));
		list.findViewById(R.id.morelist_tab_all).performClick();
		assertEquals("2024-02-01 Pills", monthRows(list).get(0));
		// Row 0 is the marked February 1, so clicking clears its mark and the table empties.
		row(list, R.id.more_list_view, 0).findViewById(R.id.more_done_checkbox).performClick();
		idle();
		assertEquals(Arrays.asList(), db("event_finish", new int[] {0}, null));
		row(list, R.id.more_list_view, 1).findViewById(R.id.more_done_checkbox).performClick();
		idle();
		assertEquals(Arrays.asList(id + "split2024-02-02split2024-02-02"), db("event_finish", new int[] {1, 2, 3}, null));
		list.findViewById(R.id.morelist_tab_undone).performClick();
		assertEquals(Arrays.asList("2024-02-01 Pills", "2024-02-03 Pills"), monthRows(list).subList(0, 2));
	}

	@Test
	public void dayListKeepsDoneMarksOnLaterDaysOfMonthlyAndYearlyOccurrences() {
		create(day(2024, 1, 15), "Rent", true, new int[] {2024, 1, 15}, new int[] {2024, 1, 16}, 4, null, false);
		create(day(2023, 2, 15), "Party", true, new int[] {2023, 2, 15}, new int[] {2023, 2, 16}, 5, null, false);
		DayListShowActivity day = day(2024, 2, 16);
		row(day, R.id.event_list_view, 0).findViewById(R.id.event_done_checkbox).performClick();
		idle();
		row(day, R.id.event_list_view, 1).findViewById(R.id.event_done_checkbox).performClick();
		idle();
		// Rebuilt so the checked state comes from the database, not from the rows just clicked.
		day = day(2024, 2, 16);
		for (int i = 0; i < 2; i++) {
			View box = row(day, R.id.event_list_view, i).findViewById(R.id.event_done_checkbox);
			// The adapter tags each checkbox with a CheckInfo under the box's own id; 1 means
			// marked.
			assertEquals(1, ((EventListAdapter.CheckInfo) box.getTag(box.getId())).checked);
		}
	}

	@Test
	public void repeatsWestOfUtcAreListedOncePerOccurrence() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			create(day(2024, 3, 1), "Tea", true, new int[] {2024, 3, 1}, new int[] {2024, 3, 1}, 1, null, false);
			// Two days across the change to summer time.
			create(day(2024, 3, 10), "Camp", true, new int[] {2024, 3, 10}, new int[] {2024, 3, 11}, 2, null, false);
			assertEquals(Arrays.asList("Tea"), titlesOn(2024, 3, 3));
			assertEquals(Arrays.asList("Tea", "Camp"), titlesOn(2024, 3, 18));
			assertEquals(Arrays.asList("Tea"), titlesOn(2024, 3, 19));
			List<String> rows = monthRows(monthList(day(2024, 3, 1)));
			// 31 daily Tea rows plus 7 Camp rows, for March 10–11, 17–18, 24–25 and 31.
			assertEquals(31 + 7, rows.size());
			// Tea fills rows 0 to 8 for March 1 to 9, so row 9 is March 10.
			assertEquals(Arrays.asList("2024-03-10 Tea", "2024-03-10 Camp", "2024-03-11 Tea", "2024-03-11 Camp", "2024-03-12 Tea"), rows.subList(9, 14));
		} finally {
			// Restores the zone so later tests run in the default one.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void endingAThreeDayDailyRepeatWestOfUtcHidesEveryLaterOccurrence() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			create(day(2024, 3, 1), "Trek", true, new int[] {2024, 3, 1}, new int[] {2024, 3, 3}, 1, null, false);
			// Rows of a day are the occurrences begun two days before, one day before and on it.
			deleteRow(day(2024, 3, 9), R.id.daylist_tool_edit, R.id.event_list_view, R.id.event_delete, 2, DialogInterface.BUTTON_POSITIVE);
			// Row 2 on March 8 is the occurrence begun that day. The last kept one runs March 7 to
			// 9, hence the end date of March 9.
			deleteRow(day(2024, 3, 8), R.id.daylist_tool_edit, R.id.event_list_view, R.id.event_delete, 2, DialogInterface.BUTTON_NEUTRAL);
			assertEquals(Arrays.asList("2024-03-09"), db("event", new int[] {13}, "title='Trek'"));
			// On March 9 only the occurrence begun on March 7 is left; those of March 8 and 9 are
			// gone.
			assertEquals(Arrays.asList("Trek"), titlesOn(2024, 3, 9));
			assertEquals(Arrays.asList(), titlesOn(2024, 3, 10));

			MoreDaysListShowActivity list = monthList(day(2024, 3, 1));
			MoreListAdapter adapter = (MoreListAdapter) ((ListView) list.findViewById(R.id.more_list_view)).getAdapter();
			int i = 0;
			// Each occurrence shows on three days of the month list. The search stops at the row
			// shown on March 6 that also began on March 6.
			while (!adapter.getshowDateArrayList().get(i).equals("2024-03-06") || !adapter.getstartDateArrayList().get(i).equals("2024-03-06")) {
				i++;
			}
			deleteRow(list, R.id.morelist_tab_edit, R.id.more_list_view, R.id.more_delete, i, DialogInterface.BUTTON_NEUTRAL);
			// The last kept occurrence begins March 5 and ends March 7.
			assertEquals(Arrays.asList("2024-03-07"), db("event", new int[] {13}, "title='Trek'"));

			deleteInEditor(day(2024, 3, 4), 2, DialogInterface.BUTTON_NEUTRAL);
			// Row 2 on March 4 began that day; the last kept one runs March 3 to 5.
			assertEquals(Arrays.asList("2024-03-05"), db("event", new int[] {13}, "title='Trek'"));

			// On March 2 the series has begun only on March 1 and 2, so row 1 is the March 2
			// occurrence. The neutral answer leaves March 1 to 3.
			edit(day(2024, 3, 2), 1, "Trek on", DialogInterface.BUTTON_NEUTRAL);
			assertEquals(Arrays.asList("2024-03-03"), db("event", new int[] {13}, "title='Trek'"));
			// The first pair comes from the single March 9 deletion. Each this-and-later cut then
			// adds two rows, for its start day and the day after.
			assertEquals(Arrays.asList("2024-03-09split2024-03-09", "2024-03-08split2024-03-08", "2024-03-09split2024-03-09", "2024-03-06split2024-03-06",
					"2024-03-07split2024-03-07", "2024-03-04split2024-03-04", "2024-03-05split2024-03-05", "2024-03-02split2024-03-02",
					"2024-03-03split2024-03-03"), db("event_repeat_delete", new int[] {2, 3}, null));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void browseDayListAndMonthList() {
		DayListShowActivity day = day(2024, 2, 1);
		create(day, "Swim", false, new int[] {2024, 2, 1, 8, 0}, new int[] {2024, 2, 1, 9, 0}, 0, null, false);
		// Builds the diary table itself and inserts thirteen column values; the day list then
		// reads it like any other row.
		DatabaseHelper diary = new DatabaseHelper(day, null, null, 1);
		diary.setTable("diary");
		diary.createTable();
		diary.insert(new ArrayList<>(Arrays.asList("null", "2024-02-01", day.getString(R.string.category_diary_00), "Dear diary", "0", "0", "", "2024-02-01", "20240201", "20240201", "0", "", "0")));
		diary.close();

		day = day(2024, 2, 1);
		assertEquals(Arrays.asList("Dear diary"), texts(day, R.id.diary_list_view, R.id.diary_content_text));
		day.findViewById(R.id.daylist_goto_preday).performClick();
		assertEquals("2024-01-31", text(day, R.id.daylist_select_date));
		// January 31 has no event, so the adapter holds no rows.
		assertEquals(0, ((ListView) day.findViewById(R.id.event_list_view)).getAdapter().getCount());
		day.findViewById(R.id.daylist_goto_nextday).performClick();
		assertEquals(Arrays.asList("Swim"), texts(day, R.id.event_list_view, R.id.event_title_text));
		// Each expand button toggles its list; two presses of the event one show it again.
		day.findViewById(R.id.daylist_event_expand).performClick();
		day.findViewById(R.id.daylist_diary_expand).performClick();
		assertEquals(View.GONE, day.findViewById(R.id.event_list_view).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.diary_list_view).getVisibility());
		day.findViewById(R.id.daylist_event_expand).performClick();
		assertEquals(View.VISIBLE, day.findViewById(R.id.event_list_view).getVisibility());

		assertEquals("Swim", text(openEvent(day, R.id.event_list_view, 0), R.id.button_edit_title));
		// The one inserted diary row gets id "1", which the list passes to the diary editor.
		assertEquals("1", openDiary(day, R.id.diary_list_view, 0).getExtras().getString("diary_id"));

		MoreDaysListShowActivity list = monthList(day);
		assertEquals("2024-02", text(list, R.id.morelist_select_date));
		// The diary row's title text shows its category.
		assertEquals(Arrays.asList("2024-02-01 Swim", "2024-02-01 " + day.getString(R.string.category_diary_00)), monthRows(list));
		assertEquals("Swim", text(openEvent(list, R.id.more_list_view, 0), R.id.button_edit_title));
		assertEquals("1", openDiary(list, R.id.more_list_view, 1).getExtras().getString("diary_id"));
		list.findViewById(R.id.morelist_tab_undone).performClick();
		// The diary row has no done mark, yet the undone tab keeps only the event.
		assertEquals(Arrays.asList("2024-02-01 Swim"), monthRows(list));
		list.findViewById(R.id.morelist_goto_nextmonth).performClick();
		assertEquals("2024-03", text(list, R.id.morelist_select_date));
		assertEquals(Arrays.asList(), monthRows(list));
		list.findViewById(R.id.morelist_goto_premonth).performClick();
		list.findViewById(R.id.morelist_tab_all).performClick();
		assertEquals(2, monthRows(list).size());
		list.findViewById(R.id.morelist_goto_day).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(DayListShowActivity.class.getName(), next.getComponent().getClassName());
		// The chosen day goes out as [year, month, day] with a 1-based month, and the month list
		// finishes.
		assertEquals(Arrays.asList(2024, 2, 1), next.getExtras().getIntegerArrayList("selectDate"));
		assertTrue(list.isFinishing());

		day = Robolectric.buildActivity(DayListShowActivity.class, next).setup().get();
		day.findViewById(R.id.daylist_tool_today).performClick();
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 to match the shown date.
		assertEquals(Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)),
				text(day, R.id.daylist_select_date));
	}

	// ---------------------------------------------------------------------------------------

	static void idle() {
		// Runs what clicks posted to the main looper, which Robolectric holds back until asked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The month is 1-based: (2024, 1, 31) shows as "2024-01-31". setup() takes the activity to
	 * resumed.
	 */
	static DayListShowActivity day(int y, int m, int d) {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(y, m, d)));
		return Robolectric.buildActivity(DayListShowActivity.class, intent).setup().get();
	}

	static List<String> titlesOn(int y, int m, int d) {
		// A new day list per call, so the titles reflect the database as it stands.
		return texts(day(y, m, d), R.id.event_list_view, R.id.event_title_text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		// Inflates a fresh row with no view to reuse. Clicks on it go through the listeners the
		// adapter set on that row, not through a row on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> texts(Activity a, int listId, int textId) {
		List<String> out = new ArrayList<>();
		// The adapter's count is read on each pass, so rows are taken as the list stands at that
		// moment.
		for (int i = 0; i < ((ListView) a.findViewById(listId)).getAdapter().getCount(); i++) {
			out.add(((TextView) row(a, listId, i).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Each row of the month list as "day title". */
	static List<String> monthRows(MoreDaysListShowActivity list) {
		// Titles and show dates are paired by index, so row i takes the date at position i of the
		// adapter's list.
		List<String> titles = texts(list, R.id.more_list_view, R.id.more_title_text);
		MoreListAdapter adapter = (MoreListAdapter) ((ListView) list.findViewById(R.id.more_list_view)).getAdapter();
		for (int i = 0; i < titles.size(); i++) {
			titles.set(i, adapter.getshowDateArrayList().get(i) + " " + titles.get(i));
		}
		return titles;
	}

	static List<Object> db(String table, int[] columns, String where) {
		// Opens the app database on the application context, so it sees what the activities wrote.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable(table);
		db.createTable();
		// Each row arrives as one string of its columns. An empty column reads as
		// "2024-02-01split1" or "split2", as in the repeat test.
		List<Object> rows = db.query(columns, null, where, null);
		db.close();
		for (int i = 0; i < rows.size(); i++) {
			// Removes the empty-column marker and shortens the separator to "split", so expected
			// rows stay short.
			rows.set(i, ((String) rows.get(i)).replace("pritara_null", "").replace("pritara_split", "split"));
		}
		return rows;
	}

	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Runs the work the button posted before the caller checks the result.
		idle();
	}

	static void swipe(Activity a, int fromX, int toX) {
		// A down at fromX and an up at toX 10 ms later, both at y=100, given straight to the
		// activity.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Clicks the list's edit button (0: already in edit mode), then a row's delete button, then the dialog's button. */
	static void deleteRow(Activity a, int editId, int listId, int deleteId, int i, int button) {
		// 0 means the list is already in edit mode, as after an earlier deleteRow.
		if (editId != 0) {
			a.findViewById(editId).performClick();
		}
		row(a, listId, i).findViewById(deleteId).performClick();
		// Lets the delete press open its dialog before answer() looks for it.
		idle();
		answer(button);
	}

	static MoreDaysListShowActivity monthList(DayListShowActivity day) {
		day.findViewById(R.id.daylist_goto_month).performClick();
		Intent intent = shadowOf(day).getNextStartedActivityForResult().intent;
		// 1 is the mode the day list's month button asks for.
		assertEquals(1, intent.getExtras().getInt("showMode"));
		return Robolectric.buildActivity(MoreDaysListShowActivity.class, intent).setup().get();
	}

	EventEditActivity openEvent(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		// Position and id are both i; the list starts the editor for result.
		list.performItemClick(row(a, listId, i), i, i);
		// Kept for save(), which returns the editor's result under this request.
		request = shadowOf(a).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EventEditActivity.class, request).setup().get();
	}

	static Intent openDiary(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(row(a, listId, i), i, i);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		// Only a diary row leads to this class; event rows open the event editor.
		assertEquals("com.pritara.CalendarCore.diary.DiaryEditActivity", intent.getComponent().getClassName());
		return intent;
	}

	/** Saves the editor (answering the repeat question with button, 0 for none) and hands the result to the list. */
	void save(Activity list, EventEditActivity editor, int button) {
		editor.findViewById(R.id.button_event_save).performClick();
		// A new or single event saves without a question, hence 0.
		if (button != 0) {
			answer(button);
		}
		assertTrue(editor.isFinishing());
		// Lets the list react as it would when the editor closes.
		shadowOf(list).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	void edit(DayListShowActivity day, int i, String title, int button) {
		EventEditActivity editor = openEvent(day, R.id.event_list_view, i);
		// The editor opens read-only; this button allows editing.
		editor.findViewById(R.id.button_event_edit).performClick();
		((EditText) editor.findViewById(R.id.button_edit_title)).setText(title);
		save(day, editor, button);
	}

	static void pick(Dialog time, int buttonId, int dateId, int timeId, int[] at) {
		time.findViewById(buttonId).performClick();
		// The latest dialog is the picker the button just opened.
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(dateId)).updateDate(at[0], at[1] - 1, at[2]);
		// Five values set hour and minute too; three set only the date, enough for all-day events.
		if (at.length > 3) {
			((TimePicker) picker.findViewById(timeId)).setCurrentHour(at[3]);
			((TimePicker) picker.findViewById(timeId)).setCurrentMinute(at[4]);
		}
		picker.findViewById(R.id.button_selecttime_ok).performClick();
	}

	/** Adds an event as the day list's add button does: title, content, category, time, repeat and reminder. */
	EventEditActivity create(DayListShowActivity day, String title, boolean allDay, int[] start, int[] end, int repeat, int[] until, boolean remind) {
		// Event ids are the clock's milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		// Advancing the clock first keeps two events created in a row from taking the same
		// millisecond.
		day.findViewById(R.id.daylist_add_event).performClick();
		request = shadowOf(day).getNextStartedActivityForResult().intent;
		// "-1" asks the editor for a new event.
		assertEquals("-1", request.getExtras().getString("event_id"));
		EventEditActivity editor = Robolectric.buildActivity(EventEditActivity.class, request).setup().get();
		((EditText) editor.findViewById(R.id.button_edit_title)).setText(title);
		((EditText) editor.findViewById(R.id.button_edit_content)).setText("Notes");
		editor.findViewById(R.id.button_edit_category).performClick();
		// Item 0 is the first category, category_event_00 in the checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		editor.findViewById(R.id.button_edit_time).performClick();
		// On the first press the help dialog comes first; accepting it starts the help screen, and
		// a second press opens the time dialog.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
			answer(DialogInterface.BUTTON_POSITIVE);
			editor.findViewById(R.id.button_edit_time).performClick();
		}
		Dialog time = ShadowDialog.getLatestDialog();
		((CheckBox) time.findViewById(R.id.allday_check)).setChecked(allDay);
		pick(time, R.id.start_time_date, R.id.select_starttime_datePicker, R.id.select_startdetail_timePicker, start);
		pick(time, R.id.end_time_date, R.id.select_endtime_datePicker, R.id.select_enddetail_timePicker, end);
		time.findViewById(R.id.button_settime_ok).performClick();

		if (repeat > 0) {
			editor.findViewById(R.id.button_edit_repeat).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Reached only for repeat > 0; see REPEAT_IDS.
			dialog.findViewById(REPEAT_IDS[repeat]).performClick();
			if (until != null) {
				// Selects an end date for the series, then sets the picker with a 1-based month.
				dialog.findViewById(R.id.button_repeat_oneday).performClick();
				((DatePicker) dialog.findViewById(R.id.repeat_datePicker)).updateDate(until[0], until[1] - 1, until[2]);
			}
			dialog.findViewById(R.id.button_repeat_ok).performClick();
		}
		if (remind) {
			editor.findViewById(R.id.button_edit_remind).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The two time-up buttons are for all-day and timed events; only the one for the
			// event's kind is pressed.
			dialog.findViewById(allDay ? R.id.button_remind_allday_timeup : R.id.button_remind_notallday_timeup).performClick();
			dialog.findViewById(R.id.button_remind_ok).performClick();
		}
		// A new event asks nothing on save.
		save(day, editor, 0);
		return editor;
	}

	/** The first three event titles the month screen draws in the cell of the day. */
	static List<String> cellTitles(CalendarMainActivity main, int y, int m, int d) {
		// The cells' titles are kept in fields of this view, read by reflection below.
		View grid = main.findViewById(R.id.calendar_control_view);
		// 42 cells, six weeks of seven days; cellDay counts them from 1.
		for (int i = 0; i < 42; i++) {
			Calendar c = main.cellDay(i + 1);
			if (c.get(Calendar.YEAR) == y && c.get(Calendar.MONTH) + 1 == m && c.get(Calendar.DATE) == d) {
				List<String> out = new ArrayList<>();
				for (int k = 1; k <= 3; k++) {
					// The field Event_title_k holds the k-th title of every cell, indexed by cell.
					out.add(ReflectionHelpers.<List<String>>getField(grid, "Event_title_" + k).get(i));
				}
				return out;
			}
		}
		// The date is not among the 42 cells the screen shows.
		throw new AssertionError("not in the month");
	}
}
