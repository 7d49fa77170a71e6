/*
 * Binds one Instagram feed item into views built by an InstagramCreator. The constructor keeps the
 * creator and wires attachment and comment clicks. bindHolder fills the avatar, name, date,
 * message, attachment grid and action panel from a FeedItem. updateInfo refreshes only the action
 * panel, and viewRecycled clears the Glide images that the bind loaded. The getters all delegate
 * to the creator, so every bind writes into the same views the creator built.
 */
package com.soldeno.feedster.view_holders.feed.instagram;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.InstagramActionPanelView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.InstagramCreator;

public class InstagramViewHolder extends FeedBaseViewHolder {

    /**
     * This is the same object handed to FeedBaseViewHolder, kept here so the getters can reach the
     * Instagram-specific views.
     */
    private InstagramCreator instagramCreator;

    public InstagramViewHolder(InstagramCreator instagramItem, OnItemClickListener moreClick, IAttachmentsView attachmentsClick, FacebookActionPanelView.IComment commentsClick) {
        super(instagramItem, moreClick, false);
        this.instagramCreator = instagramItem;
        // A null listener is skipped, so the grid keeps whatever click listener it already had.
        if (attachmentsClick != null)
            instagramCreator.getGlAttachments().setOnAttachmentClickListener(attachmentsClick);
        // The action panel is null-checked before wiring. The position is read with
        // getLayoutPosition when clicked, not captured here, so it follows the row through
        // recycling.
        if (commentsClick != null)
            if (instagramCreator.getActionPanelView() != null)
                instagramCreator.getActionPanelView().setOnCommentClickListener(v -> commentsClick.commentsClicked(getLayoutPosition()));
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager requestManager) {
        // Avatar
        if (getAvatarView() != null) {
            // Initials are drawn only when the avatar flag is false and the URL is empty; either a
            // set flag or a non-empty URL loads the image. Example: isHasAvatar false with URL ""
            // gives initials on the social-type color.
            if (!feedItem.getUserItem().isHasAvatar() && feedItem.getUserItem().getAvatarUrl().isEmpty()) {
                getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), itemView.getContext()));
            } else {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
            }
        }
        // Name
        getTvName().setText(feedItem.getUserItem().getName());
        // Date
        getTvDate().setText(feedItem.getDate());
        // Message
        if (!feedItem.getMessage().isEmpty()) {
            getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), true, false, false);
            // Both branches run on every bind because a recycled holder keeps the previous item's
            // visibility. Visibility is changed only when it differs from the wanted state.
            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }
        // Attachments
        if (feedItem.getAttachments().size() > 0) {
            getGlAttachments().addAttachments(feedItem.getAttachments(), true, feedItem.getMessage().isEmpty(), position, false, requestManager);
            if (getGlAttachments().getVisibility() == View.GONE)
                getGlAttachments().setVisibility(View.VISIBLE);
        } else {
            if (getGlAttachments().getVisibility() == View.VISIBLE)
                getGlAttachments().setVisibility(View.GONE);
        }
        if (getActionPanelView() != null) {
            // Passing isEmpty() shows the divider only when the item has no attachments.
            getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        // Only the action panel is refreshed; avatar, text and attachments stay as the last bind
        // left them.
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        // This condition mirrors the avatar branch of bindHolder, so the image is cleared only
        // when setAvatar ran. The initials case is skipped.
        if (getAvatarView() != null
                && (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty())) {
            getAvatarView().clearImage(requestManager);
        }
        // The grid images are cleared only when the item has attachments, matching the bind that
        // filled the grid.
        if (getGlAttachments() != null)
            if (feedItem.getAttachments().size() > 0) {
                getGlAttachments().getAttachmentsGridLayout().clearImages(requestManager);
            }
    }

    public TextView getTvName() {
        return instagramCreator.getTvName();
    }

    public ExpandableTextView getTvMessage() {
        return instagramCreator.getTvMessage();
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return instagramCreator.getGlAttachments();
    }

    public InstagramActionPanelView getActionPanelView() {
        return instagramCreator.getActionPanelView();
    }
}
