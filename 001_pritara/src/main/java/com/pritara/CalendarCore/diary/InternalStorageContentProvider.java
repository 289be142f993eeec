/*
 * Serves one fixed file for every request. openFile ignores both the uri and the mode, and always
 * opens the temp photo for read and write, creating it if needed. The query, insert, delete and
 * update methods do nothing, returning null or 0.
 */
package com.pritara.CalendarCore.diary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write the diary's temp photo into internal storage when external storage is
 * not mounted. The file is DiaryEditActivity.TEMP_PHOTO_FILE_NAME in the app's files folder.
 */
public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.pritara.Catlendar.diary.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), DiaryEditActivity.TEMP_PHOTO_FILE_NAME);
		// Because of MODE_CREATE, the camera can write the photo even when the file does not exist
		// yet.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
