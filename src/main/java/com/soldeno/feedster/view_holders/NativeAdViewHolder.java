/*
 * Binds a loaded native ad into a feed row whose views come from an AdCreator. bindHolder maps the
 * feed item's id onto one of the ads held by the AdsListener and fills in the icon, title, rating,
 * call-to-action and description. It then registers the row with the ad and defers sizing and
 * loading of the main image until after bindHolder returns. With no ads it collapses the row to
 * zero height, and viewRecycled clears the image loads started here.
 */
package com.soldeno.feedster.view_holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.AdsListener;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.NativeAdItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.views.AttachmentSizeHelper;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.feed_items.AdCreator;

public class NativeAdViewHolder extends FeedBaseViewHolder {

    private AdCreator adCreator;

    public NativeAdViewHolder(AdCreator adItem) {
        super(adItem, null, true);
        adCreator = adItem;
    }

    @Override
    public void bindHolder(final int position, FeedItem feedItem, final RequestManager requestManager, AdsListener adsListener) {
        // The feed item's id must be a decimal integer string, since Integer.valueOf throws
        // NumberFormatException otherwise.
        int adNum = Integer.valueOf(feedItem.getId());
        if (adsListener.getAds() != null && adsListener.getAds().size() > 0) {
            int adPosition;
            // Ad numbers past the end wrap around the list: with 3 loaded ads, ad number 7 uses
            // index 7 % 3 = 1, so several rows can show the same ad.
            if (adNum <= adsListener.getAds().size() - 1) {
                adPosition = adNum;
            } else {
                adPosition = adNum % adsListener.getAds().size();
            }
            // The ads list must hold NativeAdItem objects, or this cast fails.
            final NativeAdItem nativeAdItem = (NativeAdItem) adsListener.getAds().get(adPosition);
            final NativeAd nativeAd = nativeAdItem.getNativeAd();

            if (getAvatarView() != null) {
                getAvatarView().setAvatar(nativeAd.getIconUrl(), requestManager);
            }

            getTvName().setText(nativeAd.getTitle());

            // A rating of exactly 0 is treated as no rating and hides the bar; visibility is
            // changed only when it differs from the target.
            if (nativeAd.getRating() != 0.0f) {
                getRatingBar().setRating(nativeAd.getRating());
                if (getRatingBar().getVisibility() == View.GONE) {
                    getRatingBar().setVisibility(View.VISIBLE);
                }
            } else {
                if (getRatingBar().getVisibility() == View.VISIBLE) {
                    getRatingBar().setVisibility(View.GONE);
                }
            }
            getBtnAction().setText(nativeAd.getCallToAction());

            getTvMessage().setText(nativeAd.getDescription(), PreferenceManager.getInstance().getTextSize(), true, false, false);


            // Registers the whole row with the ad; the item view must be a ViewGroup for this
            // cast.
            nativeAd.registerViewForInteraction((ViewGroup) itemView);

            // A row collapsed earlier by the no-ads branch gets wrap-content height and is shown
            // again.
            if (itemView.getVisibility() == View.GONE) {
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setVisibility(View.VISIBLE);
            }

            // post queues this block on the view's message queue, so it runs after bindHolder has
            // returned.
            itemView.post(() -> {
                if (!(nativeAd.getMainImageUrl() == null || nativeAd.getMainImageUrl().isEmpty())) {
                    // Only the second element of the returned array is used, as the image height.
                    int[] size = new AttachmentSizeHelper().initScaledSize(nativeAdItem.getSizeItem(), 1, 1, false);
                    getIvImage().getLayoutParams().height = size[1];
                    // Undoes the zero height set when no ads were loaded.
                    itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // DATA caches the downloaded source rather than the transformed result, and
                    // centerCrop fills the height set above.
                    requestManager.load(nativeAd.getMainImageUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA))
                            .into(getIvImage());

                    if (getIvImage().getVisibility() == View.GONE) {
                        getIvImage().setVisibility(View.VISIBLE);
                    }
                } else {
                    if (getIvImage().getVisibility() == View.VISIBLE) {
                        getIvImage().setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // With no ads the row stays in the list but takes no space.
            itemView.getLayoutParams().height = 0;
            if (itemView.getVisibility() == View.VISIBLE) {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        // Clearing both loads on recycle keeps a late image from landing in a holder that is
        // already bound to another item.
        if (getAvatarView() != null) {
            getAvatarView().clearImage(requestManager);
        }
        requestManager.clear(getIvImage());
    }

    /**
     * These getters delegate to the AdCreator given to the constructor, which holds the ad row's
     * views.
     */
    public TextView getTvName() {
        return adCreator.getTvName();
    }

    public RatingBar getRatingBar() {
        return adCreator.getRatingBar();
    }

    public ExpandableTextView getTvMessage() {
        return adCreator.getTvMessage();
    }

    public ImageView getIvImage() {
        return adCreator.getIvImage();
    }

    public Button getBtnAction() {
        return adCreator.getButton();
    }
}
