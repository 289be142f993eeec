/*
 * Loads its layout from BG006.txt with two preset photos over diary_bg_006, then reruns readConfig
 * and setData now that filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG006 extends BG000{

	public BG006(Context context) {
		super(context);
		filename = "BG006.txt";
		imgResID = new int[]{R.drawable.diary_photo_006_01,R.drawable.diary_photo_006_02};
		BgRes = R.drawable.diary_bg_006;
		
		readConfig();
		setData();
		
	}
}
