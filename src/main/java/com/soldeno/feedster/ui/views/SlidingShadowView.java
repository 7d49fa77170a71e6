package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SlidingShadowView extends CardView {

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


    /**
     * From API 20 the card measures normally. Below that, the measure specs are enlarged by the
     * elevation: twice on the width, three times on the height. Example: a 300x200 spec with
     * elevation 4 gives 308x212.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The int cast applies before the multiplication, so a fractional elevation is
            // truncated first: 4.5 gives 4 * 2 = 8.
            width = MeasureSpec.getSize(widthMeasureSpec) + (int) getCardElevation()*2;
            height = MeasureSpec.getSize(heightMeasureSpec) + (int) getCardElevation()*3;  // one extra elevation for the top shadow
            // The enlarged size is applied to the specs of this pass; the layout params are kept.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
        }
    }
}
