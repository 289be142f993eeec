/*
 * Loads its layout from BG017.txt with one preset photo over diary_bg_017, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG017 extends BG000{

	public BG017(Context context) {
		super(context);
		filename = "BG017.txt";
		imgResID = new int[]{R.drawable.diary_photo_017_01};
		BgRes = R.drawable.diary_bg_017;
		
		readConfig();
		setData();
		
	}
}
