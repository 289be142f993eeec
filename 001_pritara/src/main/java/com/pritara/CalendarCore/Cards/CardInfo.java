package com.pritara.CalendarCore.Cards;

/**
 * One picture card of a diary template: position and size on screen, the image name and Uri,
 * rotation and zoom (0 = as placed).
 */
public class CardInfo {
	private int x;
	private int y;
	private int w;
	private int h;
	private String stickerIndex;
	private String imgUri;
	private float degrees;
	private float zoom;

	public CardInfo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setWH(int w, int h) {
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

	public String getStickerIndex() {
		return stickerIndex;
	}

	public void setStickerIndex(String stickerIndex) {
		this.stickerIndex = stickerIndex;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public float getDegrees() {
		return degrees;
	}

	public void setDegrees(float degrees) {
		this.degrees = degrees;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
