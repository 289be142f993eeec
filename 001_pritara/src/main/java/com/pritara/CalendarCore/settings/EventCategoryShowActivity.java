/*
 * Lists the user-defined event categories from the event_category table and lets the user add,
 * edit or delete them, but only once the calendar flag or the openEventCategory purchase flag is
 * set; otherwise each action opens the purchase screen. loadCategorySetting fills four parallel
 * lists that share positions, so a row position sent to MyHandler in msg.arg1 indexes all of them.
 * A delete first moves the category's events to the default category, then removes the category
 * row, then reloads the list. Returning from the edit or purchase screen reloads the list through
 * onActivityResult.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryShowActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.EventCategoryShowActivity";
	ImageView backButton;
	ImageView addButton;
	TextView titleView;
	Context mContext;

	ViewGroup mLayout;

	/**
	 * Values of msg.what handled by MyHandler; EDIT is also the request code for the edit screen,
	 * so its result reaches the default branch of onActivityResult.
	 */
	public static final int EDIT = 0;
	public static final int DELETE = 1;

	ListView categoryListView;
	CategoryShowListAdapter mCategoryListAdapter;
	/**
	 * Parallel lists filled together by loadCategorySetting, so entry i of each describes the same
	 * row; _indexArrayList just holds 0..n-1.
	 */
	List<String> _titleArrayList;
	List<Integer> _CategoryColorArrayList;
	List<Integer> _IDArrayList;
	List<Integer> _indexArrayList;

	public final int CALL_IN_APP = 1;
	ImageView buyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏功能列
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 用全螢幕顯示

		// A screen width of exactly 1080 selects the big layout; every other width uses the
		// regular one.
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.event_category_show_big);
		} else {
			setContentView(R.layout.event_category_show);
		}

		mContext = EventCategoryShowActivity.this;
		buyView = (ImageView) findViewById(R.id.lock_view);
		buyView.setOnClickListener(mOnClickListener);

		backButton = (ImageView) findViewById(R.id.setting_back);
		addButton = (ImageView) findViewById(R.id.setting_add_category);
		categoryListView = (ListView) findViewById(R.id.event_category_list_view);

		titleView = (TextView) findViewById(R.id.setting_title);
		titleView.setText(R.string.category_event_self_title);

		backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);
		categoryListView.setCacheColorHint(0);// transparent
		MyHandler myHandler = new MyHandler();
		// The handler goes to the adapter, and messages handled there carry an action in what and
		// a row position in arg1.
		mCategoryListAdapter = new CategoryShowListAdapter(this, myHandler);
		loadCategorySetting();

		// The lock overlay is hidden when either flag is set and shown otherwise; onActivityResult
		// repeats this check after a purchase attempt.
		if (CalendarSettings.getCalendar(this) || BuySettings.openEventCategory) {
			buyView.setVisibility(View.GONE);
		} else {
			buyView.setVisibility(View.VISIBLE);
		}
		mLayout = (ViewGroup) findViewById(R.id.setting_category_bg);
	}

	public void loadCategorySetting() {
		// columns: id, title, color
		int[] fetchColumns = { 0, 1, 2, };
		// Rows with id 0 or with the default category's title are left out, so the default
		// category is never listed and can't be edited or deleted here.
		String where = " _ID > 0 AND title !=" + "'"
				+ getResources().getString(R.string.category_event_00) + "' ";
		DatabaseHelper dbhelper = new DatabaseHelper(mContext, null, null, 1);
		dbhelper.setTable("event_category");
		dbhelper.createTable();
		List<Object> resultSetList = dbhelper.query(fetchColumns, null, where, null);
		dbhelper.close();

		_IDArrayList = new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_indexArrayList = new ArrayList<Integer>();

		for (int i = 0; i < resultSetList.size(); i++) {
			// Each result row arrives as one string of columns joined by "pritara_split", in the
			// order of fetchColumns: id, title, color.
			String[] tmpString = ((String) resultSetList.get(i)).split("pritara_split");
			_IDArrayList.add(Integer.parseInt(tmpString[0]));
			_titleArrayList.add(tmpString[1]);
			int tmpColor = Integer.parseInt(tmpString[2]);
			// The stored color is an index into CategoryColors.arrays, and the list keeps the
			// resolved color value; an index outside the array throws.
			int newColor = CategoryColors.arrays[tmpColor];
			_CategoryColorArrayList.add(newColor);
			_indexArrayList.add(i);
		}
		mCategoryListAdapter.init(_IDArrayList, _titleArrayList, _CategoryColorArrayList,
				_indexArrayList, true);
		int itemHeight = 0;
		if (SystemSettings.getW() == 1080) {
			itemHeight = (int) getResources().getDimension(R.dimen.listview_item_h_big);
		} else {
			itemHeight = (int) getResources().getDimension(R.dimen.listview_item_h);
		}
		ViewGroup.LayoutParams params = categoryListView.getLayoutParams();
		// The list is sized to show every row at once, e.g. 5 rows of 60 px give 300 px; a 320x480
		// screen gets 20 px more.
		params.height = _titleArrayList.size() * itemHeight;
		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480) {
			params.height = params.height + 20;
		}
		categoryListView.setLayoutParams(params);
		categoryListView.setAdapter(mCategoryListAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			}
		});
	}

	private void deleteEventCategory(int index, long id) {
		DatabaseHelper dbhelper = new DatabaseHelper(mContext, null, null, 1);
		dbhelper.setTable("event_category");
		dbhelper.createTable();
		dbhelper.delete(String.valueOf(id));
		dbhelper.close();

	}

	/**
	 * Finds every event whose category equals the title and sets its category to the default
	 * category's title, one update per event, so no event keeps the name of a category about to be
	 * removed.
	 */
	private void changeEventCategory(int index, String title) {
		DatabaseHelper dbhelper = new DatabaseHelper(mContext, null, null, 1);
		dbhelper.setTable("event");
		dbhelper.createTable();

		int[] fetchColumns = { 0, };
		String[] whereArgs = { title };
		String where = "category=?";
		List<Object> resultSetList = dbhelper.query(fetchColumns, whereArgs, where, null);

		for (int i = 0; i < resultSetList.size(); i++) {
			String[] tmpString = ((String) resultSetList.get(i)).split("pritara_split");
			String id = tmpString[0];
			List<String> tags = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			// every event change to default category
			tags.add("category");
			values.add(getResources().getString(R.string.category_event_00));
			dbhelper.update(id, tags, values);
		}
		dbhelper.close();
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// arg1 is a position into the parallel lists, so it holds only while they match what
			// the adapter was last given.
			int position = msg.arg1;
			String title = _titleArrayList.get(position);
			int categoryColor = _CategoryColorArrayList.get(position);
			switch (msg.what) {
				case EDIT:
					if (CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory) {
						goToCategoryEditActivity(title, categoryColor);
					} else {
						goToInApp();
					}
					break;
				case DELETE:
					if (CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory) {
						// The position is kept in a field because the dialog's OK callback reads
						// it later, after this method has returned.
						forDelteIndex = position;
						showDeleteAlertDialog();
					} else {
						goToInApp();
					}

					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	int forDelteIndex = 0;

	public void showDeleteAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String title = _titleArrayList.get(forDelteIndex);
		dialog.setTitle(getResources().getString(R.string.event_category_delete_title) + title);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Events are moved before the category row is deleted, while its title is still at
				// this position; the reload then rebuilds the lists and resizes the view.
				String title = _titleArrayList.get(forDelteIndex);
				changeEventCategory(forDelteIndex, title);
				long id = _IDArrayList.get(forDelteIndex);
				deleteEventCategory(forDelteIndex, id);
				loadCategorySetting();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		dialog.create();
		dialog.show();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_back:
					backToLastActivity();
					break;
				case R.id.setting_add_category:
					if (CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory) {
						// An empty title and color 0 open the edit screen for a new category.
						goToCategoryEditActivity("", 0);
					} else {
						goToInApp();
					}
					break;
				case R.id.lock_view:
					// When already unlocked, tapping the overlay does nothing.
					if (CalendarSettings.getCalendar(mContext) || BuySettings.openEventCategory) {
					} else {
						goToInApp();
					}
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Sends the current title and resolved color as oldTitle and oldColor.
	 */
	private void goToCategoryEditActivity(String categoryName, int categoryColor) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.settings.EventCategoryEditActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("oldColor", categoryColor);
		bundle.putString("oldTitle", categoryName);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, EDIT);
	}

	private void backToLastActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with RESULT_OK, then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the purchase screen for the openEventCategory item under request code CALL_IN_APP.
	 */
	public void goToInApp() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 1);
		bundle.putString("buyItem", "openEventCategory");
		intent.putExtras(bundle);
		this.startActivityForResult(intent, CALL_IN_APP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CALL_IN_APP:
				// A finished purchase and a cancelled one both re-read the flags, so the overlay
				// and list follow whatever state the purchase screen left.
				if ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED)) {
					// refresh lock state and list
					if (CalendarSettings.getCalendar(this) || BuySettings.openEventCategory) {
						buyView.setVisibility(View.GONE);
					} else {
						buyView.setVisibility(View.VISIBLE);
					}
					loadCategorySetting();
				}
				break;
			default:
				// Any other request code, such as EDIT, reloads only when the edit screen reports
				// RESULT_OK.
				if (resultCode == RESULT_OK) {
					loadCategorySetting();
				}
				break;
		}
	}
}
