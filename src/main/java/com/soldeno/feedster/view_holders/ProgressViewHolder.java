/*
 * Holds the bottom progress bar of a loading row, looked up once when the holder is created.
 */
package com.soldeno.feedster.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.soldeno.feedster.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;

    public ProgressViewHolder(View view) {
        super(view);
        progressBar = view.findViewById(R.id.bottomProgressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
