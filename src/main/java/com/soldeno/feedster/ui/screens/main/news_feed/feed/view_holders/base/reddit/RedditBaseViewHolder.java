/*
 * Fills a Reddit feed card from a FeedItem through views owned by a RedditCreator; the getters at
 * the bottom only forward to the creator, so which views exist depends on the layout it built, and
 * several of them are null-checked before use. The constructor wires the attachment, comment and
 * like callbacks once. bindHolder sets the avatar, the "r/" name, an optional screen name, the
 * date, title and message, then either an attachments grid or a link preview, then the action
 * panel info. updateInfo refreshes only the panel, and viewRecycled clears the images Glide
 * loaded.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit;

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
import com.soldeno.feedster.ui.views.RedditActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.RedditCreator;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class RedditBaseViewHolder extends FeedDefaultViewHolder {
    /**
     * Separator put in front of the screen name so it reads as a suffix to the "r/" name.
     */
    public static final String ICON_DIVIDER = " ⋅ ";

    /**
     * Kept here as well as in the parent so the Reddit-specific getters below can reach the
     * creator's views.
     */
    private RedditCreator redditCreator;

    public RedditBaseViewHolder(RedditCreator redditCreator, OnItemClickListener.Default clickListener, IAttachmentsView iAttachmentsView,
                                FacebookActionPanelView.IComment iCommentClickListener, OnItemClickListener.Transfer iLikeReact, CompositeDisposable disposable) {
        super(redditCreator, clickListener, false);
        this.redditCreator = redditCreator;

        // The attachment click listener is hooked only for creator type 0 when a grid exists;
        // other types get no attachment clicks from here.
        if (redditCreator.getType() == 0 && redditCreator.getGlAttachments() != null) {
            redditCreator.getGlAttachments().setOnAttachmentClickListener(iAttachmentsView);
        }
        if (iCommentClickListener != null && redditCreator.getActionPanelView() != null) {
            // The position is looked up when the click happens, not when the listener is set, so
            // it stays correct after recycling.
            redditCreator.getActionPanelView().setOnCommentClickListener(v -> iCommentClickListener.commentsClicked(getLayoutPosition()));
        }
        if (iLikeReact != null && redditCreator.getActionPanelView() != null) {
            // The like callback also hands over the like icon view; the subscription is kept in
            // the caller's CompositeDisposable.
            disposable.add(redditCreator.getActionPanelView().setOnLikeListener(item -> iLikeReact.onItemClick(getLayoutPosition(), redditCreator.getActionPanelView().getIcvLike(), item)));
        }
    }

    @Override
    public void bindHolder(final int position, final FeedItem feedItem, boolean isPreview, RequestManager glide) {
        String displayName = feedItem.getUserItem().getName();
        int socialType = feedItem.getSocialType();

        // A URL avatar is loaded when the user has one; otherwise the initials are drawn over a
        // background colour chosen by social type.
        if (getAvatarView() != null) {
            if (feedItem.getUserItem().isHasAvatar()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), displayName, socialType, glide);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(displayName), glide);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(socialType, itemView.getContext()));
            }
        }

        ViewUtils.setTextFuture("r/"+feedItem.getUserItem().getName(), getTvName());
        // getScreenName must be non-null because isEmpty is called on it. An empty value hides the
        // view, and visibility is only changed when it differs from the target state.
        if(!feedItem.getUserItem().getScreenName().isEmpty()){
            ViewUtils.setTextFuture(ICON_DIVIDER + feedItem.getUserItem().getScreenName(), getTvScreenUrl());
            if (getTvScreenUrl().getVisibility() == View.GONE)
                getTvScreenUrl().setVisibility(View.VISIBLE);
        } else if (getTvScreenUrl().getVisibility() == View.VISIBLE)
            getTvScreenUrl().setVisibility(View.GONE);

        ViewUtils.setTextFuture(feedItem.getDate(), getTvDate());

        // The title view is optional in some layouts.
        if(getTvTitle() != null){
            if (!feedItem.getTitle().isEmpty()) {
                int titleSize = PreferenceManager.getInstance().getTextSize();
                // The size is in sp (unit 2 is TypedValue.COMPLEX_UNIT_SP). With a preference of
                // 14 it becomes 17 in preview, 16 for a non-light grid, and stays 14 otherwise.
                titleSize = isPreview ? titleSize + 3 : titleSize + (redditCreator.isNonLightGrid() ? 2 : 0);
                getTvTitle().setTextSize(2, titleSize);

                ViewUtils.setTextFuture(feedItem.getTitle(), getTvTitle());
                if (getTvTitle().getVisibility() == View.GONE)
                    getTvTitle().setVisibility(View.VISIBLE);
            } else {
                if (getTvTitle().getVisibility() == View.VISIBLE)
                    getTvTitle().setVisibility(View.GONE);
            }
        }

        // Only null hides the message; an empty string still shows the view.
        if (feedItem.getShortMessage() != null) {
            getTvMessage().setText(
                    feedItem.getShortMessage(),
                    PreferenceManager.getInstance().getTextSize(),
                    !isPreview,
                    false
            );
            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }

        // feed type 3 shows a link preview instead of the attachments grid
        if (feedItem.getFeedType() != 3) {
            if (getGlAttachments() != null) {
                if (feedItem.getAttachments().size() > 0) {
                    // For example, three attachments give true and one gives false; the
                    // message-null flag passed below also changes how the grid is laid out.
                    boolean hasAdditionalAttachments = feedItem.getAttachments().size() > 1;

                    getGlAttachments().addAttachments(
                            feedItem.getAttachments(),
                            !isPreview,
                            feedItem.getShortMessage() == null,
                            position,
                            isPreview,
                            hasAdditionalAttachments,
                            glide
                    );

                    if (getGlAttachments().getVisibility() == View.GONE)
                        getGlAttachments().setVisibility(View.VISIBLE);
                } else {
                    if (getGlAttachments().getVisibility() == View.VISIBLE)
                        getGlAttachments().setVisibility(View.GONE);
                }
            }
            // The divider depends only on whether the attachment list is empty, whether or not a
            // grid view exists.
            if(getActionPanelView() != null)
                getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
        } else {
            // If there are no attachments, null is passed and the link view works from the link
            // item alone.
            AttachmentItem attachmentItem = null;
            if (feedItem.getAttachments().size() > 0) {
                attachmentItem = feedItem.getAttachments().get(0);
            }
            getLinkView().setLink(attachmentItem, feedItem.getLinkItem(), isPreview, glide);
        }

        // Preview cards never show action panel counts.
        if (!isPreview && getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
        // Padding is applied on every bind, after the content above has been filled.
        initAdditionalCardPadding(redditCreator.getLlFeedContent(), getActionPanelView());
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        // Refreshes only the panel counts without rebinding the whole card.
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
        // The avatar is cleared only when it was loaded from a URL; an initials avatar has no
        // Glide request to clear.
        if(getAvatarView() != null && feedItem.getUserItem().isHasAvatar())
            getAvatarView().clearImage(glide);

        // Because this is an else-if, a card with a link view only clears the link image, and grid
        // images are cleared only when there is no link view and the item had attachments.
        if (getLinkView() != null) {
            getLinkView().clearImage(glide);
        } else if (getGlAttachments() != null && feedItem.getAttachments().size() > 0) {
            getGlAttachments().getAttachmentsGridLayout().clearImages(glide);
        }
    }

    public AppCompatTextView getTvName() {
        return redditCreator.getTvName();
    }

    public AppCompatTextView getTvScreenUrl() {
        return redditCreator.getTvScreenUrl();
    }

    public AppCompatTextView getTvTitle() {
        return redditCreator.getTvTitle();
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
