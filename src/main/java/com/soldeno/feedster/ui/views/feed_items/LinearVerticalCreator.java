/*
 * Builds one feed row in code, with media full width at the top and the title, a name line, a
 * trailing control, a divider and a touch-feedback overlay stacked below. The constructor runs
 * create() once, and create() picks the media by type: a NativeMediaView for AD, a PlayableView
 * inside a rounded CardView for VIDEO, and a PlayImageView for anything else. AD rows also swap
 * the more icon for an action button and get wrapped in a NativeAdView. Every media view is a
 * quarter of the portrait display height tall. Children locate each other through shared resource
 * ids, so an id set in one factory method must match the constraints in the others.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeMediaView;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

/**
 * View fields are filled once, by the constructor, and only for the branch chosen. ivImage is null
 * unless the row is neither AD nor VIDEO, playableView is non-null only for VIDEO, and
 * nativeMediaView and btnAction are non-null only for AD.
 */
public class LinearVerticalCreator extends BaseCreator {

    /**
     * The share of the portrait display height used for every media view. For example, a portrait
     * display 1920 px tall gives (int)(1920 × 0.25) = 480 px.
     */
    private final float DEFAULT_ATTACHMENT_HEIGHT_PERCENT = 0.25f;
    protected Context context;
    protected int type;
    /**
     * Either the NativeAdView wrapper for AD rows or the ConstraintLayout row itself.
     */
    private View baseView;

    private PlayImageView ivImage;
    private PlayableView playableView;
    private NativeMediaView nativeMediaView;
    private AppCompatTextView tvName;
    private AppCompatTextView tvTitle;
    private AppCompatButton btnAction;
    private View viewMore;

    public LinearVerticalCreator(Context context, int type) {
        this.context = context;
        this.type = type;
        // create() reads context and type, so both are assigned first.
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
     * Valid only when type is AD. Otherwise baseView is a ConstraintLayout, and the cast throws
     * ClassCastException.
     */
    public NativeAdView getNativeAdView() {
        return (NativeAdView) baseView;
    }

    /**
     * Null for AD and VIDEO rows, which build other media views.
     */
    public PlayImageView getIvImage() {
        return ivImage;
    }

    /**
     * Set only for VIDEO rows; for them, getIvImage is null.
     */
    public PlayableView getPlayableView() {
        return playableView;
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
        // ConstraintLayout matches sibling ids during layout, so the order of addView calls does
        // not limit which ids a child may reference.
        ConstraintLayout rootLayout = createBaseLayout();
        // The AD and default branches give their view the id ivImage, while VIDEO gives the card
        // the id playView. createTvTitle picks between those two ids with its own type test.
        if (type == AD) {
            nativeMediaView = createNativeMedia();
            rootLayout.addView(nativeMediaView);
        } else if (type == VIDEO) {
            // The PlayableView is the card's only child. The card, not the player, is what gets
            // constrained inside the row.
            CardView playView = createCard();
            playableView = createPlayableView();
            playView.addView(playableView);
            rootLayout.addView(playView);
        } else {
            ivImage = createPlayImageView();
            rootLayout.addView(ivImage);
        }

        tvTitle = createTvTitle();
        rootLayout.addView(tvTitle);
        tvName = createTvName();
        rootLayout.addView(tvName);
        // Must match createTvName's choice of btnAction or ivMore as tvName's end anchor.
        if (type == AD) {
            btnAction = createButton();
            rootLayout.addView(btnAction);
        } else {
            viewMore = createMoreView();
            rootLayout.addView(viewMore);
        }
        // The divider goes in before the overlay, so the overlay's background is drawn above it
        // too.
        rootLayout.addView(createDivider());
        // Added last, so it is drawn over every other child and its themed selectable background
        // covers the whole row.
        rootLayout.addView(createSelectableView());

        if (type == AD) {
            // An ad row is nested inside a NativeAdView, and that wrapper, not the row, is
            // returned as the base view.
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
        // Zero width and height with all four edges on the parent make the overlay take the
        // parent's full size.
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

    private PlayImageView createPlayImageView() {
        PlayImageView ivImage = new PlayImageView(context, false);
        ivImage.setId(R.id.ivImage);
        // The height is a quarter of the portrait display height, truncated by the int cast, e.g.
        // 2340 px gives 585 px. The width is MATCH_PARENT with equal left and right margins.
        int height = (int) (DisplayUtils.getPortraitDisplayMetrics(context).heightPixels * DEFAULT_ATTACHMENT_HEIGHT_PERCENT);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        lp.leftMargin = lp.rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        ivImage.setLayoutParams(lp);
        return ivImage;
    }

    private NativeMediaView createNativeMedia() {
        NativeMediaView ivImage = new NativeMediaView(context);
        ivImage.setId(R.id.ivImage);
        int height = (int) (DisplayUtils.getPortraitDisplayMetrics(context).heightPixels * DEFAULT_ATTACHMENT_HEIGHT_PERCENT);
        // Same height rule and margins as the image variant. The left and right edges are also
        // pinned to the parent, and the shared ivImage id keeps the title's constraint working for
        // ads.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.leftToLeft = ConstraintSet.PARENT_ID;
        lp.rightToRight = ConstraintSet.PARENT_ID;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        lp.leftMargin = lp.rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        ivImage.setLayoutParams(lp);
        return ivImage;
    }

    private CardView createCard() {
        CardView playLayout = new CardView(context);
        playLayout.setId(R.id.playView);
        // The card wraps its child's height, so the PlayableView's quarter-display height sets the
        // card's size.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        lp.leftMargin = lp.rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        playLayout.setLayoutParams(lp);
        // Rounded corners with no shadow. preventCornerOverlap(false) adds no inset to keep
        // content out of the corners, and setUseCompatPadding(true) adds the card's inner padding
        // on every API level.
        playLayout.setRadius(ResourceUtils.getPx(R.dimen.feed_linear_vertical_corners));
        playLayout.setPreventCornerOverlap(false);
        playLayout.setCardElevation(0);
        playLayout.setUseCompatPadding(true);

        return playLayout;
    }

    private PlayableView createPlayableView() {
        PlayableView playableView = new PlayableView(context);
        // A black background sits behind the player's content inside the card.
        playableView.setBackgroundColor(Color.BLACK);
        // Computed the same way as the other media heights, so video rows are as tall as image
        // rows, e.g. 480 px on a display 1920 px tall.
        int height = (int) (DisplayUtils.getPortraitDisplayMetrics(context).heightPixels * DEFAULT_ATTACHMENT_HEIGHT_PERCENT);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        playableView.setLayoutParams(lp);
        return playableView;
    }

    private AppCompatTextView createTvTitle() {
        AppCompatTextView tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tvTitle);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // VIDEO rows have no ivImage, so their title hangs from the card's playView id. AD rows
        // reach the NativeMediaView through its ivImage id.
        if (type != VIDEO) {
            lp.topToBottom = R.id.ivImage;
        } else {
            lp.topToBottom = R.id.playView;
        }
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        // The title fills the row width, and only its left and right margins keep it off the
        // edges.
        lp.leftMargin = lp.rightMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        tvTitle.setLayoutParams(lp);
        // At most four lines, ending in an ellipsis. No minimum is set, so a short title takes
        // only the lines it needs.
        tvTitle.setMaxLines(4);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1f);
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // The dimension value is applied as raw pixels because of COMPLEX_UNIT_PX.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_linear_vertical_title_size));
        int color = ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor);
        tvTitle.setTextColor(ContextCompat.getColor(context, color));
        // Right-to-left direction is forced only when Utils.isArabicUi() is true, and only on API
        // 17 and up, where setTextDirection exists.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvTitle;
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView tvName = new AppCompatTextView(context);
        // Width 0 spans from the parent's start to the trailing control, so a long name is cut to
        // one line with an ellipsis.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToBottom = R.id.tvTitle;
        // Start margins need API 17; older releases get the same value as a left margin.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lp.setMarginStart(ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin));
        } else {
            lp.leftMargin = ResourceUtils.getPx(R.dimen.feed_linear_vertical_horizontal_margin);
        }
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        lp.startToStart = ConstraintSet.PARENT_ID;
        // btnAction exists only in AD rows and ivMore only in the others, matching the branch in
        // create().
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
        // A result of 0 leaves the icon untinted, in its drawable's own colors.
        int resColor = ThemeUtils.getColorFromTheme(context, R.attr.feedMoreColor);
        if (resColor != 0) {
            moreView.setColorFilter(resColor);
        }
        int selectableBackground = ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless);
        moreView.setBackgroundResource(selectableBackground);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.endToEnd = ConstraintSet.PARENT_ID;
        // Top and bottom tied to tvName centre the icon on the name line, and its end sits on the
        // parent's end.
        lp.topToTop = R.id.tvName;
        lp.bottomToBottom = R.id.tvName;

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
        // Padding is horizontal only; the height is fixed by the layout params.
        btn.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left),
                0,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right),
                0);
        // Clearing both the View and TextView minimum widths lets a short label shrink the button
        // to its text plus padding.
        btn.setMinimumWidth(0);
        btn.setMinWidth(0);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        lp.endToEnd = ConstraintSet.PARENT_ID;
        // Like the more icon, the button is centred vertically on tvName and held at the parent's
        // end.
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
        btn.setGravity(Gravity.CENTER);
        btn.setAllCaps(true);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        // White capital text over the ad_action_vertical_feed_background drawable; the text size
        // is read as raw pixels.
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.ad_action_vertical_feed_background);
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            btn.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return btn;
    }

    private View createDivider() {
        View divider = new View(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Placed under tvName with the vertical margin, the divider ends the row. Its look and
        // thickness come from the themed feedLinearDivider drawable.
        lp.topToBottom = R.id.tvName;
        lp.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        divider.setLayoutParams(lp);
        int drawable = ThemeUtils.getResourceFromTheme(context, R.attr.feedLinearDivider);
        divider.setBackgroundResource(drawable);
        return divider;
    }

}
