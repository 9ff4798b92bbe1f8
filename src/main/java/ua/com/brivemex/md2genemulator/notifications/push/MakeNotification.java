/*
 * Posts one notification that opens the app's launch activity when tapped. It first checks the
 * runtime notification permission and ensures the channel exists. It then builds the notification,
 * falling back to the app's own icon, title and text when none is given.
 */
package ua.com.brivemex.md2genemulator.notifications.push;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.notifications.Constants;
import ua.com.brivemex.md2genemulator.notifications.alarm.AlarmItem;

public class MakeNotification {
    /**
     * Fixed id, so each new notification replaces the one before instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Posts nothing on API 33+ while the notification permission is not granted. AlarmItem's
     * statics are gone when the process was restarted for the alarm, hence the fallbacks; the
     * alarm's intent carries its title and message.
     */
    public static void makeNotification(Context context, String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26. Creating a channel whose id already exists adds no
            // second channel, so repeating this on every post is harmless.
            manager.createNotificationChannel(new NotificationChannel(Constants.channelID,
                    BuildHelper.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The launcher entry activity of this app's own package.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // API 31 and later require a mutability flag; FLAG_IMMUTABLE stops whoever receives the
        // notification from changing the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        // Zero means AlarmItem holds no image, so the splash icon is used.
        int icon = AlarmItem.getImage() != 0 ? AlarmItem.getImage() : R.drawable.splash_icon;

        // setAutoCancel removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, Constants.channelID)
                .setSmallIcon(icon)
                .setContentTitle(title != null ? title : context.getString(R.string.notification_alert_title))
                .setContentText(message != null ? message : context.getString(R.string.notification_alert_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
