/*
 * Lays out a name and a screen name side by side on one line, both built in code and added in that
 * order. Each text view is single-line with an end ellipsis, and an Arabic UI moves the gap to the
 * right and sets right-to-left direction. onMeasure measures twice: first with the name at its
 * natural width, then, when both texts are set and the screen name is crowded, with the name
 * capped at half the available width.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public class TweetHeaderView extends LinearLayout {
    private AppCompatTextView tvName;
    private AppCompatTextView tvScreenName;

    /**
     * Two reusable params objects let onMeasure switch the name between natural and capped width;
     * only customWidth.width is ever changed.
     */
    private LayoutParams wrapContent;
    private LayoutParams customWidth;

    public TweetHeaderView(Context context) {
        super(context);
        init(null);
    }

    /**
     * padding is the gap between name and screen name; the other constructors read it from a
     * dimension resource.
     */
    public TweetHeaderView(Context context, int padding) {
        super(context);
        init(null, padding);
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
        init(attrs, ResourceUtils.getPx(R.dimen.feed_tweet_header_view_padding));
    }

    /**
     * The name is created and added first, so it precedes the screen name in the row.
     */
    private void init(AttributeSet attrs, int padding) {
        tvName = createTvName();
        tvScreenName = createTvScreenName(padding);
        setOrientation(HORIZONTAL);

        wrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        customWidth = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView tvName = new AppCompatTextView(getContext());
        tvName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setMaxLines(1);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedNameColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // setTextDirection exists from API 17, hence the SDK check.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        addView(tvName);
        return tvName;
    }

    private AppCompatTextView createTvScreenName(int padding) {
        AppCompatTextView tvScreenName = new AppCompatTextView(getContext());
        // The gap sits on the side facing the name: right in an Arabic UI, left otherwise.
        if (Utils.isArabicUi())
            tvScreenName.setPadding(0, 0, padding, 0);
        else
            tvScreenName.setPadding(padding, 0, 0, 0);
        tvScreenName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvScreenName.setEllipsize(TextUtils.TruncateAt.END);
        tvScreenName.setMaxLines(1);
        tvScreenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvScreenName.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvScreenName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        addView(tvScreenName);
        return tvScreenName;
    }

    public void setName(String name) {
        ViewUtils.setTextFuture(name, tvName);
    }

    public void setScreenName(String screenName) {
        ViewUtils.setTextFuture(screenName, tvScreenName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset before the first pass so the text layouts reflect each text's own width rather
        // than the cap from a previous measure.
        tvName.setLayoutParams(wrapContent);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // limit the name to half the width when the screen name would not fit
        if (!tvName.getText().toString().isEmpty() && !tvScreenName.getText().toString().isEmpty()) {
            int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
            // The screen name counts as crowded when both widths together exceed the spec, or when
            // it came out narrower than 40dp.
            if (widthMeasure - tvScreenName.getLayout().getWidth() < tvName.getLayout().getWidth() || tvScreenName.getLayout().getWidth() < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())) {
                // The cap applies only if the name itself takes more than half: spec 600px, name
                // 400px, screen name 300px gives 600 - 300 = 300 < 400, and 400 > 300, so the name
                // gets width 300.
                if (tvName.getLayout().getWidth() > widthMeasure * 0.5) {
                    customWidth.width = (int) (widthMeasure * 0.5);
                    tvName.setLayoutParams(customWidth);
                } else {
                    tvName.setLayoutParams(wrapContent);
                }
            } else {
                tvName.setLayoutParams(wrapContent);
            }
        } else {
            tvName.setLayoutParams(wrapContent);
        }

        // Second pass so the final size uses the params chosen above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
