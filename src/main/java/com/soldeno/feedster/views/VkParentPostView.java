/*
 * Builds, entirely in code, a vertical block that shows a reposted parent post: a divider, an
 * author row with an optional avatar, name and date, an expandable message, an attachments grid
 * and a link card. The constructor creates every child once and keeps a reference to each.
 * setParentPost then fills them from a FeedItem and sets the message, attachments and link
 * sections to VISIBLE or GONE, so one instance can be rebound to another item. The full-view flag
 * is fixed at construction: it decides whether an avatar exists and is passed on to the message
 * and attachments views. clearImage hands the Glide manager to the image-holding children.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class VkParentPostView extends LinearLayout {

    private AvatarView parentAvatarView;
    private TextView tvParentName;
    private TextView tvParentDate;
    private ExpandableTextView tvParentMessage;
    private ExpandableAttachmentsView expandableAttachmentsView;
    /**
     * Only stored by setAttachmentsClickListener and handed to the attachments view inside
     * setParentPost, so a listener set after binding takes effect at the next bind.
     */
    private IAttachmentsView iAttachmentsView;
    private View actionDivider;
    private CardView cardLink;
    private LinkView linkView;
    /**
     * Fixed for the view's lifetime; when false no avatar is built and parentAvatarView stays
     * null.
     */
    private boolean isFullView;

    /**
     * linkifyHtml may be null; it is passed unchanged to ExpandableTextView.
     */
    public VkParentPostView(Context context, boolean isFullView, Boolean linkifyHtml) {
        super(context);
        init(null, isFullView, linkifyHtml);
    }

    /**
     * Constructors used from layout XML always build the full view with a null linkifyHtml.
     */
    public VkParentPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null);
    }

    public VkParentPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true, null);
    }

    private void init(AttributeSet attrs, boolean isFullView, Boolean linkifyHtml) {

        // Must be assigned before createUserInfo and createExpandableText, which read the field
        // rather than a parameter.
        this.isFullView = isFullView;

        // Each create method adds its own view, so this call order is the top-to-bottom order of
        // the vertical layout: divider, author row, message, attachments, link card.
        actionDivider = createDividerView();
        createUserInfo();
        tvParentMessage = createExpandableText(linkifyHtml);
        expandableAttachmentsView = createExpandableAttachments(isFullView);
        cardLink = createLinkCard();

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Full-width line whose height is a dimension resource and whose colour comes from the
     * feedParentDividerColor theme attribute; it stays visible until setDividerVisible(false).
     */
    private View createDividerView() {

        View view = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                ResourceUtils.getPx(R.dimen.feed_action_divider_height));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedParentDividerColor)));

        addView(view);

        return view;
    }

    private void createUserInfo() {

        LinearLayout llUserInfo = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_info_margin_top);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_initials_margin_bottom);
        llUserInfo.setLayoutParams(layoutParams);
        llUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        // In the compact view the name and date column is the only child of this row.
        if (isFullView) {
            parentAvatarView = createAvatar();
            llUserInfo.addView(parentAvatarView);
        }

        llUserInfo.addView(createRlUserInfo());

        addView(llUserInfo);
    }

    private AvatarView createAvatar() {

        AvatarView avatarView = new AvatarView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ResourceUtils.getPx(R.dimen.feed_parent_avatar_size),
                ResourceUtils.getPx(R.dimen.feed_parent_avatar_size));

        // Puts the avatar-to-name gap on the side facing the name: the left margin in an Arabic
        // UI, otherwise the right margin, both sized by feed_name_margin_left.
        if (Utils.isArabicUi())
            layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        else
            layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);

        avatarView.setLayoutParams(layoutParams);

        return avatarView;
    }

    private RelativeLayout createRlUserInfo() {

        RelativeLayout rlUserInfo = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(layoutParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        tvParentName = createTvName();
        tvParentDate = createTvDate();

        rlUserInfo.addView(tvParentName);
        rlUserInfo.addView(tvParentDate);

        return rlUserInfo;
    }

    private TextView createTvName() {

        TextView tvName = new TextView(getContext());
        // The id is required because createTvDate anchors the date BELOW this id inside the
        // RelativeLayout; without it the date would be drawn over the name.
        tvName.setId(R.id.tvParentName);
        tvName.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvName.setMaxLines(1);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedNameColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Right-to-left direction is forced only for an Arabic UI and only on API levels above
        // Jelly Bean, where setTextDirection exists.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tvName.setTextDirection(TEXT_DIRECTION_RTL);

        return tvName;
    }

    private TextView createTvDate() {

        TextView tvDate = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvParentName);
        tvDate.setLayoutParams(layoutParams);
        tvDate.setEllipsize(TextUtils.TruncateAt.END);
        tvDate.setMaxLines(1);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        tvDate.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tvDate.setTextDirection(TEXT_DIRECTION_RTL);

        return tvDate;
    }

    private ExpandableTextView createExpandableText(Boolean linkifyHtml) {

        ExpandableTextView expandableTextView = new ExpandableTextView(getContext(), isFullView, linkifyHtml, true,
                4);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_message_margin_bottom);
        expandableTextView.setLayoutParams(layoutParams);
        // The dimension is read in pixels and divided by density because setTextSize(float) takes
        // sp; for example 32 px at density 2.0 gives 16 sp, which is 32 px again at the default
        // font scale.
        expandableTextView.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) /
                DisplayUtils.getDisplayMetrics(getContext()).density);
        expandableTextView.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedMessageColor)));

        // Colour of the expand link: the theme's link colour normally, the bookmarks colour in
        // read mode; the choice is made once, at construction.
        if (!PreferenceManager.getInstance().isReadMode())
            expandableTextView.setMoreColor(ContextCompat.getColor(getContext(),
                    ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.textColorLink)));
        else
            expandableTextView.setMoreColor(ContextCompat.getColor(getContext(),
                    ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor)));

        // Hidden until setParentPost finds a non-empty message.
        expandableTextView.setVisibility(GONE);

        addView(expandableTextView);

        return expandableTextView;
    }

    private ExpandableAttachmentsView createExpandableAttachments(boolean isFullView) {

        ExpandableAttachmentsView expandableAttachmentsView = new ExpandableAttachmentsView(getContext(), isFullView);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        expandableAttachmentsView.setLayoutParams(layoutParams);
        expandableAttachmentsView.setVisibility(GONE);

        addView(expandableAttachmentsView);

        return expandableAttachmentsView;
    }

    private CardView createLinkCard() {

        CardView cardView = new CardView(getContext());
        cardView.setId(R.id.linkCard);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_top);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        cardView.setLayoutParams(layoutParams);
        cardView.setCardElevation(ResourceUtils.getFloat(R.dimen.feed_link_card_elevation));
        cardView.setRadius(ResourceUtils.getFloat(R.dimen.feed_link_corner_radius));

        linkView = createLinkView();
        cardView.addView(linkView);

        addView(cardView);

        return cardView;
    }

    private LinkView createLinkView() {

        LinkView linkView = new LinkView(getContext());
        linkView.setLayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linkView.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeUtils
                .getResourceFromTheme(getContext(), R.attr.cardColorLight)));

        return linkView;
    }

    public void setAttachmentsClickListener(IAttachmentsView iAttachmentsView) {
        this.iAttachmentsView = iAttachmentsView;
    }

    /**
     * GONE rather than INVISIBLE, so the divider's height is taken out of the layout as well.
     */
    public void setDividerVisible(boolean isVisible) {

        if (isVisible)
            actionDivider.setVisibility(VISIBLE);
        else
            actionDivider.setVisibility(GONE);
    }

    /**
     * Each branch gives every section an explicit visibility, so nothing left from a previously
     * bound item stays on screen. feedPosition goes only to the attachments grid; isRecyclable
     * goes to whichever of grid or link card is shown.
     */
    public void setParentPost(FeedItem feedItem, int socialType, boolean isTruncate, boolean truncateByLength,
                              boolean spanable, int feedPosition, boolean isRecyclable, RequestManager glide) {

        // Null in the compact view, where no avatar was built.
        if (parentAvatarView != null) {
            // A photo is loaded when the user is flagged as having one or the URL is non-empty;
            // otherwise initials are drawn on the colour of the given social network.
            if (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty())
                parentAvatarView.setAvatar(feedItem.getUserItem().getAvatarUrl(), glide);
            else {
                parentAvatarView.setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), glide);
                parentAvatarView.setBackgroundColor(SocialUtils.getSocialColor(socialType, getContext()));
            }
        }

        tvParentName.setText(feedItem.getUserItem().getName());
        tvParentDate.setText(feedItem.getDate());

        // An empty message hides the whole text block instead of leaving an empty gap.
        if (!feedItem.getMessage().isEmpty()) {
            tvParentMessage.setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), isTruncate,
                    truncateByLength, spanable);
            tvParentMessage.setVisibility(VISIBLE);
        }
        else
            tvParentMessage.setVisibility(GONE);

        // Link card and attachments grid exclude each other: an empty link shows the grid (only if
        // there are attachments) and hides the card, a non-empty link shows the card and hides the
        // grid.
        if (feedItem.getLinkItem().getLink().isEmpty()) {

            if (!feedItem.getAttachments().isEmpty()) {

                // Applied only when a listener was set; otherwise whatever listener the
                // attachments view already has stays in place.
                if (iAttachmentsView != null)
                    expandableAttachmentsView.setOnAttachmentClickListener(iAttachmentsView);

                // The third argument tells the grid whether the post has no message text.
                expandableAttachmentsView.addAttachments(feedItem.getAttachments(), isTruncate,
                        feedItem.getMessage().isEmpty(), feedPosition, isRecyclable, glide);
                expandableAttachmentsView.setVisibility(VISIBLE);
            }
            else
                expandableAttachmentsView.setVisibility(GONE);

            cardLink.setVisibility(GONE);
        }
        else {

            // The first attachment, when there is one, goes to the link view with the link item;
            // with no attachments it receives null.
            AttachmentItem attachmentItem = null;

            if (feedItem.getAttachments().size() > 0)
                attachmentItem = (AttachmentItem) feedItem.getAttachments().get(0);

            linkView.setLink(attachmentItem, feedItem.getLinkItem(), isRecyclable, glide);
            cardLink.setVisibility(VISIBLE);
            expandableAttachmentsView.setVisibility(GONE);
        }
    }

    /**
     * The avatar exists only in the full view, while the attachments grid exists in both, so only
     * the avatar needs a null check.
     */
    public void clearImage(RequestManager glide) {

        if (parentAvatarView != null)
            parentAvatarView.clearImage(glide);

        expandableAttachmentsView.getAttachmentsGridLayout().clearImages(glide);
    }
}
