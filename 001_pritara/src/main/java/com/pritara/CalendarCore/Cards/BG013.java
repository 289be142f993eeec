/*
 * Loads its layout from BG013.txt over diary_bg_013 with no preset photos, then reruns readConfig
 * and setData.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG013 extends BG000{

	public BG013(Context context) {
		super(context);
		filename = "BG013.txt";
		imgResID = new int[]{};
		BgRes = R.drawable.diary_bg_013;
		
		readConfig();
		setData();
		
	}
}
