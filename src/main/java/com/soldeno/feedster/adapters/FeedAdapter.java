/*
 * Displays the shared static list BaseActivity.feedItems in a RecyclerView, followed by one extra
 * trailing slot for a bottom progress row. The view type for each position comes from
 * FeedRecyclerPool. That pool also supplies the pre-built item views that onCreateViewHolder
 * places in a holder for each network. Each holder gets the click callbacks passed to the
 * constructor, and SelectionHelper then wraps it so clicks reach the registered
 * HolderClickObserver. Binding looks up the item by position and passes it to the holder:
 * bindHolder for a full bind, updateInfo when payloads are present, and viewRecycled on recycle.
 * The adapter keeps no copy of the data, so every change to feedItems needs a matching notify
 * call.
 */
package com.soldeno.feedster.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.AdsListener;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.activities.BaseActivity;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.recycler_pool.FeedRecyclerPool;
import com.soldeno.feedster.view_holders.NativeAdViewHolder;
import com.soldeno.feedster.view_holders.ProgressViewHolder;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.facebook.FacebookBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.feedly.FeedlyViewHolder;
import com.soldeno.feedster.view_holders.feed.instagram.InstagramViewHolder;
import com.soldeno.feedster.view_holders.feed.reddit.RedditBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.twitter.TwitterViewHolder;
import com.soldeno.feedster.view_holders.feed.vk.VkBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.youtube.YoutubeViewHolder;
import com.soldeno.feedster.views.EmptyListView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.AdCreator;
import com.soldeno.feedster.views.feed_items.FacebookCreator;
import com.soldeno.feedster.views.feed_items.FeedlyCreator;
import com.soldeno.feedster.views.feed_items.InstagramCreator;
import com.soldeno.feedster.views.feed_items.RedditCreator;
import com.soldeno.feedster.views.feed_items.TwitterCreator;
import com.soldeno.feedster.views.feed_items.VkCreator;
import com.soldeno.feedster.views.feed_items.YoutubeCreator;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int CHANGED_ACTION_PANEL = 0;

    //Ads
    public static final int AD = -1;

    //Bottom progress
    public static final int BOTTOM_PROGRESS = -2;

    //Facebook items
    public static final int FACEBOOK_STANDART_FEED = 0;
    /**
     * The constants from FACEBOOK_STANDART_FEED to INSTAGRAM_STANDART_FEED are feed view types 0
     * to 14, each mapped to a holder in onCreateViewHolder. AD and BOTTOM_PROGRESS are negative,
     * so they never clash with these.
     */
    public static final int FACEBOOK_STANDART_PARENT_FEED = 1;
    /**
     * For the LINK types (these two, VK_LINK_* and REDDIT_LINK_FEED), onCreateViewHolder passes
     * null instead of attachmentsClick, so those holders get no attachment callback.
     */
    public static final int FACEBOOK_LINK_FEED = 2;
    public static final int FACEBOOK_LINK_PARENT_FEED = 3;

    public static final int YOUTUBE_FEED = 4;

    //Vk items
    public static final int VK_STANDART_FEED = 5;
    public static final int VK_STANDART_PARENT_FEED = 6;
    public static final int VK_LINK_FEED = 7;
    public static final int VK_LINK_PARENT_FEED = 8;

    //Twitter items
    public static final int TWITTER_STANDART_FEED = 9;
    public static final int TWITTER_STANDART_PARENT_FEED = 10;

    public static final int REDDIT_STANDART_FEED = 11;
    public static final int REDDIT_LINK_FEED = 12;

    public static final int FEEDLY_STANDART_FEED = 13;

    public static final int INSTAGRAM_STANDART_FEED = 14;


    /**
     * Queried on every getItemCount call to show or hide the empty-list view.
     */
    private EmptyListView.IEmpty emptyList;
    private IAttachmentsView attachmentsClick;
    /**
     * Passed only to the Vk holders.
     */
    private IAttachmentsView parentAttachmentsClick;
    /**
     * Given to every feed holder except Feedly and ads.
     */
    private FacebookActionPanelView.IComment commentsClick;

    private AdsListener adsListener;
    private OnItemClickListener moreClick;

    /**
     * Decides the view type of each position and hands out the views that onCreateViewHolder
     * places in holders.
     */
    private FeedRecyclerPool viewRecyclerPool;
    /**
     * Read by onBindViewHolder for the trailing slot to choose VISIBLE or GONE for its progress
     * bar.
     */
    private boolean showProgress;

    private RequestManager requestManager;

    private SelectionHelper selectionHelper;


    public FeedAdapter(EmptyListView.IEmpty emptyList,
                       IAttachmentsView attachmentsClick,
                       IAttachmentsView parentAttachmentsClick,
                       FacebookActionPanelView.IComment commentsClick,
                       HolderClickObserver clickObserver,
                       AdsListener adsListener,
                       OnItemClickListener moreClick,
                       RequestManager requestManager) {
        this.emptyList = emptyList;
        this.attachmentsClick = attachmentsClick;
        this.parentAttachmentsClick = parentAttachmentsClick;
        this.commentsClick = commentsClick;
        this.adsListener = adsListener;
        this.moreClick = moreClick;
        this.requestManager = requestManager;
        // Each adapter builds its own pool, so anything cached through cacheViews belongs to this
        // adapter only.
        this.viewRecyclerPool = new FeedRecyclerPool();
        this.showProgress = false;
        this.selectionHelper = new SelectionHelper();
        // The observer receives clicks from every holder, because onCreateViewHolder returns each
        // one through wrapClickable.
        selectionHelper.registerHolderClickObserver(clickObserver);
    }

    /**
     * Forwards the items to the same pool that onCreateViewHolder later asks for views by type.
     */
    public void cacheViews(Context context, List<FeedItem> items) {
        viewRecyclerPool.cacheViewsForFeed(context, items);
    }

    /**
     * The social value is passed to the pool unchanged.
     */
    public void clearCachedViews(int social) {
        viewRecyclerPool.clearCachedViews(social);
    }

    public void removeAllCachedViews() {
        viewRecyclerPool.clearAllCachedViews();
    }

    /**
     * The trailing slot index equals feedItems.size(), so with 20 items the progress row is
     * position 20. A notify is sent only when the flag actually flips, and the rebind it triggers
     * applies the new visibility in onBindViewHolder.
     */
    public void setBottomProgressVisible(boolean visible) {
        // Nothing is notified for an empty list, because getItemCount reports 0 then and there is
        // no trailing slot.
        if(visible && !this.showProgress
                && BaseActivity.feedItems.size() != 0) {
            this.showProgress = true;
            notifyItemChanged(BaseActivity.feedItems.size());
        }
        else if(!visible && this.showProgress) {
            this.showProgress = false;
            notifyItemChanged(BaseActivity.feedItems.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls getItemCount often, so the empty view's show or hide animation method
        // is invoked on every call, not only when the list changes state.
        if(BaseActivity.feedItems.size() > 0) emptyList.getEmptyView().hideEmptyWithAnim();
        else emptyList.getEmptyView().showEmptyWithAnim();
        // For example, 10 items give a count of 11, with position 10 being the progress row; an
        // empty list gives 0 and no progress row.
        return BaseActivity.feedItems.size() == 0 ? 0 :
                BaseActivity.feedItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position can equal feedItems.size() for the trailing slot, so the pool must also
        // handle one past the end.
        return viewRecyclerPool.getItemViewType(BaseActivity.feedItems, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {

            case AD:
                // Each case casts the pool's view to the creator class for that type. If the pool
                // returns a view of another class for the type, the cast throws
                // ClassCastException.
                holder = new NativeAdViewHolder((AdCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType));
                break;

            case FACEBOOK_STANDART_FEED:
                holder = new FacebookBaseViewHolder((FacebookCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick);
                break;

            case FACEBOOK_STANDART_PARENT_FEED:
                holder = new FacebookBaseViewHolder((FacebookCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick);
                break;

            case FACEBOOK_LINK_FEED:
                // Link posts get null for the attachments callback; moreClick and commentsClick
                // are still wired.
                holder = new FacebookBaseViewHolder((FacebookCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        null,
                        commentsClick);
                break;

            case FACEBOOK_LINK_PARENT_FEED:
                holder = new FacebookBaseViewHolder((FacebookCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        null,
                        commentsClick);
                break;

            case YOUTUBE_FEED:
                // YouTube holders take a fifth callback argument, which is null here.
                holder = new YoutubeViewHolder((YoutubeCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick,
                        null);
                break;

            case VK_STANDART_FEED:
                // Vk holders are the only ones that also receive parentAttachmentsClick.
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick,
                        parentAttachmentsClick);
                break;

            case VK_STANDART_PARENT_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick,
                        parentAttachmentsClick);
                break;

            case VK_LINK_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        null,
                        commentsClick,
                        parentAttachmentsClick);
                break;

            case VK_LINK_PARENT_FEED:
                holder = new VkBaseViewHolder((VkCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        null,
                        commentsClick,
                        parentAttachmentsClick);
                break;

            case TWITTER_STANDART_FEED:
                holder = new TwitterViewHolder((TwitterCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick);
                break;

            case TWITTER_STANDART_PARENT_FEED:
                holder = new TwitterViewHolder((TwitterCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick);
                break;

            case REDDIT_STANDART_FEED:
                holder = new RedditBaseViewHolder((RedditCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick);
                break;

            case REDDIT_LINK_FEED:
                holder = new RedditBaseViewHolder((RedditCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        null,
                        commentsClick);
                break;

            case FEEDLY_STANDART_FEED:
                // Feedly holders get no comments callback.
                holder = new FeedlyViewHolder((FeedlyCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick);
                break;

            case INSTAGRAM_STANDART_FEED:
                holder = new InstagramViewHolder((InstagramCreator) viewRecyclerPool
                        .getView(parent.getContext(), viewType),
                        moreClick,
                        attachmentsClick,
                        commentsClick);
                break;


            case BOTTOM_PROGRESS:
                // The progress row is inflated directly rather than taken from the pool.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bottom_progress, parent, false);
                holder = new ProgressViewHolder(view);
                break;
        }
        return selectionHelper.wrapClickable(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The trailing progress slot and any stale position outside the list give a null item,
        // which keeps the feed holders from binding.
        FeedItem item = position >= 0 && position < BaseActivity.feedItems.size() ?
                BaseActivity.feedItems.get(position) : null;

        if(holder instanceof FeedBaseViewHolder && item != null)
            ((FeedBaseViewHolder) holder).bindHolder(position, item, requestManager, adsListener);

        else if(holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            if(showProgress) progressHolder.getProgressBar().setVisibility(View.VISIBLE);
            else progressHolder.getProgressBar().setVisibility(View.GONE);
        }

        // This step runs after bindHolder, so the separator is appended to whatever the date view
        // holds at that point; for example "5m" becomes "5m ⋅ ". Ads are excluded, and the payload
        // overload never appends it.
        if(PreferenceManager.getInstance().getSocialNameStyle() == 2
                && holder instanceof FeedBaseViewHolder && !(holder instanceof NativeAdViewHolder)
                && item != null) {
            FeedBaseViewHolder baseHolder = (FeedBaseViewHolder) holder;
            baseHolder.getTvDate().setText(baseHolder.getTvDate().getText() + " \u22c5 ");
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With payloads, only updateInfo runs on the existing holder instead of a full rebind;
        // without payloads, it falls back to the full bind.
        if(payloads.size() > 0) {
            FeedItem item = position >= 0 && position < BaseActivity.feedItems.size() ?
                    BaseActivity.feedItems.get(position) : null;
            if(holder instanceof FeedBaseViewHolder && item != null) {
                FeedBaseViewHolder viewHolder = (FeedBaseViewHolder) holder;
                viewHolder.updateInfo(item);
            }
        }
        else onBindViewHolder(holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The item looked up is whichever one now sits at the holder's last layout position. It is
        // bounds-checked, so the progress slot, or a position beyond a shrunk list, makes no
        // viewRecycled call.
        int position = holder.getLayoutPosition();
        FeedItem item = position >= 0 && position < BaseActivity.feedItems.size() ?
                BaseActivity.feedItems.get(position) : null;

        if(holder instanceof FeedBaseViewHolder && item != null)
            ((FeedBaseViewHolder) holder).viewRecycled(item, requestManager);
    }
}
