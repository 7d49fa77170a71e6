/*
 * Binds Facebook feed items into a row from a Facebook view builder. Each row gets the author's
 * avatar or initials, name and date, the message, an optional parent post, then a link preview or
 * an attachments grid, and finally the action panel. Click wiring is done once in the constructor.
 * bindHolder runs for each item and switches the message and grid between VISIBLE and GONE.
 * updateInfo refreshes only the action panel, and viewRecycled releases images loaded through the
 * Glide request manager.
 */
package com.soldeno.feedster.view_holders.feed.facebook;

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
import com.soldeno.feedster.views.ParentPostView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.FacebookCreator;

public class FacebookBaseViewHolder extends FeedBaseViewHolder {

    private FacebookCreator facebookCreator;

    public FacebookBaseViewHolder(FacebookCreator facebookItem, OnItemClickListener moreClick, IAttachmentsView iAttachmentsView, FacebookActionPanelView.IComment commentsClick) {
        super(facebookItem, moreClick, false);
        facebookCreator = facebookItem;
        // The attachment listener is set only for the standard layout.
        if (facebookCreator.isStandart()) {
            facebookCreator.getGlAttachments().setOnAttachmentClickListener(iAttachmentsView);
        }
        // The action panel is null-checked here and at every use in this class, so a builder that
        // returns no panel still binds.
        if (commentsClick != null && facebookItem.getActionPanelView() != null) {
            facebookItem.getActionPanelView().setOnCommentClickListener(v -> commentsClick.commentsClicked(getLayoutPosition()));
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager manager) {
        // Users with an avatar get their image loaded through the request manager. Otherwise the
        // view shows name initials over the colour of the item's social network.
        if (getAvatarView() != null) {
            if (feedItem.getUserItem().isHasAvatar()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), manager);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), manager);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), itemView.getContext()));
            }
        }
        getTvName().setText(feedItem.getUserItem().getName());
        getTvDate().setText(feedItem.getDate());

        // Visibility is set only when it holds the opposite value. Both branches are needed
        // because a recycled row may still carry the previous item's state.
        if (!feedItem.getMessage().isEmpty()) {
            getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), true, false, false);
            if (getTvMessage().getVisibility() == View.GONE) {
                getTvMessage().setVisibility(View.VISIBLE);
            }
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE) {
                getTvMessage().setVisibility(View.GONE);
            }
        }

        // An empty parent author name counts as no parent post, and the parent view is then left
        // as it is. The same test decides whether viewRecycled clears the parent image.
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            getParentPostView().setParentPost(feedItem.getParentPostItem(), feedItem.getSocialType(), true, false, false, manager);
        }

        // For a link post the first attachment, if there is one, becomes the preview passed along
        // with the link item. The panel divider is then always shown.
        switch (feedItem.getFeedType()) {
            // link post
            case 3:
                AttachmentItem linkPreview = null;
                if (feedItem.getAttachments().size() > 0) {
                    linkPreview = feedItem.getAttachments().get(0);
                }
                getLinkView().setLink(linkPreview, feedItem.getLinkItem(), false, manager);
                if (getActionPanelView() != null) {
                    getActionPanelView().setDividerVisibility(true);
                }
                break;
            default:
                if (feedItem.getAttachments().size() > 0) {
                    // The third flag is true only when the item has neither a message nor a parent
                    // post. For example, a photo-only post passes true, while the same photo with
                    // a caption passes false.
                    getGlAttachments().addAttachments(feedItem.getAttachments(), true, feedItem.getMessage().isEmpty()
                            && feedItem.getParentPostItem().getUserItem().getName().isEmpty(), position, false, manager);
                    if (getGlAttachments().getVisibility() == View.GONE) {
                        getGlAttachments().setVisibility(View.VISIBLE);
                    }
                } else {
                    if (getGlAttachments().getVisibility() == View.VISIBLE) {
                        getGlAttachments().setVisibility(View.GONE);
                    }
                }
                if (getActionPanelView() != null) {
                    // The divider shows only when there are no attachments.
                    getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                }
                break;
        }
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        // Only the action panel is refreshed, so the rest of the row is not rebound.
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager manager) {
        // The avatar is cleared only when the user has one, matching the branch bindHolder used to
        // load it.
        if (getAvatarView() != null) {
            if (feedItem.getUserItem().isHasAvatar()) {
                getAvatarView().clearImage(manager);
            }
        }
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            if (getParentPostView() != null) {
                getParentPostView().clearImage(manager);
            }
        }
        // The link view and the grid are handled as alternatives. When the builder has a link
        // view, the grid is not cleared even if the item has attachments.
        if (getLinkView() != null) {
            getLinkView().clearImage(manager);
        } else if (getGlAttachments() != null) {
            if (feedItem.getAttachments().size() > 0) {
                getGlAttachments().getAttachmentsGridLayout().clearImages(manager);
            }
        }
    }

    public TextView getTvName() {
        return facebookCreator.getTvName();
    }

    public ExpandableTextView getTvMessage() {
        return facebookCreator.getTvMessage();
    }

    public ParentPostView getParentPostView() {
        return facebookCreator.getParentPostView();
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return facebookCreator.getGlAttachments();
    }

    public LinkView getLinkView() {
        return facebookCreator.getLinkView();
    }

    public FacebookActionPanelView getActionPanelView() {
        return facebookCreator.getActionPanelView();
    }
}
