/*
 * Extends the Instagram post holder so the first attachment plays as video through Toro's
 * ToroPlayer contract. Every player call is delegated to the creator's gif view. bindHolder runs
 * the parent binding, then scales attachment 0 and hands it to the gif view. Tapping the gif view
 * records the resume position on that attachment, pauses playback and opens the attachment through
 * the callback. Play order follows the adapter position.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram;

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
import com.soldeno.feedster.ui.views.feed_items.base.InstagramCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import io.reactivex.disposables.CompositeDisposable;

public class InstagramVideoViewHolder extends InstagramViewHolder implements ToroPlayer {
    private InstagramCreator instagramCreator;

    private FragmentVisibilityListener pageVisibilityListener;

    /**
     * Set in bindHolder and read by the gif click listener, so it always refers to the most
     * recently bound item.
     */
    private AttachmentItem attachment;

    public InstagramVideoViewHolder(InstagramCreator instagramCreator, OnItemClickListener.Default listener, IAttachmentsView attachmentsView,
                                    final FacebookActionPanelView.IComment commentsClick, final OnItemClickListener.Transfer likeListener,
                                    FragmentVisibilityListener pageVisibilityListener, CompositeDisposable disposables) {
        super(instagramCreator, listener, attachmentsView, commentsClick, likeListener, disposables);
        this.instagramCreator = instagramCreator;
        this.pageVisibilityListener = pageVisibilityListener;

        this.instagramCreator.getGifView().setOnClickListener(v -> {
            // The current resume position is stored on the attachment before anything else. This
            // happens even when there is no attachments callback.
            long time = getCurrentPlaybackInfo().getResumePosition();
            attachment.setVideoCurrentPosition(time);
            // Playback is paused and the click forwarded only when a callback exists. Index 0
            // matches the attachment that bindHolder plays.
            if (attachmentsView != null) {
                pause();
                attachmentsView.onAttachmentItemClick(v, getLayoutPosition(), 0, false);
            }
        });
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, boolean bigImage, RequestManager glide) {
        super.bindHolder(position, feedItem, bigImage, glide);
        // The item must have at least one attachment. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        attachment = feedItem.getAttachments().get(0);
        AttachmentSizeHelper attachmentSize = new AttachmentSizeHelper();
        // initScaledSize returns the scaled width in element 0 and the height in element 1. These
        // become the video size given to the gif view.
        int[] size = attachmentSize.initScaledSize(attachment.getAttachmentSizeItem(), 1, 1, bigImage, false);
        int w = size[0];
        int h = size[1];
        AttachmentSizeItem videoSize = new AttachmentSizeItem(w, h);
        instagramCreator.getGifView().setPlayable(attachment, videoSize, glide, true, null);
    }

    @Override
    public void initAndPlay(boolean mute) {
        // The player is initialized lazily with a null container and the current playback info.
        // Later calls skip initialization and only call play().
        if (!isPlayerInitialized())
            initialize(null, getCurrentPlaybackInfo());
        play();
    }

    @Override
    public View getPlayerView() {
        return instagramCreator.getGifView().getPlayerView();
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        return instagramCreator.getGifView().getCurrentPlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        instagramCreator.getGifView().initialize(container, playbackInfo);
    }

    @Override
    public void play() {
        instagramCreator.getGifView().play();
    }

    @Override
    public void pause() {
        instagramCreator.getGifView().pause();
    }

    @Override
    public boolean isPlaying() {
        return instagramCreator.getGifView().isPlaying();
    }

    @Override
    public void release() {
        instagramCreator.getGifView().release();
    }

    /**
     * Delegates to the inherited check, passing the page visibility listener and this holder.
     */
    @Override
    public boolean wantsToPlay() {
        return wantsToPlay(pageVisibilityListener, this);
    }

    @Override
    public int getPlayerOrder() {
        // Players are ordered by adapter position, so the item nearer the top of the list comes
        // first.
        return getAdapterPosition();
    }

    @Override
    public boolean isPlayerInitialized() {
        return instagramCreator.getGifView().isPlayerInitialized();
    }

    /**
     * This empty override replaces the parent's version, so recycling this holder clears neither
     * the avatar nor the attachment grid.
     */
    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {

    }
}
