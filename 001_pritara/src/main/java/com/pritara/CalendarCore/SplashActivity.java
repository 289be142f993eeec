/*
 * Shows a splash screen that loads saved settings and then sends the user on to the main calendar
 * screen. onCreate stores the screen size in SystemSettings and picks a layout. It loads purchases
 * and display flags into CalendarSettings and checks whether the resolution suits the installed
 * package. A mismatch shows a dialog; otherwise startApp runs. startApp needs external storage,
 * then either reveals the password panel or waits two seconds on a background thread.
 * goToCalendarMain is guarded by goNextActivity, so each instance launches the calendar at most
 * once.
 */
package com.pritara.CalendarCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.CalendarCore.settings.SettingsActivity;
import com.pritara.Catlendar.R;

import java.io.File;

public class SplashActivity extends Activity {
	
	/**
	 * Log tag used by startApp.
	 */
	public final String DEBUG = "com.pritara.Catlendar.SplashActivity";
	TextView versionText;
	Context mContext;
	
	Button okButton;
	Button cancelButton;
	EditText inputTextView;
	ViewGroup passwordLayout;
	/**
	 * Filled by isExistPassword from the "password" preference; checkPassword compares typed input
	 * against it.
	 */
	String oldPassWord = "";
	/**
	 * Set by the first goToCalendarMain call so that later calls, such as a second ok tap before
	 * the activity closes, return without starting another screen.
	 */
	boolean goNextActivity = false;
	
	/**
	 * False when the resolution does not fit this package; onCreate then shows the size dialog
	 * instead of calling startApp, and onTouchEvent closes the activity on a tap.
	 */
	boolean isCorrectSize = true;
	/**
	 * Chooses the size dialog's negative button: true gives a continue-anyway button that saves
	 * not_show, false gives a button that opens the store page.
	 */
	boolean isNotSupportSize = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		mContext = this;
		// A stored language choice (a view id of the settings screen) applies before any screen shows.
		int language = getSharedPreferences("Preference", MODE_PRIVATE).getInt("language", 0);
		if (language != 0) {
			SettingsActivity.setSystemLanguage(this, language);
		}
		
		//開機後自動懸浮提醒
		Intent remindShowIntent = new Intent(Intent.ACTION_MAIN);
		// The action set here replaces ACTION_MAIN from the constructor; the explicit component
		// decides which activity opens, and NEW_TASK puts it in a task of its own.
		remindShowIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
		remindShowIntent.setComponent(new ComponentName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.RemindShowActivity"));
		remindShowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(remindShowIntent);
          
        
        //取得螢幕大小, 用來定位所有元件
        int width, height;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // Must come before any getW, getH or isHD use below, since setCurrentWH recomputes the
        // zoom factors and may set isHD.
        SystemSettings.setCurrentWH((float) width, (float) height);

        // Only a width of exactly 1080 gets the big layout; every other width uses the default
        // one.
        if (SystemSettings.getW() == 1080) {
        	setContentView(R.layout.splash_big);
        }
        else {
        	setContentView(R.layout.splash);
        }

        versionText = (TextView) findViewById(R.id.version_num);
        okButton = (Button) findViewById(R.id.password_ok);
        cancelButton = (Button) findViewById(R.id.password_cancel);
        okButton.setOnClickListener(mOnClickListener);
        cancelButton.setOnClickListener(mOnClickListener);

        
        inputTextView = (EditText) findViewById(R.id.password_edit);

        passwordLayout = (ViewGroup) findViewById(R.id.password_input_layout);
        // Stays hidden until startApp finds a stored password.
        passwordLayout.setVisibility(View.GONE);
        
        // Runs before CalendarSettings.getCalendar is read below, because it is what calls
        // setCalendar for each stored purchase.
        checkisBuy();

        checkIsLunarShow();
        checkIsHolidayShow();
        checkIsStartBySunday();
        
        if(CalendarSettings.getCalendar(SplashActivity.this))
        {
        	versionText.setText("");
        }
        else
        {
        	versionText.setText("Lite ");
        	BuySettings.loadDB(SplashActivity.this);
        }

        // If package info is missing, the text keeps only what was set above and shows no version.
        try {
        		String versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        		versionText.append(versionNumber);
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			
			/*
			 * 判斷解析度是否支援
			 */
			
			String msg = "";
			String pkgName = getApplicationContext().getPackageName();
			Log.d("xxxxxxxxxxxxxxxxxx","getpkgName=" + pkgName);
			isCorrectSize = true;
			// On the standard package only HD screens (height over 1024) fail, and they pass if
			// not_show was saved. Widths 800, 720 and 768 get alert2 with a store button; other
			// widths get alert4 with a continue option. For example, 720x1280 makes isHD true, so
			// with not_show at 0 it gets alert2, and the store button points to the HD package.
			if (pkgName.equals("com.pritara.Catlendar")) {
				if (SystemSettings.isHD) {
					isCorrectSize = false;
					if(getSharedPreferences("Preference", MODE_PRIVATE).getInt("not_show", 0) == 0)
					{
						if(SystemSettings.getW() == 800 || SystemSettings.getW() == 720 || SystemSettings.getW() == 768)
						{
							msg = getResources().getString(R.string.screensize_alert2);//讓使用者有選擇
						}
						else
						{
							msg = getResources().getString(R.string.screensize_alert4);//無法適用於本手機
							isNotSupportSize = true;
						}
					}
					else
					{
						isCorrectSize = true;
					}
				}				
			} else if (pkgName.equals("com.pritara.CatlendarHD")) {
				if (SystemSettings.isHD) {
					isCorrectSize = true;
				} else {
					isCorrectSize = false;
					if(SystemSettings.getW() == 480 && SystemSettings.getH() == 800)
					{
						msg = getResources().getString(R.string.screensize_alert3);//解析度不符合
					}
					else if(SystemSettings.getW() == 480 && SystemSettings.getH() == 854)
					{
						msg = getResources().getString(R.string.screensize_alert3);//解析度不符合
					}
					else if(SystemSettings.getW() == 320 && SystemSettings.getH() == 480)
					{
						msg = getResources().getString(R.string.screensize_alert3);//解析度不符合
					}
					else if(SystemSettings.getW() == 540 && SystemSettings.getH() == 960)
					{
						msg = getResources().getString(R.string.screensize_alert3);//解析度不符合
					}
					else
					{
						if(getSharedPreferences("Preference", MODE_PRIVATE).getInt("not_show", 0) == 0)
						{
							msg = getResources().getString(R.string.screensize_alert4);//無法適用於本手機
							isNotSupportSize = true;
						}
						else
						{
							isCorrectSize = true;
						}
					}
				}
			}
			
			if (isCorrectSize) {
				startApp();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				// The message is alert1, then the size as "WxH" (for example "720x1280"), then the
				// reason chosen above.
				builder.setMessage(getResources().getString(R.string.screensize_alert1)+(int)SystemSettings.getW()+"x"+(int)SystemSettings.getH()+msg);
				builder.setPositiveButton(getResources().getString(R.string.ok), 
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK only closes the splash; the calendar is not opened.
								goToLeave();
							}
		        });
				if(isNotSupportSize)
				{
					builder.setNegativeButton(getResources().getString(R.string.screensize_alert5), 
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
					    			// Saving not_show as 1 makes later launches skip the dialog,
					    			// because both branches that read not_show treat 1 as a
					    			// fitting size.
					    			SharedPreferences set = getSharedPreferences("Preference", MODE_PRIVATE);
					    			set.edit().putInt("not_show", 1).commit();
									startApp();
								}
							});
				}
				else
				{
					builder.setNegativeButton(R.string.screensize_alert6, 
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri;
									// The store page follows the current screen class: an HD
									// screen points to the HD package, any other screen to the
									// standard one.
									if (SystemSettings.isHD) {
										uri = Uri.parse("market://details?id=com.pritara.CatlendarHD");
									}
									else
									{
										uri = Uri.parse("market://details?id=com.pritara.Catlendar");
									}
									
									Log.d("xxxxxxxx",""+uri.toString());
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									
									// startActivity throws if nothing handles the URI; a toast is
									// shown instead and the splash stays open.
									try {
										startActivity(it);
									}catch(ActivityNotFoundException  anfe){
										Toast.makeText(mContext,"Couldn't launch the market",Toast.LENGTH_LONG).show();
									}
								}
					});
				}
				
				// The created dialog is discarded; show() builds and shows a dialog of its own.
				builder.create();
				builder.show();
			}
    }
	
	/**
	 * Finishes without opening the calendar when storage is unavailable. With a stored password it
	 * waits for the ok button. Otherwise it calls goToCalendarMain after a two-second sleep, off
	 * the UI thread.
	 */
	private void startApp()
	{
        if (!checkSDCard()) {
    		finish();
    	} else { 
    		if (isExistPassword()) {
    			Log.d(DEBUG, "isExistPassword true....");
    			showInputPasswordDialog(mContext);
    		}else
    		{
    			Thread thread = new Thread() 
    	        {
    	            @Override
    	            public void run() {
    	              try {
    	                super.run();
    	                sleep(2000);
    	                
    	                goToCalendarMain();
    	              } catch (InterruptedException e) {
    	                e.printStackTrace();
    	              }
    	            }
    	        };     
    	        thread.start();
    		}
			
    	}
	}

    /**
     * When the size check failed, lifting a touch closes the splash; every touch event is reported
     * as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        	if(!isCorrectSize)
        	{
        		finish();
        	}
     
            break;
        }
        return true;
    }
    /**
     * Dispatches by view id to the ok or cancel handling.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == okButton.getId()) {
				checkPassword();
				
			} else if (v.getId() == cancelButton.getId()) {
				goToLeave();
			}
		}
	};
    
    /**
     * Only reveals the panel; the check happens when ok calls checkPassword.
     */
    public void showInputPasswordDialog(Context context) {
		passwordLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Empty input only shows a prompt. A match opens the calendar. A mismatch shows an error and
     * leaves the panel open for another try.
     */
    private void checkPassword() {
		String inputPassword = inputTextView.getText().toString();

		if (inputPassword.equals("")) {
			Toast.makeText(mContext, R.string.password_input, Toast.LENGTH_LONG).show();
			
		} else {
			if (inputPassword.equals(oldPassWord)) {
				Toast.makeText(mContext, R.string.setting_dialog_password_ok, Toast.LENGTH_LONG).show();
				goToCalendarMain();
			} else {
				Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    private void goToLeave() {
		finish();
	}

    private void goToCalendarMain() {
    	if(goNextActivity)return;
    	goNextActivity = true;
    	
		Intent toCalendarMain = new Intent();
		toCalendarMain.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.calendar.CalendarMainActivity");
		startActivity(toCalendarMain);
		finish();
	}
    
    /**
     * The preference defaults to null, so only a saved value, even an empty one, counts as a
     * password.
     */
    private boolean isExistPassword() {
    	SharedPreferences set = this.getSharedPreferences("Preference", MODE_PRIVATE);
    	oldPassWord = set.getString("password", null);
    	if (oldPassWord != null) return true;
		return false;
	}
    
    /**
	 * 檢查是否有SD卡
	 */
    public boolean checkSDCard() {
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_REMOVED)) {
				Toast.makeText(mContext, getResources().getString(R.string.sdcard_alert), Toast.LENGTH_LONG).show();
				return false;
			} else {
				File fileRoot = Environment.getExternalStorageDirectory();
				// For example, a root of /storage/emulated/0 gives
				// "/storage/emulated/0/pritara/".
				String sdcardPath = fileRoot.getParent() + "/" + fileRoot.getName() + "/";
				String actPath = sdcardPath + "pritara/";
				File file = new File(actPath);
				if (!file.exists()){
					file.mkdirs();
				}
				
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
    
    /**
     * Each check method copies one preference into a static CalendarSettings field; onCreate
     * ignores the returned value. Sunday start defaults to true.
     */
    private boolean checkIsStartBySunday() {
		SharedPreferences set = getSharedPreferences("Preference", MODE_PRIVATE);
		boolean flag = set.getBoolean("startbysunday", true);
		
		CalendarSettings.isStartBySunday = flag;
		
		return flag;
    }

    /**
     * Lunar display defaults to false.
     */
    private boolean checkIsLunarShow() {
		SharedPreferences set = getSharedPreferences("Preference", MODE_PRIVATE);
		boolean flag = set.getBoolean("lunar", false);
		
		CalendarSettings.isLunar = flag;
		
		return flag;
    }
    
    /**
     * Holiday display defaults to false.
     */
    private boolean checkIsHolidayShow() {
		SharedPreferences set = getSharedPreferences("Preference", MODE_PRIVATE);
		boolean flag = set.getBoolean("holiday", false);
		
		CalendarSettings.isHoliday = flag;
		
		return flag;
    }
    
    private void checkisBuy()
    {
    	RandomXorObfuscator RXO = new RandomXorObfuscator(this);
    	if(RXO.getID()==null)
    	{
    		Toast.makeText(mContext,  "請開啟無線網路連線, 啟動升級驗證", Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	BuyDatabase mbuydb = new BuyDatabase(SplashActivity.this);
		Cursor cursor = mbuydb.queryAllPurchasedItems();
        if (null == cursor) {
            return;
        }
        
        try {
            while(cursor.moveToNext()){
            	CalendarSettings.setCalendar(RXO.reverse( cursor.getString(0) ));
            }
        } finally {
            cursor.close();
        }
        mbuydb.close();
    }
}
