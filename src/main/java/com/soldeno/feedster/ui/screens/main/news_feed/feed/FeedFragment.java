/*
 * Shows one page of a news feed for the SocialItem passed in its arguments, in a video-capable
 * RecyclerView container with pull-to-refresh, a scroll-to-top button and an empty view. The item
 * list comes from the activity-scoped NewsFeedViewModel, fetched by the page's social type and
 * handed to a fragment-scoped FeedViewModel that loads pages and holds the disposables.
 * onViewCreated subscribes to loading state, clear-feed events, social changes, connectivity and
 * settings, and each of these can refresh, page, trim or rebuild the list. FeedScrollListener
 * drives paging, seen-item tracking and the button's visibility. Item clicks record their position
 * in lastChangedPos so that row can be redrawn when the user returns.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.Constants;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.CustomStaggeredGridLayoutManager;
import com.soldeno.feedster.Event;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.GridSpacesItemDecoration;
import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksLocalDataSource;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.data.model.SocialChangingInfo;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.functionional_logic.FeedFunctions;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.interfaces.FeedItemChange;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.IFab;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.custom.CustomChildFragment;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.main.MainViewModel;
import com.soldeno.feedster.ui.screens.main.news_feed.NewsFeedViewModel;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.ProgressViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.NativeAdViewHolder;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ClipboardUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the callback interfaces so that other objects can call back into it: the fragment
 * passes itself twice to FeedAdapter and once to the scroll listener as its IFab.
 */
@SuppressWarnings("ConstantConditions")
public class FeedFragment extends CustomChildFragment implements IFab, FeedItemChange, FeedFunctions, ColorStatusFunctions, HolderClickObserver, FragmentVisibilityListener {

    /**
     * Returned by getFragmentTagName.
     */
    public static final String TAG = "FeedFragment";
    /**
     * Key under which newInstance stores the SocialItem and from which onCreate reads it back.
     */
    private static final String SOCIAL_ITEM = "SocialItem";

    /**
     * Key that keeps lastChangedPos across recreation: onSaveInstanceState writes it, and onCreate
     * reads it back with NONE as the default.
     */
    private final String SAVED_CHANGED_POS = "ChangedPos";
    private final String RECYCLER_STATE_KEY = "FeedRecyclerState";
    private final String STATE_FAB_SIZE = "StateFabSize";

    /**
     * The item must be non-null, because onCreate reads its type straight away to choose which
     * shared list this page shows.
     */
    public static FeedFragment newInstance(final @NonNull SocialItem socialItem) {
        Bundle args = new Bundle();
        args.putParcelable(SOCIAL_ITEM, socialItem);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sentinel for "no position", used for lastChangedPos and for ListUtils results when nothing
     * is visible. Wrapped in a singleton list it is also passed to clearFeed(List) as a social
     * type, where it matches items whose social type equals -1.
     */
    private final int NONE = -1;
    /**
     * The scroll-to-top click first jumps to this position and then smooth-scrolls to
     * TOP_POSITION, so the animated part covers only the first five rows however far down the list
     * is.
     */
    public static final int SMOOTH_SCROLL_TO_POSITION = 5;
    public static final int TOP_POSITION = 0;

    /**
     * feedViewModel is scoped to this fragment. The other two view models are scoped to the
     * activity and shared with sibling pages, which is how last-visible ids, clear events and
     * loading state travel between pages.
     */
    private FeedViewModel feedViewModel;
    private NewsFeedViewModel newsFeedViewModel;
    private MainViewModel mainViewModel;

    /**
     * View references are set in onCreateView and nulled in onDestroyView. Because the instance is
     * retained, callbacks posted to the main thread can run after the view is gone, which is why
     * many of them re-check feedAdapter or swipeRefreshLayout for null.
     */
    private Container rvFeed;
    private FeedAdapter feedAdapter;
    private FeedScrollListener scrollListener;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The refresh state requested most recently. setRefreshingIndicator compares against it so it
     * only posts to the view when the state actually changes.
     */
    private boolean isSwipeRefreshing;
    private FloatingActionButton fabScrollToTop;
    /**
     * Position of the item the user opened last, or NONE. feedUpdated and onActivityResult redraw
     * that row and then reset the value.
     */
    private int lastChangedPos;
    /**
     * Stays 0 until the first initFabScrollToTop measures the button. The hidden button sits at Y
     * = -fabRealHeight, and the retained instance reuses the value on later view creations.
     */
    private int fabRealHeight;
    private FeedHelper feedHelper;

    private EmptyListView emptyListView;
    private View backgroundView;

    /**
     * Both the main and the news-feed hide streams feed this listener. The emitted flag is
     * ignored.
     */
    private Consumer<Boolean> onFragmentHiddenListener = onChild -> onChildFragmentHidden();

    /**
     * updateFeed returns false when no socials are added. In that case no refresh will ever end
     * the spinner, so it is stopped here.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        if (!updateFeed(false))
            setRefreshingIndicator(false);
    };

    private FeedScrollListener.OnVisibleItemListener visibleItemListener = new FeedScrollListener.OnVisibleItemListener() {
        @Override
        public void lastItemVisible(int pos) {
            // The bounds check covers positions outside the current list. The item is marked in
            // the cached-ids store with false. On the page with type -2 its id is remembered per
            // its own social type, which onChildFragmentSelected later uses to scroll the matching
            // page. Any other page removes the item from the holder's new items.
            if (pos >= 0 && pos < feedViewModel.getFeedItems().getValue().size()) {
                final FeedItem feedItem = feedViewModel.getFeedItems().getValue().get(pos);
                CachedNewsIdsLocalDataSource.getInstance().markCachedId(feedItem.getSocialType(), feedItem.getId(), false);
                if (feedViewModel.getSocialItem().getType() == -2) {
                    newsFeedViewModel.getLastVisibleIds().put(feedItem.getSocialType(), feedItem.getId());
                } else {
                    feedViewModel.getCompositeDisposable().add(feedViewModel.getFeedDataHolder()
                            .subscribe(feedDataHolder -> feedDataHolder.getNewFeedItems().remove(feedItem)));
                }
            }
        }

        @Override
        public void firstItemVisible(int pos) {
            // Status bar colouring follows the first visible item only while the colour-status
            // preference is on and this page is the current one.
            if (PreferenceManager.getInstance().isColorStatus() && isCurrentFragment())
                setStatusBarColor(pos);
        }
    };

    private FeedScrollListener.OnLoadListener loadListener = () -> {
        // The return value tells the scroll listener whether a load actually started. No load
        // starts before the socials manager is initialized or while another load is running.
        boolean loaded = feedViewModel.isSocialManagerInitialized() && !feedViewModel.isFeedLoading();
        if (loaded)
            loadFeed();
        return loaded;
    };

    //OnClick Listeners
    private IAttachmentsView attachmentsClick = (view, position, currentImage, needShare) -> {
        // For social types other than 0 the position is recorded and the attachments viewer opens
        // at currentImage. Type 0 opens only the first attachment through openYoutubeActivity and
        // leaves lastChangedPos unchanged.
        if (feedViewModel.getFeedItems().getValue().get(position).getSocialType() != 0) {
            feedItemChanged(position);
            getBaseFunctions().openAttachmentsActivity(view,
                    feedViewModel.getFeedItems().getValue().get(position).getAttachments(),
                    currentImage,
                    feedViewModel.getFeedItems().getValue().get(position).getSocialType(),
                    needShare);
        } else {
            getBaseFunctions().openYoutubeActivity(view,
                    feedViewModel.getFeedItems().getValue().get(position).getAttachments().get(0), needShare);
        }
    };

    private IAttachmentsView parentAttachmentsClick = (view, position, currentImage, needShare) -> {
        // Opens the attachments of the quoted parent post, but passes the outer item's social type
        // to the viewer.
        feedItemChanged(position);
        getBaseFunctions().openAttachmentsActivity(view,
                feedViewModel.getFeedItems().getValue().get(position).getParentPostItem().getAttachments(),
                currentImage,
                feedViewModel.getFeedItems().getValue().get(position).getSocialType(),
                needShare);
    };

    private FacebookActionPanelView.IComment commentsClick = position -> {
        // Records the position before opening comments, so feedUpdated can later rebind that row's
        // action panel.
        if (position >= 0 && position < feedViewModel.getFeedItems().getValue().size()) {
            feedItemChanged(position);
            getBaseFunctions().openCommentsList(true, feedViewModel.getFeedItems().getValue().get(position), -1);
        }
    };

    /**
     * The transferred object is cast to LikeStatusItem, so the adapter must send that type. A
     * different type fails with ClassCastException.
     */
    private OnItemClickListener.Transfer likeClick = (layoutPosition, view, likeAction) -> like(layoutPosition, (LikeStatusItem) likeAction);
    private OnItemClickListener.Default shareClick = (position, view) -> {
        // Positions from the adapter are checked against the list before indexing, as in the other
        // click handlers.
        if (position >= 0 && position < feedViewModel.getFeedItems().getValue().size()) {
            FeedItem feedItem = feedViewModel.getFeedItems().getValue().get(position);
            feedHelper.shareFeed(getActivity(), feedItem);
        }
    };

    private Consumer<SocialChangingInfo> socialChangingListener = socialChangingInfo -> {
        // When any social was deleted and the list is not empty, items are first trimmed with
        // clearFeed(NONE). Then the adapter's cached views for each deleted social id are dropped.
        // Both the work and the result run on the main thread because they touch the adapter.
        Completable completable = Completable.fromAction(() -> {
            if (socialChangingInfo.getDeletedSocials().size() > 0 && feedViewModel.getFeedItems().getValue().size() > 0) {
                clearFeed(Collections.singletonList(NONE));
            }
            for (int removedSocialId : socialChangingInfo.getDeletedSocials()) {
                if (feedAdapter != null) {
                    feedAdapter.clearCachedViews(removedSocialId);
                }
            }
        });
        feedViewModel.getCompositeDisposable().add(completable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    };

    private Consumer<Map<Integer, Boolean>> settingsListener = changedSettings -> {
        // Each changed setting is handled on its own. The Boolean value is unboxed, so a null flag
        // in the map would throw.
        if (!changedSettings.isEmpty()) {
            for (int settingName : changedSettings.keySet()) {
                boolean isEnabled = changedSettings.get(settingName);
                settings(settingName, isEnabled);
            }
        }
    };

    private OnItemClickListener.Default moreClicked = ((position, view) -> {
        // The popup starts with a Save item. Its title switches to Delete once the bookmark store
        // reports saved times for this item, which can happen after the menu is already showing.
        // Share takes the first order slot, and Open in web and Copy link take the next slot.
        if (position >= 0 && position < feedViewModel.getFeedItems().getValue().size()) {
            FeedItem feedItem = feedViewModel.getFeedItems().getValue().get(position);
            PopupMenu popup = new PopupMenu(getContext(), view);
            MenuItem actionSaveBookmark = popup.getMenu().add(Menu.FIRST, R.id.action_save, Menu.FIRST, R.string.feed_save_bookmark);

            BookmarksLocalDataSource.getInstance().getSavedTimeById(feedItem).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(times -> {
                        if (!times.isEmpty())
                            actionSaveBookmark.setTitle(R.string.feed_delete_bookmark);
                    });

            popup.getMenu().add(Menu.FIRST, R.id.action_share, Menu.FIRST, R.string.feed_share);
            popup.getMenu().add(Menu.FIRST, R.id.action_open_web, Menu.FIRST + 1, R.string.feed_open_web);
            popup.getMenu().add(Menu.FIRST, R.id.action_copy_link, Menu.FIRST + 1, R.string.media_action_link);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        feedHelper.shareFeed(getActivity(), feedItem);
                        break;
                    case R.id.action_open_web:
                        Utils.openInBrowser(getActivity(), feedItem.getWebLink());
                        break;
                    case R.id.action_save:
                        // Chooses between delete and save from the item's own saved time: a
                        // non-zero value deletes the bookmark, zero saves it.
                        if (feedItem.getSavedTime() != 0) {
                            deleteBookmark(feedItem);
                        } else {
                            saveBookmark(feedItem);
                            // After a save from the menu the tooltip appears while its preference
                            // is set. The long-click path clears that preference instead.
                            if (PreferenceManager.getInstance().isShowSaveBookmarkTooltip())
                                Tooltip.getInstance().showSaveBookmark(getActivity());
                        }
                        AnalyticUtils.event(Constants.Event.BOOKMARKS_SAVING_METHOD.name(), Constants.BookmarksSavingMethod.MENU.name());
                        break;
                    default:
                        // Reached by every other id, which in this menu means Copy link.
                        new ClipboardUtils().copyText(feedItem.getWebLink(), getString(R.string.media_link_copied));
                        break;
                }
                return false;
            });
            popup.show();
        }
    });
    //end OnClick Listeners

    private Consumer<Boolean> internetListener = lastInternetState -> {
        if (lastInternetState) {
            // After reconnecting, the page with type -2 restarts the news-feed load only if it is
            // still empty and the socials manager is ready. Video players are re-evaluated after
            // 100 ms plus the 300 ms inside changeVideoPlayersState.
            if (feedViewModel.getSocialItem().getType() == -2 && feedViewModel.getFeedItems().getValue().size() == 0 &&
                    feedViewModel.isSocialManagerInitialized()) {
                newsFeedViewModel.loadNewsFeeds();
            }
            if (!isFragmentHidden())
                AndroidSchedulers.mainThread().scheduleDirect(this::changeVideoPlayersState, 100, TimeUnit.MILLISECONDS);
        } else {
            // On disconnect the spinner and bottom progress are stopped, but only while a view
            // exists, because both touch views.
            if (getView() != null) {
                hideProgressBars();
                if (!isFragmentHidden())
                    changeVideoPlayersState();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as fabRealHeight and scrollListener across
        // configuration changes, while the views are rebuilt each time.
        setRetainInstance(true);

        newsFeedViewModel = ViewModelProviders.of(getActivity()).get(NewsFeedViewModel.class);
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        feedViewModel = ViewModelProviders.of(this).get(FeedViewModel.class);
        // getArguments must hold the SocialItem, since newInstance is the only path shown that
        // sets it.
        feedViewModel.setSocialItem(getArguments().getParcelable(SOCIAL_ITEM));

        // The list is looked up in the shared view model by social type, so this page shows
        // whatever that view model keeps for the type.
        feedViewModel.setFeedItems(newsFeedViewModel.getFeedItems(feedViewModel.getSocialItem().getType()));

        lastChangedPos = NONE;
        fabRealHeight = 0;
        feedHelper = new FeedHelper();

        // Restores the opened-item position after process or state recreation, so a result that
        // arrives later can still find its row.
        if (savedInstanceState != null) {
            lastChangedPos = savedInstanceState.getInt(SAVED_CHANGED_POS, NONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        initSwipeRefreshLayout(view);
        // initRecyclerView must run before initFabScrollToTop, because it creates the scroll
        // listener that the button setup asks whether the button is hidden.
        initRecyclerView(view, savedInstanceState);
        initFabScrollToTop(view);
        initEmptyView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isSwipeRefreshing = false;
        // All subscriptions below go into the view model's composite disposable. The LiveData
        // observers in observeFeedViewModel are tied to the view lifecycle instead.
        feedViewModel.initSocialsManager();

        feedViewModel.getCompositeDisposable().add(mainViewModel.getOnFragmentHiddenListener().subscribe(onFragmentHiddenListener));
        feedViewModel.getCompositeDisposable().add(newsFeedViewModel.getOnChildFragmentHiddenListener().subscribe(onFragmentHiddenListener));
        feedViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSocialsChangingResult(socialChangingListener));
        feedViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnInternetChanges(internetListener));
        feedViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSettingsChanges(settingsListener));

        subscribeOnNewsFeedLoadingState();
        subscribeOnClearFeedsEvent();
        observeFeedViewModel();
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is shut down first. The view fields are then nulled so the retained
        // fragment does not hold destroyed views, and a new set is built in onCreateView.
        scrollListener.onDestroy();
        layoutManager = null;
        swipeRefreshLayout = null;
        rvFeed = null;
        itemDecoration = null;
        fabScrollToTop = null;
        feedAdapter = null;
        emptyListView = null;
        backgroundView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs a live view, since it dereferences layoutManager and scrollListener. It also saves
        // the scroll listener's own state, which initScrollListener restores.
        outState.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
        outState.putInt(SAVED_CHANGED_POS, lastChangedPos);
        scrollListener.onSaveState(outState);
    }

    @NonNull
    @Override
    protected BaseViewModel getViewModel() {
        // Hands the base class the fragment-scoped view model.
        return feedViewModel;
    }

    @Override
    public void onChildFragmentSelected() {
        super.onChildFragmentSelected();
        // Pages other than type -2 jump to the last item seen for their type on the type -2 page.
        // If a load is running, the jump is deferred through a flag that checkFeedScrollState
        // reads. The type -2 page instead drops items below the viewport that are no longer
        // unread.
        if (feedViewModel.getSocialItem().getType() != -2) {
            if (!feedViewModel.isFeedLoading()) {
                scrollToFeedItem(newsFeedViewModel.getLastVisibleIds().get(feedViewModel.getSocialItem().getType()));
            } else {
                feedViewModel.setNeedScrollFeedToLastSeenItem(true);
            }
        } else {
            deleteSeenItems();
        }
        // Action panels of the visible rows are rebound, then video players are re-evaluated.
        updateVisibleItems();
        onFragmentSelected();
    }

    private void deleteSeenItems() {
        // Walks from the end of the list down to just below the last visible row, for example
        // indices 9 to 4 with 10 items and row 3 the last visible. isUnread runs on the io thread.
        // Removal goes in descending order, so removing one position never shifts the ones still
        // pending. Errors are ignored, and on completion items are also trimmed with
        // clearFeed(NONE).
        final int lastVisibleItemPosition = ListUtils.findLastVisibleItemPosition(layoutManager);
        if (lastVisibleItemPosition != NONE) {
            final List<FeedItem> feedItems = feedViewModel.getFeedItems().getValue();
            if (feedItems != null) {
                feedViewModel.getCompositeDisposable().add(Observable.<Pair<Integer, FeedItem>>create(emitter -> {
                    for (int i = feedItems.size() - 1; i > lastVisibleItemPosition; i--) {
                        emitter.onNext(new Pair<>(i, feedItems.get(i)));
                    }
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).filter(element -> !CachedNewsIdsLocalDataSource.getInstance().
                                isUnread(element.second.getSocialType(), element.second.getId()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(elements -> feedAdapter.removeData(elements.first), fail -> {
                        }, () -> clearFeed(Collections.singletonList(NONE))));
            }
        }
    }

    private void updateVisibleItems() {
        // Returns early when nothing is visible.
        final int firstVisibleItemPosition = ListUtils.findFirstVisibleItemPosition(layoutManager);
        if (firstVisibleItemPosition == NONE)
            return;
        // The count is last minus first, plus one unless that would reach the adapter size. For
        // example, first 2 and last 5 give 3, then 4 rows (2 to 5) to rebind.
        int itemCount = ListUtils.findLastVisibleItemPosition(layoutManager) - firstVisibleItemPosition;
        if (itemCount < feedAdapter.getItemCount()) {
            itemCount++;
        }
        // The CHANGED_ACTION_PANEL payload asks the adapter for a partial rebind of just the
        // action panel rather than a full rebind.
        final List<Integer> list = Collections.singletonList(FeedAdapter.CHANGED_ACTION_PANEL);
        final int finalItemCount = itemCount;
        AndroidSchedulers.mainThread().scheduleDirect(() ->
                feedAdapter.notifyItemRangeChanged(firstVisibleItemPosition, finalItemCount, list));
    }

    private void scrollToFeedItem(String itemId) {
        if (itemId != null) {
            // Finds the item by id with a linear search on the io thread and yields NONE if the id
            // is absent. The stored id and the deferred flag are then cleared, so the jump happens
            // only once per selection.
            feedViewModel.getCompositeDisposable().add(Observable.just(itemId).subscribeOn(Schedulers.io()).map(id -> {
                int position = 0;
                for (FeedItem feedItem : feedViewModel.getFeedItems().getValue()) {
                    if (feedItem.getId().equals(itemId)) {
                        return position;
                    }
                    position++;
                }
                return NONE;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(scrollPosition -> {
                AndroidSchedulers.mainThread().scheduleDirect(() -> layoutManager.scrollToPosition(scrollPosition));
                newsFeedViewModel.getLastVisibleIds().put(feedViewModel.getSocialItem().getType(), null);
                feedViewModel.setNeedScrollFeedToLastSeenItem(false);
            }));
        }
    }

    @Override
    public void onFragmentSelected() {
        // Selecting the page only re-evaluates which video players should run.
        changeVideoPlayersState();
    }

    private void changeVideoPlayersState() {
        // After a 300 ms delay, reports an idle scroll state to the container, which makes the
        // player container re-pick active players. Nothing happens when the list is empty.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (feedViewModel.getFeedItems().getValue().size() > 0)
                rvFeed.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        }, 300, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean isFragmentHidden() {
        // A page counts as hidden whenever the main screen says it is not the current fragment.
        return !getMainFunctions().isCurrentFragment();
    }

    @Override
    public void onChildFragmentHidden() {
        super.onChildFragmentHidden();
        // Players are only re-evaluated when the last known connectivity state was connected.
        if (ConnectivityReceiver.IsLastStateConnected())
            AndroidSchedulers.mainThread().scheduleDirect(this::changeVideoPlayersState);
    }

    private void initSwipeRefreshLayout(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // On themes other than the base theme, the spinner background takes the theme's light card
        // colour.
        if (PreferenceManager.getInstance().getCurrentTheme() != ThemeUtils.THEME_BASE)
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private void updateSwipeIndicatorColors() {
        // Uses one colour per added social. With none added, it falls back to the theme accent,
        // because the layout needs at least one colour.
        int[] colors = SocialUtils.getAddedSocialColors(feedViewModel.getAddedSocials(), getContext());
        if (colors.length > 0)
            swipeRefreshLayout.setColorSchemeColors(colors);
        else
            swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getColorFromTheme(getContext(), R.attr.colorAccent));
    }

    private void setRefreshingIndicator(boolean isRefreshing) {
        // The posted runnable re-reads the field rather than the argument, so a quick
        // true-then-false sequence applies only the latest state. It also skips the call if the
        // view was destroyed before the post ran.
        if (this.isSwipeRefreshing != isRefreshing) {
            this.isSwipeRefreshing = isRefreshing;
            swipeRefreshLayout.post(() -> {
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() != FeedFragment.this.isSwipeRefreshing)
                    swipeRefreshLayout.setRefreshing(FeedFragment.this.isSwipeRefreshing);
            });
        }
    }

    private void initFabScrollToTop(View view) {
        fabScrollToTop = view.findViewById(R.id.fabScrollToTop);
        // On the first view creation the button is measured and parked above the screen. Later
        // creations reuse the retained height and re-park the button if the scroll listener
        // considers it hidden.
        if (fabRealHeight == 0) {
            fabRealHeight = getResources().getDimensionPixelSize(R.dimen.feed_fab_complex_size);
            fabScrollToTop.setY(-fabRealHeight);
        } else {
            if (scrollListener.isFabHidden() && fabScrollToTop.getY() != -fabRealHeight)
                fabScrollToTop.setY(-fabRealHeight);
        }
        fabScrollToTop.setOnClickListener(v -> v.post(() -> {
            // The cast depends on the current style: grid uses the staggered manager, and any
            // other style uses the linear one.
            if (layoutManager instanceof CustomStaggeredGridLayoutManager) {
                ((CustomStaggeredGridLayoutManager) layoutManager).scrollToPosition(SMOOTH_SCROLL_TO_POSITION);
            } else {
                ((CustomLinearLayoutManager) layoutManager).scrollToPosition(SMOOTH_SCROLL_TO_POSITION);
            }
            rvFeed.smoothScrollToPosition(TOP_POSITION);
        }));
    }

    @Override
    public void showFabScrollToTop() {
        // Slides the button down to Y 0 over 200 ms.
        AnimatorUtils.translationY(fabScrollToTop, 0, 200);
    }

    @Override
    public void hideFabScrollToTop() {
        // Slides the button back to -fabRealHeight over 200 ms, out of sight above the list.
        AnimatorUtils.translationY(fabScrollToTop, -fabRealHeight, 200);
    }

    private void initEmptyView(View view) {
        // The empty view is shown and hidden by the getShowEmptyView observer. backgroundView
        // changes colour through the adapter's emptiness callback.
        emptyListView = view.findViewById(R.id.emptyView);
        backgroundView = view.findViewById(R.id.backgroundView);
    }

    private FeedScrollListener initScrollListener(final Bundle savedInstanceState) {
        // A new listener is created for every view, wired to paging, visible-item tracking and
        // this fragment as its button controller. The show-to-top preference sets its initial
        // button visibility, and saved state restores its scroll bookkeeping.
        scrollListener = new FeedScrollListener(loadListener, 6);
        scrollListener.setVisibleItemListener(visibleItemListener);
        scrollListener.setiFab(this);
        scrollListener.setScrollToTopVisible(PreferenceManager.getInstance().isShowTop());
        if (savedInstanceState != null) {
            scrollListener.onRestoreState(savedInstanceState);
        }
        return scrollListener;
    }

    private void initRecyclerView(View view, @Nullable Bundle savedInstanceState) {

        rvFeed = view.findViewById(R.id.rvFeed);
        // The layout manager must exist before the scroll listener and adapter are attached.
        initRecyclerViewForCurrentListType();

        rvFeed.addOnScrollListener(initScrollListener(savedInstanceState));
        rvFeed.setLayoutAnimation(null);

        // The adapter receives the same list object the view model exposes, along with every click
        // handler and the view model's disposable. Its emptiness callback only animates the
        // background and returns no empty view.
        feedAdapter = new FeedAdapter(new EmptyListView.IEmpty() {
            @Override
            public void emptyList(boolean isEmpty) {
                changeBackgroundColor(isEmpty);
            }

            @Override
            public EmptyListView getEmptyView() {
                return null;
            }
        }, feedViewModel.getFeedItems().getValue(), this, attachmentsClick, parentAttachmentsClick, commentsClick,
                this, moreClicked, likeClick, shareClick, newsFeedViewModel, feedViewModel.getCompositeDisposable(),
                Glide.with(getContext()));
        rvFeed.setHasFixedSize(true);
        rvFeed.setAdapter(feedAdapter);
    }

    private void changeBackgroundColor(boolean isEmptyList) {
        // Expects the background to be a ColorDrawable. It animates for 500 ms only when the theme
        // colour for the new state differs from the current one.
        int currentColor = ((ColorDrawable) backgroundView.getBackground()).getColor();
        int newColor = ThemeUtils.getColorFromTheme(getContext(), isEmptyList ? R.attr.feedEmptyBackgroundColor : R.attr.backgroundColor);
        if (currentColor != newColor)
            AnimatorUtils.colorChanging(backgroundView, currentColor, newColor, 500);
    }

    private void initRecyclerViewForCurrentListType() {
        // Removes the previous decoration so that switching style does not stack grid spacing onto
        // the new layout.
        if (itemDecoration != null) {
            rvFeed.removeItemDecoration(itemDecoration);
        }

        if (ListUtils.isGridFeedStyle()) {
            setGridLayout();
        } else {
            final int feedListView = PreferenceManager.getInstance().getFeedListView();
            // Linear list views 0 and 5 get top and bottom padding. All other linear views have
            // none.
            if (feedListView == 0 || feedListView == 5) {
                rvFeed.setPadding(0, ResourceUtils.getPx(R.dimen.feed_list_padding_top), 0, ResourceUtils.getPx(R.dimen.feed_list_padding_bottom));
            } else {
                rvFeed.setPadding(0, 0, 0, 0);
            }
            setLinearLayout();
        }
    }

    private void setLinearLayout() {
        // No item animator and the default player selector for the single-column list.
        rvFeed.setItemAnimator(null);
        layoutManager = new CustomLinearLayoutManager(getActivity().getApplicationContext());
        rvFeed.setPlayerSelector(PlayerSelector.DEFAULT);
        rvFeed.setLayoutManager(layoutManager);
    }

    private void setGridLayout() {
        rvFeed.setItemAnimator(new DefaultItemAnimator());
        // Grid mode uses an item animator, half-spacing side padding and a decoration, with two
        // vertical columns.
        rvFeed.setPadding(ListUtils.getHalfGridSpacing(), ResourceUtils.getPx(R.dimen.feed_list_padding_top), ListUtils.getHalfGridSpacing(), ResourceUtils.getPx(R.dimen.feed_list_padding_bottom));
        itemDecoration = new GridSpacesItemDecoration(ListUtils.getHalfGridSpacing());
        rvFeed.addItemDecoration(itemDecoration);
        layoutManager = new CustomStaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        rvFeed.setPlayerSelector(initGridPlayerSelector());
        rvFeed.setLayoutManager(layoutManager);
    }

    private PlayerSelector initGridPlayerSelector() {
        return new PlayerSelector() {
            @NonNull
            @Override
            public Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> candidates) {
                // Plays at most one row of the first page. For example, with 5 candidates and 2
                // columns only the first two play, and with no candidates an empty list is
                // returned.
                int size = candidates.size();
                if (size < 1) return Collections.emptyList();
                final int spanCount = ((CustomStaggeredGridLayoutManager) layoutManager).getSpanCount();
                // pick the first page
                int last = Math.min(size, spanCount);
                List<ToroPlayer> selections = new ArrayList<>();
                for (int i = 0; i < last; i++) {
                    selections.add(candidates.get(i));
                }

                return selections;
            }

            @NonNull
            @Override
            public PlayerSelector reverse() {
                // The same selector serves both directions.
                return this;
            }
        };
    }

    public void setStatusBarColor(int position) {
        // Ignores NONE and positions past the list. The colour comes from the item's social type,
        // and dark icons are forced when the light status bar is both enabled and currently shown.
        if (position != NONE && position < feedViewModel.getFeedItems().getValue().size()) {
            int color = SocialResources.getSocialColorForStatus(feedViewModel.getFeedItems().getValue().get(position).getSocialType());
            getBaseFunctions().setStatusBarColor(color, true);
            if (getBaseFunctions().isLightStatusBar() && getBaseFunctions().isCurrentLightStatusBar()) {
                getBaseFunctions().setStatusBarDark();
            }
        }
    }

    @Override
    public boolean initStatusBarColor() {
        // Returns false when there is no item to take a colour from, so the caller can fall back.
        if (feedViewModel == null || feedViewModel.getFeedItems() == null || feedViewModel.getFeedItems().getValue() == null ||
                feedViewModel.getFeedItems().getValue().size() <= 0)
            return false;
        setStatusBarColor(ListUtils.findFirstVisibleItemPosition(layoutManager));
        return true;
    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder viewHolder) {
        // Uses the layout position and bounds-checks it. Items that FeedHelper marks for the web
        // open in the browser, and all others record their position and open the detail screen.
        int position = viewHolder.getLayoutPosition();
        if (position >= 0 && position < feedViewModel.getFeedItems().getValue().size()) {
            FeedItem feedItem = feedViewModel.getFeedItems().getValue().get(position);

            if (feedHelper.isOpenInWeb(feedItem)) {
                Utils.openInBrowser(getActivity(), feedItem.getWebLink());
            } else {
                feedItemChanged(position);
                getBaseFunctions().openDetailedFeedFragment(true, feedItem);
            }
        }
    }

    @Override
    public boolean onHolderLongClick(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getLayoutPosition();
        if (position >= 0 && position < feedViewModel.getFeedItems().getValue().size()) {
            FeedItem feedItem = feedViewModel.getFeedItems().getValue().get(position);
            // Ads, progress rows and items of social type -1 are not bookmarked. Returning true
            // consumes the long click only when a save was started.
            if (!(viewHolder instanceof NativeAdViewHolder) && !(viewHolder instanceof ProgressViewHolder) && feedItem.getSocialType() != -1) {
                saveBookmark(feedViewModel.getFeedItems().getValue().get(position));
                // A long-click save switches the save tooltip off for good, so the menu path stops
                // showing it.
                if (PreferenceManager.getInstance().isShowSaveBookmarkTooltip())
                    PreferenceManager.getInstance().setShowSaveBookmarkTooltip(false);
                AnalyticUtils.event(Constants.Event.BOOKMARKS_SAVING_METHOD.name(), Constants.BookmarksSavingMethod.LONG_CLICK.name());
                return true;
            }
        }
        return false;
    }

    private boolean updateFeed(boolean isClearFeed) {
        // Always hides the bottom progress and the scroll-to-top button, and clears the list when
        // asked.
        setBottomProgressHide();

        AndroidSchedulers.mainThread().scheduleDirect(() -> scrollListener.hideFabScroll());

        if (isClearFeed)
            clearFeed();

        // Returns true only when a refresh was actually requested, so the pull-to-refresh handler
        // knows whether to stop the spinner itself.
        if (feedViewModel.getAddedSocialsCount() > 0) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> newsFeedViewModel.refreshFeed(false, -2));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void feedUpdated() {
        // Rebinds just the action panel of the row opened last, then forgets it so later updates
        // do not touch that row again.
        if (lastChangedPos != NONE) {
            final List<Integer> list = Collections.singletonList(FeedAdapter.CHANGED_ACTION_PANEL);
            if (feedAdapter != null) {
                feedAdapter.notifyItemChanged(lastChangedPos, list);
            }
            lastChangedPos = NONE;
        }
    }

    private void resetRecyclerView(boolean newLayoutManager) {
        // Saves the scroll state before detaching the adapter and layout manager, and drops the
        // cached item views.
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
        rvFeed.setAdapter(null);
        rvFeed.setLayoutManager(null);
        if (feedAdapter != null) {
            feedAdapter.removeAllCachedViews();
        }
        // A style change builds a new layout manager. Label and read-mode changes reattach the
        // existing one.
        if (newLayoutManager) {
            initRecyclerViewForCurrentListType();
        } else {
            rvFeed.setLayoutManager(layoutManager);
        }
        // The views are cached on the io thread. Afterwards the adapter is reattached and the
        // saved scroll state restored, but only if the view still exists.
        Single<Boolean> single = Single.fromCallable(() -> {
            feedAdapter.cacheViews(getContext(), feedViewModel.getFeedItems().getValue());
            return true;
        });
        feedViewModel.getCompositeDisposable().add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(cached -> {
                    if (feedAdapter != null) {
                        rvFeed.setAdapter(feedAdapter);
                        layoutManager.onRestoreInstanceState(recyclerViewState);
                    }
                }));
    }

    private void settings(int settingName, boolean isEnabled) {
        // Unread-only and mixed-feed changes clear and reload the feed. The show-to-top change
        // only toggles the button.
        switch (settingName) {
            case SettingsViewModel.SHOW_UNREAD_ONLY:
            case SettingsViewModel.MIX_FEED:
                updateFeed(true);
                break;
            case SettingsViewModel.SHOW_TO_TOP:
                scrollListener.scrollToTopVisibilityChanged(isEnabled);
                break;
            // Setting 6 trims items through clearFeed(NONE) when enabled, with any exception
            // logged, and clears and reloads when disabled.
            case 6:
                if (isEnabled) {
                    try {
                        if (feedViewModel.getFeedItems().getValue().size() > 0)
                            clearFeed(Collections.singletonList(NONE));
                    } catch (Exception e) {
                        Log.e("Error premium settings", e + "");
                    }
                } else {
                    updateFeed(true);
                }
                break;
            // A text size change needs a full rebind. Label style and read mode rebuild the views
            // with the same layout, and feed style rebuilds with a new layout. Unknown keys are
            // ignored.
            case SettingsViewModel.TEXT_SIZE:
                if (feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                }
                break;
            case SettingsViewModel.LABEL_STYLE:
            case SettingsViewModel.READ_MODE:
                resetRecyclerView(false);
                break;
            case SettingsViewModel.FEED_STYLE:
                resetRecyclerView(true);
                break;
        }
    }

    private void clearFeed() {
        // Resets the status bar on the main thread, since clearing the data leaves nothing to take
        // a colour from.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (getBaseFunctions() != null)
                getBaseFunctions().resetStatusBarColor(false, false);
        });
        if (feedAdapter != null) {
            feedAdapter.clearData();
        }
    }

    private void clearFeed(List<Integer> socialTypes) {
        // Walks backwards and posts each removal, so the removals run in descending order and
        // every posted position is still valid when it runs. The checks read the list as it was
        // before any posted removal.
        boolean checkLastCompletelyVisibleItem = false;
        int removedItems = 0;

        for (int i = feedViewModel.getFeedItems().getValue().size() - 1; i >= TOP_POSITION; i--) {
            for (int socialType : socialTypes) {
                // An item is removed when its type is in the list. For users who are not pro, an
                // item of type -1 is also removed when the next item is also -1, so in a run of
                // such items only the last one stays.
                if (feedViewModel.getFeedItems().getValue().get(i).getSocialType() == socialType ||
                        (!PreferenceManager.getInstance().isProUser() && feedViewModel.getFeedItems().getValue().get(i).getSocialType() == -1 &&
                                ((i < feedViewModel.getFeedItems().getValue().size() - 1 && feedViewModel.getFeedItems().getValue().get(i + 1).getSocialType() == -1)))) {
                    if (feedAdapter != null) {
                        final int position = i;
                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                            if (feedAdapter != null) feedAdapter.removeData(position);
                        });
                    }

                    // Counting starts only when the item at the listener's last completely visible
                    // position is itself removed. From there the count covers it and every removal
                    // at a lower index, which the listener uses to adjust its stored positions.
                    if (scrollListener.getLastCompletelyVisibleItemPos() == i) {
                        checkLastCompletelyVisibleItem = true;
                    }

                    if (checkLastCompletelyVisibleItem) {
                        removedItems++;
                    }
                    break;
                }
            }
        }
        scrollListener.removedItems(removedItems);

        if (feedViewModel.getFeedItems().getValue().size() == 0) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> getBaseFunctions().resetStatusBarColor(false, false));
        }
    }

    private void hideProgressBars() {
        // setValue requires the main thread. Both call sites here, the internet listener and the
        // observers, run there.
        feedViewModel.getRefreshingIndicator().setValue(new Event<>(false));
        setBottomProgressHide();
    }

    public void setBottomProgressShow() {
        // Shows the bottom progress only when there is at least one added social to load from.
        if (feedViewModel.getAddedSocialsCount() > 0) {
            if (feedAdapter != null)
                feedAdapter.setBottomProgressVisible(true);
        }
    }


    private void setBottomProgressHide() {
        if (feedAdapter != null) {
            // Posted, and re-checked inside, because the view may be destroyed before the runnable
            // runs.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (feedAdapter != null)
                    feedAdapter.setBottomProgressVisible(false);
            });
        }
    }

    @Override
    public void feedItemChanged(int lastChangedPos) {
        // Called by the click handlers and the adapter. Both feedUpdated and onActivityResult
        // consume the stored position.
        this.lastChangedPos = lastChangedPos;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the media request is handled. On success the returned attachment list replaces the
        // opened item's attachments and that row is redrawn. lastChangedPos is reset whatever the
        // result code.
        if (requestCode == BaseActivity.MEDIA_PARAM) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<AttachmentItem> attachments = data.getParcelableArrayListExtra("MediaContent");
                if (lastChangedPos != NONE) {
                    if (feedViewModel != null && feedViewModel.getFeedItems() != null && feedViewModel.getFeedItems().getValue() != null
                            && feedViewModel.getFeedItems().getValue().size() > lastChangedPos) {
                        feedViewModel.getFeedItems().getValue().get(lastChangedPos).setAttachments(attachments);
                        if (feedAdapter != null)
                            feedAdapter.notifyItemChanged(lastChangedPos);
                    }
                }
            }
            lastChangedPos = NONE;
        }
    }

    private void observeFeedViewModel() {
        // getContentIfNotHandled delivers each event once, so re-observing after a view recreation
        // does not replay an old spinner state.
        feedViewModel.getRefreshingIndicator().observe(getViewLifecycleOwner(), event -> {
            Boolean showProgress = event.getContentIfNotHandled();
            if (showProgress != null) {
                setRefreshingIndicator(showProgress);
            }
        });

        feedViewModel.getUpdateSwipeIndicatorColors().observe(getViewLifecycleOwner(), ignore -> updateSwipeIndicatorColors());

        // Any state other than LOADING hides the bottom progress.
        feedViewModel.getLoadFeedState().observe(getViewLifecycleOwner(), event -> {
            NetworkState state = event.getContentIfNotHandled();
            if (state != null) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    if (state.equals(NetworkState.LOADING)) {
                        setBottomProgressShow();
                    } else {
                        setBottomProgressHide();
                    }
                });
            }
        });

        feedViewModel.getShowEmptyView().observe(getViewLifecycleOwner(), showEmptyView -> {
            // Animates only on an actual change of visibility, so repeated identical values do
            // nothing.
            if (!showEmptyView && emptyListView.getVisibility() == View.VISIBLE)
                emptyListView.hideEmptyWithAnim();
            else if (showEmptyView && emptyListView.getVisibility() != View.VISIBLE) {
                emptyListView.showEmptyWithAnim();
            }
        });
    }

    private void subscribeOnClearFeedsEvent() {
        feedViewModel.getCompositeDisposable().add(newsFeedViewModel.getClearFeedEvent().subscribe(socialsToClear -> {
            // A first element of -2 clears every page completely. Otherwise only the type -2 page
            // removes the listed social types.
            if (socialsToClear.get(0) == -2) {
                clearFeed();
            } else if (feedViewModel.getSocialItem().getType() == -2) {
                clearFeed(socialsToClear);
            }
        }));
    }

    private void subscribeOnNewsFeedLoadingState() {
        feedViewModel.getCompositeDisposable().add(newsFeedViewModel.getNewsFeedLoadingState().subscribe(state -> {
            // postValue allows this stream to emit from any thread. While a load runs, the
            // new-data listener is disposed so it cannot trigger page loads.
            if (state == NetworkState.LOADING) {
                feedViewModel.getRefreshingIndicator().postValue(new Event<>(true));
                RxUtils.dispose(feedViewModel.getDisposableLoadNewDataListener());
            } else if (state == NetworkState.SUCCESS) {
                // After success the page reloads its first page. Pages other than type -2
                // re-register the new-data listener.
                refreshFeed(false);
                if (feedViewModel.getSocialItem().getType() != -2)
                    registerLoadNewDataListener();
            } else {
                feedViewModel.getRefreshingIndicator().postValue(new Event<>(false));
            }
        }));
    }

    private void loadFeed() {
        // Appends the next page. The disposable is kept by the view model through
        // setDisposableFeed, and errors go to the news-feed view model.
        feedViewModel.setDisposableFeed(feedViewModel.loadFeed(newsFeedViewModel, feedAdapter, getContext()).subscribe(feedItems -> {
            if (feedAdapter != null) {
                feedAdapter.addData(feedItems, rvFeed);
                checkFeedScrollState();
            }
        }, e -> newsFeedViewModel.checkException(e)));
    }

    private void refreshFeed(boolean forceRefresh) {
        // The listener's last visible position is reset, existing rows are cleared only if there
        // are any, and then the fresh items are added.
        feedViewModel.setDisposableFeed(feedViewModel.refreshFeed(forceRefresh, newsFeedViewModel, feedAdapter, getContext())
                .subscribe(feedItems -> {
                    if (feedAdapter != null) {
                        if (scrollListener != null) {
                            scrollListener.resetLastVisibleItemPos();
                        }
                        if (feedViewModel.getFeedItems().getValue().size() > 0) {
                            feedAdapter.clearData();
                        }
                        feedAdapter.addData(feedItems, rvFeed);
                        checkFeedScrollState();
                    }
                }, e -> newsFeedViewModel.checkException(e)));
    }

    private void checkFeedScrollState() {
        // Completes a jump to the last seen item that onChildFragmentSelected deferred while a
        // load was running.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (feedViewModel.isNeedScrollFeedToLastSeenItem()) {
                scrollToFeedItem(newsFeedViewModel.getLastVisibleIds().get(feedViewModel.getSocialItem().getType()));
            }
        });
    }

    private void registerLoadNewDataListener() {
        // Each emission of the holder's last-added subject loads the next page unless a load is
        // already running. The disposable is stored apart from the others so that a LOADING state
        // can cancel just this listener.
        feedViewModel.getCompositeDisposable().add(feedViewModel.getFeedDataHolder().subscribe(feedDataHolder ->
                feedViewModel.setDisposableLoadNewDataListener(feedDataHolder.getLastAddedItemsSubject().subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignore -> {
                            if (!feedViewModel.isFeedLoading()) {
                                loadFeed();
                            }
                        }))));
    }

    public void saveBookmark(final FeedItem feedItem) {
        // The message tells a new save apart from a bookmark that was already present.
        feedViewModel.getCompositeDisposable().add(feedViewModel.saveBookmark(feedItem).subscribe(isSaved -> {
            if (isSaved)
                getBaseFunctions().showMessage(getString(R.string.feed_bookmark_saved));
            else
                getBaseFunctions().showMessage(getString(R.string.feed_bookmark_already_saved));
        }));
    }

    public void deleteBookmark(final FeedItem feedItem) {
        // A message appears only when something was actually deleted.
        feedViewModel.getCompositeDisposable().add(feedViewModel.deleteBookmark(feedItem).subscribe(isDeleted -> {
            if (isDeleted) {
                getBaseFunctions().showMessage(getString(R.string.feed_bookmark_deleted));
            }
        }));
    }

    public void like(final int layoutPosition, final LikeStatusItem likeStatusItem) {
        // The result is ignored. The view model carries out the like.
        feedViewModel.getCompositeDisposable().add(feedViewModel.like(layoutPosition, likeStatusItem).subscribe(isLiked -> {
        }));
    }

    @NonNull
    @Override
    public String getFragmentTagName() {
        // Returns TAG.
        return TAG;
    }
}
