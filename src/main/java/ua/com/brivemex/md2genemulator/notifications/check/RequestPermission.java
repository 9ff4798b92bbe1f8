/*
 * Checks the notification permission and records a grant in
 * Constants.permission_post_notification. On Android 13 (API 33) and above, it asks for the
 * permission through a launcher supplied by the caller.
 */
package ua.com.brivemex.md2genemulator.notifications.check;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import ua.com.brivemex.md2genemulator.notifications.Constants;

public class RequestPermission {
    /**
     * If the permission is already granted, the flag is set to true. Otherwise, on API 33 and
     * above the request is launched and this method leaves the flag false; below API 33 nothing
     * happens.
     */
    static public void requestPermissionNotification(ActivityResultLauncher<String> requestPermissionLauncherNotification, Context context) {
        // проверка разрешений
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
            Constants.permission_post_notification = true;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // если версия Android больше или равна 33
            requestPermissionLauncherNotification.launch(Manifest.permission.POST_NOTIFICATIONS); // запрос разрешения на получение уведомлений
    }

    static public void checkPermission(ActivityResultLauncher<String> requestPermissionLauncherNotification, Context context) {
        // Once the flag is true, later calls skip the check entirely.
        if (!Constants.permission_post_notification) { // если статус разрешений запрашиваемых не определен
            requestPermissionNotification(requestPermissionLauncherNotification, context); // запросить статус разрешений
        }
    }
}
