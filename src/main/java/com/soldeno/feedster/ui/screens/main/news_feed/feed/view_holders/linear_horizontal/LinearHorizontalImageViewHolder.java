/*
 * Shows a horizontal feed row with an optional thumbnail. The base holder fills the title, name
 * and network icon, then this holder loads the first attachment's image with Glide, or hides the
 * image view when there are no attachments. Images are center-cropped and rounded using the
 * vertical-feed corner dimension, cached as source data on disk and cross-faded in. When the row
 * is recycled, the Glide request on the image view is cleared.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_horizontal;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.feed_items.LinearHorizontalCreator;
import com.soldeno.feedster.utils.ResourceUtils;

public class LinearHorizontalImageViewHolder extends LinearHorizontalViewHolder {

    public LinearHorizontalImageViewHolder(LinearHorizontalCreator creator, OnItemClickListener.Default onItemClickListener) {
        // Not an ad holder; item clicks go to the given listener.
        super(creator, onItemClickListener, false);
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adListener) {
        // The base bind runs first, so the text and icon are set before the image.
        super.bindHolder(position, item, clearMedia, glide, adListener);

        // Only the first attachment is used, and getAttachments must not return null.
        if (item.getAttachments().size() > 0) {
            setImage(item.getAttachments().get(0).getImageUrl(), glide);
            // Visibility is changed only when it differs, which matches the pattern in the base
            // holder.
            if (getIvImage().getVisibility() == View.GONE)
                getIvImage().setVisibility(View.VISIBLE);
        } else {
            if (getIvImage().getVisibility() == View.VISIBLE)
                getIvImage().setVisibility(View.GONE);
        }
    }

    /**
     * DiskCacheStrategy.DATA keeps the fetched source on disk rather than the transformed result.
     * The transforms apply in order: crop first, then rounding.
     */
    private void setImage(String uri, RequestManager glide) {
        glide
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCorners(ResourceUtils.getPx(R.dimen.feed_linear_vertical_corners)))))
                .into(getIvImage());

    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager glide) {
        // Cancels any pending load on the image view, so a recycled view does not show or receive
        // the previous item's image.
        glide.clear(getIvImage());
    }

    public ImageView getIvImage() {
        return getCreator().getIvImage();
    }
}
