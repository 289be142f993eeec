/*
 * Robolectric tests for the event and diary category screens, both running one scenario,
 * categoryJob, once per table. Each test starts from freshInstall, shared with SettingsJobsTest,
 * so the category feature begins locked. The scenario unlocks it, adds a category through the edit
 * screen and seeds two items straight into the database. It then renames and recolours that
 * category and deletes it, checking the list, the category table and the item table after each
 * step. The helpers addItem and rows open a DatabaseHelper on one table, call createTable, do a
 * single insert or query and close it.
 */
package com.pritara.CalendarCore.settings;

import static com.pritara.CalendarCore.settings.SettingsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.Catlendar.R;

/** Event and diary categories: list, add, rename or recolour, delete; their events or diaries follow. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {
	/**
	 * The application context from freshInstall, read by categoryJob and handed to the static
	 * helpers.
	 */
	Context app;

	@Before
	public void setUp() throws Exception {
		app = freshInstall();
	}

	@Test
	public void eventCategories() {
		// For events, the first field after the id is a title; the diary test passes a date string
		// there instead.
		categoryJob(EventCategoryShowActivity.class, EventCategoryEditActivity.class, "event", "openEventCategory",
				R.string.category_event_00, "title");
	}

	@Test
	public void diaryCategories() {
		categoryJob(DiaryCategoryShowActivity.class, DiaryCategoryEditActivity.class, "diary", "openDiaryCategory",
				R.string.category_diary_00, "2024-05-01");
	}

	/** An item of the table (event or diary) in the given category; the category is column 3 or 2. */
	static void addItem(Context c, String table, String firstField, String category) {
		DatabaseHelper db = new DatabaseHelper(c, null, null, 1);
		db.setTable(table);
		db.createTable();
		ArrayList<String> values = new ArrayList<String>(Arrays.asList("null", firstField));
		// An event row has an extra empty value before the category, so the category is column 3
		// for events and column 2 for diaries; this matches col in categoryJob.
		if (table.equals("event")) values.add("");
		values.add(category);
		db.insert(values);
		db.close();
	}

	static List<Object> rows(Context c, String table, int[] columns) {
		DatabaseHelper db = new DatabaseHelper(c, null, null, 1);
		db.setTable(table);
		db.createTable();
		// The assertions compare each row with one string, such as "Workpritara_split3", so with
		// two columns a row comes back as its values joined by "pritara_split".
		List<Object> rows = db.query(columns, null, null, null);
		db.close();
		return rows;
	}

	/** Type the title, pick a colour cell, save; returns the toast. */
	static String edit(Activity e, String title, int cell) {
		// Clearing the toasts first means the toast returned belongs to this save and not to an
		// earlier one.
		ShadowToast.reset();
		((EditText) e.findViewById(R.id.button_edit_title)).setText(title);
		// A cell of -1 picks no colour, so the screen keeps the colour it opened with; this is
		// used to save an unchanged category.
		if (cell >= 0) {
			GridView grid = (GridView) e.findViewById(R.id.category_grid);
			grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		}
		e.findViewById(R.id.setting_set_category).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static View rowPart(ListView list, int row, int part) {
		// The list is measured and laid out at 480 by at most 800 so its row views exist as
		// children; without a layout pass, getChildAt finds no rows. The part argument picks a
		// child of the row: the test uses 1 to edit and 2 to delete.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		return ((ViewGroup) list.getChildAt(row)).getChildAt(part);
	}

	void categoryJob(Class<? extends Activity> showClass, Class<? extends Activity> editClass, String table,
			String buyItem, int defaultTitle, String firstField) {
		// The default category's name, which the edit screen refuses as a title.
		String def = app.getString(defaultTitle);
		int col = table.equals("event") ? 3 : 2;
		Intent intent = new Intent().setClassName("com.pritara.Catlendar", showClass.getName());
		Activity show = Robolectric.buildActivity(showClass, intent).setup().get();
		ListView list = (ListView) show.findViewById(R.id.event_category_list_view);
		// The list starts empty even though the table holds the default category (checked later as
		// def with colour 0), so the default is never listed.
		assertEquals(0, list.getAdapter().getCount());

		// locked
		assertEquals(View.VISIBLE, show.findViewById(R.id.lock_view).getVisibility());
		show.findViewById(R.id.setting_add_category).performClick();
		assertBuy(show, buyItem);
		BuySettings.setItemOpen(app, buyItem);
		// Feeding back a RESULT_OK from the purchase screen, after storing the item as open, makes
		// the show screen drop its lock view.
		shadowOf(show).receiveResult(new Intent().setClassName(app, PKG + "inappv3.BuyActivity"), Activity.RESULT_OK, null);
		assertEquals(View.GONE, show.findViewById(R.id.lock_view).getVisibility());

		// add "Work" in the 3rd colour of the grid (colour index 3)
		show.findViewById(R.id.setting_add_category).performClick();
		Intent add = nextForResult(show);
		assertEquals(editClass.getName(), className(add));
		assertEquals("", add.getStringExtra("oldTitle"));
		Activity e = Robolectric.buildActivity(editClass, add).setup().get();
		// An empty title gives the category_input toast and the default's name gives
		// category_alert; neither finishes the screen.
		assertEquals(app.getString(R.string.category_input), edit(e, "", 2));
		assertEquals(app.getString(R.string.category_alert), edit(e, def, 2));
		edit(e, "Work", 2);
		assertTrue(e.isFinishing());
		// The result is handed back by hand; only then does the show screen reload its list.
		shadowOf(show).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Work", list.getAdapter().getItem(0));
		assertTrue(rows(app, table + "_category", new int[] { 1, 2 }).contains("Workpritara_split3"));

		addItem(app, table, firstField, "Work");
		addItem(app, table, firstField, "Home");

		// rename and recolour: the items follow
		rowPart(list, 0, 1).performClick();
		idle();
		Intent change = nextForResult(show);
		assertEquals("Work", change.getStringExtra("oldTitle"));
		// The oldColor extra carries the colour value from CategoryColors.arrays, not the index:
		// index 3 for grid cell 2.
		assertEquals(CategoryColors.arrays[3], change.getIntExtra("oldColor", 0));
		e = Robolectric.buildActivity(editClass, change).setup().get();
		assertEquals("Work", ((EditText) e.findViewById(R.id.button_edit_title)).getText().toString());
		// Saving the same title with no new colour gives the event_category_diff toast.
		assertEquals(app.getString(R.string.event_category_diff), edit(e, "Work", -1));
		assertEquals(app.getString(R.string.category_alert), edit(e, def, 4));
		edit(e, "Job", 4);
		assertTrue(e.isFinishing());
		shadowOf(show).receiveResult(change, Activity.RESULT_OK, null);
		assertEquals("Job", list.getAdapter().getItem(0));
		// The stored colour index is the grid cell plus one: cell 2 gave 3 and cell 4 gives 5. The
		// default row stays first with colour 0.
		assertEquals(Arrays.asList(def + "pritara_split0", "Jobpritara_split5"), rows(app, table + "_category", new int[] { 1, 2 }));
		// The item in Work is renamed to Job; the item in Home, a category not in the table, is
		// left as it was.
		assertEquals(Arrays.asList("Job", "Home"), rows(app, table, new int[] { col }));

		// delete: its items move to the default category
		rowPart(list, 0, 2).performClick();
		idle();
		// Confirms the delete dialog; idle then runs the work posted by that button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(Arrays.asList(def + "pritara_split0"), rows(app, table + "_category", new int[] { 1, 2 }));
		assertEquals(Arrays.asList(def, "Home"), rows(app, table, new int[] { col }));
	}
}
