/*
 * Runs DiaryEditActivity end to end under Robolectric and reaches it the way the app does: from
 * DayListShowActivity's add button or list, or from MoreDaysListShowActivity, with handBack
 * returning each result to the screen that started it. The tests cover writing, saving, swiping
 * between diaries, redating, recategorising and deleting; template changes through
 * DiaryBackgroundImageSwitcher; gallery and camera photos cropped into cards or placed as
 * stickers; sticker gestures; the share menu; and the ad banner. The tests share the app database
 * (read through rows()), the "Preference" store and the pritara folder on external storage, which
 * setUp creates. Two tests install PhoneMedia so that reading a missing picture file fails as it
 * would on a phone.
 */
package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.listResult.MoreDaysListShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.Catlendar.R;

import eu.janmuller.android.simplecropimage.CropImage;

/** Diary jobs of DiaryEditActivity, run through its own screens and the screens that start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryJobsTest {
	Activity app;
	/**
	 * Today's date with a 1-based month, set in setUp and used as the day list's date.
	 */
	int y, m, d;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		// The splash makes the pritara folder (DiaryEditActivity.deleteTrashFile) before any diary opens.
		new File(Environment.getExternalStorageDirectory(), "pritara").mkdirs();
		// A phone's media scanner answers the camera intent's file output; it keeps the file's uri.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		// Captured once per test, so every screen of one test works on the same day.
		Calendar today = Calendar.getInstance();
		y = today.get(Calendar.YEAR);
		m = today.get(Calendar.MONTH) + 1;
		d = today.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Registered under the "media" authority. Only call() does any work: it turns the file path
	 * given as arg into a file uri under EXTRA_STREAM, while the other methods return null or 0.
	 */
	public static class MediaScanner extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * A phone reads a picture's uri from its file, /sdcard being its external storage, and fails
	 * when the file is gone; Robolectric's MediaStore makes up a bitmap for any uri.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class PhoneMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			InputStream in = "file".equals(uri.getScheme())
					? new FileInputStream(uri.getPath().replaceFirst("^/sdcard", Environment.getExternalStorageDirectory().getPath()))
					: cr.openInputStream(uri);
			try {
				Bitmap b = BitmapFactory.decodeStream(in);
				// A file that decodes to no bitmap also fails with an IOException instead of
				// returning null.
				if (b == null)
					throw new IOException("not a picture: " + uri);
				return b;
			} finally {
				// The stream is closed on both the success path and the failure path.
				in.close();
			}
		}
	}

	static void idle() {
		// Runs every task queued on the main looper; each helper calls it after acting so that
		// work posted by the screen is finished before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume; idling then runs anything
		// it posted.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	DayListShowActivity dayList() {
		// selectDate carries [year, month, day] with a 1-based month.
		Intent i = new Intent().putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(y, m, d)));
		return start(DayListShowActivity.class, i);
	}

	/** Follows the next activity the given one started for a result and opens it. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		// getNextStartedActivityForResult removes the intent from the queue; building the target
		// from that same intent passes all its extras on.
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), next.getComponent().getClassName());
		return start(c, next);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void handBack(Activity from, Activity finished, int requestCode) {
		assertTrue(finished.isFinishing());
		// receiveResult finds the request by the finished screen's own intent and delivers its
		// result code and data to the starter's onActivityResult.
		shadowOf(from).receiveResult(finished.getIntent(),
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void pickItem(int which) {
		// The latest dialog must be a list AlertDialog; clickOnItem picks the entry at index
		// which.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		idle();
	}

	/**
	 * Opens the table, creates it if needed, queries the given column indices with an optional
	 * selection, and closes it. The tests read each row as one String and split it on
	 * "pritara_split" when they ask for several columns.
	 */
	static List<Object> rows(String table, int[] columns, String selection, String... args) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable(table);
		db.createTable();
		// No arguments are passed as null instead of an empty array.
		List<Object> r = db.query(columns, args.length == 0 ? null : args, selection, null);
		db.close();
		return r;
	}

	static void addCategory(String title, int colorIndex) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable("diary_category");
		db.createTable();
		// The row gives the title and the colour index as a string; the colour index later picks
		// the entry in CategoryColors.arrays.
		db.insert(new ArrayList<>(Arrays.asList("null", title, String.valueOf(colorIndex), "")));
		db.close();
	}

	/** A diary screen for a new entry of today, as the day list's add button opens it. */
	DiaryEditActivity newDiary(DayListShowActivity list) {
		click(list, R.id.daylist_add_diary);
		return follow(list, DiaryEditActivity.class);
	}

	/** Types the text, saves with the save button and returns the result to the day list. */
	static void save(DayListShowActivity list, DiaryEditActivity diary) {
		click(diary, R.id.button_diary_save);
		// handBack asserts that saving finished the diary screen, then returns its result so the
		// day list reloads.
		handBack(list, diary, 2);
	}

	@Test
	public void writeSaveBrowseEditRedateRecategoriseAndDelete() {
		// Travel takes colour index 3 and Work takes 6; the category icon's tint is checked
		// against those entries of CategoryColors.arrays.
		addCategory("Travel", 3);
		addCategory("Work", 6);
		DayListShowActivity list = dayList();
		DiaryEditActivity diary = newDiary(list);
		TextView category = diary.findViewById(R.id.diary_category_textView);
		ImageView icon = diary.findViewById(R.id.edit_category_icon);
		// A new diary starts on the second category, its icon tinted with the category's colour.
		assertEquals("Travel", category.getText().toString());
		assertEquals(new PorterDuffColorFilter(CategoryColors.arrays[3], PorterDuff.Mode.MULTIPLY), icon.getColorFilter());
		assertEquals(Constant.convertToYYYY_MM_DD(y, m, d), ((TextView) diary.findViewById(R.id.diary_date_textView)).getText().toString());

		category.performClick();
		// In the category list item 0 is the built-in category_diary_00, item 1 is Travel and item
		// 2 is Work.
		pickItem(2);
		assertEquals("Work", category.getText().toString());
		assertEquals(new PorterDuffColorFilter(CategoryColors.arrays[6], PorterDuff.Mode.MULTIPLY), icon.getColorFilter());

		EditText text = diary.findViewById(R.id.diary_edit_textView);
		text.setText("A day at the sea");
		click(diary, R.id.button_diary_font);
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView colours = picker.findViewById(R.id.color_picker_grid);
		// Grid position 4 is the colour that reads back as Color.RED; picking it also closes the
		// picker dialog.
		colours.performItemClick(null, 4, 4);
		idle();
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertFalse(picker.isShowing());

		save(list, diary);
		assertEquals(diary.getString(R.string.diary_save_toast), ShadowToast.getTextOfLatestToast());
		// Columns 0, 1, 2, 3 and 5 hold the id, the date, the category, the text and the text
		// colour, the colour stored as its int in decimal.
		List<Object> saved = rows("diary", new int[] {0, 1, 2, 3, 5}, null);
		assertEquals(1, saved.size());
		String[] row = ((String) saved.get(0)).split("pritara_split");
		assertEquals(Arrays.asList(Constant.convertToYYYY_MM_DD(y, m, d), "Work", "A day at the sea", String.valueOf(Color.RED)),
				Arrays.asList(row[1], row[2], row[3], row[4]));
		String firstId = row[0];

		// The day list shows it, and the month screen marks its day.
		ListView diaries = list.findViewById(R.id.diary_list_view);
		assertEquals(1, diaries.getAdapter().getCount());
		// The month screen reads the same database, and its private hasDiary list is reached
		// through calendarView by reflection.
		CalendarMainActivity month = start(CalendarMainActivity.class, new Intent());
		List<Boolean> hasDiary = ReflectionHelpers.getField(ReflectionHelpers.getField(month, "calendarView"), "hasDiary");
		assertTrue(hasDiary.contains(true));

		// A second diary of the same day; then open the first from the list and swipe to the second.
		diary = newDiary(list);
		((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("Evening");
		save(list, diary);
		assertEquals(2, diaries.getAdapter().getCount());
		// Item 0 is the diary saved first, the one whose id is firstId.
		shadowOf(diaries).performItemClick(0);
		diary = follow(list, DiaryEditActivity.class);
		text = diary.findViewById(R.id.diary_edit_textView);
		View browser = diary.findViewById(R.id.diary_browser_view);
		// Opened from the list, the diary shows in browse mode with the browser view on top.
		assertEquals(View.VISIBLE, browser.getVisibility());
		assertEquals("A day at the sea", text.getText().toString());
		assertEquals("Work", ((TextView) diary.findViewById(R.id.diary_category_textView)).getText().toString());
		// A swipe from x 300 to 100 goes to the next diary of the day, and from 100 to 300 back to
		// the previous one.
		swipe(browser, 300, 100);
		assertEquals("Evening", text.getText().toString());
		swipe(browser, 100, 300);
		assertEquals("A day at the sea", text.getText().toString());

		// Switch to editing, move it to another day and category, and save the change.
		click(diary, R.id.button_diary_edit);
		assertEquals(View.GONE, browser.getVisibility());
		assertEquals(View.VISIBLE, diary.findViewById(R.id.button_diary_save).getVisibility());
		click(diary, R.id.diary_date_textView);
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so (2020, 1, 29) is 29 February 2020, a leap day,
		// later stored as "2020-02-29" and "20200229".
		datePicker.updateDate(2020, 1, 29);
		datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		diary.findViewById(R.id.diary_category_textView).performClick();
		pickItem(0);
		text.setText("Moved");
		save(list, diary);
		assertEquals(diary.getString(R.string.diary_update_toast), ShadowToast.getTextOfLatestToast());
		// Columns 1, 2, 3 and 8 hold the date, the category, the text and the date's digits of the
		// row with id firstId.
		row = ((String) rows("diary", new int[] {1, 2, 3, 8}, "_ID=?", firstId).get(0)).split("pritara_split");
		assertEquals(Arrays.asList("2020-02-29", diary.getString(R.string.category_diary_00), "Moved", "20200229"), Arrays.asList(row));
		// The day list follows the diary to its new day.
		assertEquals("2020-02-29", ((TextView) list.findViewById(R.id.daylist_select_date)).getText().toString());
		assertEquals(1, diaries.getAdapter().getCount());

		// Delete it after the prompt.
		shadowOf(diaries).performItemClick(0);
		diary = follow(list, DiaryEditActivity.class);
		click(diary, R.id.button_diary_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		handBack(list, diary, 2);
		assertTrue(rows("diary", new int[] {0}, "_ID=?", firstId).isEmpty());
		assertEquals(0, diaries.getAdapter().getCount());
		// Only the second diary, "Evening", is left.
		assertEquals(1, rows("diary", new int[] {0}, null).size());
	}

	@Test
	public void aDiaryReachedBySwipeInTheMonthListKeepsItsDay() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable("diary");
		db.createTable();
		String category = RuntimeEnvironment.getApplication().getString(R.string.category_diary_00);
		// Ids come from the database; the second insert gets id "2", which the final query uses.
		db.insert(new ArrayList<>(Arrays.asList("null", "2024-02-01", category, "First", "1", "0", "", "2024-02-01", "20240201", "20240201", "0", "", "20240201")));
		db.insert(new ArrayList<>(Arrays.asList("null", "2024-02-03", category, "Third", "1", "0", "", "2024-02-03", "20240203", "20240203", "0", "", "20240203")));
		db.close();
		DayListShowActivity day = start(DayListShowActivity.class, new Intent().putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2024, 2, 1))));
		// The month button opens the multi-day list of that month, started for a result.
		click(day, R.id.daylist_goto_month);
		MoreDaysListShowActivity list = follow(day, MoreDaysListShowActivity.class);
		// Item 0 is the 1 February diary; a swipe from it reaches the 3 February one.
		shadowOf((ListView) list.findViewById(R.id.more_list_view)).performItemClick(0);
		DiaryEditActivity diary = follow(list, DiaryEditActivity.class);
		swipe(diary.findViewById(R.id.diary_browser_view), 300, 100);
		assertEquals("Third", ((TextView) diary.findViewById(R.id.diary_edit_textView)).getText().toString());

		click(diary, R.id.button_diary_edit);
		click(diary, R.id.diary_date_textView);
		// The date picker starts on day 3, the date of the diary swiped to and not of the one
		// opened from the list.
		assertEquals(3, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
		ShadowDialog.getLatestDialog().dismiss();
		click(diary, R.id.button_diary_save);
		// Row "2" keeps 3 February in all three date columns after the save.
		assertEquals(Arrays.asList("2024-02-03pritara_split20240203pritara_split20240203"), rows("diary", new int[] {1, 8, 9}, "_ID=?", "2"));
	}

	@Test
	@Config(shadows = PhoneMedia.class)
	public void aDiaryWhoseCardPhotoIsGoneSavesAndKeepsTheCard() {
		// Template 1 with its card's photo saved while the photo file was gone: the row holds no picture.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable("diary");
		db.createTable();
		String category = RuntimeEnvironment.getApplication().getString(R.string.category_diary_00);
		db.insert(new ArrayList<>(Arrays.asList("null", "2024-02-01", category, "Beach", "1", "0", "", "2024-02-01", "20240201", "20240201", "0", "", "20240201")));
		db.close();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable("diary_cardinfo");
		db.createTable();
		// The card row belongs to diary 1 and carries an empty byte array as its picture.
		db.insert(new ArrayList<>(Arrays.asList("null", "1", "1", "0", "diarycard_1", "10", "10", "0", "0", "PritaRa_Bitmap")), new byte[0]);
		db.close();
		DayListShowActivity list = start(DayListShowActivity.class, new Intent().putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2024, 2, 1))));
		shadowOf((ListView) list.findViewById(R.id.diary_list_view)).performItemClick(0);
		DiaryEditActivity diary = follow(list, DiaryEditActivity.class);
		// With no picture bytes the first card stays hidden.
		assertEquals(View.GONE, diary.findViewById(R.id.diary_card_view1).getVisibility());
		click(diary, R.id.button_diary_edit);
		((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("Beach, later");
		save(list, diary);
		assertEquals(diary.getString(R.string.diary_update_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Beach, later"), rows("diary", new int[] {3}, "_ID=?", "1"));
		// The card row keeps its sticker index through the save.
		assertEquals(Arrays.asList("diarycard_1"), rows("diary_cardinfo", new int[] {4}, "Diary_ID=?", "1"));
	}

	static File picture(File file, int w, int h, int color) throws Exception {
		// A solid w by h picture in one colour, saved as a JPEG at quality 90; the file is
		// returned for chaining.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Runs the crop stand-in on the file the diary handed it and returns its result. */
	static void crop(DiaryEditActivity diary) {
		// follow asserts that the diary started CropImage for a result, and handBack passes back
		// whatever result CropImage set.
		CropImage crop = follow(diary, CropImage.class);
		handBack(diary, crop, DiaryEditActivity.REQUEST_CODE_CROP_IMAGE);
	}

	/** The gallery answers with a made-up picture's file uri. */
	static void fromGallery(DiaryEditActivity diary, int color) throws Exception {
		// Item 0 of the photo menu is the gallery; it starts an ACTION_PICK for a result.
		pickItem(0);
		Intent pick = shadowOf(diary).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 640x480 picture in the cache folder is answered as the file uri the gallery returns.
		File photo = picture(new File(diary.getCacheDir(), "gallery.jpg"), 640, 480, color);
		shadowOf(diary).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		crop(diary);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// One pointer at (x, y) in the view's own coordinates, with down time and event time both
		// now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle();
	}

	@Test
	public void changeTemplateAndPutPhotosInCardsAndAsSticker() throws Exception {
		// Templates 2 and 5 are open (bought in the shop); the rest are locked.
		BuySettings.setDiaryItemOpen(RuntimeEnvironment.getApplication(), 1);
		BuySettings.setDiaryItemOpen(RuntimeEnvironment.getApplication(), 4);
		DayListShowActivity list = dayList();
		DiaryEditActivity diary = newDiary(list);
		click(diary, R.id.button_diary_changebg);
		DiaryBackgroundImageSwitcher switcher = follow(diary, DiaryBackgroundImageSwitcher.class);
		// The grid is the first child of the switcher's content root.
		GridView grid = (GridView) ((android.view.ViewGroup) switcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 of the two open entries is template index 4, whose three cards start with the
		// diary_photo_005 drawables.
		grid.performItemClick(null, 1, 1);
		handBack(diary, switcher, 3);
		StickerImageView[] cards = {diary.findViewById(R.id.diary_card_view1), diary.findViewById(R.id.diary_card_view2), diary.findViewById(R.id.diary_card_view3)};
		int[] photos = {R.drawable.diary_photo_005_01, R.drawable.diary_photo_005_02, R.drawable.diary_photo_005_03};
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, cards[i].getVisibility());
			// A card's default uri is an android.resource uri built from its drawable's id.
			assertEquals("android.resource://com.pritara.Catlendar/" + photos[i], cards[i].getUri());
		}

		// From the shop the switcher offers the locked ones and asks before it returns the pick.
		Intent shop = new Intent().putExtra("fromshop", 1).putExtra("buyMsg", "Unlock for 100 coins?");
		// With fromshop set the switcher lists all 16 templates and uses buyMsg as the message of
		// its confirm dialog.
		switcher = start(DiaryBackgroundImageSwitcher.class, shop);
		grid = (GridView) ((android.view.ViewGroup) switcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(16, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Unlock for 100 coins?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After confirmation the pick is returned in bgIndex.
		assertEquals(4, shadowOf(switcher).getResultIntent().getIntExtra("bgIndex", 0));

		// Card 1 from the gallery, card 2 from the camera, each cropped and scaled to the card's size.
		int[] cardW = {cards[0].getWidth(), cards[1].getWidth()};
		assertTrue(cardW[0] > 0);
		// A down on a card opens the photo menu: item 0 is the gallery and item 1 the camera.
		touch(cards[0], MotionEvent.ACTION_DOWN, 5, 5);
		fromGallery(diary, Color.BLUE);
		touch(cards[1], MotionEvent.ACTION_DOWN, 5, 5);
		pickItem(1);
		Intent camera = shadowOf(diary).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The test writes a 480x640 picture to the camera intent's EXTRA_OUTPUT path and returns
		// null data, as a camera does when given an output.
		picture(new File(output.getPath()), 480, 640, Color.GREEN);
		shadowOf(diary).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		crop(diary);
		File pritara = new File(Environment.getExternalStorageDirectory(), "pritara");
		for (int i = 0; i < 2; i++) {
			String name = cards[i].getStickerIndex();
			assertTrue(name, name.startsWith("diarycard_"));
			// Each card's photo is saved under pritara as <stickerIndex>.jpg, and the card's uri
			// points at it through /sdcard.
			assertEquals(Uri.parse("file:///sdcard/pritara/" + name + ".jpg").toString(), cards[i].getUri());
			Bitmap photo = android.graphics.BitmapFactory.decodeFile(new File(pritara, name + ".jpg").getPath());
			assertEquals(cardW[i], photo.getWidth());
		}
		String card1 = cards[0].getStickerIndex();
		String card2 = cards[1].getStickerIndex();

		// A gallery photo as a sticker: cropped square and kept in store_image.
		click(diary, R.id.button_diary_camera);
		fromGallery(diary, Color.RED);
		List<Object> stored = rows("store_image", new int[] {0}, null);
		assertEquals(1, stored.size());
		String photoSticker = (String) stored.get(0);
		assertTrue(photoSticker.startsWith("diarysticker_"));
		assertTrue(new File(pritara, photoSticker + ".png").exists());
		// Saving the stickers closes the sticker bar before the diary is saved.
		click(diary, R.id.button_sticker_save);

		save(list, diary);
		// Column 4 of the diary row holds 5 for the template picked above.
		assertEquals("5", rows("diary", new int[] {4}, null).get(0));
		// Only the two cards given photos have rows; the third kept its default.
		assertEquals(2, rows("diary_cardinfo", new int[] {4}, null).size());

		// Opened again, the template, both card photos and the photo sticker come back.
		new File(pritara, card1 + ".jpg").delete();
		shadowOf((ListView) list.findViewById(R.id.diary_list_view)).performItemClick(0);
		diary = follow(list, DiaryEditActivity.class);
		assertEquals(card1, ((StickerImageView) diary.findViewById(R.id.diary_card_view1)).getStickerIndex());
		assertEquals(card2, ((StickerImageView) diary.findViewById(R.id.diary_card_view2)).getStickerIndex());
		assertEquals("android.resource://com.pritara.Catlendar/" + photos[2], ((StickerImageView) diary.findViewById(R.id.diary_card_view3)).getUri());
		assertTrue(new File(pritara, card1 + ".jpg").exists());
		assertEquals(photoSticker, stickers(diary).get(0).getStickerIndex());
	}

	/** The sticker views on the diary page. */
	static List<StickerImageView> stickers(DiaryEditActivity diary) {
		List<StickerImageView> found = new ArrayList<>();
		// Stickers are the children of the diary page tagged "tmpSticker", collected in child
		// order.
		AbsoluteLayout page = diary.findViewById(R.id.diary_ab_layout);
		for (int i = 0; i < page.getChildCount(); i++) {
			if ("tmpSticker".equals(page.getChildAt(i).getTag())) {
				found.add((StickerImageView) page.getChildAt(i));
			}
		}
		return found;
	}

	@Test
	public void cameraOutputGoesToTheProviderWhenStorageIsNotMounted() throws Exception {
		DiaryEditActivity diary = newDiary(dayList());
		// Once storage is set to removed, the camera's output goes to
		// InternalStorageContentProvider's CONTENT_URI instead of a file.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(diary, R.id.button_diary_camera);
		pickItem(1);
		Intent camera = shadowOf(diary).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		// The camera writes its picture to the file the provider opens: the diary's temp photo.
		File temp = new File(diary.getFilesDir(), DiaryEditActivity.TEMP_PHOTO_FILE_NAME);
		picture(temp, 300, 200, Color.YELLOW);
		// After the camera returns, CropImage is started with the temp file's path under
		// "image-path".
		shadowOf(diary).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		Intent crop = shadowOf(diary).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(temp.getPath(), crop.getStringExtra("image-path"));
	}

	@Test
	public void adBannerShowsUnlessFullEditionOrRemoveAds() {
		DiaryEditActivity diary = newDiary(dayList());
		// mAdMobPlugin is private and is read by reflection; while ads show, its fakeView is
		// visible.
		Object ad = ReflectionHelpers.getField(diary, "mAdMobPlugin");
		assertNotNull(ad);
		assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(ad, "fakeView")).getVisibility());
		// The removeAds purchase leaves later diary screens without a banner.
		BuySettings.setItemOpen(diary, "removeAds");
		assertNull(ReflectionHelpers.getField(newDiary(dayList()), "mAdMobPlugin"));
		// removeAds is cleared first, so the next null comes from the gift item alone.
		diary.getSharedPreferences("Preference", 0).edit().putBoolean("removeAds", false).commit();
		BuySettings.setGiftItem(diary);
		assertNull(ReflectionHelpers.getField(newDiary(dayList()), "mAdMobPlugin"));
	}

	/** The sticker book hands back a built-in sticker as its grid does. */
	static void fromStickerBook(DiaryEditActivity diary, int n) {
		click(diary, R.id.button_sticker_more);
		// The sticker book is started for a result and checked by class name only; the test
		// answers it without building it.
		Intent book = shadowOf(diary).getNextStartedActivityForResult().intent;
		assertEquals("com.pritara.CalendarCore.sticker.StickerBookActivity", book.getComponent().getClassName());
		// The uri is an android.resource uri whose id grows with n; the result also gives a drop
		// point of (100, 100) and stickerIndex "appsticker_n".
		Uri uri = Uri.parse("android.resource://com.pritara.Catlendar/" + (2131165267 + n - 1));
		shadowOf(diary).receiveResult(book, Activity.RESULT_OK,
				new Intent().setData(uri).putExtra("x", 100).putExtra("y", 100).putExtra("stickerIndex", "appsticker_" + n));
		idle();
	}

	static MotionEvent twoFingers(long t, int action, float x0, float y0, float x1, float y1) {
		// Two pointers with ids 0 and 1 at (x0, y0) and (x1, y1), sharing one time t.
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x0;
		c[0].y = y0;
		c[1].x = x1;
		c[1].y = y1;
		// The remaining arguments are no meta state, no buttons, precision 1 on both axes, device
		// 0, no edge flags, source 0 and no flags.
		return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void addMoveRotateZoomTypeAndDeleteStickersThatComeBack() {
		DayListShowActivity list = dayList();
		DiaryEditActivity diary = newDiary(list);
		click(diary, R.id.button_diary_sticker);
		assertEquals(View.VISIBLE, diary.findViewById(R.id.stickerbar_layout).getVisibility());
		// Picked 18 then 1; the recent slots hold the latest pick first, so slot 1 is
		// appsticker_1, slot 2 appsticker_18 and slot 3 empty.
		fromStickerBook(diary, 18);
		fromStickerBook(diary, 1);
		android.content.SharedPreferences prefs = diary.getSharedPreferences("Preference", 0);
		assertEquals(Arrays.asList("appsticker_1", "appsticker_18", ""),
				Arrays.asList(prefs.getString("sticker_diary_1", ""), prefs.getString("sticker_diary_2", ""), prefs.getString("sticker_diary_3", "")));
		// The slot-1 button places one more sticker; it is the third child, which is deleted
		// below.
		click(diary, R.id.button_sticker_use_1);
		List<StickerImageView> placed = stickers(diary);
		assertEquals(3, placed.size());
		StickerImageView text = placed.get(0);
		StickerImageView picture = placed.get(1);
		assertTrue(text.isTextSticker());
		assertFalse(picture.isTextSticker());

		// Move the picture sticker by a drag, then spread and turn two fingers on it.
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) picture.getLayoutParams();
		int x0 = at.x;
		int y0 = at.y;
		touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
		touch(picture, MotionEvent.ACTION_MOVE, 40, 30);
		touch(picture, MotionEvent.ACTION_UP, 40, 30);
		at = (AbsoluteLayout.LayoutParams) picture.getLayoutParams();
		// The drag from (10, 10) to (40, 30) moves the sticker's layout position by the same (30,
		// 20).
		assertEquals(Arrays.asList(x0 + 30, y0 + 20), Arrays.asList(at.x, at.y));
		long t = SystemClock.uptimeMillis();
		// The second pointer goes down with index 1 coded by ACTION_POINTER_INDEX_SHIFT: the
		// fingers are 100 apart along the x axis. Moving it to (0, 90) makes them 90 apart along
		// the y axis, which gives a zoom of 90 / 100 = 0.9 and a turn of 90 degrees.
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 0, 0, 0, 90));
		idle();
		assertEquals(90f, picture.getDegrees(), 0.01f);
		assertEquals(0.9f, picture.getZoom(), 0.01f);

		// A double tap on the text sticker opens its editor; type on it and colour it.
		touch(text, MotionEvent.ACTION_DOWN, 5, 5);
		touch(text, MotionEvent.ACTION_DOWN, 5, 5);
		EditText editor = diary.findViewById(R.id.my_edit_text);
		assertNotNull(editor);
		assertEquals(View.VISIBLE, editor.getVisibility());
		editor.setText("Hi");
		assertEquals("Hi", text.getText());
		click(diary, R.id.button_text);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_grid)).performItemClick(null, 11, 11);
		assertEquals(Color.BLUE, text.getTextColor());

		// Select the third one and delete it.
		touch(placed.get(2), MotionEvent.ACTION_DOWN, 5, 5);
		click(diary, R.id.button_diary_sticker_delete);
		assertEquals(2, stickers(diary).size());
		click(diary, R.id.button_sticker_save);
		assertEquals(View.GONE, diary.findViewById(R.id.stickerbar_layout).getVisibility());
		save(list, diary);

		String id = (String) rows("diary", new int[] {0}, null).get(0);
		// One diarySticker row for each sticker left on the page.
		assertEquals(2, rows("diarySticker", new int[] {0}, "Diary_ID=?", id).size());
		shadowOf((ListView) list.findViewById(R.id.diary_list_view)).performItemClick(0);
		diary = follow(list, DiaryEditActivity.class);
		placed = stickers(diary);
		assertEquals(2, placed.size());
		// On reopening, the stickers come back in their saved order with text, colour, angle and
		// zoom.
		assertEquals(Arrays.asList("appsticker_18", "Hi", Color.BLUE), Arrays.asList(placed.get(0).getStickerIndex(), placed.get(0).getText(), placed.get(0).getTextColor()));
		assertEquals("appsticker_1", placed.get(1).getStickerIndex());
		assertEquals(90f, placed.get(1).getDegrees(), 0.01f);
		assertEquals(0.9f, placed.get(1).getZoom(), 0.01f);
	}

	@Test
	@Config(shadows = PhoneMedia.class)
	public void aStickerWhoseImageIsGoneTakesTapsAndGesturesUnchanged() throws Exception {
		// The sticker's uri uses /sdcard, which PhoneMedia maps to the external storage file
		// written here.
		File own = picture(new File(Environment.getExternalStorageDirectory(), "pritara/usersticker_1.png"), 60, 60, Color.RED);
		DiaryEditActivity diary = newDiary(dayList());
		click(diary, R.id.button_diary_sticker);
		click(diary, R.id.button_sticker_more);
		Intent book = shadowOf(diary).getNextStartedActivityForResult().intent;
		shadowOf(diary).receiveResult(book, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/pritara/usersticker_1.png"))
				.putExtra("x", 100).putExtra("y", 100).putExtra("stickerIndex", "usersticker_1"));
		idle();
		StickerImageView sticker = stickers(diary).get(0);
		assertEquals("usersticker_1", sticker.getStickerIndex());

		// Its file goes (a clean-up); a tap, two fingers on it and two fingers beside it change nothing.
		assertTrue(own.delete());
		touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
		long t = SystemClock.uptimeMillis();
		sticker.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
		sticker.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 0, 0, 0, 90));
		// The second pair of gestures lands on the page beside the sticker and not on it.
		View page = diary.findViewById(R.id.sticker_bottom_view);
		page.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
		page.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 0, 0, 0, 90));
		idle();
		// After the failed reads, angle and zoom keep their starting value of 0.
		assertEquals(0f, sticker.getDegrees(), 0.01f);
		assertEquals(0f, sticker.getZoom(), 0.01f);
	}

	@Test
	public void aPictureThatCannotBeWrittenIsReportedAndTheScreenComesBack() {
		DiaryEditActivity diary = newDiary(dayList());
		// File.delete removes only an empty folder, so this also shows that nothing had been
		// written there yet.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pritara").delete());
		String error = diary.getString(R.string.diary_save_photo_error);
		// Cleared so that getNextStartedActivity reports only what the share items start.
		shadowOf(diary).clearNextStartedActivities();
		// save as picture, mail, share
		for (int item = 0; item < 3; item++) {
			click(diary, R.id.button_diary_share);
			pickItem(item);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(diary).getNextStartedActivity());
		}
		// Save and back are visible again after the failed capture.
		assertEquals(View.VISIBLE, diary.findViewById(R.id.button_diary_save).getVisibility());
		assertEquals(View.VISIBLE, diary.findViewById(R.id.button_diary_back).getVisibility());
	}

	@Test
	public void shareSavesMailsSharesAndPostsWithoutAward() {
		DiaryEditActivity diary = newDiary(dayList());
		((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("Share me");
		File pritara = new File(Environment.getExternalStorageDirectory(), "pritara");

		click(diary, R.id.button_diary_share);
		pickItem(0);
		// Item 0 saves the page as a catlendar_*.jpg in pritara.
		File[] saved = pritara.listFiles((dir, name) -> name.startsWith("catlendar_") && name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertNotNull(android.graphics.BitmapFactory.decodeFile(saved[0].getPath()));
		assertEquals(diary.getString(R.string.diary_save_toast), ShadowToast.getTextOfLatestToast());

		click(diary, R.id.button_diary_share);
		pickItem(1);
		// Item 1 starts a chooser; the send intent it wraps is its EXTRA_INTENT.
		Intent mail = shadowOf(diary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.toString().startsWith("file:///sdcard/pritara/catlendar_"));

		click(diary, R.id.button_diary_share);
		pickItem(2);
		Intent share = shadowOf(diary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Item 2 writes share.jpg and shares it through /sdcard.
		assertEquals(Uri.parse("file:///sdcard/pritara/share.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(pritara, "share.jpg").length() > 0);

		// With a Facebook app installed, posting goes through the stand-in, which posts nothing.
		android.content.pm.PackageInfo facebook = new android.content.pm.PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// With this package installed, item 0 starts SharingActivity for a result with the saved
		// picture's file name.
		shadowOf(diary.getPackageManager()).installPackage(facebook);
		click(diary, R.id.button_diary_share);
		pickItem(0);
		com.facebook.android.SharingActivity post = follow(diary, com.facebook.android.SharingActivity.class);
		assertTrue(post.getIntent().getStringExtra("filename").contains("/pritara/catlendar_"));
		handBack(diary, post, 7);
		// The diary award count stays 0 after the sharing screen returns.
		assertEquals(0, BuySettings.getDiaryAddAward(diary));
	}

	static void swipe(View v, int fromX, int toX) {
		// A three-event horizontal drag at y 200: down at fromX, a move halfway at t + 10 and up
		// at toX at t + 20. From 300 to 100 it moves 200 px left in 20 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}
}
