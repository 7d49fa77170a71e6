/*
 * Shows a searchable, paged list of source items from social accounts and lets the user subscribe
 * to each one, all backed by an activity-scoped SourcesViewModel. Loads start from several places:
 * scrolling near the end, pull-to-refresh, typing a search query, coming back online, a change in
 * the connected socials, and auth or permission results. Each load goes through a view-model
 * stream whose batches are pushed into SourcesAdapter. The refresh spinner and the bottom progress
 * row follow LiveData from the view model. The instance is retained, so non-view fields outlive
 * the view, and view fields are nulled when it is destroyed.
 */
package com.soldeno.feedster.ui.screens.main.sources;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.data.model.SocialChangingInfo;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.functionional_logic.FeedFunctions;
import com.soldeno.feedster.interfaces.IFab;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.custom.CustomChildFragment;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.main.MainFragment;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SourcesFragment extends CustomChildFragment implements IFab, FeedFunctions, ColorStatusFunctions {

  public static final String TAG = "SourcesFragment";
  /**
   * Key under which the layout manager state is saved in onSaveInstanceState and read back in
   * initRecyclerView.
   */
  private final String RECYCLER_STATE_KEY = "SourcesRecyclerState";

  private SourcesViewModel sourcesViewModel;

  private Toolbar toolbar;

  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Last refreshing state sent to the layout, so setRefreshingIndicator posts only real changes.
   */
  private boolean isSwipeRefreshing;
  private RecyclerView rvSources;
  private FeedScrollListener scrollListener;
  private CustomLinearLayoutManager layoutManager;
  private FloatingActionButton fabScrollToTop;
  /**
   * Zero means not yet measured. Because the instance is retained, a non-zero value tells
   * initFabScrollToTop that the view is being rebuilt rather than created for the first time.
   */
  private int fabRealHeight;

  private SourcesAdapter sourcesAdapter;

  /**
   * A tap on the fab jumps to item 10 and then smooth-scrolls to 0, so the animation covers at
   * most ten rows however far down the list is.
   */
  public static final int SMOOTH_SCROLL_TO_POSITION = 10;
  public static final int TOP_POSITION = 0;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps fields such as fabRealHeight and scrollListener across configuration changes while
    // views are inflated again.
    setRetainInstance(true);
    // Scoped to the activity, so the sources list, the search query and the composite disposable
    // outlive this fragment's view.
    sourcesViewModel = ViewModelProviders.of(getActivity()).get(SourcesViewModel.class);
    fabRealHeight = 0;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sources, container, false);

    // Order matters: initRecyclerView creates scrollListener, which initFabScrollToTop reads on a
    // rebuild.
    initToolbar(view);
    initSearchView(view);
    initSocialsView(view);
    initSwipeRefreshLayout(view);
    initRecyclerView(view, savedInstanceState);
    initFabScrollToTop(view);

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    sourcesViewModel.initSocialsManager();
    // These subscriptions go into the view model's composite disposable, so they live as long as
    // the view model. The LiveData observers below use the view lifecycle instead.
    sourcesViewModel.getCompositeDisposable()
        .add(getBaseFunctions().subscribeOnInternetChanges(internetListener));
    sourcesViewModel.getCompositeDisposable()
        .add(getBaseFunctions().subscribeOnSocialsChangingResult(socialChangingListener));
    observeSourcesViewModel();
  }

  @Override public void onStart() {
    super.onStart();
    // Registers for status colour callbacks only while started; onStop removes the registration.
    getMainFunctions().setColorStatusListener(this, MainFragment.SOURCES_PAGE);
  }

  @Override public void onStop() {
    super.onStop();
    getMainFunctions().setColorStatusListener(null, MainFragment.SOURCES_PAGE);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Views are dropped so the retained instance holds no destroyed views. Async callbacks below
    // check sourcesAdapter and swipeRefreshLayout for null because results can arrive after this
    // point.
    scrollListener.onDestroy();
    toolbar = null;
    swipeRefreshLayout = null;
    rvSources = null;
    fabScrollToTop = null;
    sourcesAdapter = null;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
    // Scroll listener state goes into the same bundle and is restored in initScrollListener.
    scrollListener.onSaveState(outState);
  }

  @Override public BaseViewModel getViewModel() {
    return sourcesViewModel;
  }

  @Override public boolean initStatusBarColor() {
    return false;
  }

  @Override public String getFragmentTagName() {
    return TAG;
  }

  private void initToolbar(View view) {
    View elevationView = view.findViewById(R.id.toolbarElevation);
    toolbar = view.findViewById(R.id.toolbar);

    getMainFunctions().initToolbarElevation(elevationView);

    if (toolbar != null) {
      // Shifts the toolbar content down by the status bar height.
      toolbar.setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    getBaseFunctions().setBackBtnVisible(false);
  }

  private void initSearchView(View view) {
    SearchView searchView = view.findViewById(R.id.searchView);
    // search_edit_frame is the inner edit frame of the support SearchView; its default margins are
    // zeroed.
    LinearLayout linearLayout = searchView.findViewById(R.id.search_edit_frame);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
    params.setMargins(0, 0, 0, 0);

    initSearchChanged(searchView);
  }

  private void initSearchChanged(SearchView searchView) {
    // skip(1) drops the value RxSearchView emits on subscription, and debounce waits for a 300 ms
    // pause in typing. The result is observed on the main thread because LiveData setValue
    // requires it.
    sourcesViewModel.getCompositeDisposable()
        .add(RxSearchView.queryTextChanges(searchView)
            .skip(1)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(query -> {

              String searchUsersQuery = sourcesViewModel.getSearchUsersQuery().getValue();

              // Refreshes only on a real change. Stored null with query "" does nothing; stored
              // "ab" with query "ab" does nothing. Stored "abc" with query "" stores "", so
              // isUsersSearchUsing turns false and refreshFeed reloads subscriptions.
              if (searchUsersQuery != null && !searchUsersQuery.equals(query.toString())
                  || searchUsersQuery == null && !query.toString().isEmpty()) {
                sourcesViewModel.getSearchUsersQuery().setValue(query.toString());
                refreshFeed();
              }
            }));
  }

  private void initSocialsView(View view) {
    ImageView ivSocials = view.findViewById(R.id.ivSocials);
    ivSocials.setOnClickListener(getMainFunctions().getSocialsClick());
  }

  private void initSwipeRefreshLayout(View view) {
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

    // Non-base themes give the spinner a card-coloured background.
    if (PreferenceManager.getInstance().getCurrentTheme() != ThemeUtils.THEME_BASE) {
      int color = ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight);
      swipeRefreshLayout.setProgressBackgroundColorSchemeColor(color);
    }

    swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
  }

  private void updateSwipeIndicatorColors() {
    int[] colors =
        SocialUtils.getAddedSocialColors(sourcesViewModel.getAddedSocials(), getContext());

    // One colour per added social is used in the spinner; with none, it falls back to the theme
    // accent.
    if (colors.length > 0) {
      swipeRefreshLayout.setColorSchemeColors(colors);
    } else {
      swipeRefreshLayout.setColorSchemeColors(
          ThemeUtils.getColorFromTheme(getContext(), R.attr.colorAccent));
    }
  }

  private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
    // With no socials manager yet the pull is cancelled by clearing the indicator.
    if (sourcesViewModel.isSocialManagerInitialized()) {
      refreshFeed();
    } else {
      sourcesViewModel.getRefreshingIndicator().setValue(false);
    }
  };

  private void setRefreshingIndicator(boolean active) {
    if (isSwipeRefreshing != active) {
      isSwipeRefreshing = active;
      // The post defers the change to the view's message queue. The runnable reads
      // isSwipeRefreshing when it runs, so the newest state wins after quick toggles. The null
      // check covers a view destroyed in between.
      swipeRefreshLayout.post(() -> {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() != isSwipeRefreshing) {
          swipeRefreshLayout.setRefreshing(isSwipeRefreshing);
        }
      });
    }
  }

  private void initFabScrollToTop(View view) {
    fabScrollToTop = view.findViewById(R.id.fabScrollToTop);
    // On first creation the fab is measured and placed fully above its slot (y = -height). On a
    // rebuild it is hidden again only if the scroll listener still considers it hidden.
    if (fabRealHeight == 0) {
      fabRealHeight = getResources().getDimensionPixelSize(R.dimen.feed_fab_complex_size);
      fabScrollToTop.setY(-fabRealHeight);
    } else if (scrollListener.isFabHidden() && fabScrollToTop.getY() != -fabRealHeight) {
      fabScrollToTop.setY(-fabRealHeight);
    }
    fabScrollToTop.setOnClickListener(v -> {
      // Deferred through post so the jump and the smooth scroll run after the current event.
      v.post(() -> {
        layoutManager.scrollToPosition(SMOOTH_SCROLL_TO_POSITION);
        rvSources.smoothScrollToPosition(TOP_POSITION);
      });
    });
  }

  @Override public void showFabScrollToTop() {
    // Animates the fab over 200 ms between translationY 0 (shown) and -fabRealHeight (hidden).
    AnimatorUtils.translationY(fabScrollToTop, 0, 200);
  }

  @Override public void hideFabScrollToTop() {
    AnimatorUtils.translationY(fabScrollToTop, -fabRealHeight, 200);
  }

  private FeedScrollListener initScrollListener(Bundle savedInstanceState) {
    // loadListener is called by this listener when more items are needed.
    scrollListener = new FeedScrollListener(loadListener, 12);
    scrollListener.setiFab(this);
    scrollListener.setScrollToTopVisible(PreferenceManager.getInstance().isShowTop());
    // Restores the state saved by onSaveState before the listener is attached to the list.
    if (savedInstanceState != null) scrollListener.onRestoreState(savedInstanceState);
    return scrollListener;
  }

  //-----------------LOAD CLASSES-----------------//
  private FeedScrollListener.OnLoadListener loadListener = () -> {
    // Returns false, starting nothing, while the socials manager is not ready or a subscriptions
    // load is running. Otherwise it pages search results if a query is set, and subscriptions if
    // not.
    boolean readyToLoad =
        sourcesViewModel.isSocialManagerInitialized() && !sourcesViewModel.isSubscriptionsLoading();
    if (readyToLoad) {
      if (isUsersSearchUsing()) {
        loadSearchUsers();
      } else {
        loadSubscriptions();
      }
    }
    return readyToLoad;
  };

  private void initEmptyView(EmptyListView emptyView, View backView) {
    // The flag passed is true only when the sources list is non-null and non-empty.
    emptyView.setBackgroundView(backView, sourcesViewModel.getSources().getValue() != null && !sourcesViewModel.getSources().getValue().isEmpty());
  }

  private void initRecyclerView(View view, Bundle savedInstanceState) {
    rvSources = view.findViewById(R.id.rvSources);
    EmptyListView emptyView = view.findViewById(R.id.emptyView);
    RelativeLayout backView = view.findViewById(R.id.backgroundView);
    initEmptyView(emptyView, backView);
    rvSources.setLayoutManager(setLinearLayout());
    rvSources.addOnScrollListener(initScrollListener(savedInstanceState));
    rvSources.setLayoutAnimation(null);
    // Restored after the layout manager is set on the list.
    if (savedInstanceState != null) {
      layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(RECYCLER_STATE_KEY));
    }

    // onSubscribeClick and clearFeed look items up in getSources().getValue() by adapter position,
    // so adapter positions must line up with that list.
    sourcesAdapter = new SourcesAdapter(sourcesViewModel.getSources().getValue(), onSubscribeClick,
        Glide.with(getContext()), new EmptyListView.IEmpty() {
      @Override public EmptyListView getEmptyView() {
        return emptyView;
      }
    });

    rvSources.setHasFixedSize(true);
    rvSources.setAdapter(sourcesAdapter);
  }

  private RecyclerView.LayoutManager setLinearLayout() {
    rvSources.setItemAnimator(null);
    layoutManager = new CustomLinearLayoutManager(getActivity().getApplicationContext());
    return layoutManager;
  }

  public void setBottomProgressShow() {
    // Shown only when at least one social is added, because with none there is nothing to page.
    if (sourcesViewModel.getAddedSocialsCount() > 0 && sourcesAdapter != null) {
      sourcesAdapter.setBottomProgressVisible(true);
    }
  }

  private void setBottomProgressHide() {
    if (sourcesAdapter != null) {
      // Posted to the main thread, so callers on other threads can use it. The adapter is checked
      // again because the view may be gone when this runs.
      AndroidSchedulers.mainThread().scheduleDirect(() -> {
        if (sourcesAdapter != null) sourcesAdapter.setBottomProgressVisible(false);
      });
    }
  }

  private boolean isUsersSearchUsing() {
    return Utils.isNonEmpty(sourcesViewModel.getSearchUsersQuery().getValue());
  }

  /**
   * Picks the search or subscriptions reload from the current query and does not touch the adapter
   * itself.
   */
  private void refreshFeed() {
    if (isUsersSearchUsing()) {
      refreshSearchUsers();
    } else {
      refreshSubscriptions();
    }
  }

  /**
   * Used from the io-thread action in socialChangingListener, so every UI step is posted to the
   * main thread. Returns true only when at least one social is added and a reload was posted;
   * otherwise the list is just reset.
   */
  private boolean refreshFeed(boolean clearAdapter) {
    setBottomProgressHide();
    AndroidSchedulers.mainThread().scheduleDirect(() -> scrollListener.hideFabScroll());
    if (clearAdapter) {
      AndroidSchedulers.mainThread().scheduleDirect(() -> {
        if (sourcesAdapter != null) sourcesAdapter.clearData();
      });
    }
    if (sourcesViewModel.getAddedSocialsCount() > 0) {
      AndroidSchedulers.mainThread().scheduleDirect(() -> refreshFeed());
      return true;
    }
    return false;
  }

  private void clearFeed(List<Integer> deletedSocials) {
    if (sourcesAdapter == null) return;
    int pos;
    // Walks backwards so removing at pos does not shift rows not yet visited. Example: types [A,
    // B, A] with A deleted removes pos 2, keeps pos 1, and removes pos 0. The break stops at the
    // first matching type.
    for (pos = sourcesViewModel.getSources().getValue().size() - 1; pos >= 0; pos--) {
      for (Integer integer : deletedSocials) {
        int socialValue = integer;
        if (sourcesViewModel.getSources().getValue().get(pos).getSocialType() == socialValue) {
          sourcesAdapter.removeData(pos);
          break;
        }
      }
    }
    // Cached views are dropped for every deleted type, even if none of its rows were in the list.
    for (Integer integer : deletedSocials) {
      int socialValue = integer;
      sourcesAdapter.clearCachedViews(socialValue);
    }
  }

  private void hideProgressBars() {
    // Clears both the pull spinner and the bottom progress row.
    sourcesViewModel.getRefreshingIndicator().setValue(false);
    setBottomProgressHide();
  }

  public void youtubeCallAccountsPermission() {
    // Runtime permissions exist only from API 23. The result arrives in onRequestPermissionsResult
    // under request code 1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (getContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
          != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS }, 1);
      }
    }
  }

  //----------------OBSERVE----------------//
  private void observeSourcesViewModel() {
    sourcesViewModel.getRefreshingIndicator()
        .observe(getViewLifecycleOwner(), refreshing -> setRefreshingIndicator(refreshing));
    sourcesViewModel.getSocialsManagerInitialized().observe(getViewLifecycleOwner(), active -> {
      // Each emission from socials-manager initialization loads data when the list is still empty,
      // which gives the first load.
      if (sourcesViewModel.getSources().getValue().size() == 0) {
        refreshFeed();
      }
    });
    sourcesViewModel.getUpdateSwipeIndicatorColors()
        .observe(getViewLifecycleOwner(), update -> updateSwipeIndicatorColors());
    sourcesViewModel.getLoadSubscriptionsState().observe(getViewLifecycleOwner(), state -> {
      AndroidSchedulers.mainThread().scheduleDirect(() -> {
        // A LOADING state shows the bottom progress row; any other state, including null, hides
        // it.
        if (state != null && state.equals(NetworkState.LOADING)) {
          setBottomProgressShow();
        } else {
          setBottomProgressHide();
        }
      });
    });
  }

  //----------------SUBSCRIPTIONS----------------//
  private void loadSubscriptions() {
    // The disposable is handed to the view model via setDisposableSubscriptions. Views for a batch
    // are cached before the batch is added, and a paging load appends to existing rows.
    sourcesViewModel.setDisposableSubscriptions(sourcesViewModel.loadSubscriptions()
        .subscribe(sourceAndAdds -> {
          if (sourcesAdapter != null) {
            sourcesAdapter.cacheViews(getContext(), sourceAndAdds);
            sourcesAdapter.addData(sourceAndAdds, rvSources);
          }
        }, error -> checkException(error)));
  }

  private void refreshSubscriptions() {
    sourcesViewModel.setDisposableSubscriptions(sourcesViewModel.refreshSubscriptions()
        .subscribe(sourceAndAdds -> {
          if (sourcesAdapter != null) {
            sourcesAdapter.cacheViews(getContext(), sourceAndAdds);
            // A refresh replaces the list, so old rows are cleared first when there are any.
            if (sourcesViewModel.getSources().getValue().size() > 0) sourcesAdapter.clearData();
            sourcesAdapter.addData(sourceAndAdds, rvSources);
          }
        }, error -> checkException(error)));
  }

  //----------------SEARCH USERS---------------//
  private void loadSearchUsers() {
    sourcesViewModel.setDisposableSubscriptions(sourcesViewModel.loadUsersSearch()
        .subscribe(sourceAndAdds -> {
          if (sourcesAdapter != null) {
            sourcesAdapter.cacheViews(getContext(), sourceAndAdds);
            sourcesAdapter.addData(sourceAndAdds, rvSources);
          }
        }, error -> checkException(error)));
  }

  /**
   * Same replace-then-add flow as refreshSubscriptions, using the users-search stream.
   */
  private void refreshSearchUsers() {
    sourcesViewModel.setDisposableSubscriptions(sourcesViewModel.refreshUsersSearch()
        .subscribe(sourceAndAdds -> {
          if (sourcesAdapter != null) {
            sourcesAdapter.cacheViews(getContext(), sourceAndAdds);
            if (sourcesViewModel.getSources().getValue().size() > 0) sourcesAdapter.clearData();
            sourcesAdapter.addData(sourceAndAdds, rvSources);
          }
        }, error -> checkException(error)));
  }

  /**
   * Every error is logged first. Recoverable auth errors pass their consent intent to
   * youtubeUserAuth, and IllegalArgumentException asks for the accounts permission. The remaining
   * listed types are only logged again; any other type gets only the first log.
   */
  private void checkException(Throwable throwable) {
    Log.e("Subscriptions Error", "" + throwable);
    if (throwable instanceof UserRecoverableAuthIOException) {
      getMainFunctions().youtubeUserAuth(((UserRecoverableAuthIOException) throwable).getIntent());
    } else if (throwable instanceof UserRecoverableAuthException) {
      getMainFunctions().youtubeUserAuth(((UserRecoverableAuthException) throwable).getIntent());
    } else if (throwable instanceof IllegalArgumentException) {
      youtubeCallAccountsPermission();
    } else if (throwable instanceof GoogleAuthException
        || throwable instanceof IOException
        || throwable instanceof NullPointerException) {
      Log.e("YouTubeApi", "Feed error " + throwable);
    }
  }

  //----------------SUBSCRIBE----------------//
  private void subscribe(int position, SourceItem sourceItem) {
    // On success the local subscribed flag is flipped and the row redrawn. A false result leaves
    // the item unchanged.
    sourcesViewModel.setDisposableSubscriptions(
        sourcesViewModel.subscribe(sourceItem).subscribe(success -> {
          if (success) {
            sourceItem.getSubscribeItem()
                .setSubscribed(!sourceItem.getSubscribeItem().isSubscribed());
            if (sourcesAdapter != null) sourcesAdapter.notifyItemChanged(position);
          }
        }));
  }

  private OnItemClickListener.Default onSubscribeClick = (position, v) -> {
    // Bounds check against the current list drops clicks on positions that no longer exist.
    if (position >= 0 && position < sourcesViewModel.getSources().getValue().size()) {
      subscribe(position, sourcesViewModel.getSources().getValue().get(position));
    }
  };

  //------------INTERNET LISTENER------------//
  private Consumer<Boolean> internetListener = isOnline -> {
    // Online with a ready manager reloads the list. Offline with a live view stops both progress
    // indicators. Online before the manager is ready does nothing.
    if (isOnline && sourcesViewModel.isSocialManagerInitialized()) {
      refreshFeed();
    } else {
      if (!isOnline && getView() != null) {
        sourcesViewModel.getRefreshingIndicator().setValue(false);
        setBottomProgressHide();
      }
    }
  };

  //------------SOCIALS UPDATE------------//
  private Consumer<SocialChangingInfo> socialChangingListener = info -> {
    // Spinner colours are recomputed on every change to the set of socials.
    sourcesViewModel.getUpdateSwipeIndicatorColors().setValue(true);
    Completable completable = Completable.fromAction(() -> {
      // Reloads with a cleared adapter when socials were added, the sorting changed, or the list
      // is empty while some social remains. Example: with only deletions and rows present, rows of
      // the deleted types are removed instead.
      if (info.getAddedSocials().size() > 0 || info.isSortingChanged()
          || sourcesViewModel.getSources().getValue().size() == 0
          && sourcesViewModel.getAddedSocialsCount() > 0) {
        refreshFeed(true);
      } else if (info.getDeletedSocials().size() > 0) {
        if (sourcesViewModel.getSources().getValue().size() > 0) {
          AndroidSchedulers.mainThread().scheduleDirect(() -> clearFeed(info.getDeletedSocials()));
        } else {
          // Nothing is done when the list is empty and no social remains; onComplete handles that
          // case.
          if (sourcesViewModel.getAddedSocialsCount() > 0) {
            //case with several socials, when the last one has no content after clearing.
            refreshFeed(true);
          }
        }
      }
    });

    sourcesViewModel.getCompositeDisposable()
        .add(completable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableCompletableObserver() {
              // Runs on the main thread. When the manager is ready, no socials are left and the
              // sorting is unchanged, no reload is coming, so progress and the fab are cleared
              // here.
              @Override public void onComplete() {
                if (sourcesViewModel.isSocialManagerInitialized()
                    && sourcesViewModel.getAddedSocialsCount() == 0
                    && !info.isSortingChanged()) {
                  hideProgressBars();
                  scrollListener.hideFabScroll();
                }
              }

              // Errors from the decision step are ignored.
              @Override public void onError(Throwable e) {
              }
            }));
  };

  //----------------ACTIVITY RESULTS----------------//
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 comes back from the auth flow. A result other than OK disconnects social 0
    // and shows a message; in either case the list is reset and reloaded.
    if (requestCode == 1
        && sourcesViewModel != null) {
      if (resultCode != Activity.RESULT_OK) {
        sourcesViewModel.fullyDisconnectSocial(0);
        if (getBaseFunctions() != null) {
          getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
        }
      }
      refreshFeed(true);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1) {
      if (sourcesViewModel == null) return;
      // An empty grantResults array counts as denied. The same flag is saved as both the added and
      // the authorized state of social 0.
      boolean correctResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      sourcesViewModel.saveSocialAdded(0, correctResult);
      sourcesViewModel.saveSocialAuthorized(0, correctResult);
      if (correctResult) {
        // Before the manager is ready nothing is refreshed here; the initialization observer loads
        // once the list is found empty.
        if (sourcesViewModel.isSocialManagerInitialized()) refreshFeed(true);
      } else {
        if (getBaseFunctions() != null) {
          getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
        }
      }
    }
  }
}
