package com.pritara.CalendarCore.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing surface of the DIY sticker screen. Strokes and pasted shapes are kept as a history, so
 * undo can draw the rest again on a transparent bitmap. The eraser clears to transparent.
 */
public class DiyDrawView extends View {
	public static final int PEN_MODE = 0;
	public static final int ERASER_MODE = 1;
	int penMode = PEN_MODE;
	int color = Color.RED;
	int size = 5;
	Bitmap mBitmap;
	Canvas mCanvas;
	/**
	 * One history entry: a stroke with its paint, or a pasted shape drawable (res != 0).
	 */
	static class DrawAction {
		Path path;
		Paint paint;
		int res;
	}
	ArrayList<DrawAction> history = new ArrayList<DrawAction>();
	DrawAction current;
	float lastX, lastY;

	public DiyDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		redraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanvas == null)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new DrawAction();
			current.paint = newPaint();
			current.path = new Path();
			current.path.moveTo(x, y);
			current.path.lineTo(x, y);
			history.add(current);
			mCanvas.drawPoint(x, y, current.paint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (current == null)
				break;
			current.path.lineTo(x, y);
			mCanvas.drawLine(lastX, lastY, x, y, current.paint);
			if (event.getAction() == MotionEvent.ACTION_UP)
				current = null;
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	Paint newPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(size);
		if (penMode == ERASER_MODE)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		else
			paint.setColor(color);
		return paint;
	}

	/**
	 * Clears the bitmap and draws the whole history again.
	 */
	void redraw() {
		if (mBitmap == null)
			return;
		mBitmap.eraseColor(Color.TRANSPARENT);
		for (DrawAction action : history) {
			if (action.res != 0)
				drawShape(action.res);
			else
				mCanvas.drawPath(action.path, action.paint);
		}
	}

	/**
	 * Draws the shape drawable in the middle, at its own size.
	 */
	void drawShape(int res) {
		Drawable d = getResources().getDrawable(res);
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : mBitmap.getWidth() / 3;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : mBitmap.getHeight() / 3;
		int left = (mBitmap.getWidth() - w) / 2;
		int top = (mBitmap.getHeight() - h) / 2;
		d.setBounds(left, top, left + w, top + h);
		d.draw(mCanvas);
	}

	public void setPenMode(int mode) {
		penMode = mode;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Takes back the last stroke or shape; nothing happens when there is none.
	 */
	public void undo() {
		if (history.isEmpty())
			return;
		history.remove(history.size() - 1);
		current = null;
		redraw();
	}

	public void clearPath() {
		history.clear();
		current = null;
	}

	public void createNew() {
		if (mBitmap != null)
			mBitmap.eraseColor(Color.TRANSPARENT);
	}

	/**
	 * Pastes the shape picked in the shape dialog: idx is its place in the grid, ru its
	 * drawable resource.
	 */
	public void setPasteBitmap(int idx, int ru) {
		DrawAction action = new DrawAction();
		action.res = ru;
		history.add(action);
		if (mBitmap != null)
			drawShape(ru);
	}

	/**
	 * Returns the drawing from (x, y) on, scaled to w x h, or null when it cannot be made.
	 */
	public Bitmap getBitmapFromView(int x, int y, int w, int h) {
		if (mBitmap == null)
			return null;
		try {
			Bitmap part = Bitmap.createBitmap(mBitmap, x, y, mBitmap.getWidth() - x, mBitmap.getHeight() - y);
			return Bitmap.createScaledBitmap(part, w, h, true);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public void releaseImage() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			mCanvas = null;
		}
	}
}
