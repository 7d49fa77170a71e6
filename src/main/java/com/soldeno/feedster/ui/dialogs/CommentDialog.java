/*
 * Shows a cancelable list of actions for a comment: copy and share always, with delete placed
 * first only when deletion is allowed. onCreateDialog rebuilds the action codes in items, turns
 * each into a label, and passes item taps to the caller's listener. The caller then reads
 * getTypeItems to map the tapped index back to an action code.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;

import java.util.ArrayList;

public class CommentDialog extends DialogFragment {

    public static final int DELETE = 0;
    public static final int COPY = 1;
    public static final int SHARE = 2;

    private ArrayList<Integer> items;
    private boolean isAllowDeletion;
    private DialogInterface.OnClickListener clickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        // Must run before initStringItems, which sizes its label array from items.
        initTypeItems();
        builder.setItems(initStringItems(), clickListener);
        return builder.create();
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read only when the dialog is created, so it has to be set before the dialog is shown.
     */
    public void setAllowDeletion(boolean allowDeletion) {
        isAllowDeletion = allowDeletion;
    }

    /**
     * Labels come out in the same order as items, so label i always matches action code i.
     */
    private String[] initStringItems(){
        String[] strings = new String[items.size()];
        for (int i = 0; i < items.size(); i++){
            switch (items.get(i)){
                case DELETE:
                    strings[i] = getString(R.string.comments_delete);
                    break;
                case COPY:
                    strings[i] = getString(android.R.string.copy);
                    break;
                case SHARE:
                    strings[i] = getString(R.string.feed_share);
                    break;
            }
        }
        return strings;
    }

    private void initTypeItems(){
        items = new ArrayList<>();
        if (isAllowDeletion) items.add(DELETE);
        items.add(COPY);
        items.add(SHARE);
    }

    /**
     * Null until onCreateDialog runs. With deletion allowed, index 0 is DELETE, 1 is COPY and 2 is
     * SHARE. Without it, 0 is COPY and 1 is SHARE, so a clicked index must be mapped through this
     * list.
     */
    public ArrayList<Integer> getTypeItems(){
        return items;
    }
}
