/*
 * Builds one feed row in code, with the title on the start side and a square picture beside it at
 * the end, and a name line, a trailing control, a divider and a touch-feedback overlay underneath.
 * The constructor runs create() once, and create() picks the child views by type. When type equals
 * AD it uses a NativeMediaView and an action button and wraps the whole ConstraintLayout in a
 * NativeAdView; otherwise it uses an ImageView and a more icon. The children find each other only
 * through shared resource ids (ivImage, tvTitle, tvName, ivMore, btnAction), so an id set in one
 * factory method must match the constraints written in the others. Callers reach the built views
 * through the getters to bind data to them.
 */
package com.soldeno.feedster.ui.views.feed_items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeMediaView;
import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

/**
 * Every view field is set once, during construction, and only for the branch create() takes. For
 * AD rows getIvImage and getViewMore return null; for other rows getNativeMediaView and
 * getBtnAction return null.
 */
public class LinearHorizontalCreator extends BaseCreator {

    protected Context context;
    protected int type;
    /**
     * Holds either the NativeAdView wrapper (type AD) or the bare ConstraintLayout row, and is
     * what getBaseView hands out.
     */
    private View baseView;

    private ImageView ivImage;
    private NativeMediaView nativeMediaView;
    private AppCompatTextView tvName;
    private AppCompatTextView tvTitle;
    private AppCompatButton btnAction;
    private View viewMore;

    public LinearHorizontalCreator(Context context, int type) {
        this.context = context;
        this.type = type;
        // create() reads both context and type, so they must be assigned before this call.
        baseView = create();
    }

    public int getType() {
        return type;
    }

    @Override
    public View getBaseView() {
        return baseView;
    }

    /**
     * The cast only holds when type is AD. For any other type baseView is a ConstraintLayout, and
     * this throws ClassCastException.
     */
    public NativeAdView getNativeAdView() {
        return (NativeAdView) baseView;
    }

    public ImageView getIvImage() {
        return ivImage;
    }

    public NativeMediaView getNativeMediaView() {
        return nativeMediaView;
    }

    public AppCompatTextView getTvName() {
        return tvName;
    }

    public AppCompatTextView getTvTitle() {
        return tvTitle;
    }

    public AppCompatButton getBtnAction() {
        return btnAction;
    }

    @Override
    public View getViewMore() {
        return viewMore;
    }

    private View create() {
        // ConstraintLayout resolves sibling ids at layout time, not at addView, so a child may
        // name a sibling that is added later, as the picture does with tvTitle.
        ConstraintLayout rootLayout = createBaseLayout();
        // Both media branches give their view the id ivImage, so the title's end constraint finds
        // the picture whichever branch runs.
        if (type == AD) {
            nativeMediaView = createNativeMedia();
            rootLayout.addView(nativeMediaView);
        } else {
            ivImage = createImageView();
            rootLayout.addView(ivImage);
        }
        // The title and the picture point at each other (title end to picture start, picture start
        // to title end), which makes them a horizontal chain across the row.
        tvTitle = createTvTitle();
        rootLayout.addView(tvTitle);
        tvName = createTvName();
        rootLayout.addView(tvName);
        // This type test must agree with the one in createTvName, which ties tvName's end to
        // btnAction for AD and to ivMore otherwise. A missing id there would leave tvName without
        // an end anchor.
        if (type == AD) {
            btnAction = createButton();
            rootLayout.addView(btnAction);
        } else {
            viewMore = createMoreView();
            rootLayout.addView(viewMore);
        }
        // The overlay is added last so it is drawn above every other child, and its selectable
        // background shows across the whole row.
        rootLayout.addView(createDivider());
        rootLayout.addView(createSelectableView());

        // For ads the finished row becomes the only child of a NativeAdView, and that wrapper
        // becomes the base view.
        if (type == AD) {
            NativeAdView nativeAdView = createNativeAd();
            nativeAdView.addView(rootLayout);
            return nativeAdView;
        } else {
            return rootLayout;
        }
    }

    private ConstraintLayout createBaseLayout() {
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintLayout.setLayoutParams(lp);
        // The theme attribute yields a color resource id, which ContextCompat then turns into the
        // actual color int.
        int color = ThemeUtils.getResourceFromTheme(context, R.attr.cardColor);
        constraintLayout.setBackgroundColor(ContextCompat.getColor(context, color));
        return constraintLayout;
    }

    private NativeAdView createNativeAd() {
        NativeAdView nativeAdView = new NativeAdView(context);
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return nativeAdView;
    }

    private View createSelectableView() {
        View selectableView = new View(context);
        // A size of 0 with all four edges pinned to the parent means match-constraint, so the
        // overlay takes the parent's full bounds.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.bottomToBottom = ConstraintSet.PARENT_ID;
        lp.leftToLeft = ConstraintSet.PARENT_ID;
        lp.rightToRight = ConstraintSet.PARENT_ID;
        selectableView.setLayoutParams(lp);
        int selectableBackground = ThemeUtils.getResourceFromTheme(context, android.R.attr.selectableItemBackground);
        selectableView.setBackgroundResource(selectableBackground);
        return selectableView;
    }

    private ImageView createImageView() {
        ImageView ivImage = new ImageView(context);
        ivImage.setId(R.id.ivImage);
        // Width and height both come from one dimension, so the picture is square; its start hangs
        // on tvTitle's end and its end on the parent.
        int size = ResourceUtils.getPx(R.dimen.feed_linear_horizontal_image_size);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(size, size);
        lp.startToEnd = R.id.tvTitle;
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        // setMarginStart and setMarginEnd exist from API 17, the first level above JELLY_BEAN.
        // Older releases get the same values as left and right margins instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginStart(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
            lp.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin));
        } else {
            lp.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
            lp.rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        }
        ivImage.setLayoutParams(lp);
        return ivImage;
    }

    /**
     * Same size, constraints, margins and ivImage id as createImageView, so the title and the rest
     * of the row lay out identically for ads.
     */
    private NativeMediaView createNativeMedia() {
        NativeMediaView ivImage = new NativeMediaView(context);
        ivImage.setId(R.id.ivImage);
        int size = ResourceUtils.getPx(R.dimen.feed_linear_horizontal_image_size);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(size, size);
        lp.startToEnd = R.id.tvTitle;
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginStart(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
            lp.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin));
        } else {
            lp.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
            lp.rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        }
        ivImage.setLayoutParams(lp);
        return ivImage;
    }

    private AppCompatTextView createTvTitle() {
        AppCompatTextView tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tvTitle);
        // Width 0 lets the chain give the title all the space between the parent's start and the
        // picture.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.startToStart = ConstraintSet.PARENT_ID;
        lp.endToStart = R.id.ivImage;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        int horMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginStart(horMargin);
        } else {
            lp.leftMargin = horMargin;
        }
        // goneEndMargin keeps a gap at the title's end if ivImage is ever set to GONE, because the
        // normal end margin stops counting then.
        lp.goneEndMargin = horMargin;
        tvTitle.setLayoutParams(lp);
        // Exactly four lines, plus a minimum height equal to the picture size, keep every row the
        // same height whatever the title length. Longer text is cut with an ellipsis at the end.
        tvTitle.setMinLines(4);
        tvTitle.setMaxLines(4);
        tvTitle.setMinHeight(ResourceUtils.getPx(R.dimen.feed_linear_horizontal_image_size));
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_linear_horizontal_text_line_spacing), 1f);
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // COMPLEX_UNIT_PX means the value read from the dimension is used as raw pixels, with no
        // further scaling.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_linear_horizontal_title_size));
        int color = ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor);
        tvTitle.setTextColor(ContextCompat.getColor(context, color));
        // Forcing right-to-left direction only happens when Utils.isArabicUi() is true, and
        // setTextDirection needs API 17, hence the version test.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvTitle;
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView tvName = new AppCompatTextView(context);
        // Width 0 stretches the name from the parent's start to the trailing control's start, so a
        // long name is cut to one line with an ellipsis instead of overlapping the control.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToBottom = R.id.tvTitle;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginStart(ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin));
        } else {
            lp.leftMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        }
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        lp.startToStart = ConstraintSet.PARENT_ID;
        // ivMore only exists in non-AD rows and btnAction only in AD rows, so the anchor is chosen
        // by the same type test that create() uses.
        if (type == AD) {
            lp.endToStart = R.id.btnAction;
        } else {
            lp.endToStart = R.id.ivMore;
        }
        tvName.setLayoutParams(lp);
        tvName.setId(R.id.tvName);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.bookmarks_name_size));
        int color = ThemeUtils.getResourceFromTheme(context, R.attr.feedActionCountColor);
        tvName.setTextColor(ContextCompat.getColor(context, color));

        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvName;
    }

    private ImageView createMoreView() {
        ImageView moreView = new ImageView(context);
        moreView.setId(R.id.ivMore);
        moreView.setImageResource(R.drawable.ic_feed_more);
        // A result of 0 skips the tint, and the drawable keeps its own colors.
        int resColor = ThemeUtils.getColorFromTheme(context, R.attr.feedMoreColor);
        if (resColor != 0) {
            moreView.setColorFilter(resColor);
        }
        int selectableBackground = ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless);
        moreView.setBackgroundResource(selectableBackground);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Tying both top and bottom to tvName centres the icon vertically on the name line.
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.topToTop = R.id.tvName;
        lp.bottomToBottom = R.id.tvName;

        // Only an end margin is set; the icon's start edge is left free because tvName attaches to
        // it.
        int marginRight = ResourceUtils.getPx(R.dimen.feed_linear_vertical_more_margin_right);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginEnd(marginRight);
        } else {
            lp.rightMargin = marginRight;
        }
        moreView.setLayoutParams(lp);
        return moreView;
    }

    private AppCompatButton createButton() {
        AppCompatButton btn = new AppCompatButton(context);
        // tvName is constrained to this id
        btn.setId(R.id.btnAction);
        // Only horizontal padding is set; the height comes from the fixed layout-param height
        // below.
        btn.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left),
                0,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right),
                0);
        // Both minimums are cleared: setMinimumWidth sets the View minimum and setMinWidth sets
        // the TextView one. This lets a short label shrink the button to its text plus padding.
        btn.setMinimumWidth(0);
        btn.setMinWidth(0);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.topToTop = R.id.tvName;
        lp.bottomToBottom = R.id.tvName;
        int leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        int rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginStart(leftMargin);
            lp.setMarginEnd(rightMargin);
        } else {
            lp.leftMargin = leftMargin;
            lp.rightMargin = rightMargin;
        }
        btn.setLayoutParams(lp);
        // The label is centred in the fixed-height button and shown in capitals, in white on the
        // drawable background.
        btn.setGravity(Gravity.CENTER);
        btn.setAllCaps(true);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.ad_action_vertical_feed_background);
        // Same right-to-left rule as the text views: forced only for Arabic UI on API 17 and up.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            btn.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return btn;
    }

    private View createDivider() {
        View divider = new View(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The divider hangs below tvName, the lowest content view, so it marks the bottom of the
        // row. Its thickness and look come from the themed feedLinearDivider background.
        lp.topToBottom = R.id.tvName;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        divider.setLayoutParams(lp);
        int drawable = ThemeUtils.getResourceFromTheme(context, R.attr.feedLinearDivider);
        divider.setBackgroundResource(drawable);
        return divider;
    }
}
