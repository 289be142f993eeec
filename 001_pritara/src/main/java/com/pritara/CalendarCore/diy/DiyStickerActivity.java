/*
 * Runs a full-screen sticker editor around a DiyDrawView canvas, with toolbar buttons for pen or
 * eraser, colour, shape stamps, undo, clear and a slider that sets the pen size. Saving captures
 * the canvas, scales it to icon size and writes a PNG under the pritara folder on external
 * storage. storeImage then reads that file back and stores its bytes in the store_image table.
 * Users without the calendar setting or the openDiySticker purchase may keep at most 8 stickers;
 * past that, save opens the purchase screen instead. Every exit goes through backToLastActivity,
 * which returns RESULT_SAVE or RESULT_OK to the caller.
 */
package com.pritara.CalendarCore.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.Catlendar.R;
import com.pritara.ads.AdMobPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiyStickerActivity extends Activity{
	ViewGroup mLayout;
	AdMobPlugin mAdMobPlugin;
	ImageView backButton;
	CheckBox penButton;
	CheckBox eraserButton;
	ImageView undoButton;
	ImageView saveButton;
	ImageView colorButton;
	ImageView shapeButton;
	ImageView sizeButton;
	ImageView newButton;
	DiyDrawView diyView;
	ColorPickerDialog shapePickerDlg;
	private Paint currentPaint;
	Context mContext;
	/**
	 * Last x and y of a touch on the size slider, in the slider's own coordinates, kept between
	 * events to work out how far it was dragged.
	 */
	int tmpX;
	int tmpY;
	public final int CALL_DIY_STICKER = 1;
	/**
	 * Returned to the caller when save was pressed and SAVED_ICON was not cleared by a failed
	 * write. It differs from Activity.RESULT_OK, which is -1.
	 */
	public static final int RESULT_SAVE = 1; 
	/**
	 * Set to true when save is pressed and back to false by any failure in saveToSDCard;
	 * backToLastActivity reads it to choose the result code.
	 */
	boolean SAVED_ICON = false;
	/**
	 * Stroke width passed to diyView; it starts at 5 and the size slider sets it to 5 plus one for
	 * every 20 px of slider offset.
	 */
	int PenSize = 5;
	/**
	 * Current pen colour; it is also the colour the colour picker opens with.
	 */
	int selectColor = Color.RED;
	boolean PenMode = true;	//	T: pen, F: eraser
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Screens reported as 1080 wide get the large layout; every other width uses the normal
		// one.
		if(SystemSettings.getW() == 1080) setContentView(R.layout.diy_sticker_big);
		else setContentView(R.layout.diy_sticker);
		
		mContext = this;
		backButton = (ImageView)findViewById(R.id.diy_back_button);
		penButton = (CheckBox)findViewById(R.id.diy_pen_button);
		eraserButton = (CheckBox)findViewById(R.id.diy_eraser_button);
		colorButton = (ImageView)findViewById(R.id.diy_color_button);
		undoButton = (ImageView)findViewById(R.id.diy_undo_button);
		saveButton = (ImageView)findViewById(R.id.diy_save_button);
		shapeButton = (ImageView)findViewById(R.id.diy_shape_button);
		sizeButton = (ImageView)findViewById(R.id.diy_size_button);
		sizeButton.setOnClickListener(mOnClickListener);
		sizeButton.setOnTouchListener(mOnTouchListener);
		newButton = (ImageView)findViewById(R.id.diy_new_button);
    	diyView = (DiyDrawView)findViewById(R.id.drawingSurface);
    	DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Stores the measured display size in SystemSettings before the zoom factors are read from
	    // it.
	    SystemSettings.setCurrentWH(metrics.widthPixels, metrics.heightPixels);
	    float sx = SystemSettings.getZoomXSize();
        float sy = SystemSettings.getZoomYSize();
        // On a 320x480 screen both zoom factors are forced to 1, so the dimens are used unscaled.
        if(SystemSettings.getW() == 320.0f && SystemSettings.getH()==480) sx = sy = 1;
        
        // The canvas rectangle is each dimen times its zoom factor, truncated; for example, a 300
        // px width with sx 1.5 gives RW 450.
        int RX = (int) (this.getResources().getDimension(R.dimen.diy_draw_x) * sx);
    	int RY = (int) (this.getResources().getDimension(R.dimen.diy_draw_y) * sy);
    	int RW = (int) (this.getResources().getDimension(R.dimen.diy_draw_w) * sx);
    	int RH = (int) (this.getResources().getDimension(R.dimen.diy_draw_h) * sy);
        // The cast assumes the canvas sits in a RelativeLayout; any other parent would throw
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) diyView.getLayoutParams();
		layoutParams.leftMargin = RX;
		layoutParams.topMargin = RY;
		layoutParams.width = RW;
		layoutParams.height = RH;
		diyView.setLayoutParams(layoutParams);
    	
		diyView.setColor(selectColor);
		diyView.setSize(PenSize);
		
		backButton.setOnClickListener(mOnClickListener);
		penButton.setOnClickListener(mOnClickListener);
		eraserButton.setOnClickListener(mOnClickListener);
		colorButton.setOnClickListener(mOnClickListener);
		undoButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		shapeButton.setOnClickListener(mOnClickListener);
		newButton.setOnClickListener(mOnClickListener);
		penButton.setChecked(PenMode);
		eraserButton.setChecked(!PenMode);
		
		diyView.undo();
		diyView.postInvalidate();
		mLayout = (ViewGroup) findViewById(R.id.root_layout);
    	
    	// Called before BuySettings.removeAds is read on the next line.
    	BuySettings.loadDB(this);
    	// The banner is shown only when neither the calendar setting nor removeAds is set.
    	if(!CalendarSettings.getCalendar(this) && !BuySettings.removeAds) {
			mAdMobPlugin = new AdMobPlugin(this);
			mAdMobPlugin.initLayout(0);
			mAdMobPlugin.showBanner("ca-app-pub-0000000000000000/0000000000", "", "","SB","bc",0,0);
		}else{
			if(mAdMobPlugin != null){
				mAdMobPlugin.closeAd();
			}
		}
	}
	
	public void saveToSDCard(){
		// The millisecond timestamp gives each save its own file, and the same name becomes the
		// database key in storeImage.
		String imageFileName = "usersticker_"+System.currentTimeMillis();
		String rootPath = Environment.getExternalStorageDirectory().toString();
       	File image=new File(rootPath+"/pritara/", imageFileName +".png");
	    OutputStream fOutputStream = null;
	    ByteArrayOutputStream baos = null;
		try{
       		// Throws FileNotFoundException, which is caught below, when the pritara folder is
       		// absent: the failure is shown and nothing is reported as saved.
       		fOutputStream = new FileOutputStream(image);
       		baos = new ByteArrayOutputStream();
       		int RW = (int) (this.getResources().getDimension(R.dimen.diy_draw_w));
	        int RH = (int) (this.getResources().getDimension(R.dimen.diy_draw_h));
       		int iconW, iconH;
       		
    		// Icon size follows the same 1080-wide test as the layout, so large screens get the
    		// large icon dimens.
    		if(SystemSettings.getW() == 1080.0f){
    			iconW = (int) (this.getResources().getDimension(R.dimen.diy_icon_w_big));
        		iconH = (int) (this.getResources().getDimension(R.dimen.diy_icon_h_big));
    		}else{
    			iconW = (int) (this.getResources().getDimension(R.dimen.diy_icon_w));
        		iconH = (int) (this.getResources().getDimension(R.dimen.diy_icon_h));
    		}
    		
       		Bitmap bitmap = diyView.getBitmapFromView(0, 0, RW, RH);
       		// FileOutputStream has already created an empty file, so it is closed and deleted
       		// before failure is reported.
       		if( bitmap == null ){
       			fOutputStream.close();
       			image.delete();
       			SAVED_ICON = false;
       			Toast.makeText(this,  R.string.diy_save_error, Toast.LENGTH_LONG).show();
       			return;
       		}
       		Bitmap bs =  Bitmap.createScaledBitmap(bitmap, iconW, iconH, true);
       		if(bs != null){
       			// A failed file write is turned into an IOException, so the handler below deletes
       			// the partial file.
       			if(!bs.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream)) throw new IOException("PNG not written");
       			// A second, in-memory copy of the same PNG supplies the byte array that is handed
       			// to storeImage.
       			bs.compress(Bitmap.CompressFormat.PNG, 100, baos);
       		}
           	fOutputStream.flush();
            fOutputStream.close();
            // Both bitmaps are recycled only after both compress calls, since neither is used
            // again.
            if(bitmap!=null) bitmap.recycle();
            if(bs!=null) bs.recycle();
            
            storeImage(imageFileName, baos.toByteArray());
       	}catch (FileNotFoundException e){
       		e.printStackTrace();
       		SAVED_ICON = false;
       		Toast.makeText(this,  R.string.diy_save_error, Toast.LENGTH_LONG).show();
       		return;
        }catch (IOException e){
        	e.printStackTrace();
        	// Only steps after the stream was opened can throw IOException, so fOutputStream is
        	// non-null here; it is closed before the file is deleted.
        	try { fOutputStream.close(); } catch (IOException e2) {}
        	image.delete();
        	SAVED_ICON = false;
        	Toast.makeText(this,  R.string.diy_save_error, Toast.LENGTH_LONG).show();
        	return;
        }
		// Reached only when no failure branch returned first.
		Toast.makeText(this,  R.string.diy_sticker_save, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Ensures the store_image table exists, reads the saved PNG back from disk by name and saves
	 * those bytes under fileName.
	 */
	public void storeImage(String fileName, byte[] data){
		// A null array stores nothing and leaves the table untouched.
		if(data==null) return;
		DatabaseHelper calDB = new DatabaseHelper(mContext,null,null,1);
		calDB.setTable("store_image");
		calDB.createTable();
		
		String rootPath = Environment.getExternalStorageDirectory().toString()+"/pritara/";
       	File image=new File(rootPath, fileName +".png");
       	// File.length() is 0 for a missing file, so in that case an empty array is stored.
       	byte[] fileData = new byte[(int)image.length()];
       	FileInputStream in = null;
       	try {
			in = new FileInputStream(image);
			try {
				in.read(fileData);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
        	    in.close();
        	} catch (IOException e) {
        	    e.printStackTrace();
        	}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
       	   
       	// Runs whether or not the read above succeeded; the row key is the file name without its
       	// extension.
       	calDB.saveImage(fileName,fileData);
       	calDB.close();
	}
	
	//	Touch Event
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
        	// Width of the slider track, taken from the large dimen on 1080-wide screens.
        	int w = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar_w);
        	if(SystemSettings.getW() == 1080.0f)  
				w = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar_w_big);
        	int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            int rx = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar2_x);
            if (view.getId() == R.id.diy_size_button) {  
            	 RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            	 switch(action) {
                 case MotionEvent.ACTION_DOWN:
                         // Records where the press began so later events can add only the
                         // horizontal change.
                         tmpX = x;
                         tmpY = y;
                     	break;
                    	    
                 case MotionEvent.ACTION_UP:
                         layoutParams.leftMargin += (x - tmpX);
                         layoutParams.topMargin = layoutParams.topMargin;
                         // Clamps the slider to the track; for example, with rx 100 and w 200, a
                         // margin of 350 becomes 300 and a margin of 80 becomes 100.
                         if(layoutParams.leftMargin > rx+w) layoutParams.leftMargin = rx+w;
                 		 if(layoutParams.leftMargin < rx) layoutParams.leftMargin = rx;
                 		// pen size grows by one for every 20 px the slider is moved from its start
                 		PenSize = 5 + (layoutParams.leftMargin-rx) / 20;
                 		Log.d ( "xxxxxxx", "a:" +(layoutParams.leftMargin-rx) );
                 		// For example, with rx 100 and a clamped margin of 160, PenSize = 5 + 60 /
                 		// 20 = 8; at the far end it is 5 + w / 20.
                 		diyView.setSize(PenSize);
                 		sizeButton.setLayoutParams(layoutParams);
                 		sizeButton.postInvalidate();
                         tmpX = x;
                         tmpY = y;
                         break;
                     case MotionEvent.ACTION_MOVE:
                    	layoutParams.leftMargin += x - tmpX;
                    	layoutParams.topMargin = layoutParams.topMargin;
                    	if(layoutParams.leftMargin > rx+w) layoutParams.leftMargin = rx+w;
                		if(layoutParams.leftMargin < rx) layoutParams.leftMargin = rx;
                		// While dragging, only the slider moves; the size sent to diyView is still
                		// the value computed at the last release.
                		diyView.setSize(PenSize);
                		sizeButton.setLayoutParams(layoutParams);
                		sizeButton.postInvalidate();
                  	    break;
                    }
            }
            // Returning false leaves the event unconsumed, so the view's normal touch and click
            // handling still runs.
            return false;
        }
    };
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        	if(view.getId() == R.id.diy_back_button){
        		backToLastActivity();
        	}else if(view.getId() == R.id.diy_pen_button){
        		// Pen and eraser are CheckBoxes that toggle themselves on click, so both are set
        		// explicitly to keep exactly one checked.
        		PenMode = true;
        		penButton.setChecked(PenMode);
        		eraserButton.setChecked(!PenMode);
        		diyView.setPenMode(DiyDrawView.PEN_MODE);
        	}else if(view.getId() == R.id.diy_color_button){
        		colorPickerShow();
        	}else if(view.getId() == R.id.diy_undo_button){
        		diyView.undo();
        		diyView.postInvalidate();
        	}else if(view.getId() == R.id.diy_save_button){
        		// Set before the save paths so that saveToSDCard can clear it on failure before
        		// backToLastActivity reads it.
        		SAVED_ICON = true;
        		//show google play in-app service
            	if(CalendarSettings.getCalendar(mContext)  || BuySettings.openDiySticker){
            		saveToSDCard();
            		backToLastActivity();
            	}else{
            		// With 7 stored stickers the save goes ahead; with 8 or more the purchase
            		// screen opens and the editor closes without saving.
            		if(StickerBookActivity.getDBSticker(mContext).size() >= 8){
            			//open the in-app purchase screen
            			goToInApp();
            			backToLastActivity();
            		}else{
            			saveToSDCard();
            			backToLastActivity();
            		}
            	}
        	}else if(view.getId() == R.id.diy_eraser_button){
        		PenMode = false;
        		penButton.setChecked(PenMode);
        		eraserButton.setChecked(!PenMode);
        		diyView.setPenMode(DiyDrawView.ERASER_MODE);
        	}else if(view.getId() == R.id.diy_shape_button){
        		shapePickerShow();
        	}else if(view.getId() == R.id.diy_new_button){
        		// Clears the recorded paths, starts a new drawing on the canvas, then schedules a
        		// redraw.
        		diyView.clearPath();
        		diyView.createNew();
        		diyView.postInvalidate();
        	}
        }
    };
    
    /**
     * Starts the purchase activity by explicit class name and passes buyItem "openDiySticker",
     * which matches the BuySettings flag checked on save.
     */
    public void goToInApp(){
    	Intent intent = new Intent();
    	intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
    	Bundle bundle = new Bundle();
    	bundle.putInt("show", 0);
        bundle.putString("buyItem", "openDiySticker");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    public void colorPickerShow(){
    	// Of the listener callbacks, only colorChanged acts here: it stores the picked colour and
    	// applies it to the canvas.
    	final ColorPickerDialog dialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
			public void ShapeChanged(int idx, int ru) {
			}
			public void ShapeColorChanged(int color) {
			}
			@Override
			public void colorChanged(int color) {
				selectColor = color;
				diyView.setColor(color);
			}    	  
        }, this.selectColor);
    	dialog.getWindow();
    	// Has to come before setContentView on the dialog, as with the activity window.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	dialog.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
    	if(SystemSettings.getW() == 1080) dialog.setContentView(R.layout.color_picker_big);
    	else dialog.setContentView(R.layout.color_picker);
    	
    	dialog.setColorPickView();
    	dialog.show();
    }
    
    public void shapePickerShow(){
    	// Uses the same dialog class with the shape layout; only ShapeChanged acts, passing the
    	// chosen idx and ru to the canvas as the bitmap to paste.
    	final ColorPickerDialog dialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
			public void ShapeChanged(int idx, int ru) {
				diyView.setPasteBitmap(idx, ru);
				diyView.postInvalidate();
			}
			public void ShapeColorChanged(int color) {
			}
			@Override
			public void colorChanged(int color) {
			}    	  
        }, 0);
    	dialog.getWindow();
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	dialog.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
    	if(SystemSettings.getW() == 1080) dialog.setContentView(R.layout.shape_picker_big);
    	else dialog.setContentView(R.layout.shape_picker);
    	dialog.setColorPickView();
    	// setGridView is called only for the shape picker, after setColorPickView.
    	dialog.setGridView();
    	dialog.show();
    }
    
    public void backToLastActivity(){
    	// Releases the canvas image, then sets the result before finish() so the caller receives
    	// it.
    	diyView.releaseImage();
        if (SAVED_ICON) setResult(RESULT_SAVE);
		else setResult(Activity.RESULT_OK);
		finish();
    }
}
