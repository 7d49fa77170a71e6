/*
 * Swipe-to-refresh layout whose check of whether its child can still scroll down can be replaced
 * by a callback set at runtime, so the owner decides when the bottom swipe may start.
 */
package com.soldeno.feedster;

import android.content.Context;
import android.util.AttributeSet;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipyRefreshLayout {
    private CanChildScrollDownCallback mCanChildScrollDownCallback;
    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollDownCallback(CanChildScrollDownCallback canChildScrollUpCallback) {
        mCanChildScrollDownCallback = canChildScrollUpCallback;
    }

    @Override
    public boolean canChildScrollDown() {
        // With no callback set, the library's own scroll-down check is used; once set, the
        // callback's answer fully replaces it.
        if (mCanChildScrollDownCallback != null) {
            return mCanChildScrollDownCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollDown();
    }

    public interface CanChildScrollDownCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
