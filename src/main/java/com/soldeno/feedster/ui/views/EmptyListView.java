/*
 * An overlay for an empty list that fades itself in and out, moves an external add button, and
 * animates a host view's background between the theme background color and the empty-list color.
 * isHidden records the most recently requested state, and the shared animation listener sets the
 * final visibility from it when a fade ends. The host supplies the background view, the add button
 * and an IEmpty callback through setters before calling show or hide. init reads the theme colors
 * and, when XML attributes are present, fills in the icon, title and description.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.AnimationUtils;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.ViewUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EmptyListView extends RelativeLayout {

    /**
     * Optional callback: when it is null or declines, the add button is placed without animation
     * on show.
     */
    private IEmpty iEmpty;

    private AnimationUtils animationUtils;
    private View backgroundView;

    private FloatingActionButton fabAdd;
    /**
     * This is the Y position given to the add button when it is shown without animation; 0 means
     * it is computed from the button's current position instead.
     */
    private float fabHeightWithOffset;

    private int backgroundColor;
    private int backgroundEmptyColor;

    private boolean isHidden;

    public EmptyListView(Context context) {
        super(context);
        init(null);
    }

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setiEmpty(IEmpty iEmpty) {
        this.iEmpty = iEmpty;
    }

    /**
     * The background must be a ColorDrawable, because its color is read through a cast; with isPin
     * set, the color animates at once to the theme background.
     */
    public void setBackgroundView(View backgroundView, boolean isPin) {
        this.backgroundView = backgroundView;

        if (isPin) {
            changeBackgroundColorOnDark();
        }
    }

    /**
     * The animation runs only when the current color differs from the theme background, so a view
     * that already has that color is left alone.
     */
    private void changeBackgroundColorOnDark() {
        int viewColor = ((ColorDrawable) backgroundView.getBackground()).getColor();

        if (viewColor != backgroundColor) {
            AnimatorUtils.colorChanging(backgroundView, viewColor,
                    backgroundColor, 500);
        }
    }

    /**
     * This also runs when isHidden is false but the view is INVISIBLE, such as when it was
     * declared invisible in XML. Without animation and with no stored offset, a button at Y 800
     * with height 56 is moved to 856.
     */
    public void showEmptyWithAnim() {
        boolean isHiddenView = getVisibility() == INVISIBLE;
        if (isHidden || isHiddenView) {

            animationUtils.alphaShow(
                    this,
                    -1,
                    infoAnimation);

            if (iEmpty != null && iEmpty.isNeedShowFabAnimation()) {
                animationUtils.translationYShow(fabAdd);
            } else if (fabAdd != null) {
                float fabFixY = 0;
                if (fabHeightWithOffset == 0) {
                    fabFixY = (fabAdd.getY() + fabAdd.getHeight());
                } else {
                    fabFixY = fabHeightWithOffset;
                }
                fabAdd.setY(fabFixY);
                fabAdd.setVisibility(VISIBLE);
            }

            if (backgroundView != null) {
                AnimatorUtils.colorChanging(backgroundView, ((ColorDrawable) backgroundView.getBackground())
                        .getColor(), backgroundEmptyColor, 200);
            }

            // The flag is set right away, while the fade is still running, so the listener reads
            // the latest request when the fade ends.
            isHidden = false;
        }
    }

    public void hideEmptyWithAnim() {
        // Also while a show still animates in (the view is then INVISIBLE until it ends)
        if (!isHidden) {
            animationUtils.alphaHide(
                    this,
                    -1,
                    infoAnimation);
            if (fabAdd != null) {
                animationUtils.translationYHide(fabAdd, null);
            }
            if (backgroundView != null) {
                changeBackgroundColorOnDark();
            }
            // The guard on isHidden means repeated hide calls do not restart the fade or the
            // button animation.
            isHidden = true;
        }
    }

    /**
     * This one listener is shared by both fades and decides visibility only when a fade ends, from
     * isHidden at that moment rather than from which call started the fade.
     */
    private Animation.AnimationListener infoAnimation = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!isHidden) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    public void setFabAdd(FloatingActionButton fabAdd, float fabHeightWithOffset) {
        this.fabAdd = fabAdd;
        this.fabHeightWithOffset = fabHeightWithOffset;
    }

    /**
     * Clicks are routed to the add button instead of this view, so setFabAdd must run first or
     * this throws a NullPointerException.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        fabAdd.setOnClickListener(l);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.empty_list_view, this);

        // The initial state follows the visibility set in XML, so a view declared invisible starts
        // out hidden.
        isHidden = getVisibility() == View.INVISIBLE;

        animationUtils = new AnimationUtils();

        backgroundColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.backgroundColor);
        backgroundEmptyColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.feedEmptyBackgroundColor);

        // Without XML attributes, the icon, title and description stay as the inflated layout
        // defines them.
        if (attrs != null) {
            AppCompatImageView ivIcon = findViewById(R.id.ivIcon);
            TextView tvTitle = findViewById(R.id.tvTitle);
            ViewUtils.initLayoutDirection(tvTitle);
            TextView tvDescription = findViewById(R.id.tvDescription);
            ViewUtils.initLayoutDirection(tvDescription);
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyListView);

            // On Lollipop and later the drawable is taken straight from the attribute; older
            // versions load it by resource id, with -1 when the attribute is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivIcon.setImageDrawable(typedArray.getDrawable(R.styleable.EmptyListView_icon));
            } else {
                ivIcon.setImageResource(typedArray.getResourceId(R.styleable.EmptyListView_icon, -1));
            }
            ivIcon.setColorFilter(typedArray.getColor(R.styleable.EmptyListView_iconColor, Color.GRAY));

            tvTitle.setText(typedArray.getString(R.styleable.EmptyListView_title));
            tvTitle.setTextColor(typedArray.getColor(R.styleable.EmptyListView_titleColor, Color.GRAY));

            tvDescription.setText(typedArray.getString(R.styleable.EmptyListView_description));
            tvDescription.setTextColor(typedArray.getColor(R.styleable.EmptyListView_descriptionColor, Color.GRAY));

            typedArray.recycle();
        }
    }

    /**
     * Only isNeedShowFabAnimation is called in this class, and its default of false makes show
     * place the add button directly.
     */
    public interface IEmpty {
        default boolean isNeedShowFabAnimation() {
            return false;
        }
        EmptyListView getEmptyView();
        default void emptyList(boolean isEmpty) {}
    }
}
