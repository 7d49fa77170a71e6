/*
 * Turns a grid feed cell into a Toro ToroPlayer for a video attachment, forwarding every playback
 * call to the creator's PlayableView. Binding fills the text through the base class and stores the
 * item's first attachment. On a later UI-thread pass it gives the PlayableView that attachment,
 * sized to the view's measured width and height. A tap records the current resume position on the
 * stored attachment. When an attachments view was supplied, the tap also pauses and opens the
 * attachment through it. The page visibility listener takes part in deciding whether the player
 * wants to play.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical;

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
import com.soldeno.feedster.ui.views.feed_items.GridVerticalCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class GridVerticalVideoViewHolder extends GridVerticalViewHolder implements ToroPlayer {
    /**
     * First attachment of the bound item. The click handler writes the resume position into it, so
     * bind must have run before a tap.
     */
    private AttachmentItem attachment;
    private FragmentVisibilityListener pageVisibilityListener;

    public GridVerticalVideoViewHolder(GridVerticalCreator creator, FragmentVisibilityListener visibilityListener, OnItemClickListener.Default onItemClickListener, IAttachmentsView attachmentsView) {
        super(creator, onItemClickListener, false);

        this.pageVisibilityListener = visibilityListener;

        getPlayableView().setOnClickListener(v -> {
            // Read before pause() is called, so the saved position is where playback stood when
            // tapped.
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
        attachment = item.getAttachments().get(0);
        // Posting defers reading width and height to a later UI-thread pass instead of during
        // binding, when a new view may still report 0.
        getPlayableView().post(() -> {
            AttachmentSizeItem sourceSizeItem = new AttachmentSizeItem(getPlayableView().getWidth(), getPlayableView().getHeight());
            getPlayableView().setPlayable(attachment, sourceSizeItem, requestManager, true, null);
        });
    }


    //video player
    @Override
    public void initAndPlay(boolean cover) {
        // Initialises only when no player exists yet or cover forces it, seeding it with the
        // current playback info so the kept position carries over. play() runs in both cases.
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
        return wantsToPlay(pageVisibilityListener, this);
    }

    @Override
    public int getPlayerOrder() {
        // The adapter position gives Toro the order of this player among the others in its
        // container.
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
