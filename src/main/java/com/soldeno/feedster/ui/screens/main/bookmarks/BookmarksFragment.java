/*
 * Hosts the bookmarks screen, showing the paged list from an activity-scoped BookmarksViewModel
 * through a BookmarksAdapter. Each list emitted by the LiveData first fills the adapter's view
 * cache on an io thread and is then submitted on the main thread. On the first emission after
 * recreation, the saved layout-manager state is restored. A FeedScrollListener reports the first
 * visible item and slides a scroll-to-top button in and out. While the color-status preference is
 * on, the status bar is tinted with the social network color of the top item. The fragment keeps
 * its instance across configuration changes, so its fields outlive its views, and onDestroyView
 * drops the view references.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.interfaces.IFab;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.custom.CustomChildFragment;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.main.MainFragment;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class BookmarksFragment extends CustomChildFragment implements IFab,
        HolderClickObserver, ColorStatusFunctions {

    private BookmarksViewModel bookmarksViewModel;
    private RecyclerView rvBookmarks;
    private FloatingActionButton fabScrollToTop;

    private Toolbar toolbar;

    private RecyclerView.LayoutManager layoutManager;
    private FeedScrollListener scrollListener;
    private FeedScrollListener.OnVisibleItemListener visibleItemListener;

    private OnItemClickListener.Default deleteClick;

    private BookmarksAdapter bookmarksAdapter;

    private Consumer<Map<Integer, Boolean>> settingsListener;

    private int fabRealHeight;
    private boolean isDeleting;
    private boolean isNeedRestoreLayoutState;

    private final String RECYCLER_STATE_KEY = "BookmarksRecyclerState";
    public static final String TAG = "BookmarksFragment";

    /**
     * The listeners are built once per instance and reused by every view the fragment creates;
     * they read bookmarksViewModel lazily, so they must only fire after onCreate has set it.
     */
    public BookmarksFragment() {
        layoutManager = null;
        visibleItemListener = position -> {
            if (PreferenceManager.getInstance().isColorStatus()) {
                setStatusBarColor(position);
            }
        };
        // The click is ignored unless its position lies inside the currently loaded list, so a
        // stale click on a removed row does nothing.
        deleteClick = (position, view) -> {
            if (position >= 0 && position < bookmarksViewModel.getBookmarks().getValue().size()) {
                deleteBookmark(position);
            }
        };
        // Each entry of the changed-settings map carries a setting key and its new checked state,
        // and each entry is applied separately by settings().
        settingsListener = changedSettings -> {
            if (!changedSettings.isEmpty()) {
                for (int settingKey : changedSettings.keySet()) {
                    boolean isChecked = changedSettings.get(settingKey);
                    settings(settingKey, isChecked);
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again after a configuration change, so
        // fabRealHeight, isDeleting and the listeners keep their values while onCreateView runs
        // again.
        setRetainInstance(true);

        // The model is scoped to the activity, so the bookmarks LiveData and its composite
        // disposable are shared and outlive this fragment's views.
        bookmarksViewModel = ViewModelProviders.of(getActivity()).get(BookmarksViewModel.class);
        fabRealHeight = 0;
        isDeleting = false;
        isNeedRestoreLayoutState = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        initAppBar(rootView);
        initToolbar(rootView);
        initSocialsView(rootView);
        // This must run before initFabScrollToTop, which reads scrollListener on a recreated view.
        initRecyclerView(rootView, savedInstanceState);
        initFabScrollToTop(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The settings subscription goes into the view model's disposable, so its lifetime follows
        // the view model rather than this view.
        bookmarksViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSettingsChanges(settingsListener));
        observeBookmarksViewModel(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered as the color-status handler for the bookmarks page only
        // between onStart and onStop.
        getMainFunctions().setColorStatusListener(this, MainFragment.BOOKMARKS_PAGE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainFunctions().setColorStatusListener(null, MainFragment.BOOKMARKS_PAGE);
    }

    /**
     * Views are released here because the retained fragment outlives them; the observer and
     * background work check bookmarksAdapter for null for this reason.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollListener.onDestroy();

        toolbar = null;
        layoutManager = null;
        rvBookmarks = null;
        fabScrollToTop = null;
        bookmarksAdapter = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the layout manager's state is saved here; it is applied again after the first list
        // arrives, in observeBookmarksViewModel.
        if (layoutManager != null) outState.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
        scrollListener.onSaveState(outState);
    }

    @Override
    public String getFragmentTagName() {
        return TAG;
    }

    @Override
    public BaseViewModel getViewModel() {
        return bookmarksViewModel;
    }

    private void initAppBar(View rootView) {
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBar);
        appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
    }


    private void initToolbar(View rootView) {
        View toolbarElevation = rootView.findViewById(R.id.toolbarElevation);
        toolbar = rootView.findViewById(R.id.toolbar);
        getMainFunctions().initToolbarElevation(toolbarElevation);
        getBaseFunctions().setBackBtnVisible(false);
    }

    /**
     * The bar is tinted only when the position is inside the list, this fragment and the bookmarks
     * page are current, and the device runs Lollipop or later. The color comes from the item's
     * social type. If a light status bar is enabled and currently shown, it is switched to dark.
     */
    public void setStatusBarColor(int position) {
        if (position != RecyclerView.NO_POSITION && position < bookmarksViewModel.getBookmarks().getValue().size()) {
            if (getMainFunctions().isCurrentFragment() && getMainFunctions().getCurrentPage() == MainFragment.BOOKMARKS_PAGE
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int color = SocialResources.getSocialColorForStatus(bookmarksViewModel.getBookmarks().getValue().get(position).getSocialType());
                getBaseFunctions().setStatusBarColor(color, true);
                if (getBaseFunctions().isLightStatusBar() && getBaseFunctions().isCurrentLightStatusBar()) {
                    getBaseFunctions().setStatusBarDark();
                }
            }
        }
    }

    private void initSocialsView(View rootView) {
        ImageView ivSocials = rootView.findViewById(R.id.ivSocials);
        ivSocials.setOnClickListener(getMainFunctions().getSocialsClick());
    }

    /**
     * Returns true only when the list has items, after tinting the bar for the first visible row,
     * so the caller knows whether a color was set.
     */
    @Override
    public boolean initStatusBarColor() {
        boolean isColorSet = false;
        if (bookmarksViewModel.getBookmarks().getValue() != null && bookmarksViewModel.getBookmarks().getValue().size() > 0) {
            setStatusBarColor(ListUtils.findFirstVisibleItemPosition(layoutManager));
            isColorSet = true;
        }
        return isColorSet;
    }

    private void initEmptyView(EmptyListView emptyView, View backgroundView) {
        // The second argument tells the empty view whether the list already has items when the
        // view is built.
        emptyView.setBackgroundView(backgroundView, bookmarksViewModel.getBookmarks().getValue() != null &&
                !bookmarksViewModel.getBookmarks().getValue().isEmpty());
    }

    private void initFabScrollToTop(View rootView) {
        fabScrollToTop = rootView.findViewById(R.id.fabScrollToTop);

        // The button is hidden by placing it its own height above the top. On first creation that
        // height is read from resources. On a recreated view with the listener still in the hidden
        // state, the offset is applied again.
        if (fabRealHeight == 0) {
            fabRealHeight = getResources().getDimensionPixelSize(R.dimen.feed_fab_complex_size);
            fabScrollToTop.setY(-fabRealHeight);
        } else {
            if (scrollListener.isFabHidden() && fabScrollToTop.getY() != -fabRealHeight)
                fabScrollToTop.setY(-fabRealHeight);
        }

        fabScrollToTop.setOnClickListener(v -> {
            v.post(() -> {
                // jump close to the top first so the smooth scroll stays short
                if (ListUtils.findFirstVisibleItemPosition(layoutManager) > 5)
                    ((CustomLinearLayoutManager) layoutManager).scrollToPosition(5);
                rvBookmarks.smoothScrollToPosition(0);
            });
        });
    }

    @Override
    public void showFabScrollToTop() {
        // Showing animates the button back to offset 0, and hiding animates it to minus its
        // height, which matches the starting offset set in initFabScrollToTop.
        AnimatorUtils.translationY(fabScrollToTop, 0, 200);
    }

    @Override
    public void hideFabScrollToTop() {
        AnimatorUtils.translationY(fabScrollToTop, -fabRealHeight, 200);
    }

    private FeedScrollListener initScrollListener(@Nullable Bundle savedInstanceState) {
        scrollListener = new FeedScrollListener(null, 6);
        scrollListener.setiFab(this);
        // Whether scroll-to-top is enabled starts from the stored preference; the SHOW_TO_TOP
        // setting can change it later through settings().
        scrollListener.setScrollToTopVisible(PreferenceManager.getInstance().isShowTop());
        scrollListener.setVisibleItemListener(visibleItemListener);
        if (savedInstanceState != null) {
            scrollListener.onRestoreState(savedInstanceState);
        }
        return scrollListener;
    }

    private void initRecyclerView(View rootView, final Bundle savedInstanceState) {
        rvBookmarks = rootView.findViewById(R.id.rvBookmarks);
        EmptyListView emptyView = rootView.findViewById(R.id.emptyView);
        initEmptyView(emptyView, rootView.findViewById(R.id.backgroundView));

        rvBookmarks.setLayoutManager(setLinearLayout());
        rvBookmarks.addOnScrollListener(initScrollListener(savedInstanceState));
        // The restore is deferred until the first list has been submitted, so the saved scroll
        // position is applied once rows exist.
        isNeedRestoreLayoutState = savedInstanceState != null;

        rvBookmarks.setLayoutAnimation(null);
        // The empty view is passed as a lambda that returns it, so the adapter can toggle it from
        // getItemCount.
        bookmarksAdapter = new BookmarksAdapter(() -> emptyView, this, deleteClick, Glide.with(getContext()));
        rvBookmarks.setHasFixedSize(true);
        rvBookmarks.setAdapter(bookmarksAdapter);
    }

    private RecyclerView.LayoutManager setLinearLayout() {
        layoutManager = new CustomLinearLayoutManager(getActivity().getApplicationContext()) {
            @Override
            public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsAdded(recyclerView, positionStart, itemCount);
                if (ListUtils.findFirstVisibleItemPosition(recyclerView.getLayoutManager()) > 0)
                    scrollListener.showFabScroll();
            }
        };
        return layoutManager;
    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder viewHolder) {
        // The layout position is used to look up the item in the current paged list, and the
        // detail screen opens only for a position inside that list.
        int position = viewHolder.getLayoutPosition();
        if (bookmarksViewModel.getBookmarks().getValue() != null &&
                position >= 0 && position < bookmarksViewModel.getBookmarks().getValue().size()) {
            getBaseFunctions().openDetailedFeedFragment(true,
                    bookmarksViewModel.getBookmarks().getValue().get(position));
        }
    }

    @Override
    public boolean onHolderLongClick(RecyclerView.ViewHolder viewHolder) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }


    private void settings(int settingKey, boolean isChecked) {
        switch (settingKey) {
            // A text-size change rebinds every row. SHOW_TO_TOP updates the listener's button
            // visibility, and any other key is ignored.
            case SettingsViewModel.TEXT_SIZE:
                bookmarksAdapter.notifyDataSetChanged();
                break;
            case SettingsViewModel.SHOW_TO_TOP:
                scrollListener.scrollToTopVisibilityChanged(isChecked);
                break;
        }
    }

    private void observeBookmarksViewModel(final Bundle savedInstanceState) {
        // The observer is tied to the view lifecycle, so it stops with each destroyed view and is
        // attached again for the next one.
        bookmarksViewModel.getBookmarks().observe(getViewLifecycleOwner(), bookmarks -> {
            if (bookmarks != null) {
                bookmarksViewModel.getCompositeDisposable().add(
                        Observable.just(bookmarks)
                                .map(feedItems -> {
                                    // The adapter is copied to a local because this code runs on
                                    // an io thread while onDestroyView may set the field to null
                                    // on the main thread.
                                    BookmarksAdapter adapter = bookmarksAdapter;
                                    if (adapter != null) {
                                        adapter.cacheViews(getContext(), feedItems);
                                    }
                                    return feedItems;
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(feedItems -> {
                                    if (bookmarksAdapter != null) bookmarksAdapter.submitList(feedItems);
                                    // The flag is cleared before restoring, so the saved state is
                                    // applied only on the first emission and later lists keep the
                                    // user's scroll position.
                                    if (isNeedRestoreLayoutState) {
                                        isNeedRestoreLayoutState = false;
                                        layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(RECYCLER_STATE_KEY));
                                    }
                                })
                );
            }
        });
    }

    private void deleteBookmark(int position) {
        // isDeleting lets only one deletion run at a time: the flag is set before the call, and
        // doFinally clears it when the Single succeeds or fails.
        if (bookmarksViewModel.getBookmarks().getValue() != null && !isDeleting &&
                position >= 0 && position < bookmarksViewModel.getBookmarks().getValue().size()) {
            isDeleting = true;
            bookmarksViewModel.deleteBookmark(position)
                    .doFinally(() -> isDeleting = false)
                    .subscribe();
        }
    }
}
