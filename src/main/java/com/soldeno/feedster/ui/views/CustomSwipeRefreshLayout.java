/*
 * A swipe-to-refresh layout from the SwipyRefreshLayout library that can hand its "can the child
 * still scroll down" check to a callback. When a callback is set, it alone decides. Otherwise the
 * library's own check is used.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipyRefreshLayout {
    /**
     * Simple interface to check if this view can scroll up or not.
     */
    public interface CanChildScrollDownCallback {
        boolean canSwipeRefreshChildScrollUp();
    }

    /**
     * Null until set, which keeps the library's default check.
     */
    private CanChildScrollDownCallback mCanChildScrollDownCallback;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollDownCallback(CanChildScrollDownCallback canChildScrollDownCallback) {
        mCanChildScrollDownCallback = canChildScrollDownCallback;
    }

    /**
     * The callback's result is returned as is for the down check. Setting the callback back to
     * null restores the library's behavior.
     */
    @Override
    public boolean canChildScrollDown() {
        if (mCanChildScrollDownCallback != null) {
            return mCanChildScrollDownCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollDown();
    }
}
