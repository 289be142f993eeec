/*
 * Keeps process-wide static screen state. setCurrentWH stores the display size in pixels and
 * recomputes horizontal and vertical zoom factors against a reference layout. It also sets isHD,
 * which MainActivity reads to choose the package it launches. Getters return the stored values,
 * and three more return device, SDK and locale strings.
 */
package com.pritara.catlendar.alarmservice;

import android.os.Build;

import java.util.Locale;

public class SystemSettings {
	final static float baseWidth = 480;
	final static float baseHeight = 800;
	
	final static float large_baseWidth = 800;
	final static float large_baseHeight = 1280;

	static float currentWidth = baseWidth;
	static float currentHeight = baseHeight;

	static float zoomXSize = 1;
	static float zoomYSize= 1;
	
	static float stickerBaseWidth = 320;
	static float stickerBaseHeight = 480;
	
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
		// Heights above 1024 px use the 800x1280 base and set isHD, which nothing here sets back
		// to false. For example, 720x1280 gives zoomXSize 720/800 = 0.9.
		if(currentHeight > 1024)
		{
			isHD = true;
			zoomXSize = currentWidth / large_baseWidth;
		}
		else
		{
			zoomXSize = currentWidth / baseWidth;
		}
		
	}
	public static void setZoomYSize() {
		if(currentHeight > 1024)
		{
			isHD = true;
			zoomYSize = currentHeight / large_baseHeight;
		}
		else
		{
			// For example, a 480x854 screen gives 854/800 = 1.0675.
			zoomYSize = currentHeight / baseHeight;
		}
		
	}
	public static float getZoomXSize(){
			return zoomXSize;
	}
	public static float getZoomYSize(){
		return zoomYSize;
	}
	
	public static float getstickerW(){
		return stickerBaseWidth;
	}
	public static float getstickerH(){
		return stickerBaseHeight;
	}

	public static float getW(){
		return currentWidth;
	}
	public static float getH(){
		return currentHeight;
	}
	
	public static String getDevice(){
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}
	public static String getVersion(){
		return Build.VERSION.SDK;
	}
	public static String getLocale(){
	    return String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
	}
}
