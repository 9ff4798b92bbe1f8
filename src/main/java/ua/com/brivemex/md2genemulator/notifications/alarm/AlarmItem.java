package ua.com.brivemex.md2genemulator.notifications.alarm;

import android.app.Activity;

/**
 * Only time belongs to each instance. title, message, image and activity are static, so each new
 * AlarmItem overwrites them for every item; the scheduler copies title and message into the alarm.
 */
public class AlarmItem{
    public long time; // in milliseconds
    public static String title;
    public static String message;
    public static int image;
    public static Activity activity;

    public AlarmItem(long time, String message, String title, int image, Activity activity) {
        this.time = time;
        AlarmItem.title = title;
        AlarmItem.message = message;
        AlarmItem.image = image;
        AlarmItem.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        AlarmItem.activity = activity;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static String getTitle() {
        return title;
    }
    public static String getMessage() {return message;}

    public static void setTitle(String title) {
        AlarmItem.title = title;
    }
    public static void setMessage(String message){ AlarmItem.message = message;}

    public static int getImage() {
        return image;
    }

    public static void setImage(int image) {
        AlarmItem.image = image;
    }
}
