/*
 * Shows a tweet whose first attachment plays as video through the creator's gif view, and exposes
 * that view to the Toro playback container as a ToroPlayer. bindHolder first runs the parent's
 * tweet binding, then stores the first attachment and hands it to the gif view at a scaled size.
 * Every playback method forwards to the gif view, so the holder keeps no player state of its own.
 * The stored attachment is where the click handler writes the resume position before opening the
 * attachment viewer.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter;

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
import com.soldeno.feedster.ui.views.feed_items.base.TwitterCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import io.reactivex.disposables.CompositeDisposable;

public class TwitterVideoViewHolder extends TwitterViewHolder implements ToroPlayer {

    private TwitterCreator twitterCreator;
    private AttachmentItem attachment;

    private FragmentVisibilityListener pageVisibilityListener;

    public TwitterVideoViewHolder(TwitterCreator creator,
                                  OnItemClickListener.Default onFeedItemListener,
                                  IAttachmentsView iAttachmentsClick,
                                  FacebookActionPanelView.IComment onCommentClickListener,
                                  OnItemClickListener.Transfer onLikeClickListener,
                                  OnItemClickListener.Default onShareListener,
                                  FragmentVisibilityListener pageVisibilityListener,
                                  CompositeDisposable compositeDisposable) {
        super(creator, onFeedItemListener, iAttachmentsClick, onCommentClickListener, onLikeClickListener, onShareListener, compositeDisposable);

        twitterCreator = creator;
        this.pageVisibilityListener = pageVisibilityListener;

        // The click reads the attachment field set by bindHolder, so it relies on the holder
        // having been bound. The resume position is saved on the attachment even when there is no
        // attachment listener. Playback is then paused before the viewer opens at attachment index
        // 0.
        twitterCreator.getGifView().setOnClickListener(view -> {
            long position = getCurrentPlaybackInfo().getResumePosition();
            attachment.setVideoCurrentPosition(position);

            if (iAttachmentsClick != null) {
                pause();
                iAttachmentsClick.onAttachmentItemClick(view, getLayoutPosition(), 0, false);
            }
        });
    }

    @Override
    public void bindHolder(int socialProvider,
                           FeedItem postInfo,
                           boolean compactView,
                           RequestManager requestManager) {

        super.bindHolder(socialProvider, postInfo, compactView, requestManager);

        attachment = postInfo.getAttachments().get(0);

        // The helper's two-element result is wrapped as the size item that the gif view is given
        // along with the attachment.
        int[] scaledSize = new AttachmentSizeHelper().initScaledSize(attachment.getAttachmentSizeItem(), 1, 1, compactView, false);
        AttachmentSizeItem viewItem = new AttachmentSizeItem(scaledSize[0], scaledSize[1]);

        twitterCreator.getGifView().setPlayable(attachment, viewItem, requestManager, true, null);
    }

    /**
     * This method is left empty, so the image clearing in TwitterViewHolder.viewRecycled does not
     * run for this holder.
     */
    @Override
    public void viewRecycled(FeedItem postInfo, RequestManager requestManager) {
    }

    @Override
    public void initAndPlay(boolean changeVolume) {
        // The player is set up from the current playback info when it has not been initialized yet
        // or when a volume change is requested. Otherwise play resumes the existing player.
        if (!isPlayerInitialized() || changeVolume) {
            initialize(null, getCurrentPlaybackInfo());
        }
        play();
    }

    @Override
    public View getPlayerView() {
        return twitterCreator.getGifView().getPlayerView();
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        return twitterCreator.getGifView().getCurrentPlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        twitterCreator.getGifView().initialize(container, playbackInfo);
    }

    @Override
    public void play() {
        twitterCreator.getGifView().play();
    }

    @Override
    public void pause() {
        twitterCreator.getGifView().pause();
    }

    @Override
    public boolean isPlaying() {
        return twitterCreator.getGifView().isPlaying();
    }

    @Override
    public void release() {
        twitterCreator.getGifView().release();
    }

    @Override
    public boolean wantsToPlay() {
        // Whether this player may start is decided by the inherited two-argument wantsToPlay,
        // using the page visibility listener given to the constructor.
        return wantsToPlay(pageVisibilityListener, this);
    }

    @Override
    public int getPlayerOrder() {
        // Players are ordered by adapter position, so the list's row order is the playback order.
        return getAdapterPosition();
    }

    @Override
    public boolean isPlayerInitialized() {
        return twitterCreator.getGifView().isPlayerInitialized();
    }
}
