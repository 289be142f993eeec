package com.pritara.CalendarCore.calendar;

import android.icu.util.ChineseCalendar;

import com.pritara.CalendarCore.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Lunar dates, solar terms and festivals of one Gregorian month. setGregorian picks the month,
 * computeChineseFields fills in the lunar date of each of its days and computeSolarTerms the days
 * of its two solar terms.
 */
public class ChineseCalendarGB {

	/**
	 * Days a reminder can be set for, term n being dayTermNames[n-1]: the 24 solar terms in their
	 * Gregorian order from Minor Cold (two a month), then six lunar days (lunarDays). The same
	 * names in the same order as R.array.select_day_items.
	 */
	public String[] dayTermNames = {
			"Minor Cold", "Major Cold", "Start of Spring", "Rain Water",
			"Awakening of Insects", "Spring Equinox", "Pure Brightness", "Grain Rain",
			"Start of Summer", "Grain Buds", "Grain in Ear", "Summer Solstice",
			"Minor Heat", "Major Heat", "Start of Autumn", "End of Heat",
			"White Dew", "Autumn Equinox", "Cold Dew", "Descent of Frost",
			"Start of Winter", "Minor Snow", "Major Snow", "Winter Solstice",
			"1st day of the lunar month", "15th day of the lunar month", "Lunar New Year",
			"Dragon Boat Festival", "Ghost Festival", "Mid-Autumn Festival" };

	/** Lunar month (0 = every month, leap months too) and day of terms 25 to 30. */
	static final int[][] lunarDays = { { 0, 1 }, { 0, 15 }, { 1, 1 }, { 5, 5 }, { 7, 15 }, { 8, 15 } };

	// Short labels drawn in the month's day cells
	static final String[] termLabels = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
			"立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
			"立冬", "小雪", "大雪", "冬至" };
	static final String[] monthLabels = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "冬月", "腊月" };
	static final String[] dayLabels = { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八",
			"初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
			"廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	/**
	 * Festival sets, in the order of the festival setting's choices: Taiwan, China, Japan. An
	 * entry starts with "MMDD" for a Gregorian date, "L" + "MMDD" for a lunar date (day 99 is the
	 * month's last day), "T" + the term's two-digit index in termLabels, or "MM#n" for the n-th
	 * Monday of month MM; the name follows. "@y" marks a day off, drawn in red.
	 */
	static final String[][] festivals = {
			{ "0101元旦@y", "L1299除夕@y", "L0101春節@y", "L0115元宵節", "0228和平紀念日@y",
					"0308婦女節", "0404兒童節@y", "T06清明節@y", "0501勞動節", "L0505端午節@y",
					"L0707七夕", "0928教師節", "L0815中秋節@y", "L0909重陽節", "1010國慶日@y",
					"1225行憲紀念日" },
			{ "0101元旦@y", "L1299除夕@y", "L0101春节@y", "L0115元宵节", "0308妇女节", "0312植树节",
					"T06清明节@y", "0501劳动节@y", "0504青年节", "0601儿童节", "L0505端午节@y",
					"0701建党节", "0801建军节", "L0707七夕", "0910教师节", "L0815中秋节@y",
					"1001国庆节@y", "L0909重阳节", "L1208腊八节" },
			{ "0101元日@y", "01#2成人の日@y", "0211建国記念の日@y", "0223天皇誕生日@y", "T05春分の日@y",
					"0429昭和の日@y", "0503憲法記念日@y", "0504みどりの日@y", "0505こどもの日@y",
					"07#3海の日@y", "0811山の日@y", "09#3敬老の日@y", "T17秋分の日@y",
					"10#2スポーツの日@y", "1103文化の日@y", "1123勤労感謝の日@y" } };

	int gregorianYear;
	int gregorianMonth;
	int daysOfMonth;

	/** Index = day of the Gregorian month. A leap month is negative. */
	int[] chineseMonth;
	int[] chineseDate;
	boolean[] lastChineseDate;

	/** Days of the month's two solar terms, terms 2*(month-1) and 2*(month-1)+1. */
	int sectionalTerm;
	int principleTerm;

	ChineseCalendar chineseCalendar = new ChineseCalendar();

	/**
	 * Picks the month of a date, month 1-12.
	 */
	public void setGregorian(int y, int m, int d) {
		gregorianYear = y;
		gregorianMonth = m;
		daysOfMonth = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Lunar month and day of every day of the month. A lunar month is looked up once and then
	 * counted on, so a Gregorian month takes two or three lookups.
	 */
	public void computeChineseFields() {
		chineseMonth = new int[daysOfMonth + 1];
		chineseDate = new int[daysOfMonth + 1];
		lastChineseDate = new boolean[daysOfMonth + 1];

		int day = 1;
		while (day <= daysOfMonth) {
			chineseCalendar.setTimeInMillis(new GregorianCalendar(gregorianYear, gregorianMonth - 1, day, 12, 0).getTimeInMillis());
			int month = chineseCalendar.get(ChineseCalendar.MONTH) + 1;
			if (chineseCalendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) month = -month;
			int date = chineseCalendar.get(ChineseCalendar.DAY_OF_MONTH);
			int lastDate = chineseCalendar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);

			for (; day <= daysOfMonth && date <= lastDate; day++, date++) {
				chineseMonth[day] = month;
				chineseDate[day] = date;
				lastChineseDate[day] = (date == lastDate);
			}
		}
	}

	public void computeSolarTerms() {
		sectionalTerm = termDay(gregorianYear, 2 * (gregorianMonth - 1));
		principleTerm = termDay(gregorianYear, 2 * (gregorianMonth - 1) + 1);
	}

	public int getDaysofMonth() {
		return daysOfMonth;
	}

	/**
	 * Dates ("y-m-d") of term n (1-30 as in dayTermNames) in the year set by setGregorian. A
	 * lunar day is searched month by month, which leaves this set to December.
	 */
	public ArrayList<String> searchChineseDay(int n) {
		ArrayList<String> days = new ArrayList<String>();
		int year = gregorianYear;
		if (n <= 24) {
			days.add(Constant.convertToYYYY_MM_DD(year, (n - 1) / 2 + 1, termDay(year, n - 1)));
			return days;
		}

		int[] lunarDay = lunarDays[n - 25];
		for (int month = 1; month <= 12; month++) {
			setGregorian(year, month, 1);
			computeChineseFields();
			for (int day = 1; day <= daysOfMonth; day++) {
				if ((lunarDay[0] == 0 || chineseMonth[day] == lunarDay[0]) && chineseDate[day] == lunarDay[1]) {
					days.add(Constant.convertToYYYY_MM_DD(year, month, day));
				}
			}
		}
		return days;
	}

	/**
	 * Lunar label of a day of the month: its solar term, the lunar month's name on its first day,
	 * or else the lunar day.
	 */
	public String getChineseDayString(int day) {
		if (day == sectionalTerm) return termLabels[2 * (gregorianMonth - 1)];
		if (day == principleTerm) return termLabels[2 * (gregorianMonth - 1) + 1];
		if (chineseDate[day] == 1) {
			return (chineseMonth[day] < 0 ? "闰" : "") + monthLabels[Math.abs(chineseMonth[day]) - 1];
		}
		return dayLabels[chineseDate[day] - 1];
	}

	/**
	 * Festival of a day of the month from festival set set (0-2), or "".
	 */
	public String getFestival(int day, int set) {
		for (String festival : festivals[set]) {
			if (festival.startsWith("L")) {
				int date = Integer.parseInt(festival.substring(3, 5));
				if (chineseMonth[day] == Integer.parseInt(festival.substring(1, 3))
						&& (chineseDate[day] == date || (date == 99 && lastChineseDate[day]))) {
					return festival.substring(5);
				}
			} else if (festival.startsWith("T")) {
				int term = Integer.parseInt(festival.substring(1, 3));
				if ((term == 2 * (gregorianMonth - 1) && day == sectionalTerm)
						|| (term == 2 * (gregorianMonth - 1) + 1 && day == principleTerm)) {
					return festival.substring(3);
				}
			} else if (Integer.parseInt(festival.substring(0, 2)) == gregorianMonth) {
				if (festival.charAt(2) == '#') {
					int weekDay = new GregorianCalendar(gregorianYear, gregorianMonth - 1, day).get(Calendar.DAY_OF_WEEK);
					if (weekDay == Calendar.MONDAY && (day - 1) / 7 + 1 == festival.charAt(3) - '0') {
						return festival.substring(4);
					}
				} else if (Integer.parseInt(festival.substring(2, 4)) == day) {
					return festival.substring(4);
				}
			}
		}
		return "";
	}

	/**
	 * Day of the month, in China time, on which the sun reaches ecliptic longitude 285 + 15 *
	 * term degrees (term 0 is Minor Cold; terms 2m-2 and 2m-1 fall in month m). The sun's place
	 * comes from the low-precision solar formulas (about 0.01 degree, a quarter of an hour).
	 */
	static int termDay(int year, int term) {
		double longitude = (285 + 15 * term) % 360;
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, term / 2, 6 + 15 * (term % 2));
		double jd = c.getTimeInMillis() / 86400000.0 + 2440587.5;
		for (int i = 0; i < 5; i++) {
			double diff = longitude - sunLongitude(jd);
			diff -= 360 * Math.floor((diff + 180) / 360);
			jd += diff * 365.2422 / 360;
		}
		c.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		c.setTimeInMillis((long) ((jd - 2440587.5) * 86400000.0));
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Apparent ecliptic longitude of the sun in degrees (not reduced to 0-360) at Julian day jd.
	 */
	static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		return l0 + center - 0.00569 - 0.00478 * Math.sin(omega);
	}
}
