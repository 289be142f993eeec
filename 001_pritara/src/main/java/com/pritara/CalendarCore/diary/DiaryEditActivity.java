/*
 * Runs the diary page screen, which shows one entry on a chosen background with up to three photo
 * cards, freely placed stickers and body text. The shared EditMode and stickerTouch flags switch
 * it between browse, edit and sticker modes. Entries, stickers, stored images and categories live
 * in DatabaseHelper tables whose rows come back as strings joined by "pritara_split" and are split
 * by position. onCreate reads the date and diary id from the intent, then either loads a stored
 * entry through setOldSettings or starts a blank one through initSettings. Photos pass from a
 * source dialog through the gallery or camera, then CropImage, then onActivityResult, which scales
 * the result into a file under /pritara and hands it to addSticker or setCardInfo. Saving writes
 * the text row, then stickers, then cards, and backToLastActivity finishes the screen after
 * dropping sticker rows still tied to diary id -1.
 */
package com.pritara.CalendarCore.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.Cards.TextInfo;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarStickerInfo;
import com.pritara.CalendarCore.diy.ColorPickerDialog;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.MutliTouch;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.CalendarCore.sticker.StickerTouchController;
import com.pritara.CalendarCore.sticker.TextSticker;
import com.pritara.Catlendar.R;
import com.pritara.ads.AdMobPlugin;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiaryEditActivity extends Activity  {
	public static final String DEBUG ="com.pritara.Catlendar.DiaryEditActivity";
	/**
	 * CALL_STICKER_BOOK, CALL_CHANGE_BG and CALL_FACEBOOK are request codes for
	 * startActivityForResult. CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, CALL_GALLERY, CALL_CARD_CAMERA
	 * and CALL_CARD_GALLERY are only stored in PHOTO_MODE, so that onActivityResult knows whether
	 * a cropped photo becomes a sticker or replaces a card.
	 */
	public final int CALL_STICKER_BOOK = 1;
	public final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE =2;
	public final int CALL_CHANGE_BG =3;
	public final int CALL_CARD_CAMERA =4; 
	public final int CALL_GALLERY =5; 
	public final int CALL_CARD_GALLERY =6;
	public final int CALL_FACEBOOK =7;
	/**
	 * Pixel offset passed to setStickerFunction when the delete and text icons are placed beside a
	 * newly added sticker.
	 */
	int delete_offset = 25;

	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	/**
	 * Row id of the shown entry. "-1" marks a new, unsaved entry, and many methods branch on it;
	 * saveContent replaces it with the current time in milliseconds on the first insert, and
	 * deleteContent sets it back to "-1".
	 */
	String diary_ID = "-1";
	/**
	 * Background index handed to BackgroundFactory. It is read from the first field of diary
	 * column 4 and replaced by the bgIndex extra that the background picker returns.
	 */
	int  currentBackground=1;
	/**
	 * Position of diary_ID in IDArrayList, stepped by goNextDiary and goPreDiary. It stays -1 when
	 * the screen opens for a new entry, and both methods then return without doing anything.
	 */
	int current_index =-1;

	String callDiaryID = "-1";
	View BrowserView;
	TextView diaryCategoryText;
	TextView diaryDateText;
	TextView photoLocationText;
	
	
	ImageView saveButton;
	ImageView editButton;
	ImageView stickerButton;
	ImageView shareButton;
	ImageView cameraButton;
	ImageView fontButton;
	ImageView changeBgButton;
	ImageView deleteDiaryButton;
	ImageView toolButton;
	ImageView backButton;
	ImageView categoryIcon;
	
	ImageView toolBackButton;
	/**
	 * True while the entry can be edited. When false, mBrowserOnTouchListener handles swipes and
	 * mOnTouchListener ignores sticker touches.
	 */
	boolean EditMode=true;	
	/**
	 * Set by the two photo source dialogs: false for a sticker photo, true for a card photo.
	 * doCropPhoto reads it to decide whether the crop follows the selected card's shape.
	 */
	boolean isUseCard=false;
	ImageView textImage;
	ImageView deleteImage;
	ImageView stickerSaveButton;
	ImageView stickerMoreButton;
	ViewGroup toolView;
	ViewGroup stickerBarView;
	
	ViewGroup share_layout;
	ImageView diaryBottomView;
	ImageView stickerView;
	ImageView diaryBg;
	AbsoluteLayout mLayout;
	/**
	 * Year, month and day from the intent's selectDate list. The month is 1-based, as
	 * mDateSetListener and onCreateDialog show by adding and subtracting one.
	 */
	ArrayList<Integer> dateInfo;
	/**
	 * View ids of the sticker views now in mLayout, in the order they were added. Index i here
	 * matches index i in stickerLastTime, and the next new id is derived from this list's size.
	 */
	ArrayList<Integer> stickerID;
	/**
	 * Per-sticker timestamps handed to StickerTouchController. New stickers start at -1, and the
	 * sticker save button resets every entry to -1.
	 */
	ArrayList<Long>  stickerLastTime;
	
	/**
	 * Single-line editor laid over a selected text sticker. Its text watcher copies each change
	 * into tmpView.
	 */
	EditText myText;
	EditText myEditText;
	InputMethodManager imm;
	
	Context mContext;
	BackgroundBase mBackgroundBase;
	AdMobPlugin mAdMobPlugin;
	/**
	 * Diary ids and their start-date strings from the intent, index-aligned and walked with
	 * current_index. Each date string must split on "-" into three numbers for setOldSettings.
	 */
	String[] IDArrayList;
	List<String> startdateArrayList;
	/**
	 * Names built by the set...Index methods from a prefix plus the current time in milliseconds.
	 * Each name labels both the file under /pritara and the sticker or card index that is stored.
	 */
	String userCameraIndex = "";
	String cardCameraIndex = "";
	/**
	 * Full path of the .jpg the current photo request ends in. onActivityResult writes the scaled
	 * photo there, and it is also the file passed to the media scanner.
	 */
	String callpath = "";
	String userGalleryIndex = "";
	String cardGalleryIndex = "";
    private static final int CAMERA_IMAGE = 77;
    private static final int CROP_IMAGE = 66;
	
    /**
     * Temporary file that the camera writes into, or that the gallery stream is copied into.
     * CropImage is given its path, and onActivityResult decodes it after cropping; setTmpFile sets
     * it.
     */
    private File mFileTemp;
    /**
     * Request codes for the gallery pick, the camera shot and the CropImage step, handled in that
     * order of flow in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY      = 11;
    public static final int REQUEST_CODE_TAKE_PICTURE = 12;
    public static final int REQUEST_CODE_CROP_IMAGE   = 13;

    /**
     * Static, so it holds the name from the latest setTmpFile call on any instance.
     */
    public static String TEMP_PHOTO_FILE_NAME = "";
    private File tmpPhotoFile;
    
    /**
     * Index 0 to 2 of the card that receives a photo, or -1 when the photo becomes a sticker.
     * startCropImage and onActivityResult use it to match the card's size.
     */
    int currentIndex=0;
    int PHOTO_MODE=0;
    
    /**
     * The four recent-sticker buttons in the sticker bar. Slot i shows the image named by
     * preference key sticker_diary_(i+1).
     */
    ImageView[] UseSticker = new ImageView[4];
    StickerImageView[] cardView;
    /**
     * Square crop size used by doCropPhoto. onCreate raises it to 250, or to 400 at width 1080, on
     * screens at least 720 wide with density 2 or more.
     */
    private int DEFAULT_SIZE = 200;
    /**
     * True while sticker editing is active. Most buttons and the card touch listener do nothing
     * while it is set; the sticker save button clears it.
     */
    boolean stickerTouch = false;
    /**
     * Frame view drawn around the selected sticker. As a static field it is shared by every
     * instance of this activity.
     */
    public static StickerImageView stickerRectView;
	MutliTouch mMutliTouch=new MutliTouch ();
	
	long LastTime=-1;
	
	/**
	 * View id of the card last pressed.
	 */
	int camearIndex =0;
	
	/**
	 * The selected sticker. The delete icon, the text color picker and the inline text editor all
	 * act on it.
	 */
	StickerImageView tmpView;
	/**
	 * Touch-down coordinates, shared by the browse and card touch listeners.
	 */
	int tmpX;
	int tmpY;
	
    private View.OnTouchListener mBrowserOnTouchListener = new View.OnTouchListener() {  
		@Override  
		public boolean onTouch(View v, MotionEvent event) {
			// While editing, the touch is let through so that the text, cards and stickers receive
			// it.
			if(EditMode==true)
				return false;
			int eventaction = event.getAction();  
			int X = (int)event.getX();  
			int Y = (int)event.getY();
			
			switch (eventaction ) {  
				case MotionEvent.ACTION_DOWN:
					tmpX = X;
					tmpY = Y;
					break;  
	 
				case MotionEvent.ACTION_MOVE: 
					
					break;  
	 
				case MotionEvent.ACTION_UP: 
					// horizontal swipe switches to the previous or next diary
					int absx=Math.abs(X-tmpX);
					if(absx>50){
						// A finger moving right, with the end X greater than the start, goes back.
						// For example, down at 100 and up at 200 is a 100-pixel move to the right,
						// so goPreDiary runs; a 40-pixel move does nothing.
						if (tmpX<X){
							goPreDiary();	
						}else{
							goNextDiary();		
						}
					}
					
					break; 
			}  
			// Returning true claims the gesture, so the later move and up events reach this
			// listener.
			return true;  			
		}  
	 
    };
    
    /**
     * Touch handler for the three cards. On a press it opens the photo source dialog and records
     * which card, 0 to 2, was touched, so that the photo coming back lands on that card.
     */
    private View.OnTouchListener mCardOnTouchListener = new View.OnTouchListener() {  
		@Override  
		public boolean onTouch(View v, MotionEvent event) {
			if(stickerTouch==true)
				return false;
			int eventaction = event.getAction();  
			int X = (int)event.getX();  
			int Y = (int)event.getY();
			StickerImageView ImageV = (StickerImageView)v;
			AbsoluteLayout.LayoutParams params;

			int index= getCardIndex(v.getId());
			
			if(index!=-1){
				// Two-finger touches are consumed without any action.
				if (event.getPointerCount() == 2) {
					return true; 
				}
				
				params= (AbsoluteLayout.LayoutParams) v.getLayoutParams();
				switch (eventaction ) {  
				case MotionEvent.ACTION_DOWN:
					// The dialog is shown before currentIndex is set. The choice is acted on only
					// after this handler returns, so the index is already in place when the photo
					// request starts.
					selectCardPhotoDialog();
					camearIndex = v.getId();
					switch(camearIndex){
					case R.id.diary_card_view1:
						currentIndex=0;
						break;						
					case R.id.diary_card_view2:
						currentIndex=1;
						break;						
					case R.id.diary_card_view3:
						currentIndex=2;
						break;
					}
					tmpX = X;
					tmpY = Y;
					break;  
	 
				case MotionEvent.ACTION_MOVE: 

					break;  
	 
				case MotionEvent.ACTION_UP: 
					tmpX = X;
					tmpY = Y;
					break; 
				}
				return true;
			}
			
			return true;  
		}	
    };
    

    StickerTouchController mStickerTouchController=new StickerTouchController();
    
    /**
     * Touch handler for sticker views and the sticker bottom view, active only in edit mode. For a
     * sticker it passes that sticker's position in stickerID to StickerTouchController. If the
     * controller reports sticker mode, that sticker becomes tmpView and the previous one is
     * unselected.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {  
		@Override  
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean isSticker = false;
			if(EditMode==false)
				return false;
			
		    for (int i=0;i < stickerID.size();i++){
		    if (v.getId()==stickerID.get(i)){
		    	isSticker =true;
		    	stickerTouch=mStickerTouchController.onTouch(v, stickerRectView, event, i,deleteImage,textImage,myText,mLayout,stickerLastTime,stickerTouch);
		    	if(stickerTouch==true)
		    	{
		    		if(tmpView!=null)
		    			tmpView.setSelect(false);
		    		// Width 1080 picks the larger drawable set, a test repeated throughout this
		    		// class.
		    		if(SystemSettings.getW()==1080)
		    			stickerSaveButton.setImageResource(R.drawable.save_big);   
		    		else
		    			stickerSaveButton.setImageResource(R.drawable.save);
		    		tmpView = (StickerImageView)v;
		    		tmpView.setSelect(true);
		    		break;
		    	}		    	
		    }
		    }
		    // Touches on the bottom view go to the controller with tmpView as the target and index
		    // 0, so they act on the selected sticker; with nothing selected they are dropped.
		    if(v.getId()==R.id.sticker_bottom_view){
		    	if(tmpView!=null){
	    			mStickerTouchController.onTouch(v, tmpView, stickerRectView, event, 0,deleteImage,textImage,myText,mLayout,stickerLastTime,stickerTouch);
		    	}		    	
		    	 
		    }
		    // A touch on a sticker is always consumed. Other views consume it only while sticker
		    // mode is on.
		    if(isSticker==true){
		    	return isSticker;
		    }
		    			
			return stickerTouch;  
		}
    };
	
    /**
     * One click handler for all buttons. The delete and text icons are tested by id before the
     * switch, because their ids are not among its cases.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {  
		@Override  
		public void onClick(View v) {

	        if(v.getId() == textImage.getId()){
	        	stickercolorPickerShow();
			}
	        // Deletes the selected sticker: its diarySticker row by id, and for diarysticker_
	        // names also the stored image and the png. It then hides the frame and icons, closes
	        // the inline editor and removes the view.
	        if(v.getId() == deleteImage.getId()){
	        	DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
				dbHelper.setTable("diarySticker"); 
				dbHelper.createTable();

				if(tmpView==null)return;
				int id =tmpView.getID();
		        dbHelper.delete(String.valueOf(id));
		        dbHelper.close();
		        String removeStickerName = tmpView.getStickerIndex();
		        if(removeStickerName.contains("diarysticker_"))
		        	 removeStickerFromDB(removeStickerName);
			       
		        stickerRectView.setVisibility(View.INVISIBLE);
	        	deleteImage.setVisibility(View.INVISIBLE);
	        	textImage.setVisibility(View.INVISIBLE);
	        	if(myText.isShown()){
	             	mLayout.removeView(myText);
	            	myText.setVisibility(View.GONE);
	            	imm.hideSoftInputFromWindow(myText.getWindowToken(),0);
	             }
	        	if(tmpView!=null){
	        		tmpView.setVisibility(View.INVISIBLE);
	        		tmpView.postInvalidate();
	        		mLayout.removeView(tmpView);
	        		tmpView=null;
	        	}
	        	deleteImage.postInvalidate();
	        	textImage.postInvalidate();
	        	mLayout.postInvalidate();
			}
	        
	        
			
			switch (v.getId()){
			// Sticker mode disables the body text so that taps reach the stickers. It sets
			// stickerTouch, which blocks most other buttons until the sticker save button is
			// pressed.
			case R.id.button_diary_sticker:
				myEditText.setHint(null); 
				myEditText.setFocusable(false);
				myEditText.setFocusableInTouchMode(false);
				myEditText.setEnabled(false);			
				showStickerMode();
				stickerTouch=true;
				break;
			case R.id.button_diary_edit:	
				
				
				
				// Ignored in sticker mode. Otherwise, in browse mode, the edit button gives way to
				// the save button and setEditMode applies edit mode.
				if(stickerTouch==true)
					break;
				if(editButton.isShown()){
					EditMode = true;
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
				   	setEditMode();									            	
				}
	              				
				break;
			case R.id.diary_edit_textView:	
				if(stickerTouch==true)
					break;
				// Taps on the body text give it focus only in edit mode.
				if(EditMode==false)
	            	break;
	          
                myEditText.setFocusableInTouchMode(true);
	            myEditText.setFocusable(true);
	            myEditText.requestFocus();
				break;
			case R.id.diary_category_textView:				
                if(stickerTouch==true)
					break;

				categoryDialog();				
				break;	
			case R.id.diary_date_textView:
				if(stickerTouch==true)
					break;
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.button_diary_setting:				
				// Opens the tool bar with the slide-left animation and hides the button that
				// opened it; button_tool_back reverses this.
				toolView.setVisibility(View.VISIBLE);
				toolButton.setVisibility(View.GONE);
          			          	 	
         	    Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_left);
         	    toolView.setAnimation(slide);         	    
         	    slide.start();
         	    toolView.postInvalidate();
				
				break;
			case R.id.diary_bottom_view:	
				if(EditMode==false)
            	break;
				myEditText.setFocusable(true);
				myEditText.setFocusableInTouchMode(true);
				myEditText.requestFocus();
				break;
			case R.id.button_diary_back:			
				if(stickerTouch==true)
					break;
				// In edit mode the save button is visible, so leaving first asks whether to save.
				// In browse mode the screen closes at once.
				if(saveButton.isShown())
					showSaveAlertDialog(0);
				else
					backToLastActivity(null);
				break;
			case R.id.button_diary_camera:		
                // Recording whether the tool bar was open lets HideStickerMode restore it, or the
                // tool button, once the photo sticker is finished.
                if (toolView.isShown()) {
                	istoolBarViewShow = true;
                }	
				else
					istoolBarViewShow = false;
                
                selectPhotoDialog();					
                
				break;	
			case R.id.button_diary_changebg:        			      			      			        			
                // The background switcher is started by class name, and its choice comes back
                // under CALL_CHANGE_BG.
                Intent bgIntent = new Intent();
                bgIntent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher");
         	    startActivityForResult(bgIntent,CALL_CHANGE_BG);
         	    
				break;
			case R.id.button_diary_save:				
				if(stickerTouch==true)
					break;
				// Despite its name, showUpdateAlertDialog saves at once and closes the screen
				// without showing a dialog.
				showUpdateAlertDialog(0);
				break;
			case R.id.button_tool_back:
				istoolBarViewRun = false;
				toolView.setVisibility(View.GONE);
				toolButton.setVisibility(View.VISIBLE);
			    
				break;
			case R.id.button_diary_font:
				colorPickerShow();
				break;
			case R.id.button_diary_share:			
					
				selectShareDialog();
				break;
			case R.id.button_diary_delete:		
				showDeleteAlertDialog(0);
				break;	
				
			// Leaves sticker mode. It hides the frame and icons, closes the inline editor if it is
			// open, resets the sticker timestamps and writes every sticker through saveSticker,
			// which also reloads them; then it re-enables the body text.
			case R.id.button_sticker_save:
				
				stickerRectView.setVisibility(View.INVISIBLE);
	        	deleteImage.setVisibility(View.INVISIBLE);
	        	textImage.setVisibility(View.INVISIBLE);
	        	if(myText.isShown()){
	        		tmpView.setEditMode(false);
	             	mLayout.removeView(myText);
	            	myText.setVisibility(View.GONE);
	            	imm.hideSoftInputFromWindow(myText.getWindowToken(),0);
	             }
	        	if(tmpView!=null)
	        		tmpView.postInvalidate();
	        	
	        	stickerTouch=false;  
	        	for(int j=0;j<stickerLastTime.size();j++)
	        		stickerLastTime.set(j, -1l);
	        	
	        	saveSticker();
	        	
				HideStickerMode();
				myEditText.setEnabled(true);
				myEditText.setHint(getString(R.string.diary_default)); 
				myEditText.setFocusableInTouchMode(false);
				myEditText.setFocusable(true);
				break;
			case R.id.button_sticker_more:
				goToStickerBook();
				break;
			// Each recent-sticker slot adds its sticker only if the slot's preference holds a
			// name. x comes from the slot's left edge and y from two dimension resources, but
			// addSticker centers the new sticker on the screen and does not use them.
			case R.id.button_sticker_use_1:
				String stickerName = getCurrentUri(1);
				if(stickerName.compareTo("")!=0){
		        Uri uri = conver2ImgUri(stickerName);
		        int x = UseSticker[0].getLeft(); 
		        int y =(int)mContext.getResources().getDimension(R.dimen.stickerbarview_y) 	        		
		        				+ (int)mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);
		        
		    	addSticker(uri,stickerName, x, y);
				}
				break;
			case R.id.button_sticker_use_2:
				stickerName = getCurrentUri(2);
				if(stickerName.compareTo("")!=0){
				Uri uri = conver2ImgUri(stickerName);
				int x = UseSticker[1].getLeft();
				int y =(int)mContext.getResources().getDimension(R.dimen.stickerbarview_y) 	        		
     				+ (int)mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);
		        
				addSticker(uri,stickerName, x,y);
				}
				
				break;
			case R.id.button_sticker_use_3:
				stickerName = getCurrentUri(3);
				if(stickerName.compareTo("")!=0){
				Uri uri = conver2ImgUri(stickerName);
				int x = UseSticker[2].getLeft(); 
		        int y =(int)mContext.getResources().getDimension(R.dimen.stickerbarview_y) 	        		
		        				+ (int)mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);		        
				addSticker(uri,stickerName, x,y);
				}
				
				break;
			case R.id.button_sticker_use_4:
				stickerName = getCurrentUri(4);
				if(stickerName.compareTo("")!=0){
				Uri uri = conver2ImgUri(stickerName);
				int x = UseSticker[3].getLeft(); 
		        int y =(int)mContext.getResources().getDimension(R.dimen.stickerbarview_y) 
		        		
		        				+ (int)mContext.getResources().getDimension(R.dimen.stickerbarview_use_y);				
		    	addSticker(uri,stickerName, x, y);
				}
				break;
			
			
			
			}			

		}	
    };

	/**
	 * Rebuilds the four recent-sticker slots from preference keys sticker_diary_1 to 4. The first
	 * pass clears every slot and blanks any entry whose image cannot be resolved or opened. The
	 * second pass packs the remaining names into the front slots in order and blanks the rest; for
	 * example, "", A, "", B becomes A, B, "", "".
	 */
	private void loadCurrentUseSticker(){
        SharedPreferences prefs = getSharedPreferences("Preference", MODE_PRIVATE);
        int c =0;
        for (int i =0;i <4;i++){      	
        	UseSticker[i].setImageBitmap(null);
        	// Keys are 1-based, so c runs from 1 to 4 while i runs from 0 to 3.
        	c++;
        	String currentUri = prefs.getString("sticker_diary_"+c, "");
        	if(currentUri.compareTo("")==0)continue;
			Uri uri = conver2ImgUri(currentUri);
			try {
			   	 if(uri==null){
            		 prefs.edit().putString("sticker_diary_"+c, "").commit();
            		 continue;
            	 }    	  
			    // The bitmap is loaded only to test that the image opens and is then discarded. An
			    // IOException blanks the entry.
			    MediaStore.Images.Media.getBitmap(
			                        getContentResolver(), uri);                       
			} catch (IOException e) {

				 prefs.edit().putString("sticker_diary_"+c, "").commit();
			}

        }
        
        // move the remaining stickers to the front slots
        int c2 =0;
        int filled =0;
        int empty=0;
        for (int i =0;i <4;i++){      	
        	c2++;
        	String currentUri = prefs.getString("sticker_diary_"+c2, "");
        	if(currentUri.compareTo("")==0){
        		empty++;
        		continue;
        	}
			Uri uri = conver2ImgUri(currentUri);			
        	UseSticker[filled].setImageURI((uri));
        	filled++;
        	 // Each write goes to a key at or before the one just read, so packing never
        	 // overwrites an entry that has not been read yet.
        	 prefs.edit().putString("sticker_diary_"+filled, currentUri).commit();
        }
        
        for (int i =filled;i <4;i++){ 
        	 prefs.edit().putString("sticker_diary_"+(i+1), "").commit();
        }
        
        // With no recent stickers at all, the sticker save button shows the back image; otherwise
        // it shows the save image.
        if(empty==4){
        	if(SystemSettings.getW()==1080)
        		stickerSaveButton.setImageResource(R.drawable.back_select_big);   
    		else
    			stickerSaveButton.setImageResource(R.drawable.back_select);  
        }       			
        else{
        	if(SystemSettings.getW()==1080)
        		stickerSaveButton.setImageResource(R.drawable.save_big);   
    		else
    			stickerSaveButton.setImageResource(R.drawable.save);  
        }
        		
	}
	
	/**
	 * Puts stickerName at the front of the recent list unless one of the four slots already holds
	 * it. The old first three entries move down one slot and the fourth is dropped; for example,
	 * A, B, C, D plus E gives E, A, B, C. Only non-empty names are drawn here, and
	 * onActivityResult calls loadCurrentUseSticker right after to redraw every slot.
	 */
	private void saveCurrentUseSticker(String stickerName){
        SharedPreferences prefs = getSharedPreferences("Preference", MODE_PRIVATE);
        for (int i =0;i <4;i++){      	
        	String currentUri = prefs.getString("sticker_diary_"+(i+1), "");
        	if(stickerName.compareTo(currentUri) == 0)
        		return;
        }
        
        String tmpFist = prefs.getString("sticker_diary_1", "");
        String tmpSecond = prefs.getString("sticker_diary_2", "");
        String tmpThird = prefs.getString("sticker_diary_3", "");
        prefs.edit().putString("sticker_diary_1", stickerName).commit();
    	Uri uri = conver2ImgUri(stickerName);
    	UseSticker[0].setImageURI(uri);
    	prefs.edit().putString("sticker_diary_2", tmpFist).commit();
    	if(tmpFist.compareTo("")!=0){
    		Uri uri2 = conver2ImgUri(tmpFist);
    		UseSticker[1].setImageURI(uri2);
    	}
    	prefs.edit().putString("sticker_diary_3", tmpSecond).commit();
       	if(tmpSecond.compareTo("")!=0){
       		Uri uri2 = conver2ImgUri(tmpSecond);
       		UseSticker[2].setImageURI(uri2);
       	}
       	prefs.edit().putString("sticker_diary_4", tmpThird).commit();
    	if(tmpThird.compareTo("")!=0){
    		Uri uri2 = conver2ImgUri(tmpThird);
    		UseSticker[3].setImageURI(uri2);
    	}
    	

        
	}
	/**
	 * Maps a sticker name to an image Uri by the tag it contains. Any name without one of the
	 * three handled tags, such as a diarysticker_ name, gives null, and so does a suffix that is
	 * not a number; callers treat null as unusable.
	 */
	public Uri conver2ImgUri(String stickerName){
		Uri uri = null;
		if(stickerName.contains("appsticker_")){
	    	String intStr = stickerName.replace("appsticker_", "");
	    	try {
	    		// Names are 1-based, so appsticker_1 maps to the base id itself and appsticker_3
	    		// to the base id plus 2.
	    		int index = Integer.parseInt(intStr)-1;
	    		// resource id of the first app sticker
	    		uri = Uri.parse("android.resource://com.pritara.Catlendar/" + (2131165267 +index));
	    	} catch(NumberFormatException nfe) {
	    	  
	    	}
		}else{
			// usersticker_ names map to a png under /sdcard/pritara/, so the file must already
			// exist there for the image to load.
			if(stickerName.contains("usersticker_")){
		    	
				uri = Uri.parse("file:///sdcard/pritara/"+stickerName+".png");
			}else{
				if(stickerName.contains("hidesticker_")){
			    	String intStr = stickerName.replace("hidesticker_", "");
			    	try {
			    		// Same 1-based numbering as for app stickers, counted from a separate base
			    		// id.
			    		int index = Integer.parseInt(intStr)-1;
			    		// resource id of the first hidden sticker
			    		uri = Uri.parse("android.resource://com.pritara.Catlendar/" + (2131165794 +index));
			    	} catch(NumberFormatException nfe) {
			    	  
			    	}
				}
			}
		}
		
		return uri;
		
	}



    /**
     * Prepares a new entry. diary_ID is "-1", so loadBackgroud lays out the template cards; then
     * setEditMode applies the edit layout.
     */
    public void initSettings(){
    	loadBackgroud(false);
    	setEditMode();        	
        
    }
    /**
     * Fills the screen from the stored entry at current_index, in this order: date, category, body
     * text, stickers, background index, background and cards, and mode layout. The background
     * index has to be read before loadBackgroud, which builds the cards from currentBackground.
     */
    public void setOldSettings(){ 
     	diaryDateText.setText(startdateArrayList.get(current_index));
     	// The date saved and offered by the date picker is the shown entry's.
     	String[] ymd = startdateArrayList.get(current_index).split("-");
     	// The three parts are parsed as year, month and day. A string with fewer than three parts
     	// throws here.
     	current_year = Integer.parseInt(ymd[0]);
     	current_month = Integer.parseInt(ymd[1]);
     	current_day = Integer.parseInt(ymd[2]);
     	
        loadCategory();  
        loadContentText();
        loadSticker();

        currentBackground = loadBackgroundIndex();
        loadBackgroud(false);
    	setEditMode();
    }

    /**
     * Moves to the next id in IDArrayList in browse mode and reloads everything through
     * setOldSettings. It does nothing at the last entry or when no list was passed (current_index
     * -1).
     */
    public void goNextDiary(){
    	if(current_index==-1)return;
    	if(current_index+1<IDArrayList.length){
       		current_index++;
       		diary_ID=IDArrayList[current_index];
        	EditMode = false;
        	saveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			setOldSettings();

    	}
    }
    /**
     * Moves to the previous id. It stops at index 0 and also returns when current_index is -1.
     */
    public void goPreDiary(){
    	if(current_index==-1)return;
    	if(current_index!=0){
    		current_index--;
       		diary_ID=IDArrayList[current_index];
    		EditMode = false;
        	saveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			setOldSettings();
    	}
    	
    }
	/**
	 * Reads diary column 4 for diary_ID and parses its first "pritara_split" field as the
	 * background index. Unless exactly one row matches, it returns 1.
	 */
	public int loadBackgroundIndex(){
    	String ID = String.valueOf(diary_ID);
        int index=1;
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diary"); 
        dbHelper.createTable();
        int[] column= {4};
		String[] selectionArgs = {ID};
		List<Object> MsgList = dbHelper.query(column,selectionArgs ,"_ID =?", null);
		dbHelper.close();
		if(MsgList.size()==1){
			String msg = (String)MsgList.get(0);
			String[] temp = msg.split("pritara_split");
			index = Integer.parseInt(temp[0]);

		}
		return index;  
    }
	/**
	 * Columns 3 and 5 come back as "text pritara_split color". The text is stored as
	 * "pritara_null" when empty, and the color is an int string.
	 */
	public void loadContentText(){
		String ID = String.valueOf(diary_ID);
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diary"); 
        dbHelper.createTable();
        int[] column= {3,5};
		String[] selectionArgs = {ID};
		List<Object> MsgList = dbHelper.query(column,selectionArgs ,"_ID =?", null);
		dbHelper.close();
		
		if(MsgList.size()==1){
			String msg = (String)MsgList.get(0);
			String[] temp = msg.split("pritara_split");
			temp[0] =(temp[0].compareTo("pritara_null")==0) ? "" : temp[0];			
			myEditText.setText(temp[0]);
			// The color field holds the signed int that saveContent took from getCurrentTextColor,
			// so it parses back to the same color.
			myEditText.setTextColor(Integer.parseInt(temp[1]));
		}
	}
	/**
	 * Looks up the stored category name in items and applies that category's color to the icon. A
	 * name not found in items leaves the label and icon at the default set by queryEventCategory.
	 */
	public void loadCategory(){
		String ID = String.valueOf(diary_ID);
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diary"); 
        dbHelper.createTable();
        int[] column= {2};
		String[] selectionArgs = {ID};
		List<Object> MsgList = dbHelper.query(column,selectionArgs ,"_ID =?", null);
		dbHelper.close();
		
		if(MsgList.size()==1){
			String msg = (String)MsgList.get(0);
			String[] temp = msg.split("pritara_split");	
			// Needs items and itemsColor from queryEventCategory, which onCreate runs before
			// setOldSettings.
			for(int i=0;i<items.length;i++)
			{
				if(temp[0].equals(items[i])){
					 categoryIcon.setColorFilter(itemsColor[i], PorterDuff.Mode.MULTIPLY);
					 diaryCategoryText.setText(items[i]);
					
				}
			}
		}
	}
	/**
	 * Loads every diary_category row into the index-aligned arrays items and itemsColor; each row
	 * holds an id, a title and a color index. It then shows the second category as the default
	 * when there is more than one, and otherwise the first.
	 */
	public void queryEventCategory(){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("diary_category");
		dbHelper.createTable();
		int[] column= {0,1,2};
		List<Object> MsgList = dbHelper.query(column,null ,null, null);
		dbHelper.close();
		items=new String[MsgList.size()];
		itemsColor=new int[MsgList.size()];
		for (int j = 0; j < MsgList.size(); j++) {
    		String msg = (String)MsgList.get(j);
    		String[] temp = msg.split("pritara_split");
    		int id = Integer.parseInt(temp[0]);
    		String title =temp[1];       		
    		// The stored value is an index into CategoryColors.arrays, not a color.
    		int color = CategoryColors.arrays[Integer.parseInt(temp[2])];
    		items[j]=title;       		
    		itemsColor[j]=color; 
		}
		
		if (itemsColor.length>1){
			categoryIcon.setColorFilter(itemsColor[1], PorterDuff.Mode.MULTIPLY);
			diaryCategoryText.setText(items[1]);
		}
		else{
			categoryIcon.setColorFilter(itemsColor[0], PorterDuff.Mode.MULTIPLY);
			diaryCategoryText.setText(items[0]);
		}
	}
	/**
	 * Lists the category names. Picking one only changes the label and icon; saveContent later
	 * stores the label text as the category.
	 */
	public void categoryDialog(){				
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.select_category);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
	    	diaryCategoryText.setText(items[item]);
	    	categoryIcon.setColorFilter(itemsColor[item], PorterDuff.Mode.MULTIPLY);
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();

	}
    /**
     * Builds the background from currentBackground and places the body text and cards. For a saved
     * entry with set false, it first refreshes the screen size in SystemSettings, loads the
     * entry's card data through loadData and shows each card with its stored zoom and rotation.
     * Otherwise it applies the template text color and, only for a new entry, shows the template
     * cards with init true. Every call shown passes false.
     */
    public void loadBackgroud(boolean set){
    	if(diary_ID.compareTo("-1")!=0 && set ==false){	  	
    		
    		DisplayMetrics dm=new DisplayMetrics();
  		  	getWindowManager().getDefaultDisplay().getMetrics(dm);
  		  	SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
    		mBackgroundBase = BackgroundFactory.createBackground(currentBackground,mContext);

    		ArrayList<CardInfo> CardInfos = mBackgroundBase.getCardInfos();
    		ArrayList<TextInfo>  TextInfos = mBackgroundBase.getTextInfos();
    		
            int resourseID = mBackgroundBase.getBgRes();
            
            diaryBg.setBackgroundResource(resourseID);
            // All three cards are hidden first, and setCardInfo shows only those it manages to
            // load, so a background with fewer cards leaves the others hidden.
            cardView[0].setVisibility(View.GONE);
            cardView[1].setVisibility(View.GONE);
            cardView[2].setVisibility(View.GONE);
            mBackgroundBase.initSetting();
            mBackgroundBase.loadData(diary_ID,currentBackground);
            
    		// The body text takes its size and position from the first TextInfo of the background.
    		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(TextInfos.get(0).getW(), TextInfos.get(0).getH());  
    		mParams.leftMargin = TextInfos.get(0).getX(); 
    		mParams.topMargin = TextInfos.get(0).getY();
    		myEditText.setLayoutParams(mParams);               
            for (int i=0 ;i< CardInfos.size();i++){
            	// Each card's width and height come from the background by index before the card
            	// is drawn.
            	CardInfos.get(i).setWH(mBackgroundBase.getW(i), mBackgroundBase.getH(i));
            	setCardInfo(Uri.parse(CardInfos.get(i).getImgUri()),CardInfos.get(i).getStickerIndex(), CardInfos.get(i).getW(),CardInfos.get(i).getH(), CardInfos.get(i).getX(), CardInfos.get(i).getY(),CardInfos.get(i).getZoom(),CardInfos.get(i).getDegrees(),i,false);
            }
            
            diaryCategoryText.setTextColor(mBackgroundBase.getTitleColor());
            diaryDateText.setTextColor(mBackgroundBase.getDateColor());
        	
        	
    	}else{

    		mBackgroundBase = BackgroundFactory.createBackground(currentBackground,mContext);
            
    		ArrayList<CardInfo> CardInfos = mBackgroundBase.getCardInfos();
    		ArrayList<TextInfo>  TextInfos = mBackgroundBase.getTextInfos();
    		
            int resourseID = mBackgroundBase.getBgRes();
            
            diaryBg.setBackgroundResource(resourseID);	
            cardView[0].setVisibility(View.GONE);
            cardView[1].setVisibility(View.GONE);
            cardView[2].setVisibility(View.GONE);
            
            mBackgroundBase.initSetting();

            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(TextInfos.get(0).getW(), TextInfos.get(0).getH());  
    		mParams.leftMargin = TextInfos.get(0).getX(); 
    		mParams.topMargin = TextInfos.get(0).getY();
    		myEditText.setLayoutParams(mParams);               
    		// Only this branch sets the template text color. A saved entry keeps the color that
    		// loadContentText applied.
    		myEditText.setTextColor(TextInfos.get(0).getTextColor());
         
    		if(diary_ID.compareTo("-1")==0){
    			 for (int i=0 ;i< CardInfos.size();i++){
            
                 	setCardInfo(Uri.parse(CardInfos.get(i).getImgUri()),CardInfos.get(i).getStickerIndex(), CardInfos.get(i).getW(),CardInfos.get(i).getH(), CardInfos.get(i).getX(), CardInfos.get(i).getY(),0,0,i,true);
                 }
    		}         

            
        	
            diaryCategoryText.setTextColor(mBackgroundBase.getTitleColor());
            diaryDateText.setTextColor(mBackgroundBase.getDateColor());
    	}
    }
    
    /**
     * Loads the card image and shows it on card index at (x, y). It scales by zoom when zoom is
     * above 0, rotates by degree, and for init cards or diary_photo_ names also applies
     * SystemSettings' screen zoom factors. The view takes the final bitmap's size, so w and h are
     * not read. If the image fails to load, the card is left as it was.
     */
    public void setCardInfo(Uri uri, String stickerIndex, int w, int h, int x, int y,float zoom,float degree,int index,boolean init){

    	String uriStr = uri.toString();
    	 
	 	        Bitmap bitmap;
	 	        boolean isLoadOK = true;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(
					                    getContentResolver(),uri);
				} catch (IOException e) {
					bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.diary_new);
					isLoadOK = false;
				}
				
				int sdkVersion = Build.VERSION.SDK_INT;
				
				if (isLoadOK){

					Bitmap resizedBitmap = bitmap;
			    // For example, zoom 0.5 on a 400x300 image gives 200x150. Zoom 0, which new cards
			    // use, keeps the size.
			    if(zoom>0){
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*zoom), (int)(bitmap.getHeight()*zoom), true);
					// On API levels below 16 the source bitmap is recycled right after scaling. On
					// newer levels it is left to the garbage collector.
					if(sdkVersion < 16) {
						bitmap.recycle();
					}
			    }
				
			    
				Matrix matrix = new Matrix();   
			    matrix.setRotate(degree);
			    // Rotating through createBitmap gives a bitmap sized to the rotated bounds, so
			    // width and height can grow for angles other than multiples of 90.
			    resizedBitmap= Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
			    if(init==true||stickerIndex.contains("diary_photo_")){
				    float zoomXSize=SystemSettings.getZoomXSize() ;	
				    float zoomYSize=SystemSettings.getZoomYSize() ;
				    Bitmap bitmap2 = Bitmap.createScaledBitmap(resizedBitmap, (int)(resizedBitmap.getWidth()*zoomXSize), (int)(resizedBitmap.getHeight()*zoomYSize), true);
				    if(sdkVersion < 16) {
				    resizedBitmap.recycle();
				    }
				    resizedBitmap = bitmap2;
			    }
			    
			    
			    
					int orgW = 0;
					int orgH = 0;
						orgW=resizedBitmap.getWidth();
						orgH=resizedBitmap.getHeight();

					cardView[index].setStickerIndex(stickerIndex);
					cardView[index].setUri(uri);
					cardView[index].setImageBitmap(resizedBitmap);
					
		        	AbsoluteLayout.LayoutParams params= new AbsoluteLayout.LayoutParams(orgW, orgH, x, y);
		    		cardView[index].setLayoutParams(params);
		    		// The tag's date holds only the year and month, built from current_year and
		    		// current_month.
		    		String startdate=Constant.convertToYYYY_MM(current_year, current_month);
		    		CalendarStickerInfo info = new CalendarStickerInfo(0, startdate, uriStr,null,0, 0,x, y,degree,zoom);
		    		// The tag is stored under the view's own id as key, and saveCards reads it
		    		// back from that key; a missing tag makes saveCards skip the card.
		    		cardView[index].setTag(cardView[index].getId(),info);
		    		cardView[index].setVisibility(View.VISIBLE);
					
				}     	
    }

	/**
	 * Reads a bitmap from store_image by its imgPath key. The result can be null, which
	 * loadSticker checks for.
	 */
	public Bitmap loadImage(String imgPath){
		int[] column= {1};
		String[] selectionArgs = {imgPath};
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("store_image");
		dbHelper.createTable();
		Bitmap bitmap = dbHelper.loadImage(column, selectionArgs, "imgPath=?", null);
		dbHelper.close();
		return bitmap;
	}

	/**
	 * Returns early on null input. The bytes stored are re-read from the png under /pritara,
	 * which addSticker has just written. A missing file has length 0, so an empty array is stored.
	 */
	public void storeImage(String imgPath, byte[] image){
		if(image==null)return;
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("store_image");
		dbHelper.createTable();
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path+"/pritara/", imgPath+".png");
		// the stored bytes are read back from the png written on the card
		byte[] fileBytes = new byte[(int)file.length()];
		try {
			FileInputStream fIn = new FileInputStream(file);
			try {
				fIn.read(fileBytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		dbHelper.saveImage(imgPath, fileBytes);
		dbHelper.close();
	}

	/**
	 * Removes the store_image row for stickerName and then its png under /pritara. The name is
	 * quoted directly into the condition text passed to deleteUseCommand.
	 */
	public void removeStickerFromDB(String stickerName){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("store_image");
		dbHelper.createTable();
		dbHelper.deleteUseCommand("( imgPath == '"+stickerName+"' )");
		dbHelper.close();
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		String dirPath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";
		new File(dirPath+stickerName+".png").delete();
	}

	/**
	 * Adds a new, unsaved sticker (id -1) and selects it. For diarysticker_ names the bitmap is
	 * also saved as a png under /pritara and kept in store_image, so loadSticker can restore the
	 * file later.
	 */
	public void addSticker(final Uri uri , final String string, final int x, final int y ){
		Bitmap bitmap =null;
		boolean isLoadOK = true;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
			                    getContentResolver(), uri);
		} catch (IOException e) {
            // A Uri that cannot be opened turns the whole call into a no-op.
            isLoadOK = false;
		}	

		if (isLoadOK){
			if(string.contains("diarysticker_")){
		    	String path = Environment.getExternalStorageDirectory().toString();
		    	File dir =new File(path+"/pritara/",string+".png");
		    	// The bitmap is compressed twice, once into memory and once into the file;
		    	// storeImage then stores the bytes it reads back from the file.
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
		    	
		    	try {
					OutputStream fOut = new FileOutputStream(dir);
					bitmap.compress(Bitmap.CompressFormat.PNG,100, fOut);
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		    	storeImage(string, baos.toByteArray());
				
			}

		    Matrix matrix = new Matrix();   
		    matrix.setRotate(0.0f);
		    Bitmap resizedBitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    
		    
			int orgW = 0;
			int orgH = 0;
				orgW=resizedBitmap.getWidth();
				orgH=resizedBitmap.getHeight();

			
			StickerImageView stickerImage = new StickerImageView(mContext);
			// A sticker whose Uri equals one of TextSticker.items is marked as a text sticker,
			// which keeps the text icon visible further down.
			for(int i =0;i<TextSticker.items.length;i++){
				if(uri.equals(Uri.parse(TextSticker.items[i]))){
					stickerImage.setTextSticker(true);
					break;
				}
			}
			
			stickerImage.setStickerIndex(string);
			// Id -1 marks the sticker as new, so saveSticker inserts a row for it instead of
			// updating one.
			stickerImage.setID(-1);
			stickerImage.setImageBitmap(resizedBitmap);
			stickerImage.setUri(uri);
			stickerImage.setDegrees(0.0f);
			// Zoom 0 is stored for new stickers. loadSticker rescales only when zoom is above 0,
			// so the image comes back at its own size.
			stickerImage.setZoom(0.0f);

			stickerImage.setTextColor(Color.BLACK);
			stickerImage.setTextSize(20);
			stickerImage.setText("");
			String temp = Constant.convertToYYYY_MM(current_year, current_month);
			stickerImage.setSelectYear(temp);
			
			// The x and y arguments are not used for placement; the sticker is centered from the
			// screen size. With W 720 and a 200-wide sticker, x is (720 + 50) / 2 = 385 here, and
			// then 385 - 100 = 285 after the next line.
			AbsoluteLayout.LayoutParams params= new AbsoluteLayout.LayoutParams(orgW, orgH, (int)((SystemSettings.getW()+orgW/4)/2), (int)((SystemSettings.getH()+orgH/4)/2));
			stickerImage.setLayoutParams(params);
			params.x =params.x -orgW/2;
			params.y =params.y -orgH/2;
			stickerImage.setLayoutParams(params);
			stickerImage.setOnTouchListener(mOnTouchListener);
			
			
			// New view ids are rect_sticker_1 plus the list size plus 1. loadSticker clears the
			// list, so the same ids are handed out again after a reload.
			final int newID = R.id.rect_sticker_1+stickerID.size()+1;
			stickerImage.setId(newID);
			// saveSticker finds sticker views among mLayout's children by this "tmpSticker" tag.
			stickerImage.setTag("tmpSticker");
			
			stickerID.add(newID);  
			stickerLastTime.add(-1l);
    	
			mLayout.addView(stickerImage);
			
			tmpView = stickerImage;
			
			// The delete and text icons are removed here and added back after the new sticker, so
			// they are drawn above it.
			mLayout.removeView(deleteImage);
        	mLayout.removeView(textImage);
        	
			Bitmap orignalImage = null;
			try {
				// The frame bitmap is rebuilt from the frame view's original image, 200 pixels
				// larger than the sticker in each direction.
				orignalImage = stickerRectView.getOrignImageBitmap();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			Bitmap bitmap2 = Bitmap.createScaledBitmap(orignalImage, orgW+200,orgH+200, true);
			stickerRectView.setImageBitmap(bitmap2);
			if(Build.VERSION.SDK_INT < 16) {
				orignalImage.recycle();
		    }
			stickerRectView.setVisibility(View.VISIBLE);
			AbsoluteLayout.LayoutParams params2= new AbsoluteLayout.LayoutParams(bitmap2.getWidth(), bitmap2.getHeight(), (int)((SystemSettings.getW()+bitmap2.getWidth()/4)/2), (int)((SystemSettings.getH()+bitmap2.getHeight()/4)/2));
			stickerRectView.setLayoutParams(params2);
			stickerRectView.postInvalidate();
			// The frame uses the same centering plus an extra 25-pixel shift. For a 200-wide
			// sticker on a 720-wide screen, the frame is 400 wide: (720 + 100) / 2 - 200 - 25 =
			// 185, against 285 for the sticker.
			params2.x =params2.x -bitmap2.getWidth()/2-25;
			params2.y =params2.y -bitmap2.getHeight()/2-25;
			stickerRectView.setLayoutParams(params2);
			stickerRectView.setDegrees(tmpView.getDegrees());
			stickerRectView.setZoom(tmpView.getZoom());
        	
        	deleteImage.setVisibility(View.VISIBLE);
        	textImage.setVisibility(View.VISIBLE);
        	if(!stickerImage.isTextSticker()){
        		textImage.setVisibility(View.GONE);
        	}
        	// The icons are placed from the sticker's final top-left corner and size.
        	setStickerFunction(params.x,params.y, orgW, orgH,deleteImage,textImage,delete_offset);   
        					
        	mLayout.addView(deleteImage);
        	mLayout.addView(textImage);

			
	   		// Now that there is a sticker to keep, the sticker save button changes from the back
	   		// image to the save image.
	   		if(SystemSettings.getW()==1080)
	   			stickerSaveButton.setImageResource(R.drawable.save_big);   
	   		else
	   			stickerSaveButton.setImageResource(R.drawable.save);           	
		}
		
	}
	
    /**
     * Replaces every sticker view with the diarySticker rows for diary_ID. Positions are stored at
     * a reference size and scaled to the current screen here, the reverse of saveSticker. For
     * usersticker_ and diarysticker_ names, the png is first rewritten from store_image, so a file
     * removed by deleteTrashFile comes back. A row whose image cannot be resolved or opened is
     * deleted from the table.
     */
    public void loadSticker(){

        for (int i=0;i < stickerID.size();i++){
        	ImageView sticker = (ImageView)findViewById(stickerID.get(i));
        	mLayout.removeView(sticker);
        }
        stickerID.clear();
        stickerLastTime.clear();
    	
    	DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diarySticker"); 
        dbHelper.createTable();
        // The requested columns come back joined by "pritara_split" in this order: id, sticker
        // name, text, color, size, x, y, degrees, zoom. The temp indexes below depend on it.
        int[] column= {0,3,4,5,6,7,8,9,10};
		String[] selectionArgs = {String.valueOf(diary_ID)};
		List<Object> MsgList = dbHelper.query(column,selectionArgs  ,"Diary_ID=?", null);
		for (int i = 0; i < MsgList.size(); i++) {
    		String msg = (String)MsgList.get(i);
    		String[] temp = msg.split("pritara_split");
    		int StickeriD = Integer.parseInt(temp[0]);
    		String StickerIndex = temp[1];
    		String text = temp[2];
    		// "pritara_null" is the stored marker for empty text.
    		text =(text.compareTo("pritara_null")==0) ? "" : text;
    		int color = Integer.parseInt(temp[3]);
    		int size = Integer.parseInt(temp[4]);
    		
    		// For example, a stored x of 100 on a screen twice the reference width gives 200.
    		int x =(int)((Float.parseFloat(temp[5]))*(SystemSettings.getW()/SystemSettings.getstickerW()));
    		int y =(int)((Float.parseFloat(temp[6]))*(SystemSettings.getH()/SystemSettings.getstickerH()));

    		float degree = Float.parseFloat(temp[7]);
    		float zoom = Float.parseFloat(temp[8]);
		
    		Uri uri=null;
    		
			if(StickerIndex.contains("appsticker_")){
		    	String intStr = StickerIndex.replace("appsticker_", "");
		    	try {
		    		int index = Integer.parseInt(intStr)-1;
		    		uri = Uri.parse("android.resource://com.pritara.Catlendar/" + (2131165267 +index));
		    	} catch(NumberFormatException nfe) {
		    	  
		    	}
			}else{
				if(StickerIndex.contains("usersticker_")){
			    	
					
			    	String stickerName = StickerIndex;
		        	File externalStorageDirectory = Environment.getExternalStorageDirectory();
		        	String path = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";
		        	
			        	
			        	Bitmap iconBitmap = loadImage(stickerName);
			        	if(iconBitmap!=null)	{
			        		// The file is rewritten from the bytes in store_image on every load,
			        		// whether or not it already exists.
			        		saveDBImage(iconBitmap,path+stickerName+".png");
			            	if(Build.VERSION.SDK_INT < 16) {
			            		iconBitmap.recycle();
			            	}
			        	}	
					uri = Uri.parse("file:///sdcard/pritara/"+StickerIndex+".png");
					
				}else{
					if(StickerIndex.contains("diarysticker_")){
					
					
						String stickerName = StickerIndex;
			        	File externalStorageDirectory = Environment.getExternalStorageDirectory();
			        	String path = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";
			        	
				        	
				        	Bitmap iconBitmap = loadImage(stickerName);
				        	if(iconBitmap!=null)	{
				        			saveDBImage(iconBitmap,path+stickerName+".png");
				            	if(Build.VERSION.SDK_INT < 16) {
				            		iconBitmap.recycle();
				            	}
				        	}	
					uri = Uri.parse("file:///sdcard/pritara/"+StickerIndex+".png");
					}
					else{
						if(StickerIndex.contains("hidesticker_")){
					    	String intStr = StickerIndex.replace("hidesticker_", "");
					    	try {
					    		int index = Integer.parseInt(intStr)-1;
					    		uri = Uri.parse("android.resource://com.pritara.Catlendar/" + (2131165794 +index));
					    	} catch(NumberFormatException nfe) {
					    	  
					    	}
						}
					}
				}
			}
			

			
			boolean onLoad =true;
	        Bitmap bitmap =null;
	        try {
	        	// A null Uri, from an unknown tag or a bad number, is handled like an unreadable
	        	// image: the row is deleted and the sticker is skipped.
	        	if(uri!=null)
	        		bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
	        	else{
		        	dbHelper.delete(String.valueOf(StickeriD));
		        	onLoad =false;
	        	}
			} catch (IOException e) {
				dbHelper.delete(String.valueOf(StickeriD));
				onLoad =false;
			}
			
			int sdkVersion = Build.VERSION.SDK_INT;
			
			if(onLoad){
				 Bitmap resizedBitmap = bitmap;
				if(zoom>0){
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*zoom), (int)(bitmap.getHeight()*zoom), true);
					if(sdkVersion < 16) {
						bitmap.recycle();
				    }
				}
				Matrix matrix = new Matrix();   
				matrix.setRotate(degree);
				resizedBitmap= Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
			    
				int orgW = 0;
				int orgH = 0;
					orgW=resizedBitmap.getWidth();
					orgH=resizedBitmap.getHeight();
				
					StickerImageView stickerImage = new StickerImageView(mContext);
					for(int f=0;f<TextSticker.items.length;f++){
						if(uri.equals(Uri.parse(TextSticker.items[f]))){
							stickerImage.setTextSticker(true);
							break;
						}
					}
					
					stickerImage.setStickerIndex(StickerIndex);
					// The stored row id is kept, so saveSticker updates this row rather than
					// inserting a new one.
					stickerImage.setID(StickeriD);
					stickerImage.setImageBitmap(resizedBitmap);
					stickerImage.setUri(uri);
					stickerImage.setDegrees(degree);
					stickerImage.setZoom(zoom);

					stickerImage.setTextColor(color);
					stickerImage.setTextSize(size);
					stickerImage.setText(text);
					
					String temp2 = Constant.convertToYYYY_MM(current_year, current_month);
				
					
					stickerImage.setSelectYear(temp2);
					
					AbsoluteLayout.LayoutParams params= new AbsoluteLayout.LayoutParams(orgW, orgH, x, y);
					stickerImage.setLayoutParams(params);
					// Ids are derived from the list size, the same way addSticker derives them, so
					// both kinds of sticker share one sequence.
					final int newID = R.id.rect_sticker_1+stickerID.size()+1;
					stickerImage.setOnTouchListener(mOnTouchListener);
					stickerImage.setId(newID);
					stickerImage.setTag("tmpSticker");
					stickerID.add(newID);  
					stickerLastTime.add(-1l);
					
			    					
					mLayout.addView(stickerImage);
			}

		}
		// The helper stays open through the loop because rows may be deleted inside it.
		dbHelper.close();
	}
    
    
    /**
     * Writes every child of mLayout tagged "tmpSticker" to diarySticker. Views with a real id
     * update their row; views with id -1 are inserted with "null" in the id slot. Positions are
     * converted to the reference size by multiplying by stickerW/W and stickerH/H. Each view's
     * image is then released, and loadSticker rebuilds all the views from the table, which also
     * gives new rows their ids.
     */
    public void saveSticker(){
    	DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diarySticker"); 
        dbHelper.createTable();
        
        // The screen size is refreshed before the positions are scaled, so the ratio uses the
        // current display.
        DisplayMetrics dm=new DisplayMetrics();
	  	getWindowManager().getDefaultDisplay().getMetrics(dm);
	  	SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
	  	
    	for(int i=0; i<mLayout.getChildCount();i++){
    		View  tmpView =mLayout.getChildAt(i);
    		

    		
    		// The tag is compared by reference. It matches because addSticker and loadSticker set
    		// the same string literal, and Java interns string literals.
    		if(tmpView.getTag()=="tmpSticker")
    		{
    			StickerImageView tmpS =(StickerImageView) mLayout.getChildAt(i);
			        
    			int id = tmpS.getID();
    			String x = String.valueOf(tmpView.getLeft()*(SystemSettings.getstickerW()/SystemSettings.getW()));
    			String y = String.valueOf(tmpView.getTop()*(SystemSettings.getstickerH()/SystemSettings.getH()));
    			String degree = String.valueOf(tmpS.getDegrees());
    			String zoom = String.valueOf(tmpS.getZoom());
    			
		        
    	    	if(id!=-1){
    	    		
    	    		ArrayList<String> tmp = new ArrayList<String>(); 
    	    		
    	    		tmp.clear();
    		    	tmp.add(String.valueOf(id));
    		    	// Rows saved while the entry is still new carry Diary_ID -1. A later full save
    		    	// runs saveContent first, and this update then rewrites those rows under the
    		    	// new id.
    		    	tmp.add(String.valueOf(diary_ID));
    		    	tmp.add(tmpS.getSelectYear());
    		    	tmp.add(tmpS.getStickerIndex());
    		    	tmp.add(tmpS.getText());
    		    	tmp.add(String.valueOf(tmpS.getTextColor()));
    		    	tmp.add(String.valueOf(tmpS.getTextSize()));
    		    	tmp.add(x);
    		    	tmp.add(y);
    		    	tmp.add(degree);
    		    	tmp.add(zoom);
    		    	
    	    		
    		    	dbHelper.update(tmp);
		    	}else{
		    		ArrayList<String> tmp = new ArrayList<String>(); 
		    		
		    		tmp.add("null");
			    	tmp.add(String.valueOf(diary_ID));
			    	tmp.add(tmpS.getSelectYear());
			    	tmp.add(tmpS.getStickerIndex());
			    	tmp.add(tmpS.getText());
			    	tmp.add(String.valueOf(tmpS.getTextColor()));
			    	tmp.add(String.valueOf(tmpS.getTextSize()));
			    	tmp.add(x);
			    	tmp.add(y);
			    	tmp.add(degree);
			    	tmp.add(zoom);
			    	dbHelper.insert(tmp);
		    	}
		    	
		    	tmpS.releaseImage();
    		}
    	}
    	dbHelper.close();
    	loadSticker();
    }  
    /**
     * Writes the diary row from the date label, category label, body text, background index and
     * text color. An existing entry is updated and true is returned. A new entry gets the current
     * time in milliseconds as its id, which is also stored in diary_ID, and false is returned;
     * callers pass this flag on to saveCards.
     */
    public boolean saveContent(){
    	boolean updateData =true;
    	DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diary"); 
        dbHelper.createTable();
        // The stored date is the label text, which setOldSettings later splits on "-" when the
        // entry is reopened.
        String yearMonthdDay = diaryDateText.getText().toString();
        
        String Content =myEditText.getText().toString();
        String Category= diaryCategoryText.getText().toString(); 
        String textColor = String.valueOf(myEditText.getCurrentTextColor());
        if(diary_ID.compareTo("-1")!=0){
        	String diaryID = String.valueOf(diary_ID);
            ArrayList<String> tmp = new ArrayList<String>();
            tmp.clear();
	    	tmp.add(diaryID);
	    	tmp.add(yearMonthdDay);
	    	tmp.add(Category);
	    	tmp.add(Content);
	    	tmp.add(String.valueOf(currentBackground));
	    	tmp.add(textColor);
	    	// The order of these thirteen values must match the diary table's columns; insert and
	    	// update send the same sequence.
	    	tmp.add("");
	    	tmp.add(yearMonthdDay);
	    	// Packs the date as year*10000 + month*100 + day, so month and day each take two
	    	// decimal digits and the values sort in calendar order.
	    	int startDate = current_year*10000+current_month*100+current_day;
	    	int endDate = current_year*10000+current_month*100+current_day;
	    	tmp.add(String.valueOf(startDate));
	    	tmp.add(String.valueOf(endDate));
	    	tmp.add("0");
	    	tmp.add("");
	    	tmp.add(String.valueOf(startDate));
	    	dbHelper.update(tmp);
        }else{
        	updateData =false;
        	long d= System.currentTimeMillis();
        	String diaryID = String.valueOf(d);
        	diary_ID = String.valueOf(d);
        	
            ArrayList<String> tmp = new ArrayList<String>(); 
	    	tmp.add(diaryID);
	    	tmp.add(yearMonthdDay);
	    	tmp.add(Category);
	    	tmp.add(Content);
	    	tmp.add(String.valueOf(currentBackground));
	    	tmp.add(textColor);
	    	tmp.add("");
	    	tmp.add(yearMonthdDay);
	    	int startDate = current_year*10000+current_month*100+current_day;
	    	int endDate = current_year*10000+current_month*100+current_day;
	    	tmp.add(String.valueOf(startDate));
	    	tmp.add(String.valueOf(endDate));
	    	tmp.add("0");
	    	tmp.add("");
	    	tmp.add(String.valueOf(startDate));

	    	dbHelper.insert(tmp);
        }
    	
    	
    	
    	dbHelper.close();
    	return updateData;
    }
    /**
     * Sticker images and rows are removed before the diary row, since finding them needs the
     * diarySticker rows for this id. diary_ID is then reset to -1 and the activity closes.
     */
    public void deleteContent(){
    	if(diary_ID.compareTo("-1")!=0){
    		
    		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
            dbHelper.setTable("diarySticker"); 
            dbHelper.createTable();
            
			int[] column= {0,3};
			String[] selectionArgs = {String.valueOf(diary_ID)};
			List<Object> MsgList = dbHelper.query(column,selectionArgs  ,"Diary_ID=?", null);
			
			
			for (int i = 0; i < MsgList.size(); i++) {
				String msg = (String)MsgList.get(i);    		
				String[] temp = msg.split("pritara_split");
				String stickerName = temp[1];
	    		if(stickerName.contains("diarysticker_")){
				    	removeStickerFromDB(stickerName);
	    		}
	    		dbHelper.delete(temp[0]);
	    	
			}
			dbHelper.close();

			DatabaseHelper dbHelper2 = new DatabaseHelper(mContext, null, null, 1);
			dbHelper2.setTable("diary");
			dbHelper2.createTable();    	
			dbHelper2.delete(diary_ID);    		
			dbHelper2.close();
			
    		
			myEditText.setText("");
    		myEditText.setHint(R.string.diary_default);
    		// The background's card data for this id is removed as well.
    		mBackgroundBase.deleteData(diary_ID);
    		
    	}else{
    		myEditText.setText("");
    		myEditText.setHint(R.string.diary_default);
    	}
    	diary_ID = "-1";
    	// The layout is reset to a blank template before the screen closes.
    	loadBackgroud(false);
    	backToLastActivity(null);
    }
 	/**
 	 * Places the delete icon at the sticker's top-right corner and the text icon below it, using
 	 * each icon's drawable height. Both helpers compute x = left + width - offset and y = top -
 	 * iconHeight + offset, and the text icon's offset also includes the sticker height. For a
 	 * 200x150 sticker at (285, 300), 40-pixel icons and offset 25: delete goes to (460, 285) and
 	 * text to (310, 435).
 	 */
 	public static void  setStickerFunction(int selectedX,int selectedY, int width, int height,ImageView deleteImage,ImageView textImage,int deleteOffset){
    	int Offset = deleteImage.getDrawable().getIntrinsicHeight();
    	setDelteImagLayoutParams(selectedX,selectedY, width,Offset,deleteOffset,deleteImage);   
    	
    	Offset = textImage.getDrawable().getIntrinsicHeight();
    	setTextImagLayoutParams(selectedX,selectedY,width,Offset,deleteOffset+height,textImage);
    	
    	deleteImage.postInvalidate();
    	textImage.postInvalidate();
	}
    /**
     * Uses the same arithmetic as setDelteImagLayoutParams; the icon keeps its wrap_content size.
     */
    public static void  setTextImagLayoutParams(int selectedX,int selectedY, int width, int height,int Offset,ImageView image){
	    AbsoluteLayout.LayoutParams icon_params= new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0);	
	    icon_params.x = selectedX + width - Offset;
	    icon_params.y = selectedY - height + Offset;    	
	    image.setLayoutParams(icon_params);
	    image.postInvalidate();
	}
	
    public static void  setDelteImagLayoutParams(int selectedX,int selectedY, int width, int height,int Offset,ImageView image){
	    AbsoluteLayout.LayoutParams icon_params= new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0);	
	    icon_params.x = selectedX + width - Offset;
	    icon_params.y = selectedY - height + Offset;    	
	    image.setLayoutParams(icon_params);
	    image.postInvalidate();
	}
	/**
	 * Clamps x so that at least a third of a W-wide view stays inside left to right. The upper
	 * limit is right - W/3 + left and the lower is left - 2W/3; with W 300, left 0 and right 720,
	 * the range is -200 to 620.
	 */
	public int checkLeft(int x,int W,int left,int right){
		int p = W/3;
    	if(x > right - p+left)
    		x = right -p +left;
    	else if(x < left - p*2)
    		x = left - p*2;
    	return x;
    }
    /**
     * Same clamp on the vertical axis: H 300, top 0 and bottom 1280 give -200 to 1180.
     */
    public int checkTop(int y,int H,int top,int bottom){
		int p = H/3;
    	if(y > bottom - p+top)
    		y = bottom -p +top;
    	else if(y < top - p*2)
    		y = top - p*2;
    	return y;
    }
    /**
     * Screen version of the clamp, keeping x between -w/3 and W - w/3. A 300-wide view on a
     * 720-wide screen may range from -100 to 620.
     */
    public int checkLeft(int x,int w){
		int p = w/3;
    	if(x>SystemSettings.getW()- p){
    		x = (int)(SystemSettings.getW()- p);
    	}else if(x<0 - p){
    		x = 0 - p;
    	}
    	return x;
    }
    /**
     * Vertical screen clamp: a 300-high view on a 1280-high screen may range from -100 to 1180.
     */
    public int checkTop(int y,int h){
		int p = h/3;
    	if(y>SystemSettings.getH() - p){
    		y = (int)(SystemSettings.getH() - p);
    	}else if(y<0 - p){
    		y = 0 - p;
    	}
    	return y;
    }
	 
    
    
    /**
     * Applies EditMode to the layout. Edit mode opens the tool bar with its slide, hides the swipe
     * view and enables date, category and cards. Browse mode clears the hint, shows the swipe view
     * and disables them. The tool button is hidden in both branches.
     */
    public void setEditMode(){
    	if(EditMode==true){
    		myEditText.setHint(getString(R.string.diary_default));

    		      			      			        			
        	    toolView.setVisibility(View.VISIBLE);
        		toolButton.setVisibility(View.GONE);
              			          	 	
             	    Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_left);
             	    toolView.setAnimation(slide);         	    
             	    slide.start();
             	    toolView.postInvalidate();
    		BrowserView.setVisibility(View.GONE);
    		toolButton.setVisibility(View.GONE);
    		
    		diaryCategoryText.setEnabled(true);
    		diaryDateText.setEnabled(true);
    		cardView[0].setEnabled(true);
	    	cardView[1].setEnabled(true);
	    	cardView[2].setEnabled(true);
	    	
    		myEditText.setFocusableInTouchMode(true);
    		myEditText.setFocusable(true);
	    	
	    	
    	}else{
    		myEditText.setHint(null);
    		BrowserView.setVisibility(View.VISIBLE);
    		toolButton.setVisibility(View.GONE);
    		
    		diaryCategoryText.setEnabled(false);
    		diaryDateText.setEnabled(false);
	  	    	
	    	
	    	cardView[0].setEnabled(false);
	    	cardView[1].setEnabled(false);
	    	cardView[2].setEnabled(false);          
    	}

    }
    public boolean istoolBarViewRun = false;
    /**
     * Records whether the tool bar was open when sticker mode began, so that HideStickerMode can
     * restore either the tool bar or the tool button.
     */
    public boolean istoolBarViewShow = false;
    
    /**
     * Undoes showStickerMode: it brings back the tool bar or the tool button, whichever was
     * showing, and hides the sticker bar.
     */
    private void  HideStickerMode(){
		if(istoolBarViewShow ==true){			
    		
			
				toolView.setVisibility(View.VISIBLE);
			
		}else{
			toolButton.setVisibility(View.VISIBLE);
		}
		stickerBarView.setVisibility(View.GONE);
		
    }
    /**
     * Swaps the tool bar, or the tool button, for the sticker bar and records which one was
     * showing. The save button starts with the back image until a sticker is added.
     */
    private void  showStickerMode(){
    	if(SystemSettings.getW()==1080)
    		stickerSaveButton.setImageResource(R.drawable.back_select_big);    	
    	else
    		stickerSaveButton.setImageResource(R.drawable.back_select);
		if(toolView.isShown()==true){
			istoolBarViewShow =true;
			toolView.setVisibility(View.GONE);
		}else{
			istoolBarViewShow =false;
			toolButton.setVisibility(View.GONE);
		}
		stickerBarView.setVisibility(View.VISIBLE);
		
    }
    /**
     * Returns the recent-sticker name in 1-based slot index, or "" when the slot is empty.
     */
    public String getCurrentUri(int index){
        SharedPreferences prefs = getSharedPreferences("Preference", MODE_PRIVATE);

        return prefs.getString("sticker_diary_"+(index), "");        
    }
    
    private void goToStickerBook(){
    	Intent intent = new Intent();       	 
        intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.sticker.StickerBookActivity");
	    startActivityForResult(intent,CALL_STICKER_BOOK);
	    
    }
    /**
     * Color picker for the selected text sticker. It starts from the inline editor's color, and
     * each pick updates both the editor and tmpView.
     */
    public void stickercolorPickerShow(){	
	
		ColorPickerDialog d= new ColorPickerDialog(this,
   			        new ColorPickerDialog.OnColorChangedListener() {
				   public void colorChanged(int color) {
   				        myText.setTextColor(color);
    			        myText.postInvalidate();
    			        
    			        tmpView.setTextColor(color);
    			        tmpView.postInvalidate();
   			        }

   			        public void ShapeChanged(int index, int Color){ 		            	 
   			        }
			        public void ShapeColorChanged(int Color) { 		            	 
			        }
			         
			         }, myText.getCurrentTextColor());
   			      d.getWindow();
   			      // The no-title feature has to be requested before setContentView, which is why
   			      // the layout is set afterwards.
   			      d.requestWindowFeature(Window.FEATURE_NO_TITLE);
   			      d.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
   			  
   			      if(SystemSettings.getW()==1080)
   			    	  d.setContentView( R.layout.color_picker_big);
   			    else
   			    	d.setContentView( R.layout.color_picker);
   			      
   			      // setColorPickView runs after the content view is set, since it works on the
   			      // chosen layout.
   			      d.setColorPickView();
   			      d.show();
    }
    
    /**
     * The same picker for the body text. saveContent stores the chosen color with the entry.
     */
    public void colorPickerShow(){	
    	  ColorPickerDialog d= new ColorPickerDialog(this,
    			        new ColorPickerDialog.OnColorChangedListener() {
    				   public void colorChanged(int color) {
    				        myEditText.setTextColor( color);
    			        }

    			        public void ShapeChanged(int index, int Color){ 		            	 
    			        }
    			        public void ShapeColorChanged(int Color) { 		            	 
    			        }
    			         
    			         }, myEditText.getCurrentTextColor());
    			      d.getWindow();
    			      d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			      d.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
    			  
    			      if(SystemSettings.getW()==1080)
    			    	  d.setContentView( R.layout.color_picker_big);
    			    else
    			    	d.setContentView( R.layout.color_picker);
    			      
    			      d.setColorPickView();
    			      d.show();
    }
  
    
    
    



	/**
	 * Category names and colors from queryEventCategory, index-aligned. categoryDialog and
	 * loadCategory both rely on the same index.
	 */
	String[] items ;
	int[] itemsColor;

    /**
     * Asks whether to save before leaving. OK saves the text, stickers and cards in that order and
     * closes; Cancel closes without saving. The index argument is not read.
     */
    public void showSaveAlertDialog(int index){
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.diary_alert_save);

	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   if(diary_ID.compareTo("-1")!=0){
	        		   // For an existing entry, saveContent returns true and that flag goes to
	        		   // saveCards. A new entry passes false.
	        		   boolean updateData = saveContent();
	                   saveSticker();
	                   saveCards(updateData);
	                   Toast.makeText(mContext, R.string.diary_update_toast, Toast.LENGTH_LONG).show();
	               }else{
	                   saveContent();
	                   saveSticker();
	                   saveCards(false);
	                   Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show();
	               }
	        	   backToLastActivity(null);
	        	   
	           }
	       });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {                                                                                                                                       
	           public void onClick(DialogInterface dialog, int which) {                                                                                                                             
	        	   backToLastActivity(null);

	           }                                                                                                                            
		});
		
		AlertDialog alert = builder.create();
		alert.show();

    }
    /**
     * On OK the entry is deleted and its sticker views are removed. deleteContent has already
     * called finish, so this cleanup runs while the activity is closing.
     */
    public void showDeleteAlertDialog(int index){
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_title);
		

        
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	  deleteContent();
        		  for (int i=0;i < stickerID.size();i++){
        				View sticker = findViewById(stickerID.get(i)); 
      				mLayout.removeView(sticker);
				  }
        		  stickerID.clear();
        		  stickerRectView.setVisibility(View.GONE);
        		  deleteImage.setVisibility(View.GONE);
	           }
	       });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {                                                                                                                                       
	           public void onClick(DialogInterface dialog, int which) { 

	           }                                                                                                                            
		});
		
		AlertDialog alert = builder.create();
		alert.show();

    }
    
    /**
     * Saves without asking and returns the entry's date to the caller as a "selectDate" list of
     * year, month and day.
     */
    public void showUpdateAlertDialog(int index){

       
        Intent intent = new Intent();
        ArrayList<Integer> selectDate = new ArrayList<Integer>();
        selectDate.add(current_year);
        selectDate.add(current_month);
        selectDate.add(current_day);
       
        Bundle b = new Bundle();
        b.putIntegerArrayList("selectDate", selectDate);
        intent.putExtras(b);
        if(diary_ID.compareTo("-1")!=0){
     	   boolean updateData = saveContent();
            saveSticker();
            saveCards(updateData);
            Toast.makeText(mContext, R.string.diary_update_toast, Toast.LENGTH_LONG).show();
            backToLastActivity(intent);
        }else{
            saveContent();
            saveSticker();
            saveCards(false);
            Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show();
            backToLastActivity(intent);
        }



    }
    
	/**
	 * Copies each card's position, image and the rotation and zoom from its tag into the
	 * background, then saves it. A card whose image could not be shown has no tag and keeps the
	 * background's data. The screen size is refreshed first, as in saveSticker.
	 */
	public void saveCards(boolean updateData){
		for(int i=0;i<mBackgroundBase.getCardInfos().size();i++){
			CalendarStickerInfo tag = (CalendarStickerInfo) cardView[i].getTag(cardView[i].getId());
			if(tag==null)
				continue;
			float degree = tag.getDegrees();
			float zoom =tag.getZoom();
			// Card positions are taken from each card view's current left and top.
			CardInfo info = new CardInfo(cardView[i].getLeft(),cardView[i].getTop());
			
			info.setStickerIndex(cardView[i].getStickerIndex());
			info.setImgUri(cardView[i].getUri());
			info.setDegrees(degree);
			info.setZoom(zoom);
			mBackgroundBase.setCardInfo(i, info);
		}
		
		DisplayMetrics dm=new DisplayMetrics();
	  	getWindowManager().getDefaultDisplay().getMetrics(dm);
	  	SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
		mBackgroundBase.saveData(diary_ID,currentBackground,updateData);
		
	}
    private void updateDisplay() {
    	String stringYMD = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
    	diaryDateText.setText(stringYMD);
    }
    
    /**
     * DatePicker months are 0-based, so one is added to keep current_month 1-based; onCreateDialog
     * subtracts it again.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    current_year = year;
                    current_month = monthOfYear+1;
                    current_day = dayOfMonth;
                    updateDisplay();
                }
            };
    static final int DATE_DIALOG_ID = 0;
    
    
    /**
     * Android keeps the dialog built here and shows it again on later showDialog calls with the
     * same id.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener, current_year, current_month - 1, current_day);
	    }
		return null;

    }
    
    /**
     * Returns true when the package manager finds the package name; NameNotFoundException means
     * the package is not installed.
     */
    private boolean isAppInstalled(String uri)
    {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    } 
    /**
     * Offers the share actions. When any of three listed packages is installed, an extra first
     * item calls shareFaceBook, so the item indexes differ by one between the two branches. The
     * other items save the page image with saveToSDAction and then show a toast, open an email
     * chooser, or run shareAction.
     */
    public void selectShareDialog(){
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share);
		boolean isInstalled = true;
		
    	final String facebook = getResources().getString(R.string.fb);
    	isInstalled = false;
		if(isAppInstalled("com.facebook.katana"))isInstalled = true;
		else{
			if(isAppInstalled("com.facebook.orca"))isInstalled = true;
			else if(isAppInstalled("com.facebook.android"))isInstalled = true;
		}	
		

		
		final String SavePhoto = getResources().getString(R.string.diary_save_photo);
		final String mailTitle = getResources().getString(R.string.mail_word);		
		
		
    	
    	
		
		if(isInstalled==true){
			final String shareName = getResources().getString(R.string.diary_share_more);
			builder.setItems(new String[] {facebook,SavePhoto,mailTitle,shareName}, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item==0){
			    		// The saved path is passed along; shareFaceBook returns without doing
			    		// anything when the save failed and the path is null.
			    		String tmpPath = saveToSDAction();
				    	shareFaceBook(mContext,"",tmpPath);
			    	}else if(item==1){
			    		if(saveToSDAction()!=null)
	  			      		Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show(); 
			    		else
			    			Toast.makeText(mContext, R.string.diary_save_photo_error, Toast.LENGTH_LONG).show();
	  			    }else if(item==2){
	  			    	
	  			    	String path =saveToSDAction();
	  			    	if(path==null){
	  			    		Toast.makeText(mContext, R.string.diary_save_photo_error, Toast.LENGTH_LONG).show();
	  			    		return;
	  			    	}
	  			    	File file = new File(path);
	  			    	// The attachment Uri is rebuilt from the file name under /sdcard/pritara,
	  			    	// not taken from the returned path.
	  			    	SendWithEmail(mContext, "", getString(R.string.mail_title_android), "file:///sdcard/pritara/"+file.getName());
	  			    	
	  			    }else{
	  			    	shareAction();
	  			    }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			final String shareName = getResources().getString(R.string.diary_share_more);
			builder.setItems(new String[] {SavePhoto,mailTitle,shareName}, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	 if(item==0){
				    	if(saveToSDAction()!=null)
		  			      Toast.makeText(mContext, R.string.diary_save_toast, Toast.LENGTH_LONG).show(); 
				    	else
				    		Toast.makeText(mContext, R.string.diary_save_photo_error, Toast.LENGTH_LONG).show();
				    }else if(item==1){
				    	
				    	String path =saveToSDAction();
				    	if(path==null){
				    		Toast.makeText(mContext, R.string.diary_save_photo_error, Toast.LENGTH_LONG).show();
				    		return;
				    	}
				    	File file = new File(path);
				    	SendWithEmail(mContext, "", getString(R.string.mail_title_android), "file:///sdcard/pritara/"+file.getName());
				    	
				    }
				    else{
				    	shareAction();
				    }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
    }
    
	/**
	 * Sends through any app that takes ACTION_SEND, with a preset recipient. The later setType
	 * replaces message/rfc822 with image/jpeg, so the chooser lists apps that accept JPEG images.
	 */
	public void SendWithEmail(Context context,String message,String title,String path){
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        String[] recipients=new String[]{"feedback@mail.example"};

        
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        i.putExtra(android.content.Intent.EXTRA_TEXT, message);
        if(path!=null){
           i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(path));        	
        }
        i.setType("image/jpeg");
   	 	context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.diary_send_email_title))); 
	}
	/**
	 * Starts an activity in this app by class name, with the message and the file path. A
	 * RESULT_OK comes back under CALL_FACEBOOK and grants the award.
	 */
	public void shareFaceBook(Context context,String message,String path){
		if(path==null)return;
        Intent i = new Intent();        
        i.setClassName("com.pritara.Catlendar", "com.facebook.android.SharingActivity");
        
        i.putExtra("message", message);
        i.putExtra("filename", path);  
   	 	startActivityForResult(i,CALL_FACEBOOK);
    	
	}	
    /**
     * Captures mLayout as a JPEG. It hides the tool bar, buttons, delete icon, frame and hint,
     * takes the drawing cache and writes catlendar_<millis>.jpg under /pritara at quality 90. It
     * then restores the controls and asks the media scanner to index the file. Returns the path,
     * or null when writing fails.
     */
    public String saveToSDAction(){
        AbsoluteLayout mLayout = this.mLayout;
    	
        toolView.setVisibility(View.GONE);
    	saveButton.setVisibility(View.GONE);
    	backButton.setVisibility(View.GONE);
    	deleteImage.setVisibility(View.GONE);
    	stickerRectView.setVisibility(View.GONE);
    	
    	myEditText.setHint(null);
		myEditText.setFocusable(false);
		myEditText.setFocusableInTouchMode(false);		
	
        mLayout.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new bitmap, since the view manages its cache bitmap
        // itself.
        Bitmap CacheBitmap = Bitmap.createBitmap(mLayout.getDrawingCache()); 
    	
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	String dirPath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";
    	
    	File dir = new File(dirPath+"catlendar"+"_"+System.currentTimeMillis()+".jpg");
    	
        try {
                FileOutputStream fos = new FileOutputStream(dir);
                if(!CacheBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) throw new IOException("JPEG not written");
                fos.close();
           } catch (Exception e) {
                e.printStackTrace();
                dir = null;
           }
           if(Build.VERSION.SDK_INT < 16) {
        	   CacheBitmap.recycle();
         }


         
    	myEditText.setFocusable(true);
		myEditText.setFocusableInTouchMode(true);
		myEditText.setHint(getString(R.string.diary_default));
		// The tool bar, save and back buttons are shown again whatever their state was before the
		// capture.
		toolView.setVisibility(View.VISIBLE);
    	saveButton.setVisibility(View.VISIBLE);
    	backButton.setVisibility(View.VISIBLE);

    	if(dir!=null)
    	MediaScannerConnection.scanFile(this, new String[] { dir.toString() }, null,
    	        new MediaScannerConnection.OnScanCompletedListener() {
    	        public void onScanCompleted(String path, Uri uri) {
    	            Log.i("ExternalStorage", "Scanned " + path + ":");
    	            Log.i("ExternalStorage", "-> uri=" + uri);
    	        }
    	});    	
        
    	return dir==null ? null : dir.toString();
    	
    }
    /**
     * Hides the same controls as saveToSDAction around shareWithEmail, so that they do not appear
     * in the shared image.
     */
    public void shareAction(){
        AbsoluteLayout mLayout = this.mLayout;    	

        toolView.setVisibility(View.GONE);
    	saveButton.setVisibility(View.GONE);
    	backButton.setVisibility(View.GONE);
    	deleteImage.setVisibility(View.GONE);
    	stickerRectView.setVisibility(View.GONE);
    	
    	
    	myEditText.setHint(null);
		myEditText.setFocusable(false);
		myEditText.setFocusableInTouchMode(false);
		shareWithEmail(mLayout,"");

		myEditText.setFocusable(true);
		myEditText.setFocusableInTouchMode(true);
		myEditText.setHint(getString(R.string.diary_default));
        
        toolView.setVisibility(View.VISIBLE);
    	saveButton.setVisibility(View.VISIBLE);
    	backButton.setVisibility(View.VISIBLE);
    	
    }    
    
    /**
     * Makes sure /pritara exists, then deletes the files made for diary stickers, cards and user
     * stickers. loadSticker can rebuild sticker files from their copies in store_image.
     */
    public static void deleteTrashFile(Context context){
    	File externalStorageDirectory =null;
    	try {
    		// When the card is removed, a toast is shown and the method returns without touching
    		// any file.
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
    			Toast.makeText(context, R.string.sdcard_alert, Toast.LENGTH_LONG).show(); 
        	} else
        		externalStorageDirectory = Environment.getExternalStorageDirectory();

    	}catch(Exception e){
    		
    	}
    	if(externalStorageDirectory==null)return;
    	
    	String dirPath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/";
    	
    	File appDir = new File(dirPath+"pritara/");
    	if(!appDir.exists())appDir.mkdirs();
    	
        File[] sdcard = externalStorageDirectory.listFiles();
        // Only a folder named pritara at the top level of external storage is scanned.
        for (File file : sdcard) { 
            if (file.isDirectory() && file.getName().compareTo("pritara")==0) { 
            	File[] files = file.listFiles();
                for (File file2 : files) { 
                	if(file2.getName().contains("diarysticker_")||
                			file2.getName().contains("diarycard_")||
                			file2.getName().contains("usersticker_")){
                		Log.d("com.pritara.Catlendar.DiaryEditActivity", "..........................ok " + file2.getName());
                        file2.delete(); 
                	}

                }
                
            }
        }

		
        StickerBookActivity.getDBSticker(context);
    	
    }
    /**
     * Clears sticker rows still tied to diary id -1 before closing, so stickers from an unsaved
     * diary do not outlive it. The result is RESULT_OK.
     */
    public void backToLastActivity(Intent intent){
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("diarySticker"); 
        dbHelper.createTable();
        // drop stickers that were never attached to a saved diary
        String args ="( Diary_ID == '-1' )";
        dbHelper.deleteUseCommand(args);    
        dbHelper.close();
        
    	setResult(RESULT_OK,intent);
        finish();    	
    }
    /**
     * Handles every child activity result. The ad is closed first when the calendar setting or
     * purchased ad removal is on. Photos arrive as a chain: the gallery or camera step leaves the
     * image in mFileTemp, startCropImage runs CropImage on it, and the crop result is scaled,
     * saved to callpath and routed by PHOTO_MODE.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) { 
        super.onActivityResult(requestCode, resultCode, returnedIntent); 
        if((CalendarSettings.getCalendar(this) || BuySettings.removeAds) && mAdMobPlugin!=null){
        	mAdMobPlugin.closeAd();
        }
        Log.d("------------------", "requestCode:"+requestCode+",resultCode:"+resultCode);

        switch(requestCode) { 
        // RESULT_OK: the current stickers are saved first, then the chosen one is added and
        // moved to the front of the recent list. RESULT_BACK only saves and refreshes.
        case CALL_STICKER_BOOK:  
        	// The data Uri and the "stickerIndex" extra must be present on RESULT_OK; addSticker
        	// needs both.
        	if(resultCode == RESULT_OK){
        		saveSticker();
        		stickerTouch=true;

                Uri uri=returnedIntent.getData();
               	int x =returnedIntent.getIntExtra("x", 0);
               	int y =returnedIntent.getIntExtra("y", 0);
               	String StickerIndex =returnedIntent.getStringExtra("stickerIndex");
		    	addSticker(uri, StickerIndex, x, y);
		    	saveCurrentUseSticker(StickerIndex);
		    	loadCurrentUseSticker();
        	}else if(resultCode == StickerBookActivity.RESULT_BACK){        		
        		saveSticker();
        		deleteImage.setVisibility(View.GONE);
        		stickerRectView.setVisibility(View.GONE);
        		loadCurrentUseSticker();
        	}
	        
	        break;

        case CALL_CHANGE_BG:  
        	// The chosen index replaces currentBackground and the cards are rebuilt. For a saved
        	// entry they load from that background's stored data.
        	if(resultCode == RESULT_OK){
	           	int bgNum =returnedIntent.getIntExtra("bgNum",0);
	           	currentBackground =returnedIntent.getIntExtra("bgIndex",1);
	           	loadBackgroud(false);
	           	
    	        
        	}
        	break;
	        
	    case CALL_FACEBOOK:
	    	if(resultCode == Activity.RESULT_OK) {
	    		Log.d("xxxxxxxxxxxxxxxx","award 500");
	    		// A successful share records the award through BuySettings and shows the earn
	    		// dialog.
	    		BuySettings.setDiaryAddAward(mContext);
	    		showEarnDialog();

	        }	    		
	    	break;

        // A gallery pick is copied byte for byte into mFileTemp, the file CropImage works on. Any
        // failure, including a cancelled pick with no intent, is only logged.
        case REQUEST_CODE_GALLERY:  

			try {
		            if(mFileTemp == null){
		            	Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
		            	return;
		            }
		            InputStream inputStream = getContentResolver().openInputStream(returnedIntent.getData());
		            FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
		            copyStream(inputStream, fileOutputStream);
		            fileOutputStream.close();
		            inputStream.close();
		 
		            startCropImage();
		 
		        } catch (Exception e) {
		            Log.e("catlendar", "Error while creating temp file", e);
		        }
			
			
			break;
	        
        case REQUEST_CODE_TAKE_PICTURE:
        	// The camera wrote straight into mFileTemp through EXTRA_OUTPUT, so only the crop step
        	// is left.
        	if(resultCode == Activity.RESULT_OK)
        		startCropImage();
            break;
 
        case REQUEST_CODE_CROP_IMAGE:
            // A cancelled crop returns no intent or no image-path, and nothing else happens.
            if(returnedIntent == null){
                return;
            }
            String path = returnedIntent.getStringExtra("image-path");
            if(path == null){
                return;
            }
            String path2 = callpath;
            
            Bitmap phototmp = null;
            try{
    		// The cropped image is decoded from mFileTemp, whose path CropImage was given as
    		// image-path. An empty or undecodable result shows an error toast.
    		phototmp = BitmapFactory.decodeFile(mFileTemp.getPath());
            }catch( Exception  e)
            {
            	phototmp = null;
            }
            if (phototmp == null || phototmp.getWidth()==0 || phototmp.getHeight() == 0){
            	Toast.makeText(DiaryEditActivity.this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
            	return;
            }
            
            if (phototmp != null){	
            	Log.d("xxxxxxxxxxxxxxxx", "phototmp != null.........");
        	BitmapFactory.Options options = new BitmapFactory.Options();

        	options.inJustDecodeBounds = true;
              	
        	  DisplayMetrics dm=new DisplayMetrics();
        	  getWindowManager().getDefaultDisplay().getMetrics(dm);
        	  float density  = dm.density;	
        	if ( SystemSettings.getW() >= 720 && density >=2){
        		if(SystemSettings.getW()==1080){
        		options.inSampleSize = 8;
        		}
        	}else{
        		options.inSampleSize = 2;

        	}
        	
        	BitmapFactory.decodeFile(path2, options);       	

        	int w=phototmp.getWidth();
        	int h=phototmp.getHeight();
        	
        	Log.d("xxxxxxxxxxxxxxxx", "width........."+w);
        	Log.d("xxxxxxxxxxxxxxxx", "height........."+h);
        	
        	if(w>h){        	
        		if(SystemSettings.isHD==false){
        			w = w/2;
        			h = h/2;
        		}
        		
        	}else{
        		if(SystemSettings.isHD==false){
        			w = w/2;
        			h = h/2;
        		}
        	}
        	// For a card, the target size becomes the card view's current size, replacing the
        	// halved size. As a sticker, a 1200x900 photo on a non-HD screen becomes 600x450.
        	if(currentIndex!=-1){
        		w=cardView[currentIndex].getWidth();
        		h=cardView[currentIndex].getHeight();
        	}
        	
        	Bitmap bitmap2;         	
        	 // Scaling ignores the aspect ratio; for cards, startCropImage has already cropped to
        	 // the card's width-to-height ratio.
        	 bitmap2 = Bitmap.createScaledBitmap(phototmp, w, h, false);
        	 
        	 // saveDBImage writes JPEG because callpath ends in .jpg, and below API 16 it also
        	 // recycles bitmap2.
        	 saveDBImage(bitmap2, path2);
        	if(Build.VERSION.SDK_INT < 16) {
        		phototmp.recycle();
        	} 
           }
            // The Uri points at callpath's file name under /sdcard/pritara, where saveDBImage has
            // just written it.
            Uri uri = Uri.parse("file:///sdcard/pritara/"+new File(path2).getName());                   	
            MediaScannerConnection.scanFile(mContext,     
                    new String[] { callpath }, new String[] { "image/*" }, null);  
            // Card modes replace the card image in place at its current position. Sticker modes
            // enter sticker mode and add the photo as a new sticker.
            switch (PHOTO_MODE){
            case CALL_CARD_CAMERA:
            	    	
            	// The width and height of 0 are not read by setCardInfo. Zoom 0 and rotation 0
            	// show the scaled photo at its saved size.
            	setCardInfo(uri, cardCameraIndex, 0, 0,cardView[currentIndex].getLeft() ,cardView[currentIndex].getTop(),0,0,currentIndex,false);
	    		break;
            	
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
        		myEditText.setHint(null);
        		myEditText.setFocusable(false);
        		myEditText.setFocusableInTouchMode(false);
        		stickerBarView.setVisibility(View.VISIBLE);
            	toolView.setVisibility(View.GONE);
            	stickerTouch=true; 
            	// The name carries the diarysticker_ tag, so addSticker also writes its png and
            	// the store_image copy.
            	addSticker(uri,userCameraIndex,200,400);
     		    	 
            	
        		break;
            case CALL_CARD_GALLERY:
            	setCardInfo(uri, cardGalleryIndex, 0,0, cardView[currentIndex].getLeft() ,cardView[currentIndex].getTop(),0,0,currentIndex,false);
            	break;
            case CALL_GALLERY:
        		myEditText.setHint(null);
        		myEditText.setFocusable(false);
        		myEditText.setFocusableInTouchMode(false);
        		stickerBarView.setVisibility(View.VISIBLE);
            	toolView.setVisibility(View.GONE);
            	stickerTouch=true; 
            	addSticker(uri,userGalleryIndex,200,400);
    		    	 
            	break;

            }            
            
        	break;

        default:
        	break;
        }  
        
    }     
    /**
     * Starts CropImage on mFileTemp. The aspect ratio is the selected card's width and height, or
     * 1:1 for a sticker photo (currentIndex -1).
     */
    private void  startCropImage() {
    	if(mFileTemp == null){
    		Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
        	return;
    	}
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        if(currentIndex!=-1){
        intent.putExtra("aspectX", cardView[currentIndex].getWidth()); 
        intent.putExtra("aspectY", cardView[currentIndex].getHeight());
        }
        else{
        	intent.putExtra("aspectX", 1); 
            intent.putExtra("aspectY", 1);	
        }
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
        
    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
 
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
    /**
     * Points mFileTemp at the given name in external storage when it is mounted, and in the app's
     * private files directory otherwise.
     */
    public void setTmpFile(String path){
    	TEMP_PHOTO_FILE_NAME = path;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }
	/**
	 * Builds a new diarysticker_<millis> name, sets callpath to its .jpg under /pritara and
	 * mFileTemp to the same name, then returns callpath. The three sibling methods differ only in
	 * the tag and in the field they set.
	 */
	public String setUserCameraIndex(){
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	callpath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";
	     
    	userCameraIndex = "diarysticker_"+System.currentTimeMillis();
    	callpath = callpath+userCameraIndex+".jpg";

    	setTmpFile(userCameraIndex+".jpg");
    	return callpath;
	}
	/**
	 * Card photos use the diarycard_ tag, which deleteTrashFile also clears.
	 */
	public String setCardCameraIndex(){
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	callpath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";

    	cardCameraIndex = "diarycard_"+System.currentTimeMillis();
    	callpath = callpath+cardCameraIndex+".jpg";
    	
    	setTmpFile(cardCameraIndex+".jpg");
    	return callpath;
	}
	public String setCardGalleryIndex(){
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	callpath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";

    	cardGalleryIndex = "diarycard_"+System.currentTimeMillis();
    	callpath = callpath+cardGalleryIndex+".jpg";
    	
    	setTmpFile(cardGalleryIndex+".jpg");
    	return callpath;
	}
	public String setUserGalleryIndex(){
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	callpath = externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/";

    	userGalleryIndex = "diarysticker_"+System.currentTimeMillis();
    	callpath = callpath+userGalleryIndex+".jpg";
    	
    	setTmpFile(userGalleryIndex+".jpg");
    	return callpath;
	}
	/**
	 * currentIndex -1 marks the photo as a sticker, so cropping and scaling ignore the cards.
	 */
	public void callCamera(){
		
		currentIndex=-1;
		PHOTO_MODE = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
		doTakePhoto();
    }
	public void callGallery(){
		currentIndex=-1;
	 	PHOTO_MODE = CALL_GALLERY;
	 	doPickPhotoFromGallery();
    }
	/**
	 * The card versions keep the currentIndex set by the card touch listener.
	 */
	public void callCardCamera(){
		Log.d(DEBUG,"currentIndex = "+currentIndex);
		PHOTO_MODE = CALL_CARD_CAMERA;
		doTakePhoto();
    }
	public void callCardGallery(){
		Log.d(DEBUG,"currentIndex = "+currentIndex);
		PHOTO_MODE = CALL_CARD_GALLERY;
		doPickPhotoFromGallery();
    }
	
	public void doPickPhotoFromGallery() {
    	Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}
	/**
	 * Asks a camera app to write into mFileTemp when storage is mounted. If no camera app handles
	 * the request, a toast is shown instead.
	 */
	public void doTakePhoto() {
	    try {
	        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 
	        		          Uri.fromFile(mFileTemp) : InternalStorageContentProvider.CONTENT_URI);
	        intent.putExtra("return-data", true);
	        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	    } catch (ActivityNotFoundException e) {
	        Log.d("Catlendar", "cannot take picture", e);
	        Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Requests a crop through the system crop action. For a card on an HD screen, the longer side
	 * becomes DEFAULT_SIZE and the other keeps the card's ratio: a 300x200 card with DEFAULT_SIZE
	 * 250 gives 250x166. A sticker crop is DEFAULT_SIZE square.
	 */
	public void doCropPhoto(File f) {
	    try {
	
	        final Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(Uri.fromFile(f), "image/*");
	        intent.putExtra("crop", "true");
	        if(isUseCard==true){
		        int w=cardView[currentIndex].getWidth();
				int h =cardView[currentIndex].getHeight();
				if(SystemSettings.isHD==true){
					if(w>h){
						h = h*DEFAULT_SIZE/w;
						w=DEFAULT_SIZE;
					}else{
						w = w*DEFAULT_SIZE/h;	
						h=DEFAULT_SIZE;
					}
				}
		        intent.putExtra("aspectX",w);
		        intent.putExtra("aspectY",h);
				intent.putExtra("outputX",w);
		        intent.putExtra("outputY",h);
		        
	        }
	        else{
				intent.putExtra("aspectX",DEFAULT_SIZE);
		        intent.putExtra("aspectY",DEFAULT_SIZE);
				intent.putExtra("outputX",DEFAULT_SIZE);
		        intent.putExtra("outputY",DEFAULT_SIZE);
	        }
	        intent.putExtra("return-data", true);
	        startActivityForResult(intent, CROP_IMAGE);
	    } catch (Exception e) {
	        Toast.makeText(this, R.string.diary_takephoto_error, Toast.LENGTH_LONG).show();
	    }
	}
	
    /**
     * Chooses gallery or camera for a sticker photo. Either way, a fresh diarysticker_ name and
     * its paths are prepared before the request starts.
     */
    public void selectPhotoDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.diary_select_source);
    	final String select = getResources().getString(R.string.gallery);
    	final String camera = getResources().getString(R.string.selectphoto_camera);
		
        builder.setItems(new String[] { select,camera}, new android.content.DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface Dialog, int which){
    			
      			isUseCard=false;
      			if(which==0){
            			callpath = setUserGalleryIndex();
            			tmpPhotoFile = new File(callpath);
              		 	callGallery();
              		 	}else{
        			callpath = setUserCameraIndex();
            		 	tmpPhotoFile = new File(callpath);
            		 	callCamera();	
              		 	}
      		
      		}

      	});
          	  AlertDialog alertDialog2 = builder.create();
          	  alertDialog2.show();
    }
    /**
     * Same choice for a card photo. It sets isUseCard and uses diarycard_ names, and the card
     * chosen by the touch listener receives the result.
     */
    public void selectCardPhotoDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.diary_select_source);
    	final String select = getResources().getString(R.string.gallery);
    	final String camera = getResources().getString(R.string.selectphoto_camera);
		
        builder.setItems(new String[] { select,camera}, new android.content.DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface Dialog, int which){
    		
          		isUseCard=true;
          		if(which==0){
          			callpath = setCardGalleryIndex();
          			tmpPhotoFile = new File(callpath);
          			callCardGallery();
          		 	}else{
        			callpath = setCardCameraIndex();
        		 	tmpPhotoFile = new File(callpath);
        		 	callCardCamera();	
          		 	}
              		Log.d("xxxxxxxxxxxxxxxxxxxxx","callpath="+callpath);

          		
          		
          		}

          	});
              	  AlertDialog alertDialog2 = builder.create();
              	  alertDialog2.show();
		
    }
    /**
     * Writes bitmap to the path as JPEG when the name contains .jpg and as PNG when it contains
     * .png, both at quality 100. A null bitmap leaves an empty file. Below API 16 the bitmap is
     * recycled afterwards, so callers must not use it again.
     */
    public static void saveDBImage(Bitmap bitmap,String diaryImage){
    	
    	  File f2=new File(diaryImage);

        try {
            OutputStream fOut = new FileOutputStream(f2);
            if (bitmap!= null){
            	if(diaryImage.contains(".jpg"))
            		bitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
            	if(diaryImage.contains(".png"))
            		bitmap.compress(Bitmap.CompressFormat.PNG,100, fOut);
            }
               else
                Log.i("CACHE_BITMAP", "DrawingCache=null"); 

            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(bitmap!=null && Build.VERSION.SDK_INT < 16) {
    	   bitmap.recycle();
        } 
    	
    }
    
    /**
     * Like saveDBImage, but always writes JPEG at quality 100.
     */
    public void saveToSDCard(Bitmap bitmap,String diaryImage){
        File f2=new File(diaryImage);
        try {
            OutputStream fOut = new FileOutputStream(f2);
            if (bitmap!= null)
            	bitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
               else
                Log.i("CACHE_BITMAP", "DrawingCache=null"); 

            fOut.flush();
            fOut.close();
            if(bitmap!=null && Build.VERSION.SDK_INT < 16) {
        	   bitmap.recycle();
         } 

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
   
    

    /**
     * Shows the coin award message, with 500 put in place of "xxxx" in the string.
     */
    private void showEarnDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.buy_getcoin).replace("xxxx",String.valueOf(500)));

	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
			     
	           }
	       });

	    builder.create();
	    builder.show();

    }
    /**
     * The back key closes through backToLastActivity without the save prompt that the back button
     * gives. The key event is also passed on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		backToLastActivity(null);
    	}
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Writes the view's drawing cache to share.jpg under /pritara, replacing any earlier file, and
     * opens a chooser to send it. path is sent as the message text.
     */
    protected void shareWithEmail(View view,String path) {
        view.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache()); 
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
    	File dir = new File(externalStorageDirectory.getParent()+"/"+externalStorageDirectory.getName()+"/pritara/share.jpg");  
    	
        try {
                FileOutputStream fos = new FileOutputStream(dir);
                if(!b.compress(Bitmap.CompressFormat.JPEG, 90, fos)) throw new IOException("JPEG not written");
                fos.close();
           } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.diary_save_photo_error, Toast.LENGTH_LONG).show();
                return;
           }
           if(Build.VERSION.SDK_INT < 16) {
        	   b.recycle();
         }
    	String subject = getResources().getString(R.string.mail_title_share);
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, path);
        i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/pritara/share.jpg"));
        i.setType("image/jpeg");
   	 	startActivity(Intent.createChooser(i, getResources().getString(R.string.select)));
    }     	

	/**
	 * Opens the purchase screen by class name, passing the tab to show.
	 */
	public void goToInApp(int tab){
        Intent	intentToDisplay = new Intent();
	    intentToDisplay.setClassName("com.pritara.Catlendar","com.pritara.CalendarCore.inappv3.BuyActivity");
	    Bundle bundle=new Bundle();
	    bundle.putInt("show", tab);
	    intentToDisplay.putExtras(bundle);
	    startActivity(intentToDisplay); 
	}
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
        	Toast.makeText(this,"landscape",Toast.LENGTH_SHORT).show();
        } 
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { 
        	Toast.makeText(this,"portrait",Toast.LENGTH_SHORT).show();
        }            
    }

    /**
     * Maps the three card view ids to 0, 1 and 2, and any other id to -1.
     */
    private int getCardIndex(int id){
    	int index;
    	switch(id){
    	case R.id.diary_card_view1:
    		index = 0;
    		break;
    	case R.id.diary_card_view2:
    		index = 1;
    		break;
    	case R.id.diary_card_view3:
    		index = 2;
    		break;
    	default:
    		index = -1;
    		break;
    	}
    	return index;
    }
    
    /**
     * Order matters here. The screen size and zoom factors go into SystemSettings before the
     * layout is chosen and any scaling happens. Views and listeners are set up before
     * queryEventCategory and the entry load, which use them. The recent stickers load last, after
     * UseSticker is filled.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       DisplayMetrics dm=new DisplayMetrics();
	   getWindowManager().getDefaultDisplay().getMetrics(dm);
	   SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
	   SystemSettings.setZoomSize();
	   float density  = dm.density;
       

       
       if(SystemSettings.getW()==1080)
    	   setContentView(R.layout.diary_edit_big);
       else
    	   setContentView(R.layout.diary_edit);
       
       // On screens at least 720 wide with density 2 or more, crops use 400 pixels at width 1080
       // and 250 otherwise; other screens keep 200.
       if ( SystemSettings.getW() >= 720 && density >=2){
       	if(SystemSettings.getW()==1080)
       		DEFAULT_SIZE = 400;
       	else
       		DEFAULT_SIZE = 250;
       }
       
       
       // The frame view is marked as a rectangle and given its own id, so it can be told apart
       // from real stickers.
       stickerRectView = (StickerImageView) findViewById(R.id.sticker_rect);
       stickerRectView.setRect(true);
       stickerRectView.setID(R.id.sticker_rect);

       Bitmap stickerRectBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.search_bg2);
       stickerRectView.setImageBitmap(stickerRectBitmap);

       
       // The intent must carry selectDate and diary_id. An existing entry also needs index,
       // ID_Array and startDateArray.
       Bundle extras = getIntent().getExtras(); 
       dateInfo = extras.getIntegerArrayList("selectDate");
	   current_year=dateInfo.get(0);
	   current_month=dateInfo.get(1);
	   current_day=dateInfo.get(2); 
	   callDiaryID = extras.getString("diary_id");
	   mContext=DiaryEditActivity.this;

	   diaryCategoryText= (TextView)findViewById(R.id.diary_category_textView);     
	   diaryDateText= (TextView)findViewById(R.id.diary_date_textView);
       backButton = (ImageView)findViewById(R.id.button_diary_back);
       saveButton = (ImageView)findViewById(R.id.button_diary_save);
       editButton = (ImageView)findViewById(R.id.button_diary_edit);
       toolButton = (ImageView)findViewById(R.id.button_diary_setting);
       stickerButton = (ImageView)findViewById(R.id.button_diary_sticker);
       cameraButton = (ImageView)findViewById(R.id.button_diary_camera);
       fontButton = (ImageView)findViewById(R.id.button_diary_font);
       changeBgButton = (ImageView)findViewById(R.id.button_diary_changebg);
       shareButton = (ImageView)findViewById(R.id.button_diary_share);
       deleteDiaryButton = (ImageView)findViewById(R.id.button_diary_delete);
       
       toolBackButton = (ImageView)findViewById(R.id.button_tool_back);
       categoryIcon = (ImageView)findViewById(R.id.edit_category_icon);
       
       stickerSaveButton  = (ImageView)findViewById(R.id.button_sticker_save);
       stickerMoreButton = (ImageView)findViewById(R.id.button_sticker_more);
       stickerBarView = (ViewGroup)findViewById(R.id.stickerbar_layout);
       BrowserView= findViewById(R.id.diary_browser_view);
       BrowserView.setOnTouchListener(mBrowserOnTouchListener);
      
       
       diaryBg = (ImageView)findViewById(R.id.diary_bg_layout);
       myEditText = (EditText)findViewById(R.id.diary_edit_textView);
       // At width 1080, the scaled line spacing is reduced by a further 45 pixels.
       if(SystemSettings.getW()==1080)
       {
       int spaceX =  (int)(getResources().getDimension(R.dimen.diary_edit_text_space)*SystemSettings.getZoomYSize()-45) ;
       myEditText.setLineSpacing(spaceX, 1*SystemSettings.getZoomYSize());
       }else
       {
       int spaceX =  (int)(getResources().getDimension(R.dimen.diary_edit_text_space)*SystemSettings.getZoomYSize()) ;
       myEditText.setLineSpacing(spaceX, 1*SystemSettings.getZoomYSize());
       }

       photoLocationText =(TextView)findViewById(R.id.diary_photo_place);

       
       toolButton.setOnClickListener(mOnClickListener);
       toolBackButton.setOnClickListener(mOnClickListener);
	    
       saveButton.setOnClickListener(mOnClickListener);
       editButton.setOnClickListener(mOnClickListener);
       backButton.setOnClickListener(mOnClickListener) ;

       
     
       saveButton.setOnClickListener(mOnClickListener);
       deleteDiaryButton.setOnClickListener(mOnClickListener);

       stickerButton.setOnClickListener(mOnClickListener);
       cameraButton.setOnClickListener(mOnClickListener);
       fontButton.setOnClickListener(mOnClickListener);
	   changeBgButton.setOnClickListener(mOnClickListener);
	   shareButton.setOnClickListener(mOnClickListener);
       diaryDateText.setOnClickListener(mOnClickListener);
       stickerSaveButton.setOnClickListener(mOnClickListener);
       stickerMoreButton.setOnClickListener(mOnClickListener);


       toolView= (ViewGroup)findViewById(R.id.diary_tool_view);
       mLayout= (AbsoluteLayout)findViewById(R.id.diary_ab_layout);
       diaryBottomView= (ImageView)findViewById(R.id.diary_bottom_view);
       diaryBottomView.setOnClickListener(mOnClickListener);
       stickerView = (ImageView)findViewById(R.id.sticker_bottom_view);
       stickerID = new ArrayList<Integer>();
       stickerLastTime = new ArrayList<Long>();
       stickerView.setOnTouchListener(mOnTouchListener);

       deleteImage = (ImageView)findViewById(R.id.button_diary_sticker_delete);
       deleteImage.setOnClickListener(mOnClickListener);

       textImage = (ImageView)findViewById(R.id.button_text);
       textImage.setOnClickListener(mOnClickListener);
       myText = (EditText)findViewById(R.id.my_edit_text);
       myText.setSingleLine();
       // Each change resets the length limit from the selected sticker's maximum and copies the
       // text into that sticker.
       myText.addTextChangedListener(new TextWatcher() {
           public void afterTextChanged(Editable s) {

           }

           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           public void onTextChanged(CharSequence s, int start, int before, int count) {
        	   
        	   InputFilter[] FilterArray= new InputFilter[1];
        	   FilterArray[0] = new InputFilter.LengthFilter(tmpView.getMaxLength());
        	   myText.setFilters(FilterArray);
        	   
        	   tmpView.setText(myText.getText().toString());
           }
       });
       
       
       
       
       // The inline editor is taken out of the layout until a text sticker is edited.
       mLayout.removeView(myText);
       diaryCategoryText.setTextColor(Color.BLACK);
       diaryDateText.setTextColor(Color.BLACK);
       diaryDateText.setText(Constant.convertToYYYY_MM_DD(current_year,current_month,current_day));
       diaryCategoryText.setOnClickListener(mOnClickListener);
       diaryCategoryText.setFocusableInTouchMode(false);
       myEditText.setOnClickListener(mOnClickListener);
       myEditText.setFocusableInTouchMode(false);
       cardView = new StickerImageView[3];
       cardView[0] = (StickerImageView)findViewById(R.id.diary_card_view1);
       cardView[0].setOnTouchListener(mCardOnTouchListener);
       cardView[0].setOnClickListener(mOnClickListener);
       
       cardView[1] = (StickerImageView)findViewById(R.id.diary_card_view2);
       cardView[1].setOnTouchListener(mCardOnTouchListener);
       cardView[1].setOnClickListener(mOnClickListener);
       
       cardView[2] = (StickerImageView)findViewById(R.id.diary_card_view3);
       cardView[2].setOnTouchListener(mCardOnTouchListener);
       cardView[2].setOnClickListener(mOnClickListener);
       
        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        queryEventCategory();
        
        
        // A diary id other than "-1" opens that entry in browse mode; otherwise a blank entry
        // opens in edit mode.
        if(callDiaryID.compareTo("-1")!=0){
           	diary_ID= callDiaryID;
           	current_index= extras.getInt("index");
           	IDArrayList = extras.getStringArray("ID_Array");
           	startdateArrayList = extras.getStringArrayList("startDateArray");
        	EditMode =false;
        	saveButton.setVisibility(View.GONE);
        	editButton.setVisibility(View.VISIBLE);      	
        	setOldSettings();
       }else{
           	diary_ID= "-1";
           	EditMode = true;
        	saveButton.setVisibility(View.VISIBLE);
        	editButton.setVisibility(View.GONE);
        	Drawable toolDrawable;
            if(SystemSettings.getW()==1080)
            	toolDrawable = getResources().getDrawable(R.drawable.more_tool_big);
            else
            	toolDrawable = getResources().getDrawable(R.drawable.more_tool);

           	initSettings();

       }

       mLayout.setBackgroundColor(Color.WHITE);
       



       UseSticker[0] = (ImageView)findViewById(R.id.button_sticker_use_1);
       UseSticker[1] = (ImageView)findViewById(R.id.button_sticker_use_2);
       UseSticker[2] = (ImageView)findViewById(R.id.button_sticker_use_3);
       UseSticker[3] = (ImageView)findViewById(R.id.button_sticker_use_4);
       UseSticker[0].setOnClickListener(mOnClickListener);
       UseSticker[1].setOnClickListener(mOnClickListener);
       UseSticker[2].setOnClickListener(mOnClickListener);
       UseSticker[3].setOnClickListener(mOnClickListener);
   	 loadCurrentUseSticker();
   	 
 	    
	   	BuySettings.loadDB(this);

	   	// Ads show only when neither the calendar setting nor the purchased ad removal is on. The
	   	// banner is offset by the height of the tool drawable.
	   	if( CalendarSettings.getCalendar(this)==false&& BuySettings.removeAds==false){
          this.mAdMobPlugin = new AdMobPlugin(this);
          mAdMobPlugin.initLayout(1);
          String id = "ca-app-pub-0000000000000000/0000000000";
          Drawable toolDrawable;
          if(SystemSettings.getW()==1080)
          	toolDrawable = getResources().getDrawable(R.drawable.more_tool_big);
          else
        	toolDrawable = getResources().getDrawable(R.drawable.more_tool);
          int h = toolDrawable.getIntrinsicHeight();
          String adIndex = "pc";
          this.mAdMobPlugin.showBanner(id,"","","SB",adIndex,0,h);		
	   	}else{
	   		if(this.mAdMobPlugin!=null)
	   			mAdMobPlugin.closeAd();
	   	}
		    
    }
}
