package com.soldeno.feedster.ui.screens.guide;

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

/**
 * Row of circle indicators, one per page given in the XML attributes. Only the constructors that
 * take attributes build them.
 */
public class IndicatorView extends LinearLayout implements IndicatorListener {
    final int DEFAULT_PAGES_NUM = 0;
    final int DEFAULT_SELECTED_POS = 1;

    Context context;
    int currentPos, newPos;

    /**
     * This constructor skips init(): context stays null and no indicators are added.
     */
    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Init all indicators by creating needed Views using parameters, taken from attributes
     *
     * @param attrs attributes to take all parameters
     */
    private void init(AttributeSet attrs) {
        context = getContext();
        int currentInc;

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.IndicatorView);

        // Values are read by index 0 and 1, so the attribute order in R.styleable.IndicatorView
        // must match. No pages are created by default.
        int numberViewPages = styledAttrs.getInt(R.styleable.IndicatorView_indicatorCount, DEFAULT_PAGES_NUM);
        currentInc = styledAttrs.getInt(R.styleable.IndicatorView_indicatorSelected, DEFAULT_SELECTED_POS);

        styledAttrs.recycle();
        // Converts the 1-based attribute to a child index, e.g. selected 1 gives child 0.
        currentInc -= 1; // ViewPager position starts with 0 > current position = selected position - 1
        newPos = currentInc;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addIndicators(numberViewPages);
        // The selected attribute must lie between 1 and the page count, or getChildAt returns
        // null.
        animateNewIndicator(getChildAt(currentInc));
    }

    /**
     * Add all indicators to the layout at once, later only their animations change
     *
     * @param numberViews total number of ViewPager children
     */
    private void addIndicators(int numberViews) {
        for (int i = 0; i < numberViews; i++) {
            addView(getIndicator());
        }
    }

    /**
     * Create indicator View
     *
     * @return new indicator view
     */
    View getIndicator() {
        Drawable backgroundRes = context.getResources().getDrawable(R.drawable.circle_indicator);

        View indicator = new View(context);
        int indicatorWidth = (int) context.getResources().getDimension(R.dimen.indicator_radius);
        // Width and height are equal so the circle drawable is not stretched.
        int indicatorHeight = indicatorWidth;

        indicator.setBackgroundDrawable(backgroundRes);
        indicator.setLayoutParams(initLayoutParams(indicatorWidth, indicatorHeight));

        return indicator;
    }


    /**
     * Init indicator's linear layout to the desired size
     *
     * @param width  indicator's width
     * @param height indicator's height
     * @return initialized Linear Layout
     */
    LinearLayout.LayoutParams initLayoutParams(int width, int height) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
        int indicatorMargins = (int) context.getResources().getDimension(R.dimen.indicator_margin);
        linearLayoutParams.setMargins(indicatorMargins, indicatorMargins, indicatorMargins, indicatorMargins);

        return linearLayoutParams;
    }

    /**
     * Animate new indicator on the selected position
     *
     * @param view indicator that became selected
     */
    void animateNewIndicator(View view) {
        Animation animateScaleIndicator = AnimationUtils.loadAnimation(context, R.anim.scale_new_indicator);
        view.startAnimation(animateScaleIndicator);
    }

    /**
     * Animate old indicator on the deselected position
     *
     * @param view indicator that became deselected
     */
    void animateOldIndicator(View view) {
        Animation animateScaleIndicator = AnimationUtils.loadAnimation(context, R.anim.scale_old_indicator);
        view.startAnimation(animateScaleIndicator);
    }

    /**
     * Change next circle indicator, triggered by IndicatorListener Interface
     *
     * @param pos new selected position
     */
    @Override
    public void onIndicatorChanged(int pos) {
        // The previous position is kept so its indicator shrinks while the new one grows. Both
        // must be below the child count.
        currentPos = newPos;
        newPos = pos;

        animateOldIndicator(getChildAt(currentPos));
        animateNewIndicator(getChildAt(pos));
    }
}
