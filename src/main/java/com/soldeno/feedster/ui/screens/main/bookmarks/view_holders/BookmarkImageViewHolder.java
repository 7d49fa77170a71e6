/*
 * Bookmark row that adds one image under the shared header, taken from the item's first
 * attachment. The image view is hidden when the item has no attachments, and its Glide request is
 * cleared when the row is recycled.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks.view_holders;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.CustomImageView;
import com.soldeno.feedster.ui.views.bookmark_items.BookmarkImageCreator;

public class BookmarkImageViewHolder extends BookmarkBaseViewHolder {

    private BookmarkImageCreator imageCreator;

    public BookmarkImageViewHolder(BookmarkImageCreator creator, OnItemClickListener.Default listener) {
        super(creator, listener);

        imageCreator = creator;
    }

    @Override
    public void bindHolder(FeedItem item, RequestManager requestManager, int pos) {
        super.bindHolder(item, requestManager, pos);

        // Only the first attachment is shown, and any others are ignored.
        if (item.getAttachments().size() > 0) {
            getIvImage().setImage(item.getAttachments().get(0), requestManager);
            if (getIvImage().getVisibility() == View.GONE) getIvImage().setVisibility(View.VISIBLE);
        } else {
            if (getIvImage().getVisibility() == View.VISIBLE) getIvImage().setVisibility(View.GONE);
        }
    }

    @Override
    public void viewRecycled(FeedItem item, RequestManager requestManager) {
        // Clearing the request stops a late load from landing on a row that has since been bound
        // to another item.
        requestManager.clear(getIvImage());
    }

    public CustomImageView getIvImage() {
        return imageCreator.getIvImage();
    }
}
