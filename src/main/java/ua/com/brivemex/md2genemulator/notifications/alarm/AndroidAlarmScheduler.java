/*
 * Schedules and cancels one exact wake-up alarm per AlarmItem, each delivering a broadcast to
 * AlarmReceiver.
 */
package ua.com.brivemex.md2genemulator.notifications.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AndroidAlarmScheduler{
    public static void schedule(AlarmItem item, Context context) {
        // Title and message come from AlarmItem's static fields at scheduling time, so they hold
        // the values from the most recent AlarmItem created or set.
        Intent intent = new Intent(context, AlarmReceiver.class)
        .putExtra("EXTRA_MESSAGE", AlarmItem.getMessage())
        .putExtra("EXTRA_TITLE", AlarmItem.getTitle());
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The time is wall-clock milliseconds (RTC_WAKEUP), and item.hashCode() is the request
        // code. AlarmItem does not override hashCode, so cancel must get the same instance.
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                item.getTime(),
                PendingIntent.getBroadcast(context,
                        item.hashCode(),
                        intent,
                        PendingIntent.FLAG_IMMUTABLE));
    }


    public static void cancel(AlarmItem item, Context context) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Intent matching ignores extras, so this plain intent with the same request code finds
        // the scheduled alarm.
        alarmManager.cancel(PendingIntent.getBroadcast(context,
                item.hashCode(),
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE));
    }
}
