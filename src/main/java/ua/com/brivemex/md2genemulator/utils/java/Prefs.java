/*
 * Singleton wrapper over one private SharedPreferences file. It has typed getters and setters,
 * plus named accessors for the stored subscription title and expiry time. Every write uses apply,
 * so the new value is visible in memory at once and reaches disk later.
 */
package ua.com.brivemex.md2genemulator.utils.java;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value settings in one SharedPreferences file. MyApplication calls init before any
 * screen asks for the instance.
 */
public class Prefs {
    private static final String FILE_NAME = "md2gen_prefs";
    private static final String SUBSCRIBE_TITLE = "subscribe_title";
    private static final String EXPIRATION_DATE = "expiration_date_millis";
    /**
     * Null until init runs; getInstance returns it as it is, so a call made before init gets null.
     */
    private static Prefs instance;

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Takes the application context so the instance never keeps an activity alive. A later call
     * replaces the instance.
     */
    public static synchronized void init(Context context) {
        instance = new Prefs(context.getApplicationContext());
    }

    public static Prefs getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * Every save method takes the value first and the key second, the reverse of the getters.
     */
    public void saveInt(int value, String key) {
        // apply returns at once; a read right after it sees the new value, while the disk write
        // happens later.
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void saveLong(long value, String key) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(boolean value, String key) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String value, String key) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public String getSubscribeTitle() {
        // An empty string when no title has been saved.
        return getString(SUBSCRIBE_TITLE, "");
    }

    public void saveSubscribeTitle(String title) {
        saveString(title, SUBSCRIBE_TITLE);
    }

    public long getExpirationDateMillis() {
        // 0 when no expiry has been saved.
        return getLong(EXPIRATION_DATE, 0);
    }

    public void saveExpirationDateMillis(long millis) {
        saveLong(millis, EXPIRATION_DATE);
    }
}
