/*
 * Provides the common base for feed list view holders: the constructor wires the view-more click,
 * and the bind, update and playback hooks are no-ops that subclasses override as needed.
 * wantsToPlay holds the shared conditions for starting playback.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.feed_items.BaseCreator;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;

public abstract class FeedBaseViewHolder extends RecyclerView.ViewHolder {

    public FeedBaseViewHolder(BaseCreator baseCreator, OnItemClickListener.Default onItemClickListener, boolean isAd) {
        super(baseCreator.getBaseView());

        // Ad holders and holders created with a null listener get no view-more click handler.
        if (!isAd && onItemClickListener != null)
            baseCreator
                    .getViewMore()
                    .setOnClickListener(v -> {
                        // The position is read at click time, so it matches the current layout
                        // even if items moved after binding.
                        onItemClickListener.onItemClick(getLayoutPosition(), v);
                    });
    }

    public void bindHolder(int position, FeedItem item, boolean loadFeedImages, RequestManager requestManager) {
    }

    public void bindHolder(int position, FeedItem item, boolean loadFeedImages, RequestManager requestManager, AdsListener adsListener) {
        // The ads-aware overload delegates to the plain one, so holders that ignore ads only need
        // to override the four-argument version.
        bindHolder(position, item, loadFeedImages, requestManager);
    }

    public void updateInfo(FeedItem item) {
    }

    public void initAndPlay(boolean autoplay) {
    }

    public void pause() {
    }

    public abstract void viewRecycled(FeedItem item, RequestManager requestManager);

    public boolean isPlayerInitialized() {
        return false;
    }

    protected boolean wantsToPlay(FragmentVisibilityListener fragmentVisibilityListener, ToroPlayer player) {
        // Playback is wanted only if the fragment is visible, the player's visible area offset is
        // at least 0.85, and the last known connectivity state was connected.
        return !fragmentVisibilityListener.isFragmentHidden()
                && ToroUtil.visibleAreaOffset(player, itemView.getParent()) >= 0.85
                && ConnectivityReceiver.IsLastStateConnected();
    }

}
