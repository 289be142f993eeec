/*
 * Checks, under Robolectric, the behaviour the screens rely on from the storage layer:
 * DatabaseHelper tables opened with setTable then createTable, rows written as string lists and
 * read back as single strings with the fields joined by a split token, event inserts and unions
 * into EventFormat objects, image blobs, card data saved by BG001, coin and unlock flags in
 * BuySettings, the full-edition flag in CalendarSettings, and Constant's date strings. Each test
 * starts from setUpPhone and the application context, and a test that changes a static flag resets
 * it by hand.
 */
package com.pritara.CalendarCore.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SplashActivity;
import com.pritara.CalendarCore.Cards.BG001;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.CalendarCore.inappv3.ShoppingActivity;
import com.pritara.Catlendar.R;

/** The rules DatabaseHelper, BuySettings, CalendarSettings and Constant give the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataLayerTest {
	private Context context;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		context = RuntimeEnvironment.getApplication();
	}

	/** A helper as the screens open one: new, setTable, createTable. */
	private DatabaseHelper db(String table) {
		// Each call builds a new helper and runs createTable again, as the screens do on every
		// open; the tests close and reopen helpers so that repeated creation is exercised.
		DatabaseHelper helper = new DatabaseHelper(context, null, null, 1);
		helper.setTable(table);
		helper.createTable();
		return helper;
	}

	/**
	 * Returns a mutable ArrayList because the helper's insert and update take ArrayList<String>.
	 */
	private static ArrayList<String> row(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Test
	public void createTableSeedsDefaultCategoryOnceAndNeverClears() {
		// The "null" first value lets the table assign the next autoincrement id, so "Work" is
		// expected as id 2 behind the seeded default row with id 1 and count 0.
		DatabaseHelper helper = db("event_category");
		helper.insert(row("null", "Work", "3", ""));
		helper.close();
		helper = db("event_category");
		// A second createTable on an already created table must neither add another default row
		// nor clear "Work"; the two-row expectation below checks both.
		helper.createTable();
		List<Object> rows = helper.query(new int[] { 0, 1, 2 }, null, null, null);
		helper.close();
		// The default name comes from a string resource, so the expected row follows the test
		// locale.
		String seed = context.getString(R.string.category_event_00);
		assertEquals(Arrays.asList("1pritara_split" + seed + "pritara_split0", "2pritara_splitWorkpritara_split3"), rows);

		// DiaryEditActivity reads items[0] and items[1] of the first diary category.
		helper = db("diary_category");
		// diary_category gets its own single default row the first time it is created.
		assertEquals(1, helper.getCount());
		helper.close();
		helper.insert(row("null", "Travel", "5", ""));
		helper.close();
		// SearchActivity:376 only created event_category before its union; the two default rows
		// ("Default" both) come back once.
		helper = db("event_category");
		// The expected size 3 is two event categories plus two diary categories, minus the one
		// identical default row that the union returns only once.
		List<Object> both = helper.union("event_category", "diary_category", new int[] { 0, 1, 2 }, "_ID > 0", null);
		helper.close();
		assertEquals(3, both.size());
		assertTrue(both.contains("2pritara_splitTravelpritara_split5"));
	}

	@Test
	public void queryJoinsFieldsIdsAndShortInserts() {
		// diarySticker: "null" id is the next autoincrement id; empty and null text read as pritara_null.
		DatabaseHelper helper = db("diarySticker");
		// Eleven values; the expected string shows 40.0, 0.0 and 1.0 coming back as 40, 0 and 1,
		// while 12.5 keeps its fraction.
		helper.insert(row("null", "-1", "2024-03", "appsticker_5", "", "-16777216", "20", "12.5", "40.0", "0.0", "1.0"));
		helper.insert(row("null", "-1", "2024-03", "usersticker_2", null, "-1", "20", "1.0", "2.0", "90.0", "2.0"));
		List<Object> stickers = helper.query(new int[] { 0, 3, 4, 5, 6, 7, 8, 9, 10 }, new String[] { "-1" }, "Diary_ID=?", null);
		helper.close();
		assertEquals("1pritara_splitappsticker_5pritara_splitpritara_nullpritara_split-16777216pritara_split20"
				+ "pritara_split12.5pritara_split40pritara_split0pritara_split1", stickers.get(0));
		// Nine pieces are expected because the null text is read back as the null marker, so no
		// field goes missing when the string is split.
		assertEquals(9, ((String) stickers.get(1)).split("pritara_split").length);
		assertTrue(((String) stickers.get(1)).startsWith("2pritara_split"));

		// A given first value is the key: diary millis, event_remind event id.
		helper = db("diary");
		// The diary row carries its own id in millis as the first value, and the query by start
		// date finds it.
		helper.insert(diary("1710000000000", "2024-03-05", "Home", ""));
		List<Object> diary = helper.query(new int[] { 0, 2, 3 }, new String[] { "2024-03-05" }, "start_date=?", null);
		helper.close();
		// An empty text column also reads back as the null marker, like the null one above.
		assertEquals(Arrays.asList("1710000000000pritara_splitHomepritara_splitpritara_null"), diary);
		helper = db("event_remind");
		helper.insert(row("1710000000001", "3"));
		assertEquals(Arrays.asList("1710000000001"), helper.query(new int[] { 0 }, null, null, null));
		helper.close();

		// event_finish: five values (the lists) and four (RemindShowActivity, no finish_date_sum).
		helper = db("event_finish");
		// The second row has one value fewer, so its finish_date_sum stays empty and is expected
		// to read as the null marker.
		helper.insert(row("null", "1710000000001", "2024-03-12", "2024-03-10", "20240312"));
		helper.insert(row("null", "1710000000001", "2024-03-14", "2024-03-14"));
		assertEquals(Arrays.asList("1pritara_split2024-03-12pritara_split20240312", "2pritara_split2024-03-14pritara_splitpritara_null"),
				helper.query(new int[] { 0, 2, 4 }, null, null, null));
		// The edit screen's "finish_date_sum > X" clause removes the five-value mark only.
		helper.deleteUseCommand("( event_id == '1710000000001' AND finish_date_sum > '20240311' )");
		assertEquals(1, helper.getCount());
		helper.close();
	}

	/** A diary row as DiaryEditActivity writes it: 13 values, title "" and repeat 0. */
	private static ArrayList<String> diary(String id, String date, String category, String text) {
		// The day sum is the date with its dashes removed, so digit strings compare in the same
		// order as the dates.
		String sum = date.replace("-", "");
		// Thirteen values with the day sum at positions 8, 9 and 12 and repeat "0" at position 10;
		// the update test reads position 8 back as the sum.
		return row(id, date, category, text, "1", "-16777216", "", date, sum, sum, "0", "", sum);
	}

	/**
	 * Everything but the title, dates, repeat choice and repeat end is fixed, so each assertion
	 * can predict the other fields, such as content "notes of " plus the title and remind choice
	 * 2.
	 */
	private static EventFormat event(String title, String start, String end, int repeat, String repeatTo) {
		EventFormat e = new EventFormat();
		e.setTitle(title);
		e.setContent("notes of " + title);
		e.setCategory("Work");
		e.setAllDay(false);
		e.setStartDate(start);
		e.setEndDate(end);
		e.setStartTime("09:30 Am");
		e.setEndTime("10:30 Am");
		e.setRepeatSelected(repeat);
		e.setRemindSelcted(2);
		e.setRepeatToOneDate(repeatTo);
		return e;
	}

	@Test
	public void bothUpdatesAndBothDeletesKeyOnColumnZero() {
		DatabaseHelper helper = db("event");
		// With the flag false, insertEvent adds a row under the given id; the later call with true
		// on the same id must rewrite that row instead of adding one.
		helper.insertEvent(event("Trip", "2024-03-10", "2024-03-12", 2, ""), "1710000000002", false);
		helper.insertEvent(event("Gym", "2024-03-10", "2024-03-10", 0, "2024-05-01"), "1710000000003", false);
		// EventEditActivity saving the edited event.
		helper.insertEvent(event("Trip!", "2024-03-10", "2024-03-12", 2, ""), "1710000000002", true);
		// The "this and following" cut writes the pair repeat_period / repeat_date_sum.
		helper.update("1710000000002", Arrays.asList("repeat_period", "repeat_date_sum"), Arrays.asList("2024-03-20", "20240320"));
		// One row under the id shows the edit replaced the row; the new title together with the
		// cut's repeat end shows the column update touched only the two named columns of the row
		// keyed on column 0.
		List<EventFormat> events = helper.queryEvent(new int[] { 0 }, new String[] { "1710000000002" }, "_ID=?", null);
		assertEquals(1, events.size());
		assertEquals("Trip!", events.get(0).getTitle());
		assertEquals("2024-03-20", events.get(0).getRepeatToOneDate());
		// A repeat end date is kept only for a repeating event: "" means none, never null.
		assertEquals("", helper.queryEvent(null, new String[] { "1710000000003" }, "_ID=?", null).get(0).getRepeatToOneDate());
		// delete(id) removes by the column 0 key, so one of the two events remains.
		helper.delete("1710000000003");
		assertEquals(1, helper.getCount());
		helper.close();

		// update(list): the whole diary row rewritten, the other row untouched.
		helper = db("diary");
		helper.insert(diary("1710000000004", "2024-03-05", "Home", "old"));
		helper.insert(diary("1710000000005", "2024-03-06", "Home", "other"));
		// The rewritten row keeps its id and gets the new date, category, text and sum; the second
		// row's values are expected unchanged.
		helper.update(diary("1710000000004", "2024-03-07", "Trips", "new"));
		assertEquals(Arrays.asList("1710000000004pritara_split2024-03-07pritara_splitTripspritara_splitnewpritara_split20240307",
				"1710000000005pritara_split2024-03-06pritara_splitHomepritara_splitotherpritara_split20240306"),
				helper.query(new int[] { 0, 1, 2, 3, 8 }, null, null, "_ID"));
		helper.close();

		helper = db("event_repeat_delete");
		helper.insert(row("null", "1710000000002", "2024-03-17", "2024-03-17"));
		helper.insert(row("null", "1710000000006", "2024-03-17", "2024-03-17"));
		// The raw clause deletes every row of that event, leaving only the other event's row with
		// id 2.
		helper.deleteUseCommand("( event_id == '1710000000002' )");
		assertEquals(Arrays.asList("2pritara_split1710000000006"), helper.query(new int[] { 0, 1 }, null, null, null));
		helper.close();
	}

	/** The clause SearchActivity.queryRepeatEvent and MoreDaysListShowActivity.queryRepeatEvent build for one day. */
	private static String dayClause(int sum) {
		// A repeating event matches a day sum d when its start sum is at most d and either it has
		// no repeat end or the end is at least d; a non-repeating event matches when d lies
		// between its start and end sums, where the three OR'd ranges together cover start <= d <=
		// end. A span event is caught on its middle day by the third range, start < d and end > d.
		return "(( end_date_sum >= start_date_sum) AND ( repeat > 0 ) AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND ( "
				+ sum + " >= start_date_sum ) AND ( ( repeat_period == '' ) OR (( repeat_date_sum  >= " + sum + " ) OR (repeat_date_sum ==0)) ))"
				+ "OR (( repeat == 0 ) AND ((start_date_sum >= " + sum + " AND start_date_sum <= " + sum + ") OR (end_date_sum   >= " + sum
				+ " AND end_date_sum <= " + sum + ") OR (start_date_sum   < " + sum + " AND end_date_sum > " + sum + ")))";
	}

	@Test
	public void unionEventMergesEventsAndDiariesWithEveryField() {
		DatabaseHelper helper = db("event");
		helper.insertEvent(event("Trip", "2024-03-10", "2024-03-12", 0, ""), "1710000000010", false);
		helper.insertEvent(event("Swim", "2024-03-01", "2024-03-01", 2, "2024-03-08"), "1710000000011", false);
		helper.close();
		helper = db("diary");
		helper.insert(diary("1710000000012", "2024-03-05", "Home", "walk in the park"));
		helper.insert(diary("1710000000013", "2024-03-11", "Home", "rain"));
		helper.close();

		int[] searchRows = { 0, 1, 3, 4, 8, 9, 13, 14, 18, 19 };
		int[] moreDaysRows = { 0, 1, 3, 4, 8, 9, 13, 14, 5, 17 };
		// SearchActivity.queryMinMaxDateEvent: the order spans both tables.
		helper = db("event");
		// The ordering runs over rows of both tables: the earliest start sum is expected from the
		// weekly event, and the latest end sum from the span event.
		assertEquals("2024-03-01", helper.unionEvent("event", "diary", searchRows, "( start_date_sum > '0' )", "start_date_sum ASC").get(0).getStartDate());
		assertEquals("2024-03-12", helper.unionEvent("event", "diary", searchRows, "( end_date_sum > '0' )", "end_date_sum DESC").get(0).getEndDate());
		// SearchActivity keyword: title or content, a diary comes back with an empty title.
		List<EventFormat> found = helper.unionEvent("event", "diary", searchRows,
				"( " + dayClause(20240305) + " ) AND (title like '%park%' OR content like '%park%' )", null);
		// Only the diary text contains the keyword; its title comes back "" while content,
		// category and start sum come from its own columns.
		assertEquals(1, found.size());
		assertEquals("", found.get(0).getTitle());
		assertEquals("walk in the park", found.get(0).getContent());
		assertEquals("Home", found.get(0).getCategory());
		assertEquals(20240305, found.get(0).getStartDateSum());

		// MoreDaysListShowActivity on 2024-03-11: the span event and that day's diary; the weekly
		// event ended on 2024-03-08.
		List<EventFormat> day = helper.unionEvent("event", "diary", moreDaysRows, dayClause(20240311), null);
		helper.close();
		// Two rows are expected: the span event, since the day lies strictly between its start and
		// end sums, and the diary whose start sum equals the day; the weekly event's repeat end
		// sum is below the day, so its repeating branch fails.
		assertEquals(2, day.size());
		EventFormat trip = day.get(0);
		assertEquals("1710000000010", trip.getID());
		assertEquals("Trip", trip.getTitle());
		assertEquals("notes of Trip", trip.getContent());
		assertEquals("Work", trip.getCategory());
		assertFalse(trip.isAllDay());
		assertEquals("09:30 Am", trip.getStartTime());
		assertEquals("10:30 Am", trip.getEndTime());
		assertEquals("2024-03-10", trip.getStartDate());
		assertEquals("2024-03-12", trip.getEndDate());
		assertEquals(20240310, trip.getStartDateSum());
		assertEquals(20240312, trip.getEndDateSum());
		assertEquals(0, trip.getRepeatSelected());
		assertEquals(2, trip.getRemindSelcted());
		assertEquals("1710000000013", day.get(1).getID());
		assertEquals("", day.get(1).getTitle());
		// The diary's end date is its own date, taken from its end date column.
		assertEquals("2024-03-11", day.get(1).getEndDate());
	}

	/**
	 * A solid-colour image encoded as lossless PNG, so pixel checks after decoding see the exact
	 * colour.
	 */
	private static byte[] png(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void imagesRoundTripThroughBlobs() throws Exception {
		// store_image as DiyStickerActivity saves and StickerBookActivity/DiaryEditActivity load.
		DatabaseHelper helper = db("store_image");
		helper.saveImage("usersticker_1", png(20, 10, Color.RED));
		// A second save under the same path must replace the first image, so the load below
		// expects the later 30-pixel-wide blue one.
		helper.saveImage("usersticker_1", png(30, 15, Color.BLUE));
		helper.saveImage("diarysticker_9", new byte[0]);
		// Two rows, not three, ordered by imgPath: the repeated path kept a single row.
		assertEquals(Arrays.asList("diarysticker_9", "usersticker_1"), helper.query(new int[] { 0 }, null, null, "imgPath"));
		assertEquals(Arrays.asList("usersticker_1"), helper.query(new int[] { 0 }, null, "imgPath like '%usersticker_%'", null));
		Bitmap sticker = helper.loadImage(new int[] { 1 }, new String[] { "usersticker_1" }, "imgPath=?", null);
		assertEquals(30, sticker.getWidth());
		assertEquals(Color.BLUE, sticker.getPixel(5, 5));
		// An empty stored blob and a path with no row are both expected to load as null.
		assertNull(helper.loadImage(new int[] { 1 }, new String[] { "diarysticker_9" }, "imgPath=?", null));
		assertNull(helper.loadImage(new int[] { 1 }, new String[] { "usersticker_7" }, "imgPath=?", null));
		helper.close();

		// diary_cardinfo: a photo card saved with its file bytes comes back after the file is gone.
		File dir = new File(Environment.getExternalStorageDirectory(), "pritara");
		// The photo file sits under the external storage directory, which setUpPhone reports as
		// mounted.
		dir.mkdirs();
		File photo = new File(dir, "diarycard_77.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png(40, 24, Color.GREEN));
		}
		BG001 card = new BG001(context);
		card.initSetting();
		CardInfo info = new CardInfo(90, 120);
		info.setStickerIndex("diarycard_77");
		info.setDegrees(30f);
		card.setCardInfo(0, info);
		card.saveData("77", 1, false);
		photo.delete();
		// The file is already deleted, so a 40-pixel width shows the card saved the photo's bytes
		// and loads them from there.
		assertEquals(40, card.loadImage("diarycard_77").getWidth());

		BG001 reloaded = new BG001(context);
		reloaded.initSetting();
		reloaded.loadData("77", 1);
		assertEquals("diarycard_77", reloaded.getCardInfos().get(0).getStickerIndex());
		// The stored Uri is the photo's file path under /sdcard, and the final check expects
		// loadData to have written the photo file back.
		assertEquals("file:///sdcard/pritara/diarycard_77.jpg", reloaded.getCardInfos().get(0).getImgUri());
		assertEquals(30f, reloaded.getCardInfos().get(0).getDegrees(), 0f);
		assertTrue(photo.exists());
	}

	private String coinsShown() {
		// The shop is created only to read the coin label; each creation is expected to add the
		// welcome award no more than once.
		Activity shop = Robolectric.buildActivity(ShoppingActivity.class).create().get();
		return ((TextView) shop.findViewById(R.id.user_coins)).getText().toString();
	}

	@Test
	public void coinsAddAwardsOnceAndFlagsSurviveReload() throws Exception {
		// Two shared diaries, then the shop: welcome 15000 plus 2 x 500, once.
		BuySettings.setDiaryAddAward(context);
		BuySettings.setDiaryAddAward(context);
		// 15000 welcome coins plus two diary awards of 500 give 16000; the second shop opening
		// must show the same total.
		assertEquals("16000", coinsShown());
		assertEquals("16000", coinsShown());
		// setMyCoins adds a signed amount: 16000 - 2500 = 13500.
		BuySettings.setMyCoins(context, -2500);
		assertEquals(13500, BuySettings.getMyCoins(context));

		BuySettings.setItemOpen(context, "openPassword");
		BuySettings.setStickerItemOpen(context, 3);
		BuySettings.setDiaryItemOpen(context, 4);
		// Clearing the static copies first proves that loadDB restores each flag from storage
		// rather than leaving the values set above.
		BuySettings.openPassword = false;
		BuySettings.openStickerBooks[3] = false;
		BuySettings.openDiaryBg[4] = false;
		BuySettings.openDiaryCount = 0;
		BuySettings.loadDB(context);
		assertTrue(BuySettings.openPassword);
		assertTrue(BuySettings.openStickerBooks[3]);
		assertFalse(BuySettings.openStickerBooks[2]);
		assertTrue(BuySettings.openDiaryBg[4]);
		// The expected count 1 matches the single diary background opened.
		assertEquals(1, BuySettings.openDiaryCount);
		assertFalse(BuySettings.removeAds);

		// The full edition: not from coin items or null, yes from a stored purchase replayed by the
		// splash screen, or from a "U" gift.
		Field full = CalendarSettings.class.getDeclaredField("isFull");
		// isFull is a private static field; the test sets it through reflection so each case
		// starts with the full edition off and leaves it off for later tests.
		full.setAccessible(true);
		full.set(null, false);
		CalendarSettings.setCalendar(null);
		CalendarSettings.setCalendar("removeAds");
		// Neither null nor a coin item name such as "removeAds" may switch the full edition on.
		assertFalse(CalendarSettings.getCalendar(context));
		BuyDatabase purchases = new BuyDatabase(context);
		// The purchase is stored in the form the random xor helper produces, the form the purchase
		// table holds.
		purchases.insert(new RandomXorObfuscator(context).perform(CalendarSettings.FULL_ITEM));
		purchases.close();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertFalse(((TextView) splash.findViewById(R.id.version_num)).getText().toString().startsWith("Lite"));
		// Creating the splash replays the stored purchase, so the version label loses its "Lite"
		// prefix and the full edition reads as on.
		assertTrue(CalendarSettings.getCalendar(context));
		full.set(null, false);
		// A gift is a second route to the full edition, with isFull reset to false just before it.
		BuySettings.setGiftItem(context);
		assertTrue(CalendarSettings.getCalendar(context));
		full.set(null, false);
	}

	@Test
	public void constantDateStringsArePaddedWithOneBasedMonths() {
		// The month argument is one-based and padded to two digits, so 3 gives "03".
		assertEquals("2024-03-07", Constant.convertToYYYY_MM_DD(2024, 3, 7));
		assertEquals("2024-12-31", Constant.convertToYYYY_MM_DD(2024, 12, 31));
		assertEquals("2024-03", Constant.convertToYYYY_MM(2024, 3));
		// stickerFormat pads to three digits, and a three-digit value is left as it is.
		assertEquals("007", Constant.stickerFormat(7));
		assertEquals("240", Constant.stickerFormat(240));
	}
}
