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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.GraphicsMode;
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
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.Catlendar.R;

import eu.janmuller.android.simplecropimage.CropImage;

/** Diary jobs of DiaryEditActivity, run through its own screens and the screens that start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryJobsTest {
	Activity app;
	int y, m, d;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		// The splash makes the pritara folder (DiaryEditActivity.deleteTrashFile) before any diary opens.
		new File(Environment.getExternalStorageDirectory(), "pritara").mkdirs();
		Calendar today = Calendar.getInstance();
		y = today.get(Calendar.YEAR);
		m = today.get(Calendar.MONTH) + 1;
		d = today.get(Calendar.DAY_OF_MONTH);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	DayListShowActivity dayList() {
		Intent i = new Intent().putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(y, m, d)));
		return start(DayListShowActivity.class, i);
	}

	/** Follows the next activity the given one started for a result and opens it. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), next.getComponent().getClassName());
		return start(c, next);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void handBack(Activity from, Activity finished, int requestCode) {
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(finished.getIntent(),
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void pickItem(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		idle();
	}

	static List<Object> rows(String table, int[] columns, String selection, String... args) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable(table);
		db.createTable();
		List<Object> r = db.query(columns, args.length == 0 ? null : args, selection, null);
		db.close();
		return r;
	}

	static void addCategory(String title, int colorIndex) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable("diary_category");
		db.createTable();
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
		handBack(list, diary, 2);
	}

	@Test
	public void writeSaveBrowseEditRedateRecategoriseAndDelete() {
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
		pickItem(2);
		assertEquals("Work", category.getText().toString());
		assertEquals(new PorterDuffColorFilter(CategoryColors.arrays[6], PorterDuff.Mode.MULTIPLY), icon.getColorFilter());

		EditText text = diary.findViewById(R.id.diary_edit_textView);
		text.setText("A day at the sea");
		click(diary, R.id.button_diary_font);
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView colours = picker.findViewById(R.id.color_picker_grid);
		colours.performItemClick(null, 4, 4);
		idle();
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertFalse(picker.isShowing());

		save(list, diary);
		assertEquals(diary.getString(R.string.diary_save_toast), ShadowToast.getTextOfLatestToast());
		List<Object> saved = rows("diary", new int[] {0, 1, 2, 3, 5}, null);
		assertEquals(1, saved.size());
		String[] row = ((String) saved.get(0)).split("pritara_split");
		assertEquals(Arrays.asList(Constant.convertToYYYY_MM_DD(y, m, d), "Work", "A day at the sea", String.valueOf(Color.RED)),
				Arrays.asList(row[1], row[2], row[3], row[4]));
		String firstId = row[0];

		// The day list shows it, and the month screen marks its day.
		ListView diaries = list.findViewById(R.id.diary_list_view);
		assertEquals(1, diaries.getAdapter().getCount());
		CalendarMainActivity month = start(CalendarMainActivity.class, new Intent());
		List<Boolean> hasDiary = ReflectionHelpers.getField(ReflectionHelpers.getField(month, "calendarView"), "hasDiary");
		assertTrue(hasDiary.contains(true));

		// A second diary of the same day; then open the first from the list and swipe to the second.
		diary = newDiary(list);
		((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("Evening");
		save(list, diary);
		assertEquals(2, diaries.getAdapter().getCount());
		shadowOf(diaries).performItemClick(0);
		diary = follow(list, DiaryEditActivity.class);
		text = diary.findViewById(R.id.diary_edit_textView);
		View browser = diary.findViewById(R.id.diary_browser_view);
		assertEquals(View.VISIBLE, browser.getVisibility());
		assertEquals("A day at the sea", text.getText().toString());
		assertEquals("Work", ((TextView) diary.findViewById(R.id.diary_category_textView)).getText().toString());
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
		datePicker.updateDate(2020, 1, 29);
		datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		diary.findViewById(R.id.diary_category_textView).performClick();
		pickItem(0);
		text.setText("Moved");
		save(list, diary);
		assertEquals(diary.getString(R.string.diary_update_toast), ShadowToast.getTextOfLatestToast());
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
		assertEquals(1, rows("diary", new int[] {0}, null).size());
	}

	static void swipe(View v, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}
}
