/*
 * Builds a feed card view tree in code whose media and title heights follow their content instead
 * of a fixed share of the screen. The constructor builds the whole tree through create(), choosing
 * the media child by type: ad media, a PlayImageView, or a PlayableView inside a plain card. Below
 * the media come an ExpandableTextView title, a one-line name, and then either an ad button or a
 * more icon. A divider ends the tree. Children are tied together only by resource ids. Ads get an
 * extra NativeAdView wrapper, and the getters expose whichever parts were built, with the rest
 * left null.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeMediaView;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class LinearAdaptiveCreator extends BaseCreator {

    /**
     * Context used by every factory method to create views and resolve theme attributes.
     */
    protected Context context;

    /**
     * Which of these are non-null depends on type: AD fills nativeAdView, nativeMediaView and
     * btnAction; VIDEO fills playableView and viewMore; other values fill ivImage and viewMore.
     * tvName and tvTitle are always filled.
     */
    private NativeAdView nativeAdView;
    private PlayImageView ivImage;
    private PlayableView playableView;
    private NativeMediaView nativeMediaView;
    private AppCompatTextView tvName;
    private ExpandableTextView tvTitle;
    private AppCompatButton btnAction;
    private View viewMore;

    protected int type;
    private View baseView;

    /**
     * type is stored before create() because create() and the title and name factories read it
     * while building.
     */
    public LinearAdaptiveCreator(Context context, int type) {
        this.context = context;
        this.type = type;
        baseView = create();
    }

    public int getType() {
        return type;
    }

    public View getBaseView() {
        return baseView;
    }

    /**
     * Only set when the type is AD.
     */
    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    /**
     * Stays null for AD and VIDEO items.
     */
    public PlayImageView getIvImage() {
        return ivImage;
    }

    public PlayableView getPlayableView() {
        return playableView;
    }

    public NativeMediaView getNativeMediaView() {
        return nativeMediaView;
    }

    public AppCompatTextView getTvName() {
        return tvName;
    }

    /**
     * Returned as ExpandableTextView, not a plain text view as in the grid builder.
     */
    public ExpandableTextView getTvTitle() {
        return tvTitle;
    }

    public AppCompatButton getBtnAction() {
        return btnAction;
    }

    /**
     * Null for ads, which get btnAction in that position instead.
     */
    public View getViewMore() {
        return viewMore;
    }

    /**
     * Assembles the tree. Swapping out a child requires keeping its id, because the title, name
     * row and divider constraints refer to the ivImage, playView, tvTitle, tvName, btnAction and
     * ivMore ids.
     */
    private View create() {
        CardView card = createBaseCard();
        ConstraintLayout mainLayout = createBaseLayout();

        // The ad media view is given the ivImage id, so the title's ivImage anchor also works for
        // ads.
        if (type == AD) {
            nativeMediaView = createNativeMedia();
            mainLayout.addView(nativeMediaView);
        } else if (type != VIDEO) {
            ivImage = createPlayImageView();
            mainLayout.addView(ivImage);
        } else {
            // The video view is placed inside a card holding the playView id, which is what the
            // title is anchored to for VIDEO.
            CardView playCard = createCard();
            playableView = createPlayableView();
            playCard.addView(playableView);
            mainLayout.addView(playCard);
        }

        tvTitle = createTvTitle();
        mainLayout.addView(tvTitle);

        tvName = createTvName();
        mainLayout.addView(tvName);

        // The choice between button and more icon must agree with createTvName's end constraint,
        // which uses the same AD test.
        if (type == AD) {
            btnAction = createButton();
            mainLayout.addView(btnAction);
        } else {
            viewMore = createMoreView();
            mainLayout.addView(viewMore);
        }

        mainLayout.addView(createDivider());

        // For ads the layout is nested in a NativeAdView before being added to the card; the card
        // is returned in every case.
        if (type == AD) {
            nativeAdView = createNativeAd();
            nativeAdView.addView(mainLayout);
            card.addView(nativeAdView);
        } else card.addView(mainLayout);

        return card;
    }

    /**
     * Outer card: full width with equal left and right margins from the bookmarks dimension, plus
     * a top margin, and rounded, elevated corners.
     */
    private CardView createBaseCard() {
        CardView card = new CardView(context);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, -2);
        cardParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);
        cardParams.leftMargin = cardParams.rightMargin = ResourceUtils.getPx(R.dimen.bookmarks_card_horizontal_margin);

        card.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
        card.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        card.setLayoutParams(cardParams);
        ListUtils.setCardCompatPadding(card);
        card.setPreventCornerOverlap(false);
        // The theme's selectableItemBackground is used as the foreground so pressed-state feedback
        // draws on top of the content.
        card.setForeground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.selectableItemBackground)));
        card.setUseCompatPadding(true);

        return card;
    }

    private NativeAdView createNativeAd() {
        NativeAdView nativeAdView = new NativeAdView(context);
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return nativeAdView;
    }

    /**
     * Root ConstraintLayout; its background colour comes from the cardColor theme attribute.
     */
    private ConstraintLayout createBaseLayout() {
        ConstraintLayout base = new ConstraintLayout(context);
        base.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        base.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));

        return base;
    }

    /**
     * Wraps its content height and is pinned to the parent's top, start and end; the true argument
     * goes straight to PlayImageView.
     */
    private PlayImageView createPlayImageView() {
        PlayImageView view = new PlayImageView(context, true);
        view.setId(R.id.ivImage);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Same anchoring and wrap-content height as the image view, so the ad media takes as much
     * height as its content asks for.
     */
    private NativeMediaView createNativeMedia() {
        NativeMediaView view = new NativeMediaView(context);
        view.setId(R.id.ivImage);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Card with no elevation or radius whose role is to hold the playView id at the top of the
     * layout.
     */
    private CardView createCard() {
        CardView card = new CardView(context);

        card.setId(R.id.playView);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        card.setLayoutParams(params);
        card.setPreventCornerOverlap(false);
        card.setCardElevation(0);
        card.setRadius(0);

        return card;
    }

    /**
     * Only width and height matter, since the parent is the playView card; the height wraps the
     * video view's content.
     */
    private PlayableView createPlayableView() {
        PlayableView playableView = new PlayableView(context);

        playableView.setBackgroundColor(Color.BLACK);
        playableView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        return playableView;
    }

    /**
     * Title placed under the media and rendered by ExpandableTextView.
     */
    private ExpandableTextView createTvTitle() {
        // One above the stored preference, so a stored 14 becomes 15. It is passed to the
        // ExpandableTextView constructor together with the literal 3 and boolean flags, which that
        // class interprets.
        int updatedTextSize = PreferenceManager.getInstance().getTextSize() + 1;
        ExpandableTextView view = new ExpandableTextView(context, true, false, false,
                3, updatedTextSize, false, false);

        view.setId(R.id.tvTitle);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
        // Must agree with the media branch in create(): VIDEO anchors to playView and every other
        // type to ivImage.
        if (type != VIDEO) {
            params.topToBottom = R.id.ivImage;
        } else {
            params.topToBottom = R.id.playView;
        }
        params.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_margin_top);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        view.setLayoutParams(params);

        // Divides the pixel dimension by display density to get a density-independent number; for
        // example 48 px at density 3.0 gives 16.
        view.setTextSize(ResourceUtils.getFloat(R.dimen.bookmarks_title_size) / DisplayUtils.getDisplayMetrics(context).density);
        view.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedMessageColor)));
        view.setMoreColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.bookmarksTitleMoreColor)));

        return view;
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView textView = new AppCompatTextView(context);

        textView.setId(R.id.tvName);
        // Width 0 is a match-constraints width: the name fills the space from the parent's start
        // to the start of the button or the icon, in one ellipsized line.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, -2);
        params.topToBottom = R.id.tvTitle;
        int leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        // The start margin respects RTL on API 17 and above; before that only a left margin
        // exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            params.setMarginStart(leftMargin);
        } else {
            params.leftMargin = leftMargin;
        }
        // Uses the same top gap as the title so the name row sits as far below the title as the
        // title sits below the media.
        params.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_margin_top);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        // The referenced id must belong to a sibling that create() added for the same type.
        if (type == AD) {
            params.endToStart = R.id.btnAction;
        } else params.endToStart = R.id.ivMore;
        textView.setLayoutParams(params);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.bookmarks_name_size));
        textView.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedActionCountColor)));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Forced RTL applies only in an Arabic UI on API 17 and above, where setTextDirection
        // exists.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        return textView;
    }

    private ImageView createMoreView() {
        ImageView more = new ImageView(context);
        more.setId(R.id.ivMore);
        more.setImageResource(R.drawable.ic_feed_more);
        // A zero colour from the theme skips the filter, so the icon keeps its own colours.
        int moreTint = ThemeUtils.getColorFromTheme(context, R.attr.feedMoreColor);
        if (moreTint != 0) {
            more.setColorFilter(moreTint);
        }
        more.setBackgroundResource(ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless));

        ConstraintLayout.LayoutParams ivMoreParams = new ConstraintLayout.LayoutParams(-2, -2);
        // Sits at the parent's end and is centred vertically on the name through its top and
        // bottom constraints on tvName.
        ivMoreParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        ivMoreParams.topToTop = R.id.tvName;
        ivMoreParams.bottomToBottom = R.id.tvName;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            ivMoreParams.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_grid_vertical_more_margin_right));
        } else {
            ivMoreParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_grid_vertical_more_margin_right);
        }
        more.setLayoutParams(ivMoreParams);

        return more;
    }

    private AppCompatButton createButton() {
        AppCompatButton button = new AppCompatButton(context);

        button.setId(R.id.btnAction);
        button.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left), 0,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right), 0);
        // Both minimum widths are cleared so the button shrinks to its text plus the horizontal
        // padding.
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        // Linked both ways with tvName, whose endToStart points at this button, so the two share
        // the name row.
        params.startToEnd = R.id.tvName;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = R.id.tvName;
        params.bottomToBottom = R.id.tvName;
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.ad_action_vertical_feed_background);
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            button.setTextDirection(View.TEXT_DIRECTION_RTL);

        return button;
    }

    /**
     * Final view in the tree. Anchored under tvName, it marks where the wrap-content layout's
     * height ends.
     */
    private View createDivider() {
        View divider = new View(context);
        ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(-1, -2);
        dividerParams.topToBottom = R.id.tvName;
        dividerParams.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(ThemeUtils.getResourceFromTheme(context, R.attr.feedLinearDivider));

        return divider;
    }
}
