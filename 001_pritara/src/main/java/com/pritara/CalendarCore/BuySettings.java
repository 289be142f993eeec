package com.pritara.CalendarCore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Items bought with coins, the coin balance and one-off flags, kept in the "Preference" file. The
 * static fields are what the screens read; loadDB fills them from the file, and the set...Open
 * methods write the file and reload them.
 */
public class BuySettings {
	/**
	 * The shop's items in the order of R.array.buy_items and R.array.buy_coin_items. The shop
	 * compares entries with ==, so they stay literals. "openStickerBooks" takes one row per sticker
	 * book after the free first one, and "openDisplayDate" must sit at 2 + (books - 1).
	 */
	public static String[] buyItems = { "openDiaryBg", "openStickerBooks", "openStickerBooks",
			"openStickerBooks", "openStickerBooks", "openStickerBooks", "openStickerBooks",
			"openStickerBooks", "openStickerBooks", "openStickerBooks", "openStickerBooks",
			"openStickerBooks", "openCalendarBg", "openDisplayDate", "openDiaryAdd",
			"openEventCategory", "openDiaryCategory", "openPassword", "openDiySticker",
			"openDataBackUp", "removeAds" };

	/** One key per sticker book (page of 20 built-in stickers); book 0 is free. */
	public static String[] stickerItems = { "openStickerBooks0", "openStickerBooks1",
			"openStickerBooks2", "openStickerBooks3", "openStickerBooks4", "openStickerBooks5",
			"openStickerBooks6", "openStickerBooks7", "openStickerBooks8", "openStickerBooks9",
			"openStickerBooks10", "openStickerBooks11" };
	public static boolean[] openStickerBooks = { true, false, false, false, false, false, false,
			false, false, false, false, false };

	/** One flag per diary background BG001..BG018, index bgIndex - 1. */
	public static boolean[] openDiaryBg = new boolean[18];
	public static int openDiaryCount = 0;

	public static boolean removeAds = false;
	public static boolean openDiaryCategory = false;
	public static boolean openEventCategory = false;
	public static boolean openDisplayDate = false;
	public static boolean openCalendarBg = false;
	public static boolean openPassword = false;
	public static boolean openDataBackUp = false;
	public static boolean openDiySticker = false;
	public static boolean openDiaryAdd = false;

	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("Preference", 0);
	}

	public static void loadDB(Context context) {
		removeAds = getBuyItem(context, "removeAds");
		openDiaryCategory = getBuyItem(context, "openDiaryCategory");
		openEventCategory = getBuyItem(context, "openEventCategory");
		openDisplayDate = getBuyItem(context, "openDisplayDate");
		openCalendarBg = getBuyItem(context, "openCalendarBg");
		openPassword = getBuyItem(context, "openPassword");
		openDataBackUp = getBuyItem(context, "openDataBackUp");
		openDiySticker = getBuyItem(context, "openDiySticker");
		openDiaryAdd = getBuyItem(context, "openDiaryAdd");
		for (int j = 1; j < openStickerBooks.length; j++) {
			openStickerBooks[j] = getBuyItem(context, stickerItems[j]);
		}
		openDiaryCount = 0;
		for (int i = 0; i < openDiaryBg.length; i++) {
			openDiaryBg[i] = getBuyItem(context, "openDiaryBg" + i);
			if (openDiaryBg[i]) {
				openDiaryCount++;
			}
		}
	}

	public static boolean getBuyItem(Context context, String item) {
		return getPreference(context).getBoolean(item, false);
	}

	public static void setBuyItem(Context context, String item) {
		getPreference(context).edit().putBoolean(item, true).commit();
	}

	/**
	 * Opens one of the buyItems other than "openDiaryBg" and "openStickerBooks".
	 */
	public static void setItemOpen(Context context, String item) {
		setBuyItem(context, item);
		loadDB(context);
	}

	public static void setStickerItemOpen(Context context, int book) {
		setBuyItem(context, stickerItems[book]);
		loadDB(context);
	}

	public static void setDiaryItemOpen(Context context, int index) {
		setBuyItem(context, "openDiaryBg" + index);
		loadDB(context);
	}

	public static int getMyCoins(Context context) {
		return getPreference(context).getInt("myCoins", 0);
	}

	/**
	 * Adds coins to the balance; a negative amount spends them.
	 */
	public static void setMyCoins(Context context, int coins) {
		getPreference(context).edit().putInt("myCoins", getMyCoins(context) + coins).commit();
	}

	/**
	 * Counts one more diary share still to be rewarded.
	 */
	public static void setDiaryAddAward(Context context) {
		getPreference(context).edit().putInt("diaryAddAward", getPreference(context).getInt("diaryAddAward", 0) + 1).commit();
	}

	/**
	 * Returns the shares not rewarded yet and clears the count, so each is rewarded once.
	 */
	public static int getDiaryAddAward(Context context) {
		int count = getPreference(context).getInt("diaryAddAward", 0);
		getPreference(context).edit().putInt("diaryAddAward", 0).commit();
		return count;
	}

	/**
	 * Stores the full edition a "U" gift code granted.
	 */
	public static void setGiftItem(Context context) {
		getPreference(context).edit().putString("giftItem", CalendarSettings.FULL_ITEM).commit();
	}

	public static String getMyGiftItem(Context context) {
		return getPreference(context).getString("giftItem", "");
	}
}
