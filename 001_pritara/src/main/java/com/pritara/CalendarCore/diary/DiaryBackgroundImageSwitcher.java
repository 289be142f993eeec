/*
 * Builds the list of template indexes to offer, then shows it in a three-column GridView whose
 * adapter and click handler both read that list by grid position. bgIndexes is filled in onCreate
 * before the adapter is set, so the grid and the clicks see the same order. A pick from the diary
 * returns at once, while a pick from the shop goes through a confirm dialog first. Either way
 * backToLastActivity sets the result and ends the activity.
 */
package com.pritara.CalendarCore.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.Catlendar.R;

import java.util.ArrayList;

/**
 * Grid of the diary templates (BackgroundFactory 1 to 18). From the diary it offers the open ones
 * and returns the tapped one as "bgIndex". From the shop ("fromshop" 1) it offers the locked ones;
 * after the user confirms "buyMsg", the tapped one is returned for the shop to unlock.
 */
public class DiaryBackgroundImageSwitcher extends Activity {
	Context mContext;
	boolean fromShop = false;
	String buyMsg = "";
	ArrayList<Integer> bgIndexes = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		fromShop = getIntent().getIntExtra("fromshop", 0) == 1;
		if (getIntent().getStringExtra("buyMsg") != null)
			buyMsg = getIntent().getStringExtra("buyMsg");

		// When this is true every template counts as open, whatever openDiaryBg holds.
		boolean full = CalendarSettings.getCalendar(this);
		for (int i = 1; i <= 18; i++) {
			// Templates are 1-based and openDiaryBg is 0-based, so template i reads entry i-1.
			boolean open = full || BuySettings.openDiaryBg[i - 1];
			// From the diary, open templates are kept; from the shop, locked ones are. With full
			// true and fromShop true the list is empty.
			if (open != fromShop)
				bgIndexes.add(i);
		}

		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setAdapter(new PreviewAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid position maps back to a template number through the same list the
				// adapter shows.
				final int bgIndex = bgIndexes.get(position);
				if (!fromShop) {
					backToLastActivity(bgIndex);
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.buy_check);
				builder.setMessage(buyMsg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backToLastActivity(bgIndex);
					}
				});
				// Cancel only closes the dialog, so the user can pick again.
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		});
		setContentView(gridView);
	}

	/**
	 * Returns RESULT_OK with the 1-based template index.
	 */
	public void backToLastActivity(int bgIndex) {
		Intent intent = new Intent();
		intent.putExtra("bgIndex", bgIndex);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each cell shows the template's background at a quarter of its size.
	 */
	class PreviewAdapter extends BaseAdapter {
		public int getCount() {
			return bgIndexes.size();
		}

		public Object getItem(int position) {
			return bgIndexes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its padding and bounds setup, and only its bitmap is replaced
			// below.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(4, 4, 4, 4);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of each side, so about one sixteenth of the
			// pixels.
			options.inSampleSize = 4;
			int res = BackgroundFactory.createBackground(bgIndexes.get(position), mContext).getBgRes();
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), res, options));
			return imageView;
		}
	}
}
