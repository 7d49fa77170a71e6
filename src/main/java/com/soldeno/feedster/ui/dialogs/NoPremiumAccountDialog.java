/*
 * Tells the user that a premium account is needed. The positive button only closes the dialog, and
 * the negative one starts the upgrade.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.screens.settings.SettingsFragment;

public class NoPremiumAccountDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.no_prem_title);
        builder.setMessage(R.string.no_prem_message);
        builder.setPositiveButton(R.string.no_prem_cancel, (d, p) -> {
        });
        // The parent fragment must be a SettingsFragment; otherwise this cast throws a
        // ClassCastException.
        builder.setNegativeButton(R.string.no_prem_buy, ((d, p) -> {
            ((SettingsFragment) getParentFragment()).upgradeToPremium();
        }));
        return builder.create();
    }
}
