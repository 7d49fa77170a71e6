/*
 * Fills an ad card from the Appodeal native ad the listener supplies, or collapses the card when
 * there is none. Each view is set on the NativeAdView before registerView, and the height the card
 * had before collapsing is kept so a later bind can restore it.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeIconView;
import com.appodeal.ads.NativeMediaView;
import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.feed_items.base.AdCreator;
import com.soldeno.feedster.utils.ViewUtils;

/**
 * Binds one ad from the listener's list into the AdCreator views. Passing a null listener with
 * isAd true attaches no click handler.
 */
public class NativeAdViewHolder extends FeedDefaultViewHolder {

    private AdCreator adCreator;
    /**
     * The height to restore when a collapsed card is shown again. It starts as WRAP_CONTENT and is
     * updated each time a card with a non-zero height is collapsed.
     */
    private int expandedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public NativeAdViewHolder(AdCreator adCreator) {
        super(adCreator, null, true);
        this.adCreator = adCreator;
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean loadFeedImages, RequestManager prefManager, AdsListener adsListener) {
        // The item id is read as an int and used as an index into the ad list.
        int adIndex = Integer.valueOf(item.getId());
        if (adsListener.getAds() != null && adsListener.getAds().size() > 0) {
            // Indexes past the end wrap around with modulo. Example: with 5 ads, id 7 is greater
            // than 4 and becomes 7 % 5 = 2.
            if (adIndex > adsListener.getAds().size() - 1)
                adIndex = adIndex % adsListener.getAds().size();
            NativeAd nativeAd = adsListener.getAds().get(adIndex).getNativeAd();

            String title = nativeAd.getTitle();

            // The icon view is attached only if the creator built one.
            if (getNativeIconView() != null)
                getNativeAdView().setNativeIconView(getNativeIconView());

            ViewUtils.setTextFuture(title, getTvName());
            getNativeAdView().setTitleView(getTvName());

            // A rating of 0 hides the bar. Any other rating shows it. Either way the bar is set as
            // the ad's rating view.
            if (nativeAd.getRating() != 0) {
                getRatingBar().setRating(nativeAd.getRating());

                if (getRatingBar().getVisibility() == View.GONE)
                    getRatingBar().setVisibility(View.VISIBLE);
            } else if (getRatingBar().getVisibility() == View.VISIBLE)
                getRatingBar().setVisibility(View.GONE);
            getNativeAdView().setRatingView(getRatingBar());

            getBtnAction().setText(nativeAd.getCallToAction());
            getNativeAdView().setCallToActionView(getBtnAction());

            getTvMessage().setText(nativeAd.getDescription(), PreferenceManager.getInstance().getTextSize(), true, false);
            getNativeAdView().setDescriptionView(getTvMessage());

            // A card that an earlier bind collapsed gets its saved height back before it is shown.
            if (itemView.getVisibility() == View.GONE) {
                itemView.getLayoutParams().height = expandedHeight;
                itemView.setVisibility(View.VISIBLE);
            }
            getNativeAdView().setNativeMediaView(getNativeMediaView());
            // Registered last, after the title, rating, call-to-action, description and media
            // views are all set on the NativeAdView.
            getNativeAdView().registerView(nativeAd);
        } else {
            // With no ads the card collapses to height 0 and is set to GONE. A non-zero height is
            // saved first so a later bind with ads can restore it.
            if (itemView.getLayoutParams().height != 0)
                expandedHeight = itemView.getLayoutParams().height;
            itemView.getLayoutParams().height = 0;
            if (itemView.getVisibility() == View.VISIBLE)
                itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager glide) {
    }

    public NativeIconView getNativeIconView() {
        return adCreator.getNativeIconView();
    }

    public NativeAdView getNativeAdView() {
        return adCreator.getNativeAdView();
    }

    public AppCompatTextView getTvName() {
        return adCreator.getTvName();
    }

    public RatingBar getRatingBar() {
        return adCreator.getRatingBar();
    }

    public ExpandableTextView getTvMessage() {
        return adCreator.getTvMessage();
    }

    public NativeMediaView getNativeMediaView() {
        return adCreator.getNativeMediaView();
    }

    public Button getBtnAction() {
        return adCreator.getButton();
    }
}
