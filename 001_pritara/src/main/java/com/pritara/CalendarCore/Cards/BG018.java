/*
 * Loads its layout from BG018.txt with one preset photo over diary_bg_018, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG018 extends BG000{

	public BG018(Context context) {
		super(context);
		filename = "BG018.txt";
		imgResID = new int[]{R.drawable.diary_photo_018};
		BgRes = R.drawable.diary_bg_018;
		
		readConfig();
		setData();
		
	}
}
