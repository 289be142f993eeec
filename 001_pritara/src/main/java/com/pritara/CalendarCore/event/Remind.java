package com.pritara.CalendarCore.event;

import com.pritara.Catlendar.R;

/**
 * Names of the reminder choices, indexed by EventFormat.getRemindSelcted(). All-day events offer
 * none, on the day, 1 day, 2 days and 1 week before; timed events none, on time, 5, 15 and 30
 * minutes, 1 and 2 hours, 1 and 2 days before.
 */
public class Remind {
	public static int[] allday_titles = { R.string.alldayremind0, R.string.alldayremind1,
			R.string.alldayremind2, R.string.alldayremind3, R.string.alldayremind4 };

	public static int[] notallday_titles = { R.string.remind0, R.string.remind1, R.string.remind2,
			R.string.remind3, R.string.remind4, R.string.remind5, R.string.remind6, R.string.remind7,
			R.string.remind8 };
}
