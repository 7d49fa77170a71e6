/*
 * Binds one VK feed post into views that a VkCreator owns; each getter delegates to that creator,
 * and the holder keeps no view fields of its own. The constructor attaches click and like
 * listeners only for callbacks that are non-null and views that exist. bindHolder fills the
 * avatar, name, date and message, then the reposted parent post, then either the attachment grid
 * or, for feed type 3, a link preview. It ends with dividers, counters and padding. updateInfo
 * refreshes only the action panel, and viewRecycled frees the Glide images that bindHolder's
 * checks decided to load.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.vk;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.LinkView;
import com.soldeno.feedster.ui.views.VkActionPanelView;
import com.soldeno.feedster.ui.views.VkParentPostView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.VkCreator;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class VkBaseViewHolder extends FeedDefaultViewHolder {

    private VkCreator vkCreator;

    public VkBaseViewHolder(VkCreator vkCreator,
                            OnItemClickListener.Default onItemClickListener,
                            IAttachmentsView iAttachments,
                            FacebookActionPanelView.IComment iComment,
                            IAttachmentsView parentIAttachments,
                            OnItemClickListener.Transfer onLikeListener,
                            OnItemClickListener.Default onReshareListener,
                            CompositeDisposable composite) {
        super(vkCreator, onItemClickListener, false);

        this.vkCreator = vkCreator;

        // With a null iAttachments the grid gets no click listener.
        if (iAttachments != null)
            this.vkCreator.getGlAttachments().setOnAttachmentClickListener(iAttachments);

        // The parent post view is wired only when the creator was built with one, so that view may
        // be absent otherwise.
        if (this.vkCreator.isWithParentPost()) {
            if (parentIAttachments != null)
                this.vkCreator.getParentPostView().setAttachmentsClickListener(parentIAttachments);
        }

        // The action panel is optional. Without it all three listeners are skipped, and bind,
        // updateInfo and viewRecycled check it for null too.
        if (this.vkCreator.getActionPanelView() != null) {
            if (iComment != null)
                this.vkCreator.getActionPanelView().setOnCommentClickListener((view) -> {
                    iComment.commentsClicked(getLayoutPosition());
                });

            // composite is touched only here, so it may be null only when onLikeListener is null.
            if (onLikeListener != null)
                composite.add(this.vkCreator.getActionPanelView().setOnLikeListener(statusItem -> {
                    // The like icon view is handed to the listener along with the clicked statusItem.
                    onLikeListener.onItemClick(getLayoutPosition(), this.vkCreator.getActionPanelView().getIcvLike(), statusItem);
                }));

            if (onReshareListener != null)
                this.vkCreator.getActionPanelView().setOnShareClickListener((view) -> {
                    onReshareListener.onItemClick(getLayoutPosition(), view);
                });
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, boolean isDetail, RequestManager glide) {
        String userName = feedItem.getUserItem().getName();
        int socialType = feedItem.getSocialType();
        if (getAvatarView() != null) {
            // A photo is loaded when the user is flagged as having an avatar or has a non-empty
            // URL. Otherwise the initials are drawn on the network's color as the background.
            // viewRecycled repeats this test to decide whether to clear an image.
            if (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(),
                        userName, socialType, glide);
            } else {
                String nameInitials = SocialUtils.getNameInitials(userName);
                getAvatarView().setInitials(nameInitials, glide);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(socialType, itemView.getContext()));
            }
        }
        ViewUtils.setTextFuture(feedItem.getUserItem().getName(), getTvName());
        ViewUtils.setTextFuture(feedItem.getDate(), getTvDate());

        // Visibility is set both ways, so a reused holder never keeps the message state of the
        // post it showed before.
        if (!feedItem.getMessage().isEmpty()) {
            getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), !isDetail, false);
            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }

        // A non-empty parent author name marks the post as a repost; if the name is empty, the
        // parent view is not updated here. Its divider shows when the post has no attachments of
        // its own or is a link post.
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            getParentPostView().setParentPost(feedItem.getParentPostItem(),
                    feedItem.getSocialType(), !isDetail, false, position, isDetail, glide);
            getParentPostView().setDividerVisible(feedItem.getAttachments().isEmpty() || feedItem.getFeedType() == 3);
        }

        // feed type 3 is shown as a link preview
        if (feedItem.getFeedType() != 3) {
            // withRecipient is true only for two or more attachments: 2 gives true and 1 gives
            // false. Whether the message is empty is passed on as well.
            if (feedItem.getAttachments().size() > 0) {
                boolean withRecipient = feedItem.getAttachments().size() > 1;
                getGlAttachments().addAttachments(feedItem.getAttachments(), !isDetail, feedItem.getMessage().isEmpty(),
                        position, isDetail, withRecipient, glide);
                if (getGlAttachments().getVisibility() == View.GONE)
                    getGlAttachments().setVisibility(View.VISIBLE);
            } else {
                if (getGlAttachments().getVisibility() == View.VISIBLE)
                    getGlAttachments().setVisibility(View.GONE);
            }

            if (getActionPanelView() != null) {
                // Without a parent, the divider shows when the post has no attachments. For a
                // repost it shows when the parent has a link or no attachments, so a parent with 3
                // photos and no link gives false.
                if (feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
                    getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                } else {
                    getActionPanelView().setDividerVisibility(
                            !feedItem.getParentPostItem().getLinkItem().getLink().isEmpty()
                                    || (feedItem.getParentPostItem().getAttachments().isEmpty()));
                }
            }
        } else {
            // The first attachment, if any, becomes the link preview image; with none, null is
            // passed.
            AttachmentItem image = null;
            if (feedItem.getAttachments().size() > 0)
                image = feedItem.getAttachments().get(0);
            getLinkView().setLink(image, feedItem.getLinkItem(), isDetail, glide);

            // Link posts always use the parent-based rule, so here the divider depends only on the
            // parent item's link and attachments.
            if (getActionPanelView() != null) {
                getActionPanelView().setDividerVisibility(
                        !feedItem.getParentPostItem().getLinkItem().getLink().isEmpty()
                                || (feedItem.getParentPostItem().getAttachments().isEmpty()));
            }
        }

        // Counters are filled only in list mode; in detail mode they change only through
        // updateInfo.
        if (!isDetail)
            if (getActionPanelView() != null)
                getActionPanelView().setInfo(feedItem);

        // Runs on every bind, even when the action panel is null.
        initAdditionalCardPadding(vkCreator.getLlFeedContent(), getActionPanelView());
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        // Unlike bindHolder, this refreshes the counters in detail mode as well.
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
        // The avatar is cleared only under the same test that loaded a photo, so initials-only
        // avatars are left alone.
        if (getAvatarView() != null)
            if (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty())
                getAvatarView().clearImage(glide);
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty() && getParentPostView() != null) {
            getParentPostView().clearImage(glide);
        }
        // When the creator has a link view, only its image is cleared and the grid is not touched.
        // The grid is cleared only when there is no link view and the item had attachments.
        if (getLinkView() != null) {
            getLinkView().clearImage(glide);
        } else {
            if (getGlAttachments() != null && feedItem.getAttachments().size() > 0) {
                getGlAttachments().getAttachmentsGridLayout().clearImages(glide);
            }
        }
    }

    /**
     * These getters return whatever the creator built; the code above checks several of them for
     * null before use.
     */
    public AppCompatTextView getTvName() {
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
