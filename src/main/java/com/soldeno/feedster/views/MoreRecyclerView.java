/*
 * Wraps a RecyclerView with a "view more" row that shows how many items exist beyond those
 * preloaded. preloadCount comes from the first MoreRecyclerView styleable attribute, or 6 when it
 * is unset. setMoreCount compares a total against preloadCount to show or hide the row. Each
 * measure pass records the row's height so callers can allow for it.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.NumberUtils;

public class MoreRecyclerView extends LinearLayout {

    /**
     * Prefix put before the count of extra items.
     */
    private final String COUNT_SEPARATOR = "+";

    private RecyclerView recyclerView;
    private TextView tvMoreCount;
    private LinearLayout llViewMore;
    private int preloadCount;
    private int viewMoreHeight;

    public MoreRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public MoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.more_recycler_view, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MoreRecyclerView);
        // first attribute of the MoreRecyclerView styleable
        preloadCount = typedArray.getInt(0, 6);
        typedArray.recycle();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvMoreCount = (TextView) findViewById(R.id.tvMoreCount);
        llViewMore = (LinearLayout) findViewById(R.id.llMore);
        setOrientation(VERTICAL);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * moreCount is a total, and only the part above preloadCount is shown: 10 with preloadCount 6
     * shows "+4", formatted by NumberUtils. A total at or below preloadCount hides the row.
     */
    public void setMoreCount(int moreCount) {
        if (moreCount > preloadCount) {
            moreCount = moreCount - preloadCount;
            String moreCountStr = COUNT_SEPARATOR + NumberUtils.formatNumber(moreCount);
            tvMoreCount.setText(moreCountStr);
            tvMoreCount.setVisibility(VISIBLE);

            setViewMoreVisibility(VISIBLE);
        } else
            setViewMoreVisibility(GONE);
    }

    private void setViewMoreVisibility(int visibility) {
        llViewMore.setVisibility(visibility);
    }

    public void setViewMoreClickListener(View.OnClickListener listener) {
        llViewMore.setOnClickListener(listener);
    }

    public int getViewMoreHeight() {
        // Reports 0 when the row is hidden, otherwise the height recorded during the last measure
        // pass.
        return llViewMore.getVisibility() == VISIBLE ? viewMoreHeight : 0;
    }

    public boolean isViewMoreVisible() {
        return llViewMore.getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight gives the row's height from its last layout, so a measure pass before the
        // first layout records 0.
        viewMoreHeight = llViewMore.getHeight();
    }
}
