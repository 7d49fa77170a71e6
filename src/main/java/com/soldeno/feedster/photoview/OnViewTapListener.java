package com.soldeno.feedster.photoview;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the ImageView is tapped with a single
 * tap.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps the ImageView. You will only receive a callback if
     * the user taps on the actual ImageView, tapping on 'whitespace' will be ignored.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the of the Drawable, as percentage of the
     *             Drawable width.
     * @param y    - where the user tapped from the top of the Drawable, as percentage of the
     *             Drawable height.
     */
    void onViewTap(View view, float x, float y);

}
