/*
 * Wraps a FacebookCreator that owns the post's views and exposes them through getters. The
 * constructor wires the attachment click and comment click callbacks once. bindHolder leaves the
 * views as they are, and updateInfo refreshes only the action panel. viewRecycled releases Glide
 * images from the avatar, the parent post and either the link view or the attachment grid, each
 * under its own condition.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.facebook;

import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.LinkView;
import com.soldeno.feedster.ui.views.ParentPostView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.FacebookCreator;

public class FacebookBaseViewHolder extends FeedDefaultViewHolder {
    private FacebookCreator facebookCreator;

    public FacebookBaseViewHolder(FacebookCreator facebookCreator, OnItemClickListener.Default listener, IAttachmentsView attachmentsView,
                                  final FacebookActionPanelView.IComment commentsClick) {
        super(facebookCreator, listener, false);
        this.facebookCreator = facebookCreator;
        // The attachment click listener is set only when the creator's type is 0. For that type
        // getGlAttachments() is called without a null check.
        if (this.facebookCreator.getType() == 0)
            this.facebookCreator.getGlAttachments().setOnAttachmentClickListener(attachmentsView);
        // Comment clicks are forwarded only when both the callback and the action panel exist. The
        // position is read at click time, not captured when the holder is built.
        if (commentsClick != null && facebookCreator.getActionPanelView() != null) {
            facebookCreator.getActionPanelView().setOnCommentClickListener(v -> {
                commentsClick.commentsClicked(getLayoutPosition());
            });
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, boolean fullImage, RequestManager glide) {


    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
        // The avatar image is cleared only when the user item reports an avatar.
        if (getAvatarView() != null && feedItem.getUserItem().isHasAvatar()) {
            getAvatarView().clearImage(glide);
        }
        // The parent post image is cleared only when the parent post's author name is non-empty.
        // This reads the parent post, its user and the name without null checks, so all three must
        // be present.
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty() && getParentPostView() != null) {
            getParentPostView().clearImage(glide);
        }
        // The link view takes priority. When it exists, the attachment grid is not cleared, even
        // if the item has attachments.
        if (getLinkView() != null) {
            getLinkView().clearImage(glide);
        } else if (getGlAttachments() != null && feedItem.getAttachments().size() > 0) {
            getGlAttachments().getAttachmentsGridLayout().clearImages(glide);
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
