/*
 * Shows the combined social feed in a RecyclerView whose rows are the static list
 * BaseActivity.feedItems, and keeps that list in step with SocialsManager. Loads start through
 * getFeedAsync, and their results come back through feedAdded and feedLoaded. The list is changed
 * at once, but adapter notifications and view changes are often posted through a Handler so they
 * don't run mid-layout. Settings and connectivity changes arrive through Rx subscriptions made in
 * onStart and disposed in onStop. Because the instance is retained, its listeners and manager
 * outlive each view, and the code nulls and rebuilds the views on each onCreateView and
 * onDestroyView.
 */
package com.soldeno.feedster.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.CustomStaggeredGridLayoutManager;
import com.soldeno.feedster.FeedItemChange;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.GridSpacesItemDecoration;
import com.soldeno.feedster.IFab;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.activities.BaseActivity;
import com.soldeno.feedster.adapters.FeedAdapter;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.functionional_logic.FeedFunctions;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.BookmarksManager;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialResourcesManager;
import com.soldeno.feedster.managers.SocialsManager;
import com.soldeno.feedster.models.CustomChildFragment;
import com.soldeno.feedster.socials.ISocial;
import com.soldeno.feedster.socials.PostsFilter;
import com.soldeno.feedster.socials.SocialsApi;
import com.soldeno.feedster.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ClipboardUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.view_holders.NativeAdViewHolder;
import com.soldeno.feedster.view_holders.ProgressViewHolder;
import com.soldeno.feedster.views.EmptyListView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the callback interfaces used by the adapter, scroll listener, SocialsManager and
 * host, so all of them call back into this one object. Every position these callbacks receive is
 * treated as an index into BaseActivity.feedItems.
 */
public class FeedFragment extends CustomChildFragment implements ISocial, SocialsApi.IFeed, IFab,
        FeedItemChange, FeedFunctions, ColorStatusFunctions, HolderClickObserver {

  /**
   * Bundle key for lastChangedPos, written in onSaveInstanceState and read back in onCreate.
   */
  private final String SAVED_CHANGED_POS = "ChangedPos";
  /**
   * Request code passed with the YouTube account intent in youtubeUserAuth and matched again in
   * onActivityResult.
   */
  public static final int YOUTUBE_ACCOUNT_REQ = 1;

  /**
   * The scroll-to-top FAB first jumps to position 5 without animation, then smooth-scrolls to 0.
   * The animated part therefore covers at most five rows however deep the list is.
   */
  public static final int TOP_POSITION = 0;
  public static final int SMOOTH_SCROLL_TO_POSITION = 5;
  private final String RECYCLER_STATE_KEY = "FeedRecyclerState";
  /**
   * Sentinel for "no position", used for lastChangedPos and passed to openCommentsList.
   */
  private final int NONE = -1;

  private FacebookActionPanelView.IComment commentsClick;
  private IAttachmentsView parentAttachmentsClick, attachmentsClick;
  private OnItemClickListener moreClicked;

  private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
  private FeedScrollListener.OnVisibleItemListener visibleItemListener;
  private FeedScrollListener.OnLoadListener loadListener;
  private Consumer<Map<Integer, Boolean>> settingsListener;
  private Consumer<Boolean> internetListener;

  private SocialsManager socialsManager;
  private FeedAdapter feedAdapter;
  private RecyclerView.LayoutManager layoutManager;
  private SwipeRefreshLayout swipeRefreshLayout;
  private FeedScrollListener scrollListener;
  private RecyclerView rvFeed;
  private GridSpacesItemDecoration itemDecoration;
  private FloatingActionButton fabScrollToTop;
  private FeedHelper feedHelper;
  private PostsFilter postsFilter;

  /**
   * Created in onCreate on the main thread, so every runnable posted to it runs on the main thread
   * after the current frame's work.
   */
  private Handler handler;
  /**
   * lastChangedPos holds the row whose detail or comments were opened, so feedUpdated can redraw
   * only that row. fabRealHeight stays 0 until initFabScrollToTop reads the FAB size.
   */
  private int lastChangedPos, fabRealHeight;
  /**
   * The indicator state last requested. The SwipeRefreshLayout may lag behind it until the posted
   * update runs.
   */
  private boolean isSwipeRefreshing;

  private Disposable disposableSettings, disposableInternet;

  /**
   * Builds every listener once. With setRetainInstance(true) they are reused for each new view,
   * and they read fields such as socialsManager and handler at call time rather than when they are
   * built.
   */
  public FeedFragment() {

    // refreshFeed(false) keeps the current items and returns false when no socials are added. In
    // that case the pull indicator is stopped at once; otherwise feedLoaded stops it later.
    onRefreshListener = () -> {
      if (!refreshFeed(false)) {
        setRefreshingIndicator(false);
      }
    };

    visibleItemListener = new FeedScrollListener.OnVisibleItemListener() {
      @Override
      public void lastItemVisible(int position) {
        // Checks the bound so a position past the end of the list is ignored. The item's id is
        // then marked in postsFilter under its social type.
        if (position < BaseActivity.feedItems.size()) {
          FeedItem feedItem = BaseActivity.feedItems.get(position);
          postsFilter.markCachedId(feedItem.getSocialType(), feedItem.getId(), false);
        }
      }

      @Override
      public void firstItemVisible(int position) {
        if (PreferenceManager.getInstance().isColorStatus()) {
          setStatusBarColor(position);
        }
      }
    };

    // Returns whether a further page load began. Nothing happens before socialsInitialized has set
    // the manager, or while a load is already running. The bottom progress row is shown by a
    // posted call.
    loadListener = () -> {
      boolean isLoadingStarted = false;
      if (socialsManager != null && !socialsManager.isFeedLoading()) {
        socialsManager.getFeedAsync(this, true, false, false);
        handler.post(this::setBottomProgressShow);
        isLoadingStarted = true;
      }
      return isLoadingStarted;
    };

    // Social type 0 goes to the YouTube screen with only its first attachment. Every other type
    // opens the attachments viewer at the tapped index.
    attachmentsClick = (view, feedPosition, attachmentPosition, isShareAnimate) -> {
      switch (BaseActivity.feedItems.get(feedPosition).getSocialType()) {
        case 0:
          getBaseFunctions().openYoutubeActivity(view,
              BaseActivity.feedItems.get(feedPosition).getAttachments().get(0), isShareAnimate);
          break;
        default:
          getBaseFunctions().openAttachmentsActivity(view,
              BaseActivity.feedItems.get(feedPosition).getAttachments(),
              attachmentPosition, BaseActivity.feedItems.get(feedPosition).getSocialType(),
              isShareAnimate);
          break;
      }
    };

    // Opens the attachments of the item's parent post, labelled with the item's own social type.
    parentAttachmentsClick = (view, feedPosition, attachmentPosition, isShareAnimate) ->
        getBaseFunctions().openAttachmentsActivity(view,
            BaseActivity.feedItems.get(feedPosition).getParentPostItem().getAttachments(),
            attachmentPosition, BaseActivity.feedItems.get(feedPosition).getSocialType(),
            isShareAnimate);

    // Records the position before opening comments so that feedUpdated can rebind this row
    // afterwards.
    commentsClick = position -> {
      feedItemChanged(position);
      getBaseFunctions().openCommentsList(true, BaseActivity.feedItems.get(position), NONE);
    };

    // Each map entry pairs a setting id with its new boolean value, and settings() handles each
    // one. An empty map does nothing.
    settingsListener = changes -> {
      if (!changes.isEmpty()) {
        Set<Integer> set = changes.keySet();
        for (int type : set) {
          settings(type, changes.get(type));
        }
      }
    };

    // Builds the overflow menu for one post. Its menu ids are compared in the switch below, where
    // any id not matched earlier falls through to copying the link.
    moreClicked = (position, view) -> {
      final FeedItem feedItem = BaseActivity.feedItems.get(position);
      PopupMenu popupMenu = new PopupMenu(getContext(), view);
      MenuItem bookmarkItem = popupMenu.getMenu().add(Menu.FIRST, R.id.action_save, 1,
          R.string.feed_save_bookmark);
      // The bookmark lookup is asynchronous, so the title may switch to "delete" after the menu is
      // already on screen. The save or delete action itself depends on getSavedTime, not on this
      // title.
      BookmarksManager.INSTANCE.getSavedTimeById(feedItem)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(id -> {
            if (!id.isEmpty()) {
              bookmarkItem.setTitle(R.string.feed_delete_bookmark);
            }
          });
      popupMenu.getMenu().add(Menu.FIRST, R.id.action_share, 1, R.string.feed_share);
      popupMenu.getMenu().add(Menu.FIRST, R.id.action_open_web, 2, R.string.feed_open_web);
      popupMenu.getMenu().add(Menu.FIRST, R.id.action_copy_link, 2, R.string.media_action_link);

      popupMenu.setOnMenuItemClickListener(item -> {
        switch (item.getItemId()) {
          case R.id.action_save:
            if (feedItem.getSavedTime() != 0) {
              feedHelper.deleteBookmark(feedItem, getBaseFunctions());
            } else {
              feedHelper.saveBookmark(feedItem, getBaseFunctions());
              // The tooltip keeps showing until onHolderLongClick clears this preference.
              if (PreferenceManager.getInstance().isShowSaveBookmarkTooltip()) {
                Tooltip.getInstance().showSaveBookmark(getActivity());
              }
            }
            break;
          case R.id.action_share:
            new FeedHelper().shareFeed(getActivity(), feedItem);
            break;
          case R.id.action_open_web:
            Utils.openInBrowser(getActivity(), feedItem.getWebLink());
            break;
          default:
            new ClipboardUtils().copyText(feedItem.getWebLink(),
                getString(R.string.media_link_copied));
            break;
        }
        return false;
      });
      popupMenu.show();
    };

    // On reconnect with an empty list, starts a full load with the spinner shown. On disconnect,
    // stops both progress indicators, but only while a view exists.
    internetListener = isConnected -> {
      if (isConnected && BaseActivity.feedItems.size() == 0 && socialsManager != null) {
        setRefreshingIndicator(true);
        socialsManager.getFeedAsync(this, true, true, false);
      } else if (!isConnected && getView() != null) {
        feedLoaded();
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps this instance, its listeners, postsFilter and socialsManager across configuration
    // changes while the views are rebuilt. This is why onActivityCreated initialises only when
    // socialsManager is still null.
    setRetainInstance(true);

    getMainFunctions().setFeedFunctions(this);

    handler = new Handler();
    fabRealHeight = 0; // get after fab has been initialized
    lastChangedPos = NONE;
    isSwipeRefreshing = false;

    postsFilter = new PostsFilter();
    feedHelper = new FeedHelper();

    if (savedInstanceState != null) {
      // Restore last changed position.
      lastChangedPos = savedInstanceState.getInt(SAVED_CHANGED_POS, NONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {
    // Order matters here. rvFeed is assigned inside the argument list before initRecyclerView
    // runs, and setLinearLayout and setGridLayout use it. The FAB comes last because it reads
    // scrollListener, which initRecyclerView creates.
    View view = inflater.inflate(R.layout.fragment_feed, container, false);

    initSwipeRefreshLayout(view.findViewById(R.id.swipeRefreshLayout));

    initRecyclerView(rvFeed = view.findViewById(R.id.rvFeed),
        view.findViewById(R.id.emptyView),
        view.findViewById(R.id.backgroundView),
        savedInstanceState);

    initFabScrollToTop(fabScrollToTop = view.findViewById(R.id.fabScrollToTop));

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // True only on the first creation, since the retained instance keeps the manager afterwards.
    // The spinner is shown up front when there is nothing cached to display.
    if (socialsManager == null) {
      // Set while no items were loaded.
      if (BaseActivity.feedItems.size() == 0) {
        setRefreshingIndicator(true);
      }

      SocialsManager.init(this);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    getMainFunctions().setColorStatusListener(this, 0);

    // Both subscriptions are held only between onStart and onStop, so changes made while stopped
    // are not delivered here.
    disposableInternet = getBaseFunctions().subscribeOnInternetChanges(internetListener);
    disposableSettings = getBaseFunctions().subscribeOnSettingsChanges(settingsListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    getMainFunctions().setColorStatusListener(null, 0);

    RxUtils.dispose(disposableInternet);
    RxUtils.dispose(disposableSettings);

    if (socialsManager != null) {
      // Also cancels any feed request still in flight.
      RxUtils.dispose(socialsManager.getDisposableGetFeed());
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Drops every view reference so the retained instance does not hold old views. Posted
    // runnables check feedAdapter or swipeRefreshLayout for null for this reason.
    scrollListener.onDestroy();

    layoutManager = null;
    feedAdapter = null;
    swipeRefreshLayout = null;
    rvFeed = null;
    itemDecoration = null;
    fabScrollToTop = null;
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);

    // Save list state.
    if (layoutManager != null) {
      // Restored in initRecyclerView after a layout manager of the current kind has been created.
      state.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
    }

    // Save last changed position.
    state.putInt(SAVED_CHANGED_POS, lastChangedPos);

    // Paired with onRestoreState in initScrollListener.
    scrollListener.onSaveState(state);
  }

  private void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
    this.swipeRefreshLayout = swipeRefreshLayout;

    // Any theme other than 0 gets the card colour behind the spinner.
    if (PreferenceManager.getInstance().getCurrentTheme() != 0) {
      swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
          ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight));
    }

    swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
  }

  /**
   * Set swipe indicator accordingly to the socials added colors.
   */
  private void updateSwipeIndicatorColors() {
    // Uses the colours of the added socials. When none are added, the indicator falls back to the
    // theme accent.
    int[] colors = SocialUtils.getAddedSocialColors(socialsManager.getAddedSocials(),
        getContext());

    if (colors.length > 0) {
      swipeRefreshLayout.setColorSchemeColors(colors);
    } else {
      swipeRefreshLayout
          .setColorSchemeColors(ThemeUtils.getColorFromTheme(getContext(), R.attr.colorAccent));
    }
  }

  /**
   * Set refreshing indicator state only if it different from the previous. If isRefresh value
   * equal to this isSwipeRefreshing value that we won't do any changes.
   *
   * @param isRefresh refreshing indicator active state.
   */
  private void setRefreshingIndicator(boolean isRefresh) {
    // The posted runnable reads isSwipeRefreshing when it runs, not when it is posted, so quick
    // calls settle on the last value. Example: true then false before the post runs; both
    // runnables see false, so the indicator is never turned on.
    if (isSwipeRefreshing != isRefresh) {
      // Helper variable to check whether the actual refreshing state equals to the state we want
      // to set. There will be no additional changes if those values are equal.
      isSwipeRefreshing = isRefresh;

      swipeRefreshLayout.post(() -> {
        // The null check covers a view destroyed before the post runs.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() != isSwipeRefreshing) {
          swipeRefreshLayout.setRefreshing(isSwipeRefreshing);
        }
      });
    }
  }

  /**
   * Initialize the empty view.
   *
   * @param emptyView view to show when no items are added or loaded.
   */
  private void initEmptyView(EmptyListView emptyView, View backgroundView) {
    // Wires the empty view to the main screen's add FAB and socials click. The background view's
    // state depends on whether items already exist.
    emptyView.setiEmpty(getMainFunctions());
    emptyView.setFabAdd(getMainFunctions().getFabAdd(),
        getMainFunctions().getFabAddHeightWithOffset());
    emptyView.setBackgroundView(backgroundView, !BaseActivity.feedItems.isEmpty());
    emptyView.setOnClickListener(getMainFunctions().getSocialsClick());
  }

  private void initFabScrollToTop(FloatingActionButton fabScrollToTop) {
    // On the first view the FAB is parked above the top edge by its own height, which hides it. On
    // later views it is re-hidden only if the scroll listener still regards it as hidden.
    if (fabRealHeight == 0) {
      fabRealHeight = getResources().getDimensionPixelSize(R.dimen.feed_fab_complex_size);
      fabScrollToTop.setY(-fabRealHeight);
    } else {
      if (scrollListener.isFabHidden() && fabScrollToTop.getY() != -fabRealHeight) {
        fabScrollToTop.setY(-fabRealHeight);
      }
    }

    fabScrollToTop.setOnClickListener(v -> v.post(() -> {
      // Preference value 1 means the staggered manager made by setGridLayout; any other value
      // means the linear one, which this cast expects.
      if (PreferenceManager.getInstance().getFeedListView() == 1) {
        ((CustomStaggeredGridLayoutManager) layoutManager).scrollToPosition(SMOOTH_SCROLL_TO_POSITION);
      } else {
        ((CustomLinearLayoutManager) layoutManager).scrollToPosition(SMOOTH_SCROLL_TO_POSITION);
      }

      rvFeed.smoothScrollToPosition(TOP_POSITION);
    }));
  }

  @Override
  public void showFabScrollToTop() {
    // Slides the FAB into view over 200 ms. hideFabScrollToTop moves it back to -fabRealHeight.
    AnimatorUtils.translationY(fabScrollToTop, 0, 200);
  }

  @Override
  public void hideFabScrollToTop() {
    AnimatorUtils.translationY(fabScrollToTop, -fabRealHeight, 200);
  }

  /**
   * Initialize scroll listener.
   *
   * @return new instance of FeedScrollListener
   */
  private FeedScrollListener initScrollListener(Bundle savedState) {
    // Creates a fresh listener for each view, wiring it to the load, visibility and FAB callbacks.
    // Saved state is restored only when the view is being recreated.
    scrollListener = new FeedScrollListener(loadListener, 6);
    scrollListener.setVisibleItemListener(visibleItemListener);
    scrollListener.setiFab(this);
    scrollListener.setScrollToTopVisible(PreferenceManager.getInstance().isShowTop());

    if (savedState != null) {
      scrollListener.onRestoreState(savedState);
    }

    return scrollListener;
  }

  /**
   * Initialize RecyclerView components.
   *
   * @param recyclerView recycler view to show feed items.
   * @param emptyView view to show when no items are added or loaded.
   */
  private void initRecyclerView(
      RecyclerView recyclerView, EmptyListView emptyView, View backgroundView, Bundle state) {
    initEmptyView(emptyView, backgroundView);

    // 0 picks the linear list and any other value the grid. Both helpers also assign the
    // layoutManager field, which the state restore just below depends on.
    int listView = PreferenceManager.getInstance().getFeedListView();
    recyclerView.setLayoutManager(
        listView == 0 ? setLinearLayout() : setGridLayout());
    recyclerView.addOnScrollListener(initScrollListener(state));

    if (state != null) {
      layoutManager.onRestoreInstanceState(state.getParcelable(RECYCLER_STATE_KEY));
    }

    recyclerView.setLayoutAnimation(null); // stop animation while init

    // The empty view is handed over through a supplier so the adapter can reach it when needed.
    feedAdapter = new FeedAdapter(() -> emptyView, attachmentsClick, parentAttachmentsClick,
        commentsClick, this, getBaseFunctions(), moreClicked, Glide.with(this));

    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(feedAdapter);
  }

  private RecyclerView.LayoutManager setLinearLayout() {
    // itemDecoration is set only after grid mode has been used. Switching back therefore restores
    // zero side padding and removes the grid spacing.
    if (itemDecoration != null) {
      rvFeed.setPadding(0,
          ResourceUtils.getPx(R.dimen.feed_list_padding_top), 0,
          ResourceUtils.getPx(R.dimen.feed_list_padding_bottom));
      // At any moment when set linear layout, remove ItemDecoration.
      rvFeed.removeItemDecoration(itemDecoration);
    }

    // Disable animator.
    rvFeed.setItemAnimator(null);

    // Built on the application context, so the manager does not hold the activity.
    layoutManager = new CustomLinearLayoutManager(getActivity().getApplicationContext());

    return layoutManager;
  }

  private RecyclerView.LayoutManager setGridLayout() {
    // Set item animator.
    rvFeed.setItemAnimator(new DefaultItemAnimator());

    // Set padding in grid mode.
    rvFeed.setPadding(ListUtils.getHalfGridSpacing(),
        ResourceUtils.getPx(R.dimen.feed_list_padding_top),
        ListUtils.getHalfGridSpacing(), ResourceUtils.getPx(R.dimen.feed_list_padding_bottom));

    // The half-spacing padding on the RecyclerView combines with this decoration to form the gaps
    // between grid cards.
    itemDecoration = new GridSpacesItemDecoration(ListUtils.getHalfGridSpacing());
    rvFeed.addItemDecoration(itemDecoration);

    layoutManager = new CustomStaggeredGridLayoutManager(2, 1);

    return layoutManager;
  }

  public void setStatusBarColor(int pos) {
    // Acts only for a valid row, and only while this fragment and page 0 are current, on API 21 or
    // later. The colour comes from the row's social type.
    if (pos != NONE && pos < BaseActivity.feedItems.size() && getMainFunctions().isCurrentFragment()
        && getMainFunctions().getCurrentPage() == 0
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      int finalColor = SocialResourcesManager
          .getSocialColorForStatus(BaseActivity.feedItems.get(pos).getSocialType());

      getBaseFunctions().setStatusBarColor(finalColor, true);

      // When light status-bar mode is on and currently shown, switches it to dark for the coloured
      // bar.
      if (getBaseFunctions().isLightStatusBar() && getBaseFunctions().isCurrentLightStatusBar()) {
        getBaseFunctions().setStatusBarDark();
      }
    }
  }

  @Override
  public boolean initStatusBarColor() {
    // Returns false when the list is empty, leaving the status bar unchanged.
    boolean hasItems = false;
    if (BaseActivity.feedItems.size() > 0) {
      setStatusBarColor(ListUtils.findFirstVisibleItemPosition(layoutManager));
      hasItems = true;
    }

    return hasItems;
  }

  @Override
  public void onHolderClick(RecyclerView.ViewHolder holder) {
    // Positions past the list end are ignored. The position is recorded before the detail screen
    // opens so feedUpdated can refresh this row.
    int lastClickedPos = holder.getLayoutPosition();
    if (lastClickedPos < BaseActivity.feedItems.size()) {
      feedItemChanged(lastClickedPos);
      FeedItem feedItem = BaseActivity.feedItems.get(lastClickedPos);
      getBaseFunctions().openDetailedFeedFragment(true, feedItem);
    }
  }

  @Override
  public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
    int position = holder.getLayoutPosition();
    boolean isHandled;

    // Long-press only ever saves a bookmark, never deletes one. Ad and progress rows are skipped.
    if (position >= 0 && position < BaseActivity.feedItems.size() &&
        !(holder instanceof NativeAdViewHolder) && !(holder instanceof ProgressViewHolder)) {
      feedHelper.saveBookmark(BaseActivity.feedItems.get(position), getBaseFunctions());
      if (PreferenceManager.getInstance().isShowSaveBookmarkTooltip()) {
        // Clears the flag so the save tooltip from the overflow menu stops appearing.
        PreferenceManager.getInstance().setShowSaveBookmarkTooltip(false);
      }

      isHandled = true;
    } else {
      isHandled = false;
    }

    return isHandled;
  }

  /**
   * Get new feed only from added, new item from deleted and clear feed from deleted.
   *
   * @param addedSocials social types that where added
   * @param deletedSocials social types that where deleted
   */
  @Override
  public void socialsChangedResult(final ArrayList<Integer> addedSocials,
      final ArrayList<Integer> deletedSocials, final boolean isSortingChanged) {
    updateSwipeIndicatorColors();

    // Runs on the main thread, so refreshFeed and clearFeed change the list where the adapter
    // reads it and post their adapter notifications. Added socials or a sort change cause a full refresh.
    // Deletions alone remove only those types. -1 is added to also remove ads when nothing is left
    // and the user is not pro.
    Completable completable = Completable.fromAction(() -> {
      // Example: no socials added or removed, an empty list and one added social still trigger a
      // full reload.
      if (addedSocials.size() > 0 || isSortingChanged
          || (BaseActivity.feedItems.size() == 0 && socialsManager.getAddedSocialsCount() > 0)) {
        refreshFeed(true);
      } else if (deletedSocials.size() > 0) {
        // deletedSocials is the caller's list, so adding -1 here also changes the list the caller
        // holds.
        if (socialsManager.getAddedSocialsCount() == 0 && !PreferenceManager
                .getInstance().isProUser()) {
          // Remove ads
          deletedSocials.add(-1);
        }
        // If the list is already empty but socials remain, reloads them instead of removing
        // anything.
        if (BaseActivity.feedItems.size() > 0) {
          clearFeed(deletedSocials);
        } else if (socialsManager.getAddedSocialsCount() > 0) {
          refreshFeed(true);
        }
      }
    });

    completable.subscribeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableCompletableObserver() {
          @Override
          public void onComplete() {
            // There is no observeOn, so this also runs on the main thread. feedLoaded and the FAB
            // hiding post their view work. Errors are dropped.
            if (socialsManager != null && socialsManager.getAddedSocialsCount() == 0
                && !isSortingChanged) {
              // If all the posts were deleted that hide lists progress and show empty view
              feedLoaded();
              // Hide FAB scroll to top.
              handler.post(() -> scrollListener.hideFabScroll());
            }
          }

          @Override
          public void onError(Throwable e) {
          }
        });
  }

  /**
   * Remove all items from feed and get for added socials new posts.
   */
  private boolean refreshFeed(boolean isClearFeed) {
    // Hides the bottom progress and FAB, then tells the manager everything was removed, then
    // optionally clears the list. Returns false when no socials are added. With isClearFeed false,
    // the old rows stay in the list while loading.
    boolean isLoadingStarted = false;

    setBottomProgressHide();

    handler.post(() -> scrollListener.hideFabScroll());
    socialsManager.feedRemovedAll();

    if (isClearFeed) {
      clearFeed();
    }

    if (socialsManager.getAddedSocialsCount() > 0) {
      handler.post(() -> setRefreshingIndicator(true));
      socialsManager.getFeedAsync(FeedFragment.this, true, true, false);

      isLoadingStarted = true;
    }

    return isLoadingStarted;
  }

  @Override
  public void feedUpdated() {
    // Rebinds only the recorded row, using a payload so the adapter can do a partial update, then
    // forgets the position so it is refreshed once.
    if (lastChangedPos != NONE) {
      List<Integer> changes = Collections.singletonList(0);
      feedAdapter.notifyItemChanged(lastChangedPos, changes);

      lastChangedPos = NONE;
    }
  }

  /**
   * Reset RecyclerView adapter to clear all cache and replace layout manager.
   */
  private void resetRecyclerView(boolean isResetLayoutManager) {
    // First reset adapter to null and then set it again.
    rvFeed.setAdapter(null);
    // Detaching both adapter and manager discards every bound view before the adapter's own cache
    // is cleared. The reset flag chooses between building a manager from the preference and
    // reusing the current one.
    rvFeed.setLayoutManager(null);
    // Clear cached all views
    feedAdapter.removeAllCachedViews();
    // Set adapter.
    rvFeed.setAdapter(feedAdapter);
    // Set layout accordingly to the list view state.
    if (isResetLayoutManager) {
      rvFeed.setLayoutManager(PreferenceManager.getInstance().getFeedListView()
          == 0 ? setLinearLayout() : setGridLayout());
    } else {
      rvFeed.setLayoutManager(layoutManager);
    }
  }

  private void removeAllCachedPosts() {
    // Deletes every cached post row on the io scheduler. Nothing observes its completion.
    Completable.fromAction(() -> AppDatabase.getDatabase(CustomApplication.applicationContext)
        .getCachedPostsDao()
        .removeAll())
        .subscribeOn(Schedulers.io())
        .subscribe();
  }

  /**
   * Handles one setting change by id. 2 set to false clears cached posts; 1 and 3 reload; 4
   * toggles the top FAB. 6 true removes -1 rows as if deleted, 6 false reloads; 7 rebinds. 8, 9
   * and 10 rebuild the views first.
   */
  private void settings(int setting, boolean value) {
    switch (setting) {
      case 2:
        if (!value) {
          removeAllCachedPosts();
        }
        break;
      case 1:
      case 3:
        refreshFeed(true);
        break;
      case 4:
        scrollListener.scrollToTopVisibilityChanged(value);
        break;
      case 6:
        if (value) {
          ArrayList<Integer> deletedSocials = new ArrayList<>();
          deletedSocials.add(-1);
          socialsChangedResult(new ArrayList<>(), deletedSocials, false);
        } else {
          refreshFeed(true);
        }
        break;
      case 7:
        feedAdapter.notifyDataSetChanged();
        break;
      case 8:
      case 10:
        resetRecyclerView(false);

        // Skips the reload when a load is already running, to avoid starting a second one.
        if (!socialsManager.isFeedLoading()) {
          refreshFeed(true);
        }
        break;
      case 9:
        resetRecyclerView(true);

        if (!socialsManager.isFeedLoading()) {
          refreshFeed(true);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Remove all items from the adapter and clear the list.
   */
  private void clearFeed() {
    // The list is emptied at once, but the adapter is told later with the size captured
    // beforehand. Example: 20 rows yield notifyItemRangeRemoved(0, 20) after the clear.
    handler.post(() -> {
      if (getBaseFunctions() != null) {
        getBaseFunctions().resetStatusBarColor(false, false);
      }
    });
    int size = BaseActivity.feedItems.size();
    BaseActivity.feedItems.clear();
    handler.post(() -> {
      if (feedAdapter != null) {
        feedAdapter.notifyItemRangeRemoved(0, size);
      }
    });
  }

  /**
   * Remove items from the adapter and clear the list accordingly to the socials
   * in parameter socials.
   */
  private void clearFeed(List<Integer> deletedSocials) {
    int removedFromVisibleCount = 0;
    boolean isCountRemoved = false;
    // Walks from the end so that removing index i never shifts rows not yet checked.
    for (int i = BaseActivity.feedItems.size() - 1; i >= 0; i--) {
      for (int deletedSocial : deletedSocials) {
        // Because && binds tighter than ||, a row matches when its type is a deleted type. It also
        // matches when the user is not pro and it is a -1 row followed directly by another -1 row.
        if (BaseActivity.feedItems.get(i).getSocialType() == deletedSocial
            || (!PreferenceManager.getInstance().isProUser()
            && BaseActivity.feedItems.get(i).getSocialType() == -1)
            && i < BaseActivity.feedItems.size() - 1
            && BaseActivity.feedItems.get(i + 1).getSocialType() == -1) {
          removeFeed(i);
          // Check if the last completely visible item is removed.
          if (scrollListener.getLastCompletelyVisibleItemPos() == i) {
            isCountRemoved = true;
          }
          if (isCountRemoved) {
            removedFromVisibleCount++;
          }

          // Stops at the first matching type so each row is removed once.
          break;
        }
      }
    }
    scrollListener.removedItems(removedFromVisibleCount);

    // Tells the manager about each removed type, including -1 when added, and drops that type's
    // cached views.
    for (int deletedSocial : deletedSocials) {
      socialsManager.feedRemoved(deletedSocial);
      // Remove all for the corresponding social type cached views.
      feedAdapter.clearCachedViews(deletedSocial);
    }

    if (BaseActivity.feedItems.size() == 0) {
      // Reset status bar color.
      handler.post(() -> getBaseFunctions().resetStatusBarColor(false, false));
    }
  }

  /**
   * Remove one item from feed by position.
   */
  private void removeFeed(int position) {
    // The bound check ignores stale positions. The removal notice is posted with the position
    // captured now.
    if (position < BaseActivity.feedItems.size()) {
      BaseActivity.feedItems.remove(position);
      handler.post(() -> {
        if (feedAdapter != null) {
          feedAdapter.notifyItemRemoved(position);
        }
      });
    }
  }

  @Override
  public void socialsInitialized(SocialsManager socialsManager) {
    // Stores the manager the listeners have been waiting for. Fetches only when the retained list
    // is empty, so a rebuilt view reuses the items already held.
    this.socialsManager = socialsManager;
    updateSwipeIndicatorColors();

    if (BaseActivity.feedItems.size() == 0) {
      socialsManager.getFeedAsync(this, true, true, false);
    }
  }

  @Override
  public void feedAdded(final List<FeedItem> feed, final boolean isNewLoaded) {
    // Prebuilds views for the new items. When isNewLoaded is set, the list is replaced rather than
    // extended.
    if (!feed.isEmpty()) {
      feedAdapter.cacheViews(getContext(), feed);

      boolean isPostInMainThread = false;
      if (isNewLoaded) {
        scrollListener.resetLastVisibleItemPos();
        int size = BaseActivity.feedItems.size();
        BaseActivity.feedItems.clear();
        try {
          // RecyclerView throws IllegalStateException when notified during layout or scroll. In
          // that case the removal is posted, and the insert below is posted too so it follows the
          // removal.
          feedAdapter.notifyItemRangeRemoved(0, size);
        } catch (IllegalStateException e) {
          isPostInMainThread = true;
          handler.post(() -> {
            if (feedAdapter != null) {
              feedAdapter.notifyItemRangeRemoved(0, size);
            }
          });
        }
      }

      // Example: 30 existing rows plus 15 new ones with isNewLoaded give removal of 0..29, then
      // insert at 0 for 15 rows. Without it, the rows are inserted at 30.
      final int startPos = BaseActivity.feedItems.size();
      BaseActivity.feedItems.addAll(feed);

      // Posts the insert if layout is running now or the removal was already posted.
      if (!rvFeed.isComputingLayout() && !isPostInMainThread) {
        try {
          feedAdapter.notifyItemRangeInserted(startPos, feed.size());
        } catch (IllegalStateException e) {
          handler.post(() -> {
            if (feedAdapter != null) {
              feedAdapter.notifyItemRangeInserted(startPos, feed.size());
            }
          });
        }
      } else {
        handler.post(() -> {
          if (feedAdapter != null) {
            feedAdapter.notifyItemRangeInserted(startPos, feed.size());
          }
        });
      }
    }
  }

  @Override
  public void feedLoaded() {
    // Stops both the pull indicator and the bottom progress row.
    setRefreshingIndicator(false);
    setBottomProgressHide();
  }

  @Override
  public void clearFeed(int socialType) {
    // Wraps the type in an immutable single-item list. clearFeed(List) only reads it.
    clearFeed(Collections.singletonList(socialType));
  }

  @Override
  public void setBottomProgressShow() {
    // Shows the bottom progress row only when at least one social is added.
    if (socialsManager.getAddedSocialsCount() > 0) {
      feedAdapter.setBottomProgressVisible(true);
    }
  }

  @Override
  public void youtubeUserAuth(Intent intent) {
    try {
      // Fragment.startActivityForResult throws IllegalStateException when the fragment is not
      // attached. That case is logged and the request is dropped.
      startActivityForResult(intent, YOUTUBE_ACCOUNT_REQ);
    } catch (IllegalStateException e) {
      Log.e("FeedFragment", "" + e);
    }
  }

  @Override
  public void youtubeCallAccountsPermission() {
    // Requests GET_ACCOUNTS with request code 1 only on API 23 or later, and only when it is not
    // already granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && getContext()
        .checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
        != PackageManager.PERMISSION_GRANTED) {

      ActivityCompat.requestPermissions(getActivity(),
          new String[]{Manifest.permission.GET_ACCOUNTS},
          1);
    }
  }

  @Override
  public void requestLocationPermission() {
    // Requests coarse location with request code 3.
    ActivityCompat.requestPermissions(getActivity(),
        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
        3);
  }

  @Override
  public void updateAds() {
    if (getBaseFunctions() != null) {
      getBaseFunctions().refreshAds();
    }
  }

  /**
   * Hide current fragment bottom progress.
   */
  private void setBottomProgressHide() {
    // Checked twice, before posting and again when the runnable runs, because the view may be
    // destroyed in between.
    if (feedAdapter != null) {
      handler.post(() -> {
        if (feedAdapter != null) {
          feedAdapter.setBottomProgressVisible(false);
        }
      });
    }
  }

  @Override
  public void feedItemChanged(int position) {
    // Remembered until feedUpdated consumes it, or across recreation through the saved state.
    lastChangedPos = position;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case YOUTUBE_ACCOUNT_REQ:
        // A confirmed account reloads the feed. Cancelling marks social 0 as not added and shows a
        // message.
        if (resultCode == Activity.RESULT_OK) {
          refreshFeed(true);
        } else {
          socialsManager.saveSocialAdded(0, false);
          if (getBaseFunctions() != null) {
            getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    boolean isGranted;
    switch (requestCode) {
      case 1:
        // Only the first result is checked. The added and authorized flags for social 0 are both
        // set to that outcome before any reload.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          isGranted = true;
        } else {
          isGranted = false;
        }

        socialsManager.saveSocialAdded(0, isGranted);
        socialsManager.saveSocialAuthorized(0, isGranted);

        if (isGranted) {
          if (socialsManager != null) {
            refreshFeed(true);
          }
        } else {
          if (getBaseFunctions() != null) {
            getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
          }
        }
        break;
      default:
        break;
    }
  }
}
