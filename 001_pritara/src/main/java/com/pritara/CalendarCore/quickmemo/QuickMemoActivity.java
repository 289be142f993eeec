/*
 * Shows a full-screen single-note editor whose text lives in the private SharedPreferences file
 * "Preference" under the key "content". onCreate records the display size in SystemSettings, picks
 * a layout by width, scales the line spacing and margin, loads the saved text, and shows a banner
 * ad unless the calendar setting or BuySettings turns ads off. The back button, the back key and
 * the save button all write the text out, and the first two then finish with RESULT_OK. Clearing
 * asks for confirmation and then saves an empty note.
 */
package com.pritara.CalendarCore.quickmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;
import com.pritara.ads.AdMobPlugin;

public class QuickMemoActivity extends Activity {
	Context mContext;
	ViewGroup mLayout; 
	EditText editText;
	ImageView backButton;
	ImageView clearButton;
	ImageView saveButton;
	AdMobPlugin mAdMobPlugin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stored before the SystemSettings.getW reads below, which pick the layout.
		SystemSettings.setCurrentWH(displaymetrics.widthPixels, displaymetrics.heightPixels);
		
		if(SystemSettings.getW() == 1080)
		{
			setContentView(R.layout.quick_memo_big);
		}
		else
		{
			setContentView(R.layout.quick_memo);
		}
		mLayout = (ViewGroup) findViewById(R.id.root_layout);
		
		mContext = QuickMemoActivity.this;
		editText = (EditText) findViewById(R.id.quickmemo_edit);
		// The dimension resource is scaled by the vertical zoom factor, which also serves as the
		// spacing multiplier. For example, at zoom 1.5 an extra of 10px becomes 15.
		int px = (int) ( getResources().getDimension(R.dimen.quickmemo_edit_lineSpacingExtra) * SystemSettings.getZoomYSize());
		Log.d("xxxxxxxxxxxxxxxxxx,", "SystemSettings.getZoomYSize()" + SystemSettings.getZoomYSize());
		editText.setLineSpacing(px, 1.0F * SystemSettings.getZoomYSize() );
		
		// Widths 320 and 480 keep the layout's own top margin; every other width gets the scaled
		// paddingTop dimension as its margin.
		if(SystemSettings.getW() != 320 && SystemSettings.getW() != 480)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
			params.topMargin = (int) (getResources().getDimension(R.dimen.quickmemo_edit_paddingTop) * SystemSettings.getZoomYSize());		
			editText.setLayoutParams(params);
		}
		backButton = (ImageView) findViewById(R.id.quickmemo_back);
		clearButton = (ImageView) findViewById(R.id.quickmemo_delete);
		saveButton = (ImageView) findViewById(R.id.quickmemo_save);
		backButton.setOnClickListener(mOnClickListener);
		clearButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		loadQuickMemo();
		
		//Admob
		BuySettings.loadDB(this);
		// BuySettings.loadDB runs just before, so removeAds is read only after loading.
		if(CalendarSettings.getCalendar(this) == false && BuySettings.removeAds == false)
		{
			mAdMobPlugin = new AdMobPlugin(this);
			mAdMobPlugin.initLayout(1);
			Drawable drawable_toobar;

			// The toolbar drawable's intrinsic height is passed to showBanner as its last
			// argument.
			if (SystemSettings.getW() == 1080) {
				drawable_toobar = getResources().getDrawable(R.drawable.tool_del_big);
			} else {
				drawable_toobar = getResources().getDrawable(R.drawable.tool_del);
			}

			mAdMobPlugin.showBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "", "", "SB", "pc", 0, drawable_toobar.getIntrinsicHeight());
		}
		else
		{
			if (mAdMobPlugin != null) mAdMobPlugin.closeAd();
		}
	}

	/**
	 * One listener serves all three buttons and dispatches on the view id. As a field initializer
	 * it exists before onCreate wires it.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.quickmemo_back) {
				saveQuickMemo();
				backToLastActivity();
			} else if (v.getId() == R.id.quickmemo_delete) {
				showDeleteAlertDialog(mContext);
			} else if (v.getId() == R.id.quickmemo_save) {
				saveQuickMemo();
			}
		}
	};
	
	/**
	 * Only the OK button changes anything: it empties the editor and saves, so the stored note is
	 * wiped too. Cancel leaves both as they are.
	 */
	public void showDeleteAlertDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.delete_title);
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clearQuickMemo();
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});	
			builder.create();
			builder.show();
		}

	/**
	 * commit writes synchronously, so the text is stored before backToLastActivity finishes the
	 * activity.
	 */
	private void saveQuickMemo() {
		String quickMemoString = editText.getText().toString();
		SharedPreferences preferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("content", quickMemoString);
		editor.commit();
	}

	private void loadQuickMemo() {
		SharedPreferences preferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
		// A missing key yields an empty editor.
		String content = preferences.getString("content", "");
		editText.setText(content);
	}
	
	private void clearQuickMemo(){
		editText.setText("");
		saveQuickMemo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveQuickMemo();
			backToLastActivity();
		}
		return handled;
	}

	public void backToLastActivity() {
		// RESULT_OK is the only result this activity sets.
		setResult(RESULT_OK);
		finish();
	}

}
