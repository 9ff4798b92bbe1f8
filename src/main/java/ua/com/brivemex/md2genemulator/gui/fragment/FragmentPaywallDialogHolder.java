/*
 * A dialog fragment that builds its own window: no title, transparent background, full height,
 * content width, pinned to the right edge and shown with a slide-from-right animation. The empty
 * ConstraintLayout is only a placeholder, because DialogFragment later puts the fragment's
 * inflated layout into the dialog as its content. Every dismissal sends
 * RetroGameActivityViewModel.ACTION_DIALOG_DISMISSED so that listeners can resume after the
 * paywall closes.
 */
package ua.com.brivemex.md2genemulator.gui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.gui.model.RetroGameActivityViewModel;

public class FragmentPaywallDialogHolder extends DialogFragment {
    public FragmentPaywallDialogHolder() {
        super(R.layout.fragment_paywall_holder);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ConstraintLayout layout = new ConstraintLayout(requireActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog fullscreenDialog = new Dialog(getActivity());

        fullscreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullscreenDialog.setContentView(layout);

        // The background is made transparent so that only the content area is drawn, and the
        // layout and gravity here set the right-side, full-height panel shape.
        fullscreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fullscreenDialog.getWindow().getAttributes().windowAnimations = R.style.Animation_WindowSlideFromRight;
        fullscreenDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullscreenDialog.getWindow().setGravity(Gravity.RIGHT);

        return fullscreenDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sent on every dismissal, whether the user or the code closed the dialog.
        requireActivity().sendBroadcast(new Intent(RetroGameActivityViewModel.ACTION_DIALOG_DISMISSED));
    }
}
