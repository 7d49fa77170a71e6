/*
 * Binds an Instagram post into views from an InstagramCreator: avatar or initials, name, date,
 * message, attachment grid and action panel. It then applies extra card padding. The constructor
 * wires the attachment, comment and like callbacks, each only when both the callback and its
 * target view exist. The like subscription goes into the caller's CompositeDisposable. The text
 * flag changes several steps: it flips the expand arguments for the message and attachments, and
 * it skips setting the action panel info. viewRecycled clears images under the same conditions
 * bindHolder uses to load them.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.InstagramActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.InstagramCreator;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class InstagramViewHolder extends FeedDefaultViewHolder {
    private InstagramCreator instagramCreator;

    public InstagramViewHolder(InstagramCreator instagramCreator, OnItemClickListener.Default listener, IAttachmentsView attachmentsView,
                               final FacebookActionPanelView.IComment commentsClick, final OnItemClickListener.Transfer likeListener,
                               CompositeDisposable disposables) {
        super(instagramCreator, listener, false);
        this.instagramCreator = instagramCreator;
        // The creator may have no attachment grid, so both the callback and the grid are checked.
        if (attachmentsView != null && this.instagramCreator.getGlAttachments() != null)
            this.instagramCreator.getGlAttachments().setOnAttachmentClickListener(attachmentsView);
        if (commentsClick != null && this.instagramCreator.getActionPanelView() != null) {
            instagramCreator.getActionPanelView().setOnCommentClickListener(v -> commentsClick.commentsClicked(getLayoutPosition()));
        }
        // When a like listener and an action panel both exist, disposables must be non-null. The
        // callback receives the position at event time, the like icon view and the new status.
        if (likeListener != null && this.instagramCreator.getActionPanelView() != null) {
            disposables.add(instagramCreator.getActionPanelView().setOnLikeListener(status -> {
                likeListener.onItemClick(getLayoutPosition(), instagramCreator.getActionPanelView().getIcvLike(), status);
            }));
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, boolean text, RequestManager glide) {
        String name = feedItem.getUserItem().getName();
        int type = feedItem.getSocialType();
        if (getAvatarView() != null) {
            // A URL image is used when the user reports an avatar or the URL is non-empty. So a
            // user with the avatar flag false but a URL still gets the image. getAvatarUrl() must
            // not return null.
            if (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), name, type, glide);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(name), glide);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(type, itemView.getContext()));
            }
        }
        ViewUtils.setTextFuture(feedItem.getUserItem().getName(), getTvName());
        ViewUtils.setTextFuture(feedItem.getDate(), getTvDate());
        // getMessage() is read without a null check, so it must return at least an empty string.
        if (!feedItem.getMessage().isEmpty()) {
            // The third argument is the inverse of text. In text mode the message is bound with
            // false there.
            getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), !text, false);
            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }
        // The grid is optional, and with no grid the attachments are skipped entirely.
        if (getGlAttachments() != null) {
            if (feedItem.getAttachments().size() > 0) {
                // The flag is true only for two or more attachments. One attachment gives false.
                boolean oneIsEnough = feedItem.getAttachments().size() > 1;
                // The second argument gets !text, the fifth gets text itself, and the third is
                // true when the message is empty.
                getGlAttachments().addAttachments(feedItem.getAttachments(), !text, feedItem.getMessage().isEmpty(),
                        position, text, oneIsEnough, glide);
                if (getGlAttachments().getVisibility() == View.GONE)
                    getGlAttachments().setVisibility(View.VISIBLE);
            } else {
                if (getGlAttachments().getVisibility() == View.VISIBLE)
                    getGlAttachments().setVisibility(View.GONE);
            }
        }
        if (getActionPanelView() != null) {
            // The divider shows only when there are no attachments, whatever the text flag.
            getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
            // In text mode the panel's counts are not filled here. updateInfo can still set them
            // later.
            if (!text)
                getActionPanelView().setInfo(feedItem);
        }
        // Padding is applied on every bind, even when the action panel is null, in which case null
        // is passed.
        initAdditionalCardPadding(instagramCreator.getLlFeedContent(), getActionPanelView());
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    /**
     * Each clear mirrors a load condition in bindHolder, so images are released only from views
     * that could have received one.
     */
    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
        // The avatar and the attachment grid are cleared independently of each other.
        if (getAvatarView() != null && (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty())) {
            getAvatarView().clearImage(glide);
        }
        // The grid is cleared only when it exists and the item has attachments.
        if (getGlAttachments() != null && feedItem.getAttachments().size() > 0) {
            getGlAttachments().getAttachmentsGridLayout().clearImages(glide);
        }
    }

    public AppCompatTextView getTvName() {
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
