package com.soldeno.feedster.photoview;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when the Photo is experiencing a fling.
 */
public interface OnSingleFlingListener {
    /**
     * Receives both motion events of the fling along with its velocity on each axis.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
