/*
 * Robolectric tests that drive the sticker book and the drawing screen through touches, dialogs
 * and button clicks, then check the result in view pixels, in PNG files in the "pritara" folder on
 * external storage, and in the book's grid. setUp recreates that folder and reloads the unlock
 * flags into their static fields before each test. tearDown clears the "Preference" file and
 * reloads the flags, so an unlock set in one test does not carry into the next. The static helpers
 * build strokes from single touch events, sample the rendered view, and pick cells in the latest
 * dialog.
 */
package com.pritara.CalendarCore.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.Catlendar.R;

/** Drawing one's own sticker, saving it into the book, and the limit of 8 without the unlock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyStickerJobsTest {
	Context ctx;
	/**
	 * Saves land in this folder; one test deletes it, so setUp must recreate it before every test.
	 */
	File pritara;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		ctx = RuntimeEnvironment.getApplication();
		pritara = new File(Environment.getExternalStorageDirectory(), "pritara");
		pritara.mkdirs();
		BuySettings.loadDB(ctx);
	}

	/** The unlocks live in static fields too: leave them as a new install has them. */
	@After
	public void tearDown() {
		ctx.getSharedPreferences("Preference", 0).edit().clear().commit();
		BuySettings.loadDB(ctx);
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and meta state is 0; coordinates are
		// relative to the view.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched, so it must not be touched afterwards.
		e.recycle();
	}

	/**
	 * Down at x 20, a move to 60, then up at 100, all on row y, so the point (60, y) checked by
	 * the tests lies on the line.
	 */
	static void stroke(DiyDrawView v, int y) {
		touch(v, MotionEvent.ACTION_DOWN, 20, y);
		touch(v, MotionEvent.ACTION_MOVE, 60, y);
		touch(v, MotionEvent.ACTION_UP, 100, y);
	}

	static int pixel(DiyDrawView v, int x, int y) {
		// Renders the whole view into a fresh bitmap on each call, so the sample includes every
		// stroke made so far.
		return v.getBitmapFromView(0, 0, v.getWidth(), v.getHeight()).getPixel(x, y);
	}

	static void pick(int gridId, int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) d.findViewById(gridId);
		// There is no child view to pass, so the id is simply the position.
		grid.performItemClick(null, position, position);
		// Choosing a cell must also close the dialog.
		assertFalse(d.isShowing());
	}

	static StickerBookActivity openBook() {
		StickerBookActivity book = Robolectric.buildActivity(StickerBookActivity.class, new Intent()).setup().get();
		// Runs main-looper work that is posted with a delay of up to two seconds, before the test
		// uses the book.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return book;
	}

	@Test
	public void drawAStickerAndFindItInTheBook() throws Exception {
		StickerBookActivity book = openBook();
		book.findViewById(R.id.sticker_draw_button).performClick();
		// The book starts the drawing screen for a result; this same intent is handed back to it
		// later through receiveResult.
		Intent toDiy = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(DiyStickerActivity.class.getName(), toDiy.getComponent().getClassName());
		DiyStickerActivity diy = Robolectric.buildActivity(DiyStickerActivity.class, toDiy).setup().get();
		DiyDrawView v = diy.diyView;

		// pen in red, then blue from the colour dialog
		stroke(v, 50);
		assertEquals(Color.RED, pixel(v, 60, 50));
		diy.colorButton.performClick();
		pick(R.id.color_picker_grid, 11);
		stroke(v, 100);
		assertEquals(Color.BLUE, pixel(v, 60, 100));
		// size slider: 60 px to the right gives 5 + 60 / 20
		touch(diy.sizeButton, MotionEvent.ACTION_DOWN, 0, 10);
		touch(diy.sizeButton, MotionEvent.ACTION_UP, 60, 10);
		assertEquals(8, v.size);
		// the eraser clears to transparent; undo brings the line back
		diy.eraserButton.performClick();
		assertFalse(diy.penButton.isChecked());
		stroke(v, 50);
		assertEquals(Color.TRANSPARENT, pixel(v, 60, 50));
		diy.undoButton.performClick();
		assertEquals(Color.RED, pixel(v, 60, 50));
		// a shape stamp lands in the middle
		int mid = pixel(v, v.getWidth() / 2, v.getHeight() / 2);
		diy.shapeButton.performClick();
		pick(R.id.shape_picker_grid, 0);
		assertTrue(pixel(v, v.getWidth() / 2, v.getHeight() / 2) != mid);
		// new: a blank sheet
		diy.newButton.performClick();
		assertEquals(Color.TRANSPARENT, pixel(v, 60, 50));
		assertEquals(Color.TRANSPARENT, pixel(v, v.getWidth() / 2, v.getHeight() / 2));

		// The eraser is still selected, so the pen must be chosen again before drawing.
		diy.penButton.performClick();
		stroke(v, 80);
		diy.saveButton.performClick();
		assertEquals("Sticker saved", ShadowToast.getTextOfLatestToast());
		assertEquals(DiyStickerActivity.RESULT_SAVE, shadowOf(diy).getResultCode());
		String[] saved = pritara.list((dir, name) -> name.matches("usersticker_\\d+\\.png"));
		assertEquals(1, saved.length);
		byte[] png = java.nio.file.Files.readAllBytes(new File(pritara, saved[0]).toPath());
		Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The saved icon is 100 pixels wide whatever the width of the view.
		assertEquals(100, icon.getWidth());
		// the blue line is in it, on a transparent ground
		assertTrue(Color.alpha(icon.getPixel(60 * 100 / v.getWidth(), 80 * 100 / v.getHeight())) > 0);
		assertEquals(0, Color.alpha(icon.getPixel(95, 95)));
		// loadImage takes the sticker name without the ".png" suffix.
		assertEquals(100, StickerBookActivity.loadImage(saved[0].replace(".png", ""), ctx).getWidth());

		// The save result is handed back as the system would deliver it, and idling lets the book
		// refill its grid.
		shadowOf(book).receiveResult(toDiy, DiyStickerActivity.RESULT_SAVE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("file:///sdcard/pritara/" + saved[0]),
				((GridView) book.findViewById(R.id.sticker_grid)).getAdapter().getItem(0));
		assertEquals(View.VISIBLE, book.findViewById(R.id.sticker_edit_button).getVisibility());
	}

	@Test
	public void aSaveWithoutThePritaraFolderSaysSoAndSavesNothing() {
		DiyStickerActivity diy = Robolectric.buildActivity(DiyStickerActivity.class).setup().get();
		stroke(diy.diyView, 50);
		// Deleting the directory succeeds only because nothing has been saved into it yet.
		assertTrue(pritara.delete());
		diy.saveButton.performClick();
		assertEquals(diy.getString(R.string.diy_save_error), ShadowToast.getTextOfLatestToast());
		// The result code stays RESULT_OK and not RESULT_SAVE, which tells the book that nothing
		// new was stored.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(diy).getResultCode());
		assertEquals(0, StickerBookActivity.getDBSticker(ctx).size());
	}

	@Test
	public void theNinthOwnStickerNeedsTheUnlock() {
		// Eight rows are written straight into "store_image" to reach the limit without drawing
		// anything.
		for (int i = 1; i <= 8; i++) {
			Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			DatabaseHelper db = new DatabaseHelper(ctx, null, null, 1);
			db.setTable("store_image");
			// createTable runs before saveImage so that the first pass finds the table.
			db.createTable();
			db.saveImage("usersticker_" + i, out.toByteArray());
			db.close();
		}
		// the book sends the user to the purchase screen
		StickerBookActivity book = openBook();
		book.findViewById(R.id.sticker_draw_button).performClick();
		Intent buy = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
		assertEquals("openDiySticker", buy.getStringExtra("buyItem"));

		// a drawing screen already open does not save the ninth either
		DiyStickerActivity diy = Robolectric.buildActivity(DiyStickerActivity.class).setup().get();
		stroke(diy.diyView, 50);
		diy.saveButton.performClick();
		Intent buy2 = shadowOf(diy).getNextStartedActivity();
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy2.getComponent().getClassName());
		assertEquals("openDiySticker", buy2.getStringExtra("buyItem"));
		// The refused save added no ninth row.
		assertEquals(8, StickerBookActivity.getDBSticker(ctx).size());

		// with the unlock the drawing screen opens
		BuySettings.setItemOpen(ctx, "openDiySticker");
		book.findViewById(R.id.sticker_draw_button).performClick();
		assertEquals(DiyStickerActivity.class.getName(),
				shadowOf(book).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
