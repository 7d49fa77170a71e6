/*
 * Prefetches a feed item's images into Glide's disk cache and trims empty parent-post data.
 * downloadAttachments fetches the author avatar and attachments, then the parent post's avatar and
 * attachments. Each downloadImage call submits a download-only request and returns without waiting
 * for it.
 */
package com.soldeno.feedster;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;

import java.util.List;

public class AttachmentsCacheManager {

    protected void downloadAttachments(FeedItem feedItem) {
        if (!feedItem.getUserItem().getAvatarUrl().isEmpty())
            downloadImage(feedItem.getUserItem().getAvatarUrl());

        download(feedItem.getAttachments());

        // A parent post whose user name is empty is treated as absent and replaced by null; an
        // existing parent with no attachments has its attachment list set to null instead.
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {

            if (!feedItem.getParentPostItem().getUserItem().getAvatarUrl().isEmpty())
                downloadImage(feedItem.getParentPostItem().getUserItem().getAvatarUrl());

            if (feedItem.getParentPostItem().getAttachments().size() > 0) {
                download(feedItem.getParentPostItem().getAttachments());
            } else {
                feedItem.getParentPostItem().setAttachments(null);
            }
        } else {
            feedItem.setParentPostItem(null);
        }
    }

    private void download(List<AttachmentItem> attachments) {
        for (AttachmentItem attachmentItem : attachments) {
            downloadImage(attachmentItem.getImageUrl());
        }
    }

    public void downloadImage(String item) {
        Glide.with(CustomApplication.applicationContext)
                .downloadOnly()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .load(item)
                .submit();
    }
}
