/*
 * Shows an error message in a cancelable alert whose positive button opens a fixed YouTube help
 * page in the browser, while the negative button just closes it. The message travels through the
 * fragment's argument Bundle so that onCreateDialog can read it back.
 */
package com.soldeno.feedster.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.Utils;

public class YouTubeCommentErrorDialog extends DialogFragment {
    private final String YOUTUBE_LINK = "https://support.google.com/youtube/answer/1646861";
    private static final String MESSAGE = "Message";

    /**
     * Stores the message under MESSAGE in the arguments rather than in a field, because the
     * arguments Bundle is kept when the system recreates the fragment.
     */
    public static YouTubeCommentErrorDialog newInstance(String errorMessage) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, errorMessage);

        YouTubeCommentErrorDialog fragment = new YouTubeCommentErrorDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.comments_youtube_connect_to_google_title);
        // Reads the message back from the arguments, so the fragment must be built through
        // newInstance.
        builder.setMessage(getArguments().getString(MESSAGE));
        builder.setPositiveButton(R.string.comments_youtube_connect_to_google_detailed, (dialog, which) -> {
            try {
                Utils.openInBrowser(getContext(), YOUTUBE_LINK);
            } catch (ActivityNotFoundException error) {
                Log.e("YoutubeDialog", "error " + error.getMessage());
            }
        });
        // A null listener means the button just dismisses the dialog.
        builder.setNegativeButton(R.string.comments_youtube_connect_to_google_cancel, null);

        return builder.create();
    }

}
