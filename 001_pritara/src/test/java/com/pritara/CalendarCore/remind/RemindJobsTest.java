/*
 * Checks event reminders and lunar-day reminders end to end against Robolectric's shadow alarm
 * manager and the app database. Events are written the way the editor writes them and their alarms
 * are set with EventEditActivity.setRemind. Firing is simulated by passing an alarm's saved intent
 * to MyAlarmService and building the RemindShowActivity that it starts. Assertions compare exact
 * trigger times built by time() and dates built by date(), and rows read back through
 * DatabaseHelper. Tests that change the default time zone put it back in a finally block, because
 * other tests build their expected times in the default zone.
 */
package com.pritara.CalendarCore.remind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.settings.RemindActivity;
import com.pritara.Catlendar.R;

/** Reminders: set in the editor, fired by the alarm manager, set again after boot and clock changes; lunar-day reminders. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

	/**
	 * Shared by every helper: database rows, broadcasts and the shadow alarm queue all go through
	 * this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every alarm assertion reads this manager's shadow queue, so a test sees only the alarms the
	 * app has scheduled through it.
	 */
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * The event is put 10 days ahead so that every expected trigger time is still in the future
	 * when the alarm is set.
	 */
	@Test
	public void editorSetsTimedAndAllDayReminders() {
		AppStart.setUpPhone();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 10);

		EventEditActivity editor = editor(day);
		((EditText) editor.findViewById(R.id.button_edit_title)).setText("Vet");
		editor.findViewById(R.id.button_edit_remind).performClick();
		Dialog remind = ShadowDialog.getLatestDialog();
		remind.findViewById(R.id.button_remind_notallday_15m).performClick();
		remind.findViewById(R.id.button_remind_ok).performClick();
		assertEquals("15 minutes before", ((TextView) editor.findViewById(R.id.button_edit_remind)).getText().toString());
		editor.findViewById(R.id.button_event_save).performClick();
		// The 8:45 trigger is 15 minutes before the editor's 9:00 default start on the selected
		// day.
		assertEquals(time(day, 8, 45), alarm(eventId("Vet")).getTriggerAtMs());

		editor = editor(day);
		((EditText) editor.findViewById(R.id.button_edit_title)).setText("Trip");
		editor.findViewById(R.id.button_edit_time).performClick();
		// The first click on the time button only shows a help prompt, so the button is clicked a
		// second time to reach the real time dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the first use shows the help prompt
		editor.findViewById(R.id.button_edit_time).performClick();
		Dialog timeDialog = ShadowDialog.getLatestDialog();
		((CheckBox) timeDialog.findViewById(R.id.allday_check)).setChecked(true);
		timeDialog.findViewById(R.id.button_settime_ok).performClick();
		editor.findViewById(R.id.button_edit_remind).performClick();
		remind = ShadowDialog.getLatestDialog();
		remind.findViewById(R.id.button_remind_allday_1d).performClick();
		remind.findViewById(R.id.button_remind_ok).performClick();
		editor.findViewById(R.id.button_event_save).performClick();
		Calendar dayBefore = (Calendar) day.clone();
		dayBefore.add(Calendar.DATE, -1);
		// An all-day event with a one-day-early reminder is expected to fire at 09:00 on the day
		// before.
		assertEquals(time(dayBefore, 9, 0), alarm(eventId("Trip")).getTriggerAtMs());
	}

	/**
	 * AppStart.setUpPhone is not called here, and in that case the remind button shows the install
	 * prompt instead of the remind dialog.
	 */
	@Test
	public void withoutCompanionAppTheInstallPromptHandsItsApkToTheInstaller() throws Exception {
		// External storage is marked as mounted before the prompt is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EventEditActivity editor = editor(Calendar.getInstance());
		editor.findViewById(R.id.button_edit_remind).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.remind_install_alert), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent install = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// Canonical paths are compared so that different spellings of the same file under
		// getFilesDir() still match.
		assertEquals(new File(editor.getFilesDir(), "CatlendarAlarm.apk").getCanonicalPath(), apk.getCanonicalPath());
		// The file handed to the installer must be byte for byte the bundled asset, copied under a
		// different name.
		assertArrayEquals(read(app.getAssets().open("CatlendarAlarmService.apk")), Files.readAllBytes(apk.toPath()));
	}

	/**
	 * The weekly event starts 21 days back, so several occurrences lie in the past and the pending
	 * alarm points at a later one.
	 */
	@Test
	public void firedAlarmShowsTheReminderMarksItDoneAndSetsTheNext() {
		AppStart.setUpPhone();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -21);
		String id = event("Yoga", start, false, 2, "", 1); // weekly at 10:00, remind at the time

		ScheduledAlarm first = alarm(id);
		// repeat_count in the alarm's intent is the index of the occurrence that alarm is for. If
		// it is 3, the occurrence shown is start plus 21 days, and the next alarm is expected at
		// start plus 28 days at 10:00.
		int count = shadowOf(first.operation).getSavedIntent().getIntExtra("repeat_count", -1);
		Activity show = fire(first);

		String occurrence = date(start, 7 * count);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("Title: Yoga") && message.contains("Time: " + occurrence + " to " + occurrence)
				&& message.contains("Remind: " + app.getString(R.string.remind1)));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(n.icon != 0);
		assertEquals("Title: Yoga", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(RemindShowActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		Calendar next = (Calendar) start.clone();
		next.add(Calendar.DATE, 7 * (count + 1));
		assertEquals(time(next, 10, 0), alarm(id).getTriggerAtMs());
		// The event_remind row holds the event id and the next repeat count, joined by the
		// "pritara_split" separator that the query uses between columns.
		assertEquals(id + "pritara_split" + (count + 1), rows("event_remind", new int[] { 0, 1 }).get(0));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(show.isFinishing());
		// Confirming the dialog finishes the screen and records the occurrence in event_finish as
		// the event id, its start date and its end date.
		assertEquals(id + "pritara_split" + occurrence + "pritara_split" + occurrence, rows("event_finish", new int[] { 1, 2, 3 }).get(0));
	}

	/**
	 * New York is west of UTC, so converting the time between zones would move a 10:00 occurrence
	 * onto a different calendar day. The message has to show the local date that start plus
	 * repeat_count days gives.
	 */
	@Test
	public void westOfUtcTheReminderShowsTheOccurrencesOwnDay() {
		AppStart.setUpPhone();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DATE, -3);
			String id = event("Run", start, false, 1, "", 1); // daily at 10:00
			ScheduledAlarm due = alarm(id);
			String occurrence = date(start, shadowOf(due.operation).getSavedIntent().getIntExtra("repeat_count", -1));
			fire(due);
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertTrue(message, message.contains("Time: " + occurrence + " to " + occurrence));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void firingRulesForSingleEndedAndDeletedOccurrences() {
		AppStart.setUpPhone();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);

		// a single event: shown once, its alarm and its remind row go
		String single = event("Dentist", day, false, 0, "", 3);
		fire(alarm(single));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(alarm(single));
		assertEquals(0, rows("event_remind", new int[] { 0 }).size());

		// past its end date: nothing shown, nothing set again
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -10);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, -2);
		String ended = event("Course", start, false, 1, date(end, 0), 1);
		// The dialog from the single event is cleared, so the null check below only sees what the
		// ended event does.
		ShadowAlertDialog.reset();
		// Daily from 10 days ago to 2 days ago: the screen finishes with no dialog, and no alarm
		// or remind row is left.
		assertTrue(fire(alarm(ended)).isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(alarm(ended));
		assertEquals(0, rows("event_remind", new int[] { 0 }).size());

		// an occurrence deleted alone: no dialog, but the next alarm is set
		String daily = event("Walk", start, false, 1, "", 1);
		ScheduledAlarm due = alarm(daily);
		int count = shadowOf(due.operation).getSavedIntent().getIntExtra("repeat_count", -1);
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("event_repeat_delete");
		db.createTable();
		// The row marks one occurrence as deleted: a "null" first column, then the event id, then
		// that occurrence's date as both start and end.
		ArrayList<String> row = new ArrayList<String>();
		row.add("null");
		row.add(daily);
		row.add(date(start, count));
		row.add(date(start, count));
		db.insert(row);
		db.close();
		assertTrue(fire(due).isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Calendar next = (Calendar) start.clone();
		next.add(Calendar.DATE, count + 1);
		// The deleted occurrence is skipped silently, but the alarm still moves on to the next
		// day, count + 1 days after the start.
		assertEquals(time(next, 10, 0), alarm(daily).getTriggerAtMs());
	}

	@Test
	public void theReminderOfTheLastOccurrenceShowsAndThenGoes() {
		AppStart.setUpPhone();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -2);
		// Repeat count 2 is the third and final day, start plus 2 days, which is also the repeat
		// end date.
		String id = event("Camp", start, true, 1, date(start, 2), 1); // daily, all day, on the day, days 1 to 3
		// The intent is built by hand with the same action, class and extras as an alarm intent,
		// so the last occurrence can be shown without waiting for its alarm.
		Intent last = new Intent("com.pritara.MyAlarmService.ALARM_ALERT").setClass(app, RemindShowActivity.class)
				.putExtra("event_id", id).putExtra("repeat_count", 2);
		Robolectric.buildActivity(RemindShowActivity.class, last).setup();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("Title: Camp") && message.contains(date(start, 2)));
		// After the last occurrence there is nothing left to remind, so both the alarm and the
		// event_remind row have to be gone.
		assertNull(alarm(id));
		assertEquals(0, rows("event_remind", new int[] { 0 }).size());
	}

	@Test
	public void rebootClockAndTimeZoneChangesSetTheAlarmsAgain() {
		AppStart.setUpPhone();
		TimeZone zone = TimeZone.getDefault();
		try {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, 5);
			String trip = event("Trip", day, true, 0, "", 1); // all day, on the day: 09:00
			Calendar newYear = Calendar.getInstance();
			newYear.add(Calendar.YEAR, 1);
			newYear.set(Calendar.MONTH, Calendar.JANUARY);
			newYear.set(Calendar.DAY_OF_MONTH, 5);
			// Stores a lunar-day reminder with choice 1 for 5 January of next year, so that its
			// alarm lies in the future and is set again on boot.
			RemindActivity.saveRemind(1, date(newYear, 0), app);

			// Each broadcast below starts from an empty alarm queue, so any alarm found afterwards
			// was set by that broadcast.
			cancelAll();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			// On boot the receiver opens RemindShowActivity with the boot action. That screen sets
			// the alarms again and then finishes without showing anything.
			assertTrue(startRemindShow(Intent.ACTION_BOOT_COMPLETED).isFinishing());
			assertEquals(time(day, 9, 0), alarm(trip).getTriggerAtMs());
			assertEquals(time(newYear, 9, 0), alarm("chineseday_" + date(newYear, 0)).getTriggerAtMs());
			// The every-day alarm starts at midnight today and repeats every 24 hours.
			assertEquals(time(Calendar.getInstance(), 0, 0), everyDayAlarm().getTriggerAtMs());
			assertEquals(24 * 60 * 60 * 1000L, everyDayAlarm().getIntervalMs());

			cancelAll();
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			// A clock change starts no activity. It only sets the every-day alarm again, so the
			// event alarm stays cancelled.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertNotNull(everyDayAlarm());
			assertNull(alarm(trip));

			cancelAll();
			// Switches to a zone that differs from the current one: Tokyo, or Chicago when the
			// default is already UTC+9.
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 9 * 3600000 ? "America/Chicago" : "Asia/Tokyo"));
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			// Unlike a clock change, a zone change opens RemindShowActivity, and that screen sets
			// the event alarms again.
			startRemindShow(Intent.ACTION_TIMEZONE_CHANGED);
			Calendar local = Calendar.getInstance();
			// day keeps the zone it was created in, so its fields give the original calendar date.
			// Moving that date into the new zone gives the expected 09:00 trigger there.
			local.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
			assertEquals(time(local, 9, 0), alarm(trip).getTriggerAtMs());
			assertNotNull(everyDayAlarm());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void everyDayAlarmRedrawsTheMonthScreen() {
		AppStart.setUpPhone();
		Intent main = new Intent().setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.calendar.CalendarMainActivity");
		CalendarMainActivity month = Robolectric.buildActivity(CalendarMainActivity.class, main).setup().get();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// These static fields decide which month the main screen draws. They are set to next month
		// so that the redraw shows a title different from the current month's.
		CalendarMainActivity.current_year = next.get(Calendar.YEAR);
		CalendarMainActivity.current_month = next.get(Calendar.MONTH) + 1;

		// The every-day alarm's saved intent is passed straight to the receiver, just as the alarm
		// manager would deliver it.
		new MyAlarmService().onReceive(app, shadowOf(everyDayAlarm().operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.convertToYYYY_MM(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1),
				((TextView) month.findViewById(R.id.calendar_month_title)).getText().toString());
	}

	@Test
	public void lunarDayRemindersSetOneAlarmPerDateAndFire() {
		AppStart.setUpPhone();
		Intent intent = new Intent().setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.RemindActivity");
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, intent).setup().get();

		remind.findViewById(R.id.setting_getday_layout).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// The list order follows the order of selection, so position 1 in the list is Minor Heat.
		shadowOf(days).clickOnItem(2); // Start of Spring
		shadowOf(days).clickOnItem(12); // Minor Heat
		shadowOf(days).clickOnItem(29); // Mid-Autumn Festival
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) remind.findViewById(R.id.chineseday_list_view);
		assertEquals(3, list.getAdapter().getCount());
		// Deleting position 1 removes Minor Heat and moves Mid-Autumn Festival up to position 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.chineseday_delete).performClick(); // its X
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Mid-Autumn Festival", list.getAdapter().getItem(1));

		remind.findViewById(R.id.setting_getday_time_layout).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(20, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20:30", ((TextView) remind.findViewById(R.id.setting_remind_timeText)).getText().toString());
		remind.findViewById(R.id.setting_remind_time_ok).performClick();
		assertTrue(remind.isFinishing());

		// Each row is a day name and a date joined by "pritara_split". Split index 1 is the date,
		// in year-month-day form.
		List<Object> dates = rows("chineseday_remind", new int[] { 1, 2 });
		assertEquals(12, dates.size()); // two days, six years
		int future = 0;
		for (Object row : dates) {
			String date = ((String) row).split("pritara_split")[1];
			String[] ymd = date.split("-");
			Calendar c = Calendar.getInstance();
			c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			ScheduledAlarm a = alarm("chineseday_" + date);
			// Only dates whose 20:30 is still ahead get an alarm. A date that has already passed
			// this year must have none.
			if (time(c, 20, 30) > System.currentTimeMillis()) {
				future++;
				assertEquals(time(c, 20, 30), a.getTriggerAtMs());
			} else {
				assertNull(a);
			}
		}
		// Some of the twelve dates may already have passed this year, so at least ten of them are
		// expected to still have an alarm.
		assertTrue(future >= 10);
		// The queue must hold exactly one alarm per future date and nothing else.
		assertEquals(future, shadowOf(am).getScheduledAlarms().size());

		// The remind text is read from the earliest alarm before it fires, so the toast and the
		// notification text can be compared with it.
		Intent fired = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
		String name = fired.getStringExtra("remindText");
		fire(shadowOf(am).peekNextScheduledAlarm());
		// The toast is the reminder's remindText followed by a fixed suffix.
		assertEquals(name + "要拜拜囉！！", ShadowToast.getTextOfLatestToast());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(fired.getStringExtra("remindDate") + "-" + name, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.getSmallIcon());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RemindShowActivity.class.getName(), tap.getComponent().getClassName());
		// Tapping a lunar-day notification opens a reminder screen that finishes at once.
		assertTrue(Robolectric.buildActivity(RemindShowActivity.class, tap).setup().get().isFinishing());
	}

	@Test
	public void cancellingTheDayChoiceKeepsTheNewTime() {
		AppStart.setUpPhone();
		Intent intent = new Intent().setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.RemindActivity");
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
		remind.findViewById(R.id.setting_getday_time_layout).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(20, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		remind.findViewById(R.id.setting_getday_layout).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(days).clickOnItem(2);
		days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		remind.findViewById(R.id.setting_remind_time_ok).performClick();

		SharedPreferences sp = app.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		assertEquals(20, sp.getInt("chinese_remind_hr", -1));
		assertEquals(30, sp.getInt("chinese_remind_min", -1));
		// Cancelling the day list marks no day as chosen in chinese_remind, but OK still saves the
		// 20:30 picked earlier.
		assertFalse(sp.getString("chinese_remind", "").contains("true"));
	}

	/**
	 * Opens the event editor on the given day. The month in selectDate is 1-based, unlike
	 * Calendar.MONTH.
	 */
	private EventEditActivity editor(Calendar day) {
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(day.get(Calendar.YEAR));
		selectDate.add(day.get(Calendar.MONTH) + 1);
		selectDate.add(day.get(Calendar.DATE));
		Intent intent = new Intent().setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.event.EventEditActivity");
		intent.putIntegerArrayListExtra("selectDate", selectDate);
		intent.putExtra("event_id", "-1");
		return Robolectric.buildActivity(EventEditActivity.class, intent).setup().get();
	}

	/** An event saved as the editor saves it (10:00-11:00 or all day), with its reminder set. */
	private String event(String title, Calendar start, boolean allDay, int repeat, String repeatTo, int remind) {
		// The id comes from the title, so every title used within one test has to give a different
		// id.
		String id = String.valueOf(Math.abs(title.hashCode()));
		EventFormat e = new EventFormat();
		e.setTitle(title);
		e.setContent("bring the card");
		e.setCategory("Work");
		e.setAllDay(allDay);
		e.setStartDate(date(start, 0));
		e.setEndDate(date(start, 0));
		// Timed events run from 10:00 to 11:00. All-day events leave the time strings empty and
		// keep a 9:00 start hour for their reminder.
		e.setStartTime(allDay ? "" : "10:00");
		e.setEndTime(allDay ? "" : "11:00");
		e.setStartYear(start.get(Calendar.YEAR));
		e.setStartMonth(start.get(Calendar.MONTH));
		e.setStartDay(start.get(Calendar.DATE));
		e.setStartTimeHr(allDay ? 9 : 10);
		e.setStartTimeMin(0);
		e.setRepeatSelected(repeat);
		e.setRepeatToOneDate(repeatTo);
		// An empty end date means the event repeats with no end.
		e.setAlwaysRepeat(repeatTo.equals(""));
		e.setRemindSelcted(remind);
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("event");
		db.createTable();
		db.insertEvent(e, id, false);
		db.close();
		EventEditActivity.setRemind(id, e, app);
		return id;
	}

	/** The alarm manager delivers the alarm; the receiver opens the reminder screen. */
	private Activity fire(ScheduledAlarm alarm) {
		// The receiver is called directly with the alarm's saved intent, since the shadow alarm
		// manager only records alarms and never delivers them.
		new MyAlarmService().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(RemindShowActivity.class.getName(), show.getComponent().getClassName());
		return Robolectric.buildActivity(RemindShowActivity.class, show).setup().get();
	}

	/**
	 * Takes the next activity the application started, checks that it is the reminder screen
	 * opened for the given broadcast action, and builds it.
	 */
	private Activity startRemindShow(String action) {
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(action, show.getAction());
		assertEquals(RemindShowActivity.class.getName(), show.getComponent().getClassName());
		return Robolectric.buildActivity(RemindShowActivity.class, show).setup().get();
	}

	/** The alarm whose intent data ends with /tail, or null. */
	private ScheduledAlarm alarm(String tail) {
		// Alarm intents end their data with the event id, or with "chineseday_" plus the date for
		// lunar-day reminders. The first alarm that matches is returned.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getData() != null && i.getData().toString().endsWith("/" + tail)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * This alarm is told apart by its action and not by its data.
	 */
	private ScheduledAlarm everyDayAlarm() {
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (MyAlarmService.EVERY_DAY_ALARM_ALERT_ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	private void cancelAll() {
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			am.cancel(a.operation);
		}
	}

	/**
	 * Reads column 0, the id, of the first event with that title. It throws if no such event
	 * exists.
	 */
	private String eventId(String title) {
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable("event");
		db.createTable();
		List<Object> ids = db.query(new int[] { 0 }, new String[] { title }, "title=?", null);
		db.close();
		return (String) ids.get(0);
	}

	/**
	 * Reads the chosen columns of every row. Each row comes back as one string, with the columns
	 * joined by "pritara_split".
	 */
	private List<Object> rows(String table, int[] columns) {
		DatabaseHelper db = new DatabaseHelper(app, null, null, 1);
		db.setTable(table);
		db.createTable();
		List<Object> rows = db.query(columns, null, null, null);
		db.close();
		return rows;
	}

	/**
	 * Works on a copy of the calendar, so the caller's date is not changed. Seconds and
	 * milliseconds are zeroed so the result can be compared exactly with an alarm trigger.
	 */
	private static long time(Calendar day, int hr, int min) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hr);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Also works on a copy. The month is passed 1-based, and adding days rolls over into the next
	 * month or year.
	 */
	private static String date(Calendar day, int addDays) {
		Calendar c = (Calendar) day.clone();
		c.add(Calendar.DATE, addDays);
		return Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
	}

	/**
	 * Reads the stream to its end in 4 KB chunks and closes it.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
