/*
 * Shows a grid feed cell whose media is a still image. The base class fills title and name first.
 * Then the first attachment, if any, is loaded into a PlayImageView set to hide its title and play
 * button. The image view is hidden for items with no attachments, and its image is cleared on
 * recycle.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.GridVerticalCreator;

public class GridVerticalImageViewHolder extends GridVerticalViewHolder {

    public GridVerticalImageViewHolder(GridVerticalCreator creator, OnItemClickListener.Default onItemClickListener, IAttachmentsView attachmentsView) {
        super(creator, onItemClickListener, false);
        getIvImage().setHideTitleIfPossible(true);
        getIvImage().setHidePlayButton(true);
        getIvImage().setIAttachments(attachmentsView);
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        // Uses the same Glide RequestManager that bind passed to initVideo.
        getIvImage().clearImage(requestManager);
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        super.bindHolder(position, item, isVisible, requestManager, adsListener);
        if (item.getAttachments().size() > 0) {
            AttachmentItem attachmentItem = item.getAttachments().get(0);
            // A 0 by 0 source size is passed rather than the attachment's own size, and the other
            // optional arguments are left null or 0.
            AttachmentSizeItem sourceSizeItem = new AttachmentSizeItem(0, 0);
            getIvImage().initVideo(attachmentItem, sourceSizeItem, requestManager, position, null, null, 0, null, null);
            // Visibility changes only when it differs, so a reused holder that hid the image for
            // an empty item shows it again here.
            if (getIvImage().getVisibility() == View.GONE) {
                getIvImage().setVisibility(View.VISIBLE);
            }
        } else if (getIvImage().getVisibility() == View.VISIBLE) {
            getIvImage().setVisibility(View.GONE);
        }
    }

    public PlayImageView getIvImage() {
        return getCreator().getIvImage();
    }
}
