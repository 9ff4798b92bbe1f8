/*
 * Persists where and how large each on-screen pad element is, one pair of string keys per tag,
 * through the Prefs singleton. Both readers return null when nothing is stored, so callers can
 * fall back to a default. A point is written as one string and split and parsed back on read, and
 * a scale goes through Float.toString and Float.valueOf.
 */
package ua.com.brivemex.md2genemulator.data.repository.impl;

import android.graphics.Point;

import androidx.annotation.Nullable;

import ua.com.brivemex.md2genemulator.data.repository.GamePadDataRepository;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

/**
 * Keeps pad positions ("x,y") and scales as strings in Prefs; saving null removes the value.
 */
public class GamePadDataRepositoryPrefsImpl implements GamePadDataRepository {
    /**
     * The tag is appended to these prefixes, so tag "a" uses the keys "gamepad_point_a" and
     * "gamepad_scale_a", and different tags never share a value.
     */
    private static final String POINT_KEY = "gamepad_point_";
    private static final String SCALE_KEY = "gamepad_scale_";

    @Override
    public Point getPointWithTag(String tag) {
        String value = Prefs.getInstance().getString(POINT_KEY + tag, null);
        if (value == null)
            return null;
        // A point (12,-5) is stored as "12,-5", and this split yields "12" and "-5", which parse
        // back into the same point.
        String[] xy = value.split(",");
        return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    }

    @Override
    public Float getScaleWithTag(String tag) {
        String value = Prefs.getInstance().getString(SCALE_KEY + tag, null);
        // This parses the Float.toString form written by saveScaleForTag, so 1.5f is stored as
        // "1.5" and read back as 1.5.
        return value == null ? null : Float.valueOf(value);
    }

    @Override
    public void savePointForTag(@Nullable Point point, String tag) {
        // Prefs.saveString takes the value first and the key second, the reverse of getString.
        if (point == null)
            Prefs.getInstance().remove(POINT_KEY + tag);
        else
            Prefs.getInstance().saveString(point.x + "," + point.y, POINT_KEY + tag);
    }

    @Override
    public void saveScaleForTag(@Nullable Float scale, String tag) {
        if (scale == null)
            Prefs.getInstance().remove(SCALE_KEY + tag);
        else
            Prefs.getInstance().saveString(scale.toString(), SCALE_KEY + tag);
    }
}
