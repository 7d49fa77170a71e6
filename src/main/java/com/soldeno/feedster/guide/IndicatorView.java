/*
 * Draws a horizontal row of circular page indicators and marks the selected one with scale
 * animations. Layout attributes set the page count and the starting selection in init, which
 * builds one child view per page and animates the starting dot. After that, onIndicatorChanged
 * moves the mark. newPos holds the last selected child index, and on each change it moves into
 * currentPos, so the old dot plays the shrink animation and the new one the grow animation.
 */
package com.soldeno.feedster.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.soldeno.feedster.R;

public class IndicatorView extends LinearLayout implements IndicatorListener {

    /**
     * Fallbacks used when the layout leaves out the attributes: no dots, and the first dot
     * selected.
     */
    final int DEFAULT_PAGES_NUM = 0;
    final int DEFAULT_SELECTED_POS = 1;

    Context context;
    int currentPos;
    int newPos;

    /**
     * Unlike the other two constructors, this one never calls init, so no dots are built and the
     * context field stays unset.
     */
    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        context = getContext();

        // Indices 0 and 1 below are positions within the R.styleable.IndicatorView array, and
        // recycle must come after both reads.
        TypedArray indicatorViewAtr = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        int pagesNum = indicatorViewAtr.getInt(0, DEFAULT_PAGES_NUM);
        int selectedPos = indicatorViewAtr.getInt(1, DEFAULT_SELECTED_POS);
        indicatorViewAtr.recycle();

        // the selected position attribute is 1-based
        newPos = selectedPos - 1;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        addIndicators(pagesNum);

        // selectedPos must lie between 1 and pagesNum, so that a child exists at this index to
        // animate.
        View indicator = getChildAt(selectedPos - 1);
        animateNewIndicator(indicator);
    }

    private void addIndicators(int pagesNum) {
        for (int i = 0; i < pagesNum; i++) {
            View indicator = getIndicator();
            addView(indicator);
        }
    }

    View getIndicator() {
        Drawable circleIndicator = context.getResources().getDrawable(R.drawable.circle_indicator);
        View indicator = new View(context);

        int indWidth = (int) context.getResources().getDimension(R.dimen.indicator_radius);

        indicator.setBackgroundDrawable(circleIndicator);
        indicator.setLayoutParams(initLayoutParams(indWidth, indWidth));

        return indicator;
    }

    LinearLayout.LayoutParams initLayoutParams(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);

        int indMargin = (int) context.getResources().getDimension(R.dimen.indicator_margin);
        params.setMargins(indMargin, indMargin, indMargin, indMargin);

        return params;
    }

    void animateNewIndicator(View indicator) {
        Animation animScaleNew = AnimationUtils.loadAnimation(context, R.anim.scale_new_indicator);
        indicator.startAnimation(animScaleNew);
    }

    void animateOldIndicator(View indicator) {
        Animation animScaleOld = AnimationUtils.loadAnimation(context, R.anim.scale_old_indicator);
        indicator.startAnimation(animScaleOld);
    }

    @Override
    public void onIndicatorChanged(int newPos) {
        // Example: with a selected attribute of 1, newPos starts at 0. Calling this with 2 sets
        // currentPos to 0 and newPos to 2, so child 0 plays the old-indicator animation and child
        // 2 plays the new one.
        currentPos = this.newPos;
        this.newPos = newPos;

        View oldIndicator = getChildAt(currentPos);

        animateOldIndicator(oldIndicator);

        View newIndicator = getChildAt(newPos);
        animateNewIndicator(newIndicator);
    }
}
