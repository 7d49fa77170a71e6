/*
 * Binds a native ad into a vertical feed row, much like the horizontal ad holder, but restores a
 * collapsed row to WRAP_CONTENT instead of a saved height. It picks an ad from the AdsListener by
 * the item's integer id, wrapped to the list size. It fills the name, call-to-action and
 * description, attaches those views and the media view to the NativeAdView, and registers the ad
 * last. With no ads, the row is collapsed to zero height and hidden.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical;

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
import com.soldeno.feedster.ui.views.feed_items.LinearVerticalCreator;

public class LinearVerticalAdViewHolder extends LinearVerticalViewHolder {

    public LinearVerticalAdViewHolder(LinearVerticalCreator creator) {
        super(creator, null, true);
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adListener) {
        // The item id must parse as an integer, or Integer.valueOf throws NumberFormatException.
        int feedItemId = Integer.valueOf(item.getId());

        if (adListener.getAds() == null || adListener.getAds().size() <= 0) {
            // Zero height together with GONE keeps the empty slot from taking space in the list.
            itemView.getLayoutParams().height = 0;
            if (itemView.getVisibility() == View.VISIBLE) itemView.setVisibility(View.GONE);
            return;
        }
        // A hidden row or a zero height means an earlier bind collapsed it. requestLayout makes
        // the restored height take effect.
        if (itemView.getVisibility() != View.VISIBLE || itemView.getLayoutParams().height == 0) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            itemView.requestLayout();
        }

        // Example: with 4 ads, id 9 gives 9 % 4 = 1, while ids 0 to 3 are used directly.
        if(feedItemId > adListener.getAds().size() - 1) {
            feedItemId %= adListener.getAds().size();
        }
        final NativeAd nativeAd = adListener.getAds().get(feedItemId).getNativeAd();

        setName(itemView.getResources().getString(R.string.ad_name) + " ⋅ " + nativeAd.getTitle());
        getNativeAdView().setTitleView(getTvName());

        getBtnAction().setText(nativeAd.getCallToAction());
        getNativeAdView().setCallToActionView(getBtnAction());

        setTitle(nativeAd.getDescription());
        getNativeAdView().setDescriptionView(getTvTitle());

        getNativeAdView().setNativeMediaView(getNativeMediaView());
        // The ad is registered only after all the child views have been assigned.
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
