package com.pritara.CalendarCore.inappv3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchased items, each stored as RandomXorObfuscator.perform gives it. A file of its own, apart
 * from the data the backup copies.
 */
public class BuyDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String TABLE = "purchased";

	public BuyDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (item TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores an item already encoded with RandomXorObfuscator.perform.
	 */
	public void insert(String item) {
		ContentValues values = new ContentValues();
		values.put("item", item);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Column 0 of each row is an encoded item.
	 */
	public Cursor queryAllPurchasedItems() {
		return getReadableDatabase().query(TABLE, new String[] { "item" }, null, null, null, null, null);
	}
}
