package com.pritara.CalendarCore.sticker;

/**
 * Built-in stickers that carry a line of text. Entries use the same Uri form as the sticker book
 * (first app sticker resource id plus index), so they compare equal with Uri.equals. The text
 * stickers are the last three of the first page, from index 17 on.
 */
public class TextSticker {
	public static final String[] items = {
		"android.resource://com.pritara.Catlendar/" + (2131165267 + 17),
		"android.resource://com.pritara.Catlendar/" + (2131165267 + 18),
		"android.resource://com.pritara.Catlendar/" + (2131165267 + 19)
	};
}
