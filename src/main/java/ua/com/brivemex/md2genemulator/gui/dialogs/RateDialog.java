/*
 * Shows a two-button rating prompt and reports through Listener whether the prompt should come
 * back. Rate opens BuildHelper.SHARE_URL in a viewing activity and reports false; Later reports
 * true.
 */
package ua.com.brivemex.md2genemulator.gui.dialogs;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.R;

/**
 * Rate opens the store page and stops the prompt; Later asks for it again.
 */
public class RateDialog {

    /**
     * If the dialog is dismissed without a button, neither button lambda runs, so onResult is not
     * called at all.
     */
    public interface Listener {
        void onResult(boolean showAgain);
    }

    /**
     * Builds and shows the dialog on every call, so any decision about whether to prompt rests
     * with the caller.
     */
    public static void maybeShow(FragmentActivity activity, Listener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildHelper.SHARE_URL)));
                    listener.onResult(false);
                })
                .setNegativeButton(R.string.later, (dialog, which) -> listener.onResult(true))
                .show();
    }
}
