/*
 * Makes a linear adaptive feed cell a Toro ToroPlayer for a video attachment, forwarding each
 * playback call to the creator's PlayableView. Unlike the grid variant, binding works out the
 * display size at once from the attachment's own size through AttachmentSizeHelper. That size goes
 * straight to the PlayableView. A tap saves the current resume position on the bound attachment.
 * If an attachments view was given, the tap also pauses and opens the attachment through it. The
 * page visibility listener takes part in deciding whether the player wants to play.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.AttachmentSizeHelper;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.LinearAdaptiveCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class LinearAdaptiveVideoViewHolder extends LinearAdaptiveViewHolder implements ToroPlayer {
    /**
     * Set in bind from the item's first attachment and updated by the click handler, so a tap
     * needs a bind before it.
     */
    private AttachmentItem attachment;
    private FragmentVisibilityListener pageVisibilityListener;

    public LinearAdaptiveVideoViewHolder(LinearAdaptiveCreator creator, FragmentVisibilityListener visibilityListener, OnItemClickListener.Default onItemClickListener, IAttachmentsView attachmentsView) {
        super(creator, onItemClickListener, false);

        this.pageVisibilityListener = visibilityListener;

        getPlayableView().setOnClickListener(v -> {
            long currentPos = getCurrentPlaybackInfo().getResumePosition();
            attachment.setVideoCurrentPosition(currentPos);
            if (attachmentsView != null) {
                pause();
                attachmentsView.onAttachmentItemClick(v, getLayoutPosition(), 0, false);
            }
        });
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        super.bindHolder(position, item, isVisible, requestManager, adsListener);
        // Assumes the item has at least one attachment, since get(0) throws on an empty list.
        attachment = item.getAttachments().get(0);
        AttachmentSizeItem sourceSizeItem = attachment.getAttachmentSizeItem();
        // initScaledSize returns the width at index 0 and the height at index 1. These replace the
        // attachment's own size for playback.
        int[] scaledSize = new AttachmentSizeHelper().initScaledSize(sourceSizeItem, 1, 1, false, true);
        int w = scaledSize[0];
        int h = scaledSize[1];
        sourceSizeItem = new AttachmentSizeItem(w, h);
        getPlayableView().setPlayable(attachment, sourceSizeItem, requestManager, true, null);
    }


    //video player
    @Override
    public void initAndPlay(boolean cover) {
        // Creates the player only when none exists or cover is set, seeding it with the current
        // playback info. play() runs either way.
        if (!isPlayerInitialized() || cover) {
            initialize(null, getCurrentPlaybackInfo());
        }
        play();
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        return getPlayableView().getCurrentPlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        getPlayableView().initialize(container, playbackInfo);
    }

    @Override
    public void play() {
        getPlayableView().play();
    }

    @Override
    public void pause() {
        getPlayableView().pause();
    }

    @Override
    public boolean isPlaying() {
        return getPlayableView().isPlaying();
    }

    @Override
    public void release() {
        getPlayableView().release();
    }

    @Override
    public boolean wantsToPlay() {
        // Delegates to the base helper with the page visibility listener and this holder.
        return wantsToPlay(pageVisibilityListener, this);
    }

    @Override
    public int getPlayerOrder() {
        // The adapter position gives Toro the order among the players in its container.
        return getAdapterPosition();
    }

    @Override
    public boolean isPlayerInitialized() {
        return getPlayableView().isPlayerInitialized();
    }

    @Override
    public View getPlayerView() {
        return getPlayableView().getPlayerView();
    }

    private PlayableView getPlayableView() {
        return getCreator().getPlayableView();
    }
}
