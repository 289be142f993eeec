/*
 * Exercises the sticker book under Robolectric with native graphics, so real bitmaps can be
 * compressed to PNG. Raw down and up MotionEvents are sent to the grid to swipe pages and tap
 * stickers. After each gesture the main looper is idled so the page slide completes before the
 * assertions run. Unlock state lives both in the "Preference" shared preferences and in
 * BuySettings statics. So setUp loads it, and tearDown clears the preferences and loads it again,
 * leaving the next test with a new install. The user's own stickers are written to the store_image
 * table before the book opens, because the book reads them when it is created.
 */
package com.pritara.CalendarCore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.diary.DiaryEditActivity;
import com.pritara.CalendarCore.inappv3.ShoppingActivity;
import com.pritara.Catlendar.R;

/** The sticker book: pages, dots, swipes, picking, locked books and deleting own stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerBookJobsTest {
	Context ctx;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		ctx = RuntimeEnvironment.getApplication();
		// Creates the pritara folder on external storage; the book writes the user's own sticker
		// PNGs there.
		new File(Environment.getExternalStorageDirectory(), "pritara").mkdirs();
		BuySettings.loadDB(ctx);
	}

	/** The unlocks live in static fields too: leave them as a new install has them. */
	@After
	public void tearDown() {
		ctx.getSharedPreferences("Preference", 0).edit().clear().commit();
		BuySettings.loadDB(ctx);
	}

	static StickerBookActivity open(Intent intent) {
		StickerBookActivity book = Robolectric.buildActivity(StickerBookActivity.class, intent).setup().get();
		// Lets the opening page slide finish before the caller asserts on the page, the dots or
		// the adapter.
		settle();
		return book;
	}

	/** Lets the page slide run to its end. */
	static void settle() {
		// Runs main-looper work posted up to 2 simulated seconds ahead. Animations longer than
		// this would leave the book mid-slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same, and metaState is 0; the event comes from the shared
		// pool and is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void swipe(StickerBookActivity book, int fromX, int toX) {
		// Only a down and an up are sent, with no moves, so the grid must decide the page turn
		// from the x difference. 400 to 100 goes to the next page; 100 to 400 goes back.
		touch(book.gridView, MotionEvent.ACTION_DOWN, fromX, 200);
		touch(book.gridView, MotionEvent.ACTION_UP, toX, 200);
		settle();
	}

	static int shownDots(StickerBookActivity book) {
		// The book adds one dot child per page it shows, so the child count equals the number of
		// pages.
		return book.pointLayout.getChildCount();
	}

	static void addOwnSticker(Context ctx, String name) {
		// A 10 by 10 image compressed to PNG, which is lossless, so the quality argument of 100
		// has no effect.
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		DatabaseHelper db = new DatabaseHelper(ctx, null, null, 1);
		db.setTable("store_image");
		// createTable is called before saveImage, so the save has a table to write into on a new
		// install.
		db.createTable();
		db.saveImage(name, out.toByteArray());
		db.close();
	}

	@Test
	public void pickAStickerFromTheBookIntoTheDiary() {
		Intent start = new Intent();
		// The diary editor reads the selectDate list (year, month, day) and the diary_id extra
		// when it is created.
		start.putIntegerArrayListExtra("selectDate", new ArrayList<Integer>(Arrays.asList(2024, 5, 17)));
		start.putExtra("diary_id", "-1");
		DiaryEditActivity diary = Robolectric.buildActivity(DiaryEditActivity.class, start).setup().get();
		diary.findViewById(R.id.button_diary_sticker).performClick();
		diary.findViewById(R.id.button_sticker_more).performClick();
		// The sticker button and then the more button start the book for a result.
		Intent toBook = shadowOf(diary).getNextStartedActivityForResult().intent;
		assertEquals(StickerBookActivity.class.getName(), toBook.getComponent().getClassName());

		StickerBookActivity book = open(toBook);
		// no own stickers: the first built-in page, 20 stickers, 12 dots (the hidden page has none)
		assertEquals(20, book.gridView.getAdapter().getCount());
		assertEquals(12, shownDots(book));
		assertEquals(View.GONE, book.lockButton.getVisibility());
		// Page 1 is free and there are no own stickers, so both the lock and edit buttons stay
		// hidden.
		assertEquals(View.GONE, book.editButton.getVisibility());
		// swipe to page 2 and back to page 1
		swipe(book, 400, 100);
		assertEquals(2, book.currentPage);
		// Page 2's first thumbnail is 20 resource ids past the id that page 1 uses for its first
		// sticker, because page 1 holds 20 stickers.
		assertEquals(Uri.parse("android.resource://com.pritara.Catlendar/" + (0x7f070053 + 20)),
				book.mImageAdapter.mThumbIds.get(0));
		swipe(book, 100, 400);
		assertEquals(1, book.currentPage);

		// tap the third sticker
		GridView grid = book.gridView;
		View cell = grid.getChildAt(2);
		// The tap point is 10 pixels inside the top-left corner of the third cell.
		int x = (int) (cell.getLeft() + 10), y = (int) (cell.getTop() + 10);
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		settle();
		assertTrue(book.isFinishing());
		Intent result = shadowOf(book).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		// The sticker name is 1-based with three digits, so position 2 gives appsticker_003.
		assertEquals("appsticker_003", result.getStringExtra("stickerIndex"));
		assertEquals(Uri.parse("android.resource://com.pritara.Catlendar/" + (0x7f070053 + 2)), result.getData());
		assertEquals(x, result.getIntExtra("x", -1));
		// The returned x is the touch x, and the returned y is the touch y plus 120.
		assertEquals(y + 120, result.getIntExtra("y", -1));

		shadowOf(diary).receiveResult(toBook, Activity.RESULT_OK, result);
		// Once the diary receives the result, it stores the sticker name under sticker_diary_1.
		assertEquals("appsticker_003", ctx.getSharedPreferences("Preference", 0).getString("sticker_diary_1", ""));
	}

	@Test
	public void ownStickersComeFirstAndTheHiddenPageOpensOnceBought() {
		BuySettings.setBuyItem(ctx, "hidestickers");
		StickerBookActivity book = open(new Intent());
		// 12 built-in dots and the hidden page's; back from page 1 goes round to the hidden page
		assertEquals(13, shownDots(book));
		swipe(book, 100, 400);
		assertEquals(13, book.currentPage);
		// Going back from page 1 wraps to page 13, the hidden page, which holds 18 stickers and
		// shows no lock.
		assertEquals(18, book.gridView.getAdapter().getCount());
		assertEquals(View.GONE, book.lockButton.getVisibility());
		book.gridView.performItemClick(null, 4, 4);
		// Position 4 gives hidesticker_005 and an id 4 past that page's base id.
		assertEquals("hidesticker_005", shadowOf(book).getResultIntent().getStringExtra("stickerIndex"));
		assertEquals(Uri.parse("android.resource://com.pritara.Catlendar/" + (0x7f070262 + 4)),
				shadowOf(book).getResultIntent().getData());

		addOwnSticker(ctx, "usersticker_1");
		book = open(new Intent());
		assertEquals(0, book.currentPage);
		// Own stickers add page 0 in front of the built-in pages; the book opens on it with 14
		// dots, and the edit button shows.
		assertEquals(14, shownDots(book));
		assertEquals(View.VISIBLE, book.editButton.getVisibility());
		// Opening the book writes each stored sticker out as a PNG file under pritara on external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pritara/usersticker_1.png").length() > 0);
		swipe(book, 400, 100);
		assertEquals(Uri.parse("android.resource://com.pritara.Catlendar/" + 0x7f070053),
				book.mImageAdapter.mThumbIds.get(0));
		swipe(book, 100, 400);
		book.gridView.performItemClick(null, 0, 0);
		assertEquals("usersticker_1", shadowOf(book).getResultIntent().getStringExtra("stickerIndex"));
		// An own sticker comes back as a file URI, not a resource URI.
		assertEquals(Uri.parse("file:///sdcard/pritara/usersticker_1.png"), shadowOf(book).getResultIntent().getData());
	}

	@Test
	public void aLockedBookOpensThePurchaseScreenAndTheShopOnIt() {
		StickerBookActivity book = open(new Intent());
		// back from page 1 goes round to the last built-in book, which is locked
		swipe(book, 100, 400);
		// With no purchases there is no hidden page, so going back from page 1 wraps to page 12,
		// which is locked.
		assertEquals(12, book.currentPage);
		assertEquals(View.VISIBLE, book.lockButton.getVisibility());
		assertEquals("Sticker book 12 is locked", book.pageView.getText().toString());
		book.gridView.performItemClick(null, 0, 0);
		// Tapping a sticker on a locked page does not finish the book.
		assertFalse(book.isFinishing());

		book.lockButton.performClick();
		Intent buy = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
		assertEquals(1, buy.getIntExtra("show", -1));
		// Book 12 maps to the purchase item openStickerBooks11.
		assertEquals("openStickerBooks11", buy.getStringExtra("buyItem"));

		book.shopButton.performClick();
		Intent shop = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(ShoppingActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("openStickerBooks11", shop.getStringExtra("buyItem"));
		// the shop marks that book's row (row 11: the diary backgrounds, then books 1..11)
		Activity shopping = Robolectric.buildActivity(ShoppingActivity.class, shop).setup().get();
		ListView list = (ListView) shopping.findViewById(R.id.shopping_list_view);
		// Drawables from getDrawable are separate objects, so the row backgrounds are compared by
		// their ConstantState.
		Object marked = ctx.getDrawable(R.drawable.shop_textbar_1).getConstantState();
		// Row 11 is marked with shop_textbar_1; row 10 must not match it.
		assertEquals(marked, list.getAdapter().getView(11, null, list)
				.findViewById(R.id.shopping_layout).getBackground().getConstantState());
		assertFalse(marked.equals(list.getAdapter().getView(10, null, list)
				.findViewById(R.id.shopping_layout).getBackground().getConstantState()));

		// bought in the shop: back in the book the lock is gone
		BuySettings.setStickerItemOpen(ctx, 11);
		// The book re-checks the lock even on a RESULT_CANCELED return from the shop, once item 11
		// is open.
		shadowOf(book).receiveResult(shop, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, book.lockButton.getVisibility());
	}

	@Test
	public void deleteOwnStickersInEditMode() {
		addOwnSticker(ctx, "usersticker_1");
		addOwnSticker(ctx, "usersticker_2");
		StickerBookActivity book = open(new Intent());
		// The two own stickers fill page 0, so its adapter holds exactly 2.
		assertEquals(2, book.gridView.getAdapter().getCount());
		book.editButton.performClick();
		// Edit mode hides the draw button.
		assertEquals(View.GONE, book.drawButton.getVisibility());
		book.gridView.performItemClick(book.gridView.getChildAt(0), 0, 0);
		// Clicking an item in edit mode selects it and shows the delete control.
		assertEquals(View.VISIBLE, book.deleteImage.getVisibility());
		book.deleteImage.performClick();
		settle();
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/pritara/usersticker_2.png")), book.mImageAdapter.mThumbIds);
		assertEquals(1, StickerBookActivity.getDBSticker(ctx).size());
		// The delete removes the table row and the PNG file; the adapter keeps only usersticker_2.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pritara/usersticker_1.png").exists());

		// the last one gone: the book turns to the first built-in page and leaves edit mode
		book.gridView.performItemClick(book.gridView.getChildAt(0), 0, 0);
		book.deleteImage.performClick();
		settle();
		assertEquals(0, StickerBookActivity.getDBSticker(ctx).size());
		// Once the last own sticker is deleted, page 0 disappears. The book turns to page 1 with
		// its 20 stickers, hides the edit button and shows the draw button again.
		assertEquals(1, book.currentPage);
		assertEquals(20, book.gridView.getAdapter().getCount());
		assertEquals(View.GONE, book.editButton.getVisibility());
		assertEquals(View.VISIBLE, book.drawButton.getVisibility());
	}
}
