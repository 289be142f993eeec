/*
 * Robolectric tests for the settings screen as the month screen opens it, the screens its rows
 * start, the password screen and the splash that asks for the password. freshInstall resets the
 * phone, reloads the purchase state and clears CalendarSettings.isFull by reflection.
 * CategoryJobsTest reuses it along with idle, nextForResult, className, assertBuy and PKG. Most
 * checks follow one pattern: click a view, take the next activity started for result, and compare
 * its class name or extras. Locked features open BuyActivity until BuySettings.setItemOpen stores
 * the item. Uncaught errors from other threads are collected so that a throw on the Timer thread
 * fails an assertion.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SplashActivity;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.Catlendar.R;

/** The settings screen and the screens it opens: password, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * The package prefix of the app's activities, joined with a sub-package and class name in the
	 * class-name assertions.
	 */
	static final String PKG = "com.pritara.CalendarCore.";
	Context app;
	SharedPreferences prefs;
	/**
	 * Locale.setDefault changes the whole JVM, so the locale is saved here and put back in
	 * tearDown.
	 */
	Locale oldLocale;
	/**
	 * Filled by the default handler set in setUp whenever a thread outside the test throws.
	 */
	List<Throwable> threadErrors = new ArrayList<Throwable>();

	@Before
	public void setUp() throws Exception {
		app = freshInstall();
		// The store the settings screen writes, opened in mode 0 (private); assertions read its
		// keys directly.
		prefs = app.getSharedPreferences("Preference", 0);
		oldLocale = Locale.getDefault();
		// The handler is set back to null in tearDown so that later tests do not add to this
		// instance's list.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> threadErrors.add(e));
	}

	@After
	public void tearDown() {
		Locale.setDefault(oldLocale);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** The phone, and the static purchase state of a fresh install (statics outlive a test). */
	static Context freshInstall() throws Exception {
		AppStart.setUpPhone();
		Context app = RuntimeEnvironment.getApplication();
		BuySettings.loadDB(app);
		// isFull is static, so setBoolean takes a null receiver; setAccessible is needed to write
		// it from outside its class.
		Field full = CalendarSettings.class.getDeclaredField("isFull");
		full.setAccessible(true);
		full.setBoolean(null, false);
		return app;
	}

	static void idle() {
		// Runs the tasks queued on the paused main looper, so the effects of a click are in place
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings screen as the month screen opens it. */
	SettingsActivity openSettings() {
		// Building the month screen and clicking its settings button gives the settings screen the
		// same intent and extras the app would pass.
		CalendarMainActivity main = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
		main.findViewById(R.id.calendar_settings).performClick();
		Intent intent = nextForResult(main);
		assertEquals(PKG + "settings.SettingsActivity", className(intent));
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	static Intent nextForResult(Activity a) {
		// Each call takes one queued intent, so calls must follow the order of the clicks. With
		// none queued, the .intent access throws NullPointerException rather than failing an
		// assertion.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * The buyItem extra names the locked feature; the buy row sends none, so it is checked against
	 * null.
	 */
	static void assertBuy(Activity a, String item) {
		Intent buy = nextForResult(a);
		assertEquals(PKG + "inappv3.BuyActivity", className(buy));
		assertEquals(item, buy.getStringExtra("buyItem"));
	}

	@Test
	public void weekStartLunarHolidayFestival() throws Exception {
		// Traditional Chinese makes the lunar row visible; the US locale further down hides it.
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		SettingsActivity s = openSettings();
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_lunar_layout).getVisibility());

		s.findViewById(R.id.button_setting_startbysunday).performClick();
		// The click turns the setting off, and the value is stored both in the preferences and in
		// the CalendarSettings static.
		assertFalse(prefs.getBoolean("startbysunday", true));
		assertFalse(CalendarSettings.isStartBySunday);

		// locked: the purchase screen opens and nothing is stored
		s.findViewById(R.id.button_setting_lunar).performClick();
		assertBuy(s, "openDisplayDate");
		assertFalse(s.lunarBtn.isChecked());
		assertFalse(prefs.contains("lunar"));
		s.findViewById(R.id.fest_radio1).performClick();
		assertBuy(s, "openDisplayDate");
		// A cancelled purchase leaves the other radio button checked, so the click on fest_radio1
		// is not kept.
		shadowOf(s).receiveResult(new Intent().setClassName(app, PKG + "inappv3.BuyActivity"), Activity.RESULT_CANCELED, null);
		assertTrue(s.festBtn2.isChecked());
		assertFalse(prefs.contains("festival"));

		BuySettings.setItemOpen(app, "openDisplayDate");
		s.findViewById(R.id.button_setting_lunar).performClick();
		s.findViewById(R.id.button_setting_holiday).performClick();
		s.findViewById(R.id.fest_radio1).performClick();
		assertTrue(prefs.getBoolean("lunar", false) && CalendarSettings.isLunar);
		assertTrue(prefs.getBoolean("holiday", false) && CalendarSettings.isHoliday);
		// The festival choice is stored as the checked radio button's id.
		assertEquals(R.id.fest_radio1, prefs.getInt("festival", 0));
		// Once the item is open, none of the three clicks starts the purchase screen.
		assertNull(shadowOf(s).getNextStartedActivityForResult());

		// outside Chinese and Japanese the rows are hidden
		Locale.setDefault(Locale.US);
		SettingsActivity us = openSettings();
		assertEquals(View.GONE, us.findViewById(R.id.setting_lunar_layout).getVisibility());
		assertEquals(View.GONE, us.findViewById(R.id.festival_radioGroup).getVisibility());
	}

	/** The chosen language shows on the next screen and, after a restart, on the month screen. */
	@Test
	public void language() throws Exception {
		SettingsActivity s = openSettings();
		s.findViewById(R.id.lan_radio2).performClick();
		assertBuy(s, "openDisplayDate");
		assertFalse(prefs.contains("language"));

		BuySettings.setItemOpen(app, "openDisplayDate");
		s.findViewById(R.id.lan_radio1).performClick();
		// The language change is applied through work posted to the main looper, so idle runs it
		// before the screen is reopened.
		idle();
		SettingsActivity again = openSettings();
		assertEquals(R.id.lan_radio1, again.languageRadioGroup.getCheckedRadioButtonId());
		assertEquals("中文（简体）", text(again, R.id.lan_radio1_text));

		// a new process starts with the phone's English; the splash applies the stored choice
		RuntimeEnvironment.setQualifiers("+en-rUS");
		assertEquals("Settings", app.getString(R.string.settings));
		assertEquals("设置", text(startApp(), R.id.calendar_settings));
		s = openSettings();
		assertEquals("中文（简体）", text(s, R.id.lan_radio1_text));
		s.findViewById(R.id.lan_radio2).performClick();
		idle();
		// After lan_radio2 is picked, the label of lan_radio1 shows in English on the next screen.
		assertEquals("Chinese (S)", text(openSettings(), R.id.lan_radio1_text));
		assertEquals("Settings", text(startApp(), R.id.calendar_settings));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The launcher's splash, then the month screen it opens after its 2 s wait (past the reminder screen it starts first). */
	static CalendarMainActivity startApp() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The sleep lets real time pass beyond the splash's wait; idle then runs whatever became
		// due on the main looper.
		Thread.sleep(2200);
		idle();
		Intent next;
		// The empty loop drops started activities until it reaches the month screen. If none is
		// left, the null intent makes className throw.
		while (!className(next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).endsWith("CalendarMainActivity")) {
		}
		return Robolectric.buildActivity(CalendarMainActivity.class, next).setup().get();
	}

	@Test
	public void rowsOpenTheirScreensAndThanksDialog() throws Exception {
		SettingsActivity s = openSettings();
		// rows and screens are parallel arrays: they must keep the same length and order, since
		// each click consumes one started intent.
		int[] rows = { R.id.setting_event_layout, R.id.setting_diary_layout, R.id.setting_help_layout,
				R.id.setting_background_layout, R.id.setting_giftcode_layout };
		String[] screens = { "EventCategoryShowActivity", "DiaryCategoryShowActivity", "HowToImageSwitcher",
				"SelectBackgroundActivity", "GiftCodeActivity" };
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(PKG + "settings." + screens[i], className(nextForResult(s)));
		}
		// locked rows open the purchase screen, the buy row buys the full edition
		s.findViewById(R.id.setting_password_layout).performClick();
		assertBuy(s, "openPassword");
		s.findViewById(R.id.setting_backup_layout).performClick();
		assertBuy(s, "openDataBackUp");
		s.findViewById(R.id.setting_gobuy_layout).performClick();
		assertBuy(s, null);
		BuySettings.setItemOpen(app, "openPassword");
		BuySettings.setItemOpen(app, "openDataBackUp");
		s.findViewById(R.id.setting_password_layout).performClick();
		assertEquals(PKG + "settings.PasswordActivity", className(nextForResult(s)));
		s.findViewById(R.id.setting_backup_layout).performClick();
		assertEquals(PKG + "settings.BackupActivity", className(nextForResult(s)));

		s.findViewById(R.id.setting_inapp_layout).performClick();
		assertEquals(PKG + "inappv3.ShoppingActivity", className(nextForResult(s)));

		s.findViewById(R.id.setting_comment_layout).performClick();
		Intent rate = nextForResult(s);
		// The rate row opens the store page for the app's package through a market URI.
		assertEquals("market://details?id=com.pritara.Catlendar", rate.getDataString());

		// the thanks animation runs on the Timer thread: it must not throw there
		// (a Timer whose task threw is cancelled: scheduling again would throw)
		CountDownLatch done = new CountDownLatch(1);
		// The latch is counted down on the Timer thread, so await returning true shows the Timer
		// reached this task within 5 s; idle then runs what its tasks posted.
		s.timer.schedule(new TimerTask() { public void run() { done.countDown(); } }, 0);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		idle();
		// Passing threadErrors as the message shows the thrown errors if the list is not empty.
		assertTrue(threadErrors.toString(), threadErrors.isEmpty());
		assertTrue(s.animation.isRunning());
		s.findViewById(R.id.thank_img).performClick();
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		thanks.findViewById(R.id.close_thanks).performClick();
		assertFalse(thanks.isShowing());

		s.findViewById(R.id.setting_back).performClick();
		assertTrue(s.isFinishing());
	}

	/** The backup list refreshed with the lists it already shows keeps its rows. */
	@Test
	public void restoreListRefreshedWithItsOwnLists() {
		// The second init receives the very lists the adapter already holds, with one check
		// changed; the asserts show the two rows survive it.
		RestoreDataListAdapter adapter = new RestoreDataListAdapter(app, null);
		List<Integer> checks = new ArrayList<Integer>(Arrays.asList(0, 0));
		List<String> titles = new ArrayList<String>(Arrays.asList("monday", "tuesday"));
		List<Integer> indexes = new ArrayList<Integer>(Arrays.asList(0, 1));
		adapter.init(checks, titles, indexes);
		checks.set(1, 1);
		adapter.init(checks, titles, indexes);
		assertEquals(2, adapter.getCount());
		assertEquals("tuesday", adapter.getItem(1));
	}

	/** Set, change and remove the start-up password; the splash asks for it. */
	@Test
	public void password() {
		BuySettings.setItemOpen(app, "openPassword");
		SettingsActivity s = openSettings();
		s.findViewById(R.id.setting_password_layout).performClick();
		Intent intent = nextForResult(s);

		PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		// With no password stored, the screen opens with the lock off and the old-password field
		// hidden.
		assertTrue(((android.widget.RadioButton) p.findViewById(R.id.lock_off)).isChecked());
		p.findViewById(R.id.lock_on).performClick();
		assertEquals(View.GONE, p.findViewById(R.id.old_password_edit).getVisibility());
		// Checks in order: an empty new password, then two that differ, then a matching pair that
		// is stored.
		save(p, null, "", "1234", R.string.setting_password_error_nullnew);
		save(p, null, "1234", "1235", R.string.setting_password_error_new);
		save(p, null, "1234", "1234", R.string.setting_new_password_ok);
		assertEquals("1234", prefs.getString("password", null));
		// no e-mail: the keep-it dialog, then back
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(p.isFinishing());

		// the splash asks for it
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.password_input_layout).getVisibility());
		((EditText) splash.findViewById(R.id.password_edit)).setText("12");
		splash.findViewById(R.id.password_ok).performClick();
		// A wrong entry shows the password_error toast and the splash stays open; the right one
		// finishes it and starts the month screen.
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		((EditText) splash.findViewById(R.id.password_edit)).setText("1234");
		splash.findViewById(R.id.password_ok).performClick();
		assertTrue(splash.isFinishing());
		assertEquals(PKG + "calendar.CalendarMainActivity", className(nextForResult(splash)));

		// change
		p = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		assertTrue(((android.widget.RadioButton) p.findViewById(R.id.lock_on)).isChecked());
		// Order of refusals: an empty old password, a wrong old one, new entries that differ; only
		// then is "99" stored.
		save(p, "", "99", "99", R.string.setting_password_error_nullold);
		save(p, "4321", "99", "99", R.string.setting_password_error_old);
		save(p, "1234", "99", "98", R.string.setting_password_error_new);
		save(p, "1234", "99", "99", R.string.setting_new_password_update);
		assertEquals("99", prefs.getString("password", null));

		// remove: needs the old password too
		p = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		p.findViewById(R.id.lock_off).performClick();
		// "1234" is no longer the password after the change to "99", so removing with it fails and
		// the password is kept.
		save(p, "1234", null, null, R.string.setting_password_error_old);
		assertEquals("99", prefs.getString("password", null));
		// A toast of 0 skips the toast check; success here is shown by the removed key and the
		// finishing screen.
		save(p, "99", null, null, 0);
		assertNull(prefs.getString("password", null));
		assertTrue(p.isFinishing());
	}

	/**
	 * A null argument leaves that field as it is, keeping text typed by an earlier call on the
	 * same screen. Toasts are cleared first so the checked toast comes from this click.
	 */
	static void save(PasswordActivity p, String old, String new1, String new2, int toast) {
		ShadowToast.reset();
		if (old != null) ((EditText) p.findViewById(R.id.old_password_edit)).setText(old);
		if (new1 != null) ((EditText) p.findViewById(R.id.new_password_edit1)).setText(new1);
		if (new2 != null) ((EditText) p.findViewById(R.id.new_password_edit2)).setText(new2);
		p.findViewById(R.id.setting_change_ok).performClick();
		if (toast != 0) {
			assertEquals(p.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}
}
