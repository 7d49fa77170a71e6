/*
 * Paged RecyclerView adapter for bookmarked feed items, shown as image or video cards. View types
 * and card views come from a BookmarkRecyclerPool, which cacheViews fills from a feed list, and
 * each new holder is wrapped by a SelectionHelper that reports clicks to the observer given at
 * construction. Binding fills a title found by fallback, the source name with a small network
 * icon, and the first attachment; recycling clears image loads through the same Glide
 * RequestManager. Counting items also shows or hides the empty-list view.
 */
package com.soldeno.feedster.adapters;

import android.arch.paging.PagedListAdapter;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.DiffCallback;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialResourcesManager;
import com.soldeno.feedster.recycler_pool.BookmarkRecyclerPool;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.view_holders.bookmarks.BookmarkBaseViewHolder;
import com.soldeno.feedster.view_holders.bookmarks.BookmarkImageViewHolder;
import com.soldeno.feedster.view_holders.bookmarks.BookmarkVideoViewHolder;
import com.soldeno.feedster.views.EmptyBookmarksListView;
import com.soldeno.feedster.views.bookmark_items.BookmarkImageCreator;
import com.soldeno.feedster.views.bookmark_items.BookmarkVideoCreator;

import java.util.List;

public class BookmarksAdapter extends PagedListAdapter<FeedItem, RecyclerView.ViewHolder> {
    public static final int BOOKMARK_IMAGE = 0;
    public static final int BOOKMARK_VIDEO = 1;

    /**
     * Both checks compare only ids, so an item whose id is unchanged also counts as unchanged in
     * content, and diffing will not rebind it when its other fields change.
     */
    private static final DiffCallback<FeedItem> DIFF_CALLBACK = new DiffCallback<FeedItem>() {
        @Override
        public boolean areItemsTheSame(
                @NonNull FeedItem oldConcert, @NonNull FeedItem newConcert) {
            return oldConcert.getId().equals(newConcert.getId());
        }

        @Override
        public boolean areContentsTheSame(
                @NonNull FeedItem oldConcert, @NonNull FeedItem newConcert) {
            return oldConcert.getId().equals(newConcert.getId());
        }
    };
    private OnItemClickListener deleteClick;
    private EmptyBookmarksListView.IEmpty emptyList;
    private RequestManager requestManager;
    private SelectionHelper selectionHelper;
    private BookmarkRecyclerPool viewRecyclerPool;
    /**
     * Prefix put before the source name: a dot operator with a space on each side.
     */
    public static final String ICON_DIVIDER = " \u22c5 ";


    /**
     * The click observer is registered once here; the selection helper and view pool live as long
     * as the adapter.
     */
    public BookmarksAdapter(EmptyBookmarksListView.IEmpty emptyList, HolderClickObserver observer, OnItemClickListener deleteClick,
                           RequestManager requestManager) {
        super(DIFF_CALLBACK);
        this.emptyList = emptyList;
        this.deleteClick = deleteClick;
        this.requestManager = requestManager;
        viewRecyclerPool = new BookmarkRecyclerPool();
        selectionHelper = new SelectionHelper();
        selectionHelper.registerHolderClickObserver(observer);
    }

    /**
     * Hands the items to the pool's cacheViewsForFeed; onCreateViewHolder later takes its card
     * views from this same pool.
     */
    public void cacheViews(Context context, List<FeedItem> feedItemArrayList) {
        viewRecyclerPool.cacheViewsForFeed(context, feedItemArrayList);
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, and so do onBindViewHolder and onViewRecycled, so each
        // call also animates the empty view: a null or empty current list shows it, one or more
        // items hide it.
        if (getCurrentList() != null && getCurrentList().size() > 0) {
            emptyList.getEmptyView().hideEmptyWithAnim();
        } else {
            emptyList.getEmptyView().showEmptyWithAnim();
        }
        return getCurrentList() == null ? 0 : getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The pool decides the type from the whole current list and the position.
        return viewRecyclerPool.getItemViewType(getCurrentList(), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Any view type other than BOOKMARK_IMAGE or BOOKMARK_VIDEO leaves vh null before it is
        // passed to wrapClickable.
        switch (viewType) {
            case BOOKMARK_IMAGE:
                // The pool's view is cast to the creator class that matches the type; a view of
                // another class here throws ClassCastException.
                BookmarkImageCreator bookmarkImageCreator = (BookmarkImageCreator) viewRecyclerPool.getView(parent.getContext(), viewType);
                vh = new BookmarkImageViewHolder(bookmarkImageCreator, deleteClick);
                break;
            case BOOKMARK_VIDEO:
                BookmarkVideoCreator bookmarkVideoCreator = (BookmarkVideoCreator) viewRecyclerPool.getView(parent.getContext(), viewType);
                vh = new BookmarkVideoViewHolder(bookmarkVideoCreator, deleteClick);
                break;
        }

        return selectionHelper.wrapClickable(vh);
    }

    /**
     * Falls back in order title, message, link name, link description, taking the first non-empty
     * one; for example an empty title and message with link name "News" gives "News". Each value
     * checked must be non-null, and getLinkItem is only reached when title and message are both
     * empty.
     */
    private String parseTitle(FeedItem item) {
        String title = item.getTitle();
        if (title.isEmpty()) {
            title = item.getMessage();
            if (title.isEmpty()) {
                title = item.getLinkItem().getName();
                if (title.isEmpty()) {
                    title = item.getLinkItem().getDescription();
                }
            }
        }
        return title;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FeedItem item = null;
        // The bounds check keeps getItem inside the current list.
        if (position >= 0 && position < getItemCount())
            item = getItem(position);
        // Holders not of the bookmark base type, and null items such as paged placeholders, are
        // left unbound.
        if (holder instanceof BookmarkBaseViewHolder && item != null) {
            BookmarkBaseViewHolder bookmarkHolder = (BookmarkBaseViewHolder) holder;

            String title = parseTitle(item);
            // When the item has no text of its own, the parent post's text is tried, so
            // getParentPostItem must then be non-null.
            if (title.isEmpty()) {
                title = parseTitle(item.getParentPostItem());
            }

            if (!title.isEmpty()) {
                // The title is drawn one step above the user's preferred text size.
                bookmarkHolder.getTvTitle().setText(title, PreferenceManager.getInstance().getTextSize() + 1, true, false, false);
                // Visibility is only switched when it differs, since a recycled holder may have
                // hidden or shown the title for another item.
                if (bookmarkHolder.getTvTitle().getVisibility() == View.GONE)
                    bookmarkHolder.getTvTitle().setVisibility(View.VISIBLE);
            } else {
                if (bookmarkHolder.getTvTitle().getVisibility() == View.VISIBLE)
                    bookmarkHolder.getTvTitle().setVisibility(View.GONE);
            }

            // social type 4 is Reddit
            String name = ICON_DIVIDER + (item.getSocialType() == 4 ? "r/" : "") + item.getUserItem().getName();
            // Example: social type 4 with user name "android" gives " ⋅ r/android"; other types
            // get no "r/" prefix.
            bookmarkHolder.getTvName().setText(name);
                // In Arabic UI the network icon goes on the right of the name, otherwise on the
                // left.
                if (Utils.isArabicUi()) {
                bookmarkHolder.getTvName().setCompoundDrawablesWithIntrinsicBounds(null, null, SocialResourcesManager.getSocialTinyBookmarkIcon(item.getSocialType(), holder.itemView.getContext()), null);
            } else {
                bookmarkHolder.getTvName().setCompoundDrawablesWithIntrinsicBounds(SocialResourcesManager.getSocialTinyBookmarkIcon(item.getSocialType(), holder.itemView.getContext()), null, null, null);
            }

            // Only the first attachment is shown; with none, this bind leaves the media view as it
            // was.
            if (item.getAttachments().size() > 0) {
                // Any bookmark holder that is not the image type is treated as the video holder.
                if (bookmarkHolder instanceof BookmarkImageViewHolder) {
                    ((BookmarkImageViewHolder) bookmarkHolder).getIvImage().setImage(item.getAttachments().get(0), requestManager);
                } else {
                    ((BookmarkVideoViewHolder) bookmarkHolder).getPlayImageView().initVideo(item.getAttachments().get(0), null, requestManager, position, 1, 1, 0, false, true);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The layout position is used to look the item up, and the clear below only runs while
        // that position still maps to an item in the current list.
        int position = holder.getLayoutPosition();
        FeedItem item = null;
        if (position >= 0 && position < getItemCount())
            item = getItem(position);
        if (holder instanceof BookmarkImageViewHolder && item != null) {
            // Clearing through the RequestManager cancels the image view's Glide load so the
            // reused view does not receive an image meant for an earlier item.
            requestManager.clear(((BookmarkImageViewHolder) holder).getIvImage());
        } else if (holder instanceof BookmarkVideoViewHolder && item != null) {
            ((BookmarkVideoViewHolder) holder).getPlayImageView().clearImage(requestManager);
        }
    }


}
