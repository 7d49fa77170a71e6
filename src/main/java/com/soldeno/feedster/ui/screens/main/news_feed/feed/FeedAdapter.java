/*
 * Feeds a RecyclerView with feed posts followed by one trailing progress row, and builds a
 * different view holder for each numeric view type. A FeedRecyclerPool does two jobs here: it
 * picks the view type for each position, and it supplies the item view when a holder is created.
 * The feed list view preference is read from PreferenceManager on each getItemViewType call and in
 * cacheViews. Holders get the click callbacks, the shared CompositeDisposable and the Glide
 * RequestManager passed to the constructor, and each holder goes through
 * SelectionHelper.wrapClickable. The caller's list is used directly, and addData, removeData and
 * clearData each pair a list change with the matching notify call.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.recycler_pool.FeedRecyclerPool;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.FeedBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.ProgressViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.NativeAdViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.feedly.FeedlyViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram.InstagramVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram.InstagramViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit.RedditBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit.RedditVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter.TwitterVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter.TwitterViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.vk.VkBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.youtube.YoutubeViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical.GridVerticalAdViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical.GridVerticalImageViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical.GridVerticalVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive.LinearAdaptiveAdViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive.LinearAdaptiveImageViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive.LinearAdaptiveVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_horizontal.LinearHorizontalAdViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_horizontal.LinearHorizontalImageViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical.LinearVerticalAdViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical.LinearVerticalImageViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical.LinearVerticalVideoViewHolder;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.GridVerticalCreator;
import com.soldeno.feedster.ui.views.feed_items.LinearAdaptiveCreator;
import com.soldeno.feedster.ui.views.feed_items.LinearHorizontalCreator;
import com.soldeno.feedster.ui.views.feed_items.LinearVerticalCreator;
import com.soldeno.feedster.ui.views.feed_items.base.AdCreator;
import com.soldeno.feedster.ui.views.feed_items.base.FeedlyCreator;
import com.soldeno.feedster.ui.views.feed_items.base.InstagramCreator;
import com.soldeno.feedster.ui.views.feed_items.base.RedditCreator;
import com.soldeno.feedster.ui.views.feed_items.base.TwitterCreator;
import com.soldeno.feedster.ui.views.feed_items.base.VkCreator;
import com.soldeno.feedster.ui.views.feed_items.base.YoutubeCreator;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shares the value 0 with FACEBOOK_STANDART_FEED, but it is not one of the view-type labels
     * handled in onCreateViewHolder.
     */
    public static final int CHANGED_ACTION_PANEL = 0;

    /**
     * The two negative values keep the progress row and the native ad apart from the 0 to 28 post
     * layouts; each of these 31 values must stay distinct because they are the switch labels in
     * onCreateViewHolder.
     */
    public static final int BOTTOM_PROGRESS = -2;
    public static final int AD = -1;

    /**
     * Values 0 to 17 are grouped per network, and 18 to 28 are grouped per list layout, each with
     * base, video or ad variants.
     */
    public static final int FACEBOOK_STANDART_FEED = 0;
    public static final int FACEBOOK_STANDART_PARENT_FEED = 1;
    public static final int FACEBOOK_LINK_FEED = 2;
    public static final int FACEBOOK_LINK_PARENT_FEED = 3;


    public static final int YOUTUBE_FEED = 4;


    public static final int VK_STANDART_FEED = 5;
    public static final int VK_STANDART_PARENT_FEED = 6;
    public static final int VK_LINK_FEED = 7;
    public static final int VK_LINK_PARENT_FEED = 8;

    public static final int TWITTER_STANDART_FEED = 9;
    public static final int TWITTER_STANDART_PARENT_FEED = 10;
    public static final int TWITTER_VIDEO_FEED = 11;

    public static final int REDDIT_STANDART_FEED = 12;
    public static final int REDDIT_VIDEO_FEED = 13;
    public static final int REDDIT_LINK_FEED = 14;

    public static final int FEEDLY_STANDART_FEED = 15;

    public static final int INSTAGRAM_STANDART_FEED = 16;
    public static final int INSTAGRAM_VIDEO_FEED = 17;


    public static final int VERTICAL_BASE_FEED = 18;
    public static final int VERTICAL_VIDEO_FEED = 19;
    public static final int VERTICAL_AD_FEED = 20;


    public static final int HORIZONTAL_BASE_FEED = 21;
    public static final int HORIZONTAL_AD_FEED = 22;


    public static final int GRID_VERTICAL_BASE_FEED = 23;
    public static final int GRID_VERTICAL_VIDEO_FEED = 24;
    public static final int GRID_VERTICAL_AD_FEED = 25;


    public static final int LINEAR_ADAPTIVE_BASE_FEED = 26;
    public static final int LINEAR_ADAPTIVE_VIDEO_FEED = 27;
    public static final int LINEAR_ADAPTIVE_AD_FEED = 28;


    /**
     * Stored by reference, so the caller and the adapter share this list; an outside change is
     * only shown after a matching notify call.
     */
    private List<FeedItem> feedItems;
    /**
     * Whether the trailing row at index feedItems.size() shows its spinner; it is read when that
     * row is bound.
     */
    private boolean showProgress;
    private SelectionHelper selectionHelper;
    private OnItemClickListener.Default shareClick;
    private OnItemClickListener.Default moreClick;
    private OnItemClickListener.Transfer likeClick;
    private IAttachmentsView attachmentsClick;
    private IAttachmentsView parentAttachmentsClick;
    private FacebookActionPanelView.IComment commentsClick;
    private AdsListener adsListener;
    private EmptyListView.IEmpty emptyList;
    private FeedRecyclerPool viewRecyclerPool;
    private FragmentVisibilityListener pageVisibilityListener;

    /**
     * Handed to most post holders, so their subscriptions are disposed together with the owner of
     * this disposable.
     */
    private CompositeDisposable compositeDisposable;

    //GLIDE
    private RequestManager requestManager;

    /**
     * Each adapter gets its own view pool and selection helper. The observer is registered at
     * once, so clicks on every holder created later reach it, and the progress row starts hidden.
     */
    public FeedAdapter(EmptyListView.IEmpty emptyList
            , List<FeedItem> feedItems
            , FragmentVisibilityListener fragmentVisibilityListener
            , IAttachmentsView attachmentsClick
            , IAttachmentsView parentAttachmentsClick
            , FacebookActionPanelView.IComment commentsClick
            , HolderClickObserver observer
            , OnItemClickListener.Default moreClick
            , OnItemClickListener.Transfer likeClick
            , OnItemClickListener.Default shareClick
            , AdsListener adsListener
            , CompositeDisposable compositeDisposable, RequestManager requestManager) {
        this.emptyList = emptyList;
        this.feedItems = feedItems;
        this.attachmentsClick = attachmentsClick;
        this.parentAttachmentsClick = parentAttachmentsClick;
        this.commentsClick = commentsClick;
        this.pageVisibilityListener = fragmentVisibilityListener;
        this.adsListener = adsListener;
        this.moreClick = moreClick;
        this.likeClick = likeClick;
        this.shareClick = shareClick;
        this.requestManager = requestManager;
        viewRecyclerPool = new FeedRecyclerPool();
        showProgress = false;
        this.compositeDisposable = compositeDisposable;
        selectionHelper = new SelectionHelper();
        selectionHelper.registerHolderClickObserver(observer);
    }

    /**
     * Passes the video view types as cachedTypes on API level 22 and lower, and null on newer
     * levels, together with the current feed list view preference so the pool works from the same
     * layout that getItemViewType will use.
     */
    public void cacheViews(Context context, List<FeedItem> feedItems) {

        List<Integer> cachedTypes = null;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cachedTypes = Arrays.asList(INSTAGRAM_VIDEO_FEED, REDDIT_VIDEO_FEED,
                    TWITTER_VIDEO_FEED, VERTICAL_VIDEO_FEED, GRID_VERTICAL_VIDEO_FEED,
                    LINEAR_ADAPTIVE_VIDEO_FEED);
        }

        viewRecyclerPool.cacheViewsForFeed(context, feedItems, cachedTypes, PreferenceManager.getInstance().getFeedListView());

    }


    /**
     * Both clear methods only forward to the pool, for one social type or for all of them.
     */
    public void clearCachedViews(int socialType) {
        viewRecyclerPool.clearCachedViews(socialType);
    }

    public void removeAllCachedViews() {
        viewRecyclerPool.clearAllCachedViews();
    }

    /**
     * The progress row sits at index feedItems.size(), one past the last post, so only that row is
     * rebound. For example, with 20 posts, row 20 is rebound with the new flag. Showing is skipped
     * while the list is empty, because getItemCount then reports no rows at all; each branch acts
     * only on a real change of the flag.
     */
    public void setBottomProgressVisible(boolean visible) {
        if (visible && !showProgress && feedItems.size() != 0) {
            showProgress = true;
            notifyItemChanged(feedItems.size());
        } else if (!visible && showProgress) {
            showProgress = false;
            notifyItemChanged(feedItems.size());
        }

    }

    /**
     * Positions at or past the list size, such as the progress row itself, are ignored.
     */
    public void removeData(int position) {
        if (position < feedItems.size()) {
            feedItems.remove(position);
            // Removing the last item also takes the progress row, as the count drops from 2 to 0.
            notifyItemRangeRemoved(position, feedItems.isEmpty() ? 2 : 1);
        }
    }

    public void clearData() {
        // Size is captured before clear(), because afterwards the count is 0 and the removed range
        // would be empty. It is the item count, so the trailing progress row goes with the items.
        int size = getItemCount();
        feedItems.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * The new rows are inserted right after the old last post, which pushes the progress row down.
     * For example, 10 posts plus 5 loaded gives inserts at 10 to 14, and the progress row moves
     * from 10 to 15.
     */
    public void addData(List<FeedItem> loadedItems, RecyclerView feedList) {
        int lastSize = feedItems.size();
        feedItems.addAll(loadedItems);
        notifyItemRangeInserted(lastSize, loadedItems.size());
    }

    /**
     * Reports the empty state to the listener on every call. With N posts it returns N + 1, the
     * extra row being the progress row; with no posts it returns 0, so no progress row exists
     * either.
     */
    @Override
    public int getItemCount() {
        emptyList.emptyList(feedItems.size() == 0);
        return feedItems.size() != 0 ? feedItems.size() + 1 : 0;

    }

    /**
     * The preference is read on every call, so a changed feed list view takes effect on the next
     * layout or rebind; the actual mapping from item and position to a type lives in the pool.
     */
    @Override
    public int getItemViewType(int position) {

        int feedListView = PreferenceManager.getInstance().getFeedListView();

        return viewRecyclerPool.getItemViewType(feedItems, position, feedListView);
    }

    /**
     * Every branch asks the pool for a view of the same viewType and casts it to that family's
     * creator class, so the pool must return a matching view type or the cast throws
     * ClassCastException.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {

            // Ad holders get only the view, with no click callbacks.
            case AD:
                holder = new NativeAdViewHolder((AdCreator) viewRecyclerPool.getView(parent.getContext(), viewType));
                break;
            case VK_STANDART_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool.getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , parentAttachmentsClick
                        , likeClick
                        , shareClick, compositeDisposable);
                break;

            case VK_STANDART_PARENT_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool.getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , parentAttachmentsClick
                        , likeClick
                        , shareClick, compositeDisposable);
                break;
            // Link variants pass null in place of attachmentsClick, so those holders get no
            // attachment click callback, while the rest of the wiring matches the standard VK
            // case.
            case VK_LINK_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool.getView(parent.getContext(), viewType)
                        , moreClick
                        , null
                        , commentsClick
                        , parentAttachmentsClick
                        , likeClick
                        , shareClick, compositeDisposable);
                break;

            case VK_LINK_PARENT_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool.getView(parent.getContext(), viewType)
                        , moreClick
                        , null
                        , commentsClick
                        , parentAttachmentsClick
                        , likeClick
                        , shareClick, compositeDisposable);
                break;

            case REDDIT_STANDART_FEED:
                holder = new RedditBaseViewHolder((RedditCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick, compositeDisposable);
                break;

            // Video holders also receive pageVisibilityListener, which the base Reddit holder does
            // not.
            case REDDIT_VIDEO_FEED:
                holder = new RedditVideoViewHolder((RedditCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick, pageVisibilityListener, compositeDisposable);
                break;

            // Like the VK link types, the Reddit link type is built without an attachment
            // callback.
            case REDDIT_LINK_FEED:
                holder = new RedditBaseViewHolder((RedditCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , null
                        , commentsClick
                        , likeClick, compositeDisposable);
                break;

            case TWITTER_STANDART_FEED:
                holder = new TwitterViewHolder((TwitterCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick
                        , shareClick, compositeDisposable);
                break;
            case TWITTER_STANDART_PARENT_FEED:
                holder = new TwitterViewHolder((TwitterCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick
                        , shareClick, compositeDisposable);
                break;
            case TWITTER_VIDEO_FEED:
                holder = new TwitterVideoViewHolder((TwitterCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick
                        , shareClick, pageVisibilityListener, compositeDisposable);
                break;

            // Passes null in the slot after commentsClick and gets no share callback.
            case YOUTUBE_FEED:
                holder = new YoutubeViewHolder((YoutubeCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick,
                        attachmentsClick
                        , commentsClick
                        , null
                        , likeClick
                        , compositeDisposable);
                break;

            // Feedly holders get only the more and attachment callbacks, with no comment, like,
            // share or disposable.
            case FEEDLY_STANDART_FEED:
                holder = new FeedlyViewHolder((FeedlyCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick);
                break;


            case INSTAGRAM_STANDART_FEED:
                holder = new InstagramViewHolder((InstagramCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick, compositeDisposable);
                break;

            case INSTAGRAM_VIDEO_FEED:
                holder = new InstagramVideoViewHolder((InstagramCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick
                        , commentsClick
                        , likeClick
                        , pageVisibilityListener
                        , compositeDisposable);
                break;


            // The list layout types from here on need fewer callbacks than the per-network
            // holders. Their video variants take pageVisibilityListener as the second argument,
            // and their ad variants take the view alone.
            case VERTICAL_BASE_FEED:
                holder = new LinearVerticalImageViewHolder((LinearVerticalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick);
                break;
            case VERTICAL_VIDEO_FEED:
                holder = new LinearVerticalVideoViewHolder((LinearVerticalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType), pageVisibilityListener
                        , moreClick
                        , attachmentsClick);
                break;
            case VERTICAL_AD_FEED:
                holder = new LinearVerticalAdViewHolder((LinearVerticalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType));
                break;


            case HORIZONTAL_BASE_FEED:
                holder = new LinearHorizontalImageViewHolder((LinearHorizontalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                );
                break;

            case HORIZONTAL_AD_FEED:
                holder = new LinearHorizontalAdViewHolder((LinearHorizontalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                );
                break;


            case GRID_VERTICAL_BASE_FEED:
                holder = new GridVerticalImageViewHolder((GridVerticalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick);
                break;
            case GRID_VERTICAL_VIDEO_FEED:
                holder = new GridVerticalVideoViewHolder((GridVerticalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType), pageVisibilityListener
                        , moreClick
                        , attachmentsClick);
                break;
            case GRID_VERTICAL_AD_FEED:
                holder = new GridVerticalAdViewHolder((GridVerticalCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType));
                break;


            case LINEAR_ADAPTIVE_BASE_FEED:
                holder = new LinearAdaptiveImageViewHolder((LinearAdaptiveCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType)
                        , moreClick
                        , attachmentsClick);
                break;
            case LINEAR_ADAPTIVE_VIDEO_FEED:
                holder = new LinearAdaptiveVideoViewHolder((LinearAdaptiveCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType), pageVisibilityListener
                        , moreClick
                        , attachmentsClick);
                break;
            case LINEAR_ADAPTIVE_AD_FEED:
                holder = new LinearAdaptiveAdViewHolder((LinearAdaptiveCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType));
                break;

            // The progress row does not come from the pool; it is inflated here with attachToRoot
            // false, since RecyclerView attaches holder views itself.
            case BOTTOM_PROGRESS:
                View view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.item_bottom_progress, parent, false);
                holder = new ProgressViewHolder(view);
                break;
            default:
                holder = null;
                break;
        }

        // Every holder, including the progress row, is wrapped so that its clicks reach the
        // observer registered in the constructor.
        return selectionHelper.wrapClickable(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // item stays null for the progress row at index feedItems.size(), so post holders are
        // bound only when a real item exists.
        FeedItem item = null;

        if (position >= 0 && position < feedItems.size()){
            item = feedItems.get(position);
        }

        if (holder instanceof FeedBaseViewHolder) {
            if (item != null) {
                ((FeedBaseViewHolder) holder).bindHolder(position
                        , item
                        , false
                        , requestManager
                        , adsListener);
            }
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).bindHolder(showProgress);
        }

        // With social name style 2, the separator is appended to whatever text bindHolder left in
        // the date view, so this must run after the bind above. Ad holders are excluded.
        if (PreferenceManager.getInstance().getSocialNameStyle() == 2) {
            if (holder instanceof FeedDefaultViewHolder && !(holder instanceof NativeAdViewHolder) && item != null) {
                FeedDefaultViewHolder viewHolder = (FeedDefaultViewHolder) holder;
                viewHolder.getTvDate().setText(viewHolder.getTvDate().getText() + " ⋅ ");
            }
        }

    }


    /**
     * A non-empty payload list, as from notifyItemChanged(3, payload), only refreshes the item's
     * info through updateInfo instead of rebinding it fully; progress rows are left untouched on
     * that path. An empty list falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() > 0) {

            FeedItem item = null;

            if (position >= 0 && position < feedItems.size()) {
                item = feedItems.get(position);
            }

            if (holder instanceof FeedBaseViewHolder) {
                if (item != null) {
                    ((FeedBaseViewHolder) holder).updateInfo(item);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Looks the item up by layout position, which can differ from the adapter position while
     * updates are pending. A position outside the list, such as the progress row, gives null, and
     * then nothing is released.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        int layoutPosition = holder.getLayoutPosition();

        FeedItem item = null;

        if (layoutPosition >= 0 && layoutPosition < feedItems.size()) {
            item = feedItems.get(layoutPosition);
        }

        if (holder instanceof FeedBaseViewHolder) {
            if (item != null) {
                ((FeedBaseViewHolder) holder).viewRecycled(item, requestManager);
            }
        }

    }

    /**
     * The id is the position, so a post's id changes whenever an item before it is inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
