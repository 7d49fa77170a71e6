/*
 * Single-choice dialog for the social-name label style. It preselects the index stored in
 * PreferenceManager and tracks each tap in checkedItem. On OK it writes the choice back only if it
 * differs from the stored value.
 */
package com.soldeno.feedster.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;

public class LabelStyleDialog extends DialogFragment {
    private int checkedItem;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        builder.setTitle(R.string.settings_label_style_title);

        // The stored value is used as an index into the label style string array, so the array
        // order must match the saved values.
        checkedItem = PreferenceManager.getInstance().getSocialNameStyle();
        // A tap only updates checkedItem; nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(initTypeItems(), checkedItem,
                (dialog1, which) -> checkedItem = which);

        builder.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            // The value is compared with a fresh read of the preference, so pressing OK with an
            // unchanged choice writes nothing.
            if (getSavedValue() != checkedItem) {
                // Save
                PreferenceManager.getInstance().setSocialNameStyle(checkedItem);
            }
        });

        // Cancel discards the tapped choice, because checkedItem is never saved.
        builder.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {});

        return builder.create();
    }

    private int getSavedValue() {
        return PreferenceManager.getInstance().getSocialNameStyle();
    }

    private String[] initTypeItems() {
        return getContext().getResources().getStringArray(R.array.settings_label_style_types);
    }
}
