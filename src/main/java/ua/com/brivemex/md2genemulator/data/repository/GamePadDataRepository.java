package ua.com.brivemex.md2genemulator.data.repository;

import android.graphics.Point;

import androidx.annotation.Nullable;

/**
 * Saved positions and scales of gamepad controls, keyed by view tag. Absent values are null.
 */
public interface GamePadDataRepository {
    Point getPointWithTag(String tag);

    Float getScaleWithTag(String tag);

    /**
     * A null point is accepted; reading an unsaved tag gives null.
     */
    void savePointForTag(@Nullable Point point, String tag);

    void saveScaleForTag(@Nullable Float scale, String tag);
}
