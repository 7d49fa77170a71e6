package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A user's initials centred on a filled circle, shown in place of a missing avatar.
 */
public class InitialsView extends AppCompatTextView {

    public InitialsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Fills the circle behind the initials instead of the whole rectangle.
     */
    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
    }
}
