/*
 * Shows a title and a message with a single OK button. The message is either a string resource id
 * or literal text, set by the two newInstance variants. An optional IDialog listener is told when
 * OK is pressed.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.interfaces.IDialog;

public class InformationDialog extends DialogFragment {

    private static final String TITLE = "Title";
    private static final String MESSAGE = "Message";
    /**
     * Separate key from MESSAGE so onCreateDialog can tell which newInstance variant was used.
     */
    private static final String MESSAGE_TEXT = "MessageText";

    private IDialog onOkClickListener;

    public static InformationDialog newInstance(int title, int message) {
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        InformationDialog dialog = new InformationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static InformationDialog newInstance(int title, String message) {
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putString(MESSAGE_TEXT, message);
        InformationDialog dialog = new InformationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        int title = getArguments().getInt(TITLE);
        // Literal text takes precedence; the resource id is read only when no text was given.
        String message = getArguments().getString(MESSAGE_TEXT);
        // Boxed so it can stay unset when text is used. When passed to setMessage it unboxes to
        // int and selects the resource overload.
        Integer messageRes = null;
        if (message == null){
            // Bundle.getInt yields 0 when the key is absent.
            messageRes = getArguments().getInt(MESSAGE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setMessage(messageRes);
        }
        // Only OK notifies the listener; closing by back or an outside tap does not.
        builder.setPositiveButton(android.R.string.ok, (d, p) -> {
            if (onOkClickListener != null) {
                onOkClickListener.onOkClick();
            }
        });
        return builder.create();
    }

    public void setOnOkClickListener(IDialog onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }
}
