/*
 * Bookmark holder for image entries. The base class wires the bookmark-icon tap, and this class
 * keeps the image-specific builder so callers can reach its image view.
 */
package com.soldeno.feedster.view_holders.bookmarks;

import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.views.CustomImageView;
import com.soldeno.feedster.views.bookmark_items.BookmarkImageCreator;

public class BookmarkImageViewHolder extends BookmarkBaseViewHolder {

    private BookmarkImageCreator imageCreator;

    public BookmarkImageViewHolder(BookmarkImageCreator viewItem, OnItemClickListener onItemClickListener) {
        super(viewItem, onItemClickListener);
        imageCreator = viewItem;
    }

    public CustomImageView getIvImage() {
        return imageCreator.getIvImage();
    }
}
