/*
 * Binds one Reddit feed item into views built by a RedditCreator. The constructor wires attachment
 * clicks only for a standard creator, and comment clicks when both a listener and an action panel
 * exist. bindHolder fills the avatar, the "r/"-prefixed name, an optional screen name, the date
 * and the message. It then shows a link preview for feed type 3 or the attachment grid for other
 * types, and ends by updating the action panel. updateInfo refreshes only the panel, and
 * viewRecycled releases the Glide images the bind loaded.
 */
package com.soldeno.feedster.view_holders.feed.reddit;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.LinkView;
import com.soldeno.feedster.views.RedditActionPanelView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.RedditCreator;

public class RedditBaseViewHolder extends FeedBaseViewHolder {

    /**
     * This separator goes before the screen name, with a space on each side of a centered dot.
     * Example: screen name "abc" is shown as " ⋅ abc".
     */
    public static final String ICON_DIVIDER = " \u22c5 ";

    private RedditCreator redditCreator;

    public RedditBaseViewHolder(RedditCreator redditItem, OnItemClickListener moreClick, IAttachmentsView iAttachmentsView, FacebookActionPanelView.IComment commentsClick) {
        super(redditItem, moreClick, false);
        this.redditCreator = redditItem;
        // Unlike the Instagram holder, the listener is not null-checked here; it is set whenever
        // isStandart() returns true.
        if (redditCreator.isStandart())
            redditItem.getGlAttachments().setOnAttachmentClickListener(iAttachmentsView);
        if (commentsClick != null)
            if (redditItem.getActionPanelView() != null)
                redditItem.getActionPanelView().setOnCommentClickListener(v -> commentsClick.commentsClicked(getLayoutPosition()));
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager requestManager) {
        // Avatar
        if (getAvatarView() != null) {
            // Only isHasAvatar decides here, unlike the Instagram holder, which also loads a
            // non-empty URL. A user with a URL but no flag therefore gets initials.
            if (feedItem.getUserItem().isHasAvatar()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), itemView.getContext()));
            }
        }
        // Name
        String userName = "r/" + feedItem.getUserItem().getName();
        // The stored name gets an "r/" prefix, so "pics" is shown as "r/pics".
        getTvName().setText(userName);
        // The screen-name view is shown only for a non-empty screen name. Otherwise it is hidden,
        // so a recycled row does not keep the old text.
        if (!feedItem.getUserItem().getScreenName().isEmpty()) {
            String userScreen = ICON_DIVIDER + feedItem.getUserItem().getScreenName();
            getTvScreenUrl().setText(userScreen);
            if (getTvScreenUrl().getVisibility() == View.GONE)
                getTvScreenUrl().setVisibility(View.VISIBLE);
        } else {
            if (getTvScreenUrl().getVisibility() == View.VISIBLE)
                getTvScreenUrl().setVisibility(View.GONE);
        }
        // Date
        getTvDate().setText(feedItem.getDate());
        // Message
        if (!feedItem.getMessage().isEmpty()) {
            getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), true, false, false);
            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }
        // Pictures
        switch (feedItem.getFeedType()) {
            // Feed type 3 builds a link preview from the first attachment, or from null when there
            // are none, plus the item's link data. The attachment grid and the divider are not
            // touched in this branch.
            case 3:
                AttachmentItem item = feedItem.getAttachments().size() > 0 ? (AttachmentItem) feedItem.getAttachments().get(0) : null;
                getLinkView().setLink(item, feedItem.getLinkItem(), false, requestManager);
                break;
            default:
                // All other types use the grid, shown or hidden by attachment count. The divider
                // shows only when there are no attachments.
                if (feedItem.getAttachments().size() > 0) {
                    getGlAttachments().addAttachments(feedItem.getAttachments(), true, feedItem.getMessage().isEmpty(), position, false, requestManager);
                    if (getGlAttachments().getVisibility() == View.GONE)
                        getGlAttachments().setVisibility(View.VISIBLE);
                } else {
                    if (getGlAttachments().getVisibility() == View.VISIBLE)
                        getGlAttachments().setVisibility(View.GONE);
                }
                if (getActionPanelView() != null) {
                    getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                }
                break;
        }
        // The panel info is set for every feed type, after the switch.
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        // The avatar is cleared only when isHasAvatar is true, matching the bind branch that
        // called setAvatar.
        if (getAvatarView() != null)
            if (feedItem.getUserItem().isHasAvatar())
                getAvatarView().clearImage(requestManager);
        // When a link view exists, only its image is cleared, whatever the feed type. The grid is
        // cleared only when there is no link view and the item has attachments.
        if (getLinkView() != null)
            getLinkView().clearImage(requestManager);
        else {
            if (getGlAttachments() != null)
                if (feedItem.getAttachments().size() > 0) {
                    getGlAttachments().getAttachmentsGridLayout().clearImages(requestManager);
                }
        }
    }

    public TextView getTvName() {
        return redditCreator.getTvName();
    }

    public TextView getTvScreenUrl() {
        return redditCreator.getTvScreenUrl();
    }

    public ExpandableTextView getTvMessage() {
        return redditCreator.getTvMessage();
    }

    public RedditActionPanelView getActionPanelView() {
        return redditCreator.getActionPanelView();
    }

    public LinkView getLinkView() {
        return redditCreator.getLinkView();
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return redditCreator.getGlAttachments();
    }
}
