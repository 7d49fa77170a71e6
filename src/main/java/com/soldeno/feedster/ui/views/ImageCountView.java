/*
 * Shows an icon with a number beside it. The layout is inflated first, and the icon, colors and
 * text size come from the ImageCountView styleable attributes. Both constructors go through init,
 * which inflates before looking up the children, reads the attributes, recycles them, then sets a
 * ripple background and an empty count. Each later setCount call toggles the number and recolors
 * the icon and text together, so the done state must be passed on every call.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.NumberUtils;
import com.soldeno.feedster.utils.ViewUtils;

/**
 * An icon with a counter beside it (likes, comments, shares). A done item (liked, shared) shows
 * the icon and the count in the done color.
 */
public class ImageCountView extends LinearLayout {

    private ImageView ivImage;
    private AppCompatTextView tvCount;

    private int imageColor;
    private int textColor;
    private int doneColor;

    public ImageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * A zero count shows the icon alone.
     */
    public void setCount(int count, boolean isDone) {
        // The text is replaced only for a nonzero count, so a hidden count keeps its old text
        // until a later nonzero call sets it again.
        if (count != 0) {
            tvCount.setVisibility(VISIBLE);
            ViewUtils.setTextFuture(NumberUtils.formatNumber(count), tvCount);
        } else {
            tvCount.setVisibility(GONE);
        }

        // Colors are applied even for a zero count, so the icon alone still shows the done state.
        ivImage.setColorFilter(isDone ? doneColor : imageColor);
        tvCount.setTextColor(isDone ? doneColor : textColor);
    }

    /**
     * Without the ripple the view shows no touch feedback.
     */
    public void setRipple(boolean ripple) {
        if (ripple) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
            setBackgroundResource(outValue.resourceId);
        } else {
            setBackground(null);
        }
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.image_count_view, this);

        ivImage = findViewById(R.id.ivCountImage);
        tvCount = findViewById(R.id.tvCount);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageCountView);

        ivImage.setImageResource(typedArray.getResourceId(R.styleable.ImageCountView_icvImage, 0));
        imageColor = typedArray.getColor(R.styleable.ImageCountView_icvImageColor, Color.GRAY);
        // The defaults chain, so an unstyled view draws both icon and text in gray.
        textColor = typedArray.getColor(R.styleable.ImageCountView_icvTextColor, imageColor);
        // Without its own done color, a done item looks like any other.
        doneColor = typedArray.getColor(R.styleable.ImageCountView_icvDoneColor, imageColor);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX. Without the attribute, the size from
        // the inflated layout stays.
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.ImageCountView_icvTextSize, tvCount.getTextSize()));

        // This must come after the last attribute read.
        typedArray.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setRipple(true);
        setCount(0, false);
    }
}
