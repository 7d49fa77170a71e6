/*
 * Builds a vertical card block that shows a reposted parent post: a divider line, a header row
 * with an optional avatar plus name and date, an expandable message, an attachments grid and a
 * link preview card. All child views are created in code by init, in a fixed order that sets their
 * top-to-bottom order. The message, attachments and link card start hidden. The caller fills them
 * through setParentPost, which shows either the link card or the attachments grid, never both.
 * clearImage releases the image loads started through the shared Glide RequestManager.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

/**
 * Two modes come from the constructor: full view adds an avatar to the header and is passed on to
 * the message and attachments views, while compact view leaves the avatar out.
 */
public class VkParentPostView extends LinearLayout {

    /**
     * Thin top separator. It is always created, and only setDividerVisible changes its visibility.
     */
    private View actionDivider;
    /**
     * Stays null in compact view, so every use is guarded by a null check.
     */
    private AvatarView parentAvatarView;
    private AppCompatTextView tvParentName;
    private AppCompatTextView tvParentDate;
    private ExpandableTextView tvParentMessage;
    private ExpandableAttachmentsView expandableAttachmentsView;

    private CardView cardLink;
    private LinkView linkView;
    /**
     * Read by createUserInfo and createExpandableText, so init must assign it before calling them.
     */
    private boolean isFullView;

    /**
     * Optional click handler for attachments. It is only forwarded to the attachments view on the
     * next setParentPost call.
     */
    private IAttachmentsView iAttachmentsView;

    /**
     * linkType is passed unchanged to the ExpandableTextView constructor and may be null.
     */
    public VkParentPostView(final Context context, boolean isFullView, Boolean linkType) {
        super(context);
        init(null, isFullView, linkType);
    }

    /**
     * Views inflated from XML always use full view, with an avatar, and pass a null linkType.
     */
    public VkParentPostView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null);
    }

    public VkParentPostView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, true, null);
    }

    /**
     * Each create method adds its view to this layout as it builds it, so the call order here
     * fixes the vertical order: divider, header row, message, attachments, link card.
     */
    private void init(AttributeSet attrs, boolean isFullView, Boolean linkType) {
        // Assigned first because the create methods below read the field rather than the
        // parameter.
        this.isFullView = isFullView;

        actionDivider = createDividerView();

        createUserInfo();//avatar, name and date

        tvParentMessage = createExpandableText(linkType);

        expandableAttachmentsView = createExpandableAttachments(isFullView);

        cardLink = createLinkCard();

        setOrientation(LinearLayout.VERTICAL);
    }

    private View createDividerView() {
        View divider = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getPx(R.dimen.feed_action_divider_height));
        divider.setLayoutParams(params);
        // The theme attribute is resolved to a color resource id first, then to the actual color,
        // so the divider follows the active theme.
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedParentDividerColor)));
        addView(divider);
        return divider;
    }

    /**
     * Horizontal header row with vertical centering. The avatar, when present, is added before the
     * name/date block so it sits at the start of the row.
     */
    private void createUserInfo() {
        LinearLayout llLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_info_margin_top);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_initials_margin_bottom);
        llLayout.setLayoutParams(layoutParams);
        llLayout.setOrientation(LinearLayout.HORIZONTAL);
        llLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Create AvatarView
        if (isFullView) {
            parentAvatarView = createAvatar();
            llLayout.addView(parentAvatarView);
        }

        RelativeLayout rlUserInfo = createRlUserInfo();//header of post
        llLayout.addView(rlUserInfo);

        addView(llLayout);
    }

    private AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_parent_avatar_size), ResourceUtils.getPx(R.dimen.feed_parent_avatar_size));
        // The spacing between avatar and name goes on the left margin for an Arabic UI and on the
        // right margin otherwise.
        if (Utils.isArabicUi()) {
            params.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        } else {
            params.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        }
        avatarView.setLayoutParams(params);
        return avatarView;
    }

    private RelativeLayout createRlUserInfo() {
        RelativeLayout rlUserInfo = new RelativeLayout(getContext());
        // Plain wrap-content params are copied into RelativeLayout params.
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(params);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        tvParentName = createTvName();
        rlUserInfo.addView(tvParentName);

        tvParentDate = createTvDate();
        rlUserInfo.addView(tvParentDate);
        return rlUserInfo;
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView tvParentName = new AppCompatTextView(getContext());
        // The id is required because the date view is anchored BELOW this id inside the
        // RelativeLayout.
        tvParentName.setId(R.id.tvParentName);
        ViewGroup.LayoutParams textNameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParentName.setLayoutParams(textNameParams);
        tvParentName.setMaxLines(1);
        // COMPLEX_UNIT_PX makes the dimension value apply as raw pixels, with no further scaling.
        tvParentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvParentName.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedNameColor)));
        tvParentName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // setTextDirection exists only from API 17, which is why the check uses SDK_INT greater
        // than JELLY_BEAN (16).
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvParentName.setTextDirection(TEXT_DIRECTION_RTL);
        }

        return tvParentName;
    }

    private AppCompatTextView createTvDate() {
        AppCompatTextView tvParentDate = new AppCompatTextView(getContext());
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the date on the line under the name. This only works while the name view keeps
        // R.id.tvParentName.
        dateParams.addRule(RelativeLayout.BELOW, R.id.tvParentName);
        tvParentDate.setLayoutParams(dateParams);
        tvParentDate.setEllipsize(TextUtils.TruncateAt.END);
        tvParentDate.setMaxLines(1);
        tvParentDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        tvParentDate.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvParentDate.setTextDirection(TEXT_DIRECTION_RTL);
        }

        return tvParentDate;
    }

    /**
     * Builds the message view with the same side margins as the header, so the text lines up with
     * it.
     */
    private ExpandableTextView createExpandableText(Boolean linkType) {
        ExpandableTextView tvMessage = new ExpandableTextView(getContext(), isFullView, linkType, true, 4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.bottomMargin = ResourceUtils.getPx(R.dimen.feed_message_margin_bottom);
        tvMessage.setLayoutParams(params);
        // The same pixel size used for the name is divided by display density before it is passed
        // in. For example, 42 px at density 3.0 gives 14.
        tvMessage.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) / DisplayUtils.getDisplayMetrics(getContext()).density);
        tvMessage.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedMessageColor)));
        // The color of the "more" control depends on read mode: the theme's link color normally,
        // the bookmarks title color in read mode.
        if (!PreferenceManager.getInstance().isReadMode()) {
            tvMessage.setMoreColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.textColorLink)));
        } else {
            tvMessage.setMoreColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor)));
        }
        // Hidden until setParentPost receives a non-empty message.
        tvMessage.setVisibility(GONE);
        addView(tvMessage);
        return tvMessage;
    }

    private ExpandableAttachmentsView createExpandableAttachments(boolean isFullView) {
        ExpandableAttachmentsView expandableAttachmentsView = new ExpandableAttachmentsView(getContext(), isFullView);
        LinearLayout.LayoutParams attachmentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attachmentParam.gravity = Gravity.CENTER;
        expandableAttachmentsView.setLayoutParams(attachmentParam);
        // Hidden until setParentPost receives attachments and no link.
        expandableAttachmentsView.setVisibility(GONE);
        addView(expandableAttachmentsView);
        return expandableAttachmentsView;
    }

    /**
     * Link preview card with the same side margins as the message. It holds a single LinkView,
     * whose background color comes from the theme.
     */
    private CardView createLinkCard() {
        CardView linkCard = new CardView(getContext());
        linkCard.setId(R.id.linkCard);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        cardParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        cardParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_top);
        cardParams.bottomMargin = ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        linkCard.setLayoutParams(cardParams);
        linkCard.setCardElevation(ResourceUtils.getFloat(R.dimen.feed_link_card_elevation));
        linkCard.setRadius(ResourceUtils.getFloat(R.dimen.feed_link_corner_radius));

        linkView = createLinkView();
        linkCard.addView(linkView);
        addView(linkCard);
        return linkCard;
    }

    private LinkView createLinkView() {
        LinkView linkView = new LinkView(getContext());
        ViewGroup.LayoutParams linkParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linkView.setLayoutParams(linkParams);
        linkView.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.cardColorLight)));
        return linkView;
    }

    /**
     * Only stores the listener. It reaches the attachments view during the next setParentPost call
     * that has attachments and no link.
     */
    public void setAttachmentsClickListener(IAttachmentsView iAttachmentsView) {
        this.iAttachmentsView = iAttachmentsView;
    }

    public void setDividerVisible(boolean show) {
        if (show) {
            actionDivider.setVisibility(View.VISIBLE);
        } else {
            actionDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one parent post to the views built in init. Each section is shown or hidden from the
     * item's data, so a recycled view drops what an earlier post displayed. glide is passed down
     * to the avatar, attachments and link views for their image loads.
     */
    public void setParentPost(FeedItem parentFeedItem, int socialNetworkId, boolean isExpandable, boolean withReadMode, int feedPosition, boolean isDetailed, RequestManager glide) {
        //set avatar
        String name = parentFeedItem.getUserItem().getName();
        if (parentAvatarView != null) {
            // A photo is loaded when the user is flagged as having an avatar or has a non-empty
            // avatar URL. Otherwise the view shows initials from the name on the social network's
            // color.
            if (parentFeedItem.getUserItem().isHasAvatar() || !parentFeedItem.getUserItem().getAvatarUrl().isEmpty()) {
                parentAvatarView.setAvatar(parentFeedItem.getUserItem().getAvatarUrl(), name, socialNetworkId, glide);
            } else {
                parentAvatarView.setInitials(SocialUtils.getNameInitials(name), glide);
                parentAvatarView.setBackgroundColor(SocialUtils.getSocialColor(socialNetworkId, getContext()));
            }
        }

        //set name
        ViewUtils.setTextFuture(parentFeedItem.getUserItem().getName(), tvParentName);
        //set date
        ViewUtils.setTextFuture(parentFeedItem.getDate(), tvParentDate);

        // An empty message hides the text view. A non-empty one is set with the user's preferred
        // text size and the expand/read-mode flags.
        if (!parentFeedItem.getMessage().isEmpty()) {
            tvParentMessage.setText(parentFeedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), isExpandable, withReadMode);
            tvParentMessage.setVisibility(VISIBLE);
        } else {
            tvParentMessage.setVisibility(GONE);
        }

        // A non-empty link wins: the link card is shown and the attachments grid is hidden.
        // Otherwise the grid is shown only when there are attachments, and the link card is
        // hidden.
        if (parentFeedItem.getLinkItem().getLink().isEmpty()) {
            if (!parentFeedItem.getAttachments().isEmpty()) {
                // Without a stored listener this is skipped, so any listener set earlier on the
                // attachments view stays in place.
                if (iAttachmentsView != null) {
                    expandableAttachmentsView.setOnAttachmentClickListener(iAttachmentsView);
                }
                // Passes whether the message is empty, so the attachments view knows if text is
                // shown above it.
                expandableAttachmentsView.addAttachments(parentFeedItem.getAttachments(), isExpandable, parentFeedItem.getMessage().isEmpty(), feedPosition, isDetailed, true, glide);
                expandableAttachmentsView.setVisibility(VISIBLE);
            } else {
                expandableAttachmentsView.setVisibility(GONE);
            }
            cardLink.setVisibility(GONE);
        } else {
            AttachmentItem attachmentItem = null;
            // The first attachment, if any, is passed as the link's attachment. With no
            // attachments the link view receives null.
            if (parentFeedItem.getAttachments().size() > 0) {
                attachmentItem = parentFeedItem.getAttachments().get(0);
            }
            linkView.setLink(attachmentItem, parentFeedItem.getLinkItem(), isDetailed, glide);
            cardLink.setVisibility(VISIBLE);
            expandableAttachmentsView.setVisibility(GONE);
        }
    }

    /**
     * Cancels or clears image loads for the avatar (only present in full view) and the attachment
     * grid, using the caller's RequestManager.
     */
    public void clearImage(RequestManager requestManager) {
        if (parentAvatarView != null) {
            parentAvatarView.clearImage(requestManager);
        }
        expandableAttachmentsView.getAttachmentsGridLayout().clearImages(requestManager);
    }
}
