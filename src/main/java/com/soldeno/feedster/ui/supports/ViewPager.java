package com.soldeno.feedster.ui.supports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * androidx ViewPager (its OnPageChangeListener and PageTransformer included) whose swiping can be
 * turned off. Pages still change through setCurrentItem.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    private boolean isSwipeDisable;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDisable(boolean isSwipeDisable) {
        this.isSwipeDisable = isSwipeDisable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isSwipeDisable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isSwipeDisable && super.onTouchEvent(ev);
    }
}
