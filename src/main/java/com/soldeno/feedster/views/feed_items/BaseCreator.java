/*
 * Abstract builder for one feed item's view hierarchy. The constructor stores the flags and
 * immediately calls create. For non-detailed items create wraps the subclass's createFeedContent
 * in a CardView styled by the feed list view preference; for detailed items it returns the content
 * directly. Subclasses assemble their content from the protected helpers, which store key views in
 * fields for later binding. Layout choices depend on the feed list view and social name style
 * preferences, tablet mode, Arabic UI, and a socialType of -1 meaning "no network". Subclass
 * overrides run during super(), so they may rely only on context and the flags.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialResourcesManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.AvatarView;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.LinkView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public abstract class BaseCreator {

    /**
     * Root view produced by create in the constructor: a CardView, or the bare content when
     * detailed.
     */
    private View baseView;
    /**
     * Assigned only when the title row is built; stays null when createBaseFeedContent skips it.
     */
    private TextView tvSocialTitle;
    /**
     * Stays null unless a subclass calls createLinkCard.
     */
    private LinkView linkView;
    protected Context context;
    protected boolean isDetailed, isStandart, withParentPost;

    /**
     * Filled by createSocialTitle or by createUserInfo. For the same socialType on a non-detailed
     * item their conditions exclude each other, so at most one of them fills it. It stays null for
     * socialType -1 and for detailed items.
     */
    protected View viewMore;
    protected AvatarView avatarView;
    protected TextView tvName, tvDate;

    protected BaseCreator(Context context, boolean isDetailed, boolean isStandart, boolean withParentPost) {
        this.context = context;
        this.isDetailed = isDetailed;
        this.isStandart = isStandart;
        this.withParentPost = withParentPost;
        // Runs before the subclass constructor body, so subclass fields assigned from the
        // overridden factories must not have initializers, or they would be reset afterwards.
        baseView = create(isDetailed);
    }

    public boolean isStandart() {
        return isStandart;
    }

    public boolean isWithParentPost() {
        return withParentPost;
    }

    public boolean isNonLightGrid() {
        // False only when the feed list view preference is 1 on a non-tablet, non-detailed item.
        // Then the avatar is left out and the content gets no bottom padding.
        return PreferenceManager.getInstance().getFeedListView() != 1 || Utils.isTablet() || isDetailed;
    }

    public boolean isIconStyle() {
        // Icon style is name style 2, and it is never used for detailed items.
        return PreferenceManager.getInstance().getSocialNameStyle() == 2 && !isDetailed;
    }

    public View getBaseView() {
        return baseView;
    }

    public TextView getTvSocialTitle() {
        return tvSocialTitle;
    }

    public View getViewMore() {
        return viewMore;
    }

    public AvatarView getAvatarView() {
        return avatarView;
    }

    public TextView getTvName() {
        return tvName;
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public LinkView getLinkView() {
        return linkView;
    }

    protected View create(boolean isDetailed) {
        View view;
        if (!isDetailed) {
            // The card is created and styled first, then the content is added as its only child.
            CardView cardView = createCard();
            view = cardView;
            cardView.addView(createFeedContent());
        } else {
            view = createFeedContent();
        }
        return view;
    }

    protected CardView createCard() {
        CardView cardView = new CardView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);

        // Starts square; only list view modes 0 and 1 round it, and any other preference value
        // keeps it square with no horizontal margins.
        cardView.setRadius(0);
        if (PreferenceManager.getInstance().getFeedListView() == 0) {
            int horizMargin;
            if (Utils.isTablet()) {
                horizMargin = ResourceUtils.getPx(R.dimen.feed_card_horizontal_margin);
                cardView.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
                ListUtils.setCardCompatPadding(cardView);
            } else
                horizMargin = -ListUtils.setCardCompatPadding(cardView);
            layoutParams.leftMargin = horizMargin;
            layoutParams.rightMargin = horizMargin;
        } else if (PreferenceManager.getInstance().getFeedListView() == 1) {
            cardView.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
            ListUtils.setCardCompatPadding(cardView);
        }

        cardView.setPreventCornerOverlap(false);
        cardView.setLayoutParams(layoutParams);
        // Foreground is the theme's selectableItemBackground, so the whole card shows touch
        // feedback over its content.
        cardView.setForeground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.selectableItemBackground)));
        cardView.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        // Compat padding is turned on for every mode, after the per-mode setup above.
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    public abstract View createFeedContent();

    protected LinearLayout createBaseFeedContent(int textColor, int textRes, int socialType) {
        LinearLayout llFeedContent = new LinearLayout(context);
        llFeedContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llFeedContent.setId(R.id.llFeedContent);
        llFeedContent.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding only when isNonLightGrid; otherwise the content ends flush with the card.
        llFeedContent.setPadding(0, ResourceUtils.getPx(R.dimen.feed_padding_top), 0, (isNonLightGrid() ? ResourceUtils.getPx(R.dimen.feed_padding_bottom) : 0));
        llFeedContent.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));
        // The title row is skipped only for a real network shown in icon style in a non-detailed
        // item. In that case the network icon moves into the date line and the more view moves
        // into the user info row.
        if (PreferenceManager.getInstance().getSocialNameStyle() != 2 || socialType == -1 || isDetailed)
            llFeedContent.addView(createSocialTitle(textColor, textRes, socialType));
        return llFeedContent;
    }

    private RelativeLayout createSocialTitle(int textColor, int textRes, int socialType) {
        RelativeLayout rlSocialTitle = new RelativeLayout(context);
        rlSocialTitle.setId(R.id.rlSocialTitle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMarginStart/End exist only from API 17. The left/right margins below are set anyway
        // so older devices get the same spacing, and on newer ones the start/end values win once
        // resolved.
        if (Build.VERSION.SDK_INT > 16) {
            layoutParams.setMarginStart(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
            layoutParams.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_more_margin_right));
        }
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_more_margin_right);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_initials_margin_top);
        rlSocialTitle.setLayoutParams(layoutParams);

        tvSocialTitle = createTvSocialTitle(textColor, textRes);
        // The network icon goes beside the title only for name style 0 with a real network, or in
        // detailed view. For example, an ad (-1) in a card gets a plain text title.
        if ((PreferenceManager.getInstance().getSocialNameStyle() == 0 && socialType != -1) || isDetailed) {
            // 7 dp converted to pixels with the current display metrics.
            tvSocialTitle.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics()));
            // In Arabic UI the icon is placed on the right, after the text, instead of on the
            // left.
            if (Utils.isArabicUi()) {
                tvSocialTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, SocialResourcesManager.getSocialSmallIconId(socialType)), null);
            } else {
                tvSocialTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, SocialResourcesManager.getSocialSmallIconId(socialType)), null, null, null);
            }
        }
        rlSocialTitle.addView(tvSocialTitle);

        // Only a real network in a non-detailed item gets the overflow "more" button in the title
        // row.
        if (socialType != -1 && !isDetailed)
            rlSocialTitle.addView(viewMore = createMoreView());

        return rlSocialTitle;
    }

    private TextView createTvSocialTitle(int textColor, int textRes) {
        TextView tvSocialTitle = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvSocialTitle.setLayoutParams(layoutParams);

        tvSocialTitle.setId(R.id.tvSocialTitle);
        tvSocialTitle.setTextColor(textColor);
        // The dimen is read as a pixel float, so the size is applied in PX units rather than SP.
        tvSocialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_type_size));
        tvSocialTitle.setText(textRes);

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16)
            tvSocialTitle.setTextDirection(View.TEXT_DIRECTION_RTL);

        return tvSocialTitle;
    }

    protected ImageView createMoreView() {
        ImageView ivMore = new ImageView(context);
        ivMore.setId(R.id.ivMore);
        ivMore.setImageResource(R.drawable.ic_feed_more);
        int color = ThemeUtils.getColorFromTheme(context, R.attr.feedMoreColor);
        // A theme colour of 0 is taken to mean "not set", so the icon keeps its own colours
        // untinted.
        if (color != 0)
            ivMore.setColorFilter(color);
        ivMore.setBackgroundResource(ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the left edge in Arabic UI and the right edge otherwise, opposite to where the
        // title text starts.
        if (Utils.isArabicUi())
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivMore.setLayoutParams(params);

        return ivMore;
    }

    protected LinearLayout createUserInfo(int socialType) {
        LinearLayout llUserInfo = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same start/end plus left/right margin pairing as the title row, for the same API 17
        // reason.
        if (Build.VERSION.SDK_INT > 16) {
            layoutParams.setMarginStart(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
            layoutParams.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_more_margin_right));
        }
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_more_margin_right);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_initials_margin_bottom);

        llUserInfo.setLayoutParams(layoutParams);
        llUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        // The avatar field stays null when isNonLightGrid is false, so callers binding it must
        // check for null.
        if (isNonLightGrid())
            llUserInfo.addView(avatarView = createAvatar());
        // Subclass hook that supplies the name/date block; in icon style the more view is appended
        // into it below.
        ViewGroup rlUserInfo = createRlUserInfo();

        if (isIconStyle() && socialType != -1) {
            rlUserInfo.addView(viewMore = createMoreView());
        }

        llUserInfo.addView(rlUserInfo);

        return llUserInfo;
    }

    public abstract int getSocialType();

    public abstract ViewGroup createRlUserInfo();

    protected AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_avatar_width), ResourceUtils.getPx(R.dimen.feed_avatar_height));
        // The gap goes on whichever side faces the name: left in Arabic UI, right otherwise.
        if (Utils.isArabicUi())
            layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        else
            layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        avatarView.setLayoutParams(layoutParams);
        avatarView.setId(R.id.avatarView);
        return avatarView;
    }

    protected TextView createTvName() {
        TextView tvName = new TextView(context);
        tvName.setId(R.id.tvName);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In icon style with a network other than -1 or 4, the name is anchored to the parent edge
        // and ends at ivMore, so a long name is cut with an ellipsis before the more button.
        if (isIconStyle() && getSocialType() != -1 && getSocialType() != 4) {
            if (Utils.isArabicUi()) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivMore);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ivMore);
            }
        }
        tvName.setLayoutParams(layoutParams);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedNameColor)));
        // Medium-weight sans-serif set by family name rather than a bold style.
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16)
            tvName.setTextDirection(View.TEXT_DIRECTION_RTL);
        return tvName;
    }

    protected TextView createTvDate() {
        TextView tvDate = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed under the view with id tvName, so it depends on createTvName having set that id
        // in the same RelativeLayout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvName);
        tvDate.setLayoutParams(layoutParams);
        tvDate.setId(R.id.tvDate);
        tvDate.setEllipsize(TextUtils.TruncateAt.END);
        tvDate.setMaxLines(1);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        tvDate.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedDateColor)));

        // Mirrors the skipped title row: in icon style, a non-detailed item with a network shows a
        // tiny network icon after the date, on the right in LTR and on the left in Arabic UI.
        if (PreferenceManager.getInstance().getSocialNameStyle() == 2 && getSocialType() != -1 && !isDetailed) {
            if (Utils.isArabicUi()) {
                tvDate.setCompoundDrawablesWithIntrinsicBounds(SocialResourcesManager.getSocialTinyIcon(getSocialType(), context), null, null, null);
            } else {
                tvDate.setCompoundDrawablesWithIntrinsicBounds(null, null, SocialResourcesManager.getSocialTinyIcon(getSocialType(), context), null);
            }
        }

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16)
            tvDate.setTextDirection(View.TEXT_DIRECTION_RTL);

        return tvDate;
    }

    protected ExpandableTextView createExpandableText(int marginTop, Boolean linkifyHtml) {
        ExpandableTextView expandableTextView = new ExpandableTextView(context, isNonLightGrid(), linkifyHtml, true, 4);
        expandableTextView.setId(R.id.tvMessage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is the "keep default" sentinel, leaving the top margin at 0.
        if (marginTop != -1)
            layoutParams.topMargin = marginTop;
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_message_margin_bottom);
        expandableTextView.setLayoutParams(layoutParams);
        // setTextSize(float) takes SP, so the pixel dimen is divided by density. For example, 42
        // px at density 3 becomes 14 sp, which matches the name size only when the font scale is
        // 1.
        expandableTextView.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) / DisplayUtils.getDisplayMetrics(context).density);
        expandableTextView.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedMessageColor)));
        // The "more" link uses the theme's link colour normally and the bookmarks colour in read
        // mode.
        if (!PreferenceManager.getInstance().isReadMode())
            expandableTextView.setMoreColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.textColorLink)));
        else
            expandableTextView.setMoreColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.bookmarksTitleMoreColor)));
        return expandableTextView;
    }

    protected ExpandableAttachmentsView createExpandableAttachments() {
        ExpandableAttachmentsView attachmentsView = new ExpandableAttachmentsView(context, isDetailed);
        attachmentsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        attachmentsView.setGravity(Gravity.CENTER_HORIZONTAL);
        attachmentsView.setId(R.id.glExpandableAttachments);
        // Starts hidden; it takes no space until someone makes it visible.
        attachmentsView.setVisibility(View.GONE);
        return attachmentsView;
    }

    protected CardView createLinkCard() {
        CardView cardView = new CardView(context);
        cardView.setId(R.id.linkCard);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_top);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        cardView.setLayoutParams(layoutParams);
        cardView.setCardElevation(ResourceUtils.getFloat(R.dimen.feed_link_card_elevation));
        cardView.setRadius(ResourceUtils.getFloat(R.dimen.feed_link_corner_radius));
        // Stores the inner LinkView in the field returned by getLinkView.
        cardView.addView(linkView = createLinkView());
        return cardView;
    }

    private LinkView createLinkView() {
        LinkView linkView = new LinkView(context);
        linkView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linkView.setId(R.id.linkView);
        // Uses the lighter card colour so the link preview stands out from the item's cardColor
        // background.
        linkView.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColorLight)));
        return linkView;
    }

}
