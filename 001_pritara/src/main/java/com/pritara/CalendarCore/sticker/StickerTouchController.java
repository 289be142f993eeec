/*
 * Moves, rotates and scales calendar stickers in response to touch events, keeping a second
 * StickerImageView (calendar_background) sized, rotated and centred around the selected sticker as
 * its frame. Two-pointer events rebuild both bitmaps from their original images using the rotation
 * and scale reported by MutliTouch. Single-pointer events select a sticker, show its delete and
 * edit buttons, drag it, or open text editing on a quick second tap. State such as the selected
 * sticker, the last pointer position and the last text-sticker tap time is kept in fields and
 * shared between successive calls, so ACTION_DOWN must run before the ACTION_MOVE events that
 * follow it.
 */
package com.pritara.CalendarCore.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class StickerTouchController {
	/**
	 * Sticker selected by the most recent ACTION_DOWN; later moves read its degrees and zoom, and
	 * a new selection ends its edit mode.
	 */
	StickerImageView tmpView;
	/**
	 * Pointer position from the last down or up event, used as the origin of drag deltas.
	 */
	int tmpX;
	int tmpY;
	/**
	 * Offset handed to checkLeft and checkTop (divided by 3 there) and to
	 * CalendarMainActivity.setStickerFunction along with the buttons.
	 */
	int delete_offset = 100;
	/**
	 * Time of the last ACTION_DOWN that did not open editing, or -1 when none or just consumed, so
	 * a third quick tap does not reopen the editor.
	 */
	long stickerTextTouchTime = -1;
	MutliTouch mMutliTouch = new MutliTouch();
	/**
	 * Upper limit of the sticker zoom; the lower limit is 0.4.
	 */
	final float SCALE_ZOOM = 1.1f;
	/**
	 * Extra pixels added to both width and height of the background frame, so a 200x100 sticker
	 * gets a 400x300 frame.
	 */
	int rect_space=200;
	/**
	 * Handles a touch on sticker v and returns result unchanged, except after an OutOfMemoryError,
	 * when it returns true without updating the layout.
	 */
	public boolean onTouch(final View v,final StickerImageView calendar_background, MotionEvent evt, int position
			, ImageView imageView_delete, ImageView imageView_edit, EditText editText_sticker, AbsoluteLayout absoluteLayout,
			ArrayList<Long>  StickerEventPointerTimes, boolean result) {

		final int action = evt.getAction();
		final int x = (int) evt.getX();
		final int y = (int) evt.getY();
		if(evt.getPointerCount()==2){
			/**
			 * 旋轉及放大縮小
			 */
			float[] touchInfo=mMutliTouch.onTouch(v, evt);
			final StickerImageView a = (StickerImageView)v;
			// The first MutliTouch value multiplies the sticker's stored zoom and the second is
			// used as the rotation in degrees; e.g. 1.2 times a stored 1.0 gives 1.2, clamped
			// below to 1.1.
			float zoom=touchInfo[0]*((StickerImageView)v).getZoom();
			float degrees=touchInfo[1];
			if(zoom<0.4f)
				zoom=0.4f;
			if(zoom>SCALE_ZOOM)
				zoom=SCALE_ZOOM;
			// Centre of the sticker before resizing, so the rebuilt sticker and frame stay centred
			// on the same point.
			int centerX=v.getLeft()+v.getWidth()/2;
			int centerY=v.getTop()+v.getHeight()/2;
			
			final StickerImageView b=calendar_background;
			Bitmap bitmap=null;
			Bitmap backgroundBitmap = null;
			try {
				bitmap=a.getOrignImageBitmap();
				backgroundBitmap=b.getOrignImageBitmap();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			// An image that cannot be read leaves the sticker as it is.
			if(bitmap==null)
				return result;
			// Image stickers scale with zoom, e.g. 200x100 at 1.1 gives 220x110; text stickers
			// keep their original size.
			int w=(int)((float)bitmap.getWidth()*zoom);
			int h=(int)((float)bitmap.getHeight()*zoom);
			if(a.isTextSticker()){
				w=bitmap.getWidth();
				h=bitmap.getHeight();
			}
			// This if applies to the whole block below, so nothing changes unless the reported
			// scale factor is positive.
			if(touchInfo[0]>0)
			
			if(bitmap!=null){
				// Text stickers store zoom 0, which ACTION_DOWN later turns back into 1.0.
				if(a.isTextSticker())
					zoom=0.0f;
				Bitmap bitmap_temp = null;
				Bitmap background_bitmap_temp;
				try
				 {
				// The original bitmap is scaled, then rotated about its own origin; the rotated
				// result can be larger than w by h, and its real size drives the layout below.
				bitmap_temp=Bitmap.createScaledBitmap(bitmap, w, h,true);
				Matrix matrix = new Matrix();
				matrix.setRotate(degrees);
				bitmap_temp= Bitmap.createBitmap(bitmap_temp, 0, 0,bitmap_temp.getWidth(), bitmap_temp.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap=bitmap_temp;
				bitmap_temp=null;
				a.setImageBitmap(bitmap);
				// The frame is scaled from its own original image to the sticker size plus
				// rect_space, then rotated by the same matrix.
				background_bitmap_temp=Bitmap.createScaledBitmap(backgroundBitmap, w+rect_space, h+rect_space,true);
				backgroundBitmap.recycle();
				background_bitmap_temp= Bitmap.createBitmap(background_bitmap_temp, 0, 0,background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(), matrix, true);
				 } catch (OutOfMemoryError e) {
						Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxx", "out of memoery........");
						System.gc();
						return true;
                 }
				b.setImageBitmap(background_bitmap_temp);
				// Top-left corner that centres the rotated sticker on the old centre, e.g. centre
				// 300 and width 220 give left 190.
				int w1=centerX-(bitmap.getWidth())/2;
				int h1=centerY-(bitmap.getHeight())/2;
				LayoutParams aLayoutParam =  new AbsoluteLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(),w1, h1);
				a.setLayoutParams(aLayoutParam);
				a.setDegrees(degrees);
				a.setZoom(zoom);
				
				
				int w2=centerX-(background_bitmap_temp.getWidth())/2;
				int h2=centerY-(background_bitmap_temp.getHeight())/2;
				LayoutParams bLayoutParam =  new AbsoluteLayout.LayoutParams(background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(),w2, h2);
				b.setLayoutParams(bLayoutParam);
				// The buttons are placed from the frame's new position and size.
				CalendarMainActivity.setStickerFunction(bLayoutParam.x, bLayoutParam.y, background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(), imageView_delete, imageView_edit,delete_offset);
				b.setDegrees(degrees);
				b.setZoom(zoom);
			}
		}else{
			// Single-pointer path: selection and double-tap on down, drag on move, position reset
			// on up.
			final LayoutParams aLayoutParam =  (LayoutParams)v.getLayoutParams();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				long touchTime = System.currentTimeMillis();
				// Selection work happens only when the caller passes result as true.
				if (result) {
					// 若選按同一個物件
							absoluteLayout.removeView(imageView_delete);
							absoluteLayout.removeView(imageView_edit);
							if(editText_sticker.isShown()&&tmpView!=v){
								// 若其他物件處於可編輯狀態
								tmpView.setEditMode(false);
								absoluteLayout.removeView(editText_sticker);
								editText_sticker.setVisibility(View.GONE);
							}
								
							StickerImageView a = (StickerImageView)v;
							tmpView=a;
							
							int centerX=v.getLeft()+v.getWidth()/2;
							int centerY=v.getTop()+v.getHeight()/2;
							
							Bitmap bitmap = null;
							Bitmap backgroundBitmap = null;
							try {
								bitmap=tmpView.getOrignImageBitmap();
								backgroundBitmap=calendar_background.getOrignImageBitmap();
							}catch (FileNotFoundException e) {
								e.printStackTrace();
							}catch (IOException e) {
								e.printStackTrace();
							}
							if(bitmap==null)
								return result;
							// A stored zoom of 0 (text stickers) becomes 1.0, so the frame is
							// built from the unscaled size.
							if(tmpView.getZoom()==0)
								tmpView.setZoom(1.0f);
							int w=(int)(tmpView.getZoom()*bitmap.getWidth());
							int h=(int)(tmpView.getZoom()*bitmap.getHeight());
							
							Bitmap bitmap_temp = null;
							Bitmap background_bitmap_temp = null;
							try
							 {
							bitmap_temp=Bitmap.createScaledBitmap(bitmap, w, h,true);
							Matrix matrix = new Matrix();
							matrix.setRotate(tmpView.getDegrees());
							Bitmap.createBitmap(bitmap_temp, 0, 0,bitmap_temp.getWidth(), bitmap_temp.getHeight(), matrix, true);
							bitmap.recycle();
							
							// Only the frame's bitmap is replaced here; the sticker keeps its
							// current image, and the frame is rotated to the sticker's stored
							// degrees.
							background_bitmap_temp=Bitmap.createScaledBitmap(backgroundBitmap, w+rect_space, h+rect_space,true);
							backgroundBitmap.recycle();
							background_bitmap_temp = Bitmap.createBitmap(background_bitmap_temp, 0, 0,background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(), matrix, true);
							backgroundBitmap=background_bitmap_temp;
							background_bitmap_temp=null;
							 } catch (OutOfMemoryError e) {
									Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxx", "out of memoery........");
									System.gc();
									return true;
			                 }
							calendar_background.setImageBitmap(backgroundBitmap);
							
							int w2=centerX-(backgroundBitmap.getWidth())/2;
							int h2=centerY-(backgroundBitmap.getHeight())/2;
							LayoutParams backgroundLayoutParam =  new AbsoluteLayout.LayoutParams(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),w2, h2);
							calendar_background.setLayoutParams(backgroundLayoutParam);
							calendar_background.setDegrees(tmpView.getDegrees());
							calendar_background.setZoom(tmpView.getZoom());
							calendar_background.setVisibility(View.VISIBLE);
							imageView_delete.setVisibility(View.VISIBLE);
							imageView_edit.setVisibility(View.VISIBLE);
							
							// The edit button stays visible only for text stickers.
							if(!tmpView.isTextSticker()){
								imageView_edit.setVisibility(View.GONE);
							}
							
							absoluteLayout.addView(imageView_delete);
							absoluteLayout.addView(imageView_edit);
							CalendarMainActivity.setStickerFunction(backgroundLayoutParam.x, backgroundLayoutParam.y, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), imageView_delete, imageView_edit, delete_offset);

							tmpX = x;
							tmpY = y;
							// Requires StickerEventPointerTimes to hold an entry at position; set
							// throws otherwise.
							StickerEventPointerTimes.set(position,-1l);
							// 判斷距離上次選取編輯的時間小於250
							long deltaTime = touchTime - stickerTextTouchTime;
							if(tmpView.isTextSticker() && deltaTime < 250){
										stickerTextTouchTime = -1l;
										tmpView.setEditMode(true);
										editText_sticker.setText(tmpView.getText());
										editText_sticker.setTextColor(tmpView.getTextColor());
										editText_sticker.setBackgroundColor(Color.TRANSPARENT);
										editText_sticker.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
										editText_sticker.setTextSize(13);
										// The EditText takes the sticker's own layout params, so
										// it sits exactly over the sticker.
										editText_sticker.setLayoutParams((LayoutParams) v.getLayoutParams());
										editText_sticker.setVisibility(View.VISIBLE);
										absoluteLayout.addView(editText_sticker);
										editText_sticker.postInvalidate();
										tmpView.setEditMode(true);
							}else {
								stickerTextTouchTime = touchTime;
							}
				}
				break;

			// Updating the origin on up keeps a later move from jumping by the distance covered
			// before release.
			case MotionEvent.ACTION_UP:
				tmpX = x;
				tmpY = y;
				
				break;
			case MotionEvent.ACTION_MOVE: {
				if(result) {
				// Drag delta is measured from the last down or up position, in the event's
				// coordinates relative to v.
				aLayoutParam.x += x - tmpX;
				aLayoutParam.y += y - tmpY;
				
				int checkLeftAfterTmpX=checkLeft(aLayoutParam.x,delete_offset);
				int checkTopAfterTmpY=checkTop(aLayoutParam.y,delete_offset);
				// True when the clamp changed the sticker's position; the frame then skips that
				// axis so it does not pass the limit while the sticker is held there.
				boolean temptesX=(checkLeftAfterTmpX!=aLayoutParam.x);
				boolean temptesY=(checkTopAfterTmpY!=aLayoutParam.y);
				

				aLayoutParam.x=checkLeftAfterTmpX;
				aLayoutParam.y=checkTopAfterTmpY;

				v.setLayoutParams(aLayoutParam);
				v.postInvalidate();

				LayoutParams bLayoutParam = (LayoutParams) calendar_background.getLayoutParams();
				if(temptesX==false)
				bLayoutParam.x += x - tmpX;
				if(temptesY==false)
				bLayoutParam.y += y - tmpY;
				calendar_background.setLayoutParams(bLayoutParam);
				CalendarMainActivity.setStickerFunction(bLayoutParam.x, bLayoutParam.y, calendar_background.getWidth(), calendar_background.getHeight(), imageView_delete, imageView_edit,delete_offset);
				
				
				calendar_background.setDegrees(tmpView.getDegrees());
				calendar_background.setZoom(tmpView.getZoom());
				}
				break;
			}

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Two-pointer-only variant: MutliTouch measures against the context view instead of v, and
	 * single-pointer events change nothing and just return result.
	 */
	public boolean onTouch(View context,final View v,final StickerImageView calendar_background, MotionEvent evt, int position
			, ImageView imageView_delete, ImageView imageView_edit, EditText editText_sticker, 
			AbsoluteLayout absoluteLayout, ArrayList<Long> StickerEventPointerTimes, boolean result) {

		final int action = evt.getAction();
		final int x = (int) evt.getX();
		final int y = (int) evt.getY();
		if(evt.getPointerCount()==2){
			/**
			 * 旋轉及放大縮小
			 */
			float[] touchInfo=mMutliTouch.onTouch(context, evt);
			StickerImageView a = (StickerImageView)v;
			float zoom=touchInfo[0]*((StickerImageView)v).getZoom();
			float degrees=touchInfo[1];
			Log.d("xxxxxxxx", "touchInfo[0]="+touchInfo[0]);
			if(zoom<0.4f)
				zoom=0.4f;
			if(zoom>SCALE_ZOOM)
				zoom=SCALE_ZOOM;
			int centerX=v.getLeft()+v.getWidth()/2;
			int centerY=v.getTop()+v.getHeight()/2;
			
			StickerImageView b=calendar_background;
			Bitmap bitmap = null;
			Bitmap backgroundBitmap = null;
			try {
				bitmap=a.getOrignImageBitmap();
				backgroundBitmap=b.getOrignImageBitmap();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			if(bitmap==null)
				return result;
			int w=(int)((float)bitmap.getWidth()*zoom);
			int h=(int)((float)bitmap.getHeight()*zoom);
			
			if(a.isTextSticker()){
				w=bitmap.getWidth();
				h=bitmap.getHeight();
			}
			
			// Same rebuild as the first onTouch, run only when the scale factor is positive.
			if(touchInfo[0]>0&&bitmap!=null){
				Bitmap background_bitmap_temp;
				if(a.isTextSticker())
					zoom=0.0f;
				Bitmap bitmap_temp = null;
				try
				 {
				bitmap_temp=Bitmap.createScaledBitmap(bitmap, w, h,true);
				Matrix matrix = new Matrix();
				matrix.setRotate(degrees);
				bitmap_temp= Bitmap.createBitmap(bitmap_temp, 0, 0,bitmap_temp.getWidth(), bitmap_temp.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap=bitmap_temp;
				bitmap_temp=null;
				a.setImageBitmap(bitmap);
				background_bitmap_temp=Bitmap.createScaledBitmap(backgroundBitmap, w+rect_space, h+rect_space,true);
				backgroundBitmap.recycle();
				background_bitmap_temp= Bitmap.createBitmap(background_bitmap_temp, 0, 0,background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(), matrix, true);
				 } catch (OutOfMemoryError e) {
						Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxx", "out of memoery........");
						System.gc();
						return true;
                 }
				b.setImageBitmap(background_bitmap_temp);
				int w1=centerX-(bitmap.getWidth())/2;
				int h1=centerY-(bitmap.getHeight())/2;
				LayoutParams aLayoutParam =  new AbsoluteLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(),w1, h1);
				a.setLayoutParams(aLayoutParam);
				a.setDegrees(degrees);
				
				a.setZoom(zoom);
				
				
				int w2=centerX-(background_bitmap_temp.getWidth())/2;
				int h2=centerY-(background_bitmap_temp.getHeight())/2;
				LayoutParams bLayoutParam =  new AbsoluteLayout.LayoutParams(background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(),w2, h2);
				b.setLayoutParams(bLayoutParam);
				CalendarMainActivity.setStickerFunction(bLayoutParam.x, bLayoutParam.y, background_bitmap_temp.getWidth(), background_bitmap_temp.getHeight(), imageView_delete, imageView_edit,delete_offset);
				b.setDegrees(degrees);
				b.setZoom(zoom);
			}
		}
		return result;
	}

	/**
	 * Clamps x to the range from -(delete_offset/3) to SystemSettings.getW() - delete_offset/3;
	 * with offset 100 the integer division gives 33, so -50 becomes -33.
	 */
	public int checkLeft(int x,final int delete_offset) {
		float getW=SystemSettings.getW();
		if (x > getW - delete_offset / 3) {
			x = (int) (SystemSettings.getW() - delete_offset / 3);
		}else if (x < 0 - delete_offset / 3) {
			x = 0 - delete_offset / 3;
		}
		
		return x;
	}

	/**
	 * Same clamp as checkLeft on the vertical axis, using SystemSettings.getH() as the bound.
	 */
	public int checkTop(int y,final int delete_offset) {
		float getH=SystemSettings.getH();
			if (y> getH - delete_offset / 3) {
				y = (int) (SystemSettings.getH() - delete_offset / 3);
			}else if (y < 0 - delete_offset / 3) {
				y = 0 - delete_offset / 3;
			}
		
		
		return y;
	}

}
