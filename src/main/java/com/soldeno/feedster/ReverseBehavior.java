/*
 * Slides a child view by each vertical nested scroll delta, clamped between 0 (in place) and minus
 * its height (moved up by its full height). Positive deltas move it toward 0 and negative ones
 * toward minus its height. When the scroll stops, it animates to whichever end is nearer. Only
 * vertical nested scrolls are accepted in onStartNestedScroll, so the other callbacks run only for
 * those.
 */
package com.soldeno.feedster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class ReverseBehavior extends CoordinatorLayout.Behavior<View> {

    public ReverseBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull View child,
                               @NonNull View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed,
                               int type) {
        // Uses the consumed delta when the target scrolled and the unconsumed one otherwise, so
        // scrolling past an edge still moves the child.
        int consumed = (dyConsumed == 0) ? dyUnconsumed : dyConsumed;
        // The int cast truncates toward zero; for example, translation -30.6 plus 10 gives -20.
        int newTranslationY = (int) (consumed + child.getTranslationY());
        if (consumed > 0) { //moving up
            // Clamps at 0. For example, with translation -20 and delta 50 the sum is 30, which is
            // not below 0, so the child is set to 0.
            if (newTranslationY < 0) {
                child.setTranslationY(newTranslationY);
            } else if (child.getTranslationY() != 0) {
                child.setTranslationY(0);
            }
        } else if (consumed < 0) { //moving down
            // Clamps at minus the height. For example, with height 100, translation -80 and delta
            // -40, the sum of -120 exceeds the height, so the child is set to -100.
            if (-newTranslationY < child.getHeight()) {
                child.setTranslationY(newTranslationY);
            } else if (child.getTranslationY() != -child.getHeight()) {
                child.setTranslationY(-child.getHeight());
            }
        }

    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                   @NonNull View child,
                                   @NonNull View target,
                                   int type) {
        // Snaps back into place when less than half the height is hidden. For a height of 100, -49
        // shows and -50 hides.
        if (Math.abs(child.getTranslationY()) * 2 < child.getHeight()) {
            animateShow(child);
        } else {
            animateHide(child);
        }
    }

    private void animateShow(View child) {
        // Skips the animation when the child is already in place. Both animations run for 180 ms
        // at a constant rate.
        if (child.getTranslationY() != 0) {
            child
                    .animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(180);
        }
    }

    private void animateHide(View child) {
        if (child.getTranslationY() != -child.getHeight()) {
            child
                    .animate()
                    .translationY(-child.getHeight())
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(180);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes,
                                       int type) {
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }
}
