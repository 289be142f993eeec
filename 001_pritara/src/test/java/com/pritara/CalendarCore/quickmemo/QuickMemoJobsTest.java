/*
 * Drives the quick memo from the month screen's memo button into QuickMemoActivity and checks that
 * its text is kept in the "Preference" shared preferences under "content". The save button stores
 * the text and leaves the screen open. The back key and the back button each store the text and
 * then finish. Delete asks first: the negative button keeps the memo, and the positive button
 * empties both the field and the stored value.
 */
package com.pritara.CalendarCore.quickmemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.Catlendar.R;

/** Quick memo: write, save, clear; back saves. */
@RunWith(RobolectricTestRunner.class)
public class QuickMemoJobsTest {

	@Test
	public void writeSaveClearBackSaves() {
		AppStart.setUpPhone();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
		// setup() takes the activity through its whole start-up lifecycle, so its views and click
		// listeners are ready before the memo button is clicked.
		CalendarMainActivity main = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
		main.findViewById(R.id.calendar_quickmemo).performClick();
		// Robolectric records the intent instead of launching the activity, so the test builds
		// QuickMemoActivity itself from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(QuickMemoActivity.class.getName(), intent.getComponent().getClassName());

		QuickMemoActivity memo = Robolectric.buildActivity(QuickMemoActivity.class, intent).setup().get();
		EditText edit = (EditText) memo.findViewById(R.id.quickmemo_edit);
		assertEquals("", edit.getText().toString());
		edit.setText("milk, eggs");
		memo.findViewById(R.id.quickmemo_save).performClick();
		assertEquals("milk, eggs", prefs.getString("content", null));
		assertFalse(memo.isFinishing());

		// the back key saves and leaves
		edit.setText("milk, eggs, bread");
		memo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(memo.isFinishing());
		assertEquals("milk, eggs, bread", prefs.getString("content", null));

		// opened again it shows the memo; clear asks first, then empties it
		memo = Robolectric.buildActivity(QuickMemoActivity.class, intent).setup().get();
		edit = (EditText) memo.findViewById(R.id.quickmemo_edit);
		assertEquals("milk, eggs, bread", edit.getText().toString());
		memo.findViewById(R.id.quickmemo_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dialog's button handler run before the stored value is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("milk, eggs, bread", prefs.getString("content", null));
		memo.findViewById(R.id.quickmemo_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", edit.getText().toString());
		assertEquals("", prefs.getString("content", null));

		// the back button saves too
		edit.setText("call mum");
		memo.findViewById(R.id.quickmemo_back).performClick();
		assertTrue(memo.isFinishing());
		assertEquals("call mum", prefs.getString("content", null));
	}
}
