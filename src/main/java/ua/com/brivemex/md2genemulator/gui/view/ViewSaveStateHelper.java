/*
 * Persists and restores where on-screen gamepad controls and panels sit and how large they are,
 * keyed by each view's tag. restoreSavedPositions and restoreToDefaults walk the viewTags list and
 * look each tag up under a root view. saveNewPosition and saveNewScale store one view's current
 * state. All reads and writes go through the single repository instance this helper holds.
 */
package ua.com.brivemex.md2genemulator.gui.view;

import android.graphics.Point;
import android.util.Log;
import android.view.View;

import ua.com.brivemex.md2genemulator.data.repository.GamePadDataRepository;
import ua.com.brivemex.md2genemulator.data.repository.impl.GamePadDataRepositoryPrefsImpl;

public class ViewSaveStateHelper {
    public static final String btn_A_tag = "btn_A";
    public static final String btn_B_tag = "btn_B";
    public static final String btn_C_tag = "btn_C";
    public static final String btn_X_tag = "btn_X";
    public static final String btn_Y_tag = "btn_Y";
    public static final String btn_Z_tag = "btn_Z";
    public static final String btn_nes_A_tag = "btn_nes_A";
    public static final String btn_nes_B_tag = "btn_nes_B";
    public static final String btn_left_shift_tag = "btn_left_shift";
    public static final String btn_right_shift_tag = "btn_right_shift";
    public static final String btn_start_tag = "btn_start";
    public static final String btn_select_tag = "btn_select";
    public static final String btn_mode_tag = "btn_mode";
    public static final String btn_save_tag = "btn_save";
    public static final String btn_load_tag = "btn_load";
    public static final String btn_md_gpad_tag = "btn_md_gpad";
    public static final String btn_nes_gpad_tag = "btn_nes_gpad";
    public static final String settings_panel_tag = "settings_panel";

    /**
     * Only views whose tag is in this list are restored or reset; any other tag is skipped by both
     * loops.
     */
    public static final String[] viewTags = {btn_md_gpad_tag, btn_nes_gpad_tag, btn_start_tag,
            btn_select_tag, btn_mode_tag,
            btn_A_tag, btn_B_tag, btn_C_tag,
            btn_X_tag, btn_Y_tag, btn_Z_tag,
            btn_nes_A_tag, btn_nes_B_tag,
            btn_left_shift_tag, btn_right_shift_tag,
            settings_panel_tag, btn_save_tag, btn_load_tag
    };

    private final GamePadDataRepository repository = new GamePadDataRepositoryPrefsImpl();

    /**
     * For each listed tag found under rootView, a stored point moves the view and a stored scale
     * resizes it. When the repository returns null, that property stays as laid out. Tags with no
     * matching view are skipped.
     */
    public void restoreSavedPositions(View rootView) {
        for (String tag : viewTags) {
            View view = rootView.findViewWithTag(tag);
            if (view != null) {
                Point point = repository.getPointWithTag(tag);
                Float scale = repository.getScaleWithTag(tag);
                if (point != null)
                    moveViewToPosition(view, point);
                if (scale != null)
                    setSavedScale(view, scale);
            }
        }
        // Requests one redraw after all views have been moved.
        rootView.invalidate();
    }

    /**
     * Passes null as the point and scale for every listed tag present under rootView. The views
     * themselves are not moved or rescaled here.
     */
    public void restoreToDefaults(View rootView) {
        for (String tag : viewTags) {
            View view = rootView.findViewWithTag(tag);
            if (view != null) {
                repository.savePointForTag(null, tag);
                repository.saveScaleForTag(null, tag);
            }
        }
    }

    /**
     * Sets the absolute X and Y, which on Android include the view's translation, to the stored
     * pixel coordinates.
     */
    public static void moveViewToPosition(View view, Point point) {
        view.setX(point.x);
        view.setY(point.y);
    }

    private void setSavedScale(View view, Float scale) {
        if (scale == null || view == null) {
            return;
        }
        view.setScaleY(scale);
        view.setScaleX(scale);
    }

    public void saveNewPosition(View view, String viewTag) {
        if (viewTag != null) {
            Log.d("TunerView", "ViewTag: " + viewTag + " X:" + view.getX() + " Y:" + view.getY());
            // Coordinates are truncated to int, so a view at (120.9, 45.2) is saved as (120, 45).
            Point point = new Point((int) view.getX(), (int) view.getY());
            // A truncated position of (0, 0) is not stored. A view at (0.6, 0.3) is therefore
            // skipped as well and keeps any earlier saved point.
            if (point.x == 0 && point.y == 0)
                return;
            repository.savePointForTag(point, viewTag);
        }
    }

    public void saveNewScale(View view, String viewTag) {
        if (viewTag != null) {
            Log.d("TunerView", "ViewTag: " + viewTag + " X:" + view.getScaleX() + " Y:" + view.getScaleY());
            // Only the X scale is read and stored. Restoring applies it to both axes, so a
            // different Y scale is not kept.
            float scale = view.getScaleX();  //and for Y too;
            // A zero scale is not stored; restoring it would shrink the view to nothing.
            if (scale == 0)
                return;
            repository.saveScaleForTag(scale, viewTag);
        }
    }
}
