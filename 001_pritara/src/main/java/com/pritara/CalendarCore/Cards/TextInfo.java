package com.pritara.CalendarCore.Cards;

/**
 * The text box of a diary template: position, size and text colour.
 */
public class TextInfo {
	private int x;
	private int y;
	private int w;
	private int h;
	private int textColor;

	public TextInfo(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
