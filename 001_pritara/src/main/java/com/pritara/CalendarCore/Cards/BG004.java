/*
 * Loads its layout from BG004.txt with one preset photo over diary_bg_004, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG004 extends BG000{

	public BG004(Context context) {
		super(context);
		filename = "BG004.txt";
		imgResID = new int[]{R.drawable.diary_photo_004_01};
		BgRes = R.drawable.diary_bg_004;
		
		readConfig();
		setData();
		
	}
}
