package com.soldeno.feedster;

import android.content.Context;

/**
 * Draws the theme's list divider (android:listDivider) between rows; orientation 1 is VERTICAL.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
