/*
 * Wraps a bookmark row's view builder as a RecyclerView holder and exposes its title and name
 * views. When a listener is given, a tap on the bookmark icon reports the row's position to it.
 */
package com.soldeno.feedster.view_holders.bookmarks;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.bookmark_items.BaseBookmarkCreator;

public class BookmarkBaseViewHolder extends RecyclerView.ViewHolder {

    private BaseBookmarkCreator baseCreator;

    public BookmarkBaseViewHolder(BaseBookmarkCreator viewItem, OnItemClickListener deleteClick) {
        super(viewItem.getBaseView());
        baseCreator = viewItem;
        if (deleteClick != null) {
            // The position is read at tap time, not at construction, so the listener gets the
            // row's current place even after items have moved.
            baseCreator.getIvBookmark().setOnClickListener(view -> deleteClick.onItemClick(getLayoutPosition(), view));
        }
    }

    public ExpandableTextView getTvTitle() {
        return baseCreator.getTvTitle();
    }

    public TextView getTvName() {
        return baseCreator.getTvName();
    }
}
