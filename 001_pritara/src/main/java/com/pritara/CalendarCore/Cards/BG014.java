/*
 * Loads its layout from BG014.txt over diary_bg_014 with no preset photos, then reruns readConfig
 * and setData.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG014 extends BG000{

	public BG014(Context context) {
		super(context);
		filename = "BG014.txt";
		imgResID = new int[]{};
		BgRes = R.drawable.diary_bg_014;
		
		readConfig();
		setData();
		
	}
}
