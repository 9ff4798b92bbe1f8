package ua.com.brivemex.md2genemulator.notifications.alarm;

import android.content.Context;
import android.content.Intent;

import ua.com.brivemex.md2genemulator.notifications.push.BroadcastReceiver;
import ua.com.brivemex.md2genemulator.notifications.push.MakeNotification;

/**
 * Shows the title and message that the alarm's intent carries, as they were when it was scheduled.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MakeNotification.makeNotification(context,intent.getStringExtra("EXTRA_TITLE"),intent.getStringExtra("EXTRA_MESSAGE"));
    }
}
