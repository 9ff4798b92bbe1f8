/*
 * Asks the user to share the app. The share button hands BuildHelper.SHARE_TEXT and SHARE_URL, on
 * two lines, to the system share chooser; Not now only closes the dialog.
 */
package ua.com.brivemex.md2genemulator.gui.dialogs;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.R;

public class ShareDialog {

    public static void maybeShow(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_title)
                .setMessage(R.string.share_message)
                .setPositiveButton(R.string.share_button, (dialog, which) -> {
                    // ACTION_SEND with type text/plain lets any app that accepts plain text offer
                    // itself. createChooser shows the picker, titled with the share button's text,
                    // even when a default handler exists.
                    Intent send = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, BuildHelper.SHARE_TEXT + "\n" + BuildHelper.SHARE_URL);
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_button)));
                })
                .setNegativeButton(R.string.not_now, null)
                .show();
    }
}
