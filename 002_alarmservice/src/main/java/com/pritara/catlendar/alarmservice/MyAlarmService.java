/*
 * Relaunches this app's MainActivity with a "boot" extra of 1 once the device finishes booting,
 * and MainActivity then retries opening the calendar's reminder screen; other actions do nothing.
 */
package com.pritara.catlendar.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmService extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (context.getContentResolver() == null) {
			return;
		}
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			
			Intent intentRemind = new Intent();
			intentRemind.setClassName("com.pritara.catlendar.alarmservice", "com.pritara.catlendar.alarmservice.MainActivity");
			// The new-task flag is needed because the activity is started from a receiver context,
			// not an activity.
			intentRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentRemind.putExtra("boot", 1);
			context.startActivity(intentRemind);
		}
	}

}
