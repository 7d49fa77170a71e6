/*
 * Drives a RecyclerView that lists source items, with one extra progress row after the last item
 * whenever the list is not empty. A SourcesRecyclerPool chooses each row's view type and supplies
 * the prebuilt row views, which are wrapped in per-type view holders that get the subscribe click
 * listener. addData, removeData and clearData change the shared list first and then send the
 * matching notification. They post that notification to the main thread when RecyclerView is
 * laying out or throws IllegalStateException. getItemCount also shows or hides the empty view
 * through the IEmpty callback.
 */
package com.soldeno.feedster.ui.screens.main.sources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.recycler_pool.SourcesRecyclerPool;
import com.soldeno.feedster.recycler_pool.ViewRecyclerPool;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.ProgressViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.FeedlySourceViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.InstagramSourceViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.RedditSourceViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.SourceBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.TwitterSourceViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.VkSourceViewHolder;
import com.soldeno.feedster.ui.screens.main.sources.view_holders.YoutubeSourceViewHolder;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.sources_items.FeedlySourceCreator;
import com.soldeno.feedster.ui.views.sources_items.InstagramSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.RedditSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.TwitterSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.VkSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.YoutubeSourceCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class SourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the trailing progress row; the other constants are the source view types
     * handled in onCreateViewHolder.
     */
    public static final int BOTTOM_PROGRESS = -2;
    public static final int YOUTUBE_SOURCE = 0;
    public static final int TWITTER_SOURCE = 1;
    public static final int FEEDLY_SOURCE = 2;
    public static final int REDDIT_SOURCE = 3;
    public static final int VK_SOURCE = 4;
    public static final int INSTAGRAM_SOURCE = 5;
    /**
     * The constructor keeps the caller's list reference, so addData, removeData and clearData
     * change that same list.
     */
    private List<SourceItem> sourceItems;
    private EmptyListView.IEmpty emptyList;
    private RequestManager requestManager;
    private SourcesRecyclerPool viewRecyclerPool;
    /**
     * Only sets whether the progress bar inside the last row is visible; the row itself exists
     * whenever the list has items.
     */
    private boolean showProgress;
    private OnItemClickListener.Default subscribeClick;

    public SourcesAdapter(List<SourceItem> sourceItems, OnItemClickListener.Default subscribeClick,
                          RequestManager requestManager, EmptyListView.IEmpty emptyList) {
        this.sourceItems = sourceItems;
        this.emptyList = emptyList;
        this.requestManager = requestManager;
        viewRecyclerPool = new SourcesRecyclerPool();
        showProgress = false;
        this.subscribeClick = subscribeClick;
    }

    /**
     * Fills the pool with views for the given items ahead of time, passing null and the default
     * list type.
     */
    public void cacheViews(Context context, List<SourceItem> data) {
        viewRecyclerPool.cacheViewsForFeed(context, data, null, ViewRecyclerPool.DEFAULT_LIST_TYPE);
    }

    public void clearCachedViews(int socialType) {
        viewRecyclerPool.clearCachedViews(socialType);
    }

    public void removeAllCachedViews() {
        viewRecyclerPool.clearAllCachedViews();
    }

    /**
     * The progress row sits at index size(), so it is rebound with notifyItemChanged rather than
     * inserted. With 3 items, row 3 is redrawn. Showing it is skipped for an empty list, which has
     * no progress row.
     */
    public void setBottomProgressVisible(boolean isVisible) {
        if (isVisible && !showProgress && sourceItems.size() != 0) {
            showProgress = true;
            notifyItemChanged(sourceItems.size());
        } else if (!isVisible && showProgress) {
            showProgress = false;
            notifyItemChanged(sourceItems.size());
        }
    }

    /**
     * A position equal to size() or above, such as the progress row, is ignored. Removing the last
     * item also drops the progress row, so two rows go: 1 item means 2 rows before and 0 after.
     */
    public void removeData(int position) {
        if (position < sourceItems.size()) {
            sourceItems.remove(position);
            int removedCount = sourceItems.isEmpty() ? 2 : 1;
            AndroidSchedulers.mainThread().scheduleDirect(() -> notifyItemRangeRemoved(position, removedCount));
        }
    }

    public void clearData() {
        // Counts the progress row too, so 4 items remove 5 rows and an empty list removes 0.
        int dataSize = sourceItems.size() == 0 ? 0 : sourceItems.size() + 1;
        sourceItems.clear();
        try {
            // A direct notify can throw IllegalStateException while RecyclerView is busy; the
            // catch posts the same call to the main thread instead.
            notifyItemRangeRemoved(0, dataSize);
        } catch (IllegalStateException e) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> notifyItemRangeRemoved(0, dataSize));
        }
    }

    public void addData(List<SourceItem> data, RecyclerView feedRecycler) {
        // The old size is the insert position. From 5 items, adding 3 inserts rows 5 to 7 and
        // pushes the progress row to 8. From 0 items, adding 3 inserts 4 rows at 0.
        int dataSize = sourceItems.size();
        sourceItems.addAll(data);
        // Into an empty list the progress row comes with the items.
        int insertedCount = dataSize == 0 && !data.isEmpty() ? data.size() + 1 : data.size();
        // Notifying during layout throws, so the call is posted to run after the current layout
        // pass.
        if (feedRecycler.isComputingLayout()) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> notifyItemRangeInserted(dataSize, insertedCount));
        } else {
            try {
                notifyItemRangeInserted(dataSize, insertedCount);
            } catch (IllegalStateException e) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> notifyItemRangeInserted(dataSize, insertedCount));
            }
        }
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so the empty view's show or hide animation is requested
        // on every call.
        if (sourceItems.size() > 0) {
            emptyList.getEmptyView().hideEmptyWithAnim();
        } else {
            emptyList.getEmptyView().showEmptyWithAnim();
        }
        return sourceItems.size() == 0 ? 0 : sourceItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The pool decides the type from the whole list and the position, including the position
        // past the last item.
        return viewRecyclerPool.getItemViewType(sourceItems, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case BOTTOM_PROGRESS:
                View bottomProgressView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_bottom_progress, parent, false);
                viewHolder = new ProgressViewHolder(bottomProgressView);
                break;
            case YOUTUBE_SOURCE:
                // The pool returns a view for the type, which is cast to the creator class that
                // matches the case.
                viewHolder = new YoutubeSourceViewHolder((YoutubeSourceCreator) viewRecyclerPool.
                        getView(parent.getContext(), type), subscribeClick);
                break;
            case TWITTER_SOURCE:
                viewHolder = new TwitterSourceViewHolder((TwitterSourceCreator) viewRecyclerPool.
                        getView(parent.getContext(), type), subscribeClick);
                break;
            case FEEDLY_SOURCE:
                viewHolder = new FeedlySourceViewHolder((FeedlySourceCreator) viewRecyclerPool.
                        getView(parent.getContext(), type), subscribeClick);
                break;
            case REDDIT_SOURCE:
                viewHolder = new RedditSourceViewHolder((RedditSourceCreator) viewRecyclerPool.
                        getView(parent.getContext(), type), subscribeClick);
                break;
            case VK_SOURCE:
                viewHolder = new VkSourceViewHolder((VkSourceCreator) viewRecyclerPool.
                        getView(parent.getContext(), type), subscribeClick);
                break;
            case INSTAGRAM_SOURCE:
                viewHolder = new InstagramSourceViewHolder((InstagramSourceCreator) viewRecyclerPool.
                        getView(parent.getContext(), type), subscribeClick);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The bounds check leaves sourceItem null for the progress row at index size(). That makes
        // only the ProgressViewHolder branch apply there.
        SourceItem sourceItem = position >= 0 && position < sourceItems.size() ? sourceItems.get(position) : null;
        if (holder instanceof SourceBaseViewHolder && sourceItem != null) {
            ((SourceBaseViewHolder) holder).bindHolder(sourceItems.get(position), requestManager);
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // Visibility is set on every bind, so the notifyItemChanged in
            // setBottomProgressVisible updates the bar.
            if (showProgress) {
                progressViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            } else {
                progressViewHolder.getProgressBar().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The layout position finds the item this holder last showed, so viewRecycled can release
        // that item's loads. If the position no longer fits the list, for example after clearData,
        // the holder is not told.
        int holderPosition = holder.getLayoutPosition();
        SourceItem sourceItem = holderPosition >= 0 && holderPosition < sourceItems.size() ? sourceItems.get(holderPosition) : null;
        if (holder instanceof SourceBaseViewHolder && sourceItem != null)
            ((SourceBaseViewHolder) holder).viewRecycled(sourceItem, requestManager);
    }

}
