/*
 * Loads its layout from BG015.txt with three preset photos over diary_bg_015, then reruns
 * readConfig and setData once filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG015 extends BG000{

	public BG015(Context context) {
		super(context);
		filename = "BG015.txt";
		imgResID = new int[]{R.drawable.diary_photo_015_01,R.drawable.diary_photo_015_02,R.drawable.diary_photo_015_03};
		BgRes = R.drawable.diary_bg_015;
		
		readConfig();
		setData();
		
	}
}
