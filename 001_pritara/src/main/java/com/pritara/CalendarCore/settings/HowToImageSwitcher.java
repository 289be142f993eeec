package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritara.Catlendar.R;

/**
 * Help pages, one image each; a tap shows the next page, a tap on the last one closes. Extra
 * "eventHelp" = 1 (from the event editor) starts at the event page.
 */
public class HowToImageSwitcher extends Activity {

	/** help pages: the calendar, the event editor */
	int[] pages = {R.drawable.howto_01, R.drawable.howto_02};
	int pageIndex = 0;
	Context mContext;
	ImageSwitcher mSwitcher;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;

		pageIndex = getIntent().getIntExtra("eventHelp", 0);

		mSwitcher = new ImageSwitcher(mContext);
		mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView i = new ImageView(mContext);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				return i;
			}
		});
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right));
		mSwitcher.setImageResource(pages[pageIndex]);
		mSwitcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageIndex++;
				if (pageIndex < pages.length) {
					mSwitcher.setImageResource(pages[pageIndex]);
				}
				else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		setContentView(mSwitcher);
	}
}
