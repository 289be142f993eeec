/*
 * Loads its layout from BG011.txt over diary_bg_011 with no preset photos, then reruns readConfig
 * and setData.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG011 extends BG000{

	public BG011(Context context) {
		super(context);
		filename = "BG011.txt";
		imgResID = new int[]{};
		BgRes = R.drawable.diary_bg_011;
		
		readConfig();
		setData();
		
	}
}
