/*
 * Abstract subclass of the platform BroadcastReceiver that adds no members.
 */
package ua.com.brivemex.md2genemulator.notifications.push;

public abstract class BroadcastReceiver extends android.content.BroadcastReceiver {
}
