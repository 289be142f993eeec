/*
 * Carries one calendar event as a plain mutable bean: each of its 28 fields has exactly one getter
 * and one setter, which store or return the value with no checks or conversion. Nothing ties the
 * fields together, so a date string, its yyyymmdd sum and its separate year, month and day ints
 * agree only if the caller sets all of them. Changing one field leaves the others as they were.
 * The string fields start empty and the numbers at 0, so an object read before its setters run
 * gives those values.
 */
package com.pritara.CalendarCore.event;

/**
 * One event as the editor and the database pass it around. Dates are "yyyy-MM-dd" strings with
 * their yyyymmdd sums; times are the button texts, "" for an all-day event. The month fields
 * hold what the caller sets: the editor gives DatePicker months, which are 0-based.
 */
public class EventFormat {

	/**
	 * Empty until set; the object never assigns an id itself.
	 */
	private String id = "";
	private String title = "";
	private String content = "";
	private String category = "";
	private String startDate = "";
	private String endDate = "";
	private String startTime = "";
	private String endTime = "";
	/**
	 * The start date as a yyyymmdd int, so comparing two sums with < or > orders their dates.
	 */
	private int startDateSum;
	private int endDateSum;
	/**
	 * Besides marking empty time texts, this flag decides which reminder list remindSelcted points
	 * into.
	 */
	private boolean allDay;
	private boolean alwaysRepeat;
	/**
	 * Index into Remind.allday_titles (0 to 4) for an all-day event, or into
	 * Remind.notallday_titles (0 to 8) otherwise. The same number therefore names different
	 * reminders depending on allDay: 2 means 1 day before for an all-day event but 5 minutes
	 * before for a timed one.
	 */
	private int remindSelcted;
	/**
	 * Index into Repeat.titles, 0 to 5: 0 is no repeat and 4 is monthly.
	 */
	private int repeatSelected;
	private String repeatToOneDate = "";
	private int startYear;
	/**
	 * Holds whatever the caller sets. From the editor it is a DatePicker month, which is 0-based,
	 * so March is 2 here while the yyyymmdd sum and the date string carry 03.
	 */
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	/**
	 * Hour and minute as ints, kept beside the startTime button text; as with the dates, nothing
	 * keeps the two in step.
	 */
	private int startTimeHr;
	private int startTimeMin;
	private int endTimeHr;
	private int endTimeMin;
	/**
	 * Year, month and day parts held apart from repeatToOneDate; setting them does not update that
	 * string, and the string does not update them.
	 */
	private int repeatYear;
	private int repeatMonth;
	private int repeatDay;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getStartDateSum() {
		return startDateSum;
	}

	public void setStartDateSum(int startDateSum) {
		this.startDateSum = startDateSum;
	}

	public int getEndDateSum() {
		return endDateSum;
	}

	public void setEndDateSum(int endDateSum) {
		this.endDateSum = endDateSum;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public boolean isAlwaysRepeat() {
		return alwaysRepeat;
	}

	public void setAlwaysRepeat(boolean alwaysRepeat) {
		this.alwaysRepeat = alwaysRepeat;
	}

	public int getRemindSelcted() {
		return remindSelcted;
	}

	public void setRemindSelcted(int remindSelcted) {
		this.remindSelcted = remindSelcted;
	}

	public int getRepeatSelected() {
		return repeatSelected;
	}

	public void setRepeatSelected(int repeatSelected) {
		this.repeatSelected = repeatSelected;
	}

	public String getRepeatToOneDate() {
		return repeatToOneDate;
	}

	public void setRepeatToOneDate(String repeatToOneDate) {
		this.repeatToOneDate = repeatToOneDate;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getStartDay() {
		return startDay;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public int getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public int getEndDay() {
		return endDay;
	}

	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	public int getStartTimeHr() {
		return startTimeHr;
	}

	public void setStartTimeHr(int startTimeHr) {
		this.startTimeHr = startTimeHr;
	}

	public int getStartTimeMin() {
		return startTimeMin;
	}

	public void setStartTimeMin(int startTimeMin) {
		this.startTimeMin = startTimeMin;
	}

	public int getEndTimeHr() {
		return endTimeHr;
	}

	public void setEndTimeHr(int endTimeHr) {
		this.endTimeHr = endTimeHr;
	}

	public int getEndTimeMin() {
		return endTimeMin;
	}

	public void setEndTimeMin(int endTimeMin) {
		this.endTimeMin = endTimeMin;
	}

	public int getRepeatYear() {
		return repeatYear;
	}

	public void setRepeatYear(int repeatYear) {
		this.repeatYear = repeatYear;
	}

	public int getRepeatMonth() {
		return repeatMonth;
	}

	public void setRepeatMonth(int repeatMonth) {
		this.repeatMonth = repeatMonth;
	}

	public int getRepeatDay() {
		return repeatDay;
	}

	public void setRepeatDay(int repeatDay) {
		this.repeatDay = repeatDay;
	}
}
