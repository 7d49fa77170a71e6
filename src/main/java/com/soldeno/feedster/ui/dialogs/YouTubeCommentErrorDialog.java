/*
 * Shows a cancelable error alert whose message is passed in when the fragment is created. One
 * button opens a help page in the browser and the other only closes the alert.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.Utils;

public class YouTubeCommentErrorDialog extends DialogFragment {

    /**
     * Argument key under which newInstance stores the message and onCreateDialog reads it back.
     */
    private static final String MESSAGE = "Message";
    private final String YOUTUBE_LINK = "https://support.google.com/youtube/answer/1646861";

    /**
     * Keeping the message in the arguments bundle lets it survive the fragment being recreated.
     */
    public static YouTubeCommentErrorDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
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
        // Assumes creation through newInstance; otherwise getArguments returns null.
        builder.setMessage(getArguments().getString(MESSAGE));

        builder.setPositiveButton(R.string.comments_youtube_connect_to_google_detailed, (dialog, which) -> {
            try {
                // An ActivityNotFoundException from this call is only logged, so the dialog closes
                // instead of crashing the app.
                Utils.openInBrowser(getContext(), YOUTUBE_LINK);
            }catch (ActivityNotFoundException e){
                Log.e("YoutubeDialog", "error " + e.getMessage());
            }
        });

        // A null listener still closes the dialog, because AlertDialog buttons dismiss on click.
        builder.setNegativeButton(R.string.comments_youtube_connect_to_google_cancel, null);

        return builder.create();
    }
}
