/*
 * Loads its layout from BG002.txt with two preset photo entries over diary_bg_002, then reruns
 * readConfig and setData once filename is set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG002 extends BG000{

	public BG002(Context context) {
		super(context);
		filename = "BG002.txt";
		imgResID = new int[]{R.drawable.diary_photo_002_01,R.drawable.diary_photo_002_01};
		BgRes = R.drawable.diary_bg_002;
		
		readConfig();
		setData();
		
	}
}
