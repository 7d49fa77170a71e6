/*
 * Fills a VK feed card from a FeedItem using views owned by the VkCreator, to which the getters
 * forward. The constructor wires clicks for attachments, parent-post attachments and comments,
 * each only when its listener is given and, for the parent post and panel, when the view exists.
 * bindHolder sets avatar, name, date, message and an optional shared parent post. It then shows a
 * link preview for feed type 3 or an attachments grid for any other type, and sets the action
 * panel divider from the same data. updateInfo refreshes only the panel, and viewRecycled clears
 * the Glide images bindHolder may have loaded.
 */
package com.soldeno.feedster.view_holders.feed.vk;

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
import com.soldeno.feedster.views.VkActionPanelView;
import com.soldeno.feedster.views.VkParentPostView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.VkCreator;

public class VkBaseViewHolder extends FeedBaseViewHolder {

    private VkCreator vkCreator;

    public VkBaseViewHolder(VkCreator vkItem, OnItemClickListener moreClick, IAttachmentsView attachmentsClick,
                            FacebookActionPanelView.IComment commentsClick, IAttachmentsView parentAttachmentsClick) {
        super(vkItem, moreClick, false);

        vkCreator = vkItem;

        if (attachmentsClick != null) vkCreator.getGlAttachments().setOnAttachmentClickListener(attachmentsClick);

        // The parent post view is used only when the creator reports it was built with one.
        if (vkCreator.isWithParentPost() && parentAttachmentsClick != null)
            vkCreator.getParentPostView().setAttachmentsClickListener(parentAttachmentsClick);

        if (commentsClick != null && vkCreator.getActionPanelView() != null)
            vkCreator.getActionPanelView().setOnCommentClickListener(v -> commentsClick.commentsClicked(getLayoutPosition()));
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager requestManager) {

        //Avatar
        if (getAvatarView() != null) {
            // Same avatar rule as the Twitter card: show the image if the user is flagged as
            // having one or has a non-empty URL, otherwise draw initials on the network colour.
            if (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), itemView.getContext()));
            }
        }

        //Header & datetime
        getTvName().setText(feedItem.getUserItem().getName());
        getTvDate().setText(feedItem.getDate());

        //Message
        if (!feedItem.getMessage().isEmpty()) {
            getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), true, false, false);

            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }

        //Parent Post
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {

            // An empty parent author name means there is no shared post. Unlike the Twitter card,
            // the list position is passed through as well.
            getParentPostView().setParentPost(feedItem.getParentPostItem(), feedItem.getSocialType(), true, false, false, position, false, requestManager);
            // Passes true when the card has no attachments or is a link post. For example, type 3
            // with one attachment passes true, while any other type with one attachment passes
            // false.
            getParentPostView().setDividerVisible(feedItem.getAttachments().isEmpty() || feedItem.getFeedType() == 3);
        }

        //Images
        switch (feedItem.getFeedType()) {
            // link post
            case 3:
                // For a link post, the first attachment, if there is one, becomes the preview
                // image. With no attachments, null is passed to setLink and the grid is left as it
                // is.
                AttachmentItem attachmentItem = null;
                if (feedItem.getAttachments().size() > 0)
                    attachmentItem = feedItem.getAttachments().get(0);

                getLinkView().setLink(attachmentItem, feedItem.getLinkItem(), false, requestManager);
                if (getActionPanelView() != null) {
                    // Passes true when the parent post has a link or no attachments. This reads
                    // parent data even when there is no shared post, so getParentPostItem and its
                    // link item must not be null.
                    getActionPanelView().setDividerVisibility(!feedItem.getParentPostItem().getLinkItem().getLink().isEmpty()
                            || feedItem.getParentPostItem().getAttachments().isEmpty());
                }
                break;
            default:
                if (feedItem.getAttachments().size() > 0) {
                    // The third flag is true when the card has no message, so images come straight
                    // after the header.
                    getGlAttachments().addAttachments(feedItem.getAttachments(), true, feedItem.getMessage().isEmpty(),
                            position, false, requestManager);

                    if (getGlAttachments().getVisibility() == View.GONE) getGlAttachments().setVisibility(View.VISIBLE);
                } else {
                    if (getGlAttachments().getVisibility() == View.VISIBLE)
                        getGlAttachments().setVisibility(View.GONE);
                }

                if (getActionPanelView() != null) {
                    // Without a parent post, the divider follows the card's own attachments. With
                    // one, it uses the parent rule from the link case; for example, a parent with
                    // a link and three images passes true.
                    if (feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
                        getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                    } else {
                        getActionPanelView().setDividerVisibility(!feedItem.getParentPostItem().getLinkItem().getLink().isEmpty()
                                || feedItem.getParentPostItem().getAttachments().isEmpty());
                    }
                }
                break;
        }

        //Action panel
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    /**
     * Refreshes only the action panel's data; all other views keep what bindHolder set.
     */
    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    /**
     * Avatar and parent-post clearing repeat the conditions from bindHolder.
     */
    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        //Avatar
        if (getAvatarView() != null && (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty()))
            getAvatarView().clearImage(requestManager);

        //Parent Post

        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            if (getParentPostView() != null)
                getParentPostView().clearImage(requestManager);
        }

        //Link
        if (getLinkView() != null) {
            // Whether the link image or the grid is cleared depends on whether the creator has a
            // link view, not on this item's feed type. A card with a link view never has its grid
            // images cleared here.
            getLinkView().clearImage(requestManager);
        } else {
            //Images
            if (getGlAttachments() != null && feedItem.getAttachments().size() > 0)
                getGlAttachments().getAttachmentsGridLayout().clearImages(requestManager);
        }
    }

    public TextView getTvName() {
        return vkCreator.getTvName();
    }

    public ExpandableTextView getTvMessage() {
        return vkCreator.getTvMessage();
    }

    public VkParentPostView getParentPostView() {
        return vkCreator.getParentPostView();
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return vkCreator.getGlAttachments();
    }

    public LinkView getLinkView() {
        return vkCreator.getLinkView();
    }

    public VkActionPanelView getActionPanelView() {
        return vkCreator.getActionPanelView();
    }

}
