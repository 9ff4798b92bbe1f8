/*
 * Callbacks for a two-button dialog, where the positive button also receives the host activity.
 */
package ua.com.brivemex.md2genemulator.gui.dialogs;

import androidx.fragment.app.FragmentActivity;

public interface DialogClickListener {
    void onClickPositive(FragmentActivity activity);

    void onClickNegative();
}
