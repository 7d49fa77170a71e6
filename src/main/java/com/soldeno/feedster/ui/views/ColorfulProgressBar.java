/*
 * Tints the progress bar's indeterminate drawable with one solid color. Inflated instances read
 * the progressBarColor attribute, white by default, and setColor changes the tint at runtime.
 */
package com.soldeno.feedster.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.soldeno.feedster.R;

public class ColorfulProgressBar extends ProgressBar {
    public ColorfulProgressBar(Context context) {
        super(context);
        init(null);
    }

    public ColorfulProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ColorfulProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorfulProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Instances created in code without attributes keep the drawable's default color until
        // setColor is called.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorfulProgressBar);
            int barColor = a.getColor(R.styleable.ColorfulProgressBar_progressBarColor, Color.WHITE);
            // The typed array is recycled as soon as the color is read.
            a.recycle();
            // SRC_IN keeps the drawable's shape and alpha and replaces its color with the tint.
            getIndeterminateDrawable().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setColor(int color) {
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
