/*
 * Handles calendar reminder alarms in a full-screen activity that has no layout of its own. The
 * launching intent's action picks the path. An event alarm loads the event row into shared fields
 * with getEventInfo. A repeating event then gets its next alarm from setNextRepeat, and a one-off
 * event loses its alarm and event_remind row. A dialog and a notification follow, and the dialog's
 * done button writes an event_finish row. A reboot or time-zone change reschedules every event
 * listed in event_remind through loadEventData and EventEditActivity.setRemind. A separate alarm
 * action posts a notification and a toast only.
 */
package com.pritara.CalendarCore.remind;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RemindShowActivity extends Activity {

	public static final String DEBUG = "com.pritara.Catlendar.RemindShowActivity";

	Context mContext;

	/**
	 * Event _ID as a string, read from the alarm intent's event_id extra. It keys the alarm's data
	 * URI and the rows looked up in event_remind, event_repeat_delete and event_finish.
	 */
	String eventID = "-1";
	/**
	 * End of the repeat range, parsed from the event's repeatToOneDate with a 1-based month. All
	 * three stay 0 when the event repeats without an end.
	 */
	int repeatonedate_year = 0;
	int repeatonedate_month = 0;
	int repeatonedate_day = 0;

	/**
	 * Dates shown in the dialog. getEventInfo sets them to the stored start and end, and
	 * setNextRepeat overwrites them with the fired occurrence and that date plus event_diffDay.
	 */
	String repeatEvent_start_date = "";
	String repeatEvent_end_date = "";
	String add_finish_date = "";

	/**
	 * isRepeat is set when the event has a repeat end date or a non-zero repeat choice.
	 * isAlwaysRepeat is set only for a repeat choice with no end date.
	 */
	boolean isRepeat = false;
	boolean isAlwaysRepeat = false;

	/**
	 * Raw choices from the event row. setNextRepeat steps repeat 1 by a day, 2 by a week, 3 by two
	 * weeks, 4 by a month and 5 by a year; the remind choice picks the offset before the start.
	 */
	boolean get_isAllDay = false;
	int get_repeatSelected = 0;
	int get_remindSelected = 0;

	/**
	 * Event start with a 1-based month. With no stored time, hour and minute are 9 and 0.
	 */
	int get_start_year = 0;
	int get_start_month = 0;
	int get_start_day = 0;
	int get_start_hr = 0;
	int get_start_min = 0;

	/**
	 * Each holds a localized label followed by the event's own value, ready for the dialog and the
	 * notification.
	 */
	String eventCategory = "";
	String eventTitle = "";
	String eventContent = "";
	String eventDate = "";

	/**
	 * Whole days from the event's start date to its end date; it is 0 when both are the same day.
	 */
	int event_diffDay = 0;
	
	/**
	 * Text for the chosen remind offset. It stays empty when the choice matches no case.
	 */
	String remindText = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No content view is set, so only the dialog, a toast or a notification ever appears.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mContext = this;
		// Turned false only by setNextRepeat: when the fired occurrence lies past the repeat's
		// end, or when it was deleted from the series.
		boolean canShowDeleteAlertDialog = true;
		
		// The action on the launching intent decides the path; any other action, or none (a tap
		// on a notification), closes the activity at once.
		if ("com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT".equals(
				getIntent().getAction())) {
			// This local remindText hides the field of the same name, so the field is not changed
			// on this path.
			String remindText = getIntent().getStringExtra("remindText");
			String remindDate = getIntent().getStringExtra("remindDate");

			showByeByeNotification(remindDate + "-" + remindText);

			Toast.makeText(mContext, remindText + "要拜拜囉！！", Toast.LENGTH_LONG)
					.show();
			finish();


		} else if (	"android.intent.action.BOOT_COMPLETED".equals(
						getIntent().getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(getIntent().getAction())) {

			// AlarmManager alarms do not survive a reboot, and a new time zone moves the local
			// times, so every event with a row in event_remind is scheduled again from its stored data.
			Log.d(DEBUG, "重開機 重新設定 reminder.......");
			resetEvent(mContext);
			finish();
		} else if ("com.pritara.MyAlarmService.ALARM_ALERT".equals(
				getIntent().getAction())) {

			// An intent without the extra gives 0. Any alarm scheduled by setNextRepeat carries
			// the received count plus one.
			eventID = getIntent().getStringExtra("event_id");
			int getRepeatCount = getIntent().getIntExtra("repeat_count", 0);

			// If no single row has this _ID, the fields keep their defaults: isRepeat stays false
			// and the one-off branch runs.
			getEventInfo(eventID, mContext);


			if (isRepeat) {
				canShowDeleteAlertDialog = setNextRepeat(getRepeatCount);
			} else {
				Log.d(DEBUG, "貓咪月曆鬧鐘響拉........." + eventID);
				// A one-off event needs no further alarm, so its pending alarm and its
				// event_remind row both go.
				stopAlarmService(eventID, mContext);
				deleteRemind(eventID, mContext);
			}

			// On this path the activity stays open until a dialog button calls finish.
			if (canShowDeleteAlertDialog) {
				showDeleteAlertDialog(this);
				showNotification();
			} else {
				Log.d(DEBUG,"鬧鐘的重複時間到了,不會再響拉, 不show dialog");
				finish();
			}

		} else {
			finish();
		}

	}

	
	private void showVaccineNotification() {

		NotificationManager manager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.remind.RemindShowActivity");

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);

		Notification n = new Notification();


		n.defaults = Notification.DEFAULT_ALL;
		manager.notify(0, n);
	}
	
	// 顯示 bye bye 鬧鐘的 notification
	private void showByeByeNotification(String content) {

		NotificationManager manager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.remind.RemindShowActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The content intent names this activity with no action, so a tap lands in onCreate's last
		// branch and closes at once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification n = new Notification();

		n.icon = R.drawable.ic_launcher;
		n.tickerText = getResources().getString(R.string.app_name);


		n.defaults = Notification.DEFAULT_ALL;

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("");
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();
		
		// Posted under id 0, the same id showNotification uses, so each reminder replaces the
		// previous one in the shade.
		manager.notify(0, builder.getNotification());

	}

	/**
	 * Notifies with eventTitle and eventContent, which already carry their labels. Icon and
	 * defaults are set on the built object, so sound, vibration and lights are all on.
	 */
	private void showNotification() {

		NotificationManager manager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.remind.RemindShowActivity");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);

		Notification n = new Notification.Builder(this).setContentTitle(eventTitle)
				.setContentText(eventContent).setContentIntent(contentIntent).build();

		n.icon = R.drawable.ic_launcher;
		n.defaults = Notification.DEFAULT_ALL;
		manager.notify(0, n);
	}

	/**
	 * Reads column 0 of event_repeat_delete for rows of this event whose start_date and
	 * delete_date both equal the given date.
	 */
	private boolean isRepeatDeleteEvent(String event_id,
			String worktodo_real_date) {

		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_repeat_delete");
		db.createTable();
		int[] columns = { 0 };
		String whereClause = "( " + "event_id == ?  " + "AND "
				+ "( " + "start_date == ? " + "AND "
				+ "delete_date == ? )" + " )";
		String selectionArgs[] = { event_id, worktodo_real_date,
				worktodo_real_date };

		List<Object> data = db.query(columns, selectionArgs, whereClause, null);
		db.close();

		// A matching row counts as deleted, also when ending the repeat stored it twice.
		if (data.size() >= 1) {
			return true;
		}

		return false;
	}

	// set the next alarm
	public boolean setNextRepeat(int getRepeatCount) {
		// setting for real date
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());

		// add_finish_date takes today's date before the calendar is moved to the event start.
		add_finish_date = Constant.convertToYYYY_MM_DD(
				currentCalendar.get(Calendar.YEAR),
				currentCalendar.get(Calendar.MONTH) + 1,
				currentCalendar.get(Calendar.DATE));

		// Every field from year to millisecond is overwritten, so the calendar now holds the first
		// occurrence's start in local time, whatever the current time was.
		currentCalendar.set(Calendar.YEAR, get_start_year);
		currentCalendar.set(Calendar.MONTH, get_start_month - 1);
		currentCalendar.set(Calendar.DAY_OF_MONTH, get_start_day);
		currentCalendar.set(Calendar.HOUR_OF_DAY, get_start_hr);
		currentCalendar.set(Calendar.MINUTE, get_start_min);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		int get_diff_time_unit;
		int get_diff_time_length;

		// not ALL DAY
		if (!get_isAllDay) {
			// Each case gives the field and the negative amount that move the start to the
			// reminder moment. For example, choice 3 moves it 15 minutes earlier and choice 7 one
			// day earlier.
			switch (get_remindSelected) {
			case 1:
				// event time
				get_diff_time_unit = Calendar.MINUTE; //時間的單位
				get_diff_time_length = 0;             //單位的數量
				
				remindText=getResources().getString(R.string.remind1); //要顯示的文字
				break;
			case 2:
				get_diff_time_unit = Calendar.MINUTE;
				get_diff_time_length = -5;
			
				remindText=getResources().getString(R.string.remind2);
				break;
			case 3:
				get_diff_time_unit = Calendar.MINUTE;
				get_diff_time_length = -15;
				remindText=getResources().getString(R.string.remind3);
				break;
			case 4:
				get_diff_time_unit = Calendar.MINUTE;
				get_diff_time_length = -30;
				remindText=getResources().getString(R.string.remind4);
				break;
			case 5:
				get_diff_time_unit = Calendar.HOUR;
				get_diff_time_length = -1;
				remindText=getResources().getString(R.string.remind5);
				break;
			case 6:
				get_diff_time_unit = Calendar.HOUR;
				get_diff_time_length = -2;
				remindText=getResources().getString(R.string.remind6);
				break;
			case 7:
				get_diff_time_unit = Calendar.DATE;
				get_diff_time_length = -1;
				remindText=getResources().getString(R.string.remind7);
				break;
			case 8:
				get_diff_time_unit = Calendar.DATE;
				get_diff_time_length = -2;
				remindText=getResources().getString(R.string.remind8);
				break;

			// An unknown choice adds zero, so the alarm stays at the start time and remindText
			// keeps the text getEventInfo gave it.
			default:
				get_diff_time_unit = 0;
				get_diff_time_length = 0;
				
				break;
			}
		} else {
			switch (get_remindSelected) {
			case 1:
				get_diff_time_unit = Calendar.DATE;
				get_diff_time_length = 0;
				remindText=getResources().getString(R.string.alldayremind1);
				break;
			case 2:
				get_diff_time_unit = Calendar.DATE;
				get_diff_time_length = -1;
				remindText=getResources().getString(R.string.alldayremind2);
				break;
			case 3:
				get_diff_time_unit = Calendar.DATE;
				get_diff_time_length = -2;
				remindText=getResources().getString(R.string.alldayremind3);
				break;
			case 4:
				get_diff_time_unit = Calendar.DATE;
				get_diff_time_length = -7;
				remindText=getResources().getString(R.string.alldayremind4);
				break;
			// Same as the timed default: zero offset, remindText unchanged.
			default:
				get_diff_time_unit = 0;
				get_diff_time_length = 0;
				break;
			}

		}
		// REPEAT
		Calendar startCalendar = Calendar.getInstance();
		// startCalendar is a copy, so the occurrence dates below leave currentCalendar at the
		// first start.
		startCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());

		int add_selected_unit;
		int add_selected_length;

		// Steps from the first start to the occurrence that just fired. For example, weekly with
		// count 3 is 21 days after the start. Month and year steps are always added to the first
		// start, not chained, so a start on the 31st lands on the last day of a shorter month
		// without drifting in later ones.
		switch (get_repeatSelected) {
		case 1:
			add_selected_unit = Calendar.DATE;
			add_selected_length = getRepeatCount;
			break;
		case 2:
			add_selected_unit = Calendar.DATE;
			add_selected_length = (1 * 7 * getRepeatCount);
			break;
		case 3:
			add_selected_unit = Calendar.DATE;
			add_selected_length = (2 * 7 * getRepeatCount);
			break;
		case 4:
			add_selected_unit = Calendar.MONTH;
			add_selected_length = (1 * getRepeatCount);
			break;
		case 5:
			add_selected_unit = Calendar.YEAR;
			add_selected_length = (1 * getRepeatCount);
			break;
		default:
			add_selected_unit = 0;
			add_selected_length = 0;
			break;
		}

		startCalendar.add(add_selected_unit, add_selected_length);
		String worktodo_real_date = Constant.convertToYYYY_MM_DD(
				startCalendar.get(Calendar.YEAR),
				startCalendar.get(Calendar.MONTH) + 1,
				startCalendar.get(Calendar.DATE));

		repeatEvent_start_date = worktodo_real_date;

		// The occurrence's end date is its start date plus the event's day span.
		startCalendar.add(Calendar.DATE, event_diffDay);

		repeatEvent_end_date = Constant.convertToYYYY_MM_DD(
				startCalendar.get(Calendar.YEAR),
				startCalendar.get(Calendar.MONTH) + 1,
				startCalendar.get(Calendar.DATE));

		// This counts as deleted when an event_repeat_delete row has both start_date and
		// delete_date equal to this date.
		boolean isRepeatDeleteEvent = isRepeatDeleteEvent(eventID,
				worktodo_real_date);

		// is one time
		if (!isAlwaysRepeat) {
			// The occurrence that fired is compared with the end date: the one on the end date
			// still shows, and with it the remind row and the alarm go.
			String onetime_date = Constant.convertToYYYY_MM_DD(repeatonedate_year,
					repeatonedate_month, repeatonedate_day);

			if (worktodo_real_date.compareTo(onetime_date) >= 0) {
				// delete remind
				stopAlarmService(eventID, mContext);
				deleteRemind(eventID, mContext);
				// True only on the end date itself and only when that occurrence was not deleted.
				// Past the end it returns false, and onCreate then shows nothing.
				return !isRepeatDeleteEvent && worktodo_real_date.equals(onetime_date);
			}
		}

		// From here the count refers to the occurrence the new alarm is for, and the switch
		// repeats the one above with it.
		getRepeatCount = getRepeatCount + 1;
		switch (get_repeatSelected) {
		case 1:
			add_selected_unit = Calendar.DATE;
			add_selected_length = getRepeatCount;
			break;
		case 2:
			add_selected_unit = Calendar.DATE;
			add_selected_length = (1 * 7 * getRepeatCount);
			break;
		case 3:
			add_selected_unit = Calendar.DATE;
			add_selected_length = (2 * 7 * getRepeatCount);
			break;
		case 4:
			add_selected_unit = Calendar.MONTH;
			add_selected_length = (1 * getRepeatCount);
			break;
		case 5:
			add_selected_unit = Calendar.YEAR;
			add_selected_length = (1 * getRepeatCount);
			break;
		default:
			add_selected_unit = 0;
			add_selected_length = 0;
			break;
		}

		
		// The reminder offset and then the repeat step are both applied to the first start. For
		// example, daily with a 5-minute reminder and a received count of 0 gives an alarm one day
		// after the start minus 5 minutes. A length of 0 leaves the time as it is.
		if (get_diff_time_unit != -1)
			currentCalendar.add(get_diff_time_unit, get_diff_time_length);

		currentCalendar.add(add_selected_unit, add_selected_length);
		long startTime = currentCalendar.getTimeInMillis();

		// Class, action and the event-specific data URI identify this alarm. stopAlarmService
		// rebuilds those three to find it, and the extras take no part in that match.
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.remind.MyAlarmService");

		intent.setAction("com.pritara.MyAlarmService.ALARM_ALERT");

		intent.setData(Uri.parse("content://calendar/calendar_alerts/"
				+ eventID));

		intent.putExtra("event_id", eventID);
		intent.putExtra("repeat_count", getRepeatCount);

		// FLAG_CANCEL_CURRENT drops any pending intent for this event along with its older extras,
		// so the new repeat_count is the one delivered.
		PendingIntent operation = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager sender = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		sender.setRepeating(AlarmManager.RTC_WAKEUP, startTime, 0, operation);

		// Hands the new count to EventEditActivity.updateRemind under this event's id.
		EventEditActivity.updateRemind(eventID, getRepeatCount, mContext);

		// The next alarm is already set even when this occurrence was deleted; only the dialog and
		// the notification are suppressed.
		return !isRepeatDeleteEvent;
	}

	/**
	 * Reads column 0 of every event_remind row and passes each id to loadEventData. The list is
	 * read and the helper closed before the loop, so rows that loadEventData deletes do not
	 * disturb it.
	 */
	private void resetEvent(Context mContext) {
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_remind");
		db.createTable();
		int[] columns = { 0 };
		List<Object> data = db.query(columns, null, null, null);
		db.close();

		for (int i = 0; i < data.size(); i++) {
			// Each row comes back as one string with fields joined by "pritara_split". The event
			// id is the first field and must parse as a long.
			String[] a = ((String) data.get(i)).split("pritara_split");
			// A non-numeric id throws NumberFormatException, and the remaining rows are not
			// processed.
			long event_id = Long.parseLong(a[0]);
			loadEventData(event_id);
		}

	}

	/**
	 * Rebuilds one event's reminder from its row. It parses the date and time as getEventInfo
	 * does, but the values go into a fresh EventFormat for EventEditActivity.setRemind instead of
	 * into the fields. Nothing happens unless exactly one row has this _ID.
	 */
	public void loadEventData(long event_id) {

		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event");
		db.createTable();

		String selectionArgs[] = { String.valueOf(event_id) };
		String selection = "_ID=?";
		int[] columns = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
				16, 17, 18, 19, 20 };
		List<EventFormat> data = db.queryEvent(columns, selectionArgs,
				selection, null);
		db.close();

		if (data.size() == 1) {
			EventFormat m = data.get(0);

			String ID = m.getID();

			boolean isAllDay = m.isAllDay();
			String start_date = m.getStartDate();
			String start_time = m.getStartTime();

			int remindSelcted = m.getRemindSelcted();
			int repeatSelected = m.getRepeatSelected();
			String repeatToOneDate = m.getRepeatToOneDate();

			// start_date must be numeric YYYY-MM-DD. Another form throws from the array indexing
			// or from parseInt.
			String[] YYYY_MM_DD = start_date.split("-");

			int EventYear = Integer.parseInt(YYYY_MM_DD[0]);
			int EventMonth = Integer.parseInt(YYYY_MM_DD[1]);
			int EventDay = Integer.parseInt(YYYY_MM_DD[2]);
			int EventHour = 9;
			int EventMinute = 0;

			// Accepts "H:MM" or "H:MM Am|Pm". For example, "12:30 Am" gives 0:30 and "1:05 Pm"
			// gives 13:05. An empty time leaves 09:00, as in getEventInfo.
			if (!start_time.equals("")) {
				String[] HH_MM_Pm = start_time.split(":");
				String[] HH_MM = HH_MM_Pm[1].split(" ");

				EventHour = Integer.parseInt(HH_MM_Pm[0]);
				EventMinute = Integer.parseInt(HH_MM[0]);

				if (HH_MM.length > 1) {
					if (HH_MM[1].equals("Pm")) {
						if (EventHour != 12)
							EventHour = EventHour + 12;
					} else if (HH_MM[1].equals("Am")) {
						if (EventHour == 12)
							EventHour = 0;
					}

				}
			}

			boolean isAlwaysRepeat = false;
			int repeatonedate_year = 0;
			int repeatonedate_month = 0;
			int repeatonedate_day = 0;

			// A repeat end date means a bounded repeat. No end date with a repeat choice means an
			// endless repeat. With neither, the event is one-off.
			if (!repeatToOneDate.equals("")) {
				String[] repeatOneDate = repeatToOneDate.split("-");
				repeatonedate_year = Integer.parseInt(repeatOneDate[0]);
				repeatonedate_month = Integer.parseInt(repeatOneDate[1]);
				repeatonedate_day = Integer.parseInt(repeatOneDate[2]);
			} else {
				if (repeatSelected != 0) {
					isAlwaysRepeat = true;
				}
			}
			// 刪除之前的 remind
			deleteRemind(ID, mContext);

			EventFormat remindEvent = new EventFormat();
			remindEvent.setStartYear(EventYear);
			// Months go in minus one, the zero-based form Calendar.MONTH uses. Without an end
			// date, the repeat month becomes -1 and the repeat year and day stay 0.
			remindEvent.setStartMonth(EventMonth - 1);
			remindEvent.setStartDay(EventDay);
			remindEvent.setStartTimeHr(EventHour);
			remindEvent.setStartTimeMin(EventMinute);

			remindEvent.setRepeatYear(repeatonedate_year);
			remindEvent.setRepeatMonth(repeatonedate_month - 1);
			remindEvent.setRepeatDay(repeatonedate_day);

			remindEvent.setRemindSelcted(remindSelcted);
			remindEvent.setRepeatSelected(repeatSelected);
			remindEvent.setAlwaysRepeat(isAlwaysRepeat);
			remindEvent.setAllDay(isAllDay);

			EventEditActivity.setRemind(ID, remindEvent, mContext);

		}
	}

	/**
	 * Builds the dialog from the parameter mContext, not the field. The message joins the labelled
	 * event fields, the occurrence's start and end dates and the remind text.
	 */
	public void showDeleteAlertDialog(final Context mContext) {

		String show_time_String = mContext.getResources().getString(
				R.string.remind_show_time_android);
		String show_remind_String = mContext.getResources().getString(
				R.string.remind_show_remind_android);
		String show_to = mContext.getResources().getString(
				R.string.time_dialog_to);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage(eventCategory + "\n" + eventTitle + "\n"
				+ eventContent + "\n" + show_time_String
				+ repeatEvent_start_date 
				+ show_to+ repeatEvent_end_date 
				+ "\n" + show_remind_String + remindText);
		dialog.setTitle(R.string.remind_show_dialog_title_android);

		dialog.setPositiveButton(
				R.string.remind_show_dialog_done_android,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Done records this occurrence in event_finish, passing its start date for
						// both arguments, then closes the activity.
						addFinishEvent(repeatEvent_start_date,
								repeatEvent_start_date);
						finish();
					}
				});

		dialog.setNegativeButton(R.string.remind_show_dialog_leave_android,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leaving closes the activity without writing anything.
						finish();
					}
				});

		dialog.create();
		dialog.show();
	}

	/**
	 * Needs only the event id and a context. FLAG_NO_CREATE returns null when no matching pending
	 * intent exists, and then there is nothing to cancel.
	 */
	public static void stopAlarmService(String event_id, Context mContext) {

		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.remind.MyAlarmService");

		intent.setAction("com.pritara.MyAlarmService.ALARM_ALERT");

		intent.setData(Uri.parse("content://calendar/calendar_alerts/"
				+ event_id));

		PendingIntent operation = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_NO_CREATE);

		if (operation != null) {
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(operation);
		}
	}

	/**
	 * Adds an event_finish row for this event; the insert is skipped only when exactly one row
	 * already matches. The query compares finish_date with start_date and start_date with
	 * end_date, which is the same test here because the only caller passes one date for both.
	 */
	private void addFinishEvent(String start_date, String end_date) {

		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_finish");
		db.createTable();

		int[] columns = { 0, 1 };
		String whereClause = "( " + "event_id == ? " + "AND "
				+ "finish_date == ?  " + "AND "
				+ "start_date == ? )";
		String selectionArgs[] = { eventID, start_date, end_date };

		List<Object> data = db.query(columns, selectionArgs, whereClause, null);
		if (data.size() != 1) {
			ArrayList<String> value = new ArrayList<String>();
			value.add("null");
			value.add(String.valueOf(eventID));

			value.add(start_date);
			value.add(end_date);
			db.insert(value);
		}
		db.close();
	}

	/**
	 * Needs only the id and a context. DatabaseHelper.delete removes the event_remind entry for
	 * this id.
	 */
	public static void deleteRemind(String worktodo_id, Context mContext) {
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_remind");
		db.createTable();
		db.delete(worktodo_id);
		db.close();
	}

	/**
	 * Fills the shared fields that setNextRepeat, showDeleteAlertDialog and showNotification read,
	 * so it must run before them. When no single row has this _ID, it changes nothing.
	 */
	private void getEventInfo(String eventID, Context mContext) {

		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event");
		db.createTable();

		String selectionArgs[] = { String.valueOf(eventID) };
		String selection = "_ID=?";

		int[] columns = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
				16, 17, 18, 19, 20 };
		List<EventFormat> data = db.queryEvent(columns, selectionArgs,
				selection, null);

		db.close();

		if (data.size() == 1) {
			EventFormat m = data.get(0);

			String ID = m.getID();

			boolean isAllDay = m.isAllDay();
			String start_date = m.getStartDate();
			String start_time = m.getStartTime();

			int remindSelcted = m.getRemindSelcted();
			int repeatSelected = m.getRepeatSelected();
			String repeatToOneDate = m.getRepeatToOneDate();

			String[] YYYY_MM_DD = start_date.split("-");

			int EventYear = Integer.parseInt(YYYY_MM_DD[0]);
			int EventMonth = Integer.parseInt(YYYY_MM_DD[1]);
			int EventDay = Integer.parseInt(YYYY_MM_DD[2]);

			// end_date must also be numeric YYYY-MM-DD. It feeds both the dialog and the day span.
			String end_date = m.getEndDate();
			String[] endDate_YYYY_MM_DD = end_date.split("-");
			int endDateYear = Integer.parseInt(endDate_YYYY_MM_DD[0]);
			int endDateMonth = Integer.parseInt(endDate_YYYY_MM_DD[1]);
			int endDateDay = Integer.parseInt(endDate_YYYY_MM_DD[2]);

			get_start_year = EventYear;
			get_start_month = EventMonth;
			get_start_day = EventDay;

			// A one-off event keeps these as its dialog dates; setNextRepeat replaces them for
			// repeats.
			repeatEvent_start_date = start_date;
			repeatEvent_end_date = end_date;

			int EventHour = 9;
			int EventMinute = 0;

			// An empty time leaves 9 and 0; a value without a colon throws at the array indexing.
			if (!start_time.equals("")) {
				String[] HH_MM_Pm = start_time.split(":");
				String[] HH_MM = HH_MM_Pm[1].split(" ");

				EventHour = Integer.parseInt(HH_MM_Pm[0]);
				EventMinute = Integer.parseInt(HH_MM[0]);

				if (HH_MM.length > 1) {
					if (HH_MM[1].equals("Pm")) {
						if (EventHour != 12)
							EventHour = EventHour + 12;
					} else if (HH_MM[1].equals("Am")) {
						if (EventHour == 12)
							EventHour = 0;
					}

				}
				get_start_hr = EventHour;
				get_start_min = EventMinute;
			} else {
				get_start_hr = EventHour;
				get_start_min = EventMinute;
			}

			// A set end date makes isRepeat true even when repeatSelected is 0.
			if (!repeatToOneDate.equals("")) {
				isAlwaysRepeat = false;
				isRepeat = true;

				String[] repeatOneDate = repeatToOneDate.split("-");
				repeatonedate_year = Integer.parseInt(repeatOneDate[0]);
				repeatonedate_month = Integer.parseInt(repeatOneDate[1]);
				repeatonedate_day = Integer.parseInt(repeatOneDate[2]);
			} else {

				if (repeatSelected != 0) {
					isAlwaysRepeat = true;
					isRepeat = true;
				}
			}

			get_isAllDay = isAllDay;
			get_repeatSelected = repeatSelected;
			get_remindSelected = remindSelcted;
			
			// These are the same texts setNextRepeat picks. They are set here too so a one-off
			// event's dialog has them.
			if (get_isAllDay) {
				switch (get_remindSelected) {
				case 1: 
					remindText=getResources().getString(R.string.alldayremind1);
					break;
				case 2: 
					remindText=getResources().getString(R.string.alldayremind2);
					break;
				case 3: 
					remindText=getResources().getString(R.string.alldayremind3);
					break;
				case 4: 
					remindText=getResources().getString(R.string.alldayremind4);
					break;
				}
			} else{
				switch (get_remindSelected) {
				case 1: 
					remindText=getResources().getString(R.string.remind1);
					break;
				case 2: 
					remindText=getResources().getString(R.string.remind2);
					break;
				case 3: 
					remindText=getResources().getString(R.string.remind3);
					break;
				case 4: 
					remindText=getResources().getString(R.string.remind4);
					break;
				case 5: 
					remindText=getResources().getString(R.string.remind5);
					break;
				case 6: 
					remindText=getResources().getString(R.string.remind6);
					break;
				case 7: 
					remindText=getResources().getString(R.string.remind7);
					break;
				case 8: 
					remindText=getResources().getString(R.string.remind8);
					break;
				}
			}
			

			// show dialog string
			String category = m.getCategory();
			String title = m.getTitle();
			String content = m.getContent();

			String show_category = mContext.getResources().getString(
					R.string.remind_show_category_android);
			String show_title = mContext.getResources().getString(
					R.string.remind_show_title_android);
			String show_content = mContext.getResources().getString(
					R.string.remind_show_content_android);

			eventCategory = show_category + category;
			eventTitle = show_title + title;
			eventContent = show_content + content;

			// Both dates are taken at local midnight, so only whole days separate them.
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.set(Calendar.YEAR, EventYear);
			startCalendar.set(Calendar.MONTH, EventMonth - 1);
			startCalendar.set(Calendar.DAY_OF_MONTH, EventDay);
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);

			long starttime = startCalendar.getTimeInMillis();

			startCalendar.set(Calendar.YEAR, endDateYear);
			startCalendar.set(Calendar.MONTH, endDateMonth - 1);
			startCalendar.set(Calendar.DAY_OF_MONTH, endDateDay);
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);

			long endtime = startCalendar.getTimeInMillis();

			// The millisecond gap, rounded to whole days (a daylight-saving change makes it an hour
			// short or long), is read back as a UTC date counted from the epoch, and DAY_OF_YEAR
			// minus 1 gives the day span. For example, an end two days after the start gives
			// 172,800,000 ms, DAY_OF_YEAR 3, so event_diffDay is 2. The same start and end give 0.
			long difftime = Math.round((endtime - starttime) / 86400000d) * 86400000;

			Calendar diffCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			diffCalendar.setTimeInMillis(difftime);
			int dayOfyear = diffCalendar.get(Calendar.DAY_OF_YEAR);
			event_diffDay = dayOfyear - 1;

		}
	}

	/**
	 * Schedules a daily broadcast to MyAlarmService with the EVERY_DAY_ALARM_ALERT action.
	 * FLAG_CANCEL_CURRENT makes a second call replace the first instead of adding another.
	 */
	public static void setEveryDayAlarm(Context mContext) {
		Intent i = new Intent();
		i.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.remind.MyAlarmService");
		i.setAction("com.pritara.MyAlarmService.EVERY_DAY_ALARM_ALERT");

		// The first trigger is today's local midnight, which has already passed, so AlarmManager
		// fires it at once and then once per interval.
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		// 一天 24×60×60×1000
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				currentCalendar.getTimeInMillis(), (24 * 60 * 60 * 1000),
				sender);
	}
}
