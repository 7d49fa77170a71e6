/*
 * Shows saved bookmarks in a RecyclerView, fed by a BookmarksViewModel built over the bookmarks
 * DAO, with a scroll-to-top button and a status bar tinted by the social type of the first visible
 * item. The instance is retained, so fields set in onCreate survive view recreation while view
 * references are dropped in onDestroyView. Each list the LiveData emits is pre-cached by the
 * adapter on an io thread and then applied on the main thread. The first emission after recreation
 * also restores the saved scroll position. onStart and onStop register and remove the status
 * colour listener and the settings subscription as a pair.
 */
package com.soldeno.feedster.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.IFab;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.adapters.BookmarksAdapter;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.managers.BookmarksManager;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialResourcesManager;
import com.soldeno.feedster.models.CustomChildFragment;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.view_models.BookmarksViewModel;
import com.soldeno.feedster.views.EmptyBookmarksListView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class BookmarksFragment extends CustomChildFragment implements IFab, HolderClickObserver, ColorStatusFunctions {
    /**
     * Bundle key for the layout manager's saved scroll state; onSaveInstanceState writes it and
     * the first list delivery reads it.
     */
    private final String RECYCLER_STATE_KEY = "BookmarksRecyclerState";

    private RecyclerView rvBookmarks;
    private FloatingActionButton fabScrollToTop;
    private RecyclerView.LayoutManager layoutManager = null;
    private BookmarksViewModel viewModel;

    private FeedScrollListener scrollListener;

    private BookmarksAdapter bookmarksAdapter;

    /**
     * Stays true while one delete is in flight, so repeated taps start no second delete; doFinally
     * clears it.
     */
    private boolean isDeleting;
    /**
     * Set only when there is saved state, and cleared by the first list delivery that uses it.
     */
    private boolean isNeedRestoreLayoutState;

    /**
     * Stays 0 until measured; the hidden fab sits at minus this height.
     */
    private int fabRealHeight;

    public BookmarksFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs only on first creation and these values
        // carry over across view recreation.
        setRetainInstance(true);

        fabRealHeight = 0;
        isDeleting = false;
        isNeedRestoreLayoutState = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        rvBookmarks = view.findViewById(R.id.rvBookmarks);
        // Must run before initFabScrollToTop, because it assigns scrollListener, which that method
        // reads once fabRealHeight is already set.
        initRecyclerView(rvBookmarks,
                view.findViewById(R.id.emptyView),
                view.findViewById(R.id.backgroundView),
                savedInstanceState);

        fabScrollToTop = view.findViewById(R.id.fabScrollToTop);
        initFabScrollToTop(fabScrollToTop);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes page index 1; onStop passes null with the same index to unregister.
        getMainFunctions().setColorStatusListener(this, 1);
        disposableSettings = getBaseFunctions().subscribeOnSettingsChanges(settingsListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainFunctions().setColorStatusListener(null, 1);
        RxUtils.dispose(disposableSettings);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment outlives its views, so view objects are released here to avoid
        // holding the old hierarchy.
        scrollListener.onDestroy();

        layoutManager = null;
        bookmarksAdapter = null;
        rvBookmarks = null;
        fabScrollToTop = null;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (layoutManager != null) {
            // Skipped when no view exists, since layoutManager is then null.
            state.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
        }

        scrollListener.onSaveState(state);
    }

    public void setStatusBarColor(int pos) {
        // A pos of -1 means no visible item, and the size check rejects stale positions, so a list
        // of 3 ignores pos 3. Tinting also needs this fragment current on page 1 and API Lollipop
        // or newer.
        if (pos != -1 && pos < viewModel.bookmarks.getValue().size()) {
            if (getMainFunctions().isCurrentFragment()
                    && getMainFunctions().getCurrentPage() == 1
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int finalColor = SocialResourcesManager.getSocialColorForStatus(viewModel.bookmarks.getValue().get(pos).getSocialType());
                    getBaseFunctions().setStatusBarColor(finalColor, true);

                    // Calls setStatusBarDark only when the light status bar option is enabled and
                    // the bar is currently light.
                    if (getBaseFunctions().isLightStatusBar() && getBaseFunctions().isCurrentLightStatusBar()) {
                        getBaseFunctions().setStatusBarDark();
                    }
            }
        }
    }

    @Override
    public boolean initStatusBarColor() {
        // Returns true only when there are bookmarks to take a colour from.
        boolean isSuccessful = false;

        if (viewModel.bookmarks.getValue() != null && viewModel.bookmarks.getValue().size() > 0) {
            setStatusBarColor(ListUtils.findFirstVisibleItemPosition(layoutManager));
            isSuccessful = true;
        }

        return isSuccessful;
    }

    private void initEmptyView(EmptyBookmarksListView emptyView, View backgroundView) {
        // The second argument is true when the list holds at least one bookmark.
        emptyView.setBackgroundView(backgroundView, viewModel.bookmarks.getValue() != null
                && !viewModel.bookmarks.getValue().isEmpty());
    }

    private void initFabScrollToTop(FloatingActionButton fabScrollToTop) {
        // On the first view the fab is parked above the screen by its own height. On a later view
        // the stored height is reused, and the fab is re-hidden only if the listener reports it
        // hidden but its Y differs.
        if (fabRealHeight == 0) {
            fabRealHeight = getResources().getDimensionPixelSize(R.dimen.feed_fab_complex_size);

            fabScrollToTop.setY(-fabRealHeight);
        } else if (scrollListener.isFabHidden() && fabScrollToTop.getY() != -fabRealHeight) {
            fabScrollToTop.setY(-fabRealHeight);
        }

        // Posting defers the scroll until the click is handled. When the first visible item is
        // past 5, for example 40, the list jumps to 5 and then smooth-scrolls only the last five
        // rows to 0.
        fabScrollToTop.setOnClickListener(v -> v.post(() -> {
            if (ListUtils.findFirstVisibleItemPosition(layoutManager) > 5) {
                ((CustomLinearLayoutManager) layoutManager).scrollToPosition(5);
            }

            rvBookmarks.smoothScrollToPosition(0);
        }));
    }

    public void showFabScrollToTop() {
        // Both show and hide animate Y over 200 ms, to 0 for shown and to minus fabRealHeight for
        // hidden.
        AnimatorUtils.translationY(fabScrollToTop, 0, 200);
    }

    public void hideFabScrollToTop() {
        AnimatorUtils.translationY(fabScrollToTop, -fabRealHeight, 200);
    }

    private FeedScrollListener initScrollListener(Bundle savedState) {
        scrollListener = new FeedScrollListener(null, 6);
        scrollListener.setiFab(this);

        // настройки
        scrollListener.setScrollToTopVisible(PreferenceManager.getInstance().isShowTop());

        scrollListener.setVisibleItemListener(visibleItemListener);

        if (savedState != null) {
            // Brings back what onSaveState stored in onSaveInstanceState.
            scrollListener.onRestoreState(savedState);
        }

        return scrollListener;
    }

    private void initRecyclerView(RecyclerView recyclerView, EmptyBookmarksListView emptyView,
                                  View backgroundView, Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(BookmarksViewModel.class);
        // The ViewModel is scoped to this fragment and is given the bookmarks DAO before anything
        // observes it.
        viewModel.init(AppDatabase.getDatabase(CustomApplication.applicationContext).getBookmarksDao());

        // инициализация списка
        initEmptyView(emptyView, backgroundView);
        // setLinearLayout also stores the manager in layoutManager for the save, restore and fab
        // code.
        recyclerView.setLayoutManager(setLinearLayout());
        recyclerView.addOnScrollListener(initScrollListener(savedInstanceState));
        isNeedRestoreLayoutState = savedInstanceState != null;
        recyclerView.setLayoutAnimation(null);

        bookmarksAdapter = new BookmarksAdapter(new EmptyBookmarksListView.IEmpty() {
            @Override
            public EmptyBookmarksListView getEmptyView() {
                return emptyView;
            }
        }, this, deleteClick, Glide.with(this));

        // Observers are tied to the retained fragment rather than its view, so old ones are
        // removed first to keep recreated views from adding duplicates.
        viewModel.bookmarks.removeObservers(BookmarksFragment.this);
        viewModel.bookmarks.observe(BookmarksFragment.this, pagedList -> {
            if (pagedList != null) {
                // cacheViews runs off the main thread in map, and setList runs on the main thread.
                // Both check the adapter, because onDestroyView may null it before delivery.
                Observable.just(pagedList)
                        .map(bookmarkItems -> {
                            if (bookmarksAdapter != null)
                                bookmarksAdapter.cacheViews(getContext(), bookmarkItems);
                            return bookmarkItems;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            if (bookmarksAdapter != null) {
                                bookmarksAdapter.setList(list);
                            }

                            // Restores only once, so later list updates do not jump back. The flag
                            // is true only when savedInstanceState is non-null, so the Bundle read
                            // is safe.
                            if (isNeedRestoreLayoutState && layoutManager != null) {
                                isNeedRestoreLayoutState = false;
                                layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(RECYCLER_STATE_KEY));
                            }
                        });
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(bookmarksAdapter);
    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder holder) {
        // The layout position is checked against the current list size before the item is opened.
        int lastClickedPos = holder.getLayoutPosition();

        if (viewModel.bookmarks.getValue() != null
                && lastClickedPos < viewModel.bookmarks.getValue().size()) {
            getBaseFunctions().openDetailedFeedFragment(true, viewModel.bookmarks.getValue().get(lastClickedPos));
        }
    }

    @Override
    public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    private final FeedScrollListener.OnVisibleItemListener visibleItemListener =
            new FeedScrollListener.OnVisibleItemListener() {
                @Override
                public void firstItemVisible(int position) {
                    onFirstItemVisible(position);
                }
            };

    final void onFirstItemVisible(int position) {
        // Tints only while the colour status preference is on.
        if (PreferenceManager.getInstance().isColorStatus()) {
            setStatusBarColor(position);
        }
    }

    private OnItemClickListener deleteClick = (position, view) -> {
        deleteBookmark(position);
    };

    private void deleteBookmark(int position) {
        // Ignored while a delete is pending or when the position is past the list end. The flag
        // resets in doFinally on both success and error.
        if (viewModel.bookmarks.getValue() != null && !isDeleting && position < viewModel.bookmarks.getValue().size()) {
            isDeleting = true;

            BookmarksManager.INSTANCE.deleteBookmark(viewModel.bookmarks.getValue().get(position))
                    .doFinally(() -> isDeleting = false)
                    .subscribe();
        }
    }

    private RecyclerView.LayoutManager setLinearLayout() {
        layoutManager = new CustomLinearLayoutManager(getActivity().getApplicationContext()) {
            @Override
            public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsAdded(recyclerView, positionStart, itemCount);

                // When rows are added while the list is scrolled away from the top, the
                // scroll-to-top fab is shown through the listener.
                if (ListUtils.findFirstVisibleItemPosition(recyclerView.getLayoutManager()) > 0) {
                    scrollListener.showFabScroll();
                }
            }
        };

        return layoutManager;
    }

    /**
     * Created in onStart and disposed in onStop.
     */
    private Disposable disposableSettings;

    private Consumer<Map<Integer, Boolean>> settingsListener = changes -> {
        // Each changed key is passed to settings together with its new boolean.
        if (!changes.isEmpty()) {
            for (int type : changes.keySet()) {
                settings(type, changes.get(type));
            }
        }
    };

    private void settings(int setting, boolean value) {
        // Key 4 updates the scroll-to-top visibility that initScrollListener first read from
        // preferences, key 7 redraws every row, and any other key is ignored.
        switch (setting) {
            case 4:
                scrollListener.scrollToTopVisibilityChanged(value);
                break;
            case 7:
                bookmarksAdapter.notifyDataSetChanged();
                break;
        }
    }

}
