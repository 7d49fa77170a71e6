package com.soldeno.feedster.ui.views.photoview;

import android.view.MotionEvent;

/**
 * A callback to be invoked when the ImageView view is flinged with
 * 1 finger.
 */
public interface OnSingleFlingListener {

    /**
     * Called when user fling using 1 finger from right to left or 
     * from left to right. 
     * This method is equivalent to GestureDetector.OnGestureListener.onFling
     *
     * @param e1        - The first down motion event that started the fling.
     * @param e2        - The move motion event that triggered the current onFling.
     * @param velocityX - The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY - The velocity of this fling measured in pixels per second along the y axis.
     * @return whether the fling was handled.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);

}
