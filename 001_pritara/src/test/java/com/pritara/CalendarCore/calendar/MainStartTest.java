/*
 * Drives the app from a launcher intent through SplashActivity and checks what opens after it,
 * with Robolectric on a 480x800 dp phone. launch builds the splash, started drains the app's queue
 * of started intents to find one of a given class, and waitForMonthScreen sleeps past the splash's
 * delay, runs the main looper and builds CalendarMainActivity from the intent it finds. Tests
 * share the "Preference" SharedPreferences and static settings, so tearDown resets the HD flag,
 * the screen size and the full-edition flag, each of which a test can change.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SplashActivity;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

/** The launcher's way in: splash, password gate and screen-size alert, then the month of today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MainStartTest {

	/**
	 * The app's "Preference" store: tests seed the password in it and read back the not_show flag.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
	}

	@After
	public void tearDown() {
		// SystemSettings never clears isHD, CalendarSettings never clears isFull: reset for the next test.
		SystemSettings.isHD = false;
		// 480x800 matches the class's @Config qualifiers, so a test run under 1080x1920 does not
		// leave its size behind for the next one.
		SystemSettings.setCurrentWH(480, 800);
		// isFull is written through reflection because the tests only ever turn it on, through
		// CalendarSettings.setCalendar.
		ReflectionHelpers.setStaticField(CalendarSettings.class, "isFull", false);
	}

	static Activity launch() {
		// Shaped like a home screen's launch intent and aimed at SplashActivity by class name.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.pritara.Catlendar", SplashActivity.class.getName());
		// setup() takes the activity through create, start and resume, so its views and any dialog
		// it shows exist on return.
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** The next activity of that class the app started, skipping others (the splash starts the reminder screen too). */
	static Intent started(Class<?> cls) {
		Intent next;
		// Each getNextStartedActivity call removes the intent from the queue, so intents of other
		// classes passed over here are gone for later calls; the loop ends on null once the queue
		// is empty.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(cls.getName())) {
				return next;
			}
		}
		return null;
	}

	/** The splash waits 2 s on its own thread before it opens the month screen. */
	static CalendarMainActivity waitForMonthScreen() throws Exception {
		// 2200 ms leaves 200 ms of margin past the splash's 2 s wait; idling the main looper then
		// runs whatever the splash's thread posted to it.
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = started(CalendarMainActivity.class);
		assertNotNull("month screen started", main);
		// Built from the intent the splash started, so the month screen gets the same extras it
		// would on a phone.
		return Robolectric.buildActivity(CalendarMainActivity.class, main).setup().get();
	}

	static String thisMonth() {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1: February 2024 gives "2024-02", the format of
		// the month title.
		return String.format("%04d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	@Test
	public void launcherShowsSplashThenMonthOfToday() throws Exception {
		Activity splash = launch();
		// Without the full edition the version label carries the "Lite " prefix.
		assertEquals("Lite 1.0", ((TextView) splash.findViewById(R.id.version_num)).getText().toString());
		// No password is stored in a fresh run, so the password box stays hidden.
		assertEquals(View.GONE, splash.findViewById(R.id.password_input_layout).getVisibility());

		CalendarMainActivity main = waitForMonthScreen();
		// The splash finishes itself once it has started the month screen.
		assertTrue(splash.isFinishing());
		assertEquals(thisMonth(), ((TextView) main.findViewById(R.id.calendar_month_title)).getText().toString());
		assertTrue(main.calendarView.todayMonth);
		AppStart.screenshot(main, new File("target/i6-start.png"));

		// The full edition shows the bare version.
		CalendarSettings.setCalendar(CalendarSettings.FULL_ITEM);
		// A second splash in the same test reads the new edition setting.
		assertEquals("1.0", ((TextView) launch().findViewById(R.id.version_num)).getText().toString());
	}

	@Test
	public void storedPasswordIsAskedFor() {
		// commit() writes synchronously, so the splash sees the password when it is created.
		prefs.edit().putString("password", "1234").commit();
		Activity splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.password_input_layout).getVisibility());
		EditText input = splash.findViewById(R.id.password_edit);

		// Pressing OK with an empty box only asks for input.
		splash.findViewById(R.id.password_ok).performClick();
		assertEquals(splash.getString(R.string.password_input), ShadowToast.getTextOfLatestToast());
		input.setText("4321");
		splash.findViewById(R.id.password_ok).performClick();
		assertEquals(splash.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		// Draining here leaves only intents started later for the check after the right password.
		assertEquals(null, started(CalendarMainActivity.class));

		input.setText("1234");
		// The matching password shows the OK toast, starts the month screen and finishes the
		// splash.
		splash.findViewById(R.id.password_ok).performClick();
		assertEquals(splash.getString(R.string.setting_dialog_password_ok), ShadowToast.getTextOfLatestToast());
		assertNotNull(started(CalendarMainActivity.class));
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void hdScreenAlertContinueStoresNotShow() throws Exception {
		// Under the 1080x1920 qualifiers the splash shows a size alert whose message carries the
		// screen size.
		launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("1080x1920"));
		// The negative button continues to the calendar and stores not_show = 1.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets work posted by the click finish before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs.getInt("not_show", 0));

		CalendarMainActivity main = waitForMonthScreen();
		assertEquals(thisMonth(), ((TextView) main.findViewById(R.id.calendar_month_title)).getText().toString());
		AppStart.screenshot(main, new File("target/i6-hd.png"));

		// Stored, the alert is not shown again.
		ShadowAlertDialog.reset();
		launch();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
