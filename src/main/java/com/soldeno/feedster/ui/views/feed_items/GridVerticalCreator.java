/*
 * Builds a fixed-height feed card view tree in code, shaped by the int type given to the
 * constructor. The constructor calls create(), which asks the private factory methods for each
 * child and places them in one ConstraintLayout inside a CardView. Children find each other only
 * through resource ids set by the factories (ivImage, playView, tvTitle, tvName, btnAction,
 * ivMore). The title sits under the media, the name row sits under the title, and a divider sits
 * under the name. For AD the layout is also wrapped in a NativeAdView. Callers fill the built
 * views in later through the getters.
 */
package com.soldeno.feedster.ui.views.feed_items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class GridVerticalCreator extends BaseCreator {

    /**
     * Fraction of the smallest display width used as the fixed media height; for example 0.25 ×
     * 1080 px gives 270 px, and 1081 px gives 270 after the int cast.
     */
    private final float DEFAULT_ATTACHMENT_HEIGHT_PERCENT = 0.25f;
    protected Context context;

    /**
     * Filled in by create() according to type. AD sets nativeAdView, nativeMediaView and
     * btnAction. VIDEO sets playableView and viewMore. Any other type sets ivImage and viewMore.
     * tvTitle and tvName are set for every type, and the fields that don't apply stay null.
     */
    private NativeAdView nativeAdView;
    private PlayImageView ivImage;
    private PlayableView playableView;
    private NativeMediaView nativeMediaView;
    private AppCompatTextView tvName;
    private AppCompatTextView tvTitle;
    private AppCompatButton btnAction;
    private View viewMore;

    /**
     * Compared against the BaseCreator constants; only AD and VIDEO change the layout, and every
     * other value is built like BASIC.
     */
    protected int type;
    private View baseView;

    /**
     * Builds the whole tree at once; type must be assigned before create() runs, because create()
     * and the title and name factories branch on it.
     */
    public GridVerticalCreator(Context context, int type) {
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
     * Null unless the type is AD.
     */
    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    /**
     * Null for AD and VIDEO.
     */
    public PlayImageView getIvImage() {
        return ivImage;
    }

    /**
     * Only set for VIDEO.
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

    /**
     * Null for AD, which gets btnAction in that slot instead.
     */
    public View getViewMore() {
        return viewMore;
    }

    /**
     * Builds the content layout first and attaches it to the card last. Sibling constraints name
     * resource ids, so any child that is swapped out must keep the id the others point to.
     */
    private View create() {
        CardView card = createBaseCard();
        ConstraintLayout mainLayout = createBaseLayout();

        // The ad media view takes the ivImage id, so the title's topToBottom = ivImage constraint
        // holds for ads as well as images.
        if (type == AD) {
            nativeMediaView = createNativeMedia();
            mainLayout.addView(nativeMediaView);
        } else if (type != VIDEO) {
            ivImage = createPlayImageView();
            mainLayout.addView(ivImage);
        } else {
            // The video view goes inside a plain card that holds the playView id, and the title
            // anchors to that card rather than to the video view itself.
            CardView playCard = createCard();
            playableView = createPlayableView();
            playCard.addView(playableView);
            mainLayout.addView(playCard);
        }

        tvTitle = createTvTitle();
        mainLayout.addView(tvTitle);

        tvName = createTvName();
        mainLayout.addView(tvName);

        // Uses the same AD test as createTvName, whose end constraint points at btnAction or
        // ivMore; the two must stay in step or the name loses its end anchor.
        if (type == AD) {
            btnAction = createButton();
            mainLayout.addView(btnAction);
        } else {
            viewMore = createMoreView();
            mainLayout.addView(viewMore);
        }

        mainLayout.addView(createDivider());

        // For ads a NativeAdView sits between the card and the layout; the returned root is the
        // outer card in both branches.
        if (type == AD) {
            nativeAdView = createNativeAd();
            nativeAdView.addView(mainLayout);
            card.addView(nativeAdView);
        } else card.addView(mainLayout);

        return card;
    }

    /**
     * Outer card sized to match its parent's width and wrap its height, using FrameLayout params
     * so it can carry a top margin.
     */
    private CardView createBaseCard() {
        CardView card = new CardView(context);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, -2);
        cardParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);
        card.setLayoutParams(cardParams);
        card.setRadius(0F);
        card.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        card.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
        ListUtils.setCardCompatPadding(card);
        card.setPreventCornerOverlap(false);
        // Resolves the theme's selectableItemBackground to a drawable and sets it as the
        // foreground, so touch feedback draws over the card's content.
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
     * Content root, coloured from the theme's cardColor attribute: the attribute is resolved to a
     * colour resource id and then to a colour.
     */
    private ConstraintLayout createBaseLayout() {
        ConstraintLayout base = new ConstraintLayout(context);
        base.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        base.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));
        return base;
    }

    /**
     * Pinned to the parent's top at full width with the same computed height as the image and
     * video views, so all three media kinds take the same vertical space.
     */
    private NativeMediaView createNativeMedia() {
        NativeMediaView imageView = new NativeMediaView(context);
        imageView.setId(R.id.ivImage);
        DisplayMetrics metrics = DisplayUtils.getSmallestDisplayMetricsForCurrentOrient(context);
        int height = (int) (DEFAULT_ATTACHMENT_HEIGHT_PERCENT * metrics.widthPixels);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, height);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Same size and anchoring as the ad media view; the false argument is passed straight to
     * PlayImageView.
     */
    private PlayImageView createPlayImageView() {
        PlayImageView imageView = new PlayImageView(context, false);
        imageView.setId(R.id.ivImage);
        DisplayMetrics metrics = DisplayUtils.getSmallestDisplayMetricsForCurrentOrient(context);
        int height = (int) (DEFAULT_ATTACHMENT_HEIGHT_PERCENT * metrics.widthPixels);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, height);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Container card with no elevation or corner radius. Its job is to carry the playView id and
     * sit at the parent's top.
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
     * Only width and height apply here: the parent is the playView card, not the ConstraintLayout,
     * so no constraints are set.
     */
    private PlayableView createPlayableView() {
        PlayableView playableView = new PlayableView(context);

        playableView.setBackgroundColor(Color.BLACK);
        DisplayMetrics metrics = DisplayUtils.getSmallestDisplayMetricsForCurrentOrient(context);
        int height = (int) (DEFAULT_ATTACHMENT_HEIGHT_PERCENT * metrics.widthPixels);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, height);
        playableView.setLayoutParams(params);
        return playableView;
    }

    /**
     * Title text under the media, ellipsized at the end after four lines.
     */
    private AppCompatTextView createTvTitle() {
        AppCompatTextView textView = new AppCompatTextView(context);

        textView.setId(R.id.tvTitle);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
        // Has to match the media branch in create(): VIDEO anchors to the playView card and every
        // other type to the ivImage id.
        if (type != VIDEO) {
            params.topToBottom = R.id.ivImage;
        } else {
            params.topToBottom = R.id.playView;
        }
        params.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        textView.setLayoutParams(params);
        textView.setMaxLines(4);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The extra spacing comes from a dimension and the multiplier is 1, so line spacing is
        // only the added amount.
        textView.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_grid_vertical_text_line_spacing), 1);
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // The dimension is already in pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_grid_vertical_title_size));
        textView.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor)));
        // setTextDirection needs API 17 or newer (above JELLY_BEAN), so older devices keep the
        // default direction even in an Arabic UI.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);

        return textView;
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView textView = new AppCompatTextView(context);

        textView.setId(R.id.tvName);
        // Width 0 means match constraints: the name stretches from the parent's start to the start
        // of the button or the more icon, and is ellipsized to one line inside that space.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, -2);
        params.topToBottom = R.id.tvTitle;
        int leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        // The start margin follows RTL layouts on API 17 and newer; older versions only support a
        // left margin.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            params.setMarginStart(leftMargin);
        } else {
            params.leftMargin = leftMargin;
        }
        params.topMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        // The target id must belong to a sibling that create() actually added for this type.
        if (type == AD) {
            params.endToStart = R.id.btnAction;
        } else params.endToStart = R.id.ivMore;
        textView.setLayoutParams(params);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.bookmarks_name_size));
        textView.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedActionCountColor)));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        return textView;
    }

    private ImageView createMoreView() {
        ImageView more = new ImageView(context);
        more.setId(R.id.ivMore);
        more.setImageResource(R.drawable.ic_feed_more);
        // A zero result from the theme lookup skips the colour filter and leaves the drawable's
        // own colours.
        int moreTint = ThemeUtils.getColorFromTheme(context, R.attr.feedMoreColor);
        if (moreTint != 0) {
            more.setColorFilter(moreTint);
        }
        more.setBackgroundResource(ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless));

        ConstraintLayout.LayoutParams ivMoreParams = new ConstraintLayout.LayoutParams(-2, -2);
        // Pinned to the parent's end and centred vertically on the name row by tying its top and
        // bottom to tvName.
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

    /**
     * Ad call-to-action button placed at the end of the name row.
     */
    private AppCompatButton createButton() {
        AppCompatButton button = new AppCompatButton(context);

        button.setId(R.id.btnAction);
        button.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left), 0,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right), 0);
        // Clears both the View minimum width and the TextView minimum width, so the button can be
        // as narrow as its text plus padding.
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        // Together with tvName's endToStart = btnAction, this links the name and the button to
        // each other horizontally.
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
     * Last view in the vertical sequence. It hangs under tvName, so with wrap_content the card's
     * height ends at the divider.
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
