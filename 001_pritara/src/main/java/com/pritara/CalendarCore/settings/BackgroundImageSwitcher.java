/*
 * Lets the user look through the month backgrounds and return one. A large ImageSwitcher shows the
 * current choice, a horizontal strip of previews below changes it on click, and the select button
 * finishes with that choice. bgIndex is the only state the preview listeners and the select button
 * share; it starts from the caller's resource id and leaves as a 1-based index.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

/**
 * Pick the background of one month, starting at extra "oldBgRes", its current full-size
 * background. Returns RESULT_OK with "bgIndex", 1-based. The caller gates the locked months.
 */
public class BackgroundImageSwitcher extends Activity {
	/** first full-size month background: SelectBackgroundActivity.loadBackgroundSetting's base */
	public static final int FIRST_BG_RES = 2131166039;
	/** number of month backgrounds; preview k is R.drawable.setting_cbg_01 + 2k */
	public static final int BG_COUNT = 12;

	Context mContext;
	ImageSwitcher mSwitcher;
	int bgIndex = 0;		//0-based index of the shown background

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;

		// The offset of the given resource from FIRST_BG_RES is the index, and a missing extra
		// falls back to FIRST_BG_RES, giving index 0. For example, an extra of FIRST_BG_RES + 3
		// gives bgIndex 3; that is shown as the fourth background and returned as 4 unless the
		// user changes it.
		bgIndex = getIntent().getIntExtra("oldBgRes", FIRST_BG_RES) - FIRST_BG_RES;

		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		//the full-size background
		mSwitcher = new ImageSwitcher(mContext);
		// The switcher needs a factory to build its child ImageViews; it alternates between them
		// so the fades can run between the old and the new picture.
		mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView i = new ImageView(mContext);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				return i;
			}
		});
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
		mSwitcher.setImageResource(FIRST_BG_RES + bgIndex);
		// Height 0 with weight 1 lets the switcher take whatever height the preview strip and the
		// button leave.
		mLayout.addView(mSwitcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		//the previews, a click shows that background
		LinearLayout previews = new LinearLayout(mContext);
		for (int i = 0; i < BG_COUNT; i++) {
			ImageView preview = new ImageView(mContext);
			// Only a width of exactly 1080 picks the big previews; every other width uses the
			// normal ones.
			if (SystemSettings.getW() == 1080.0F) {
				preview.setImageResource(R.drawable.setting_cbg_01_big + i * 2);
			}
			else {
				preview.setImageResource(R.drawable.setting_cbg_01 + i * 2);
			}
			preview.setAdjustViewBounds(true);
			// Each preview is at most one sixth of getH() tall, and adjustViewBounds keeps its
			// aspect ratio.
			preview.setMaxHeight((int) (SystemSettings.getH() / 6));
			// The tag carries the loop index into the click handler, which reads it back rather
			// than capturing i.
			preview.setTag(i);
			preview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgIndex = (Integer) v.getTag();
					mSwitcher.setImageResource(FIRST_BG_RES + bgIndex);
				}
			});
			previews.addView(preview);
		}
		HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
		scrollView.addView(previews);
		mLayout.addView(scrollView);

		//use the shown background
		Button selectButton = new Button(mContext);
		selectButton.setText(R.string.select);
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Adds 1 because the result is 1-based while bgIndex is 0-based.
				intent.putExtra("bgIndex", bgIndex + 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mLayout.addView(selectButton);

		setContentView(mLayout);
	}
}
