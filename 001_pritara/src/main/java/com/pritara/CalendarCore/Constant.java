package com.pritara.CalendarCore;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritara.Catlendar.R;

/**
 * Date strings and sticker numbers in the one format every screen stores and compares, and the
 * network check before the shop opens.
 */
public class Constant {

	/**
	 * The month is 1-based: 2024, 3, 7 gives "2024-03-07".
	 */
	public static String convertToYYYY_MM_DD(int year, int month, int day) {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * The month is 1-based: 2024, 3 gives "2024-03".
	 */
	public static String convertToYYYY_MM(int year, int month) {
		return String.format("%04d-%02d", year, month);
	}

	/**
	 * The number part of sticker and photo names: 7 gives "007".
	 */
	public static String stickerFormat(int number) {
		return String.format("%03d", number);
	}

	public static boolean isMobileNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showConnectionNADialog(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.cannot_connect_title);
		dialog.setMessage(R.string.cannot_connect_message);
		dialog.setPositiveButton(R.string.ok, null);
		dialog.show();
	}
}
