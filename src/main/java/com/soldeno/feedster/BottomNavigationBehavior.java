/*
 * A CoordinatorLayout behavior that accepts only vertical nested scrolls and hands pre-scroll
 * events to the base class unchanged.
 */
package com.soldeno.feedster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * The Context and AttributeSet constructor lets CoordinatorLayout instantiate the behavior
     * when a layout attribute names it.
     */
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnackbarHeight(int snackbarHeight) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       View view,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes, int type) {
        // An equality test rather than a bit test, so a scroll reporting both axes is declined;
        // once declined, the later nested-scroll callbacks for that scroll are not delivered to
        // this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  View child,
                                  View target,
                                  int dx,
                                  int dy,
                                  int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
