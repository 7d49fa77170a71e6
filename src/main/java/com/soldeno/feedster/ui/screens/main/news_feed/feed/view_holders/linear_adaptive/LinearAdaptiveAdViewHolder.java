/*
 * Binds a native ad into a linear adaptive feed cell, picking an ad from the AdsListener list by
 * the item id. With ads available it restores any saved height, shows the cell and fills the name,
 * title and call-to-action views. It then assigns those views and the media view to the
 * NativeAdView and registers the ad. With no ads it saves the current height, sets it to 0 and
 * hides the cell. The saved height is cleared once restored, so each collapse captures the height
 * current at that moment.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeMediaView;
import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.NativeAdItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.views.feed_items.LinearAdaptiveCreator;

public class LinearAdaptiveAdViewHolder extends LinearAdaptiveViewHolder {

    private Integer hiddenHeight;

    public LinearAdaptiveAdViewHolder(LinearAdaptiveCreator creator) {
        super(creator, null, true);
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        // Does not call the base bind. The item id must be a decimal integer string, or
        // Integer.valueOf throws.
        int index = Integer.valueOf(item.getId());
        if (adsListener.getAds() != null && adsListener.getAds().size() > 0) {
            if (index > adsListener.getAds().size() - 1) {
                // Wraps ids past the list end: with 4 ads, id 9 becomes 9 % 4 = 1.
                index = index % adsListener.getAds().size();
            }
            if (hiddenHeight != null) {
                itemView.getLayoutParams().height = hiddenHeight;
                hiddenHeight = null;
            }
            if (itemView.getVisibility() != View.VISIBLE) {
                itemView.setVisibility(View.VISIBLE);
            }
            NativeAdItem adItem = adsListener.getAds().get(index);
            NativeAd nativeAd = adItem.getNativeAd();
            setName(itemView.getResources().getString(R.string.ad_name) + " ⋅ " + nativeAd.getTitle());
            getNativeAdView().setTitleView(getTvName());
            getBtnAction().setText(nativeAd.getCallToAction());
            getNativeAdView().setCallToActionView(getBtnAction());
            setTitle(nativeAd.getDescription());
            getNativeAdView().setDescriptionView(getTvTitle());
            getNativeAdView().setNativeMediaView(getNativeMediaView());
            // Called last, after every child view has been assigned to the ad view.
            getNativeAdView().registerView(nativeAd);
        } else {
            if (hiddenHeight == null) {
                hiddenHeight = itemView.getLayoutParams().height;
            }
            // Height 0 together with GONE leaves no visible gap for an empty ad slot.
            itemView.getLayoutParams().height = 0;
            if (itemView.getVisibility() == View.VISIBLE) {
                itemView.setVisibility(View.GONE);
            }
        }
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
