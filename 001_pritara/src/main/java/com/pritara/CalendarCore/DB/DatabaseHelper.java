package com.pritara.CalendarCore.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All tables live in one database file. setTable picks the table the later calls work on, and
 * createTable creates it when it is missing. Columns are addressed by their index in the table
 * definitions below; column 0 is the key for update and delete.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "pritara.db";

	/**
	 * A row from query or union comes back as one string, its fields joined by SPLIT. An empty or
	 * NULL field reads as NULL_FIELD, so a split always gives every field.
	 */
	static final String SPLIT = "pritara_split";
	static final String NULL_FIELD = "pritara_null";

	/** Table name, then its columns in order. */
	private static final String[][] TABLES = {
		{ "event", "_ID INTEGER PRIMARY KEY", "title TEXT", "content TEXT", "category TEXT",
			"all_day INTEGER", "start_date TEXT", "end_date TEXT", "start_time TEXT",
			"repeat INTEGER", "remind INTEGER", "end_time TEXT", "start_date_sum INTEGER",
			"end_date_sum INTEGER", "repeat_period TEXT", "repeat_date_sum INTEGER" },
		{ "event_remind", "_ID INTEGER PRIMARY KEY", "repeat_count INTEGER" },
		{ "event_finish", "_ID INTEGER PRIMARY KEY", "event_id TEXT", "finish_date TEXT",
			"start_date TEXT", "finish_date_sum INTEGER" },
		{ "event_repeat_delete", "_ID INTEGER PRIMARY KEY", "event_id TEXT", "start_date TEXT",
			"delete_date TEXT" },
		{ "event_category", "_ID INTEGER PRIMARY KEY", "title TEXT", "color INTEGER", "note TEXT" },
		{ "diary", "_ID INTEGER PRIMARY KEY", "start_date TEXT", "category TEXT", "content TEXT",
			"background INTEGER", "text_color INTEGER", "title TEXT", "end_date TEXT",
			"start_date_sum INTEGER", "end_date_sum INTEGER", "repeat INTEGER",
			"repeat_period TEXT", "repeat_date_sum INTEGER" },
		{ "diary_category", "_ID INTEGER PRIMARY KEY", "title TEXT", "color INTEGER", "note TEXT" },
		{ "diarySticker", "_ID INTEGER PRIMARY KEY", "Diary_ID TEXT", "select_year TEXT",
			"sticker_index TEXT", "sticker_text TEXT", "text_color INTEGER", "text_size INTEGER",
			"x REAL", "y REAL", "degrees REAL", "zoom REAL" },
		// imgPath holds the card's image name; image holds the bytes given to insert(list, bytes).
		{ "diary_cardinfo", "_ID INTEGER PRIMARY KEY", "Diary_ID TEXT", "background INTEGER",
			"layer INTEGER", "imgPath TEXT", "x REAL", "y REAL", "degrees REAL", "zoom REAL",
			"image BLOB" },
		{ "store_image", "imgPath TEXT PRIMARY KEY", "image BLOB" },
		{ "chineseday_remind", "_ID INTEGER PRIMARY KEY", "term_index INTEGER", "remind_date TEXT" },
	};

	/** The fields of an EventFormat, as event columns and as the matching diary expressions. */
	private static final String[] EVENT_FIELDS = { "_ID", "title", "content", "category", "all_day",
		"start_date", "end_date", "start_time", "end_time", "start_date_sum", "end_date_sum",
		"repeat", "remind", "repeat_period" };
	private static final String DIARY_FIELDS = "_ID, title, content, category, 0, start_date, end_date, "
		+ "'', '', start_date_sum, end_date_sum, repeat, 0, repeat_period";

	private Context mContext;
	private String table;
	private String[] columnNames;

	/**
	 * The name argument is ignored: every helper opens DATABASE_NAME.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tables are created one by one through createTable
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void setTable(String table) {
		this.table = table;
		columnNames = columnNames(table);
	}

	private static String[] columnNames(String table) {
		for (String[] definition : TABLES) {
			if (definition[0].equals(table)) {
				String[] names = new String[definition.length - 1];
				for (int i = 0; i < names.length; i++) {
					names[i] = definition[i + 1].split(" ")[0];
				}
				return names;
			}
		}
		return null;
	}

	public void createTable() {
		createTable(table);
	}

	/**
	 * A new category table gets the default category, colour index 0, under its localized title.
	 */
	private void createTable(String name) {
		SQLiteDatabase db = getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[] { name }) > 0) {
			return;
		}
		for (String[] definition : TABLES) {
			if (definition[0].equals(name)) {
				String[] columns = new String[definition.length - 1];
				System.arraycopy(definition, 1, columns, 0, columns.length);
				db.execSQL("CREATE TABLE " + name + " (" + TextUtils.join(", ", columns) + ")");
			}
		}
		if (name.equals("event_category") || name.equals("diary_category")) {
			ContentValues values = new ContentValues();
			values.put("title", mContext.getString(name.equals("event_category") ? R.string.category_event_00 : R.string.category_diary_00));
			values.put("color", 0);
			values.put("note", "");
			db.insert(name, null, values);
		}
	}

	private static String[] columns(String[] tableColumns, int[] indexes) {
		String[] names = new String[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			names[i] = tableColumns[indexes[i]];
		}
		return names;
	}

	/**
	 * Reads every row of the cursor as one string and closes the cursor.
	 */
	private static List<Object> rows(Cursor cursor) {
		List<Object> result = new ArrayList<Object>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String field = cursor.getString(i);
				row.append(i > 0 ? SPLIT : "").append(field == null || field.equals("") ? NULL_FIELD : field);
			}
			result.add(row.toString());
		}
		cursor.close();
		return result;
	}

	public List<Object> query(int[] columns, String[] selectionArgs, String selection, String orderBy) {
		return rows(getWritableDatabase().query(table, columns(columnNames, columns), selection, selectionArgs, null, null, orderBy));
	}

	/**
	 * Values go to the columns in order; fewer values than columns leave the rest NULL. A first
	 * value "null" leaves the key to the database, which gives the next id.
	 */
	private ContentValues contentValues(List<String> values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < values.size(); i++) {
			if (i == 0 && "null".equals(values.get(0))) {
				continue;
			}
			contentValues.put(columnNames[i], values.get(i));
		}
		return contentValues;
	}

	public void insert(ArrayList<String> values) {
		getWritableDatabase().insert(table, null, contentValues(values));
	}

	/**
	 * The bytes go to the table's last column (the image of diary_cardinfo), in place of the value
	 * the list holds there.
	 */
	public void insert(ArrayList<String> values, byte[] image) {
		ContentValues contentValues = contentValues(values);
		contentValues.put(columnNames[columnNames.length - 1], image);
		getWritableDatabase().insert(table, null, contentValues);
	}

	/**
	 * Rewrites the row whose column 0 is values[0] with the other values.
	 */
	public void update(ArrayList<String> values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 1; i < values.size(); i++) {
			contentValues.put(columnNames[i], values.get(i));
		}
		getWritableDatabase().update(table, contentValues, columnNames[0] + "=?", new String[] { values.get(0) });
	}

	public void update(String id, List<String> names, List<String> values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < names.size(); i++) {
			contentValues.put(names.get(i), values.get(i));
		}
		getWritableDatabase().update(table, contentValues, columnNames[0] + "=?", new String[] { id });
	}

	public void delete(String id) {
		getWritableDatabase().delete(table, columnNames[0] + "=?", new String[] { id });
	}

	public void deleteUseCommand(String whereClause) {
		getWritableDatabase().delete(table, whereClause, null);
	}

	private static String select(String fields, String table, String selection) {
		return "SELECT " + fields + " FROM " + table + (selection == null ? "" : " WHERE " + selection);
	}

	/**
	 * The same columns and selection on two tables, rows of both in one list.
	 */
	public List<Object> union(String table1, String table2, int[] columns, String selection, String orderBy) {
		createTable(table2);
		String sql = select(TextUtils.join(", ", columns(columnNames(table1), columns)), table1, selection) + " UNION "
			+ select(TextUtils.join(", ", columns(columnNames(table2), columns)), table2, selection)
			+ (orderBy == null ? "" : " ORDER BY " + orderBy);
		return rows(getWritableDatabase().rawQuery(sql, null));
	}

	private static String text(Cursor cursor, int index) {
		String field = cursor.getString(index);
		return field == null ? "" : field;
	}

	/**
	 * Reads rows laid out as EVENT_FIELDS and closes the cursor. Text fields are never null.
	 */
	private static List<EventFormat> events(Cursor cursor) {
		List<EventFormat> result = new ArrayList<EventFormat>();
		while (cursor.moveToNext()) {
			EventFormat event = new EventFormat();
			event.setID(text(cursor, 0));
			event.setTitle(text(cursor, 1));
			event.setContent(text(cursor, 2));
			event.setCategory(text(cursor, 3));
			event.setAllDay(cursor.getInt(4) != 0);
			event.setStartDate(text(cursor, 5));
			event.setEndDate(text(cursor, 6));
			event.setStartTime(text(cursor, 7));
			event.setEndTime(text(cursor, 8));
			event.setStartDateSum(cursor.getInt(9));
			event.setEndDateSum(cursor.getInt(10));
			event.setRepeatSelected(cursor.getInt(11));
			event.setRemindSelcted(cursor.getInt(12));
			event.setRepeatToOneDate(text(cursor, 13));
			result.add(event);
		}
		cursor.close();
		return result;
	}

	/**
	 * Every field of each EventFormat is filled, whatever the columns asked for.
	 */
	public List<EventFormat> queryEvent(int[] columns, String[] selectionArgs, String selection, String orderBy) {
		return events(getWritableDatabase().query(table, EVENT_FIELDS, selection, selectionArgs, null, null, orderBy));
	}

	/**
	 * Events of table1 and diaries of table2 matching the selection, as EventFormats with every
	 * field filled whatever the columns asked for, the order applied to both together. A diary
	 * comes back with its category, its text as content, an empty title and no time.
	 */
	public List<EventFormat> unionEvent(String table1, String table2, int[] columns, String selection, String orderBy) {
		createTable(table2);
		String sql = select(TextUtils.join(", ", EVENT_FIELDS), table1, selection)
			+ " UNION ALL " + select(DIARY_FIELDS, table2, selection)
			+ (orderBy == null ? "" : " ORDER BY " + orderBy);
		return events(getWritableDatabase().rawQuery(sql, null));
	}

	private static int dateSum(String date) {
		if (date.equals("")) {
			return 0;
		}
		String[] parts = date.split("-");
		return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
	}

	/**
	 * Inserts the event under id, or with editMode rewrites the row of that id. A repeat end date
	 * is kept only for a repeating event.
	 */
	public void insertEvent(EventFormat event, String id, boolean editMode) {
		String repeatPeriod = event.getRepeatSelected() == 0 ? "" : event.getRepeatToOneDate();
		ContentValues values = new ContentValues();
		values.put("title", event.getTitle());
		values.put("content", event.getContent());
		values.put("category", event.getCategory());
		values.put("all_day", event.isAllDay() ? 1 : 0);
		values.put("start_date", event.getStartDate());
		values.put("end_date", event.getEndDate());
		values.put("start_time", event.getStartTime());
		values.put("repeat", event.getRepeatSelected());
		values.put("remind", event.getRemindSelcted());
		values.put("end_time", event.getEndTime());
		values.put("start_date_sum", dateSum(event.getStartDate()));
		values.put("end_date_sum", dateSum(event.getEndDate()));
		values.put("repeat_period", repeatPeriod);
		values.put("repeat_date_sum", dateSum(repeatPeriod));
		if (editMode) {
			getWritableDatabase().update(table, values, "_ID=?", new String[] { id });
		}
		else {
			values.put("_ID", id);
			getWritableDatabase().insert(table, null, values);
		}
	}

	/**
	 * Decodes the bytes in columns[0] of the first matching row; null when there is no row or no
	 * picture in it.
	 */
	public Bitmap loadImage(int[] columns, String[] selectionArgs, String selection, String orderBy) {
		Cursor cursor = getWritableDatabase().query(table, new String[] { columnNames[columns[0]] }, selection, selectionArgs, null, null, orderBy);
		Bitmap bitmap = null;
		if (cursor.moveToFirst()) {
			byte[] data = cursor.getBlob(0);
			if (data != null && data.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		cursor.close();
		return bitmap;
	}

	/**
	 * Stores the bytes under imgPath, replacing what was stored under that name.
	 */
	public void saveImage(String imgPath, byte[] data) {
		ContentValues values = new ContentValues();
		values.put("imgPath", imgPath);
		values.put("image", data);
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), table);
	}
}
