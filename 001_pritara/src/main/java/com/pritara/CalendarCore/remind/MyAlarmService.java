/*
 * Receives boot, clock and time-zone broadcasts plus the app's own alarm broadcasts, and handles
 * each action by rescheduling, by opening the reminder display activity, or by notifying the main
 * calendar screen. System changes re-arm the daily alarm through
 * RemindShowActivity.setEveryDayAlarm, and boot also calls RemindActivity.resetRemindService.
 * Reminder alarms are forwarded to RemindShowActivity by copying their extras into a new explicit
 * intent. The daily alarm instead sends a message to the static handler held by
 * CalendarMainActivity.
 */
package com.pritara.CalendarCore.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.settings.RemindActivity;

/**
 * 鬧鐘觸發動作
 */
public class MyAlarmService extends BroadcastReceiver {
    /**
     * These action strings are the contract between whoever schedules the alarms and this
     * receiver, so a renamed value would stop the matching branch from ever running.
     */
    public static final String ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.ALARM_ALERT";
    public static final String CHINESEDAY_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.CHINESEDAY_ALARM_ALERT";
    public static final String EVERY_DAY_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.EVERY_DAY_ALARM_ALERT";
    public static final String VACCINE_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.VACCINE_ALARM_ALERT";


    /**
     * Each action is tested in its own if-block rather than an else-if chain, but the strings all
     * differ, so at most one branch runs per broadcast.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("AlarmInitReceiver", "鬧鐘被call了1");
        Log.d("AlarmInitReceiver", "........................." + action);
        // Without a content resolver the receiver stops here and handles no action at all.
        if (context.getContentResolver() == null) {
            return;
        }
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)){
            Log.d("MyAlarmService", "重開機 重新設定 reminder.......");
            //重開機 重新設定 reminder repeating alarm
            Intent i = new Intent();
            i.setAction(Intent.ACTION_BOOT_COMPLETED);
            i.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.RemindShowActivity");
            // The receiver's context is not an Activity, so Android requires this flag for
            // startActivity to open a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // Boot both opens the display activity with the boot action and re-arms the stored
            // reminders and the daily alarm.
            RemindActivity.resetRemindService(context);
            RemindShowActivity.setEveryDayAlarm(context);
        }
        // A manual clock change only re-arms the daily alarm and opens no screen, unlike the boot
        // and time-zone branches.
        if (action.equals(Intent.ACTION_TIME_CHANGED)){
            //時間 重新設定 reminder repeating alarm
            Log.d("MyAlarmService", "時間 重新設定 reminder.......");
            RemindShowActivity.setEveryDayAlarm(context);
        }
        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
            //時區 重新設定 reminder repeating alarm
            Log.d("MyAlarmService", "時區 重新設定 reminder.......");
            Intent i = new Intent();
            i.setAction(Intent.ACTION_TIMEZONE_CHANGED);
            i.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.RemindShowActivity");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            RemindShowActivity.setEveryDayAlarm(context);
        }
        if (action.equals(ALARM_ALERT_ACTION)) {
            Log.d("MyAlarmService", "事件提醒到了 reminder.......");
            String eventId = intent.getStringExtra("event_id");
            // A missing repeat count is forwarded as 0, and a missing event id is forwarded as
            // null.
            int repeatCount = intent.getIntExtra("repeat_count", 0);
            Intent intentShow = new Intent();
            intentShow.setAction(ALARM_ALERT_ACTION);
            intentShow.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.RemindShowActivity");
            intentShow.putExtra("event_id", eventId);
            intentShow.putExtra("repeat_count", repeatCount);
            intentShow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentShow);
        }
        // Only the text and date extras are copied, so any other extra on the incoming intent does
        // not reach the activity.
        if (action.equals(CHINESEDAY_ALARM_ALERT_ACTION)) {
            String remindText = intent.getStringExtra("remindText");
            String remindDate = intent.getStringExtra("remindDate");
            Intent i = new Intent();
            i.setAction(CHINESEDAY_ALARM_ALERT_ACTION);
            i.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.RemindShowActivity");
            i.putExtra("remindText", remindText);
            i.putExtra("remindDate", remindDate);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        if (action.equals(EVERY_DAY_ALARM_ALERT_ACTION)) {
            // The handler is read from a static field, so if it is null the new-day signal is
            // simply dropped.
            Handler myHandler = CalendarMainActivity.myHandler;
            if (myHandler != null) {
                Message m = new Message();
                // NEW_DAY is the message this alert sends to that handler.
                m.what = CalendarMainActivity.NEW_DAY;
                myHandler.sendMessage(m);
            }
        }

        if (action.equals(VACCINE_ALARM_ALERT_ACTION)) {
            // Missing baby or vaccine indices are forwarded as -1.
            int remindBaby = intent.getIntExtra("remindBaby", -1);
            int remindVaccine = intent.getIntExtra("remindVaccine", -1);
            String remindText = intent.getStringExtra("remindText");
            String remindDate = intent.getStringExtra("remindDate");
            String remindTime = intent.getStringExtra("remindTime");
            // When absent, the count and type default to 1 and the finish flag defaults to 0, and
            // the activity receives these defaults as if they had been sent.
            int remindCount = intent.getIntExtra("remindCount", 1);
            int remindType = intent.getIntExtra("remindType", 1);
            int remindFinish = intent.getIntExtra("remindFinish", 0);

            Intent i = new Intent();
            i.setAction(VACCINE_ALARM_ALERT_ACTION);
            i.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.remind.RemindShowActivity");
            i.putExtra("remindBaby", remindBaby);
            i.putExtra("remindVaccine", remindVaccine);
            i.putExtra("remindText", remindText);
            i.putExtra("remindDate", remindDate);
            i.putExtra("remindTime", remindTime);
            i.putExtra("remindCount", remindCount);
            i.putExtra("remindType", remindType);
            i.putExtra("remindFinish", remindFinish);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
