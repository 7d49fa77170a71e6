/*
 * Lets the user pick the feed list style from a single-choice list with one entry per FeedStyle
 * constant, in declaration order. The stored feed list view preference is the first selection.
 * Taps only update checkedItem, and OK writes it back when it differs; Cancel, back or an outside
 * tap leave the preference unchanged.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedStyle;

import java.util.ArrayList;
import java.util.List;

public class FeedStyleDialog extends DialogFragment {

    private int checkedItem;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_feed_style_title);
        // The stored value is used directly as a list position, so it relies on matching the
        // ordinal order of FeedStyle.values().
        checkedItem = PreferenceManager.getInstance().getFeedListView();

        builder.setSingleChoiceItems(initTypeItems(), checkedItem, (d, which) ->
                checkedItem = which);

        builder.setPositiveButton(android.R.string.ok, (d, p) -> {
            // The preference is read again on OK, so an unchanged choice causes no write.
            if (getSavedValue() != checkedItem) {
                PreferenceManager.getInstance().setFeedListView(checkedItem);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (d, p) -> {
        });
        return builder.create();
    }

    private int getSavedValue() {
        return PreferenceManager.getInstance().getFeedListView();
    }

    private String[] initTypeItems() {
        List<String> types = new ArrayList<>();
        for (FeedStyle style : FeedStyle.values()) {
            types.add(getContext().getString(style.getNameRes()));
        }
        return types.toArray(new String[types.size()]);
    }
}
