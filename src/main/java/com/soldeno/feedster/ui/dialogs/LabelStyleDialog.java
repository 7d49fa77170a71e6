/*
 * Lets the user pick how social names are labelled, from a single-choice list built from a string
 * array. The stored social name style preference is both the first selection and a list position.
 * OK saves the choice only when it differs from the stored one, and Cancel or dismissal leaves it
 * unchanged.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;

public class LabelStyleDialog extends DialogFragment {

    private int checkedItem;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_label_style_title);
        // The stored value must be a valid index into the label array.
        checkedItem = PreferenceManager.getInstance().getSocialNameStyle();

        builder.setSingleChoiceItems(initTypeItems(), checkedItem, (d, which) ->
                checkedItem = which);

        builder.setPositiveButton(android.R.string.ok, (d, p) -> {
            // Read again at click time, so an unchanged choice causes no write.
            if (getSavedValue() != checkedItem) {
                PreferenceManager.getInstance().setSocialNameStyle(checkedItem);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (d, p) -> {
        });
        return builder.create();
    }

    private int getSavedValue() {
        return PreferenceManager.getInstance().getSocialNameStyle();
    }

    private String[] initTypeItems() {
        return getContext().getResources().getStringArray(R.array.settings_label_style_types);
    }
}
