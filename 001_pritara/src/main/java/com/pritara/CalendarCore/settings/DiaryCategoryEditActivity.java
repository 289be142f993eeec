package com.pritara.CalendarCore.settings;

/**
 * Adds a diary category or edits one: the same screen as EventCategoryEditActivity, on the tables
 * diary_category and diary.
 */
public class DiaryCategoryEditActivity extends EventCategoryEditActivity {

	public DiaryCategoryEditActivity() {
		table = "diary";
	}
}
