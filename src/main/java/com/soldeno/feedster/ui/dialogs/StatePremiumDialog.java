/*
 * Builds a cancelable informational alert from fixed title and message resources, with a single OK
 * button and no callback to the host.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;

public class StatePremiumDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.state_prem_title);
        builder.setMessage(R.string.state_prem_message);

        // An empty handler is enough, because an AlertDialog button dismisses the dialog after its
        // listener runs.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {

        });

        return builder.create();
    }
}
