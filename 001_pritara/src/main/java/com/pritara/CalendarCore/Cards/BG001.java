/*
 * Loads its layout from BG001.txt with one preset photo over diary_bg_001, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG001 extends BG000{

	public BG001(Context context) {
		super(context);
		filename = "BG001.txt";
		imgResID = new int[]{R.drawable.diary_photo_001};
		BgRes = R.drawable.diary_bg_001;
		
		readConfig();
		setData();
		
	}
}
