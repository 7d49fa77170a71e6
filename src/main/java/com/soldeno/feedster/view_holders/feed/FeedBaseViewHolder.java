/*
 * Abstract holder for feed rows built from a view builder. It exposes the shared avatar, date and
 * social-name views and wires the "more" button for rows that are not ads. It also defines the
 * bind, update and recycle hooks that subclasses fill in. The bind variant that takes an ads
 * listener drops that listener and forwards to the three-argument bind, so a subclass that ignores
 * ads only overrides that one.
 */
package com.soldeno.feedster.view_holders.feed;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.AdsListener;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.views.AvatarView;
import com.soldeno.feedster.views.feed_items.BaseCreator;

public abstract class FeedBaseViewHolder extends RecyclerView.ViewHolder {

    private BaseCreator baseCreator;

    public FeedBaseViewHolder(BaseCreator viewItem, OnItemClickListener moreClick, boolean isAd) {
        super(viewItem.getBaseView());
        baseCreator = viewItem;
        // For ad rows the more button is never looked up or wired, even when a listener is passed.
        if (!isAd) {
            if (moreClick != null) {
                viewItem.getViewMore().setOnClickListener(view -> moreClick.onItemClick(getLayoutPosition(), view));
            }
        }
    }

    public void bindHolder(int position, FeedItem feedItem, RequestManager manager) {
    }

    public void bindHolder(int position, FeedItem feedItem, RequestManager manager, AdsListener adsListener) {
        bindHolder(position, feedItem, manager);
    }

    public void updateInfo(FeedItem feedItem) {
    }

    public abstract void viewRecycled(FeedItem feedItem, RequestManager manager);

    public AvatarView getAvatarView() {
        return baseCreator.getAvatarView();
    }

    public TextView getTvDate() {
        return baseCreator.getTvDate();
    }

    public TextView getTvSocialName() {
        return baseCreator.getTvSocialTitle();
    }
}
