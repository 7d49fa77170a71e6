/*
 * Shows a vertical feed row with a still image from the first attachment, using a PlayImageView
 * set to hide its play button. The constructor configures the image view once: title hiding, no
 * play button, the attachments callback, and a center-crop plus rounded-corner transform. Each
 * bind runs the base text binding, then passes the first attachment to initVideo, or hides the
 * view when there are no attachments. Recycling clears the image through Glide.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.LinearVerticalCreator;
import com.soldeno.feedster.utils.ResourceUtils;

/*
 * Holder without video
 */

public class LinearVerticalImageViewHolder extends LinearVerticalViewHolder {

    public LinearVerticalImageViewHolder(LinearVerticalCreator creator, OnItemClickListener.Default onItemClickListener, IAttachmentsView callback) {
        super(creator, onItemClickListener, false);

        // These settings are made once per holder, because the same view is reused across binds.
        getIvImage().setHideTitleIfPossible(true);
        getIvImage().setHidePlayButton(true);
        getIvImage().setIAttachments(callback);
        getIvImage().setRequestOptions(new RequestOptions().transform(new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(ResourceUtils.getPx(R.dimen.feed_linear_vertical_corners)))));
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adListener) {
        super.bindHolder(position, item, clearMedia, glide, adListener);

        if (item.getAttachments().size() > 0) {
            AttachmentItem mediaItem = item.getAttachments().get(0);
            // A 0 by 0 size item is passed, so the view gets no measured size from this holder.
            AttachmentSizeItem sizeItem = new AttachmentSizeItem(0, 0);
            // Only the attachment, size, Glide manager and position are supplied; every other
            // argument is null or 0.
            getIvImage().initVideo(mediaItem, sizeItem, glide, position,  null, null, 0, null,null);
            // Visibility is changed only when it differs from the wanted state.
            if (getIvImage().getVisibility() == View.GONE) getIvImage().setVisibility(View.VISIBLE);
        } else {
            if (getIvImage().getVisibility() == View.VISIBLE) getIvImage().setVisibility(View.GONE);
        }
    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager glide) {
        // Clears the Glide load, so a recycled view does not keep showing the previous item's
        // image.
        getIvImage().clearImage(glide);
    }

    public PlayImageView getIvImage() {
        return getCreator().getIvImage();
    }
}
