package com.pritara.CalendarCore.inappv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.android.vending.billing.BillingService;
import com.pritara.CalendarCore.AppStart;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SplashActivity;
import com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher;
import com.pritara.CalendarCore.settings.GiftCodeActivity;
import com.pritara.CalendarCore.settings.SettingsActivity;
import com.pritara.Catlendar.R;

/** The shop, more coins, gift codes and the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	Context app;

	@Before
	public void setUp() {
		AppStart.setUpPhone();
		app = RuntimeEnvironment.getApplication();
	}

	/** Statics outlive a test: unpaid billing, no full edition, flags as the (cleared) file has them. */
	@After
	public void tearDown() throws Exception {
		BillingService.paid = false;
		setFull(false);
		app.getSharedPreferences("Preference", 0).edit().clear().commit();
		BuySettings.loadDB(app);
	}

	static void setFull(boolean full) throws Exception {
		Field f = CalendarSettings.class.getDeclaredField("isFull");
		f.setAccessible(true);
		f.setBoolean(null, full);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	ShoppingActivity shop(String buyItem) {
		Intent it = new Intent().setClassName("com.pritara.Catlendar", ShoppingActivity.class.getName());
		if (buyItem != null) {
			it.putExtra("buyItem", buyItem);
		}
		ShoppingActivity a = Robolectric.buildActivity(ShoppingActivity.class, it).setup().get();
		idle();
		return a;
	}

	static View row(ShoppingActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.shopping_list_view);
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ShoppingActivity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	static void buy(ShoppingActivity a, int position) {
		row(a, position).findViewById(R.id.shopping_item_buy).performClick();
		idle();
	}

	/** The balance (15000 once, 500 a pending diary share), the rows with prices and bought marks, a preselected item. */
	@Test
	public void shopShowsBalanceItemsAndPreselect() {
		BuySettings.setDiaryAddAward(app);
		BuySettings.setDiaryAddAward(app);
		BuySettings.setBuyItem(app, "openPassword");
		ShoppingActivity a = shop("openStickerBooks3");
		assertEquals("16000", text(a, R.id.user_coins));
		ListView list = (ListView) a.findViewById(R.id.shopping_list_view);
		// 21 items less the display-date row, hidden outside zh/ja
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Diary backgrounds (0/18)", rowText(a, 0, R.id.shopping_item_text));
		assertEquals("300", rowText(a, 0, R.id.shopping_item_coins));
		assertEquals("Sticker book 3", rowText(a, 2, R.id.shopping_item_text));
		assertEquals("500", rowText(a, 2, R.id.shopping_item_coins));
		assertEquals("Password lock", rowText(a, 16, R.id.shopping_item_text));
		// bought: no price, no status icon
		assertEquals("", rowText(a, 16, R.id.shopping_item_coins));
		assertEquals(View.INVISIBLE, row(a, 16).findViewById(R.id.shopping_item_status).getVisibility());
		assertEquals(View.VISIBLE, row(a, 15).findViewById(R.id.shopping_item_status).getVisibility());
		// book 3 (the fourth; book 0 is free) is row 3
		assertEquals(3, a.shopListAdapter.selectedIndex);
		assertEquals("Sticker book 4", rowText(a, 3, R.id.shopping_item_text));

		// the next visit grants nothing more; an item past the hidden row is preselected one row up
		a.finish();
		ShoppingActivity again = shop("removeAds");
		assertEquals("16000", text(again, R.id.user_coins));
		assertEquals(19, again.shopListAdapter.selectedIndex);
	}

	/** Buy with coins, confirm, coins spent and the item opened; short of coins nothing is sold. */
	@Test
	public void buyItemsWithCoins() {
		ShoppingActivity a = shop(null);
		buy(a, 1);
		AlertDialog confirm = dialog();
		assertEquals("Sticker book 2:500 coins", message(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("14500", text(a, R.id.user_coins));
		assertTrue(BuySettings.getBuyItem(app, "openStickerBooks1"));
		assertTrue(BuySettings.openStickerBooks[1]);
		assertEquals("", rowText(a, 1, R.id.shopping_item_coins));

		// row 19 is the last item, "removeAds", one past its row because of the hidden row
		buy(a, 19);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(BuySettings.removeAds);
		assertFalse(BuySettings.openDataBackUp);
		assertEquals("11500", text(a, R.id.user_coins));

		// cancel spends nothing
		buy(a, 16);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(BuySettings.openPassword);

		// short of coins
		BuySettings.setMyCoins(app, -BuySettings.getMyCoins(app) + 100);
		buy(a, 16);
		assertEquals(app.getString(R.string.buy_nocoin), message(dialog()));
		assertFalse(BuySettings.openPassword);
		assertEquals(100, BuySettings.getMyCoins(app));
		// with no coins even the diary background picker stays closed
		BuySettings.setMyCoins(app, -100);
		buy(a, 0);
		assertEquals(app.getString(R.string.buy_nocoin), message(dialog()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A diary background is picked in DiaryBackgroundImageSwitcher from the shop, then charged and opened. */
	@Test
	public void buyDiaryBackground() {
		ShoppingActivity a = shop(null);
		buy(a, 0);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DiaryBackgroundImageSwitcher.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(1, req.intent.getIntExtra("fromshop", 0));
		// nothing is charged before a background is chosen
		assertEquals("15000", text(a, R.id.user_coins));

		DiaryBackgroundImageSwitcher picker = Robolectric.buildActivity(DiaryBackgroundImageSwitcher.class, req.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(18, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		idle();
		AlertDialog confirm = dialog();
		assertEquals(req.intent.getStringExtra("buyMsg"), message(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals(3, data.getIntExtra("bgIndex", 0));

		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
		idle();
		assertEquals("14700", text(a, R.id.user_coins));
		assertTrue(BuySettings.openDiaryBg[2]);
		assertEquals("Diary backgrounds (1/18)", rowText(a, 0, R.id.shopping_item_text));

		// a cancelled pick charges nothing
		buy(a, 0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("14700", text(a, R.id.user_coins));
	}

	/** The offer wall (the stand-in shows nothing) and more coins, whose earnings the shop shows on return. */
	@Test
	public void offerWallAndMoreCoins() {
		ShoppingActivity a = shop(null);
		click(a, R.id.go_offerwall);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("15000", text(a, R.id.user_coins));

		click(a, R.id.go_morecoins);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MoreCoinsActivity.class.getName(), req.intent.getComponent().getClassName());
		MoreCoinsActivity more = Robolectric.buildActivity(MoreCoinsActivity.class, req.intent).setup().get();
		assertEquals("15000", text(more, R.id.user_coins));
		click(more, R.id.comment_btn);
		click(more, R.id.morecoins_back);
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals("16000", text(a, R.id.user_coins));
		assertFalse(a.isFinishing());
	}

	/** Rating and liking give 1000 coins once each. */
	@Test
	public void rateAndLikeGiveCoinsOnce() {
		MoreCoinsActivity a = Robolectric.buildActivity(MoreCoinsActivity.class).setup().get();
		click(a, R.id.comment_btn);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), market.getData().toString());
		click(a, R.id.facebook_btn);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals("2000", text(a, R.id.user_coins));
		assertFalse(a.findViewById(R.id.comment_btn).isEnabled());
		assertFalse(a.findViewById(R.id.facebook_btn).isEnabled());

		MoreCoinsActivity again = Robolectric.buildActivity(MoreCoinsActivity.class).setup().get();
		assertFalse(again.findViewById(R.id.comment_btn).isEnabled());
		assertFalse(again.findViewById(R.id.facebook_btn).isEnabled());
		assertEquals(2000, BuySettings.getMyCoins(app));
	}

	/** Submits each code and returns the message of the dialog it gives. */
	static void checkCodes(Activity a, String... codes) {
		for (String code : codes) {
			ShadowAlertDialog.reset();
			((EditText) a.findViewById(R.id.promote_code_edit)).setText(code);
			click(a, R.id.promote_code_submit);
			assertEquals(code, a.getString(R.string.more_coin_fail), message(dialog()));
			press(dialog(), DialogInterface.BUTTON_POSITIVE);
		}
	}

	/** Promo codes in More coins: short or unknown kinds are refused at once, well-formed ones fail at the unreachable server. */
	@Test
	public void moreCoinsPromoCodes() {
		MoreCoinsActivity a = Robolectric.buildActivity(MoreCoinsActivity.class).setup().get();
		// S codes are for the gift-code screen only
		checkCodes(a, "", "C12345678", "S123456789", "X123456789", "C123456789", "u1234567890");
		assertEquals("0", text(a, R.id.user_coins));
		assertFalse(CalendarSettings.getCalendar(a));
		assertFalse(a.isFinishing());
	}

	/** The gift-code screen's checks and outcome; nothing is granted. */
	@Test
	public void giftCodes() {
		Intent it = new Intent().setClassName("com.pritara.Catlendar", GiftCodeActivity.class.getName());
		GiftCodeActivity a = Robolectric.buildActivity(GiftCodeActivity.class, it).setup().get();
		checkCodes(a, "", "S1234", "Z123456789", "S123456789", "U123456789", "c123456789");
		assertEquals(0, BuySettings.getMyCoins(a));
		assertFalse(BuySettings.getBuyItem(a, "hidestickers"));
		assertFalse(CalendarSettings.getCalendar(a));
		click(a, R.id.morecoins_back);
		assertTrue(a.isFinishing());
	}

	/** Buying coins opens the purchase screen, which (unpaid) says so and returns RESULT_CANCELED. */
	@Test
	public void moreCoinsBuyOpensPurchaseScreen() {
		MoreCoinsActivity a = Robolectric.buildActivity(MoreCoinsActivity.class).setup().get();
		click(a, R.id.shopping_item_buy);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BuyActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(3, req.intent.getIntExtra("show", 0));
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, req.intent).setup().get();
		AlertDialog notPaid = dialog();
		assertEquals(app.getString(R.string.billing_not_supported_message), message(notPaid));
		press(notPaid, DialogInterface.BUTTON_POSITIVE);
		assertTrue(buy.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertEquals("0", text(a, R.id.user_coins));
		assertFalse(CalendarSettings.getCalendar(a));
	}

	SettingsActivity settings() {
		Calendar c = Calendar.getInstance();
		ArrayList<Integer> today = new ArrayList<Integer>();
		today.add(c.get(Calendar.YEAR));
		today.add(c.get(Calendar.MONTH) + 1);
		today.add(c.get(Calendar.DAY_OF_MONTH));
		Intent it = new Intent().setClassName("com.pritara.Catlendar", SettingsActivity.class.getName());
		it.putIntegerArrayListExtra("today", today);
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, it).setup().get();
		idle();
		return s;
	}

	/** Runs the purchase screen a settings row opened and hands its result back; returns the screen. */
	BuyActivity runPurchase(SettingsActivity s, int row) {
		click(s, row);
		ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(BuyActivity.class.getName(), req.intent.getComponent().getClassName());
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, req.intent).setup().get();
		if (!buy.isFinishing()) {
			press(dialog(), DialogInterface.BUTTON_POSITIVE);
		}
		shadowOf(s).receiveResult(req.intent, shadowOf(buy).getResultCode(), null);
		return buy;
	}

	static int purchases(Context c) {
		BuyDatabase db = new BuyDatabase(c);
		Cursor cursor = db.queryAllPurchasedItems();
		int n = cursor.getCount();
		cursor.close();
		db.close();
		return n;
	}

	/** Unpaid (the default), a locked feature's purchase says so and unlocks nothing. */
	@Test
	public void purchaseUnpaidUnlocksNothing() {
		SettingsActivity s = settings();
		BuyActivity buy = runPurchase(s, R.id.setting_password_layout);
		assertEquals(app.getString(R.string.billing_not_supported_title), shadowOf(dialog()).getTitle().toString());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
		assertFalse(BuySettings.openPassword);
		assertEquals(0, purchases(app));
		// still locked: the row opens the purchase screen again
		click(s, R.id.setting_password_layout);
		assertEquals(BuyActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** Paid (only here), the purchase is stored encoded, the caller finds the feature open and the splash restores the full edition. */
	@Test
	public void purchasePaidUnlocksAndSurvivesRestart() throws Exception {
		BillingService.paid = true;
		SettingsActivity s = settings();
		BuyActivity buy = runPurchase(s, R.id.setting_password_layout);
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		assertTrue(BuySettings.openPassword);
		assertFalse(CalendarSettings.getCalendar(app));
		click(s, R.id.setting_password_layout);
		assertEquals("com.pritara.CalendarCore.settings.PasswordActivity",
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// the full edition ("buy" row, no buyItem)
		runPurchase(s, R.id.setting_gobuy_layout);
		assertTrue(CalendarSettings.getCalendar(app));
		BuyDatabase db = new BuyDatabase(app);
		Cursor cursor = db.queryAllPurchasedItems();
		RandomXorObfuscator rxo = new RandomXorObfuscator(app);
		assertTrue(cursor.moveToLast());
		assertFalse(cursor.getString(0).contains("fullversion"));
		assertEquals(CalendarSettings.FULL_ITEM, rxo.reverse(cursor.getString(0)));
		assertEquals(2, cursor.getCount());
		cursor.close();
		db.close();

		// next start: the process forgets, the splash replays the stored purchase
		setFull(false);
		BillingService.paid = false;
		assertFalse(CalendarSettings.getCalendar(app));
		Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName("com.pritara.Catlendar", SplashActivity.class.getName());
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		assertTrue(CalendarSettings.getCalendar(app));
	}
}
