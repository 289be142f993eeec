/*
 * Loads its layout from BG009.txt over diary_bg_009 with no preset photos, then reruns readConfig
 * and setData.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.Catlendar.R;

public class BG009 extends BG000{

	public BG009(Context context) {
		super(context);
		filename = "BG009.txt";
		imgResID = new int[]{};
		BgRes = R.drawable.diary_bg_009;
		
		readConfig();
		setData();
		
	}
}
