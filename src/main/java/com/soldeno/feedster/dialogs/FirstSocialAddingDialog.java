/*
 * Shows an informational message before a social network is first added. The network code and the
 * message resource arrive as arguments. Closing the dialog in any way then calls addSocial on the
 * parent SocialsFragment, unless the close comes from the view being torn down.
 */
package com.soldeno.feedster.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.soldeno.feedster.R;
import com.soldeno.feedster.fragments.SocialsFragment;

public class FirstSocialAddingDialog extends DialogFragment {
    /**
     * Argument keys; the message value is a string resource id passed to setMessage.
     */
    private static final String CHOOSED_SOCIAL = "ChoosedSocial";
    private static final String MESSAGE = "Message";
    private int choosedSocial;
    private boolean isViewDestroyed;

    public static FirstSocialAddingDialog newInstance(int choosedSocial, int messageRes) {
        FirstSocialAddingDialog updateDialog = new FirstSocialAddingDialog();
        Bundle args = new Bundle();
        args.putInt(CHOOSED_SOCIAL, choosedSocial);
        args.putInt(MESSAGE, messageRes);
        updateDialog.setArguments(args);

        return updateDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Read on every creation, so the code is available again in onDismiss after recreation.
        choosedSocial = getArguments().getInt(CHOOSED_SOCIAL);
        int messageRes = getArguments().getInt(MESSAGE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.socials_confidential_title);
        builder.setMessage(messageRes);

        // OK does nothing itself; its click closes the dialog, and onDismiss does the work.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {

        });

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // The dialog dismissed by this teardown is not the user's close; the recreated dialog
        // adds the social when the user closes it.
        isViewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Skips addSocial when the flag set in onDestroyView is on, so the social is added only
        // from a close by the user.
        if (isViewDestroyed) {
            return;
        }
        ((SocialsFragment) getParentFragment()).addSocial(choosedSocial);
    }
}
