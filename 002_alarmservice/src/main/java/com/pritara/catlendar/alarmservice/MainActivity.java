package com.pritara.catlendar.alarmservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;

public class MainActivity extends Activity {
	public static final String corename = "com.pritara.CalendarCore";
	public static final String pkgnameNormal = "com.pritara.Catlendar";
	public static final String pkgnameHD = "com.pritara.CatlendarHD";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must run before the boot branch, because it sets SystemSettings.isHD, which picks the
        // package that gets launched below.
        SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			int rel = bundle.getInt("boot");
			if (rel==1){
				// After boot, retry launching the reminder screen of the calendar app a few times
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				boolean isLaunchOK = false;
				int count = 0;
				// Makes at most 10 tries, each 5 s after the last, posted to the main thread so it
				// never blocks. It stops after the first startActivity call that does not throw.
				public void run() {
					if (SystemSettings.isHD){
						appInstalledOrNot(pkgnameHD);
		        	}
					else{
						appInstalledOrNot(pkgnameNormal);
					}
					isLaunchOK = false;
					try {
						Intent intentRemind = new Intent(Intent.ACTION_MAIN);
						intentRemind.setAction(Intent.ACTION_BOOT_COMPLETED);
						if (SystemSettings.isHD){
							intentRemind.setComponent(new ComponentName(pkgnameHD, corename+".remind.RemindShowActivity"));
			        	}
						else{
							intentRemind.setComponent(new ComponentName(pkgnameNormal, corename+".remind.RemindShowActivity"));
						}
						intentRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// This throws if the target activity is not present; the exception is
						// caught and the next try is posted.
						startActivity(intentRemind);
						isLaunchOK = true;
					} catch (Exception e) {
					}
					count++;
					if (!isLaunchOK && count <10){
						handler.postDelayed(this, 5000);
						return;
					}
					// Runs whether or not a launch succeeded. With extras present but "boot" not
					// 1, the activity neither finishes nor gets a layout.
					finish();
				}
				}, 5000);
			}
			
		}else{
			// The layout is only shown when the activity starts without extras.
			setContentView(R.layout.activity_main);
		}
	}
	private boolean appInstalledOrNot(String uri) { 
		PackageManager packageManager = getPackageManager(); 
		boolean app_installed = false; 
		try { 
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES); 
			app_installed = true; 
		} 
		catch (PackageManager.NameNotFoundException e) { 
			app_installed = false; 
		}
		return app_installed; 
	}
	
	 @Override 
	    public boolean onTouchEvent(MotionEvent event) { 

	        int action = event.getAction(); 

	        switch ( action ) { 
	            case MotionEvent.ACTION_DOWN: 
	                break; 

	            // Lifting a finger anywhere closes the screen; returning true consumes every touch
	            // event.
	            case MotionEvent.ACTION_UP: 
	                finish(); 
	                break; 
	        } 

	        return true; 
	    } 
}
