/*
 * Runs the calendar's settings screen. onCreate reads a year/month/day list from the launching
 * intent and loads the saved language and festival choices from the "Preference" shared
 * preferences. It hides rows according to the device locale and attaches two shared listeners.
 * Each gated option goes ahead when CalendarSettings.getCalendar(mContext) or its own BuySettings
 * flag is true; otherwise it opens the purchase screen. setInApp recolors labels and toggles rows
 * to match those flags, and runs at creation, on every resume and after purchase results. A
 * one-shot timer starts the thank-image animation, and tapping that image shows a dialog.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends Activity {
	Context mContext;
	public final String DEBUG = "com.pritara.CalendarCore.SettingsActivity";

	/**
	 * Request codes for startActivityForResult: CALL_IN_APP for the purchase screen, CALL_SHOP for
	 * the shopping screen, CALL_IN_OTHRES for plain sub-screens, whose results onActivityResult
	 * ignores.
	 */
	public final int CALL_IN_APP = 1;
	public final int CALL_IN_OTHRES = 2;
	public final int CALL_SHOP = 3;

	
	RadioGroup languageRadioGroup;
	RadioGroup festivalRadioGroup;
	
	ToggleButton startBySundayBtn;
	ToggleButton holidayBtn;
	ToggleButton lunarBtn;
	
	RadioButton festBtn0;
	RadioButton festBtn1;
	RadioButton festBtn2;
	
	ViewGroup fakeLayout;
	ViewGroup mLayout;
	ViewGroup helpButton;
	ViewGroup passwordButton;
	ViewGroup backupButton;
	ViewGroup eventButton;
	ViewGroup diaryButton;
	ViewGroup lunarLayout;
	ViewGroup holidayLayout;
	ViewGroup remindButton;
	ViewGroup selectBackgroundButton;
	ViewGroup giftCodeButton;
	ViewGroup commentButton;
	ViewGroup gobuyButton;
	ViewGroup inappButton;
	
	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	ImageView backButton;

	/**
	 * Holds the "today" extra; onCreate needs at least three entries, read as year, month and day
	 * in that order.
	 */
	ArrayList<Integer> dateInfo;

	/**
	 * Handles all three toggles. Lunar and holiday are persisted only when unlocked. When locked,
	 * switching one on opens the purchase screen and forces it back off. That setChecked(false)
	 * calls this listener again with isChecked false, so the inner test fails and nothing more
	 * runs. Switching one off while locked saves nothing.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.button_setting_lunar) {
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
					setLunar(isChecked);
				} else {
					if (buttonView.isChecked()) {
						goToInApp("openDisplayDate");
						lunarBtn.setChecked(false);
					}
				}
			} else if (buttonView.getId() == R.id.button_setting_holiday){
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
					setHoliday(isChecked);
				} else {
					if (buttonView.isChecked()) {
						goToInApp("openDisplayDate");
						holidayBtn.setChecked(false);
					}
				}
			} else if (buttonView.getId() == R.id.button_setting_startbysunday){
				// Week start is not gated and is always persisted.
				setStartBySunday(isChecked);
			}
		}
	};
	/**
	 * Shared click handler for the screen's rows, the back image, the festival radio buttons, the
	 * thank image and the dialog's close button, dispatched by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_password_layout:
				// Password and backup follow the same rule: the full unlock or the feature's own
				// flag opens the screen, otherwise the purchase screen opens for that flag's item
				// key.
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openPassword) {
					goToPasswordActivity();
				} else {
					goToInApp("openPassword");
				}
				break;
			case R.id.setting_remind_layout:
				goToRemindActivity();
				break;
			case R.id.setting_help_layout:
				goToHelpActivity();
				break;
			case R.id.setting_diary_layout:
				goToDiaryCategoryActivity();
				break;
			case R.id.setting_event_layout:
				goToEventCategoryActivity();
				break;
			case R.id.setting_backup_layout:
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDataBackUp) {
					goToBackupActivity();
				} else {
					goToInApp("openDataBackUp");
				}
				break;
			case R.id.setting_background_layout:
				goToSelectBackgroundActivity();
				break;
			case R.id.setting_giftcode_layout:
				goToGiftCode();
				break;
			case R.id.setting_inapp_layout:
				goToShop();
				break;
			case R.id.setting_gobuy_layout:
				// Passes 3 as the "show" extra but still uses request code CALL_IN_APP, so the
				// result is handled by the CALL_IN_APP case and not the CALL_SHOP one.
				goToInApp(CALL_SHOP);
				break;
			case R.id.setting_comment_layout:
				// Opens this package's store page through the market scheme; if no app can handle
				// the intent, a toast is shown and the screen stays open.
				Uri uri = Uri.parse("market://details?id="+mContext.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Couldn't launch the market", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.fest_radio0:
				// The button is checked before the gate so the tap shows a selection either way.
				// When locked, nothing is saved, and setInApp, run on return from the purchase
				// screen, re-checks the stored festival and so undoes the visual change.
				festBtn0.setChecked(true);
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
					setFestivalSetting(R.id.fest_radio0);
				} else {
					goToInApp("openDisplayDate");
				}
				break;
			case R.id.fest_radio1:
				festBtn1.setChecked(true);
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
					setFestivalSetting(R.id.fest_radio1);
				} else {
					goToInApp("openDisplayDate");
				}
				break;
			case R.id.fest_radio2:
				festBtn2.setChecked(true);
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
					setFestivalSetting(R.id.fest_radio2);
				} else {
					goToInApp("openDisplayDate");
				}
				break;
			case R.id.thank_img:
				// Only an exact width of 1080.0f picks the big layout; every other width uses the
				// standard one.
				if(SystemSettings.getW() == 1080.0f) {
					thanksDialog.setContentView(R.layout.thanks_dialog_big);
				}
				else {
					thanksDialog.setContentView(R.layout.thanks_dialog);
				}
				// setContentView rebuilds the dialog's views on each tap, so the close button's
				// listener is attached again every time.
				ImageButton buttonClose = (ImageButton) thanksDialog.findViewById(R.id.close_thanks);
				buttonClose.setOnClickListener(mOnClickListener);
				thanksDialog.show();
				break;
			// Reaches here because the close button was given this same listener when the dialog
			// was shown.
			case R.id.close_thanks:
				thanksDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mContext = this;
		if(SystemSettings.getW() == 1080.0f) {
			setContentView(R.layout.settings_big);
		}
		else {
			setContentView(R.layout.settings);
		}

		// Fails with an exception if the intent has no extras, no "today" list, or fewer than
		// three entries.
		dateInfo = getIntent().getExtras().getIntegerArrayList("today");
		current_year = dateInfo.get(0);
		current_month = dateInfo.get(1);
		current_day = dateInfo.get(2);

		backButton = (ImageView) findViewById(R.id.setting_back);
		backButton.setOnClickListener(mOnClickListener);
		
		languageRadioGroup = (RadioGroup) findViewById(R.id.language_radioGroup);
		int language = loadLanguageSetting();
		// The stored choice is checked before the listener is attached, so restoring it neither
		// saves nor opens the purchase screen.
		languageRadioGroup.check(language);
		languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
					setLanguageSetting(checkedId);
					// Only the resources' configuration changes; postInvalidate redraws, and views
					// already inflated keep the strings they were given.
					setSystemLanguage(mContext, checkedId);
					languageRadioGroup.postInvalidate();
				} else {
					// When locked, the group stays on the newly tapped button while the stored
					// language is left unchanged.
					goToInApp("openDisplayDate");
				}
			}
		});
		festivalRadioGroup = (RadioGroup) findViewById(R.id.festival_radioGroup);
		int festival = loadFestivalSetting();
		festivalRadioGroup.check(festival);
		festBtn0 = (RadioButton) findViewById(R.id.fest_radio0); 
		festBtn1 = (RadioButton) findViewById(R.id.fest_radio1); 
		festBtn2 = (RadioButton) findViewById(R.id.fest_radio2); 
		festBtn0.setOnClickListener(mOnClickListener);
		festBtn1.setOnClickListener(mOnClickListener);
		festBtn2.setOnClickListener(mOnClickListener);
		lunarBtn = (ToggleButton) findViewById(R.id.button_setting_lunar);
		lunarLayout = (ViewGroup) findViewById(R.id.setting_lunar_layout);
		holidayBtn = (ToggleButton) findViewById(R.id.button_setting_holiday);
		holidayLayout = (ViewGroup) findViewById(R.id.setting_holiday_layout);
		String lan = SystemSettings.getLocale();
		Log.d("com.pritara.Catlendar", "locale="+lan);
		// Locale rules use substring matches. A "ja" locale hides the first festival option and
		// the lunar row. Any other "zh" locale keeps everything. Any locale containing neither
		// hides the festival label and group plus the lunar and holiday rows.
		if(lan.contains("zh") || lan.contains("ja")) {
			if(lan.contains("ja")) {
				festTextView = (TextView)findViewById(R.id.fest_radio0_text);
				festRadioBtn = (RadioButton)findViewById(R.id.fest_radio0);
				festTextView.setVisibility(View.GONE);
				festRadioBtn.setVisibility(View.GONE);
				lunarLayout.setVisibility(View.GONE);
			}
		}
		else {
			festivaltextView = (TextView)findViewById(R.id.setting_festivaltext);
			festivaltextView.setVisibility(View.GONE);
			festivalRadioGroup.setVisibility(View.GONE);
			lunarLayout.setVisibility(View.GONE);
			holidayLayout.setVisibility(View.GONE);
		}
		helpButton = (ViewGroup) findViewById(R.id.setting_help_layout);
		passwordButton = (ViewGroup) findViewById(R.id.setting_password_layout);
		backupButton = (ViewGroup) findViewById(R.id.setting_backup_layout);
		eventButton = (ViewGroup) findViewById(R.id.setting_event_layout);
		diaryButton = (ViewGroup) findViewById(R.id.setting_diary_layout);
		remindButton = (ViewGroup) findViewById(R.id.setting_remind_layout);
		selectBackgroundButton = (ViewGroup) findViewById(R.id.setting_background_layout);
		inappButton = (ViewGroup) findViewById(R.id.setting_inapp_layout);
		giftCodeButton = (ViewGroup) findViewById(R.id.setting_giftcode_layout);
		commentButton = (ViewGroup) findViewById(R.id.setting_comment_layout);
		
		startBySundayBtn = (ToggleButton) findViewById(R.id.button_setting_startbysunday);
		
		helpButton.setOnClickListener(mOnClickListener);
		passwordButton.setOnClickListener(mOnClickListener);
		backupButton.setOnClickListener(mOnClickListener);
		eventButton.setOnClickListener(mOnClickListener);
		diaryButton.setOnClickListener(mOnClickListener);
		remindButton.setOnClickListener(mOnClickListener);
		selectBackgroundButton.setOnClickListener(mOnClickListener);
		inappButton.setOnClickListener(mOnClickListener);
		giftCodeButton.setOnClickListener(mOnClickListener);
		commentButton.setOnClickListener(mOnClickListener);
		// Each toggle gets its state from the static CalendarSettings fields before its listener
		// is set, so restoring the state does not write preferences or trigger the purchase check.
		lunarBtn.setChecked(CalendarSettings.isLunar);
		lunarBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		holidayBtn.setChecked(CalendarSettings.isHoliday);
		holidayBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		startBySundayBtn.setChecked(CalendarSettings.isStartBySunday);
		startBySundayBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// The remind row is hidden whatever the purchase state.
		remindButton.setVisibility(View.GONE);
		
		passwordText = (TextView) findViewById(R.id.setting_passwordtext);
		backupRestoreText = (TextView) findViewById(R.id.setting_backuptext);
		editCategoryText = (TextView) findViewById(R.id.setting_eventtext);
		diaryCategoryText = (TextView) findViewById(R.id.setting_diarytext);
		selectBgText = (TextView) findViewById(R.id.setting_backgroundtext);
		
		// Three entries each, one per radio option, matching the three-way switches in
		// setLanguageSetting and loadFestivalSetting.
		langText = new TextView[3];
		festText = new TextView[3];
		langText[0] = (TextView) findViewById(R.id.lan_radio0_text);
		langText[1] = (TextView) findViewById(R.id.lan_radio1_text);
		langText[2] = (TextView) findViewById(R.id.lan_radio2_text);
		festText[0] = (TextView) findViewById(R.id.fest_radio0_text);
		festText[1] = (TextView) findViewById(R.id.fest_radio1_text);
		festText[2] = (TextView) findViewById(R.id.fest_radio2_text);
		
		lunartextView = (TextView) findViewById(R.id.setting_lunartext);
		holidaytextView = (TextView) findViewById(R.id.setting_holidaytext);

		gobuyButton = (ViewGroup) findViewById(R.id.setting_gobuy_layout);
		gobuyButton.setOnClickListener(mOnClickListener);
		fakeLayout = (ViewGroup) findViewById(R.id.setting_fake_layout);
		
		// Runs only after every label, gobuyButton, fakeLayout and festivalRadioGroup are found,
		// because setInApp reads all of them.
		setInApp();

		mLayout = (ViewGroup) findViewById(R.id.root_layout);
		ImageView thank = (ImageView) findViewById(R.id.thank_img);
		// The thank image is not in every layout, so it is set up only when found. Its drawable
		// must be an AnimationDrawable or the cast throws.
		if (thank != null) {
			thank.setVisibility(View.VISIBLE);
			animation = (AnimationDrawable) thank.getDrawable();
			animation.setCallback(thank);
			animation.setVisible(true, true);
			thank.setOnClickListener(mOnClickListener);
		}

		timer = new Timer();
		// A zero delay runs switchTwoImage once, on the Timer's own thread rather than the UI
		// thread.
		timer.schedule(new switchTwoImage(), 0);
		thanksDialog = new Dialog(mContext);
		
		// The title feature is requested here, before the click handler first sets the dialog's
		// content view.
		thanksDialog.requestWindowFeature(thanksDialog.getWindow().FEATURE_NO_TITLE);
	}
	
	/**
	 * The null check skips everything when the label views have not been looked up yet. With the
	 * full unlock, the buy row and shop row are hidden, fakeLayout is shown and every label gets
	 * the dark color. Otherwise each label is dark when its BuySettings flag is set and gray when
	 * not.
	 */
	public void setInApp() {
		if (passwordText == null)
			return;
		
		boolean full = CalendarSettings.getCalendar(this);
		boolean removeAds = BuySettings.removeAds;
		
		if (CalendarSettings.getCalendar(this)) {
			gobuyButton.setVisibility(View.GONE);
			fakeLayout.setVisibility(View.VISIBLE);
			int color = Color.parseColor("#66615e");
			passwordText.setTextColor(color);
			backupRestoreText.setTextColor(color);
			editCategoryText.setTextColor(color);
			diaryCategoryText.setTextColor(color);
			selectBgText.setTextColor(color);
			langText[0].setTextColor(color);
			langText[1].setTextColor(color);
			langText[2].setTextColor(color);
			festText[0].setTextColor(color);
			festText[1].setTextColor(color);
			festText[2].setTextColor(color);
			lunartextView.setTextColor(color);
			holidaytextView.setTextColor(color);
			inappButton.setVisibility(View.GONE);
		}
		else {
			int color;
			fakeLayout.setVisibility(View.GONE);
			if(BuySettings.openPassword) {
				color = Color.parseColor("#66615e");
			}
			else {
				color = Color.GRAY;
			}
			passwordText.setTextColor(color);
			if(BuySettings.openDataBackUp) {
				color = Color.parseColor("#66615e");
			}
			else {
				color = Color.GRAY;
			}
			backupRestoreText.setTextColor(color);
			if(BuySettings.openEventCategory) {
				color = Color.parseColor("#66615e");
			}
			else {
				color = Color.GRAY;
			}
			editCategoryText.setTextColor(color);
			if(BuySettings.openDiaryCategory) {
				color = Color.parseColor("#66615e");
			}
			else {
				color = Color.GRAY;
			}
			diaryCategoryText.setTextColor(color);
			// Restores the saved festival, which reverts a radio button checked by a locked tap.
			int festival = loadFestivalSetting();
			festivalRadioGroup.check(festival);
			if(BuySettings.openDisplayDate) {
				color = Color.parseColor("#66615e");
				lunartextView.setTextColor(color);
				holidaytextView.setTextColor(color);
				langText[0].setTextColor(color);
				langText[1].setTextColor(color);
				langText[2].setTextColor(color);
				festText[0].setTextColor(color);
				festText[1].setTextColor(color);
				festText[2].setTextColor(color);
			}
			else {
				color = Color.GRAY;
				lunartextView.setTextColor(color);
				holidaytextView.setTextColor(color);
				langText[0].setTextColor(color);
				langText[1].setTextColor(color);
				langText[2].setTextColor(color);
				festText[0].setTextColor(color);
				festText[1].setTextColor(color);
				festText[2].setTextColor(color);
			}
		}
	}
	
	/**
	 * Opens the purchase screen with "show" fixed at 1 and the item key of the feature that was
	 * refused, for example "openPassword".
	 */
	public void goToInApp(String buyItem) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
		
		Bundle b = new Bundle();
		b.putInt("show", 1);
		b.putString("buyItem", buyItem);
		intent.putExtras(b);
		startActivityForResult(intent, CALL_IN_APP);
	}
	
	/**
	 * Passes the caller's value as "show" and no item key.
	 */
	public void goToInApp(int which) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
		
		Bundle b = new Bundle();
		b.putInt("show", which);
		intent.putExtras(b);
		startActivityForResult(intent, CALL_IN_APP);
	}
	
	/**
	 * The shopping screen opens only when Constant.isMobileNetworkAvailable returns true;
	 * otherwise a connection dialog appears instead.
	 */
	public void goToShop() {
		if (Constant.isMobileNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.ShoppingActivity");
			startActivityForResult(intent, CALL_SHOP);
		} 
		else {
			Constant.showConnectionNADialog(this);
		}

	}

	/**
	 * The stored value is a view resource id, not an index. The default 0 maps to the first
	 * language button, and any other stored int is returned unchecked.
	 */
	public int loadLanguageSetting() {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		int language = appPrefs.getInt("language", 0);
		if (language == 0) {
			return R.id.lan_radio0;
		}
		return language;
	}

	public void setLanguageSetting(int lagused) {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		// commit writes synchronously; its success result is ignored.
		appPrefs.edit().putInt("language", lagused).commit();
	}
	
	/**
	 * An id matching none of the three cases keeps the traditional Chinese default set on the
	 * first line.
	 */
	public static void setSystemLanguage(Context context, int lagused) {
		Locale locale = Locale.TRADITIONAL_CHINESE;
		switch (lagused) {
		case R.id.lan_radio0:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case R.id.lan_radio1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case R.id.lan_radio2:
			locale = Locale.US;
			break;
		}
		// Changes this app's own configuration; the system-wide one is not open to apps.
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Same scheme as languages: a missing value (0) selects the third festival option.
	 */
	public int loadFestivalSetting() {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		int festival = appPrefs.getInt("festival", 0);
		if (festival == 0) {
			return R.id.fest_radio2;
		}
		return festival;
	}

	public void setFestivalSetting(int festival) {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		appPrefs.edit().putInt("festival", festival).commit();
	}
	
	/**
	 * Each of these sub-screens uses CALL_IN_OTHRES. onActivityResult has no case for it, so the
	 * labels are refreshed by onResume on return instead.
	 */
	public void goToEventCategoryActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.EventCategoryShowActivity");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}
	
	public void goToDiaryCategoryActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.DiaryCategoryShowActivity");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}

	public void goToHelpActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.HowToImageSwitcher");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}

	public void goToBackupActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.BackupActivity");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}
	
	public void goToPasswordActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.PasswordActivity");

		startActivityForResult(intent, CALL_IN_OTHRES);
	}

	public void goToRemindActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.RemindActivity");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}
	
	public void goToSelectBackgroundActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.SelectBackgroundActivity");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}
	
	public void goToGiftCode() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.GiftCodeActivity");
		startActivityForResult(intent, CALL_IN_OTHRES);
	}
	
	/**
	 * Reports RESULT_OK to the caller before closing.
	 */
	public void backToLastActivity() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after every return to this screen, including from sub-screens whose results are
		// otherwise ignored.
		setInApp();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so its thread does not outlive the activity.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case CALL_IN_APP:
				// Any finish of the purchase screen, whether OK or canceled, triggers a refresh
				// here. onResume then refreshes again.
				if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
					setInApp();
				}
				break;
	
			case CALL_SHOP:
				Log.d("xxxxxxxxxxxxxxx", "CALL_SHOP...........");
				// The shopping screen triggers a refresh here only on RESULT_OK.
				if (resultCode == RESULT_OK) {
					setInApp();
				}
				break;
			default: break;
		}
	}
	
	/**
	 * Timer task that starts the thank-image animation once; it does nothing if no thank image was
	 * found.
	 */
	private class switchTwoImage extends TimerTask {
		@Override
		public void run() {
			if (animation != null) {
				animation.start();
			}
		}
	}

	/**
	 * Each of these setters commits to shared preferences and then updates the static
	 * CalendarSettings field, so other code reading that field sees the new value without
	 * reloading preferences.
	 */
	private void setStartBySunday(boolean isSunday) {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		appPrefs.edit().putBoolean("startbysunday", isSunday).commit();
		CalendarSettings.isStartBySunday = isSunday;
	}
	
	private void setLunar(boolean isLunar) {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		appPrefs.edit().putBoolean("lunar", isLunar).commit();
		CalendarSettings.isLunar = isLunar;
	}
	
	private void setHoliday(boolean isHoliday) {
		SharedPreferences appPrefs = getSharedPreferences("Preference", MODE_PRIVATE);
		appPrefs.edit().putBoolean("holiday", isHoliday).commit();
		CalendarSettings.isHoliday = isHoliday;
	}

	/**
	 * These fields are assigned in onCreate. festRadioBtn and festTextView are set only for "ja"
	 * locales, and festivaltextView only for locales containing neither "zh" nor "ja".
	 */
	RadioButton festRadioBtn;
	TextView[] festText;
	TextView[] langText;
	TextView passwordText;
	TextView backupRestoreText;
	TextView editCategoryText;
	TextView diaryCategoryText;
	TextView selectBgText;
	TextView festTextView;
	TextView festivaltextView;
	TextView lunartextView;
	TextView holidaytextView;
	
	AnimationDrawable animation; 
	Timer timer;
	Dialog thanksDialog;
}
