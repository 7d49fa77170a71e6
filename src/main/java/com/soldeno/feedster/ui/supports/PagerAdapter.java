package com.soldeno.feedster.ui.supports;

/**
 * Adapter base for {@link ViewPager}. It keeps the standard androidx PagerAdapter API unchanged.
 */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
