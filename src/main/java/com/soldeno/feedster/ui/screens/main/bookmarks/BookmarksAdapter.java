/*
 * Shows bookmarked feed items in a paged RecyclerView list, choosing an image or video holder for
 * each item. DIFF_CALLBACK decides which rows change when a new paged list is submitted. Row views
 * come from a BookmarkRecyclerPool that cacheViews can fill in advance, and every holder is passed
 * through a SelectionHelper so that clicks reach the observer given to the constructor. The list's
 * size also drives the empty view: each call to getItemCount shows or hides it with an animation.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.recycler_pool.BookmarkRecyclerPool;
import com.soldeno.feedster.recycler_pool.ViewRecyclerPool;
import com.soldeno.feedster.ui.screens.main.bookmarks.view_holders.BookmarkBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.bookmarks.view_holders.BookmarkImageViewHolder;
import com.soldeno.feedster.ui.screens.main.bookmarks.view_holders.BookmarkVideoViewHolder;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.bookmark_items.BookmarkImageCreator;
import com.soldeno.feedster.ui.views.bookmark_items.BookmarkVideoCreator;

import java.util.List;

public class BookmarksAdapter extends PagedListAdapter<FeedItem, RecyclerView.ViewHolder> {

    private EmptyListView.IEmpty emptyList;
    private OnItemClickListener.Default deleteClick;

    private BookmarkRecyclerPool viewRecyclerPool;
    private SelectionHelper selectionHelper;
    private RequestManager requestManager;

    private static final DiffUtil.ItemCallback<FeedItem> DIFF_CALLBACK = new
            DiffUtil.ItemCallback<FeedItem>() {

                // Items match when their ids are equal, so a re-queried item with the same id
                // keeps its row and moves instead of being removed and re-inserted.
                @Override
                public boolean areItemsTheSame(@NonNull FeedItem oldItem, @NonNull FeedItem newItem) {
                    return oldItem.getId().equals(newItem.getId());
                }

                // Contents are also compared only by id, so an item whose id is unchanged counts
                // as unchanged and its row is not rebound on a new list.
                @Override
                public boolean areContentsTheSame(@NonNull FeedItem oldItem, @NonNull FeedItem newItem) {
                    return oldItem.getId().equals(newItem.getId());
                }
            };

    public BookmarksAdapter(EmptyListView.IEmpty emptyList, HolderClickObserver holderClickObserver,
                            OnItemClickListener.Default deleteClick, RequestManager requestManager) {
        super(DIFF_CALLBACK);
        this.emptyList = emptyList;
        this.deleteClick = deleteClick;
        this.requestManager = requestManager;

        // The pool and the selection helper belong to this adapter and are created here, so every
        // holder is wrapped by the same helper and the observer is registered once.
        this.viewRecyclerPool = new BookmarkRecyclerPool();
        this.selectionHelper = new SelectionHelper();
        this.selectionHelper.registerHolderClickObserver(holderClickObserver);
    }

    /**
     * Besides returning the size, each call shows or hides the empty view, so the empty state
     * follows every layout pass and every submitted list; a null list counts as zero.
     */
    @Override
    public int getItemCount() {
        if (getCurrentList() != null && getCurrentList().size() > 0) {
            emptyList.getEmptyView().hideEmptyWithAnim();
        } else {
            emptyList.getEmptyView().showEmptyWithAnim();
        }
        return getCurrentList() == null ? 0 : getCurrentList().size();
    }

    /**
     * The pool works out the type (BOOKMARK_IMAGE or BOOKMARK_VIDEO) from the item at this
     * position in the current list.
     */
    @Override
    public int getItemViewType(int position) {
        return viewRecyclerPool.getItemViewType(getCurrentList(), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BookmarkBaseViewHolder viewHolder = null;
        switch (viewType) {
            case BOOKMARK_IMAGE:
                viewHolder = new BookmarkImageViewHolder(
                        (BookmarkImageCreator) viewRecyclerPool.getView(parent.getContext(), viewType), deleteClick);
                break;
            case BOOKMARK_VIDEO:
                viewHolder = new BookmarkVideoViewHolder(
                        (BookmarkVideoCreator) viewRecyclerPool.getView(parent.getContext(), viewType), deleteClick);
                break;
        }

        return selectionHelper.wrapClickable(viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItem returns null for a placeholder row (the paged list enables placeholders), so
        // such a row stays unbound until its page loads.
        FeedItem feedItem = (position >= 0 && position < getItemCount()) ? getItem(position) : null;
        if (holder instanceof BookmarkBaseViewHolder && feedItem != null) {
            ((BookmarkBaseViewHolder) holder).bindHolder(feedItem, requestManager, position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The item is found by the holder's layout position, so the holder is released with the
        // item that is currently at that position in the list.
        int position = holder.getLayoutPosition();
        FeedItem feedItem = (position >= 0 && position < getItemCount()) ? getItem(position) : null;
        if (holder instanceof BookmarkBaseViewHolder && feedItem != null) {
            ((BookmarkBaseViewHolder) holder).viewRecycled(feedItem, requestManager);
        }
    }

    /**
     * Creates and stores views in the pool ahead of time for the given items; the fragment calls
     * this on a background thread before it submits the list.
     */
    public void cacheViews(Context context, List<FeedItem> feedItems) {
        viewRecyclerPool.cacheViewsForFeed(context, feedItems, null, ViewRecyclerPool.DEFAULT_LIST_TYPE);
    }

    /**
     * BOOKMARK_IMAGE and BOOKMARK_VIDEO are the view-type values that onCreateViewHolder switches
     * on.
     */
    public static final int BOOKMARK_IMAGE = 0;
    public static final int BOOKMARK_VIDEO = 1;
    public static final String ICON_DIVIDER = " \u22C5 ";
}
