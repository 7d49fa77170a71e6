/*
 * Binds a native ad into a grid feed cell. It picks which loaded ad to show from the item id and
 * the ad list supplied by AdsListener. When ads exist, it fills the name, title and call-to-action
 * views, hands them and the media view to the NativeAdView, then registers the ad. With no ads it
 * collapses the cell to zero height and hides it. The height before collapsing is kept in a field
 * so that a later bind with ads can restore it.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical;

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
import com.soldeno.feedster.ui.views.feed_items.GridVerticalCreator;

public class GridVerticalAdViewHolder extends GridVerticalViewHolder {
    /**
     * Layout height captured on the first collapse only, since it is assigned just while null and
     * never cleared here. Every later restore reuses that first value.
     */
    private Integer heightBeforeCollapse;

    public GridVerticalAdViewHolder(GridVerticalCreator creator) {
        super(creator, null, true);
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        // Does not call the base bind, so the parent-title fallback and the social icon are
        // skipped. The id must be a decimal integer string, or Integer.valueOf throws.
        int index = Integer.valueOf(item.getId());
        if (adsListener.getAds() != null && adsListener.getAds().size() > 0) {
            // Ids past the end wrap around: with 3 ads, id 7 gives 7 % 3 = 1.
            if (index > adsListener.getAds().size() - 1) {
                index = index % adsListener.getAds().size();
            }
            if (heightBeforeCollapse != null) {
                itemView.getLayoutParams().height = heightBeforeCollapse;
            }
            itemView.setVisibility(View.VISIBLE);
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
            if (heightBeforeCollapse == null) {
                heightBeforeCollapse = itemView.getLayoutParams().height;
            }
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
