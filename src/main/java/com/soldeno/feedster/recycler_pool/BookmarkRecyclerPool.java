/*
 * Chooses one of two bookmark layouts for each item and builds the matching creator object for the
 * shared view pool. Type 1 (video creator) applies when the first attachment has a nonzero type,
 * and type 0 (image creator) applies otherwise.
 */
package com.soldeno.feedster.recycler_pool;

import android.content.Context;

import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.views.bookmark_items.BookmarkImageCreator;
import com.soldeno.feedster.ui.views.bookmark_items.BookmarkVideoCreator;

import java.util.List;

public class BookmarkRecyclerPool extends ViewRecyclerPool {

    public int getItemViewType(List<?> items, int position) {
        return getItemViewType(items, position, ViewRecyclerPool.DEFAULT_LIST_TYPE);
    }

    /**
     * listType is ignored. A null item, an item with no attachments, or one whose first attachment
     * has type 0 all give 0, and later attachments are never looked at.
     */
    public int getItemViewType(List<?> items, int position, int listType) {
        FeedItem item = (FeedItem) items.get(position);
        if (item != null && item.getAttachments().size() > 0 && item.getAttachments().get(0).getType() != 0) {
            return 1;
        }
        return 0;
    }

    public ViewInfo cacheView(Context context, int viewType) {
        ViewInfo viewInfo;
        if (viewType == 0) {
            viewInfo = new ViewInfo(new BookmarkImageCreator(context), viewType);
        } else if (viewType != 1) {
            viewInfo = null;
        } else {
            viewInfo = new ViewInfo(new BookmarkVideoCreator(context), viewType);
        }

        return viewInfo;
    }
}
