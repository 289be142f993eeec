package com.pritara.CalendarCore.calendar;

/**
 * A placed sticker, in the order of a diarySticker row: id, month ("yyyy-MM"), image, text, text
 * colour and size, position, rotation and zoom. A diary card keeps one as its view tag.
 */
public class CalendarStickerInfo {
	private int id;
	private String date;
	private String uri;
	private String text;
	private int textColor;
	private int textSize;
	private int x;
	private int y;
	private float degrees;
	private float zoom;

	public CalendarStickerInfo(int id, String date, String uri, String text, int textColor,
			int textSize, int x, int y, float degrees, float zoom) {
		this.id = id;
		this.date = date;
		this.uri = uri;
		this.text = text;
		this.textColor = textColor;
		this.textSize = textSize;
		this.x = x;
		this.y = y;
		this.degrees = degrees;
		this.zoom = zoom;
	}

	public float getDegrees() {
		return degrees;
	}

	public float getZoom() {
		return zoom;
	}
}
