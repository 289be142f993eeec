package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Show previews of all 12 months' background images and allow users to change or take photos
 *
 */
public class SelectBackgroundActivity extends Activity{

	/** for logging */
	public static final String DEBUG = "com.pritara.CalendarCore.settings.SelectBackground";

	Context mContext;

	ImageView backButton;			//back button

	public final int CALL_CHANGE_BG = 3;		//change background

	public final int CALL_IN_APP = 1;	//show inApp purchase window

	/**
	 * This is a 1-based month from 1 to 12, and 0 until a tile is tapped. It is used as the
	 * preference key and, minus one, as the array index.
	 */
	int selectBgMonth = 0;				//the month selected

	ViewGroup mLayout;					//main layout
	ViewGroup[] backgroundButton;		//12 background view objects

	ImageView[] default_background;		//12 background previews
	ImageView[] lock_background;		//12 lock under each background preview button

	ImageView buyView;					//go to inApp button

	/**
	 * Request codes must stay distinct from CALL_IN_APP (1), CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
	 * (2), CALL_CHANGE_BG (3) and CALL_GALLERY (5), because onActivityResult switches on them.
	 */
	private static final int CROP_IMAGE = 66;		//crop photo action
	private static final int CAMERA_IMAGE = 77;		//take photo action
	private File tmpPhotoFile;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()){
			case R.id.setting_background_back:					//back button

				backToLastActivity();
				break;

			// Months 1 to 3 always open the picker. Months 4 to 12 are gated below.
			case R.id.select_layout_01:							//use button0 as a button

				selectBgMonth = 1;
				goToSelectBackground();
				break;
			case R.id.select_layout_02:							//use button1 as a button

				selectBgMonth = 2;
				goToSelectBackground();
				break;
			case R.id.select_layout_03:							//use button2 as a button

				selectBgMonth = 3;
				goToSelectBackground();
				break;
			case R.id.select_layout_04:							//use button3 as a button

				// A locked month sends the user to the purchase screen unless either the calendar
				// purchase or the openCalendarBg flag is set.
				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 4;
					goToSelectBackground();
					// This break leaves the switch. The one after the if is reached only from the
					// purchase path.
					break;
				}
				break;
			case R.id.select_layout_05:							//use button4 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 5;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_06:							//use button5 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 6;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_07:							//use button 6 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 7;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_08:							//use button 7 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 8;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_09:							//use button 8 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 9;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_10:							//use button 9 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 10;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_11:							//use button 10 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 11;
					goToSelectBackground();
					break;
				}
				break;
			case R.id.select_layout_12:							//use button 11 as a button

				if(!CalendarSettings.getCalendar(mContext)&&
						!BuySettings.openCalendarBg){

					goToInApp();
				} else {
					selectBgMonth = 12;
					goToSelectBackground();
					break;
				}
				break;

			}

		}
	};

	/** ******************** Change picture ************************* **/
	private final int Photo_W = 480;		//image width
	/**
	 * 480 by 198 serves as both the crop aspect ratio and the crop output size.
	 */
	private final int Photo_H = 198;		//image height

	public final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	public final int CALL_GALLERY = 5;

	String pic_path = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//check if the current device is BIG resoltion device
		if ( SystemSettings.getW() == 1080.0F ) {

			//set layout
			setContentView(R.layout.select_background_big);
		}
		else {
			setContentView(R.layout.select_background);
		}

		mContext = this;
		if (savedInstanceState != null) {
			selectBgMonth = savedInstanceState.getInt("selectMonth");
		}

		//set back buton listener
		backButton = (ImageView)findViewById(R.id.setting_background_back);
		backButton.setOnClickListener(mOnClickListener);

		//assign variables

		backgroundButton = new ViewGroup[12];
		default_background = new ImageView[12];
		lock_background = new ImageView[12];

		//assign variables' values
		backgroundButton[0] = (ViewGroup)findViewById(R.id.select_layout_01);
		backgroundButton[1] = (ViewGroup)findViewById(R.id.select_layout_02);
		backgroundButton[2] = (ViewGroup)findViewById(R.id.select_layout_03);
		backgroundButton[3] = (ViewGroup)findViewById(R.id.select_layout_04);
		backgroundButton[4] = (ViewGroup)findViewById(R.id.select_layout_05);
		backgroundButton[5] = (ViewGroup)findViewById(R.id.select_layout_06);
		backgroundButton[6] = (ViewGroup)findViewById(R.id.select_layout_07);
		backgroundButton[7] = (ViewGroup)findViewById(R.id.select_layout_08);
		backgroundButton[8] = (ViewGroup)findViewById(R.id.select_layout_09);
		backgroundButton[9] = (ViewGroup)findViewById(R.id.select_layout_10);
		backgroundButton[10] = (ViewGroup)findViewById(R.id.select_layout_11);
		backgroundButton[11] = (ViewGroup)findViewById(R.id.select_layout_12);

		default_background[0] = (ImageView)findViewById(R.id.setting_backgroundbar_default_01);
		default_background[1] = (ImageView)findViewById(R.id.setting_backgroundbar_default_02);
		default_background[2] = (ImageView)findViewById(R.id.setting_backgroundbar_default_03);
		default_background[3] = (ImageView)findViewById(R.id.setting_backgroundbar_default_04);
		default_background[4] = (ImageView)findViewById(R.id.setting_backgroundbar_default_05);
		default_background[5] = (ImageView)findViewById(R.id.setting_backgroundbar_default_06);
		default_background[6] = (ImageView)findViewById(R.id.setting_backgroundbar_default_07);
		default_background[7] = (ImageView)findViewById(R.id.setting_backgroundbar_default_08);
		default_background[8] = (ImageView)findViewById(R.id.setting_backgroundbar_default_09);
		default_background[9] = (ImageView)findViewById(R.id.setting_backgroundbar_default_10);
		default_background[10] = (ImageView)findViewById(R.id.setting_backgroundbar_default_11);
		default_background[11] = (ImageView)findViewById(R.id.setting_backgroundbar_default_12);

		lock_background[0] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_01);
		lock_background[1] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_02);
		lock_background[2] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_03);
		lock_background[3] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_04);
		lock_background[4] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_05);
		lock_background[5] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_06);
		lock_background[6] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_07);
		lock_background[7] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_08);
		lock_background[8] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_09);
		lock_background[9] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_10);
		lock_background[10] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_11);
		lock_background[11] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_12);

		//set background nad lock image
		for(int i = 0; i < 12; i++)
		{
			//set listener
			backgroundButton[i].setOnClickListener(mOnClickListener);
			//set background
			default_background[i].setImageResource(loadBackgroundSettingSmall(this,i+1));

			// Locks are only ever hidden here, never shown, so their initial visibility comes from
			// the layout.
			if((CalendarSettings.getCalendar(this))||(BuySettings.openCalendarBg==true)){
				lock_background[i].setVisibility(View.GONE);
			}
		}

		//set layout reference
		mLayout = (ViewGroup) findViewById(R.id.root_layout);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker's result is for this month, also after the screen is made again.
		outState.putInt("selectMonth", selectBgMonth);
	}

	/** go to select background */
	public void goToSelectBackground(){

		Intent intent = new Intent();

		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.BackgroundImageSwitcher");

		Bundle bundle = new Bundle();

		bundle.putInt("selectMonth", selectBgMonth);
		// The picker receives the month's current full-size resource id.
		bundle.putInt("oldBgRes", loadBackgroundSetting(mContext,selectBgMonth));

		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_CHANGE_BG);

	}

	/** load background setting for small image : app background list view */
	public int loadBackgroundSettingSmall(Context context, int month)
	{
		SharedPreferences settings =context.getSharedPreferences
				("Preference", Context.MODE_PRIVATE);


		if ( SystemSettings.getW() == 1080.0F ) {
			// The stored value is an offset that steps two drawable ids per unit. For example, a
			// stored 3 gives setting_cbg_01 + 6. With nothing stored the offset is 0, which is the
			// first drawable. This depends on the order of the generated resource ids.
			return R.drawable.setting_cbg_01_big + (settings.getInt(String.valueOf(month), 0) *2);
		}
		else {
			return R.drawable.setting_cbg_01 + (settings.getInt(String.valueOf(month), 0) *2);
		}
	}

	/** load background setting */
	public static int loadBackgroundSetting(Context context, int month)
	{
		// This uses the same key and offset as the preview lookup, but full-size ids step by one
		// per offset instead of two.
		SharedPreferences settings =context.getSharedPreferences
				("Preference", Context.MODE_PRIVATE);


		//first full-size background resource plus the stored offset
		return R.drawable.calendar_bg_01 + (settings.getInt(String.valueOf(month), 0));
	}

	/** set background setting */
	public static void setBackgroundSetting(Context context, int month, int bg)
	{
		SharedPreferences settings = context.getSharedPreferences
				("Preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The key is the month number as a string. commit writes synchronously, so the preview
		// reload that follows sees the new value.
		editor.putInt(String.valueOf(month), bg);
		editor.commit();
	}

	/** call system back function when click back button */
	public void backToLastActivity() {

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with RESULT_OK, and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ // 攔截退出鍵
			//call system back funtion
			backToLastActivity();
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * callback funcion:
	 *  selected background image OR take photo from camera/gallery
	 *  set background month and change background image
	 *
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
		//call inApp activity
		case CALL_IN_APP:
			switch(resultCode)
			{
			case RESULT_OK:
			case RESULT_CANCELED:

				// Both result codes refresh the locks, because purchase state is read again rather
				// than taken from the result.
				for(int i = 0; i < 12; i++)
				{

					if((CalendarSettings.getCalendar(this))||(BuySettings.openCalendarBg==true)){
						lock_background[i].setVisibility(View.GONE);
					}
				}
				break;
			}
			break;

		case CALL_CHANGE_BG:
			switch(resultCode)
			{
			case RESULT_OK:
				//get new bg resource ID
				int newBgIndex = data.getIntExtra("bgIndex", 1);
				//set new bg resource ID
				setBackgroundSetting(this, selectBgMonth, newBgIndex-1);

				//change background preview
				default_background[selectBgMonth-1].setImageResource(loadBackgroundSettingSmall(this,selectBgMonth));
				default_background[selectBgMonth-1].postInvalidate();
				break;
			}

			break;

			/** ******************** Change picture ************************* **/
		case CROP_IMAGE:
		{
			// User came back from the crop image activity.

			//return if data is empty
			if (data == null) {
				// A cancelled crop returns no data.
				return ;
			}

			//get the cropped Bitmap from the result
			Bitmap bmp = (Bitmap) data.getParcelableExtra("data");


			if ( bmp != null ) {

				// A bounds-only decode reads the file's size into options and returns no bitmap.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(pic_path, options);
				// The crop result is scaled to 480 by 198 whatever size the crop actually
				// returned.
				Bitmap photo = Bitmap.createScaledBitmap(bmp, Photo_W, Photo_H, false);

				// A crop already at that size comes back as the same bitmap, which must stay usable.
				if (photo != bmp) {
					bmp.recycle();
				}

				if ( photo != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect.
					photo.compress(Bitmap.CompressFormat.PNG, 100 , bos);

					bos.toByteArray();
				}

			}

		}
		break;

		case CAMERA_IMAGE:
		{
			// The camera wrote to tmpPhotoFile, set when the dialog was clicked. Crop starts
			// only when a photo was taken.
			if(resultCode == RESULT_OK)
				doCropPhoto(this.tmpPhotoFile);

		}
		break;
		}
	}

	/**
	 * show select dialog, camera or gallery
	 *
	 */
	public void selectPhotoDialog(){
		// Create the object of
		// AlertDialog Builder class
		AlertDialog.Builder builder
				= new AlertDialog.Builder(this);

		// Set the message show for the Alert time
		builder.setTitle(R.string.diary_select_source);

		final CharSequence[] item = {
				getResources().getString(R.string.gallery),
				getResources().getString(R.string.selectphoto_camera),
				"預設背景圖"};

		builder.setItems(item,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						File sdcard = Environment.getExternalStorageDirectory();

						// Parent plus name rebuilds the external storage path itself. The file is
						// set before any choice, so the camera and the crop both have a target.
						pic_path =  sdcard.getParent() + "/" +sdcard.getName()  + "/pritara/baby.jpg";

						tmpPhotoFile = new File( pic_path );

						// which indexes the items array: 0 for gallery, 1 for camera, anything
						// else for the built-in picker.
						if(which==0){

							callGallery();

						}else if(which == 1){

							callCamera();

						}else{
							//預設背景圖片
							goToSelectBackground();
						}
					}
				});

		// Create the Alert dialog
		builder.create();

		// Show the Alert Dialog box
		builder.show();

	}

	/**
	 * call camera activity
	 *
	 */
	public void callCamera() {

		doTakePhoto();
	}
	/**
	 * call gallery activity
	 *
	 */
	public void callGallery() {

		doPickPhotoFromGallery();
	}

	/**
	 * pick photo from gallery
	 *
	 */
	public void doPickPhotoFromGallery() {

		try {
			Intent userpicker = new Intent(Intent.ACTION_GET_CONTENT);
			userpicker.setType("image/*");
			/** add crop */
			userpicker.putExtra("crop", "true");
			// With return-data true, the cropped bitmap comes back in the "data" extra that
			// CROP_IMAGE reads.
			userpicker.putExtra("aspectX", Photo_W);
			userpicker.putExtra("aspectY", Photo_H);
			userpicker.putExtra("outputX", Photo_W);
			userpicker.putExtra("outputY", Photo_H);
			userpicker.putExtra("return-data", true);

			startActivityForResult(userpicker, CROP_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * call camera function
	 *
	 */
	public void doTakePhoto() {
		try {
			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			// The camera writes the full image to this file instead of returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile
					(this.tmpPhotoFile));
			startActivityForResult( intent, CAMERA_IMAGE );

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * function for crop photo
	 * for aspect ratio
	 *
	 */
	public void doCropPhoto(File f) {
		try {
			// Add the image to the media store
			MediaScannerConnection.scanFile(
					this,
					new String[] { f.getAbsolutePath() },
					new String[] { null },
					null);

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", Photo_W);
			intent.putExtra("aspectY", Photo_H);
			intent.putExtra("outputX", Photo_W);
			intent.putExtra("outputY", Photo_H);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, CROP_IMAGE);

		} catch (Exception e) {
			Toast.makeText(this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * go to inApp purchase window
	 *
	 */
	public void goToInApp(){

		Intent intent = new Intent();

		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");

		Bundle bundle = new Bundle();

		bundle.putInt   ("show", 1);
		// The item name matches the BuySettings flag that unlocks months 4 to 12.
		bundle.putString("buyItem", "openCalendarBg");

		intent.putExtras(bundle);

		startActivityForResult(intent, CALL_IN_APP);

	}

}
