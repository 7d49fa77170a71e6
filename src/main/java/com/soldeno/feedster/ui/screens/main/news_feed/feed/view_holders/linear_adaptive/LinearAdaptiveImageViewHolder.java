/*
 * Shows a linear adaptive feed cell with a still image. The base class fills title and name first.
 * Then the item's first attachment, when present, is loaded into the creator's PlayImageView,
 * which was given the attachments view at construction. The image view is hidden for items without
 * attachments, and its Glide load is cleared on recycle.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.LinearAdaptiveCreator;

public class LinearAdaptiveImageViewHolder extends LinearAdaptiveViewHolder {

    public LinearAdaptiveImageViewHolder(LinearAdaptiveCreator creator, OnItemClickListener.Default onItemClickListener, IAttachmentsView attachmentsView) {
        super(creator, onItemClickListener, false);
        getIvImage().setIAttachments(attachmentsView);
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        super.bindHolder(position, item, isVisible, requestManager, adsListener);
        if (item.getAttachments().size() > 0) {
            AttachmentItem attachmentItem = item.getAttachments().get(0);
            // Passes no source size, unlike the grid cell, and leaves sizing to PlayImageView with
            // the given 1, 1 and flag arguments.
            getIvImage().initVideo(attachmentItem, null, requestManager, position, 1, 1, 0, false, true);
            if (getIvImage().getVisibility() == View.GONE) {
                getIvImage().setVisibility(View.VISIBLE);
            }
        } else if (getIvImage().getVisibility() == View.VISIBLE) {
            getIvImage().setVisibility(View.GONE);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        getIvImage().clearImage(requestManager);
    }

    public PlayImageView getIvImage() {
        return getCreator().getIvImage();
    }
}
