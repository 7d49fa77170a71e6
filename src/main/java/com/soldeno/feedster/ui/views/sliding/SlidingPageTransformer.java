package com.soldeno.feedster.ui.views.sliding;

import android.view.View;

import com.soldeno.feedster.ui.supports.ViewPager;

public class SlidingPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= 0) {
            // Keep the outgoing page in place and fade it down to half opacity
            float distance = 1 + position;
            // Alpha is 1 + position, floored at 0.5: position -0.3 gives 0.7, and -0.8 gives 0.5.
            if (distance >= 0.5) {
                view.setAlpha(distance);
            } else {
                view.setAlpha(0.5f);
            }
            // Pages at positive positions are left untouched.
            view.setTranslationX(pageWidth * -position);
        }
    }
}
