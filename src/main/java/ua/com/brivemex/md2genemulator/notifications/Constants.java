/*
 * Holds app-wide mutable static values for notifications: channel ids, the permission flag set by
 * RequestPermission, a token, and time units in milliseconds.
 */
package ua.com.brivemex.md2genemulator.notifications;

public class Constants {
    public static Boolean permission_post_notification = false;
    public static  String channelID = "CHANNEL_ID_NOTIFICATION";
    public static String firebase_channelID = "FIREBASE_CHANNEL_ID_NOTIFICATION";
    public static String broadcast_channelID = "BROADCAST_ID_NOTIFICATION";
    public static String notification_channelID = "NOTIFICATION_ID_NOTIFICATION";
    public static String token = "";
    /**
     * MINUTE is 60,000 ms, so HOUR is 3,600,000 and DAY is 86,400,000.
     */
    public static long MINUTE = 60000;
    public static long HOUR = MINUTE * 60;
    public static long DAY = HOUR * 24;
    public Constants() {
    }
}
