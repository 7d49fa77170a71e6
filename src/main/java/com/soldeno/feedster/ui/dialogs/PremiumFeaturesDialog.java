/*
 * Shows a cancelable alert describing the premium features. The message is built from string
 * resources that name the cache, theme and widget timer settings, and an optional listener is
 * called back when the user confirms.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.interfaces.IDialog;

public class PremiumFeaturesDialog extends DialogFragment {

    private IDialog onOkClickListener;

    public static PremiumFeaturesDialog newInstance() {
        Bundle args = new Bundle();
        PremiumFeaturesDialog fragment = new PremiumFeaturesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_premium_features_dialog_title);
        // The three setting titles fill the message's format placeholders in this order, so the
        // string resource must place them to match.
        builder.setMessage(String.format(getString(R.string.settings_premium_features_dialog_message),
                getString(R.string.settings_cache_timer_title),
                getString(R.string.settings_theme_timer_title),
                getString(R.string.settings_widget_timer_title)));

        // With no listener set, OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if(onOkClickListener != null) onOkClickListener.onOkClick();
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

        });

        return builder.create();
    }



    /**
     * The listener lives only in this field and not in the arguments, so a recreated fragment has
     * none until it is set again.
     */
    public void setOnOkClickListener(IDialog onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }
}
