/*
 * Schedules a local reminder at six times Constants.HOUR after the current time, carrying the
 * alert title and text and the splash icon. It does nothing unless the exact-alarm permission is
 * granted. Push.cancelAlarm is called with the same item before Push.setAlarm, so each call sets
 * the alarm afresh from the time of that call.
 */
package ua.com.brivemex.md2genemulator.business.reminder;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.notifications.Constants;
import ua.com.brivemex.md2genemulator.notifications.Push;
import ua.com.brivemex.md2genemulator.notifications.alarm.AlarmItem;

/**
 * Schedules the same six-hour reminder as FragmentMain, when exact alarms are allowed.
 */
public class Reminder {

    public static void checkPoint(Activity activity) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.SCHEDULE_EXACT_ALARM) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String message = activity.getString(R.string.notification_alert_text);
        String title = activity.getString(R.string.notification_alert_title);
        long chosenTime = System.currentTimeMillis() + Constants.HOUR * 6;
        AlarmItem alarmItem = new AlarmItem(chosenTime, message, title, R.drawable.splash_icon, activity);

        Push.cancelAlarm(alarmItem, activity);
        Push.setAlarm(alarmItem, activity);
    }
}
