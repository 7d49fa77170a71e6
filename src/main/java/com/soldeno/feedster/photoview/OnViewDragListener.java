package com.soldeno.feedster.photoview;

/**
 * Interface definition for a callback to be invoked when attached ImageView scroll events occur.
 */
public interface OnViewDragListener {
    /**
     * Called with the horizontal and vertical offsets of each scroll step on the view.
     */
    void onDrag(float dx, float dy);
}
