/*
 * Bookmark holder for video entries. The base class wires the bookmark-icon tap, and this class
 * keeps the video-specific builder so callers can reach its play-button image view.
 */
package com.soldeno.feedster.view_holders.bookmarks;

import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.views.PlayImageView;
import com.soldeno.feedster.views.bookmark_items.BookmarkVideoCreator;

public class BookmarkVideoViewHolder extends BookmarkBaseViewHolder {

    private BookmarkVideoCreator videoCreator;

    public BookmarkVideoViewHolder(BookmarkVideoCreator viewItem, OnItemClickListener onItemClickListener) {
        super(viewItem, onItemClickListener);
        videoCreator = viewItem;
    }

    public PlayImageView getPlayImageView() {
        return videoCreator.getPlayImageView();
    }
}
