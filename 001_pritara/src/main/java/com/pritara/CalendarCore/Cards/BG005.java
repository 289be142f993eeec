/*
 * Loads its layout from BG005.txt with three preset photos over diary_bg_005, then reruns
 * readConfig and setData once filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG005 extends BG000{

	public BG005(Context context) {
		super(context);
		filename = "BG005.txt";
		imgResID = new int[]{R.drawable.diary_photo_005_01,R.drawable.diary_photo_005_02,R.drawable.diary_photo_005_03};
		BgRes = R.drawable.diary_bg_005;
		
		readConfig();
		setData();
		
	}
}
