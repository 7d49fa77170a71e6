/*
 * A horizontal row holds a display name and a screen name, both built in code. They are styled
 * from theme attributes and dimension resources and mirrored for an Arabic UI. onMeasure measures
 * twice: first with the name at wrap content to learn both text widths, then again after possibly
 * capping the name at half the row width.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class TweetHeaderView extends LinearLayout {
    private TextView tvName;
    private TextView tvScreenName;

    /**
     * Reused across measures; customWidth's width is overwritten each time the name is capped.
     */
    private LayoutParams wrapContent;
    private LayoutParams customWidth;

    public TweetHeaderView(Context context) {
        super(context);
        init(null);
    }

    public TweetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TweetHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        tvName = createTvName();
        tvScreenName = createTvScreenName();
        setOrientation(HORIZONTAL);

        wrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        customWidth = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private TextView createTvName() {
        TextView tvName = new TextView(getContext());
        tvName.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setMaxLines(1);
        // The size is applied in raw pixels, taken from a float resource value.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedNameColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // RTL direction is set only above JELLY_BEAN, where setTextDirection exists.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        addView(tvName);
        return tvName;
    }

    private TextView createTvScreenName() {
        TextView tvScreenName = new TextView(getContext());
        // The gap goes on the side facing the name: the right side for an Arabic UI, the left
        // otherwise.
        if (Utils.isArabicUi())
            tvScreenName.setPadding(0, 0, ResourceUtils.getPx(R.dimen.feed_tweet_header_view_padding), 0);
        else
            tvScreenName.setPadding(ResourceUtils.getPx(R.dimen.feed_tweet_header_view_padding), 0, 0, 0);
        tvScreenName.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvScreenName.setEllipsize(TextUtils.TruncateAt.END);
        tvScreenName.setMaxLines(1);
        tvScreenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvScreenName.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));
        addView(tvScreenName);
        return tvScreenName;
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setScreenName(String screenName) {
        tvScreenName.setText(screenName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset so the first pass measures the name's natural width rather than an earlier cap.
        tvName.setLayoutParams(wrapContent);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When either text is empty, no width sharing is needed.
        if (tvName.getText().toString().isEmpty() || tvScreenName.getText().toString().isEmpty()) {
            tvName.setLayoutParams(wrapContent);
        }
        else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width left for the name beside the screen name.
            float padding = width - tvScreenName.getLayout().getWidth();
            // Capping is considered when the name overflows that space or the screen name is
            // narrower than 40dp. Example: width 600, screen name 200 and name 450 give 400 < 450,
            // and 450 > 300, so the name is capped at 300.
            if (padding < tvName.getLayout().getWidth() ||
                    tvScreenName.getLayout().getWidth() < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())) {
                if (tvName.getLayout().getWidth() > width * 0.5) {
                    customWidth.width = (int) (width * 0.5);
                    tvName.setLayoutParams(customWidth);
                } else {
                    tvName.setLayoutParams(wrapContent);
                }
            }
            else {
                tvName.setLayoutParams(wrapContent);
            }
        }

        // The second pass applies the chosen params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
