package com.pritara.CalendarCore.settings;

/**
 * Category colours; the color column of event_category and diary_category holds an index into
 * arrays. Index 0 belongs to the default category and is not offered in the colour grid.
 */
public class CategoryColors {
	public static int[] arrays = { 0xFF9E9E9E, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342,
			0xFF00897B, 0xFF039BE5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41 };
}
