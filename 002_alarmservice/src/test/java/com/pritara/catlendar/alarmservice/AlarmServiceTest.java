/*
 * Checks the companion app's MainActivity in its two launch paths. Started by hand, it shows a
 * page with the app name and finishes when a touch is released. Started after a boot broadcast, it
 * carries boot = 1. Five seconds later, through the main looper, it starts the main app's
 * RemindShowActivity and finishes itself.
 */
package com.pritara.catlendar.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	@Test
	public void launchedByHandShowsItsPageAndATouchClosesIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Child 0 of the content frame is the page root, and the root's first child is the title
		// TextView.
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(page.getBackground());
		assertEquals(activity.getString(R.string.app_name), ((TextView) page.getChildAt(0)).getText().toString());
		assertFalse(activity.isFinishing());
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// ACTION_DOWN alone does not finish the activity; only ACTION_UP does.
		assertFalse(activity.isFinishing());
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bootStartsTheMainAppsReminderScreen() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver, which starts MainActivity
		// with the boot extra.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("boot", 0));

		// Only create() runs here, so the test can check that nothing has started before the delay
		// ends.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).create().get();
		// the main thread is free during the 5 s wait: the start comes later, from the looper
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// Advancing the looper's clock by 5 seconds runs the delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent remind = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_BOOT_COMPLETED, remind.getAction());
		assertEquals("com.pritara.Catlendar", remind.getComponent().getPackageName());
		// The forwarded intent keeps ACTION_BOOT_COMPLETED and names the main app's package and
		// RemindShowActivity explicitly.
		assertEquals("com.pritara.CalendarCore.remind.RemindShowActivity", remind.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
