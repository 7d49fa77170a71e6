/*
 * Abstract base for builders of feed item views; the int constants choose which view tree a
 * subclass builds.
 */
package com.soldeno.feedster.ui.views.feed_items;

import android.view.View;

public abstract class BaseCreator {
    public abstract View getViewMore();

    public abstract View getBaseView();

    public static final int BASIC = 0;
    public static final int LINK = 1;
    public static final int VIDEO = 2;
    public static final int AD = 3;
}
