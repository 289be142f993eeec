/*
 * Loads its layout from BG016.txt with one preset photo over diary_bg_016, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG016 extends BG000{

	public BG016(Context context) {
		super(context);
		filename = "BG016.txt";
		imgResID = new int[]{R.drawable.diary_photo_016_01};
		BgRes = R.drawable.diary_bg_016;
		
		readConfig();
		setData();
		
	}
}
