package com.pritara.CalendarCore.event;

import com.pritara.Catlendar.R;

/**
 * Names of the repeat choices, indexed by EventFormat.getRepeatSelected(): none, daily, weekly,
 * every 2 weeks, monthly, yearly.
 */
public class Repeat {
	public static int[] titles = { R.string.repeat0, R.string.repeat1, R.string.repeat2,
			R.string.repeat3, R.string.repeat4, R.string.repeat5 };
}
