/*
 * Plays the first attachment of a Reddit feed item as video inside the Toro autoplay framework.
 * bindHolder runs the base Reddit binding, keeps attachment 0, scales its size and hands it to the
 * creator's gif view. Every ToroPlayer method delegates to that gif view. A click saves the resume
 * position into the attachment, pauses playback and reports the click, so the receiver can
 * continue from that point.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.AttachmentSizeHelper;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.RedditCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import io.reactivex.disposables.CompositeDisposable;

public class RedditVideoViewHolder extends RedditBaseViewHolder implements ToroPlayer {

    private RedditCreator redditCreator;
    private AttachmentItem attachmentItem;
    /**
     * Passed to the inherited wantsToPlay check so playback depends on the page's visibility.
     */
    private FragmentVisibilityListener iPageVisibility;

    public RedditVideoViewHolder(RedditCreator redditCreator, OnItemClickListener.Default clickListener, IAttachmentsView iAttachmentsView,
                                 FacebookActionPanelView.IComment iCommentClickListener, OnItemClickListener.Transfer iLikeReact,
                                 FragmentVisibilityListener iPageVisibility, CompositeDisposable disposable) {
        super(redditCreator, clickListener, iAttachmentsView, iCommentClickListener, iLikeReact, disposable);
        this.redditCreator = redditCreator;
        this.iPageVisibility = iPageVisibility;

        redditCreator.getGifView().setOnClickListener(v -> {
            // attachmentItem is the one stored by the latest bindHolder. The resume position is
            // saved even when no click listener was given.
            long position = getCurrentPlaybackInfo().getResumePosition();
            attachmentItem.setVideoCurrentPosition(position);
            if (iAttachmentsView != null) {
                // Playback pauses before the click is reported, so it does not keep running behind
                // whatever the click opens.
                pause();
                iAttachmentsView.onAttachmentItemClick(v, getLayoutPosition(), 0, false);
            }
        });
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
    }

    @Override
    public void bindHolder(int defaultSocialType, FeedItem feedItem, boolean isPreview, RequestManager glide) {
        super.bindHolder(defaultSocialType, feedItem, isPreview, glide);

        // The item must have at least one attachment; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        this.attachmentItem = feedItem.getAttachments().get(0);

        int[] sizes = new AttachmentSizeHelper().initScaledSize(
                attachmentItem.getAttachmentSizeItem(), 1, 1, isPreview, false);
        // initScaledSize returns the width at index 0 and the height at index 1.
        int width = sizes[0];
        int height = sizes[1];

        redditCreator.getGifView().setPlayable(attachmentItem, new
                AttachmentSizeItem(width, height), glide, true, null);
    }

    @Override
    public void initAndPlay(boolean autoPlay) {
        // The player is initialized once, with a null container and the current playback info;
        // later calls only resume playback.
        if (!isPlayerInitialized()) {
            initialize(null, getCurrentPlaybackInfo());
        }
        play();
    }

    @Override
    public View getPlayerView() {
        return redditCreator.getGifView().getPlayerView();
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        return redditCreator.getGifView().getCurrentPlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        redditCreator.getGifView().initialize(container, playbackInfo);
    }

    @Override
    public void play() {
        redditCreator.getGifView().play();
    }

    @Override
    public void pause() {
        redditCreator.getGifView().pause();
    }

    @Override
    public boolean isPlaying() {
        return redditCreator.getGifView().isPlaying();
    }

    @Override
    public void release() {
        redditCreator.getGifView().release();
    }

    @Override
    public boolean wantsToPlay() {
        return wantsToPlay(iPageVisibility, this);
    }

    @Override
    public int getPlayerOrder() {
        // Toro orders its players by adapter position, so cards higher in the list come first.
        return getAdapterPosition();
    }

    @Override
    public boolean isPlayerInitialized() {
        return redditCreator.getGifView().isPlayerInitialized();
    }
}
