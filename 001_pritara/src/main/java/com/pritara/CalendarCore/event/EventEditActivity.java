/*
 * Lets the user create, view and edit one calendar event, with its time range, repeat rule,
 * reminder and category. onCreate reads the chosen date and an event id from the intent extras and
 * builds four dialogs (time range, date and time picker, repeat, reminder). It then either loads a
 * stored row through setOldSettings in a read-only preview mode or resets the form through
 * initSettings. Each dialog copies its starting values into eventtmpSave when it opens so that
 * Cancel can restore them, and OK commits into eventSave. Saving runs showUpdateAlertDialog, then
 * updateEventData, then saveContent, which writes the "event" table and schedules an alarm with
 * setRemind. Deleting runs deleteEventData over the event, event_repeat_delete and event_finish
 * tables, and both paths finish with RESULT_OK.
 */
package com.pritara.CalendarCore.event;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.Catlendar.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class EventEditActivity extends Activity {
	

	public static final String DEBUG = "com.pritara.Catlendar.EventEditActivity";

	/**
	 * Lowest year MyOnDateChangedListener lets any of the three date pickers keep. A change to an
	 * earlier year is pushed back to this value, keeping the picked month and day.
	 */
	final int limit_year = 1900;
	/**
	 * Date from the "selectDate" extra, with a 1-based month, because every picker init subtracts
	 * 1. setOldSettings fills these from the event start when the year is still 0.
	 */
	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	
	/**
	 * Position of the shown occurrence in IDArrayList and the two date lists. It stays -1 when the
	 * activity opens for a new event, so goNextEvent and goPreEvent return at once.
	 */
	int current_index = -1;
	/**
	 * "-1" marks an event that is not stored yet. saveContent inserts a new row for it; any other
	 * value updates that row. updateEventData sets it back to "-1" to save a split-off part of a
	 * series as a new event.
	 */
	String event_ID = "-1";
	ArrayList<Integer> dateInfo;
	/**
	 * Index of the chosen reminder. For all-day events it runs 0 to 4 into alldayRadioButton and
	 * Remind.allday_titles, otherwise 0 to 8 into notalldayRadioButton and
	 * Remind.notallday_titles. setRemind turns the same index into an alarm offset.
	 */
	int remindSelecte = 0;
	/**
	 * Index of the repeat choice: 0 is no repeat. setRemind and the date shifts in updateEventData
	 * and deleteEventData treat 1 to 5 as steps of 1 day, 7 days, 14 days, 1 month and 1 year.
	 */
	int repeatSelect = 0;
	RadioGroup repeatGroup;
	RadioGroup repeatSelectGroup;
	DatePicker repeatDatePicker;
	RadioButton repeatAlwaysButton;
	RadioButton repeatOndDayButton;
	TextView showSelectRepeat;

	/**
	 * eventSave holds the values written on save. eventtmpSave is the snapshot taken when a dialog
	 * opens, read back only by that dialog's Cancel button.
	 */
	EventFormat eventSave = new EventFormat();
	EventFormat eventtmpSave = new EventFormat();

	/**
	 * True while inputs are enabled. When false, the screen is in preview mode, and only then does
	 * onTouchEvent turn horizontal swipes into moves to the next or previous event.
	 */
	boolean EditMode = true;

	DatePicker startDatePicker;
	DatePicker endDatePicker;
	CheckBox allDayCheckBox;
	Button startTimeDetailButton;
	Button endTimeDetailButton;
	Button startTimeDateButton;
	Button endTimeDateButton;
	ViewGroup timeButtonLayout;

	TimePicker startTimePicker;
	TimePicker endTimePicker;
	TextView showDateText;
	TextView showTimeText;

	AlertDialog.Builder categoryDialog;

	ImageView backButton;
	ImageView saveButton;
	ImageView editButton;
	ImageView moreCategory;
	ImageView categoryMoreButton;
	ImageView timeMoreButton;
	ImageView repeatMoreButton;
	ImageView remindMoreButton;
	ImageView deleteButton;
	ImageView categoryIcon;

	ImageView helpButton;
	ImageView sizeButton;

	TextView titleView;
	EditText editTitleText;
	TextView editCategoryText;
	EditText editContentText;

	Dialog timeDialog;
	Dialog selecttimeDialog;
	Dialog repeatDialog;
	Dialog remindDialog;

	TextView timeButton;
	TextView repeatButton;
	TextView remindButton;

	Button setTimeOKButton;
	Button setTimeNOButton;

	Button selectTimeOKButton;
	Button selectTimeNOButton;
	Button repeatOKButton;
	Button repeatNOButton;
	Button remindOKButton;
	Button remindNOButton;

	String remindText;

	/**
	 * Start date string of the loaded event, split on "-" elsewhere. updateEventData and
	 * deleteEventData compare it with startRepeatDate to tell whether the shown occurrence is the
	 * first of its series.
	 */
	String call_startDate = "";
	String callEventID = "-1";
	/**
	 * Start and end dates of the shown occurrence, as passed by the caller. When they are equal
	 * the occurrence lies on one day, which selects the simpler branch in updateEventData and
	 * deleteEventData.
	 */
	String startRepeatDate = "";
	String endRepeatDate = "";
	String selectDate = "";

	ViewGroup remindNOTAllDayGroup1;
	ViewGroup remindNOTAllDayGroup2;

	RadioGroup remindAllDayGroup;
	RadioButton[] alldayRadioButton;
	RadioButton[] notalldayRadioButton;

	/**
	 * Repeat choice as loaded from the database, not as edited. The save and delete dialogs use it
	 * to decide whether to offer the per-occurrence choices.
	 */
	int call_repeatSelect = 0;

	RelativeLayout mLayout;
	/**
	 * Parallel to IDArrayList: entry i of the ID array and of both date lists describes the same
	 * occurrence. goNextEvent and goPreEvent read them at current_index, so they must all have the
	 * same length.
	 */
	List<String> startdateArrayList;
	List<String> enddateArrayList;
	String[] IDArrayList;

	/**
	 * 取得category的名字 & 顏色
	 */
	String[] items;
	/**
	 * Filled together with items by queryEventCategory, so index i of both arrays is one category.
	 * This array holds resolved colors from CategoryColors.arrays, not the stored color index.
	 */
	int[] itemsColor;

	// remind options of a not all-day event
	private View.OnClickListener mOnCheckedClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The nine buttons for a timed event sit in two separate view groups, so no single
			// RadioGroup keeps them exclusive. This listener clears every button and then checks
			// the one clicked.
			for (int i = 0; i < notalldayRadioButton.length; i++) {
				notalldayRadioButton[i].setChecked(false);
			}

			switch (v.getId()) {

			case R.id.button_remind_notallday_none:
				remindSelecte = 0;
				break;
			case R.id.button_remind_notallday_timeup:
				remindSelecte = 1;
				break;
			case R.id.button_remind_notallday_5m:
				remindSelecte = 2;
				break;
			case R.id.button_remind_notallday_15m:
				remindSelecte = 3;
				break;
			case R.id.button_remind_notallday_30m:
				remindSelecte = 4;
				break;
			case R.id.button_remind_notallday_1h:
				remindSelecte = 5;
				break;
			case R.id.button_remind_notallday_2h:
				remindSelecte = 6;
				break;
			case R.id.button_remind_notallday_1d:
				remindSelecte = 7;
				break;
			case R.id.button_remind_notallday_2d:
				remindSelecte = 8;
				break;
			}

			// The text and index are only staged here. The remind button shows them, and eventSave
			// stores the index, only when the dialog's OK runs.
			remindText = mContext
					.getString(Remind.notallday_titles[remindSelecte]);

			notalldayRadioButton[remindSelecte].setChecked(true);
			return;
		}

	};
	Context mContext;
	String timeText = "";

	/**
	 * Shared click handler for the form, the dialog buttons and the header icons, dispatched by
	 * view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.button_edit_category_more2:
			case R.id.button_edit_category:
				categoryDialog();
				break;
			case R.id.button_edit_delete:
				// While the event has no stored id, the delete icon just resets the form through
				// createNewOne. For a stored event it asks for confirmation first.
				if (event_ID.compareTo("-1") ==0) {
					createNewOne();
				}else showDeleteAlertDialog(0);

				break;
			case R.id.button_remind_no:
				// Cancel restores the index saved when the dialog opened and re-checks the
				// matching button in whichever set is active. remindText is left staged, but the
				// remind button label is untouched until OK.
				if (allDayCheckBox.isChecked()) {
					remindAllDayGroup.clearCheck();
					remindSelecte = eventtmpSave.getRemindSelcted();
					alldayRadioButton[remindSelecte].setChecked(true);
				} else {
					remindSelecte = eventtmpSave.getRemindSelcted();
					for (int i = 0; i<notalldayRadioButton.length;i++){
						notalldayRadioButton[i].setChecked(false);
					}
					notalldayRadioButton[remindSelecte].setChecked(true);
				}

				remindDialog.dismiss();
				break;
			case R.id.button_remind_ok:
				// Commits the staged reminder. For a not-yet-stored event, remindSelecte carries
				// over only through eventSave, which saveContent writes.
				remindButton.setText(remindText);

				eventSave.setRemindSelcted(remindSelecte);
				remindDialog.dismiss();
				break;
			case R.id.button_repeat_ok:
				// updateRepeatUI hides the "always" button when repeatSelect is 0, so its
				// visibility tells whether a repeat is chosen. "Always" stores an empty end date,
				// which setOldSettings later reads as no end. Otherwise the picker date is stored
				// with its 0-based month turned 1-based.
				if (repeatAlwaysButton.isShown()) {
					if (repeatAlwaysButton.isChecked()) {
						repeatButton.setText(mContext
								.getString(Repeat.titles[repeatSelect])
								+ " "
								+ mContext.getString(R.string.repeatto1));
						eventSave.setRepeatToOneDate("");
					} else {
						String tmp = Constant.convertToYYYY_MM_DD(
								repeatDatePicker.getYear(),
								repeatDatePicker.getMonth() + 1,
								repeatDatePicker.getDayOfMonth());
						repeatButton.setText(mContext
								.getString(Repeat.titles[repeatSelect])
								+ " "
								+ mContext.getString(R.string.repeatto0)
								+ " "
								+ tmp);

						eventSave.setRepeatToOneDate(tmp);
					}
					eventSave.setAlwaysRepeat(repeatAlwaysButton.isChecked());
				} else {
					// With no repeat, the label shows title 0 and the end date is cleared.
					repeatButton.setText(mContext
							.getString(Repeat.titles[0])
							+ " ");
					eventSave.setRepeatToOneDate("");
				}

				eventSave.setRepeatSelected(repeatSelect);
				repeatDialog.dismiss();
				break;
			case R.id.button_repeat_no:
				// The picker gets the snapshot's month unchanged, because the snapshot took it
				// straight from getMonth (0-based). updateRepeatUI then re-checks the repeat radio
				// for the restored index and sets which end-date controls are visible.
				repeatSelect = eventtmpSave.getRepeatSelected();
				repeatDatePicker.updateDate(eventtmpSave.getRepeatYear(),
						eventtmpSave.getRepeatMonth(),
						eventtmpSave.getRepeatDay());

				updateRepeatUI(repeatSelect, -1);

				repeatAlwaysButton.setChecked(eventtmpSave.isAlwaysRepeat());
				if (!repeatAlwaysButton.isChecked()) {
					repeatOndDayButton.setChecked(true);
					String tmp = Constant.convertToYYYY_MM_DD(
							repeatDatePicker.getYear(),
							repeatDatePicker.getMonth() + 1,
							repeatDatePicker.getDayOfMonth());
					repeatButton.setText(mContext
							.getString(Repeat.titles[repeatSelect])
							+ " "
							+ mContext.getString(R.string.repeatto0)
							+ " "
							+ tmp);
				}

				repeatDialog.dismiss();
				break;
			case R.id.button_settime_ok:
				// setCurrentTime(true) copies the pickers into eventSave. If the all-day state
				// differs from the snapshot, the reminder is reset to index 0 of the new set,
				// because the two sets differ in size: index 7 is valid for a timed event, but
				// alldayRadioButton has only 5 entries.
				setCurrentTime(true);
				timeButton.setText(timeText);
				if (allDayCheckBox.isChecked() != eventtmpSave.isAllDay()) {
					if (allDayCheckBox.isChecked() == true) {
						remindAllDayGroup.clearCheck();
						remindSelecte = 0;
						alldayRadioButton[remindSelecte].setChecked(true);
						remindText = mContext
								.getString(Remind.allday_titles[0]);
						remindButton.setText(remindText);
					} else {
						remindSelecte = 0;
						for (int i = 0; i<notalldayRadioButton.length;i++){
							notalldayRadioButton[i].setChecked(false);
						}
						notalldayRadioButton[remindSelecte].setChecked(true);
						remindText = mContext
								.getString(Remind.notallday_titles[0]);
						remindButton.setText(remindText);
					}
				}
				timeDialog.dismiss();
				break;
			case R.id.button_settime_no:
				// Puts the pickers back to the snapshot. eventSave needs no undo because only this
				// dialog's OK calls setCurrentTime(true).
				timeDialog.dismiss();
				allDayCheckBox.setChecked(eventtmpSave.isAllDay());
				startDatePicker.updateDate(eventtmpSave.getStartYear(),
						eventtmpSave.getStartMonth(),
						eventtmpSave.getStartDay());

				endDatePicker.updateDate(eventtmpSave.getEndYear(),
						eventtmpSave.getEndMonth(), eventtmpSave.getEndDay());
				
				startTimePicker.setCurrentHour(eventtmpSave.getStartTimeHr());
				startTimePicker.setCurrentMinute(eventtmpSave.getStartTimeMin());
				endTimePicker.setCurrentHour(eventtmpSave.getEndTimeHr());
				endTimePicker.setCurrentMinute(eventtmpSave.getEndTimeMin());
				break;
			case R.id.button_selecttime_ok:
				// OK in the picker dialog only refreshes the button labels and timeText. The
				// values reach eventSave only when the time dialog's own OK is pressed.
				setCurrentTime(false);
				selecttimeDialog.dismiss();
				break;
			case R.id.button_selecttime_no:
				selecttimeDialog.dismiss();
				break;
			case R.id.start_time_date:
			case R.id.start_time_detail:
				// Shows only the start pickers. All-day hides the time picker and moves the button
				// bar up to a 350 px top margin. A timed event uses 580 px so the bar sits below
				// the time picker. These are raw pixel values.
				startDatePicker.setVisibility(View.VISIBLE);
				endDatePicker.setVisibility(View.GONE);
				endTimePicker.setVisibility(View.GONE);
				setShowDate(startDatePicker.getYear(), startDatePicker.getMonth(),
						startDatePicker.getDayOfMonth());
				
				if (allDayCheckBox.isChecked() == true) {
					startTimePicker.setVisibility(View.GONE);
					showTimeText.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) timeButtonLayout
							.getLayoutParams();
					layoutParams1.topMargin = 350;
					timeButtonLayout.setLayoutParams(layoutParams1);
				} else {
					startTimePicker.setVisibility(View.VISIBLE);
					showTimeText.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) timeButtonLayout
							.getLayoutParams();
					layoutParams1.topMargin = 580;
					timeButtonLayout.setLayoutParams(layoutParams1);
					setShowTime(startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute());
				}
				
				selecttimeDialog.show();
				break;
			
			case R.id.end_time_date:
			case R.id.end_time_detail:
				// Mirror of the start case for the end pickers, with the same margins.
				startDatePicker.setVisibility(View.GONE);
				endDatePicker.setVisibility(View.VISIBLE);
				startTimePicker.setVisibility(View.GONE);
				endDatePicker.setSelected(false);
				endDatePicker.updateDate(endDatePicker.getYear(),
						endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
				setShowDate(endDatePicker.getYear(), endDatePicker.getMonth(),
						endDatePicker.getDayOfMonth());
				
				if (allDayCheckBox.isChecked() == true) {
					endTimePicker.setVisibility(View.GONE);
					showTimeText.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) timeButtonLayout
							.getLayoutParams();
					layoutParams1.topMargin = 350;
					timeButtonLayout.setLayoutParams(layoutParams1);
				} else {
					endTimePicker.setVisibility(View.VISIBLE);
					showTimeText.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) timeButtonLayout
							.getLayoutParams();
					layoutParams1.topMargin = 580;
					timeButtonLayout.setLayoutParams(layoutParams1);
					setShowTime(endTimePicker.getCurrentHour(), endTimePicker.getCurrentMinute());
				}
				
				
				selecttimeDialog.show();
				break;
			case R.id.button_event_edit:
				// Shown only in preview; it switches the screen into edit mode without reloading
				// the data.
				if (editButton.isShown()) {
					EditMode = true;
					titleView.setText(R.string.event_add_title);
					editButton.setVisibility(Button.GONE);
					saveButton.setVisibility(Button.VISIBLE);
					setEditMode();
				}
				break;
			
				
			case R.id.button_event_save:

				showUpdateAlertDialog(0);
				break;
			
			case R.id.button_event_help:
				showEventHelpAlertDialog();
				break;
				
			case R.id.button_event_back:
				backToLastActivity(null);
				break;

			case R.id.button_edit_time:
			case R.id.button_edit_time_more:
				// The first tap ever shows the help prompt instead, because checkisFirstLaunchHelp
				// also clears its flag. Later taps snapshot the dates, times and all-day state and
				// then open the dialog. setCurrentTime(false) refreshes the labels without
				// touching eventSave.
				if (checkisFirstLaunchHelp()) {
					showEventHelpAlertDialog();
				}else {
					setCurrentTime(false);

					eventtmpSave.setStartYear(startDatePicker.getYear());
					eventtmpSave.setStartMonth(startDatePicker.getMonth());
					eventtmpSave.setStartDay(startDatePicker.getDayOfMonth());

					eventtmpSave.setEndYear(endDatePicker.getYear());
					eventtmpSave.setEndMonth(endDatePicker.getMonth());
					eventtmpSave.setEndDay(endDatePicker.getDayOfMonth());

					eventtmpSave.setAllDay(allDayCheckBox.isChecked());
					eventtmpSave.setStartTimeHr(startTimePicker.getCurrentHour());
					eventtmpSave.setStartTimeMin(startTimePicker.getCurrentMinute());
					eventtmpSave.setEndTimeHr(endTimePicker.getCurrentHour());
					eventtmpSave.setEndTimeMin(endTimePicker.getCurrentMinute());
					timeDialog.show();
				}
				break;
			case R.id.button_edit_remind:
			case R.id.button_edit_remind_more:
				// The reminder dialog opens only if a separate package with this name is
				// installed; otherwise the user is offered the bundled installer. The current
				// index is snapshotted for Cancel, and only the option set that matches the
				// all-day state is shown.
				if (appInstalledOrNot("com.pritara.catlendar.alarmservice")) {
					eventtmpSave.setRemindSelcted(remindSelecte);

					if (allDayCheckBox.isChecked()) {
						remindNOTAllDayGroup1.setVisibility(View.GONE);
						remindNOTAllDayGroup2.setVisibility(View.GONE);
						remindAllDayGroup.setVisibility(View.VISIBLE);
					} else {
						remindAllDayGroup.setVisibility(View.GONE);
						remindNOTAllDayGroup1.setVisibility(View.VISIBLE);
						remindNOTAllDayGroup2.setVisibility(View.VISIBLE);
					}

					remindDialog.show();
				} else {
					showInstallDialog();
				}
				break;
			case R.id.button_edit_repeat:
			case R.id.button_edit_repeat_more:
				// With no repeat yet, the end-date picker is moved to the start date. This gives
				// it a starting point that MyOnDateChangedListener accepts, since it pushes dates
				// before the start forward. The repeat fields are then snapshotted for Cancel.
				if (repeatSelect == 0) {
					setRepeatEndDateInit(repeatSelect);
				}
				eventtmpSave.setRepeatSelected(repeatSelect);
				eventtmpSave.setAlwaysRepeat(repeatAlwaysButton.isChecked());
				eventtmpSave.setRepeatYear(repeatDatePicker.getYear());
				eventtmpSave.setRepeatMonth(repeatDatePicker.getMonth());
				eventtmpSave.setRepeatDay(repeatDatePicker.getDayOfMonth());

				repeatDialog.show();
				break;
			
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A screen width of exactly 1080.0f selects the "_big" layouts; every other width uses the
		// default ones. Each dialog below repeats the same test.
		if (SystemSettings.getW() == 1080.0f) {
			setContentView(R.layout.event_edit_big);
		}else {
			setContentView(R.layout.event_edit);
		}

		// The extras are required. "selectDate" must hold year, 1-based month and day at indices 0
		// to 2, and "event_id" must be present, because compareTo is called on it below.
		Bundle bundle = this.getIntent().getExtras();
		dateInfo = bundle.getIntegerArrayList("selectDate");
		current_year = dateInfo.get(0);
		current_month = dateInfo.get(1);
		current_day = dateInfo.get(2);
		selectDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
		callEventID = bundle.getString("event_id");

		mContext = this;

		titleView = (TextView) findViewById(R.id.event_title_view);
		editTitleText = (EditText) findViewById(R.id.button_edit_title);
		editCategoryText = (TextView) findViewById(R.id.button_edit_category);

		editContentText = (EditText) findViewById(R.id.button_edit_content);

		editButton = (ImageView) findViewById(R.id.button_event_edit);
		backButton = (ImageView) findViewById(R.id.button_event_back);
		saveButton = (ImageView) findViewById(R.id.button_event_save);

		timeButton = (TextView) findViewById(R.id.button_edit_time);
		repeatButton = (TextView) findViewById(R.id.button_edit_repeat);
		remindButton = (TextView) findViewById(R.id.button_edit_remind);
		helpButton = (ImageView) findViewById(R.id.button_event_help);

		timeButton.setTextColor(Color.BLACK);
		repeatButton.setTextColor(Color.BLACK);
		remindButton.setTextColor(Color.BLACK);

		editButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		timeButton.setOnClickListener(mOnClickListener);
		repeatButton.setOnClickListener(mOnClickListener);
		remindButton.setOnClickListener(mOnClickListener);
		helpButton.setOnClickListener(mOnClickListener);

		moreCategory = (ImageView) findViewById(R.id.button_edit_category_more);
		categoryMoreButton = (ImageView) findViewById(R.id.button_edit_category_more2);
		timeMoreButton = (ImageView) findViewById(R.id.button_edit_time_more);
		repeatMoreButton = (ImageView) findViewById(R.id.button_edit_repeat_more);
		remindMoreButton = (ImageView) findViewById(R.id.button_edit_remind_more);
		deleteButton = (ImageView) findViewById(R.id.button_edit_delete);
		categoryIcon = (ImageView) findViewById(R.id.edit_category_icon);

		editCategoryText.setOnClickListener(mOnClickListener);
		categoryMoreButton.setOnClickListener(mOnClickListener);
		timeMoreButton.setOnClickListener(mOnClickListener);
		repeatMoreButton.setOnClickListener(mOnClickListener);
		remindMoreButton.setOnClickListener(mOnClickListener);
		deleteButton.setOnClickListener(mOnClickListener);

		// ======================================================================
		// 選歟日期與時間的contorl DIALOG 初始化
		// ======================================================================

		// setTime Dialog
		timeDialog = new Dialog(mContext);
		timeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.getW() == 1080.0f) {
			timeDialog.setContentView(R.layout.time_dialog_big);
		}else {
			timeDialog.setContentView(R.layout.time_dialog);
		}
		
		timeDialog.setTitle("");

		// The all-day box lives in the time dialog. Its listener hides the two time-of-day buttons
		// when checked, and setting it from code fires the same listener.
		allDayCheckBox = (CheckBox) timeDialog.findViewById(R.id.allday_check);

		allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					startTimeDetailButton.setVisibility(View.GONE);
					endTimeDetailButton.setVisibility(View.GONE);
				} else {
					startTimeDetailButton.setVisibility(View.VISIBLE);
					endTimeDetailButton.setVisibility(View.VISIBLE);
				}
			}
		});

		setTimeOKButton = (Button) timeDialog.findViewById(R.id.button_settime_ok);
		setTimeNOButton = (Button) timeDialog.findViewById(R.id.button_settime_no);
		startTimeDateButton = (Button) timeDialog.findViewById(R.id.start_time_date);
		startTimeDetailButton = (Button) timeDialog.findViewById(R.id.start_time_detail);
		endTimeDateButton = (Button) timeDialog.findViewById(R.id.end_time_date);
		endTimeDetailButton = (Button) timeDialog.findViewById(R.id.end_time_detail);

		setTimeOKButton.setOnClickListener(mOnClickListener);
		setTimeNOButton.setOnClickListener(mOnClickListener);
		startTimeDateButton.setOnClickListener(mOnClickListener);
		startTimeDetailButton.setOnClickListener(mOnClickListener);
		endTimeDateButton.setOnClickListener(mOnClickListener);
		endTimeDetailButton.setOnClickListener(mOnClickListener);

		selecttimeDialog = new Dialog(this);
		selecttimeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.getW() == 1080.0f) {
			selecttimeDialog.setContentView(R.layout.date_time_picker_big);
		}else {
			selecttimeDialog.setContentView(R.layout.date_time_picker);
		}
		selecttimeDialog.setTitle("");
		
		timeButtonLayout = (ViewGroup) selecttimeDialog.findViewById(R.id.button_time_layout);

		startDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_starttime_datePicker);
		endDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_endtime_datePicker);
		startTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_startdetail_timePicker);
		endTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_enddetail_timePicker);
		
		// Both pickers follow the system 12/24-hour setting, the same test setCurrentTime and
		// setShowTime use, so the picker and the labels agree.
		boolean is24Hour = DateFormat.is24HourFormat(this);
		startTimePicker.setIs24HourView(is24Hour);
		endTimePicker.setIs24HourView(is24Hour);
		
		// time picker changed listener
		startTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
		endTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
		
		selectTimeOKButton = (Button) selecttimeDialog.findViewById(R.id.button_selecttime_ok);
		selectTimeNOButton = (Button) selecttimeDialog.findViewById(R.id.button_selecttime_no);
		selectTimeOKButton.setOnClickListener(mOnClickListener);
		selectTimeNOButton.setOnClickListener(mOnClickListener);
		
		showDateText = (TextView) selecttimeDialog.findViewById(R.id.date_picker_show);
		showTimeText = (TextView) selecttimeDialog.findViewById(R.id.time_picker_show);
		
		// repeat Dialog
		repeatDialog = new Dialog(this);
		repeatDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.getW() == 1080.0f) {
			repeatDialog.setContentView(R.layout.repeat_dialog_big);
		}else {
			repeatDialog.setContentView(R.layout.repeat_dialog);
		}
		repeatDialog.setTitle("");

		repeatAlwaysButton = (RadioButton) repeatDialog.findViewById(R.id.button_repeat_always);
		repeatOndDayButton = (RadioButton) repeatDialog.findViewById(R.id.button_repeat_oneday);
		repeatGroup = (RadioGroup) repeatDialog.findViewById(R.id.repeat_group);
		repeatDatePicker = (DatePicker) repeatDialog.findViewById(R.id.repeat_datePicker);
		repeatOKButton = (Button) repeatDialog.findViewById(R.id.button_repeat_ok);
		repeatNOButton = (Button) repeatDialog.findViewById(R.id.button_repeat_no);
		repeatOKButton.setOnClickListener(mOnClickListener);
		repeatNOButton.setOnClickListener(mOnClickListener);
		// Toggles the end-date picker: hidden for repeat without end, shown for repeat until a
		// date.
		repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.button_repeat_always:
					repeatDatePicker.setVisibility(View.GONE);
					break;
				case R.id.button_repeat_oneday:
					repeatDatePicker.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		repeatSelectGroup = (RadioGroup) repeatDialog.findViewById(R.id.repeat_select_group);
		// Passes the checked view id to updateRepeatUI, which maps it back to repeatSelect.
		repeatSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateRepeatUI(-1, checkedId);
			}
		});

		showSelectRepeat = (TextView) repeatDialog.findViewById(R.id.repeat_show_text);

		// remind Dialog
		remindDialog = new Dialog(this);
		remindDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.getW() == 1080.0f) {
			remindDialog.setContentView(R.layout.remind_dialog_big);
		}else {
			remindDialog.setContentView(R.layout.remind_dialog);
		}
		
		remindDialog.setTitle("");

		remindNOTAllDayGroup1 = (ViewGroup) remindDialog
				.findViewById(R.id.remind_notallday_group1);
		remindNOTAllDayGroup2 = (ViewGroup) remindDialog
				.findViewById(R.id.remind_notallday_group2);
		remindAllDayGroup = (RadioGroup) remindDialog
				.findViewById(R.id.remind_allday_group);
		remindOKButton = (Button) remindDialog.findViewById(R.id.button_remind_ok);
		remindNOButton = (Button) remindDialog.findViewById(R.id.button_remind_no);
		remindOKButton.setOnClickListener(mOnClickListener);
		remindNOButton.setOnClickListener(mOnClickListener);

		// The array sizes match the option counts, so an array index equals the remindSelecte
		// value for that option.
		notalldayRadioButton = new RadioButton[9];
		alldayRadioButton = new RadioButton[5];

		notalldayRadioButton[0] = (RadioButton) remindDialog
						.findViewById(R.id.button_remind_notallday_none);
		notalldayRadioButton[1] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_timeup);
		notalldayRadioButton[2] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_5m);
		notalldayRadioButton[3] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_15m);
		notalldayRadioButton[4] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_30m);
		notalldayRadioButton[5] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_1h);
		notalldayRadioButton[6] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_2h);
		notalldayRadioButton[7] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_1d);
		notalldayRadioButton[8] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_notallday_2d);

		alldayRadioButton[0] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_allday_none);
		alldayRadioButton[1] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_allday_timeup);
		alldayRadioButton[2] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_allday_1d);
		alldayRadioButton[3] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_allday_2d);
		alldayRadioButton[4] = (RadioButton) remindDialog
				.findViewById(R.id.button_remind_allday_1w);

		for (int i = 0; i < notalldayRadioButton.length; i++) {
			notalldayRadioButton[i]
					.setOnClickListener(mOnCheckedClickListener);
		}

		// The all-day options share one RadioGroup, so exclusivity is automatic. This listener
		// only records the index and title, and it also fires when code checks a button, which is
		// why setOldSettings saves the index around those calls.
		remindAllDayGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.button_remind_allday_none:
							remindText = mContext
									.getString(Remind.allday_titles[0]);
							remindSelecte = 0;
							break;
						case R.id.button_remind_allday_timeup:
							remindText = mContext
									.getString(Remind.allday_titles[1]);
							remindSelecte = 1;
							break;
						case R.id.button_remind_allday_1d:
							remindText = mContext
									.getString(Remind.allday_titles[2]);
							remindSelecte = 2;
							break;
						case R.id.button_remind_allday_2d:
							remindText = mContext
									.getString(Remind.allday_titles[3]);
							remindSelecte = 3;
							break;
						case R.id.button_remind_allday_1w:
							remindText = mContext
									.getString(Remind.allday_titles[4]);
							remindSelecte = 4;
							break;
						}
					}
				});

		// Must run before setOldSettings or initSettings, because both index the items and
		// itemsColor arrays.
		queryEventCategory();

		saveButton.setVisibility(View.VISIBLE);
		// A stored event also needs the extras startRepeatDate and endRepeatDate. They are read
		// before setOldSettings because it parses them for repeating events. The index and the
		// three lists give the swipe navigation its range.
		if (callEventID.compareTo("-1") != 0) {
			startRepeatDate = bundle.getString("startRepeatDate");
			endRepeatDate = bundle.getString("endRepeatDate");
			event_ID = callEventID;

			EditMode = false;
			titleView.setText(R.string.event_preview_title);
			saveButton.setVisibility(Button.GONE);
			editButton.setVisibility(Button.VISIBLE);

			setOldSettings();
			
			current_index = bundle.getInt("index");
			IDArrayList = bundle.getStringArray("ID_Array");
			startdateArrayList = bundle.getStringArrayList("startRepeatDateArray");
			enddateArrayList = bundle.getStringArrayList("endRepeatDateArray");

			mLayout = (RelativeLayout) findViewById(R.id.re_layout);

		} else {
			EditMode = true;
			titleView.setText(R.string.event_add_title);
			saveButton.setVisibility(Button.VISIBLE);
			editButton.setVisibility(Button.GONE);

			initSettings();

			mLayout = (RelativeLayout) findViewById(R.id.re_layout);

		}
		
		
	}
	
	// -------------------------------------------------------------------------------
	// 切換上下一個 events
	// -------------------------------------------------------------------------------
	int tmpX = 0;
	/**
	 * Touch-down position, shared by the size-bar drag handler and the swipe detection in
	 * onTouchEvent.
	 */
	int tmpY = 0;

	// drag handler of the repeat size bar
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		// Drags the repeat size button along a bar. The left margin is clamped to bar_x through
		// bar_x + 300, and the repeat index is the offset divided by 50, capped at 5. For example,
		// an offset of 120 gives 2, and 300 gives 6, capped to 5. Only ACTION_MOVE changes
		// repeatSelect.
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int new_x = (int) event.getX();
			int new_y = (int) event.getY();
			int bar_x = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar2_x);
			if (v.getId() == R.id.diy_size_button) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					tmpX = new_x;
					tmpY = new_y;
					break;
				case MotionEvent.ACTION_UP:
					layoutParams.leftMargin += new_x - tmpX;
					if (layoutParams.leftMargin > bar_x + 300) {
						layoutParams.leftMargin = bar_x + 300;
					}
					if (layoutParams.leftMargin < bar_x) {
						layoutParams.leftMargin = bar_x;
					}
					sizeButton.setLayoutParams(layoutParams);
					sizeButton.postInvalidate();
					tmpX = new_x;
					tmpY = new_y;
					break;
				case MotionEvent.ACTION_MOVE:
					layoutParams.leftMargin += new_x - tmpX;
					if (layoutParams.leftMargin > bar_x + 300) {
						layoutParams.leftMargin = bar_x + 300;
					}
					if (layoutParams.leftMargin < bar_x) {
						layoutParams.leftMargin = bar_x;
					}
					repeatSelect = (layoutParams.leftMargin - bar_x) / 50;
					if (repeatSelect > 5) {
						repeatSelect = 5;
					}
					if (repeatSelect == 0) {
						repeatDatePicker.setVisibility(View.GONE);
						repeatAlwaysButton.setVisibility(View.GONE);
						repeatOndDayButton.setVisibility(View.GONE);
					} else {
						if (repeatAlwaysButton.isChecked()) {
							repeatDatePicker.setVisibility(View.GONE);
						} else {
							repeatDatePicker.setVisibility(View.VISIBLE);
						}
						repeatAlwaysButton.setVisibility(View.VISIBLE);
						repeatOndDayButton.setVisibility(View.VISIBLE);
					}
					showSelectRepeat.setText(Repeat.titles[repeatSelect]);
					sizeButton.setLayoutParams(layoutParams);
					sizeButton.postInvalidate();
					break;
				}
			}
			return false;
		}
	};
	
	/**
	 * Only preview mode reacts. The x positions at down and at up decide the move: a finger that
	 * ends further right shows the previous event, further left the next one. Any difference
	 * counts, even 1 px. Returning true for ACTION_MOVE keeps the move events coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (EditMode)
			return false;
		
		int action = event.getAction();
		int new_x = (int) event.getX();
		int new_y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			tmpX = new_x;
			tmpY = new_y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				return true;
			else
				return false;
		case MotionEvent.ACTION_UP:
			if (tmpX < new_x) {
				goPreEvent();
			} else if (tmpX > new_x) {
				goNextEvent();
			}
			break;
		}

		return false;
	}
	
	/**
	 * Stops at the last entry. The three parallel lists are read at the new index, and the row is
	 * reloaded in preview mode.
	 */
	public void goNextEvent() {

		if (current_index == -1)
			return;
		if (current_index + 1 < IDArrayList.length) {
			current_index = current_index + 1;
		} else {
			return;
		}

		startRepeatDate = startdateArrayList.get(current_index);
		endRepeatDate = enddateArrayList.get(current_index);
		event_ID = IDArrayList[current_index];

		EditMode = false;
		titleView.setText(R.string.event_preview_title);
		saveButton.setVisibility(Button.GONE);
		editButton.setVisibility(Button.VISIBLE);

		setOldSettings();
	}

	/**
	 * Stops at index 0 and otherwise loads the previous occurrence the same way.
	 */
	public void goPreEvent() {

		if (current_index == -1)
			return;
		if (current_index == 0) {
			return;
		} else {
			current_index = current_index - 1;
		}

		startRepeatDate = startdateArrayList.get(current_index);
		endRepeatDate = enddateArrayList.get(current_index);
		event_ID = IDArrayList[current_index];

		EditMode = false;
		saveButton.setVisibility(Button.GONE);
		editButton.setVisibility(Button.VISIBLE);

		setOldSettings();
	}

	/**
	 * Applies only when both dates match. Moving the start past the end pushes the end hour, or
	 * the end minute when the hours are equal, up to the start. For example, start 10:15 with end
	 * 9:30 gives end 10:30. Moving the end below the start snaps it back to the start hour or
	 * minute. The label then shows the incoming value.
	 */
	private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener(){
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			if (view.getId() == R.id.select_startdetail_timePicker) {
				if (startDatePicker.getYear()==endDatePicker.getYear() 
				&& startDatePicker.getMonth()==endDatePicker.getMonth()
				&& startDatePicker.getDayOfMonth()==endDatePicker.getDayOfMonth()
				) {
					if (hourOfDay > endTimePicker.getCurrentHour()) {
						endTimePicker.setCurrentHour(hourOfDay);
					}else if (hourOfDay == endTimePicker.getCurrentHour() && minute> endTimePicker.getCurrentMinute()) {
						endTimePicker.setCurrentMinute(minute);
					}
				}
				setShowTime(hourOfDay, minute);
			}
			else if (view.getId() == R.id.select_enddetail_timePicker){
				if (startDatePicker.getYear()==endDatePicker.getYear() 
				&& startDatePicker.getMonth()==endDatePicker.getMonth()
				&& startDatePicker.getDayOfMonth()==endDatePicker.getDayOfMonth()
				) {
					if (hourOfDay < startTimePicker.getCurrentHour()) {
						endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
					}else if (hourOfDay == startTimePicker.getCurrentHour() && minute< startTimePicker.getCurrentMinute()) {
						endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
					}
				}
				setShowTime(hourOfDay, minute);
			}
		}
	};
	
	/**
	 * DatePicker 限制變更大小
	 */
	private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {
		/**
		 * Start picker: reaching or passing the end date drags the end date with it, comparing one
		 * field at a time. A start year at or past the end year copies the year. Then a month at
		 * or past the end month copies the month. Then a day at or past the end day copies the day
		 * and raises the end time to the start time.
		 */
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (view.getId() == R.id.select_starttime_datePicker) {
				if (year < limit_year) {
					view.updateDate(limit_year, view.getMonth(),
							view.getDayOfMonth());
				}

				if (year >= endDatePicker.getYear()) {
					endDatePicker.updateDate(year,
							endDatePicker.getMonth(),
							endDatePicker.getDayOfMonth());
					if (monthOfYear >= endDatePicker.getMonth()) {
						endDatePicker.updateDate(year,
								monthOfYear,
								endDatePicker.getDayOfMonth());
						if (dayOfMonth >= endDatePicker.getDayOfMonth()) {
							endDatePicker.updateDate(year,
									monthOfYear,
									dayOfMonth);
							if (endTimePicker.getCurrentHour()< startTimePicker.getCurrentHour()) {
								endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
							}
							if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour()
									&& endTimePicker.getCurrentMinute()< startTimePicker.getCurrentMinute()) {
									endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
							}
						}						
					}
				}
				setShowDate(view.getYear(),
						view.getMonth(), view.getDayOfMonth());
			} else if (view.getId() == R.id.select_endtime_datePicker) {
				if (year < limit_year) {
					view.updateDate(limit_year, view.getMonth(),
							view.getDayOfMonth());
				}

				if (year < startDatePicker.getYear()) {
					view.updateDate(startDatePicker.getYear(),
							monthOfYear, dayOfMonth);
				} else if (year == startDatePicker.getYear()) {
					if (monthOfYear < startDatePicker.getMonth()) {
						view.updateDate(year,
								startDatePicker.getMonth(), dayOfMonth);
					} else if (monthOfYear == startDatePicker.getMonth()) {
						if (dayOfMonth < startDatePicker.getDayOfMonth()) {
							view.updateDate(year,
									monthOfYear,
									startDatePicker.getDayOfMonth());
							if (endTimePicker.getCurrentHour()< startTimePicker.getCurrentHour()) {
								endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
							}
							if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour()
									&& endTimePicker.getCurrentMinute()< startTimePicker.getCurrentMinute()) {
									endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
							}
						}
					}
				}
				setShowDate(view.getYear(),
						view.getMonth(), view.getDayOfMonth());
			} else if (view.getId() == R.id.repeat_datePicker) {
				if (year < limit_year) {
					view.updateDate(limit_year, view.getMonth(),
							view.getDayOfMonth());
				}
				if (year < startDatePicker.getYear()) {
					view.updateDate(startDatePicker.getYear(),
							monthOfYear, dayOfMonth);
				} else if (year == startDatePicker.getYear()) {
					if (monthOfYear < startDatePicker.getMonth()) {
						view.updateDate(year,
								startDatePicker.getMonth(), dayOfMonth);
					} else if (monthOfYear == startDatePicker.getMonth()) {
						if (dayOfMonth < startDatePicker.getDayOfMonth()) {
							view.updateDate(year,
									monthOfYear,
									startDatePicker.getDayOfMonth());
						}
					}
				}
			}
		}
	}

	// ======================================================================
	// setOldSettings
	// ======================================================================
	/**
	 * 從本地端讀取舊資料
	 */
	public void setOldSettings() {

		// The repeat controls are reset to "always" and hidden. For a repeating row, the
		// updateRepeatUI call further down shows them again.
		repeatAlwaysButton.setChecked(true);
		repeatAlwaysButton.setVisibility(View.GONE);
		repeatOndDayButton.setVisibility(View.GONE);

		// Each database use builds a helper, selects a table, calls createTable and closes right
		// after. Column indices 0 to 20 request 21 columns of the event row with the matching _ID.
		DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
		database.setTable("event");
		database.createTable();

		int columns[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
		String selection = "_ID=?";
		String[] selectionArgs = new String[] { String.valueOf(event_ID) };

		List<EventFormat> queryEvent = database.queryEvent(columns, selectionArgs,
				selection, null);

		database.close();

		// The form is filled only when exactly one row matches; any other count leaves it as it
		// was.
		if (queryEvent.size() == 1) {
			
			EventFormat Events = queryEvent.get(0);
			
			repeatSelect = Events.getRepeatSelected();
			remindSelecte = Events.getRemindSelcted();
			
			call_repeatSelect = repeatSelect;
			
			String category = Events.getCategory();
			// The category is matched by name. If no name matches, the icon color and text keep
			// their previous values.
			for (int j = 0; j < items.length; j++) {
				if (category.equals(items[j])) {
					categoryIcon.setColorFilter(itemsColor[j],PorterDuff.Mode.MULTIPLY);
					editCategoryText.setText(items[j]);
				}
			}

			String content = Events.getContent();
			String title = Events.getTitle();
			editContentText.setText(content);
			editTitleText.setText(title);

			boolean allDay = Events.isAllDay();

			// checking the radio buttons fires listeners that change remindSelecte
			int index;
			
			for (int i = 0; i < notalldayRadioButton.length; i++) {
				notalldayRadioButton[i].setChecked(false);
			}
			
			// index keeps the stored value while buttons are checked, because the all-day
			// RadioGroup listener rewrites remindSelecte. Both sets get a valid checked button
			// (the stored index in the active one, 0 in the other) so that toggling all-day later
			// never indexes a missing option.
			if (allDay == true) {
				index = remindSelecte;

				alldayRadioButton[remindSelecte].setChecked(true);
				notalldayRadioButton[0].setChecked(true);
				
				remindSelecte = index;
				remindText = mContext
						.getString(Remind.allday_titles[remindSelecte]);
			} else {

				index = remindSelecte;
				notalldayRadioButton[remindSelecte].setChecked(true);
				alldayRadioButton[0].setChecked(true);
				remindSelecte = index;
				remindText = mContext
						.getString(Remind.notallday_titles[remindSelecte]);
			}

			remindButton.setText(remindText);

			// Setting the box fires its listener, which shows or hides the time-of-day buttons to
			// match.
			allDayCheckBox.setChecked(allDay);

			int s_Year, s_Month, s_Day;

			String repeatStopDateStr = Events.getRepeatToOneDate();
			boolean alwaysRepeat;
			
			String startTimeStr = Events.getStartDate();
			String endTimeStr = Events.getEndDate();
			
			call_startDate = startTimeStr;
			
			// Stored dates are year, month and day joined by "-", with a 1-based month, so each
			// picker init subtracts 1.
			String sdStr[] = startTimeStr.split("-");
			int sYear = Integer.parseInt(sdStr[0]);
			int sMonth = Integer.parseInt(sdStr[1]);
			int sDay = Integer.parseInt(sdStr[2]);
			
			String edStr[] = endTimeStr.split("-");
			int eYear = Integer.parseInt(edStr[0]);
			int eMonth = Integer.parseInt(edStr[1]);
			int eDay = Integer.parseInt(edStr[2]);
			
			// NOTE:重複事件
			// 取得重複事件發生日期
			if (repeatSelect>0) {
				String srD[] = startRepeatDate.split("-");
				sYear = Integer.parseInt(srD[0]);
				sMonth = Integer.parseInt(srD[1]);
				sDay = Integer.parseInt(srD[2]);
				String erD[] = endRepeatDate.split("-");
				eYear = Integer.parseInt(erD[0]);
				eMonth = Integer.parseInt(erD[1]);
				eDay = Integer.parseInt(erD[2]);
				
				startDatePicker.init(sYear, sMonth-1, sDay,
						new MyOnDateChangedListener());
				endDatePicker.init(eYear, eMonth-1, eDay,
						new MyOnDateChangedListener());
				
			}else{
				startDatePicker.init(sYear, sMonth-1, sDay,
						new MyOnDateChangedListener());
				endDatePicker.init(eYear, eMonth-1, eDay,
						new MyOnDateChangedListener());
				
			}
			
			int hr = 0, min = 0;
			int e_hr = 0, e_min = 0;
			String daTime[];
			String dhm[];
			// An empty end date means the series repeats without end. Otherwise the end date goes
			// into the repeat picker, the "one day" radio is checked, and both eventSave and the
			// snapshot get it. Their repeat month here is the 1-based value from the string.
			if (repeatSelect != 0) {
				if (repeatStopDateStr.equals("") == false) {
					alwaysRepeat = false;

					sdStr = repeatStopDateStr.split("-");
					s_Year = Integer.parseInt(sdStr[0]);
					s_Month = Integer.parseInt(sdStr[1]);
					s_Day = Integer.parseInt(sdStr[2]);

					repeatDatePicker.init(s_Year, s_Month-1, s_Day,
							new MyOnDateChangedListener());

					repeatAlwaysButton.setChecked(false);
					repeatOndDayButton.setChecked(true);

					String tmp = Constant.convertToYYYY_MM_DD(
							repeatDatePicker.getYear(),
							repeatDatePicker.getMonth() + 1,
							repeatDatePicker.getDayOfMonth());
					repeatButton.setText(mContext
							.getString(Repeat.titles[repeatSelect])
							+ " "
							+ mContext.getString(R.string.repeatto0)
							+ " " + tmp);

					eventSave.setRepeatYear(s_Year);
					eventSave.setRepeatMonth(s_Month);
					eventSave.setRepeatDay(s_Day);
					eventSave.setRepeatToOneDate(tmp);
					
					eventtmpSave.setRepeatYear(s_Year);
					eventtmpSave.setRepeatMonth(s_Month);
					eventtmpSave.setRepeatDay(s_Day);
					eventtmpSave.setRepeatToOneDate(tmp);
					
				} else {
					repeatButton.setText(mContext
							.getString(Repeat.titles[repeatSelect])
							+ " " + mContext.getString(R.string.repeatto1));
					alwaysRepeat = true;
				}
			} else {
				repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect])
						+ " ");
				alwaysRepeat = true;
				
				// Without a repeat, the end picker starts at the date passed in, or at the event
				// start when no year was passed (current_year still 0).
				if (current_year == 0) {
					current_year = sYear;
					current_month = sMonth;
					current_day = sDay;
				}

				repeatDatePicker.init(current_year,
						current_month-1, current_day,
						new MyOnDateChangedListener());
			}

			startTimeStr = Events.getStartTime();
			endTimeStr = Events.getEndTime();

			// All-day rows store empty time strings, so the pickers take the 9:00 default that
			// initSettings also uses.
			if (allDay) {
				hr = 9;
				min = 0;
				e_hr = 9;
				e_min = 0;
				
				startTimePicker.setCurrentHour(hr);
				startTimePicker.setCurrentMinute(min);
				
				endTimePicker.setCurrentHour(e_hr);
				endTimePicker.setCurrentMinute(e_min);
			} else {
				// Stored times use the format setCurrentTime writes: "hh:mm " in 24-hour mode, or
				// "hh:mm Am"/"hh:mm Pm". For example, "03:45 Pm" gives 15:45, "12:10 Am" gives
				// 0:10 and "12:05 Pm" stays 12:05. In 24-hour mode split drops the trailing empty
				// field, so dhm has one element and the hour is used as is.
				daTime = startTimeStr.split(":");
				dhm = daTime[1].split(" ");
				
				hr = Integer.parseInt(daTime[0]);
				min = Integer.parseInt(dhm[0]);

				if (dhm.length > 1) {
					if (dhm[1].equals("Pm")) {
						if (hr != 12)
							hr = hr + 12;
					} else if (dhm[1].equals("Am") && hr == 12) {
						hr = 0;
					}
				}
				startTimePicker.setCurrentHour(hr);
				startTimePicker.setCurrentMinute(min);
				
				daTime = endTimeStr.split(":");
				dhm = daTime[1].split(" ");

				e_hr = Integer.parseInt(daTime[0]);
				e_min = Integer.parseInt(dhm[0]);
				
				if (dhm.length > 1) {
					if (dhm[1].equals("Pm")) {
						if (e_hr != 12)
							e_hr = e_hr + 12;
					} else if (dhm[1].equals("Am") && e_hr == 12) {
						e_hr = 0;
					}
				}
				endTimePicker.setCurrentHour(e_hr);	
				endTimePicker.setCurrentMinute(e_min);
			}
			
			// Copies the loaded pickers into eventSave, so that saving without opening the time
			// dialog keeps the dates and times.
			setCurrentTime(true);
			timeButton.setText(timeText);
			
			eventSave.setContent(content);
			eventSave.setTitle(title);
			eventSave.setCategory(category);

			eventSave.setAlwaysRepeat(alwaysRepeat);
			eventSave.setRemindSelcted(remindSelecte);
			eventSave.setRepeatSelected(repeatSelect);
			
			updateRepeatUI(repeatSelect, -1);
			
			// tmp save
			eventtmpSave.setStartYear(sYear);
			eventtmpSave.setStartMonth(sMonth - 1);
			eventtmpSave.setStartDay(sDay);
			eventtmpSave.setEndYear(eYear);
			eventtmpSave.setEndMonth(eMonth - 1);
			eventtmpSave.setEndDay(eDay);
			eventtmpSave.setAllDay(allDay);
			eventtmpSave.setAlwaysRepeat(alwaysRepeat);
			eventtmpSave.setRemindSelcted(remindSelecte);
			eventtmpSave.setRepeatSelected(repeatSelect);

			// EditMode is false on this path, so the inputs end up disabled for preview.
			setEditMode();
		}
	}

	// ======================================================================
	// setInitSettings
	// ======================================================================
	/**
	 * 初始化
	 */
	public void initSettings() {

		// The id goes back to "-1" so the next save inserts a new row. The pickers take
		// current_year, current_month and current_day, which must already be set.
		event_ID = "-1";

		remindSelecte = 0;
		repeatSelect = 0;
		
		call_repeatSelect = repeatSelect;
		
		editCategoryText.setText("");
		editContentText.setText("");
		editTitleText.setText("");

		allDayCheckBox.setChecked(false);

		startTimePicker.setCurrentHour(9);
		startTimePicker.setCurrentMinute(0);
		
		endTimePicker.setCurrentHour(9);
		endTimePicker.setCurrentMinute(0);
		
		// init also installs the clamping listener. From here on, changes to any of the three
		// pickers pass through MyOnDateChangedListener.
		startDatePicker.init(current_year, current_month-1, current_day,
				new MyOnDateChangedListener());
		
		endDatePicker.init(current_year, current_month-1, current_day,
				new MyOnDateChangedListener());

		repeatDatePicker.init(current_year, current_month-1, current_day,
				new MyOnDateChangedListener());

		repeatAlwaysButton.setChecked(true);
		repeatAlwaysButton.setVisibility(View.GONE);
		repeatOndDayButton.setVisibility(View.GONE);

		for (int i = 0; i < notalldayRadioButton.length; i++) {
			notalldayRadioButton[i].setChecked(false);
		}
		
		// Index 0 is checked in both reminder sets, so either set is valid whichever all-day state
		// the user picks.
		notalldayRadioButton[0].setChecked(true);
		alldayRadioButton[0].setChecked(true);

		repeatButton.setText(mContext.getString(Repeat.titles[0])
				+ " ");

		remindText = mContext
				.getString(Remind.allday_titles[0]);

		remindButton.setText(remindText);

		// Copies the fresh pickers into eventSave so a save straight away stores the shown date
		// and 9:00.
		setCurrentTime(true);
		timeButton.setText(timeText);		

		eventSave.setContent("");
		eventSave.setTitle("");
		eventSave.setCategory("");

		eventSave.setAlwaysRepeat(true);
		eventSave.setRemindSelcted(0);
		eventSave.setRepeatSelected(0);
		
		updateRepeatUI(repeatSelect, -1);

		// tmp save
		eventtmpSave.setStartYear(current_year);
		eventtmpSave.setStartMonth(current_month-1);
		eventtmpSave.setStartDay(current_day);
		eventtmpSave.setEndYear(current_year);
		eventtmpSave.setEndMonth(current_month-1);
		eventtmpSave.setEndDay(current_day);
		eventtmpSave.setAllDay(true);
		eventtmpSave.setAlwaysRepeat(true);
		eventtmpSave.setRemindSelcted(0);
		eventtmpSave.setRepeatSelected(0);

		// The default category is the second entry when more than one exists, otherwise the first.
		// At least one category row must exist.
		if (itemsColor.length > 1) {
			categoryIcon.setColorFilter(itemsColor[1],PorterDuff.Mode.MULTIPLY);
			editCategoryText.setText(items[1]);
		} else {
			categoryIcon.setColorFilter(itemsColor[0],PorterDuff.Mode.MULTIPLY);
			editCategoryText.setText(items[0]);
		}

		// setEditMode shows the delete icon, and it is hidden again right after for an activity
		// opened without a stored event.
		setEditMode();

		if (callEventID.compareTo("-1") == 0) {
			deleteButton.setVisibility(Button.GONE);
		}
	}

	// ======================================================================
	// setEdit~~
	// ======================================================================
	/**
	 * Enables or disables the input views according to EditMode.
	 */

	public void setEditMode() {
		// In preview the arrow icons become INVISIBLE and keep their layout space, while
		// moreCategory is GONE. Both branches set the same views, so a later call fully reverses
		// an earlier one.
		if (EditMode) {
			deleteButton.setVisibility(Button.VISIBLE);

			timeButton.setEnabled(true);
			repeatButton.setEnabled(true);
			remindButton.setEnabled(true);
			categoryMoreButton.setEnabled(true);
			timeMoreButton.setEnabled(true);
			repeatMoreButton.setEnabled(true);
			remindMoreButton.setEnabled(true);

			editTitleText.setEnabled(true);
			editCategoryText.setEnabled(true);
			editContentText.setEnabled(true);

			editTitleText.setFocusableInTouchMode(true);
			editCategoryText.setFocusableInTouchMode(true);
			editContentText.setFocusableInTouchMode(true);

			editTitleText.setFocusable(true);
			editCategoryText.setFocusable(true);
			editContentText.setFocusable(true);

			editTitleText.requestFocus();

			moreCategory.setVisibility(View.VISIBLE);
			categoryMoreButton.setVisibility(View.VISIBLE);

			timeMoreButton.setVisibility(View.VISIBLE);
			repeatMoreButton.setVisibility(View.VISIBLE);
			remindMoreButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(Button.GONE);

			timeButton.setEnabled(false);
			repeatButton.setEnabled(false);
			remindButton.setEnabled(false);
			categoryMoreButton.setEnabled(false);
			timeMoreButton.setEnabled(false);
			repeatMoreButton.setEnabled(false);
			remindMoreButton.setEnabled(false);

			editTitleText.setEnabled(false);
			editCategoryText.setEnabled(false);
			editContentText.setEnabled(false);

			editTitleText.setFocusableInTouchMode(false);
			editCategoryText.setFocusableInTouchMode(false);
			
			editContentText.setFocusableInTouchMode(false);

			editTitleText.setFocusable(false);
			editCategoryText.setFocusable(false);
			editContentText.setFocusable(false);

			moreCategory.setVisibility(View.GONE);
			categoryMoreButton.setVisibility(View.INVISIBLE);

			timeMoreButton.setVisibility(View.INVISIBLE);
			repeatMoreButton.setVisibility(View.INVISIBLE);
			remindMoreButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Schedules the reminder alarm for event id from the fields of Events. The start month is
	 * 0-based, as setCurrentTime stores it from getMonth. The remind index picks a calendar field
	 * and an amount to add. For example, timed index 3 is -15 minutes, so a 9:00 start alarms at
	 * 8:45. All-day index 2 is one day earlier at the stored start hour.
	 */
	public static void setRemind(String id, EventFormat Events, Context context) {

		int sYear = Events.getStartYear();
		int sMonth = Events.getStartMonth();
		int sDay = Events.getStartDay();
		int shr = Events.getStartTimeHr();
		int smin = Events.getStartTimeMin();
		int remind_select = Events.getRemindSelcted();
		int repeat_select = Events.getRepeatSelected();
		boolean allDayChecked = Events.isAllDay();

		// alarm repeat interval
		long repeatInterval = -1l;

		AlarmManager am;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// calendar field and amount of the remind offset, v == -1 means no offset
		int v = 0;
		int offset = 0;

		boolean none_remind = false;
		boolean isRepeat = false;
		// Any non-zero repeat index marks the alarm as repeating. repeatInterval becomes 0, and
		// that value is passed to setRepeating.
		switch (repeat_select) {
		case 0:
			repeatInterval = -1l;
			isRepeat = false;
			break;
		default:
			repeatInterval = 0l;
			isRepeat = true;
			break;
		}

		if (allDayChecked) {
			
			switch (remind_select) {
			case 0:
				none_remind = true;
				break;
			case 1:
				v = -1;
				break;
			case 2:
				offset = -1;
				v = Calendar.DATE;
				break;
			case 3:
				offset = -2;
				v = Calendar.DATE;
				break;
			case 4:
				offset = -7;
				v = Calendar.DATE;
				break;
			}
			
		} else {
			
			switch (remind_select) {
			case 0:
				none_remind = true;
				break;
			case 1:
				v = -1;
				break;
			case 2:
				offset = -5;
				v = Calendar.MINUTE;
				break;
			case 3:
				offset = -15;
				v = Calendar.MINUTE;
				break;
			case 4:
				offset = -30;
				v = Calendar.MINUTE;
				break;
			case 5:
				offset = -1;
				v = Calendar.HOUR_OF_DAY;
				break;
			case 6:
				offset = -2;
				v = Calendar.HOUR_OF_DAY;
				break;
			case 7:
				offset = -1;
				v = Calendar.DATE;
				break;
			case 8:
				offset = -2;
				v = Calendar.DATE;
				break;
			}
		}

		// Index 0 means no reminder, so nothing is scheduled or recorded.
		if (none_remind == false) {
			Intent mIntent = new Intent();

			// The intent names an explicit component and action. The data URI with the id makes
			// the intent of each event distinct for PendingIntent matching, which compares data
			// but not extras. With FLAG_CANCEL_CURRENT, a new alarm for the same id replaces the
			// pending one.
			mIntent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.MyAlarmService");

			mIntent.setAction("com.pritara.MyAlarmService.ALARM_ALERT");
			
			Uri uri = Uri.parse("content://calendar/calendar_alerts/" + id);
			mIntent.setData(uri);

			Calendar modifier = Calendar.getInstance();

			// The current time is captured before the calendar is rewritten. Seconds and
			// milliseconds are zeroed so the alarm falls on a minute boundary.
			long currentTime = modifier.getTimeInMillis();
			
			modifier.setTimeInMillis(System.currentTimeMillis());
			
			modifier.set(Calendar.YEAR, sYear);
			modifier.set(Calendar.MONTH, sMonth);
			modifier.set(Calendar.DAY_OF_MONTH, sDay);

			modifier.set(Calendar.HOUR_OF_DAY, shr);
			modifier.set(Calendar.MINUTE, smin);
			modifier.set(Calendar.SECOND, 0);
			modifier.set(Calendar.MILLISECOND, 0);

			// v of -1 means remind at the start time itself, so no offset is added.
			if (v!=-1)
				modifier.add(v, offset);
			
			long alarmTime = modifier.getTimeInMillis();
			
			// a repeating event is moved to its first occurrence in the future
			int repeat_count = 0;
			// A repeating alarm is stepped forward by its period until it is no longer in the
			// past, and each step is counted. For example, a daily reminder whose first alarm was
			// three days ago at 8:45 steps 3 times, or 4 if today's 8:45 has also passed.
			if (isRepeat == true){
				while (currentTime>alarmTime){
					repeat_count = repeat_count +1;
					int a_v=0 , a_t= 0;
					
					switch (repeat_select) {
					case 1:
						a_v = Calendar.DATE;
						a_t = 1;
						break;
					case 2:
						a_v = Calendar.DATE;
						a_t = 7;
						break;
					case 3:
						a_v = Calendar.DATE;
						a_t = 14;
						break;
					case 4:
						a_v = Calendar.MONTH;
						a_t = 1;
						break;
					case 5:
						a_v = Calendar.YEAR;
						a_t = 1;
						break;

					}
					modifier.add(a_v, a_t);
					alarmTime = modifier.getTimeInMillis();
				}
			}
			// The step count travels in the intent and is stored by saveRemind in the same
			// event_remind row.
			mIntent.putExtra("event_id",  id);
			mIntent.putExtra("repeat_count",  repeat_count);
			
			long totalTime = alarmTime;

			PendingIntent pm = PendingIntent.getBroadcast(context, 0, mIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// 設定repeat則不會結束
			if (isRepeat == true) {
				am.setRepeating(AlarmManager.RTC_WAKEUP, totalTime, repeatInterval, pm);
				saveRemind(id, repeat_count,context);
			} else {
				// A one-time alarm already in the past is neither set nor recorded.
				if (currentTime<=totalTime) {
	                am.set(AlarmManager.RTC_WAKEUP, totalTime, pm);
	                saveRemind(id, repeat_count,context);
				}
			}
		}
	}

	/**
	 * Inserts a row with the event id and the occurrence count into the event_remind table.
	 */
	public static void saveRemind(String id, int cnt, Context context) {

        String ID_str = String.valueOf(id);
        DatabaseHelper database = new DatabaseHelper(context, null, null, 1);
        database.setTable("event_remind");
        database.createTable();

        ArrayList<String> insertData = new ArrayList<String>();
        
        insertData.add(ID_str);
        insertData.add(String.valueOf(cnt));

        database.insert(insertData);

        database.close();
	}
	
	// update:--------------------
	public static void updateRemind(String id, int cnt, Context context) {

		// Same two values as saveRemind, passed to update instead of insert for the event_remind
		// table.
		String ID_str = String.valueOf(id);
		DatabaseHelper database = new DatabaseHelper(context, null, null, 1);
		database.setTable("event_remind");
		database.createTable();

		ArrayList<String> insertData = new ArrayList<String>();

		insertData.add(ID_str);
		insertData.add(String.valueOf(cnt));

		database.update(insertData);

		database.close();
	}

	// ======================================================================
	// Save Content
	// ======================================================================
	
	public void saveContent(boolean RepeatContinue) {

		// An empty title or category shows a toast and returns, so nothing is saved and the
		// activity stays open.
		String title = editTitleText.getText().toString();
		String category = editCategoryText.getText().toString();
		String content = editContentText.getText().toString();

        
		if (title.compareTo("") == 0) {
			Toast.makeText(this, R.string.newevent_default_title,
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (category.compareTo("") == 0) {
			Toast.makeText(this, R.string.select_category,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Update or insert is chosen from event_ID, not EditMode; updateEventData sets event_ID to
		// "-1" to force an insert.
		boolean editMode = (event_ID.compareTo("-1") != 0) ? true : false;

		eventSave.setTitle(title);
		eventSave.setCategory(category);
		eventSave.setContent(content);
		
		// repeat
		eventSave.setRepeatYear(repeatDatePicker.getYear());
		eventSave.setRepeatMonth(repeatDatePicker.getMonth());
		eventSave.setRepeatDay(repeatDatePicker.getDayOfMonth());

		// True when one occurrence is split off; the copy is saved without repeat.
		if (RepeatContinue) {
			eventSave.setRepeatSelected(0);
		}

		Intent mIntent = new Intent();
		// The result intent carries the event start, with the month made 1-based, in the same
		// "selectDate" form this activity reads.
		ArrayList<Integer> date = new ArrayList<Integer>();
		date.add(eventSave.getStartYear());
		date.add(eventSave.getStartMonth() + 1);
		date.add(eventSave.getStartDay());
		
		Bundle b = new Bundle();
		b.putIntegerArrayList("selectDate", date);
		mIntent.putExtras(b);

        // For an existing event, the old reminder rows and alarm are removed before the new one is
        // scheduled, so a changed time leaves no stale alarm.
        if (editMode) {
        	
        	DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
            database.setTable("event");
            database.createTable();

            //insert database
            database.insertEvent(eventSave,event_ID,editMode);

            database.close();
    		
    		//delete old Remind Event if exist
    		RemindShowActivity.deleteRemind(event_ID,mContext);
    		RemindShowActivity.stopAlarmService(event_ID,mContext);

    		setRemind(event_ID, eventSave, EventEditActivity.this);

        	Toast.makeText(EventEditActivity.this, R.string.event_update_toast,
					Toast.LENGTH_LONG).show();
    		backToLastActivity(mIntent);
            
        }else{
        	 //ADD Event
            event_ID = String.valueOf(System.currentTimeMillis());

            DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
            database.setTable("event");
            database.createTable();

            database.insertEvent(eventSave,event_ID,editMode);

            database.close();

            setRemind(event_ID, eventSave, EventEditActivity.this);
            Toast.makeText(EventEditActivity.this, R.string.event_save_toast,
					Toast.LENGTH_LONG).show();
            backToLastActivity(mIntent);
        }
	}

	// ===========================================================================
	// setCurrentTime
	// ===========================================================================
	/**
	 * setCurrentTime
	 */

	public void setCurrentTime(boolean first) {

		// Builds the four button labels and timeText from the pickers. 12-hour mode maps hour 0 to
		// "12" Am, 12 to "12" Pm, 13 to "01" Pm and 9 to "09" Am. Each string ends with a space
		// and the marker, empty in 24-hour mode ("09:00 "), which is the format setOldSettings
		// parses back.
		int month = 1 + startDatePicker.getMonth();
		int day = startDatePicker.getDayOfMonth();
		String startTime0 = Constant.convertToYYYY_MM_DD(
				startDatePicker.getYear(), month, day);

		startTimeDateButton.setText(startTime0);

		month = 1 + endDatePicker.getMonth();
		day = endDatePicker.getDayOfMonth();
		String endTime0 = Constant.convertToYYYY_MM_DD(
				endDatePicker.getYear(), month, day);

		endTimeDateButton.setText(endTime0);
		
		boolean timeformat24 = DateFormat.is24HourFormat(this);

		int hours;
		String start_hour = "";
		String am = "";
		hours = startTimePicker.getCurrentHour();
		start_hour += String.valueOf(hours);
		if (hours < 10)
			start_hour = "0" + start_hour;
		
		if (timeformat24 == false) {
			if (hours == 0) {
				start_hour  = "12";
				am = "Am";
			}else if (hours == 12) {
				start_hour  = "12";
				am = "Pm";
			}
			else if (hours > 12) {
				hours = hours - 12;
				start_hour = String.valueOf(hours);
				if (hours < 10)
					start_hour = "0" + start_hour;
				am = "Pm";
			} else {
				am = "Am";
			}
		}

		int minutes = startTimePicker.getCurrentMinute();
		String start_minute = String.valueOf(minutes);
		String time1;
		if (minutes < 10)
			start_minute = "0" + start_minute;
		time1 = start_hour + ":" + start_minute + " " + ((timeformat24) ? "" : am);

		startTimeDetailButton.setText(time1);

		hours = endTimePicker.getCurrentHour();
		String end_hour = String.valueOf(hours);
		if (hours < 10)
			end_hour = "0" + end_hour;
		
		if (timeformat24 == false) {
			if (hours == 0) {
				end_hour  = "12";
				am = "Am";
			}else if (hours == 12) {
				end_hour  = "12";
				am = "Pm";
			}
			else if (hours > 12) {
				hours = hours - 12;
				end_hour = String.valueOf(hours);
				if (hours < 10)
					end_hour = "0" + end_hour;
				am = "Pm";
			} else {
				am = "Am";
			}
		}

		minutes = endTimePicker.getCurrentMinute();
		String end_minute = String.valueOf(minutes);
		if (minutes < 10)
			end_minute = "0" + end_minute;
		String time2 = end_hour + ":" + end_minute + " " + ((timeformat24) ? "" : am);

		endTimeDetailButton.setText(time2);
		
		// All-day clears both time strings, so eventSave stores empty start and end times and the
		// two-line summary shows dates only.
		if (allDayCheckBox.isChecked()==true){
			time1 = "";
			time2 = "";
			timeText = startTime0 + "     \n" + endTime0 + "     "  ;
		}else {
			timeText = startTime0 + "     " + time1 + "\n" + endTime0 + "     "  + time2;
		}

		// Only the committing callers pass true. Of the times, only the start hour and minute are
		// stored as numbers; the end time is kept as the time2 string.
		if (first) {
			
			String startTime = Constant.convertToYYYY_MM_DD(
					startDatePicker.getYear(), startDatePicker.getMonth()+1, startDatePicker.getDayOfMonth());
			String endTime = Constant.convertToYYYY_MM_DD(
					endDatePicker.getYear(), endDatePicker.getMonth()+1, endDatePicker.getDayOfMonth());
			
			
			
			eventSave.setStartYear(startDatePicker.getYear());
			eventSave.setStartMonth(startDatePicker.getMonth());
			eventSave.setStartDay(startDatePicker.getDayOfMonth());
			eventSave.setEndYear(endDatePicker.getYear());
			eventSave.setEndMonth(endDatePicker.getMonth());
			eventSave.setEndDay(endDatePicker.getDayOfMonth());
			eventSave.setStartTimeHr(startTimePicker.getCurrentHour());
			eventSave.setStartTimeMin(startTimePicker.getCurrentMinute());
			
			eventSave.setStartDate(startTime);			
			eventSave.setEndDate(endTime);			
			eventSave.setStartTime(time1);
			eventSave.setEndTime(time2);
			
			eventSave.setAllDay(allDayCheckBox.isChecked());

		}
	}

	/**
	 * 新增一個event
	 */

	public void createNewOne() {
		//目前直接清除畫面作為新增,不做確認
		initSettings();
	}

	/**
	 * Works in two directions. With checkViewID -1 it maps the index to its radio id; otherwise it
	 * maps the id to the index. For example, (3, -1) checks repeat_text_4 and sets repeatSelect to
	 * 3. It then caps the index at 5 and shows the end-date controls only for a repeat.
	 */
	public void updateRepeatUI(int tmpRepeatSelect , int checkViewID) {
		
		if (checkViewID == -1) {
			switch (tmpRepeatSelect) {
			case 0:
				checkViewID = R.id.repeat_text_1;
				break;
			case 1:
				checkViewID = R.id.repeat_text_2;
				break;
			case 2:
				checkViewID = R.id.repeat_text_3;
				break;
			case 3:
				checkViewID = R.id.repeat_text_4;
				break;
			case 4:
				checkViewID = R.id.repeat_text_5;
				break;
			case 5:
				checkViewID = R.id.repeat_text_6;

				break;
			}
			repeatSelect = tmpRepeatSelect;
		}else{
			switch (checkViewID) {
			case R.id.repeat_text_1:
				repeatSelect = 0;
				break;
			case R.id.repeat_text_2:
				repeatSelect = 1;
				break;
			case R.id.repeat_text_3:
				repeatSelect = 2;
				break;
			case R.id.repeat_text_4:
				repeatSelect = 3;
				break;
			case R.id.repeat_text_5:
				repeatSelect = 4;
				break;
			case R.id.repeat_text_6:
				repeatSelect = 5;
				break;
			}
		}
		
		repeatSelectGroup.check(checkViewID);
		
		if(repeatSelect > 5)repeatSelect=5;
		
		if (repeatSelect == 0) {
			repeatDatePicker.setVisibility(View.GONE);
			repeatAlwaysButton.setVisibility(View.GONE);
			repeatOndDayButton.setVisibility(View.GONE);
		} else {

			if (repeatAlwaysButton.isChecked()) {
				repeatDatePicker.setVisibility(View.GONE);
			} else {
				repeatDatePicker.setVisibility(View.VISIBLE);
			}

			repeatAlwaysButton.setVisibility(View.VISIBLE);
			repeatOndDayButton.setVisibility(View.VISIBLE);
		}

		showSelectRepeat.setText(Repeat.titles[repeatSelect]);
		
	}

	// ===========================================================================
	// queryEventCategory
	// ===========================================================================
	/**
	 * 取得目前的segment名稱,顯示在category Dialog
	 */
	public void queryEventCategory() {
		
		// Reads every row of event_category as one string whose three fields are joined by a
		// literal separator. The first field must parse as an integer and its value is discarded,
		// the second is the name, and the third indexes CategoryColors.arrays. For example, fields
		// 3, a name and 2 give that name with CategoryColors.arrays[2].
		DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
		database.setTable("event_category");
		database.createTable();

		// Query String
		int columns[] = { 0, 1, 2 };
		
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;

		List<Object> arratList = database.query(columns, selectionArgs,
				selection, orderBy);

		database.close();
		
		items = new String[arratList.size()];
		itemsColor = new int[arratList.size()];

		for (int i = 0; i < arratList.size(); i++) {
			String a = (String) arratList.get(i);
			String[] b = a.split("pritara_split");
			String name, color;
			Integer.parseInt(b[0]);
			name = b[1];
			color = b[2];
			int IndexColor = Integer.parseInt(color);
			IndexColor = CategoryColors.arrays[IndexColor];
			
			items[i] = name;
			itemsColor[i] = IndexColor;
		}

	}

	/**
	 * setCategory Dialog
	 */

	public void categoryDialog() {
		// Picking an entry changes only the category text and icon. saveContent reads the text at
		// save time.
		AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);

		categoryDialog.setTitle(R.string.select_category);
		
		categoryDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				editCategoryText.setText(items[item]);
				categoryIcon.setColorFilter(itemsColor[item],PorterDuff.Mode.MULTIPLY);
			}
		});

		categoryDialog.create();
		categoryDialog.show();
	}

	/**
	 * 重複提醒選項視窗
	 */
	public void repeatDialog() {
		// The list labels are resolved from the Repeat.titles resource ids, with item 0
		// preselected.
		final String items[] = new String[Repeat.titles.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = mContext.getString(Repeat.titles[i]);
		}
		AlertDialog.Builder repeatDialog = new AlertDialog.Builder(this);

		repeatDialog.setTitle("");
		repeatDialog.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

					}
				}).setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		repeatDialog.create();
	}
	
	// ======================================================================================
	// setRepeatEndDataInit
	// ======================================================================================
	/**
	 * 設定repeatEndDate
	 */

	public void setRepeatEndDateInit(int selection) {
		// Copies the start date into the repeat end picker. An end date equal to the start passes
		// the picker's clamp unchanged.
		repeatDatePicker.updateDate(startDatePicker.getYear(),
				startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
	}
	
	
	// ======================================================================================
	// set ShowDate ShowTime
	// ======================================================================================
	public void setShowDate(int year, int month, int day) {
		// month is 0-based as the pickers give it, and is shown +1. The weekday name is found by
		// id arithmetic from week_name0 plus DAY_OF_WEEK - 1, so Sunday (1) maps to week_name0 and
		// Saturday (7) to week_name0 + 6, which assumes seven strings with consecutive ids.
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
		int c = cal.get(Calendar.DAY_OF_WEEK);
		String week_name = mContext.getString(R.string.week_name0 + c - 1);
		showDateText.setText(year + "-" + (month+1) + "-" + day
				+ week_name);

	}
	
	public void setShowTime(int hour, int minute) {
		// Formats one time the same way setCurrentTime does, for the label in the picker dialog.
		boolean timeformat24 = DateFormat.is24HourFormat(this);

		int hours;
		String start_hour = "";
		String am = "";
		hours = hour;
		start_hour += String.valueOf(hours);
		if (hours < 10)
			start_hour = "0" + start_hour;
		
		if (timeformat24 == false) {
			if (hours == 0) {
				start_hour  = "12";
				am = "Am";
			}else if (hours == 12) {
				start_hour  = "12";
				am = "Pm";
			}
			else if (hours > 12) {
				hours = hours - 12;
				start_hour = String.valueOf(hours);
				if (hours < 10)
					start_hour = "0" + start_hour;
				am = "Pm";
			} else {
				am = "Am";
			}
		}

		int minutes = minute;
		String start_minute = String.valueOf(minutes);
		String time;
		if (minutes < 10)
			start_minute = "0" + start_minute;
		time = start_hour + ":" + start_minute + " " + ((timeformat24) ? "" : am);

		showTimeText.setText(time);
	}

	// ======================================================================================
	// 自訂事件刪除
	// ======================================================================================
	public void showDeleteAlertDialog(int msg) {

		// Repeating events (stored repeat choice above 0) get two choices: type 1 for this
		// occurrence only and type 2 for this and later ones. Other events get a plain OK, which
		// is type 0 and deletes the whole event.
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);

		deleteDialog.setTitle(R.string.delete_title);
		
		if (call_repeatSelect>0) {
			deleteDialog.setPositiveButton(R.string.eventdeletetype0,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteEventData(0, 1, call_repeatSelect);
						}
					});
			deleteDialog.setNeutralButton(R.string.eventdeletetype1,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteEventData(0, 2, call_repeatSelect);
						}
					});
		}else{
			deleteDialog.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteEventData(0, 0, call_repeatSelect);
						}
					});
		}
		deleteDialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		deleteDialog.create();
		deleteDialog.show();
	}

	// ======================================================================================
	// dialog D儲存Alert/ dialog D儲存 Event
	// ======================================================================================
	public void showUpdateAlertDialog(int msg) {

		// saveContent refuses an empty title or category with its toast, before the choices write anything
		if (editTitleText.getText().toString().compareTo("") == 0
				|| editCategoryText.getText().toString().compareTo("") == 0) {
			saveContent(false);
			return;
		}
		// Only a stored repeating event asks which part of the series to change; every other case
		// goes straight to type 0, a plain save.
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);

		confirmDialog.setTitle(R.string.eventfuturesave);
		if (call_repeatSelect > 0) {
			confirmDialog.setPositiveButton(R.string.eventsavetype0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateEventData(0, 1, call_repeatSelect);
						}
					});
			confirmDialog.setNeutralButton(R.string.eventsavetype1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateEventData(0, 2, call_repeatSelect);
						}
					});
			confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			confirmDialog.create();
			confirmDialog.show();
		} else {
			updateEventData(0, 0, call_repeatSelect);
		}
	}

	// ===================================================================================
	// updateEventData
	// type 0: whole event, 1: only this occurrence, 2: this and the following occurrences
	// ===================================================================================
	private void updateEventData(int mode, int type, int call_repeatSelect) {
		
		// The branches differ on whether the occurrence lies on one day (start equals end). Type 1
		// adds an event_repeat_delete row that hides this date and then saves the edits as a new
		// event without repeat. Type 2 ends the old series before this occurrence and saves the
		// edits as a new series.
		String tmp_ID = event_ID;
		String tmp_start = startRepeatDate;
		String tmp_end = endRepeatDate;
		String tmp_eventDate = call_startDate;
		String disDate = selectDate;
		String stringDisDate;
		
		if (tmp_start.equals(tmp_end)) {

			if (type == 0) {
				saveContent(false);
			}else if (type == 1){
				DatabaseHelper database1 = new DatabaseHelper(mContext, null,
						null, 1);
				database1.setTable("event_repeat_delete");
				database1.createTable();
				// columns date
				String tmp1_ID = String.valueOf(tmp_ID);

				ArrayList<String> insertData = new ArrayList<String>();
				insertData.add("null");
				insertData.add(tmp1_ID);
				insertData.add(tmp_start);
				insertData.add(tmp_start);

				database1.insert(insertData);
				database1.close();
				//NOTE: set event_id 為 -1,儲存成新的event
				event_ID = "-1";
				saveContent(true);
			}else if (type == 2){
				String tmp1_ID = String.valueOf(tmp_ID);

				String caDate[] = tmp_start.split("-");
				int s_Year = Integer.parseInt(caDate[0]);
				int s_Month = Integer.parseInt(caDate[1]);
				int s_Day = Integer.parseInt(caDate[2]);

				Calendar c = null;

				c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.set(Calendar.YEAR, s_Year);
				c.set(Calendar.MONTH, s_Month -1);
				c.set(Calendar.DAY_OF_MONTH, s_Day);

				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				
				stringDisDate="";
				// If the tapped occurrence is the first of the series, the date stays empty and
				// the whole event is simply updated. Otherwise c moves back one repeat period; for
				// example, a weekly occurrence moves 7 days back.
				if (tmp_eventDate.equals(tmp_start)!= true) {
					switch (call_repeatSelect) {
					case 1:
						c.add(Calendar.DATE, -1);
						break;
					case 2:
						c.add(Calendar.DATE, -7);
						break;
					case 3:
						c.add(Calendar.DATE, -14);
						break;
					case 4:
						c.add(Calendar.MONTH, -1);
						break;
					case 5:
						c.add(Calendar.YEAR, -1);
						break;
					}
					
					stringDisDate = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
					
				}
				
				// 重複date
				if (stringDisDate.equals("")) {
					saveContent(false);
				}else {
					String seDe[] = stringDisDate.split("-");
					// Dates are packed as year*10000 + month*100 + day, so comparing the sums
					// orders dates. The old series' repeat_period becomes the previous occurrence
					// date, which ends it there.
					int dateSum = (Integer.parseInt(seDe[0])*10000 + 
							Integer.parseInt(seDe[1])*100 + Integer.parseInt(seDe[2]));

					DatabaseHelper database2 = new DatabaseHelper(mContext, null, null, 1);
					database2.setTable("event");
					database2.createTable();

					List<String> columnNames = new ArrayList<String>();
					columnNames.clear();
					columnNames.add("repeat_period");
					columnNames.add("repeat_date_sum");

					List<String> columnValues = new ArrayList<String>();
					columnValues.clear();
					columnValues.add(stringDisDate);
					columnValues.add(String.valueOf(dateSum));

					database2.update(tmp1_ID, columnNames, columnValues);

					database2.close();
					
					event_ID = "-1";
					saveContent(false);
				}
			}
			
		}else{
			
			if (type == 0) {
				saveContent(false);
			}else if (type == 1){
				DatabaseHelper database1 = new DatabaseHelper(mContext, null,
						null, 1);
				database1.setTable("event_repeat_delete");
				database1.createTable();
				// columns date
				String tmp1_ID = String.valueOf(tmp_ID);

				ArrayList<String> insertData = new ArrayList<String>();
				insertData.add("null");
				insertData.add(tmp1_ID);
				insertData.add(tmp_start);
				insertData.add(tmp_start);

				database1.insert(insertData);
				database1.close();
				//NOTE: set event_id 為 -1,儲存成新的event
				event_ID = "-1";
				saveContent(true);
			}else if (type == 2){
				String tmp1_ID = String.valueOf(tmp_ID);

				String caDate[] = tmp_start.split("-");
				String ceDate[] = tmp_end.split("-");
				int s_Year = Integer.parseInt(caDate[0]);
				int s_Month = Integer.parseInt(caDate[1]);
				int s_Day = Integer.parseInt(caDate[2]);
				int e_Year = Integer.parseInt(ceDate[0]);
				int e_Month = Integer.parseInt(ceDate[1]);
				int e_Day = Integer.parseInt(ceDate[2]);
				
				Calendar c = null;
				c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.set(Calendar.YEAR, s_Year);
				c.set(Calendar.MONTH, s_Month -1);
				c.set(Calendar.DAY_OF_MONTH, s_Day);

				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				

				Calendar tmp_c = null;
				tmp_c = Calendar.getInstance();
				tmp_c.setTimeInMillis(System.currentTimeMillis());
				tmp_c.set(Calendar.YEAR, e_Year);
				tmp_c.set(Calendar.MONTH, e_Month -1);
				tmp_c.set(Calendar.DAY_OF_MONTH, e_Day);
				tmp_c.set(Calendar.HOUR_OF_DAY, 0);
				tmp_c.set(Calendar.MINUTE, 0);
				tmp_c.set(Calendar.SECOND, 0);
				tmp_c.set(Calendar.MILLISECOND, 0);
				
				long startTime = c.getTimeInMillis();
				// Occurrence length in whole days. The millisecond difference is rounded to days
				// (which absorbs a daylight-saving hour) and placed after the epoch in UTC.
				// DAY_OF_YEAR - 1 then gives the day count; for example, a three-day occurrence
				// gives 2.
				long time_diff = tmp_c.getTimeInMillis() - startTime;
				tmp_c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				tmp_c.setTimeInMillis(Math.round(time_diff / 86400000d) * 86400000);
				
				// 取得天數差
				int day_diff = tmp_c.get(Calendar.DAY_OF_YEAR)-1;
				int day_interval = 0;
				
				stringDisDate="";
				// c becomes the end of the previous occurrence: start plus the length minus one
				// period. When that end reaches into this occurrence, day_interval counts the
				// overlapping days from the start plus one. For example, a daily 3-day span gives
				// end start+1 and day_interval 2.
				if (tmp_eventDate.equals(tmp_start)!= true) {
					switch (call_repeatSelect) {
					case 1:
						c.add(Calendar.DATE, day_diff-1);
						break;
					case 2:
						c.add(Calendar.DATE, day_diff-7);
						break;
					case 3:
						c.add(Calendar.DATE, day_diff-14);
						break;
					case 4:
						c.add(Calendar.MONTH, -1);
						c.add(Calendar.DATE, day_diff);
						break;
					case 5:
						c.add(Calendar.YEAR, -1);
						c.add(Calendar.DATE, day_diff);
						break;
					}
					
					long thisTime = c.getTimeInMillis();
					stringDisDate = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
					
					// 取得天數差
					if (thisTime>=startTime) {
						Calendar diff_c = null;
						diff_c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						diff_c.setTimeInMillis(Math.round((thisTime - startTime) / 86400000d) * 86400000);
						day_interval = diff_c.get(Calendar.DAY_OF_YEAR);
					}
				}
				
				// 重複date
				if (stringDisDate.equals("")) {
					saveContent(false);
				}else {
					String seDe[] = stringDisDate.split("-");
					int dateSum = (Integer.parseInt(seDe[0])*10000 + 
							Integer.parseInt(seDe[1])*100 + Integer.parseInt(seDe[2]));

					DatabaseHelper database2 = new DatabaseHelper(mContext, null, null, 1);
					database2.setTable("event");
					database2.createTable();

					List<String> columnNames = new ArrayList<String>();
					columnNames.clear();
					columnNames.add("repeat_period");
					columnNames.add("repeat_date_sum");

					List<String> columnValues = new ArrayList<String>();
					columnValues.clear();
					columnValues.add(stringDisDate);
					columnValues.add(String.valueOf(dateSum));

					database2.update(tmp1_ID, columnNames, columnValues);

					database2.close();
					
					DatabaseHelper database1 = new DatabaseHelper(mContext, null,
							null, 1);
					database1.setTable("event_repeat_delete");
					database1.createTable();

					// Each overlapping day from the occurrence start gets its own
					// event_repeat_delete row, so the old series no longer shows on those dates.
					for (int i = 0; i<day_interval;i++){
						c.setTimeInMillis(startTime);
						c.add(Calendar.DATE, i);
						tmp1_ID = String.valueOf(tmp_ID);
						String setDate = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR),
								c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));

						ArrayList<String> insertData = new ArrayList<String>();
						insertData.add("null");
						insertData.add(tmp1_ID);
						insertData.add(setDate);
						insertData.add(setDate);
						

						database1.insert(insertData);
					}
						
					database1.close();
					event_ID = "-1";
					saveContent(false);
				}
			}
			
		}
		
	}
	
	// =======================================================================================
	// Delete Event / 刪除事件 / Database delete
	// =======================================================================================
	/**
	 * Delete Event/ 刪除事件
	 * @param type int 0:刪除整個事件 1:只刪除這一次 2:刪除這次及之後
	 */
	private void deleteEventData(int mode, int type, int calRepeat) {

		// The delete types match updateEventData: 0 removes the whole event, 1 hides this
		// occurrence with an event_repeat_delete row, and 2 ends the series before this
		// occurrence. Every path returns to the caller afterwards with a null result intent.
		String tmp_ID = event_ID;
		String tmp_start = startRepeatDate;
		String tmp_end = endRepeatDate;
		String tmp_eventDate = call_startDate;
		String disDate = selectDate;
		String stringDisDate;
		if (tmp_start.equals(tmp_end)){
			
			// 單一事件removeDB
			if (type == 0){
				// 資料庫刪除 all
				DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
				// Removes the row, its completion records, its reminder rows and its alarm, in
				// that order.
				database.setTable("event");
				database.createTable();

				database.delete(tmp_ID);
				
				database.close();
				
				//delete finish event if exist
				deleteFinishEvent(0, true, 0);
				
				RemindShowActivity.deleteRemind(tmp_ID,mContext);
				
				//鬧鐘服務delete
				RemindShowActivity.stopAlarmService(tmp_ID,mContext);
				
			}else if (type == 1){
				
				DatabaseHelper database1 = new DatabaseHelper(mContext, null,
						null, 1);
				database1.setTable("event_repeat_delete");
				database1.createTable();
				// columns date
				String tmp1_ID = String.valueOf(tmp_ID);

				ArrayList<String> insertData = new ArrayList<String>();
				insertData.add("null");
				insertData.add(tmp1_ID);
				insertData.add(tmp_start);
				insertData.add(tmp_start);

				database1.insert(insertData);
				database1.close();
			}else if (type == 2){
				String tmp1_ID = String.valueOf(tmp_ID);

				String caDate[] = tmp_start.split("-");
				int s_Year = Integer.parseInt(caDate[0]);
				int s_Month = Integer.parseInt(caDate[1]);
				int s_Day = Integer.parseInt(caDate[2]);

				Calendar c = null;

				c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.set(Calendar.YEAR, s_Year);
				c.set(Calendar.MONTH, s_Month -1);
				c.set(Calendar.DAY_OF_MONTH, s_Day);

				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				
				stringDisDate="";
				// eventDate和startRepeatDate一致,刪除整個事件
				if (tmp_eventDate.equals(tmp_start)!= true) {
					switch (calRepeat) {
					case 1:
						c.add(Calendar.DATE, -1);
						break;
					case 2:
						c.add(Calendar.DATE, -7);
						break;
					case 3:
						c.add(Calendar.DATE, -14);
						break;
					case 4:
						c.add(Calendar.MONTH, -1);
						break;
					case 5:
						c.add(Calendar.YEAR, -1);
						break;
					}
					
					stringDisDate = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
					
				}
				
				// 重複date
				if (stringDisDate.equals("")) {
					//delete DB Event
					DatabaseHelper database2 = new DatabaseHelper(mContext, null, null, 1);
					database2.setTable("event");
					database2.createTable();

					database2.delete(tmp_ID);

					// remove repeat delete entries
					database2.setTable("event_repeat_delete");
					database2.createTable();
					
					String commandString ="( event_id == '"+tmp_ID+"' )";
					
					database2.deleteUseCommand(commandString);
					
					database2.close();
					
					//delete finish event if exist
					deleteFinishEvent(0, true, 0);
					
					// remove remind database
					RemindShowActivity.deleteRemind(tmp_ID,mContext);
					RemindShowActivity.stopAlarmService(tmp_ID,mContext);
					
				}else {
					String seDe[] = stringDisDate.split("-");
					int dateSum = (Integer.parseInt(seDe[0])*10000 + 
							Integer.parseInt(seDe[1])*100 + Integer.parseInt(seDe[2]));

					DatabaseHelper database2 = new DatabaseHelper(mContext, null, null, 1);
					database2.setTable("event");
					database2.createTable();

					List<String> columnNames = new ArrayList<String>();
					columnNames.clear();
					columnNames.add("repeat_period");
					columnNames.add("repeat_date_sum");

					List<String> columnValues = new ArrayList<String>();
					columnValues.clear();
					columnValues.add(stringDisDate);
					columnValues.add(String.valueOf(dateSum));

					// Once the series is cut, completion records dated after the new end are
					// removed through deleteFinishEvent with the packed date.
					database2.update(tmp1_ID, columnNames, columnValues);

					database2.close();
					// remove finish event
					
					deleteFinishEvent(0, false, dateSum);
					
				}
			}
			
		}else{

			// 重複事件
			if (type == 0){
				// 資料庫刪除 all
				DatabaseHelper database = new DatabaseHelper(mContext, null, null, 1);
				database.setTable("event");
				database.createTable();

				database.delete(tmp_ID);
				
				database.close();
				
				//delete finish event if exist
				deleteFinishEvent(0, true, 0);
				
				RemindShowActivity.deleteRemind(tmp_ID,mContext);
				//鬧鐘服務delete
				RemindShowActivity.stopAlarmService(tmp_ID,mContext);
				
			}else if (type == 1){
				
				DatabaseHelper database1 = new DatabaseHelper(mContext, null,
						null, 1);
				database1.setTable("event_repeat_delete");
				database1.createTable();
				// columns date
				String tmp1_ID = String.valueOf(tmp_ID);

				ArrayList<String> insertData = new ArrayList<String>();
				insertData.add("null");
				insertData.add(tmp1_ID);
				insertData.add(tmp_start);
				insertData.add(tmp_start);

				database1.insert(insertData);
				database1.close();
			}else if (type == 2){
				String tmp1_ID = String.valueOf(tmp_ID);

				String caDate[] = tmp_start.split("-");
				String ceDate[] = tmp_end.split("-");
				int s_Year = Integer.parseInt(caDate[0]);
				int s_Month = Integer.parseInt(caDate[1]);
				int s_Day = Integer.parseInt(caDate[2]);
				int e_Year = Integer.parseInt(ceDate[0]);
				int e_Month = Integer.parseInt(ceDate[1]);
				int e_Day = Integer.parseInt(ceDate[2]);
				
				Calendar c = null;
				c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.set(Calendar.YEAR, s_Year);
				c.set(Calendar.MONTH, s_Month -1);
				c.set(Calendar.DAY_OF_MONTH, s_Day);

				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				

				Calendar tmp_c = null;
				tmp_c = Calendar.getInstance();
				tmp_c.setTimeInMillis(System.currentTimeMillis());
				tmp_c.set(Calendar.YEAR, e_Year);
				tmp_c.set(Calendar.MONTH, e_Month -1);
				tmp_c.set(Calendar.DAY_OF_MONTH, e_Day);
				tmp_c.set(Calendar.HOUR_OF_DAY, 0);
				tmp_c.set(Calendar.MINUTE, 0);
				tmp_c.set(Calendar.SECOND, 0);
				tmp_c.set(Calendar.MILLISECOND, 0);
				
				long startTime = c.getTimeInMillis();
				long time_diff = tmp_c.getTimeInMillis() - startTime;
				tmp_c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// Same day count and overlap calculation as the multi-day branch of
				// updateEventData.
				tmp_c.setTimeInMillis(Math.round(time_diff / 86400000d) * 86400000);
				
				// 取得天數差
				int day_diff = tmp_c.get(Calendar.DAY_OF_YEAR)-1;
				int day_interval = 0;
				
				stringDisDate="";
				// eventDate和startRepeatDate一致,刪除整個事件
				if (tmp_eventDate.equals(tmp_start)!= true) {
					switch (calRepeat) {
					case 1:
						c.add(Calendar.DATE, day_diff-1);
						break;
					case 2:
						c.add(Calendar.DATE, day_diff-7);
						break;
					case 3:
						c.add(Calendar.DATE, day_diff-14);
						break;
					case 4:
						c.add(Calendar.MONTH, -1);
						c.add(Calendar.DATE, day_diff);
						break;
					case 5:
						c.add(Calendar.YEAR, -1);
						c.add(Calendar.DATE, day_diff);
						break;
					}
					
					long thisTime = c.getTimeInMillis();
					stringDisDate = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
					
					// 取得天數差
					if (thisTime>=startTime) {

						Calendar diff_c = null;
						diff_c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						diff_c.setTimeInMillis(Math.round((thisTime - startTime) / 86400000d) * 86400000);
						day_interval = diff_c.get(Calendar.DAY_OF_YEAR);
					}
				}
				
				// 重複date
				if (stringDisDate.equals("")) {
					//delete DB event
					DatabaseHelper database2 = new DatabaseHelper(mContext, null, null, 1);
					database2.setTable("event");
					database2.createTable();

					database2.delete(tmp_ID);
					
					// delete repeat delete event
					database2.setTable("event_repeat_delete");
					database2.createTable();
					
					String commandString ="( event_id == '"+tmp_ID+"' )";
					
					database2.deleteUseCommand(commandString);
					
					database2.close();
					
					//delete finish event if exist
					deleteFinishEvent(0, true, 0);

					// delete remind database & stop remind service
					RemindShowActivity.deleteRemind(tmp_ID,mContext);
					RemindShowActivity.stopAlarmService(tmp_ID,mContext);
					
				}else {
					String seDe[] = stringDisDate.split("-");
					int dateSum = (Integer.parseInt(seDe[0])*10000 + 
							Integer.parseInt(seDe[1])*100 + Integer.parseInt(seDe[2]));

					DatabaseHelper database2 = new DatabaseHelper(mContext, null, null, 1);
					database2.setTable("event");
					database2.createTable();

					List<String> columnNames = new ArrayList<String>();
					columnNames.clear();
					columnNames.add("repeat_period");
					columnNames.add("repeat_date_sum");

					List<String> columnValues = new ArrayList<String>();
					columnValues.clear();
					columnValues.add(stringDisDate);
					columnValues.add(String.valueOf(dateSum));

					database2.update(tmp1_ID, columnNames, columnValues);

					database2.close();

					//delete finish event if exist
					deleteFinishEvent(0, false, dateSum);

					DatabaseHelper database1 = new DatabaseHelper(mContext, null,
							null, 1);
					database1.setTable("event_repeat_delete");
					database1.createTable();

					for (int i = 0; i<day_interval;i++){
						c.setTimeInMillis(startTime);
						c.add(Calendar.DATE, i);
						tmp1_ID = String.valueOf(tmp_ID);
						String setDate = Constant.convertToYYYY_MM_DD(c.get(Calendar.YEAR),
								c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));

						ArrayList<String> insertData = new ArrayList<String>();
						insertData.add("null");
						insertData.add(tmp1_ID);
						insertData.add(setDate);
						insertData.add(setDate);
						database1.insert(insertData);
					}
						
					database1.close();
				}
			}
		}
		backToLastActivity(null);
	}
	
	// ================================================================================
	//
	// delete Finish Event
	//
	
	private void deleteFinishEvent(int type,boolean all, int Sum) {

		// Deletes event_finish rows of the current event_ID. all removes every row for it. A
		// non-zero Sum removes rows whose finish_date_sum is above it. Sum 0 without all matches
		// the selected date and the shown occurrence start.
		DatabaseHelper database1 = new DatabaseHelper(mContext, null, null,
				1);
		database1.setTable("event_finish");
		database1.createTable();
		
		String disDate = selectDate;
		
		String commandString ="( event_id == '"+event_ID+"' )";
		
		if (all){
			commandString ="( event_id == '"+event_ID+"' )";
			
			database1.deleteUseCommand(commandString);
			
			database1.close();
		}else{
			if (Sum==0) {
				commandString ="( event_id == '"+event_ID+"' AND finish_date == '"+disDate+"' AND start_date == '"+startRepeatDate+"' )";
			}else {
				commandString ="( event_id == '"+event_ID+"' AND finish_date_sum > '"+Sum+"' )";
			}
	
			database1.deleteUseCommand(commandString);
			
			database1.close();
		}
		
	}

	
	
	
	// =======================================================================================
	//
	// Leave Edit Activity
	//
	public void backToLastActivity(Intent mIntent) {

		// Finishes with RESULT_OK on every exit, including Back and delete. The intent is null
		// except after a save, when it carries the start date.
		setResult(RESULT_OK,mIntent);
		finish();

	}

	
	/**
	 * Back also returns RESULT_OK through backToLastActivity before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backToLastActivity(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts the named activity with the extra "show" set to 0.
	 */
	public void goToInApp() {
        Intent mIntent = new Intent();
        mIntent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
        Bundle bundle = new Bundle();
        bundle.putInt("show", 0);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
	}
	
	/**
	 * The argument is a package name. getPackageInfo throws NameNotFoundException when that
	 * package is absent, which yields false.
	 */
	private boolean appInstalledOrNot(String uri) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	            app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	            app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * Copies the bundled package from assets into app file storage in 1 KB chunks, then hands the
	 * file to the system installer by its package-archive MIME type. Any exception ends with a
	 * failure toast.
	 */
	private void installAPK() {
		AssetManager assetManager = getAssets();
		
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in = assetManager.open("CatlendarAlarmService.apk");
			// the package stays in the app's own files, which no other app can replace; the installer may read it
			out = openFileOutput("CatlendarAlarm.apk", Context.MODE_WORLD_READABLE);
			
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(getFileStreamPath("CatlendarAlarm.apk")), "application/vnd.android.package-archive");
	
			startActivity(intent);
		} catch (Exception e) {
			Log.d("xxxxxxxxx", "error...");
			Toast.makeText(EventEditActivity.this, R.string.remind_install_fail, Toast.LENGTH_LONG).show();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * The dialog has only a positive button, which starts the install; dismissing it does nothing.
	 */
	private void showInstallDialog() {

		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);

		confirmDialog.setTitle("");
		
		confirmDialog.setMessage(R.string.remind_install_alert);

		confirmDialog.setPositiveButton(R.string.ok,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						installAPK();
					}
				});
		confirmDialog.create();
		confirmDialog.show();
	}
	
	/**
	 * OK opens the help screen; there is no other button.
	 */
	public void showEventHelpAlertDialog() {
		AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);

		helpDialog.setTitle(R.string.user_help1);
		
		helpDialog.setPositiveButton(R.string.ok,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToHelpActivity();
					}
				});
		
		helpDialog.create();
		helpDialog.show();
	}
	
	/**
	 * The extra "eventHelp" set to 1 is passed to the help activity started here.
	 */
	public void goToHelpActivity() {
		
        Intent mIntent = new Intent();
        mIntent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.settings.HowToImageSwitcher");
        Bundle bundle = new Bundle();
        bundle.putInt("eventHelp", 1);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
	}
	
	
	/**
	 * Returns true only while the "eventhelp" preference is absent or true. Both branches then
	 * store false, so only the first call returns true.
	 */
	private boolean checkisFirstLaunchHelp(){
		boolean firstLaunch = false;
		
		String PREF_NAME = "Preference";
		
		SharedPreferences quickSettings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		
		firstLaunch = quickSettings.getBoolean("eventhelp", true);
		
		if (firstLaunch==true){
			quickSettings.edit().putBoolean("eventhelp", false).commit();
		}else{
			quickSettings.edit().putBoolean("eventhelp", false).commit();
		}
		
		return firstLaunch;
	}
	
}
