/*
 * Builds and shows the first-start alert and routes its buttons to the given DialogClickListener.
 */
package ua.com.brivemex.md2genemulator.gui.dialogs;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import ua.com.brivemex.md2genemulator.R;

/**
 * Offers the subscription on the first start; anything but subscribe counts as "not now".
 */
public class FirstStartInfoDialog {

    /**
     * The positive callback receives the same activity that showed the dialog. Back or an outside
     * tap cancels the dialog, and the cancel listener then calls onClickNegative just as the
     * not-now button does.
     */
    public static void show(FragmentActivity activity, DialogClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.first_start_title)
                .setMessage(R.string.first_start_message)
                .setPositiveButton(R.string.first_start_subscribe, (dialog, which) -> listener.onClickPositive(activity))
                .setNegativeButton(R.string.not_now, (dialog, which) -> listener.onClickNegative())
                .setOnCancelListener(dialog -> listener.onClickNegative())
                .show();
    }
}
