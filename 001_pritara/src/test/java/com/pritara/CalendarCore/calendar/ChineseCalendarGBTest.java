package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pritara.Catlendar.R;

/** Lunar dates, solar terms and festivals against published almanac dates. */
@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarGBTest {

	static ChineseCalendarGB month(int y, int m) {
		ChineseCalendarGB cal = new ChineseCalendarGB();
		cal.setGregorian(y, m, 1);
		cal.computeChineseFields();
		cal.computeSolarTerms();
		return cal;
	}

	@Test
	public void lunarLabelsAndFestivals() {
		ChineseCalendarGB feb = month(2024, 2);
		assertEquals(29, feb.getDaysofMonth());
		assertEquals("立春", feb.getChineseDayString(4));
		assertEquals("雨水", feb.getChineseDayString(19));
		assertEquals("三十", feb.getChineseDayString(9));
		assertEquals("正月", feb.getChineseDayString(10));
		assertEquals("初二", feb.getChineseDayString(11));
		assertEquals("除夕@y", feb.getFestival(9, 1));
		assertEquals("春节@y", feb.getFestival(10, 1));
		assertEquals("春節@y", feb.getFestival(10, 0));
		assertEquals("", feb.getFestival(10, 2));
		assertEquals("建国記念の日@y", feb.getFestival(11, 2));
		assertEquals("元宵节", feb.getFestival(24, 1));
		// 2023 has a leap second month, from 22 March; the last day of a 29-day twelfth month is New Year's Eve.
		assertEquals("闰二月", month(2023, 3).getChineseDayString(22));
		assertEquals("除夕@y", month(2025, 1).getFestival(28, 1));
		assertEquals(28, month(2023, 2).getDaysofMonth());
		assertEquals(31, month(2024, 12).getDaysofMonth());
		// Nth-Monday holidays: Coming of Age Day 8 January 2024, Marine Day 15 July 2024.
		assertEquals("成人の日@y", month(2024, 1).getFestival(8, 2));
		assertEquals("", month(2024, 1).getFestival(15, 2));
		assertEquals("海の日@y", month(2024, 7).getFestival(15, 2));
		// Equinox days come from the terms: 20 March and 22 September 2024.
		assertEquals("春分の日@y", month(2024, 3).getFestival(20, 2));
		assertEquals("秋分の日@y", month(2024, 9).getFestival(22, 2));
	}

	@Test
	public void searchChineseDayFindsTermsAndLunarDays() {
		int[] termDays2024 = { 6, 20, 4, 19, 5, 20, 4, 19, 5, 20, 5, 21, 6, 22, 7, 22, 7, 22, 8, 23, 7, 22, 6, 21 };
		ChineseCalendarGB cal = new ChineseCalendarGB();
		for (int n = 1; n <= 24; n++) {
			cal.setGregorian(2024, 1, 1);
			assertEquals("term " + n, Arrays.asList(String.format("2024-%02d-%02d", (n + 1) / 2, termDays2024[n - 1])),
					cal.searchChineseDay(n));
		}
		cal.setGregorian(2024, 1, 1);
		assertEquals(Arrays.asList("2024-02-10"), cal.searchChineseDay(27));
		cal.setGregorian(2024, 1, 1);
		assertEquals(Arrays.asList("2024-06-10"), cal.searchChineseDay(28));
		cal.setGregorian(2024, 1, 1);
		assertEquals(Arrays.asList("2024-09-17"), cal.searchChineseDay(30));
		cal.setGregorian(2025, 1, 1);
		assertEquals(Arrays.asList("2025-01-29"), cal.searchChineseDay(27));
		// Every first lunar day of 2023, the leap month's too.
		cal.setGregorian(2023, 1, 1);
		ArrayList<String> firsts = cal.searchChineseDay(25);
		assertEquals(12, firsts.size());
		assertEquals("2023-01-22", firsts.get(0));
		assertEquals("2023-03-22", firsts.get(2));
		assertEquals("2023-12-13", firsts.get(11));

		// The reminder list and the names given on re-arming are one list.
		assertArrayEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.select_day_items),
				new ChineseCalendarGB().dayTermNames);
	}
}
