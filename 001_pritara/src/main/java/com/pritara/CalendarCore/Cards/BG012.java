/*
 * Loads its layout from BG012.txt over diary_bg_012 with no preset photos, then reruns readConfig
 * and setData.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG012 extends BG000{

	public BG012(Context context) {
		super(context);
		filename = "BG012.txt";
		imgResID = new int[]{};
		BgRes = R.drawable.diary_bg_012;
		
		readConfig();
		setData();
		
	}
}
