/*
 * A CardView that, on API levels below KITKAT_WATCH, enlarges its own layout params to leave room
 * for the card's shadow; on later levels it measures as a plain CardView.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

public class SlidingShadowView extends CardView {
    /**
     * Last size written to the layout params; a difference from the current params triggers a
     * recompute.
     */
    private int width;
    private int height;

    public SlidingShadowView(Context context) {
        super(context);
    }

    public SlidingShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlidingShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH
                && (getLayoutParams().width != width || getLayoutParams().height != height)) {
            // The elevation is truncated to int before multiplying. With elevation 4, a 100x50
            // spec becomes 108 wide and 62 high.
            width = View.MeasureSpec.getSize(widthMeasureSpec) + (int) getCardElevation() * 2;
            height = View.MeasureSpec.getSize(heightMeasureSpec) + ((int) getCardElevation() * 3);
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
