/*
 * Loads its layout from BG007.txt with one preset photo over diary_bg_007, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG007 extends BG000{

	public BG007(Context context) {
		super(context);
		filename = "BG007.txt";
		imgResID = new int[]{R.drawable.diary_photo_007_01};
		BgRes = R.drawable.diary_bg_007;
		
		readConfig();
		setData();
		
	}
}
