package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.soldeno.feedster.ui.supports.ViewPager;

/**
 * Pager of the main screen. With scrolling disabled, pages change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScroll(boolean isDisable) {
        setSwipeDisable(isDisable);
    }
}
