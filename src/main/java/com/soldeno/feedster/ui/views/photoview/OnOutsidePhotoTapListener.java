package com.soldeno.feedster.ui.views.photoview;

import android.widget.ImageView;

/**
 * A callback to be invoked when the ImageView is tapped with a single
 * tap outside the bounds of the displayed bitmap.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive when the ImageView is tapped with a single
     * tap outside the bounds of the displayed bitmap.
     *
     * @param imageView - ImageView that was tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);

}
