/*
 * Loads its layout from BG003.txt with one preset photo over diary_bg_003, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG003 extends BG000{

	public BG003(Context context) {
		super(context);
		filename = "BG003.txt";
		imgResID = new int[]{R.drawable.diary_photo_003_01};
		BgRes = R.drawable.diary_bg_003;
		
		readConfig();
		setData();
		
	}
}
