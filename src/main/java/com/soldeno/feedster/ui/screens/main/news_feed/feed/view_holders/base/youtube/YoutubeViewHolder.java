/*
 * Binds one YouTube video post into views that a YoutubeCreator owns, and each getter delegates to
 * it. The constructor wires the video thumbnail's attachment handler, then subscribe, comment and
 * like taps; each is wired only when its callback, and where checked its panel, is present.
 * bindHolder sets the avatar, name and date, then the video from the first attachment. Next come
 * the title, with a size chosen by mode and grid, and finally the counters and padding.
 * viewRecycled clears the avatar and video images that bindHolder loaded.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.youtube;

import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.SubscribeButton;
import com.soldeno.feedster.ui.views.YouTubeActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.YoutubeCreator;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class YoutubeViewHolder extends FeedDefaultViewHolder {

    private YoutubeCreator youtubeCreator;

    public YoutubeViewHolder(YoutubeCreator youtubeCreator,
                             OnItemClickListener.Default onItemClickListener,
                             IAttachmentsView iAttachments,
                             FacebookActionPanelView.IComment iComment,
                             OnItemClickListener.Default onSubscribeClickListener,
                             OnItemClickListener.Transfer onLikeListener,
                             CompositeDisposable composite) {
        super(youtubeCreator, onItemClickListener, false);

        this.youtubeCreator = youtubeCreator;

        // Unlike the other callbacks, iAttachments is passed on even when it is null.
        this.youtubeCreator.getPlayImageView().setIAttachments(iAttachments);


        if (onSubscribeClickListener != null) {
            this.youtubeCreator.getSubscribeButton().setOnClickListener(view -> {
                onSubscribeClickListener.onItemClick(getLayoutPosition(), view);
            });
        }

        // The comment tap is wired only when there is both a callback and an action panel.
        if (iComment != null && this.youtubeCreator.getActionPanelView() != null) {
            this.youtubeCreator.getActionPanelView().setOnCommentClickListener((view) -> {
                iComment.commentsClicked(getLayoutPosition());
            });
        }

        // composite is used only on this branch, so it may be null only when onLikeListener is
        // null.
        if (onLikeListener != null && this.youtubeCreator.getActionPanelView() != null) {
            composite.add(this.youtubeCreator.getActionPanelView().setOnLikeListener(statusItem -> {
                onLikeListener.onItemClick(getLayoutPosition(), this.youtubeCreator.getActionPanelView().getIcvLike(), statusItem);
            }));
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, boolean isDetail, RequestManager glide) {
        String userName = feedItem.getUserItem().getName();
        int socialType = feedItem.getSocialType();
        // Unlike the VK holder, this always loads the avatar from the URL and has no initials
        // fallback.
        if (getAvatarView() != null)
            getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(),
                    userName, socialType, glide);
        ViewUtils.setTextFuture(userName, getTvName());
        ViewUtils.setTextFuture(feedItem.getDate(), getTvDate());
        // Every item must have at least one attachment, since get(0) throws
        // IndexOutOfBoundsException on an empty list.
        getPlayImageView().initVideo(feedItem.getAttachments().get(0), glide,
                position, 1, 1, 0, isDetail);

        if (!feedItem.getTitle().isEmpty()) {
            // For a text size preference of 14, detail mode gives 17 sp. List mode gives 16 sp in
            // a non-light grid and 14 sp otherwise.
            int textSize = PreferenceManager.getInstance().getTextSize();
            if (isDetail)
                textSize += 3;
            else
                textSize += getYoutubeCreator().isNonLightGrid() ? 2 : 0;
            getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ViewUtils.setTextFuture(feedItem.getTitle(), getTvTitle());

            if (getTvTitle().getVisibility() == View.GONE)
                getTvTitle().setVisibility(View.VISIBLE);
        } else {
            if (getTvTitle().getVisibility() == View.VISIBLE)
                getTvTitle().setVisibility(View.GONE);
        }

        // Counters are filled only in list mode; in detail mode they change only through
        // updateInfo.
        if (!isDetail)
            if (getActionPanelView() != null)
                getActionPanelView().setInfo(feedItem);

        initAdditionalCardPadding(youtubeCreator.getLlFeedContent(), getActionPanelView());
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
        // The avatar is cleared whenever its view exists, matching bindHolder, which always loads
        // one.
        if (getAvatarView() != null)
            getAvatarView().clearImage(glide);
        getPlayImageView().clearImage(glide);
    }

    public AppCompatTextView getTvName() {
        return youtubeCreator.getTvName();
    }

    public PlayImageView getPlayImageView() {
        return youtubeCreator.getPlayImageView();
    }

    public AppCompatTextView getTvTitle() {
        return youtubeCreator.getTvTitle();
    }

    public ExpandableTextView getTvMessage() {
        return youtubeCreator.getTvMessage();
    }

    public SubscribeButton getSubscribeButton() {
        return youtubeCreator.getSubscribeButton();
    }

    public YouTubeActionPanelView getActionPanelView() {
        return youtubeCreator.getActionPanelView();
    }

    /**
     * bindHolder calls this getter for the grid check that sets the title size.
     */
    public YoutubeCreator getYoutubeCreator() {
        return youtubeCreator;
    }
}
