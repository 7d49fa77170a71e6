/*
 * A horizontal row with an icon on each side of a count label, inflated from a layout and styled
 * from XML attributes. init reads the attributes into the image and color fields, then applies
 * padding, margins, text style and an optional ripple. At runtime setCount is the main entry
 * point: a nonzero count shows the formatted number and tints the icons as done or not done, and
 * zero hides the label. The tint helpers re-read the image and color fields on every call.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.NumberUtils;
import com.soldeno.feedster.utils.ViewUtils;

public class DoubleImageCountView extends LinearLayout {

    private ImageView ivLeftImage;
    private ImageView ivRightImage;
    private AppCompatTextView tvText;

    // Mutable
    private int leftImage;
    /**
     * These colors are only written in init and are read each time setCount retints the icons and
     * text.
     */
    private int leftImageColor;
    private int leftImageDoneColor;
    private int rightImage;
    private int rightImageColor;
    private int rightImageDoneColor;
    private int textColor;
    private int textDoneColor;

    public DoubleImageCountView(Context context) {
        super(context);
        init(null);
    }

    public DoubleImageCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DoubleImageCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Public
     * */

    public void setOnLeftImageClickListener(OnClickListener listener) {
        ivLeftImage.setOnClickListener(listener);
    }

    public void setOnRightImageClickListener(OnClickListener listener) {
        ivRightImage.setOnClickListener(listener);
    }

    /**
     * Arguments arrive as start, end, top, bottom but setPadding takes left, top, right, bottom,
     * so they are reordered here; start and end map to physical left and right, not to layout
     * direction.
     */
    public void setIconPadding(int startPadding, int endPadding, int topPadding, int bottomPadding) {
        ivLeftImage.setPadding(startPadding, topPadding, endPadding, bottomPadding);
        ivRightImage.setPadding(startPadding, topPadding, endPadding, bottomPadding);
    }

    /**
     * A color of -1 means no tint and clears any filter. Color.WHITE is also -1 as an int, so the
     * white defaults from init clear the filter too.
     */
    public void setLeftImageDrawable(int image, int color) {
        ivLeftImage.setImageResource(image);

        if (color != -1) {
            ivLeftImage.setColorFilter(color);
        } else {
            ivLeftImage.clearColorFilter();
        }
    }

    public void setRightImageDrawable(int image, int color) {
        ivRightImage.setImageResource(image);

        if (color != -1) {
            ivRightImage.setColorFilter(color);
        } else {
            ivRightImage.clearColorFilter();
        }
    }

    /**
     * For example, setCount(5, true, false) shows the formatted 5, tints the right icon with its
     * done color, keeps the left at its normal color and uses the done text color. A count of 0
     * hides the label and resets both icons even when isDone is true, while negative counts take
     * the nonzero branch.
     */
    public void setCount(int count, boolean isDone, boolean isLeft) {

        if (count != 0) {
            tvText.setVisibility(VISIBLE);

            setCount(NumberUtils.formatNumber(count));

            if (isDone) {
                changeOnDoneColors(isLeft);
            } else {
                changeOnUnDoneColors();
            }

        } else {
            tvText.setVisibility(GONE);

            setCount("");
            changeOnUnDoneColors();
        }

    }

    private void setCount(String count) {
        ViewUtils.setTextFuture(count, tvText);
    }

    public void setTextColor(int color) {
        tvText.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * The side that is not done is reset explicitly, so switching isLeft between calls never
     * leaves both icons done-tinted.
     */
    private void changeOnDoneColors(boolean isLeft) {

        if (isLeft) {
            setLeftImageDrawable(leftImage, leftImageDoneColor);
            setRightImageDrawable(rightImage, rightImageColor);
        } else {
            setRightImageDrawable(rightImage, rightImageDoneColor);
            setLeftImageDrawable(leftImage, leftImageColor);
        }

        // textDoneColor is a copy of leftImageDoneColor, so the text takes the left done color
        // even when the right side is the done one.
        setTextColor(textDoneColor);

    }

    private void changeOnUnDoneColors() {
        setLeftImageDrawable(leftImage, leftImageColor);
        setRightImageDrawable(rightImage, rightImageColor);

        setTextColor(textColor);
    }

    /**
     * Each gap between an icon and the label is split evenly between them, so the visible gap
     * equals the requested margin. For example, 10 gives 5 on each side of the text, 5 after the
     * left icon and 5 before the right icon, which makes each gap 10. An odd value loses one
     * pixel, so 11 gives 10. Fresh WRAP_CONTENT params replace whatever the inflated layout set.
     */
    private void setCountHorizontalMargin(int margin) {
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margin = margin / 2;
        textLayoutParams.setMargins(margin, 0, margin, 0);
        tvText.setLayoutParams(textLayoutParams);


        LinearLayout.LayoutParams leftImageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftImageLayoutParams.setMargins(0, 0, margin, 0);
        ivLeftImage.setLayoutParams(leftImageLayoutParams);


        LinearLayout.LayoutParams rightImageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightImageLayoutParams.setMargins(margin, 0, 0, 0);
        ivRightImage.setLayoutParams(rightImageLayoutParams);

    }

    /**
     * Passing false does nothing, so the icons keep the backgrounds set by the layout.
     */
    private void setRipple(boolean ripple) {
        if (ripple) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);

            ivLeftImage.setBackgroundResource(outValue.resourceId);
            ivRightImage.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * Create
     * */

    private void init(@Nullable AttributeSet attrs) {
        // The layout is inflated directly into this view, which must happen before the
        // findViewById lookups below.
        inflate(getContext(), R.layout.double_image_count_view, this);

        ivLeftImage = findViewById(R.id.ivLeftImage);
        ivRightImage = findViewById(R.id.ivRightImage);
        tvText = findViewById(R.id.tvText);

        // Styles

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DoubleImageCountView);

        leftImage = typedArray.getResourceId(R.styleable.DoubleImageCountView_dicvLeftImage, 0);
        leftImageColor = typedArray.getColor(R.styleable.DoubleImageCountView_dicvLeftImageColor, Color.WHITE);
        leftImageDoneColor = typedArray.getColor(R.styleable.DoubleImageCountView_dicvLeftImageDoneColor, Color.WHITE);

        rightImage = typedArray.getResourceId(R.styleable.DoubleImageCountView_dicvRightImage, 0);
        rightImageColor = typedArray.getColor(R.styleable.DoubleImageCountView_dicvRightImageColor, Color.WHITE);
        rightImageDoneColor = typedArray.getColor(R.styleable.DoubleImageCountView_dicvRightImageDoneColor, Color.WHITE);

        textColor = typedArray.getColor(R.styleable.DoubleImageCountView_dicvColor, Color.BLACK);
        // There is no separate done color for the text; it reuses the left icon's done color.
        textDoneColor = leftImageDoneColor;

        int leftPadding = typedArray.getDimensionPixelSize(R.styleable.DoubleImageCountView_dicvIconPaddingLeft, 0);
        int rightPadding = typedArray.getDimensionPixelSize(R.styleable.DoubleImageCountView_dicvIconPaddingRight, 0);
        int topPadding = typedArray.getDimensionPixelSize(R.styleable.DoubleImageCountView_dicvIconPaddingTop, 0);
        int bottomPadding = typedArray.getDimensionPixelSize(R.styleable.DoubleImageCountView_dicvIconPaddingBottom, 0);

        // Both sizes are in pixels, since setTextSize uses COMPLEX_UNIT_PX and the fallback margin
        // of 10 is a raw pixel count, not density-scaled.
        float itemTextSize = typedArray.getDimension(R.styleable.DoubleImageCountView_dicvCountSize, 10.0f);

        int countHorizontalMargin = typedArray.getDimensionPixelSize(R.styleable.DoubleImageCountView_dicvCountMargin, 10);

        boolean enableRipple = typedArray.getBoolean(R.styleable.DoubleImageCountView_dicvPressRipple, true);

        // Every attribute must be read before this point, because the array cannot be used after
        // recycle.
        typedArray.recycle();

        // Apply
        setOrientation(LinearLayout.HORIZONTAL);
        setIconPadding(leftPadding, rightPadding, topPadding, bottomPadding);
        setCountHorizontalMargin(countHorizontalMargin);
        setTextColor(textColor);
        setTextSize(itemTextSize);
        setRipple(enableRipple);

    }
}
