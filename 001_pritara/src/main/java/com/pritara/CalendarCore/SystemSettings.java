/*
 * Holds screen size and scale factors as static state shared across the app. setCurrentWH stores
 * the size and recomputes both zoom factors. A height over 1024 switches to the 800x1280 base and
 * sets isHD; any other height uses the 480x800 base. Until the first call, the getters return
 * 480x800 and zoom 1.
 */
package com.pritara.CalendarCore;

import android.os.Build;

import java.util.Locale;

public class SystemSettings {
	static final float baseWidth = 480;
	static final float baseHeight = 800;
	static float currentWidth = 480;
	static float currentHeight = 800;
	
	static final float large_baseWidth = 800;
	static final float large_baseHeight = 1280;
	
	static float stickerBaseWidth = 320;
	static float stickerBaseHeight = 480;
		
	static float zoomXSize = 1;
	static float zoomYSize = 1;
	
	public static boolean isHD = false;
	
	public static void setCurrentWH(float w, float h) {
		currentWidth = w;
		currentHeight = h;
		setZoomSize();
	}

	public static void setZoomSize() {
		setZoomXSize();
		setZoomYSize();
	}

	public static void setZoomXSize() {
		// For example, 720x1280 gives zoomX 0.9, zoomY 1.0 and isHD true, while 480x854 gives 1
		// and about 1.07. isHD is never reset to false here.
		if (currentHeight > 1024) {
			isHD = true;
			zoomXSize = currentWidth / large_baseWidth;
		}
		else
			zoomXSize = currentWidth / baseWidth;
	}

	public static void setZoomYSize() {
		if (currentHeight > 1024) {
			isHD = true;
			zoomYSize = currentHeight / large_baseHeight;
		}else
			zoomYSize = currentHeight / baseHeight;
	}

	public static float getZoomXSize() {
		return zoomXSize;
	}

	public static float getZoomYSize() {
		return zoomYSize;
	}

	public static float getstickerW() {
		return stickerBaseWidth;
	}

	public static float getstickerH() {
		return stickerBaseHeight;
	}

	public static float getW() {
		return currentWidth;
	}

	public static float getH() {
		return currentHeight;
	}
	
	public static String getDevice() {
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}
	
	public static String getVersion() {
		// The API level as a string.
		return Build.VERSION.SDK;
	}
	
	public static String getLocale() {
		// For example "en_US"; an empty country gives "en_".
		return String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
	}
}
