/*
 * Binds a native ad into a horizontal feed row, reusing the base holder's name and title views,
 * and collapses the row when no ads are loaded. On bind it reads the ad list from the AdsListener
 * and picks an ad by the item's numeric id, wrapped into the list size. It fills the name,
 * description and call-to-action through the inherited setters, then attaches each view and the
 * media view to the NativeAdView before registering the ad. The row's last non-zero height is kept
 * across binds so that a collapsed row can be restored.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_horizontal;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeMediaView;
import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.views.feed_items.LinearHorizontalCreator;

public class LinearHorizontalAdViewHolder extends LinearHorizontalViewHolder {

    /**
     * Height to restore when the row is shown again. It starts as WRAP_CONTENT and is replaced
     * with any non-zero height seen just before the row collapses.
     */
    private int expandedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public LinearHorizontalAdViewHolder(LinearHorizontalCreator creator) {
        // Passes a null click listener and marks the holder as an ad.
        super(creator, null, true);
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adListener) {
        // The item id must parse as an integer, since Integer.valueOf throws NumberFormatException
        // otherwise.
        int feedItemId = Integer.valueOf(item.getId());

        if (adListener.getAds() == null || adListener.getAds().size() <= 0) {
            // Saves the current height only when it is non-zero, so a second empty bind on an
            // already collapsed row does not overwrite the saved height with 0.
            if (itemView.getLayoutParams().height != 0) expandedHeight = itemView.getLayoutParams().height;
            itemView.getLayoutParams().height = 0;
            if (itemView.getVisibility() == View.VISIBLE) itemView.setVisibility(View.GONE);
            return;
        }
        itemView.getLayoutParams().height = expandedHeight;
        if (itemView.getVisibility() != View.VISIBLE) itemView.setVisibility(View.VISIBLE);

        // Ids past the end wrap around: with 3 ads, id 7 becomes 7 % 3 = 1. Ids already within the
        // list are used as they are.
        if(feedItemId > adListener.getAds().size() - 1) {
            feedItemId %= adListener.getAds().size();
        }
        final NativeAd nativeAd = adListener.getAds().get(feedItemId).getNativeAd();

        setName(itemView.getResources().getString(R.string.ad_name) + " ⋅ " + nativeAd.getTitle());
        getNativeAdView().setTitleView(getTvName());

        setTitle(nativeAd.getDescription());
        getNativeAdView().setDescriptionView(getTvTitle());

        getBtnAction().setText(nativeAd.getCallToAction());
        getNativeAdView().setCallToActionView(getBtnAction());

        getNativeAdView().setNativeMediaView(getNativeMediaView());
        // Registration comes last, after the title, description, call-to-action and media views
        // have all been attached.
        getNativeAdView().registerView(nativeAd);
    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager glide) {

    }

    public NativeAdView getNativeAdView() {
        return getCreator().getNativeAdView();
    }

    public NativeMediaView getNativeMediaView() {
        return getCreator().getNativeMediaView();
    }

    public AppCompatButton getBtnAction() {
        return getCreator().getBtnAction();
    }
}
