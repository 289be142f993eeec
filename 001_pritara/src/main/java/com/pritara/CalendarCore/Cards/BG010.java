/*
 * Loads its layout from BG010.txt over diary_bg_010 with no preset photos, then reruns readConfig
 * and setData.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG010 extends BG000{

	public BG010(Context context) {
		super(context);
		filename = "BG010.txt";
		imgResID = new int[]{};
		BgRes = R.drawable.diary_bg_010;
		
		readConfig();
		setData();
		
	}
}
