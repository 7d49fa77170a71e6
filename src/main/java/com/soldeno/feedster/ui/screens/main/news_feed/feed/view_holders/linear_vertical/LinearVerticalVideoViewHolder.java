/*
 * Plays the first attachment of a vertical feed row as inline video and acts as a ToroPlayer, so a
 * toro Container can start, pause and release it. Every player call is forwarded to the creator's
 * PlayableView, which holds the playback state. Binding stores the attachment and, in a runnable
 * posted to the view, hands it to the PlayableView with the view's width and height. Tapping the
 * video saves the current resume position into the attachment and, when a callback is set, pauses
 * playback and forwards the click with the holder's layout position.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.LinearVerticalCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class LinearVerticalVideoViewHolder extends LinearVerticalViewHolder implements ToroPlayer {

    /**
     * Set by bindHolder and read by the click handler, so the handler relies on a bind having
     * happened first.
     */
    private AttachmentItem attachment;
    /**
     * Passed to the inherited wantsToPlay check.
     */
    private FragmentVisibilityListener pageVisibilityListener;

    public LinearVerticalVideoViewHolder(LinearVerticalCreator creator,
                                         FragmentVisibilityListener pageVisibilityListener,
                                         OnItemClickListener.Default onItemClickListener,
                                         IAttachmentsView attachmentsView) {
        super(creator, onItemClickListener, false);
        this.pageVisibilityListener = pageVisibilityListener;

        getPlayableView().setOnClickListener(view -> {
            // The resume position is saved even when no callback is set, so the attachment always
            // records where playback stopped before a tap.
            long position = getCurrentPlaybackInfo().getResumePosition();
            attachment.setVideoCurrentPosition(position);

            // With a null callback, a tap only records the position and does not pause.
            if (attachmentsView != null) {
                this.pause();
                attachmentsView.onAttachmentItemClick(view, getLayoutPosition(), 0, false);
            }
        });
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adListener) {
        super.bindHolder(position, item, clearMedia, glide, adListener);

        // Assumes at least one attachment; an empty list throws IndexOutOfBoundsException.
        attachment = item.getAttachments().get(0);
        // Posting defers reading the width and height until the view's queue runs the runnable, so
        // the size is not taken from an unmeasured view.
        getPlayableView().post(() -> {
            AttachmentSizeItem sizeItem = new AttachmentSizeItem(
                    getPlayableView().getWidth(),
                    getPlayableView().getHeight());

            getPlayableView().setPlayable(attachment, sizeItem, glide, true, null);
        });
    }

    @Override
    public void initAndPlay(boolean clearMedia) {
        // Reinitializes when no player exists yet, or when clearMedia asks for a fresh start,
        // resuming from the current playback info with a null container.
        if (!isPlayerInitialized() || clearMedia) {
            initialize(null, getCurrentPlaybackInfo());
        }
        play();
    }

    @Override
    public View getPlayerView() {
        return getPlayableView().getPlayerView();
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
        // Uses the inherited check together with the page visibility listener.
        return wantsToPlay(pageVisibilityListener, this);
    }

    @Override
    public int getPlayerOrder() {
        // Players are ordered by adapter position.
        return getAdapterPosition();
    }

    @Override
    public boolean isPlayerInitialized() {
        return getPlayableView().isPlayerInitialized();
    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager glide) {
    }

    private PlayableView getPlayableView() {
        return getCreator().getPlayableView();
    }
}
