/*
 * Stacks a RecyclerView above a "view more" row that appears only when the total item count
 * exceeds the number of preloaded items, and labels the row with the surplus after a plus sign.
 * The preload count comes from the preloadCount XML attribute, with 6 as the default. The row's
 * height is recorded on each measure pass, and getViewMoreHeight reports 0 while the row is
 * hidden.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.NumberUtils;

public class MoreRecyclerView extends LinearLayout {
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

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MoreRecyclerView);
        preloadCount = a.getInt(R.styleable.MoreRecyclerView_preloadCount, 6);
        a.recycle();

        recyclerView = findViewById(R.id.recyclerView);
        tvMoreCount = findViewById(R.id.tvMoreCount);
        llViewMore = findViewById(R.id.llMore);

        setOrientation(LinearLayout.VERTICAL);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setMoreCount(int allCount) {
        // Example: preloadCount 6 and allCount 10 give diff 4, so the label reads the plus sign
        // followed by 4 as formatted by NumberUtils; an allCount of 6 or less hides the row.
        int diff = allCount - preloadCount;

        if (allCount > preloadCount) {
            String count = COUNT_SEPARATOR + NumberUtils.formatNumber(diff);
            tvMoreCount.setText(count);
            tvMoreCount.setVisibility(VISIBLE);

            setViewMoreVisibility(VISIBLE);
        } else {
            setViewMoreVisibility(GONE);
        }
    }

    private void setViewMoreVisibility(int visibility) {
        llViewMore.setVisibility(visibility);
    }

    public void setViewMoreClickListener(View.OnClickListener clickListener) {
        llViewMore.setOnClickListener(clickListener);
    }

    public int getViewMoreHeight() {
        return llViewMore.getVisibility() == VISIBLE ? viewMoreHeight : 0;
    }

    public boolean isViewMoreVisible() {
        return llViewMore.getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight returns the size from the last layout, so this holds the previous pass's
        // height and is 0 before the first layout.
        viewMoreHeight = llViewMore.getHeight();
    }
}
