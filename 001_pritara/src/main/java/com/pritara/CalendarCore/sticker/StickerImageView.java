package com.pritara.CalendarCore.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * One sticker, card or the selection frame of the diary page. Besides the image it keeps the
 * sticker's database id, name, Uri, rotation, zoom and, for text stickers, the text it draws.
 */
public class StickerImageView extends ImageView {
	/**
	 * Length limit of the text typed on a text sticker.
	 */
	static final int MAX_LENGTH = 10;
	int mID = -1;
	String stickerIndex = "";
	Uri mUri;
	String selectYear = "";
	float zoom = 0;
	float degrees = 0;
	boolean textSticker = false;
	boolean editMode = false;
	String text = "";
	int textColor = 0xff000000;
	int textSize = 20;
	boolean isRect = false;
	/**
	 * The frame's first bitmap. Its copies are scaled and rotated around the selected sticker.
	 */
	Bitmap rectBitmap;
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StickerImageView(Context context) {
		super(context);
	}

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (isRect && rectBitmap == null)
			rectBitmap = bm;
		super.setImageBitmap(bm);
	}

	/**
	 * Returns a new, unscaled and unrotated bitmap, which the caller may recycle: a copy of the
	 * frame's first bitmap, or the sticker's image read again from its Uri.
	 */
	public Bitmap getOrignImageBitmap() throws IOException {
		if (isRect)
			return rectBitmap.copy(Bitmap.Config.ARGB_8888, true);
		return MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mUri);
	}

	/**
	 * Text stickers draw their text themselves, rotated with the image, so it is part of the
	 * page when it is saved as a picture. It is left out while the editor is open over it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!textSticker || editMode || text.length() == 0)
			return;
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		canvas.restore();
	}

	/**
	 * Drops the bitmap shown, before the sticker views are built again.
	 */
	public void releaseImage() {
		Drawable d = getDrawable();
		super.setImageBitmap(null);
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null)
			((BitmapDrawable) d).getBitmap().recycle();
	}

	public void setRect(boolean rect) {
		isRect = rect;
	}

	public void setSelect(boolean select) {
		setSelected(select);
	}

	public void setEditMode(boolean mode) {
		editMode = mode;
		invalidate();
	}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getStickerIndex() {
		return stickerIndex;
	}

	public void setStickerIndex(String index) {
		stickerIndex = index;
	}

	/**
	 * The Uri as a string, as the card info stores it.
	 */
	public String getUri() {
		return mUri == null ? null : mUri.toString();
	}

	public void setUri(Uri uri) {
		mUri = uri;
	}

	public String getSelectYear() {
		return selectYear;
	}

	public void setSelectYear(String year) {
		selectYear = year;
	}

	/**
	 * 0 means unset; text stickers keep 0, since they never scale.
	 */
	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getDegrees() {
		return degrees;
	}

	public void setDegrees(float degrees) {
		this.degrees = degrees;
	}

	public boolean isTextSticker() {
		return textSticker;
	}

	public void setTextSticker(boolean textSticker) {
		this.textSticker = textSticker;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public int getMaxLength() {
		return MAX_LENGTH;
	}
}
