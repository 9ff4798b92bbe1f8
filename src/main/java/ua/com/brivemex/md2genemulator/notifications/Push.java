/*
 * Gives callers one entry point for notification work. Permission checks go to RequestPermission,
 * and scheduling or cancelling alarms goes to AndroidAlarmScheduler.
 */
package ua.com.brivemex.md2genemulator.notifications;

import android.content.Context;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;

import ua.com.brivemex.md2genemulator.notifications.alarm.AlarmItem;
import ua.com.brivemex.md2genemulator.notifications.alarm.AndroidAlarmScheduler;
import ua.com.brivemex.md2genemulator.notifications.check.RequestPermission;

public class Push {

    public static void checkPermission(ActivityResultLauncher<String> requestPermissionLauncherNotification,
                                       Context context){
        RequestPermission.checkPermission(requestPermissionLauncherNotification,context);
    }

    public static void setAlarm(AlarmItem alarmItem, Context context){
        // On devices below Android 8.0 (API 26), setAlarm does nothing; cancelAlarm has no such
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AndroidAlarmScheduler.schedule(alarmItem, context);
        }
    }

    public static void cancelAlarm(AlarmItem alarmItem, Context context){
            AndroidAlarmScheduler.cancel(alarmItem, context);
    }

}
