/*
 * Launches the app under Robolectric from a launcher intent aimed at the splash activity, prints
 * every visible non-empty text of its view tree, then lets queued main-thread work run so the
 * splash can start the next screen. Each main calendar activity found among the recorded starts is
 * built from that same intent, printed, its display size written out and its decor view saved as a
 * PNG. setUpPhone, print and screenshot are public static so other tests can reuse them;
 * DataLayerTest calls setUpPhone before each of its tests.
 */
package com.pritara.CalendarCore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.pritara.CalendarCore.calendar.CalendarMainActivity;

/**
 * Starts the app as the launcher does, past the splash, prints the screen it shows and writes a screenshot,
 * on the app's base phone: 480x800 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		setUpPhone();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.pritara.Catlendar", SplashActivity.class.getName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		print(splash);
		// Waits in real time, then runs the main looper's queued tasks, so work the splash posted
		// can start its next activity before the loop below reads the recorded starts.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Takes every recorded activity start off the application's queue until none is left; only
		// a start of the main calendar activity is built, any other is dropped.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(CalendarMainActivity.class.getName())) {
				Activity main = Robolectric.buildActivity(CalendarMainActivity.class, next).setup().get();
				print(main);
				System.out.println("Phone: " + main.getResources().getDisplayMetrics().widthPixels + "x"
						+ main.getResources().getDisplayMetrics().heightPixels);
				// The relative path resolves against the working directory, and FileOutputStream
				// throws if the target directory does not exist.
				screenshot(main, new File("target/001-start.png"));
			}
		}
	}

	/** What a phone has and Robolectric's device lacks: mounted storage, an id, the companion app. */
	public static void setUpPhone() {
		// Several screens expect mounted external storage, which Robolectric does not report by
		// default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d7b1e4a56");
		// A package entry holding only a name is enough for the shadow package manager to list the
		// package as installed.
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.pritara.catlendar.alarmservice";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
	}

	public static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree, so
	 * texts inside GONE or INVISIBLE containers never print.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out decor view, which setup() provides; a width or height of 0 makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
