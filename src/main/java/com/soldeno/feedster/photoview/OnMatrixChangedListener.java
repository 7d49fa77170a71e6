package com.soldeno.feedster.photoview;

import android.graphics.RectF;

/**
 * Listener to the matrix changes applied to the image.
 */
public interface OnMatrixChangedListener {
    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Retangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
