package com.soldeno.feedster.photoview;

import android.widget.ImageView;

/**
 * Interface definition for a callback to be invoked when the Photo is tapped with a single
 * tap outside the Photo
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive when the user taps outside the photo.
     *
     * @param view - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView view);

}
