/*
 * Shows or hides the loading spinner at the bottom of the feed. It picks a background colour once,
 * from the feed list view preference and the theme's card colour.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders;

import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.utils.ThemeUtils;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;
    private int backgroundColor;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.bottomProgressBar);
        // For list view values 2 and 3 the spinner takes the theme's card colour. Any other value
        // leaves it transparent.
        int feedListView = PreferenceManager.getInstance().getFeedListView();
        if (feedListView == 2 || feedListView == 3)
            backgroundColor = getCurrentItemBackgroundColor();
        else
            backgroundColor = Color.TRANSPARENT;
        progressBar.setBackgroundColor(backgroundColor);
    }

    public void bindHolder(boolean show) {
        if (show) {
            // The stored colour is re-applied when the theme's card colour no longer matches it.
            if (getCurrentItemBackgroundColor() != backgroundColor)
                getProgressBar().setBackgroundColor(backgroundColor);
            // Visibility is set only when it actually changes, which avoids extra calls on each
            // bind.
            if (getProgressBar().getVisibility() != View.VISIBLE)
                getProgressBar().setVisibility(View.VISIBLE);
        } else if (getProgressBar().getVisibility() != View.GONE)
            getProgressBar().setVisibility(View.GONE);
    }

    private int getCurrentItemBackgroundColor() {
        return ContextCompat.getColor(itemView.getContext(), ThemeUtils.getResourceFromTheme(itemView.getContext(), R.attr.cardColor));
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

}
