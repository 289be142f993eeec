/*
 * Loads its layout from BG008.txt with one preset photo over diary_bg_008, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG008 extends BG000{

	public BG008(Context context) {
		super(context);
		filename = "BG008.txt";
		imgResID = new int[]{R.drawable.diary_photo_008_01};
		BgRes = R.drawable.diary_bg_008;
		
		readConfig();
		setData();
		
	}
}
