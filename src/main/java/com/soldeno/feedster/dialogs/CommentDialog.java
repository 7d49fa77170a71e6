/*
 * Context menu for a comment that offers delete, copy and share. Delete is shown only when the
 * caller allowed it. The caller supplies the click listener and reads back the action codes
 * through getTypeItems to learn what a tapped position means.
 */
package com.soldeno.feedster.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.soldeno.feedster.R;

import java.util.ArrayList;

public class CommentDialog extends DialogFragment {
    /**
     * These are action codes stored in items, not list positions. With deletion allowed, position
     * 1 is COPY. Without it, the list is COPY, SHARE, so position 1 is SHARE.
     */
    public static final int DELETE = 0;
    public static final int COPY = 1;
    public static final int SHARE = 2;

    /**
     * This must be set before the dialog is created, because initTypeItems reads it inside
     * onCreateDialog.
     */
    private boolean isAllowDeletion;
    private ArrayList<Integer> items; /* Actions shown in the dialog (DELETE, COPY, SHARE) */
    private DialogInterface.OnClickListener clickListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        // Must run before initStringItems, which sizes and fills its array from items.
        initTypeItems();

        // The listener receives the tapped position. It maps that position to an action through
        // getTypeItems().get(which).
        builder.setItems(initStringItems(), clickListener);

        return builder.create();
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAllowDeletion(boolean allowDeletion) {
        isAllowDeletion = allowDeletion;
    }

    private String[] initStringItems() {
        String[] texts = new String[items.size()];

        for (int i = 0; i < items.size(); i++) {
            switch (items.get(i)) {
                case DELETE:
                    texts[i] = getString(R.string.comments_delete);
                    break;

                case COPY:
                    texts[i] = getString(android.R.string.copy);
                    break;

                case SHARE:
                    texts[i] = getString(R.string.feed_share);
                    break;
            }
        }

        return texts;
    }

    private void initTypeItems() {
        items = new ArrayList<>();

        if (isAllowDeletion) {
            items.add(DELETE);
        }

        items.add(COPY);
        items.add(SHARE);
    }

    /**
     * Returns null until onCreateDialog has built the list.
     */
    public ArrayList<Integer> getTypeItems() { return items; }
}
