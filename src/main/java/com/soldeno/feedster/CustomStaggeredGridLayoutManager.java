package com.soldeno.feedster;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Grid layout of the news feed. ListUtils tells it from the list layout by this type.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
