package ua.com.brivemex.md2genemulator.notifications.alarm;

import android.content.Context;
import android.content.Intent;

import ua.com.brivemex.md2genemulator.notifications.push.BroadcastReceiver;
import ua.com.brivemex.md2genemulator.notifications.push.MakeNotification;

/**
 * Reads the static title and message when the alarm fires, not the values that were current when
 * it was scheduled.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MakeNotification.makeNotification(context,AlarmItem.getTitle(),AlarmItem.getMessage());
    }
}
