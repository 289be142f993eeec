package com.pritara.CalendarCore;

import android.content.Context;

/**
 * Calendar display flags (SplashActivity reads them from the preferences, SettingsActivity writes
 * them) and whether this is the full edition.
 */
public class CalendarSettings {
	/** The item a purchase or a "U" gift code grants: every feature, no ads. */
	public static final String FULL_ITEM = "fullversion";

	static boolean isFull = false;

	public static boolean isLunar = false;
	public static boolean isHoliday = false;
	public static boolean isStartBySunday = true;

	/**
	 * True once setCalendar was given the full edition (a purchase, or a stored one replayed at
	 * start), or a gift of it is stored.
	 */
	public static boolean getCalendar(Context context) {
		return isFull || FULL_ITEM.equals(BuySettings.getMyGiftItem(context));
	}

	/**
	 * Turns the full edition on for FULL_ITEM; other items and null change nothing.
	 */
	public static void setCalendar(String item) {
		if (FULL_ITEM.equals(item)) {
			isFull = true;
		}
	}
}
