package com.pritara.CalendarCore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.Catlendar.R;

/** Searching events and diaries. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	static final String DENTIST = "1709600000001", MEETING = "1709600000002", SWIM = "1709600000003";
	static final String DIARY = "1709600000004", PICNIC = "1709600000005";

	SearchActivity a;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		DatabaseHelper db = helper("event_category");
		db.insert(new ArrayList<String>(Arrays.asList("null", "Work", "3", "")));
		db.close();
		// an all-day event over three days, a weekly meeting and a swim every two weeks
		event(DENTIST, "Dentist", "bring card", "Default", "2024-03-05", "2024-03-07", 0);
		event(MEETING, "Team meeting", "weekly sync", "Work", "2024-03-04", "2024-03-04", 2);
		event(SWIM, "Swim", "pool", "Default", "2024-03-06", "2024-03-07", 3);
		diary(DIARY, "2024-03-05", "Lovely day, then the dentist");
		diary(PICNIC, "2024-03-25", "Picnic in the park");
		ArrayList<Integer> today = new ArrayList<Integer>(Arrays.asList(2024, 3, 15));
		Intent it = new Intent().setClassName("com.pritara.Catlendar", SearchActivity.class.getName());
		it.putIntegerArrayListExtra("today", today);
		a = Robolectric.buildActivity(SearchActivity.class, it).setup().get();
	}

	static DatabaseHelper helper(String table) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		db.setTable(table);
		db.createTable();
		return db;
	}

	/** As EventEditActivity.saveContent stores a new event. */
	static void event(String id, String title, String content, String category, String start, String end, int repeat) {
		EventFormat e = new EventFormat();
		e.setTitle(title);
		e.setContent(content);
		e.setCategory(category);
		e.setAllDay(true);
		e.setStartDate(start);
		e.setEndDate(end);
		e.setRepeatSelected(repeat);
		DatabaseHelper db = helper("event");
		db.insertEvent(e, id, false);
		db.close();
	}

	/** As DiaryEditActivity.saveContent stores a new diary. */
	static void diary(String id, String date, String content) {
		String sum = date.replace("-", "");
		DatabaseHelper db = helper("diary");
		db.insert(new ArrayList<String>(Arrays.asList(id, date, "Default", content, "0", "-16777216", "", date, sum, sum, "0", "", sum)));
		db.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(View v) {
		v.performClick();
		idle();
	}

	/** Waits for the search thread's results to reach the list. */
	void waitForResults() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (a.searchListView.getAdapter() == null || a.searchProgress.getVisibility() == View.VISIBLE) {
			if (System.currentTimeMillis() > end) {
				fail("search did not end");
			}
			Thread.sleep(5);
			idle();
		}
	}

	void search(String keyword) throws InterruptedException {
		a.searchKeyText.setText(keyword);
		click(a.goButton);
		waitForResults();
	}

	/** The rows as the list shows them: "date title". */
	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = a.searchListView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.more_date_text)).getText() + " "
					+ ((TextView) row.findViewById(R.id.more_title_text)).getText());
		}
		return rows;
	}

	void setRange(int[] from, int[] to) {
		click(a.timeButton);
		click(a.timeDialog.findViewById(R.id.start_time_date));
		((DatePicker) a.selecttimeDialog.findViewById(R.id.select_starttime_datePicker)).updateDate(from[0], from[1] - 1, from[2]);
		click(a.selecttimeDialog.findViewById(R.id.button_selecttime_ok));
		click(a.timeDialog.findViewById(R.id.end_time_date));
		((DatePicker) a.selecttimeDialog.findViewById(R.id.select_endtime_datePicker)).updateDate(to[0], to[1] - 1, to[2]);
		click(a.selecttimeDialog.findViewById(R.id.button_selecttime_ok));
		click(a.timeDialog.findViewById(R.id.button_settime_ok));
	}

	/** Keyword in title or content, over all records; an event over three days is listed once; no match shows the no-result text. */
	@Test
	public void searchByKeyword() throws Exception {
		search("dentist");
		assertEquals(Arrays.asList("2024-03-05 Dentist", "2024-03-05 Default"), rows());
		assertEquals(Arrays.asList(true, false), a.mEventListAdapter.getIsEvent());
		assertEquals(View.GONE, a.noResultView.getVisibility());

		search("sync");
		assertEquals(Arrays.asList("2024-03-04 Team meeting"), rows());

		search("zebra");
		assertEquals(0, rows().size());
		assertEquals(View.VISIBLE, a.noResultView.getVisibility());
	}

	/** Search by category, chosen from event and diary categories; a repeat is listed at its first occurrence. */
	@Test
	public void searchByCategory() throws Exception {
		click(a.categoryMoreButton);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Default", "Work", "All categories"), Arrays.asList(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(1);
		idle();
		search("");
		assertEquals(Arrays.asList("2024-03-04 Team meeting"), rows());
		assertEquals(Arrays.asList("2024-03-04"), a.mEventListAdapter.getstartDateArrayList());
	}

	/** A date range; a two-week repeat (Wednesday and Thursday) is found on its even weeks only, on its occurrence. */
	@Test
	public void searchByDateRange() throws Exception {
		setRange(new int[] { 2024, 3, 21 }, new int[] { 2024, 3, 22 });
		assertEquals("2024-03-21     \n2024-03-22     ", a.timeButton.getText().toString());
		search("");
		assertEquals(Arrays.asList("2024-03-21 Swim"), rows());
		assertEquals(Arrays.asList("2024-03-20"), a.mEventListAdapter.getstartDateArrayList());
		assertEquals(Arrays.asList("2024-03-21"), a.mEventListAdapter.getendDateArrayList());

		// the week between: the swim is off, the meeting (Mondays) is outside the range
		setRange(new int[] { 2024, 3, 12 }, new int[] { 2024, 3, 14 });
		search("");
		assertEquals(0, rows().size());

		// the weekly meeting on the Monday of that week
		setRange(new int[] { 2024, 3, 11 }, new int[] { 2024, 3, 11 });
		search("");
		assertEquals(Arrays.asList("2024-03-11 Team meeting"), rows());

		// deleted alone, then again by ending the repeat: the lists store the day twice
		DatabaseHelper db = helper("event_repeat_delete");
		for (int i = 0; i < 2; i++) {
			db.insert(new ArrayList<String>(Arrays.asList("null", MEETING, "2024-03-11", "2024-03-11")));
		}
		db.close();
		search("");
		assertEquals(0, rows().size());
	}

	/** A date range west of UTC; the one-day weekly meeting is listed once, one day long. */
	@Test
	public void searchByDateRangeWestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			setRange(new int[] { 2024, 3, 11 }, new int[] { 2024, 3, 11 });
			search("");
			assertEquals(Arrays.asList("2024-03-11 Team meeting"), rows());
			assertEquals(Arrays.asList("2024-03-11"), a.mEventListAdapter.getendDateArrayList());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The search runs on its own thread and the stop button ends it with what it found so far. */
	@Test
	public void searchRunsOnItsThreadAndStops() throws Exception {
		// thirty-four years of days to go through
		diary("1709600000006", "1990-01-02", "Old times");
		a.searchKeyText.setText("");
		click(a.goButton);
		assertEquals(View.VISIBLE, a.searchProgress.getVisibility());
		click(a.searchStopButton);
		assertEquals(View.GONE, a.searchProgress.getVisibility());
		waitForResults();
		assertTrue(rows().size() <= 1);
	}

	/** Open a result in its editor and see the list again on return. */
	@Test
	public void openResultAndReturn() throws Exception {
		search("dentist");
		ListView list = a.searchListView;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EventEditActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(DENTIST, req.intent.getStringExtra("event_id"));
		assertEquals("2024-03-05", req.intent.getStringExtra("startRepeatDate"));
		EventEditActivity editor = Robolectric.buildActivity(EventEditActivity.class, req.intent).setup().get();
		assertEquals("Dentist", ((TextView) editor.findViewById(R.id.button_edit_title)).getText().toString());

		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, a.searchProgress.getVisibility());
		waitForResults();
		assertEquals(2, rows().size());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.pritara.CalendarCore.diary.DiaryEditActivity", req.intent.getComponent().getClassName());
		assertEquals(DIARY, req.intent.getStringExtra("diary_id"));
		assertEquals(Arrays.asList(2024, 3, 5), req.intent.getIntegerArrayListExtra("selectDate"));
	}

	int finishRows() {
		DatabaseHelper db = helper("event_finish");
		int n = db.query(new int[] { 1, 2, 3 }, new String[] { DENTIST }, "event_id=?", null).size();
		db.close();
		return n;
	}

	/** Mark a result done, and undo it. */
	@Test
	public void markResultDone() throws Exception {
		search("dentist");
		ListView list = a.searchListView;
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.more_done_checkbox));
		assertEquals(1, finishRows());
		search("dentist");
		assertEquals(Integer.valueOf(1), a._doneCheckBoxArrayList.get(0));

		click(list.getAdapter().getView(0, null, list).findViewById(R.id.more_done_checkbox));
		assertEquals(0, finishRows());
	}

	/** Clear the keyword and the range; the next search covers all records again. */
	@Test
	public void clearKeywordAndRange() throws Exception {
		setRange(new int[] { 2024, 3, 19 }, new int[] { 2024, 3, 21 });
		a.searchKeyText.setText("swim");
		click(a.clearSearchKeyButton);
		assertEquals("", a.searchKeyText.getText().toString());
		click(a.timeMoreButton);
		assertEquals("Any time", a.timeButton.getText().toString());
		search("");
		assertEquals(Arrays.asList("2024-03-04 Team meeting", "2024-03-05 Dentist", "2024-03-05 Default",
				"2024-03-06 Swim", "2024-03-25 Default"), rows());
	}
}
