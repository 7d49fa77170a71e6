/*
 * Bookmark row that adds a video preview under the shared header, built from the item's first
 * attachment. The preview view is hidden when there are no attachments, and its image is cleared
 * through the Glide request manager when the row is recycled.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks.view_holders;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.bookmark_items.BookmarkVideoCreator;

public class BookmarkVideoViewHolder extends BookmarkBaseViewHolder {

    private BookmarkVideoCreator videoCreator;

    public BookmarkVideoViewHolder(BookmarkVideoCreator creator, OnItemClickListener.Default listener) {
        super(creator, listener);

        videoCreator = creator;
    }

    @Override
    public void bindHolder(FeedItem item, RequestManager requestManager, int pos) {
        super.bindHolder(item, requestManager, pos);

        if (item.getAttachments().size() > 0) {
            // The adapter position is passed on to the preview along with the first attachment.
            getPlayImageView().initVideo(item.getAttachments().get(0), null, requestManager, pos, 1, 1, 0, false, true);
            if (getPlayImageView().getVisibility() == View.GONE)
                getPlayImageView().setVisibility(View.VISIBLE);
        } else {
            if (getPlayImageView().getVisibility() == View.VISIBLE)
                getPlayImageView().setVisibility(View.GONE);
        }
    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager requestManager) {
        // The request manager is passed so the loaded preview image can be released before the row
        // is reused.
        getPlayImageView().clearImage(requestManager);
    }

    public PlayImageView getPlayImageView() {
        return videoCreator.getPlayImageView();
    }
}
