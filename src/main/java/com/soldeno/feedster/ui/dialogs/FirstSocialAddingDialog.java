package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;

/**
 * Shows a notice before a social is added. The adding itself happens on dismissal.
 */
public class FirstSocialAddingDialog extends DialogFragment {

    private static final String CHOOSED_SOCIAL = "ChoosedSocial";
    private static final String MESSAGE = "Message";

    private int choosedSocial;
    private boolean isViewDestroyed;

    public static FirstSocialAddingDialog newInstance(int chooseSocial, int message) {
        Bundle args = new Bundle();
        args.putInt(CHOOSED_SOCIAL, chooseSocial);
        args.putInt(MESSAGE, message);
        FirstSocialAddingDialog dialog = new FirstSocialAddingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        choosedSocial = getArguments().getInt(CHOOSED_SOCIAL);
        int message = getArguments().getInt(MESSAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.socials_confidential_title);
        // message is a string resource id passed to newInstance.
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, (d, p) -> {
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
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal by the user, so closing by back or an outside tap also adds
        // choosedSocial. The parent fragment must be a SocialsFragment.
        super.onDismiss(dialog);
        if (isViewDestroyed) {
            return;
        }
        ((SocialsFragment) getParentFragment()).addSocial(choosedSocial);
    }
}
