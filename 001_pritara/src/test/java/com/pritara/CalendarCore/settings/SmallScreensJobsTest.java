/*
 * Drives three settings screens under Robolectric: the per-month background picker, the backup
 * list with restore and delete, and the help pages. Screens are built directly and their views are
 * clicked by position. When a screen starts another for a result, the test captures that intent,
 * builds the target from it, and passes the target's result code and intent back to the caller
 * with receiveResult. Robolectric does not carry results between separately built activities, so
 * this hand-off is required. Stored choices are read back from the "Preference" shared preferences
 * of the context made in setUp.
 */
package com.pritara.CalendarCore.settings;

import static com.pritara.CalendarCore.settings.CategoryJobsTest.addItem;
import static com.pritara.CalendarCore.settings.CategoryJobsTest.rows;
import static com.pritara.CalendarCore.settings.SettingsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.Catlendar.R;

/** Month backgrounds, backup and restore, help pages. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensJobsTest {
	/**
	 * Context returned by freshInstall; the tests read the "Preference" shared preferences and
	 * string resources through it.
	 */
	Context app;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test works on its own context from freshInstall.
		app = freshInstall();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so its
		// views are laid out and clickable.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static int resId(ImageView v) {
		// Pictures are compared by the resource id the drawable was created from, not by drawable
		// instance.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Whether the switcher holds this picture. (Robolectric's ViewAnimator stand-in keeps its own
	 * displayed index, so the framework's "current" view is not the one a phone would show.)
	 */
	static boolean shows(ImageSwitcher sw, int res) {
		// Checks every child, not only the current one, and returns true if any child's drawable
		// came from res; children without a drawable are skipped before resId would look at them.
		for (int i = 0; i < sw.getChildCount(); i++) {
			ImageView v = (ImageView) sw.getChildAt(i);
			if (v.getDrawable() != null && resId(v) == res) return true;
		}
		return false;
	}

	static ViewGroup content(Activity a) {
		// Child 0 of the android.R.id.content frame is the root of the inflated layout. Callers
		// index that root's children by position, so reordering the layout breaks them.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** In the picker of a month: show preview k, use it; the picker's result goes back to the list. */
	static void pick(SelectBackgroundActivity sel, int month, int k) {
		// Buttons are indexed 0 to 11, so a month number is shifted down by one; month 2 clicks
		// backgroundButton[1].
		sel.backgroundButton[month - 1].performClick();
		Intent intent = nextForResult(sel);
		assertEquals(PKG + "settings.BackgroundImageSwitcher", className(intent));
		assertEquals(month, intent.getIntExtra("selectMonth", 0));
		BackgroundImageSwitcher sw = start(BackgroundImageSwitcher.class, intent);
		assertTrue(shows(sw.mSwitcher, intent.getIntExtra("oldBgRes", 0)));
		// Child 1 of the layout, then its child 0, holds the previews in order. The check after
		// the click expects preview k to show calendar_bg_01 + k, which relies on those drawable
		// ids being consecutive.
		ViewGroup previews = (ViewGroup) ((ViewGroup) content(sw).getChildAt(1)).getChildAt(0);
		previews.getChildAt(k).performClick();
		assertTrue(shows(sw.mSwitcher, R.drawable.calendar_bg_01 + k));
		// Child 2 confirms the choice; the result's bgIndex is 1-based, so k = 5 returns 6.
		content(sw).getChildAt(2).performClick();
		assertTrue(sw.isFinishing());
		assertEquals(k + 1, shadowOf(sw).getResultIntent().getIntExtra("bgIndex", 0));
		// Returns the picker's result to the month list, using the same intent that the list
		// started.
		shadowOf(sel).receiveResult(intent, shadowOf(sw).getResultCode(), shadowOf(sw).getResultIntent());
	}

	@Test
	public void monthBackground() {
		SelectBackgroundActivity sel = start(SelectBackgroundActivity.class,
				new Intent().setClassName("com.pritara.Catlendar", PKG + "settings.SelectBackgroundActivity"));
		pick(sel, 2, 5);
		// pick(sel, 2, 5) returns bgIndex 6, but the stored value under key "2" is 5, which is
		// 0-based. The thumbnail at index 1 (month 2) becomes setting_cbg_06.
		assertEquals(5, app.getSharedPreferences("Preference", 0).getInt("2", -1));
		assertEquals(R.drawable.setting_cbg_06, resId(sel.default_background[1]));

		// months 1 to 3 are free, months 4 to 12 are locked
		assertEquals(View.GONE, sel.lock_background[2].getVisibility());
		// Index 3 is month 4, the first locked month.
		assertEquals(View.VISIBLE, sel.lock_background[3].getVisibility());
		sel.backgroundButton[3].performClick();
		// Clicking a locked month goes to the purchase flow for openCalendarBg instead of opening
		// the picker.
		assertBuy(sel, "openCalendarBg");
		BuySettings.setItemOpen(app, "openCalendarBg");
		// The list re-checks its locks when it receives the return from BuyActivity; afterwards
		// even index 11 (December) is open.
		shadowOf(sel).receiveResult(new Intent().setClassName(app, PKG + "inappv3.BuyActivity"), Activity.RESULT_OK, null);
		assertEquals(View.GONE, sel.lock_background[11].getVisibility());

		// the screen is made again (a rotation) while the picker is open: the choice still goes to that month
		ActivityController<SelectBackgroundActivity> before = Robolectric.buildActivity(SelectBackgroundActivity.class, sel.getIntent()).setup();
		before.get().backgroundButton[0].performClick();
		Intent picker = nextForResult(before.get());
		// The state is saved while the picker for month 1 is open. It is then restored into a new
		// instance, so the month being picked must survive in the saved Bundle.
		Bundle state = new Bundle();
		before.saveInstanceState(state);
		SelectBackgroundActivity again = Robolectric.buildActivity(SelectBackgroundActivity.class, sel.getIntent()).setup(state).get();
		shadowOf(again).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("bgIndex", 3));
		// bgIndex 3 delivered to the rebuilt screen is stored as 2 under key "1", and thumbnail 0
		// shows setting_cbg_03.
		assertEquals(2, app.getSharedPreferences("Preference", 0).getInt("1", -1));
		assertEquals(R.drawable.setting_cbg_03, resId(again.default_background[0]));

		// the month screen shows this month's choice
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		pick(sel, month, 11);
		CalendarMainActivity main = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
		int shown = shadowOf(main.findViewById(R.id.root_layout).getBackground()).getCreatedFromResId();
		// Preview 11 becomes bgIndex 12, so the month screen's root layout is expected to show
		// calendar_bg_12 whatever the current month is.
		assertEquals(R.drawable.calendar_bg_12, shown);
	}

	@Test
	public void backupRestoreDelete() {
		// Opens the backup feature before the screen is built, so the screen starts usable.
		BuySettings.setItemOpen(app, "openDataBackUp");
		addItem(app, "event", "Trip", "Default");
		BackupActivity b = start(BackupActivity.class,
				new Intent().setClassName("com.pritara.Catlendar", PKG + "settings.BackupActivity"));
		// Layout children by position: 1 is the backup button, 2 is the backup list and 3 is the
		// restore button.
		View backup = content(b).getChildAt(1);
		ListView list = (ListView) content(b).getChildAt(2);
		assertEquals(0, list.getAdapter().getCount());

		backup.performClick();
		// An empty name gives the no-word toast and makes no backup.
		assertEquals(app.getString(R.string.backup_input_noword), ShadowToast.getTextOfLatestToast());
		b.nameEdit.setText("monday");
		backup.performClick();
		assertEquals(app.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("monday"), Arrays.asList(list.getAdapter().getItem(0)));
		b.nameEdit.setText("monday");
		backup.performClick();
		// Reusing an existing backup name gives the already-exists toast.
		assertEquals(app.getString(R.string.backup_input_exist), ShadowToast.getTextOfLatestToast());

		// the data change, the backup brings them back
		addItem(app, "event", "Party", "Default");
		addItem(app, "diary", "2024-05-01", "Default");
		// rowPart gives a view inside row 0; its parent holds that row's restore checkbox and
		// delete button.
		View row = CategoryJobsTest.rowPart(list, 0, 0);
		((ViewGroup) row.getParent()).findViewById(R.id.restore_checkbox).performClick();
		idle();
		content(b).getChildAt(3).performClick();
		assertEquals(app.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
		// The restore puts the tables back as they were at backup time: only "Trip" in event, and
		// no diary rows.
		assertEquals(Arrays.asList("Trip"), rows(app, "event", new int[] { 1 }));
		assertEquals(0, rows(app, "diary", new int[] { 1 }).size());

		((ViewGroup) row.getParent()).findViewById(R.id.restore_delete).performClick();
		idle();
		// Deleting asks for confirmation; only the positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		// Deleting also removes the backup named monday from pritara/backup on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pritara/backup/monday").exists());
	}

	@Test
	public void helpPages() {
		// from settings: no extras, both pages, then closed
		HowToImageSwitcher help = start(HowToImageSwitcher.class,
				new Intent().setClassName("com.pritara.Catlendar", PKG + "settings.HowToImageSwitcher"));
		// Opened from settings with no extras, the help starts on the first page.
		assertTrue(shows(help.mSwitcher, R.drawable.howto_01));
		help.mSwitcher.performClick();
		assertTrue(shows(help.mSwitcher, R.drawable.howto_02));
		help.mSwitcher.performClick();
		// A tap on the last page finishes the help with RESULT_OK.
		assertTrue(help.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());

		// from the event editor: its page
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("selectDate", new ArrayList<Integer>(Arrays.asList(2024, 5, 1)));
		// The event editor reads the selectDate list (year, month, day) and the event_id extra
		// when it is created.
		bundle.putString("event_id", "-1");
		EventEditActivity editor = start(EventEditActivity.class, new Intent()
				.setClassName("com.pritara.Catlendar", PKG + "event.EventEditActivity").putExtras(bundle));
		editor.findViewById(R.id.button_event_help).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = nextForResult(editor);
		assertEquals(PKG + "settings.HowToImageSwitcher", className(intent));
		// The editor's help dialog starts the help for a result, with eventHelp set to 1.
		assertEquals(1, intent.getIntExtra("eventHelp", 0));
		help = start(HowToImageSwitcher.class, intent);
		// With eventHelp set, the help opens on the second page, and one tap closes it.
		assertTrue(shows(help.mSwitcher, R.drawable.howto_02));
		help.mSwitcher.performClick();
		assertTrue(help.isFinishing());
	}
}
