/*
 * Builds feed item views in code, without XML. The constructor stores its options and at once
 * builds the whole tree through create. As a result, subclass hooks run before the subclass
 * constructor body: createFeedContent, createRlUserInfo, createAvatar and getSocialType. The
 * helper factories do double duty. They return views and also store key ones in fields such as
 * tvName, viewMore, avatarView, tvSocialTitle and linkView, which getters expose for binding.
 * Layout choices depend on the social name style preference (0 or 2), read mode, grid feed style,
 * tablet and Arabic UI, isDetailed, and the social type. -1 means a non-social item.
 */
package com.soldeno.feedster.ui.views.feed_items.base;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.appodeal.ads.NativeIconView;
import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.views.AvatarView;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.LinkView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.BaseCreator;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public abstract class BaseDefaultCreator extends BaseCreator {
    protected Context context;
    /**
     * Detailed items have no card wrapper, always show a social icon on the title, never get a
     * more view, and count as non-light-grid.
     */
    protected boolean isDetailed = false;
    protected int type;
    protected boolean withParentPost;
    protected LinearLayout llFeedContent;
    /**
     * Built once in the constructor. It is the card, or the bare content when the item is
     * detailed.
     */
    private View baseView;
    private AppCompatTextView tvSocialTitle;
    /**
     * Stays null when no more icon is created, as for detailed items or social type -1.
     */
    protected View viewMore;
    /**
     * Holds whatever createAvatar returned. It is null when isNonLightGrid was false at build
     * time.
     */
    protected View avatarView;
    protected AppCompatTextView tvName;
    protected AppCompatTextView tvDate;
    private LinkView linkView;

    protected BaseDefaultCreator(Context context, boolean isDetailed, int type, boolean withParentPost) {
        this.context = context;
        this.isDetailed = isDetailed;
        this.type = type;
        this.withParentPost = withParentPost;
        // This runs after the fields above are set, because create and the hooks read isDetailed
        // and context. Subclass fields with initializers would be reset after this call returns.
        baseView = create(isDetailed);
    }

    public int getType() {
        return type;
    }

    public boolean isWithParentPost() {
        return withParentPost;
    }

    public boolean isNonLightGrid() {
        // False only for a non-detailed item on a phone in grid style, the light grid. In that
        // case no avatar is built and the message view gets false.
        return !ListUtils.isGridFeedStyle() || Utils.isTablet() || isDetailed;
    }

    public boolean isIconStyle() {
        // Icon style means social name style 2 on a non-detailed item. The more icon then moves
        // into the user info row and the social icon moves onto the date.
        return PreferenceManager.getInstance().getSocialNameStyle() == 2 && !isDetailed;
    }

    @Override
    public View getBaseView() {
        return baseView;
    }

    public LinearLayout getLlFeedContent() {
        return llFeedContent;
    }

    public AppCompatTextView getTvSocialTitle() {
        return tvSocialTitle;
    }

    @Override
    public View getViewMore() {
        return viewMore;
    }

    public AvatarView getAvatarView() {
        // Both getters cast the same field, so only the one matching createAvatar's return type
        // succeeds. Both return null when no avatar was built.
        return (AvatarView) avatarView;
    }

    public NativeIconView getNativeIconView() {
        return (NativeIconView) avatarView;
    }

    public AppCompatTextView getTvName() {
        return tvName;
    }

    public AppCompatTextView getTvDate() {
        return tvDate;
    }

    public LinkView getLinkView() {
        return linkView;
    }

    protected View create(boolean isDetailed) {
        // Feed list items get a card around the content, while detailed items return the content
        // view directly.
        if (!isDetailed) {
            CardView cardView = createCard();
            cardView.addView(createFeedContent());
            return cardView;
        } else {
            return createFeedContent();
        }
    }

    protected CardView createCard() {
        final CardView card = new CardView(context);
        final FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);
        // The radius starts at 0 and is only raised for tablets in list style or for any grid
        // style.
        card.setRadius(0L);
        card.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        if (!ListUtils.isGridFeedStyle()) {
            int horizontalMargin;
            if (Utils.isTablet()) {
                horizontalMargin = ResourceUtils.getPx(R.dimen.feed_card_horizontal_margin);
                card.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
                ListUtils.setCardCompatPadding(card);
            } else {
                // On list-style phones, the horizontal margin is the negative of the value
                // setCardCompatPadding returns. This offsets the card sideways by that amount on
                // both sides.
                horizontalMargin = -ListUtils.setCardCompatPadding(card);
            }
            cardParams.leftMargin = horizontalMargin;
            cardParams.rightMargin = horizontalMargin;
        } else if (ListUtils.isGridFeedStyle()) {
            card.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
            ListUtils.setCardCompatPadding(card);
        }
        card.setPreventCornerOverlap(false);

        card.setLayoutParams(cardParams);
        // The theme's selectableItemBackground is used as the foreground, so touch feedback draws
        // over the card content.
        card.setForeground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.selectableItemBackground)));
        card.setUseCompatPadding(true);
        return card;
    }

    public abstract View createFeedContent();

    protected LinearLayout createBaseFeedContent(final int color, final int socialName, @SocialResources.Social final int socialType) {
        final LinearLayout llFeedContent = new LinearLayout(context);
        llFeedContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llFeedContent.setId(R.id.llFeedContent);
        llFeedContent.setOrientation(LinearLayout.VERTICAL);
        int paddingBottom = 0;
        // Bottom padding is only added for social type 3 on non-light-grid items. Every other case
        // gets 0.
        if (isNonLightGrid() && socialType == 3) {
            paddingBottom = ResourceUtils.getPx(R.dimen.feed_padding_bottom);
        }
        llFeedContent.setPadding(0, ResourceUtils.getPx(R.dimen.feed_padding_top), 0, paddingBottom);
        llFeedContent.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));
        // The title row is skipped only in icon style (style 2, not detailed) for a real social
        // type. For example, style 2 with social type 3 in the feed has no title row, and
        // createTvDate and createUserInfo show the icon and more view instead.
        if (PreferenceManager.getInstance().getSocialNameStyle() != 2 || socialType == -1 || isDetailed) {
            llFeedContent.addView(createSocialTitle(color, socialName, socialType));
        }
        return llFeedContent;
    }

    private RelativeLayout createSocialTitle(final int color,
                                             final int socialName,
                                             @SocialResources.Social final int socialType) {
        final RelativeLayout rlSocialTitle = new RelativeLayout(context);
        rlSocialTitle.setId(R.id.rlSocialTitle);

        final LinearLayout.LayoutParams rlSocialTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The start and end margins need API 17. The left and right margins below are also set, so
        // older devices get the same spacing.
        if (Build.VERSION.SDK_INT > 16) {
            rlSocialTitleParams.setMarginStart(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
            rlSocialTitleParams.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_more_margin_right));
        }
        rlSocialTitleParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        rlSocialTitleParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_more_margin_right);
        rlSocialTitleParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_initials_margin_top);
        rlSocialTitle.setLayoutParams(rlSocialTitleParams);

        tvSocialTitle = createTvSocialTitle(color, socialName);

        // A social icon goes on the title when style 0 is used with a real social type, or always
        // when the item is detailed. For -1, only detailed items get an icon.
        if ((PreferenceManager.getInstance().getSocialNameStyle() == 0
                && socialType != -1)
                || isDetailed) {
            // This converts 7 dp to pixels for the current screen. For example, at density 2.0 the
            // gap is 14 px.
            tvSocialTitle.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics()));
            if (Utils.isArabicUi()) {
                // In the Arabic UI the icon is placed after the text, on the right. Otherwise it
                // goes before the text, on the left.
                tvSocialTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, SocialResources.getSocialSmallIconId(socialType)), null);
            } else {
                tvSocialTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, SocialResources.getSocialSmallIconId(socialType)), null, null, null);
            }
        }
        rlSocialTitle.addView(tvSocialTitle);

        // When createBaseFeedContent and createUserInfo get the same social type, only one of them
        // builds viewMore. This path needs the title row, and createUserInfo's path needs icon
        // style, which suppresses the row.
        if (socialType != -1 && !isDetailed) {
            // more
            viewMore = createMoreView();
            rlSocialTitle.addView(viewMore);

        }
        return rlSocialTitle;
    }

    private AppCompatTextView createTvSocialTitle(final int color, final int socialName) {
        final AppCompatTextView tvSocialTitle = new AppCompatTextView(context);
        tvSocialTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvSocialTitle.setId(R.id.tvSocialTitle);
        tvSocialTitle.setTextColor(color);
        tvSocialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_type_size));
        // socialName is a string resource id, so the int overload of setText is used.
        tvSocialTitle.setText(socialName);
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvSocialTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvSocialTitle;
    }

    protected ImageView createMoreView() {
        final ImageView ivMore = new ImageView(context);
        ivMore.setId(R.id.ivMore);
        ivMore.setImageResource(R.drawable.ic_feed_more);
        final int feedMoreColor = ThemeUtils.getColorFromTheme(context, R.attr.feedMoreColor);
        // A zero color from the theme leaves the icon's own colors untouched.
        if (feedMoreColor != 0) {
            ivMore.setColorFilter(feedMoreColor);
        }
        ivMore.setBackgroundResource(ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless));
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The more icon is pinned to the side away from where text starts: left in the Arabic UI,
        // right otherwise.
        if (Utils.isArabicUi()) {
            moreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        ivMore.setLayoutParams(moreParams);
        return ivMore;
    }

    protected LinearLayout createUserInfo(@SocialResources.Social int socialType) {
        final LinearLayout llUserInfo = new LinearLayout(context);
        final LinearLayout.LayoutParams rlUserInfoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT > 16) {
            rlUserInfoParams.setMarginStart(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
            rlUserInfoParams.setMarginEnd(ResourceUtils.getPx(R.dimen.feed_more_margin_right));
        }
        rlUserInfoParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        rlUserInfoParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_more_margin_right);
        rlUserInfoParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_initials_margin_bottom);
        llUserInfo.setLayoutParams(rlUserInfoParams);
        llUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        // Light-grid items get no avatar, and avatarView keeps its previous value, null after
        // construction.
        if (isNonLightGrid()) {
            avatarView = createAvatar();
            llUserInfo.addView(avatarView);
        }

        ViewGroup rlUserInfo = createRlUserInfo();
        // In icon style the more view is appended to the subclass's name container, not the title
        // row.
        if (isIconStyle() && socialType != -1) {
            // more
            viewMore = createMoreView();
            rlUserInfo.addView(viewMore);
        }

        llUserInfo.addView(rlUserInfo);
        return llUserInfo;
    }

    public abstract ViewGroup createRlUserInfo();

    @SocialResources.Social
    public abstract int getSocialType();

    protected View createAvatar() {
        final AvatarView avatar = new AvatarView(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_avatar_width), ResourceUtils.getPx(R.dimen.feed_avatar_height));
        if (Utils.isArabicUi()) {
            params.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        } else {
            params.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        }
        avatar.setLayoutParams(params);
        avatar.setId(R.id.avatarView);
        return avatar;
    }

    protected AppCompatTextView createTvName() {
        final AppCompatTextView tvName = new AppCompatTextView(context);
        tvName.setId(R.id.tvName);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getSocialType runs during construction, so an override must not depend on subclass field
        // values. Types -1 and 4 are excluded, and for the rest the rules keep the name off the
        // more icon. These rules only take effect when the parent is a RelativeLayout.
        if (isIconStyle() && getSocialType() != -1 && getSocialType() != 4) {
            if (Utils.isArabicUi()) {
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivMore);
            } else {
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nameParams.addRule(RelativeLayout.LEFT_OF, R.id.ivMore);
            }
        }
        tvName.setLayoutParams(nameParams);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedNameColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvName;
    }

    protected AppCompatTextView createTvDate() {
        final AppCompatTextView tvDate = new AppCompatTextView(context);
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The date is positioned below tvName by id, which only applies when both sit in the same
        // RelativeLayout.
        dateParams.addRule(RelativeLayout.BELOW, R.id.tvName);
        tvDate.setLayoutParams(dateParams);
        tvDate.setId(R.id.tvDate);
        tvDate.setEllipsize(TextUtils.TruncateAt.END);
        tvDate.setMaxLines(1);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        tvDate.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedDateColor)));

        // This uses the same icon-style condition as createBaseFeedContent, so the social icon
        // moves onto the date exactly when the title row was dropped.
        if (PreferenceManager.getInstance().getSocialNameStyle() == 2 && getSocialType() != -1 && !isDetailed) {
            if (Utils.isArabicUi()) {
                tvDate.setCompoundDrawablesWithIntrinsicBounds(SocialResources.getSocialTinyIcon(getSocialType(), context), null, null, null);
            } else {
                tvDate.setCompoundDrawablesWithIntrinsicBounds(null, null, SocialResources.getSocialTinyIcon(getSocialType(), context), null);
            }
        }

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvDate.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvDate;
    }

    protected ExpandableTextView createExpandableText(int marginTop, Boolean linkType) {
        final ExpandableTextView tvMessage = new ExpandableTextView(context, isNonLightGrid(), linkType, true, 4);
        tvMessage.setId(R.id.tvMessage);
        final LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is the value meaning no top margin. Any other value is applied as pixels.
        if (marginTop != -1) {
            messageParams.topMargin = marginTop;
        }
        messageParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        messageParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        messageParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_message_margin_bottom);
        tvMessage.setLayoutParams(messageParams);
        // The pixel size from ResourceUtils.getFloat, which createTvName applies as pixels, is
        // divided by density. setTextSize(float) then treats the result as sp. For example, 32 px
        // at density 2.0 becomes 16.
        tvMessage.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) / DisplayUtils.getDisplayMetrics(context).density);
        tvMessage.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedMessageColor)));

        // more text
        if (!PreferenceManager.getInstance().isReadMode()) {
            tvMessage.setMoreColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.textColorLink)));
        } else {
            tvMessage.setMoreColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.bookmarksTitleMoreColor)));
        }
        return tvMessage;
    }

    protected ExpandableAttachmentsView createExpandableAttachments() {
        final ExpandableAttachmentsView glAttachments = new ExpandableAttachmentsView(context, isDetailed);
        final LinearLayout.LayoutParams glAttachParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        glAttachments.setLayoutParams(glAttachParams);
        glAttachments.setGravity(Gravity.CENTER_HORIZONTAL);
        glAttachments.setId(R.id.glExpandableAttachments);
        // The attachments view starts hidden and takes no space until something makes it visible.
        glAttachments.setVisibility(View.GONE);
        return glAttachments;
    }

    protected PlayableView createGifView() {
        final PlayableView gifView = new PlayableView(context);
        gifView.setBackgroundColor(Color.BLACK);
        final LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gifView.setLayoutParams(gifParams);
        return gifView;
    }

    protected CardView createLinkCard() {
        final CardView cardView = new CardView(context);
        cardView.setId(R.id.linkCard);
        final LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        cardParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        cardParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_top);
        cardParams.bottomMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        cardView.setLayoutParams(cardParams);
        cardView.setCardElevation(ResourceUtils.getFloat(R.dimen.feed_link_card_elevation));
        cardView.setRadius(ResourceUtils.getFloat(R.dimen.feed_link_corner_radius));

        // linkView is stored here, so getLinkView returns null unless a subclass built a link
        // card.
        linkView = createLinkView();

        cardView.addView(linkView);
        return cardView;
    }

    private LinkView createLinkView() {
        final LinkView linkView = new LinkView(context);
        linkView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linkView.setId(R.id.linkView);
        // The link preview uses the theme's lighter card color so that it stands apart from the
        // item background set in createBaseFeedContent.
        linkView.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColorLight)));
        return linkView;
    }

}
