/*
 * Shows a paged list of likes for one object on one social network, fed by a SocialsManager that
 * arrives asynchronously. newInstance packs the object id, user id and social type into arguments,
 * which onCreate reads back. onFragmentSelected hands this fragment, as an ISocial, to
 * SocialsManager.init; socialsInitialized then stores the manager and starts the first load.
 * Results arrive in likesLoaded, which fills the list shared with LikesAdapter, and
 * likesLoadingEnded hides the spinner. Later loads come from the scroll listener, pull-to-refresh
 * and regained connectivity.
 */
package com.soldeno.feedster.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.adapters.LikesAdapter;
import com.soldeno.feedster.items.LikeItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsManager;
import com.soldeno.feedster.models.CustomFragment;
import com.soldeno.feedster.socials.ISocial;
import com.soldeno.feedster.socials.SocialsApi;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class LikesListFragment extends CustomFragment implements ISocial, SocialsApi.ILike {

    public static final String TAG = "LikesListFragment";
    public static final int TOP_POSITION = 0;

    private static final String LIKES_OBJECT_ID = "LikesObjectId";
    private static final String LIKES_USER_ID = "LikesUserId";
    private static final String SOCIAL_TYPE = "SocialType";

    /**
     * Null until socialsInitialized runs; every load path checks it, so nothing is requested
     * before then.
     */
    private SocialsManager socialsManager;

    private Disposable disposableInternet;

    private String likesObjectId, likesUserId;
    /**
     * Shared by reference with LikesAdapter, so likesLoaded only has to change this list and then
     * notify the adapter.
     */
    private ArrayList<LikeItem> likeItems;

    private int socialType;

    private FeedScrollListener scrollListener;

    private LikesAdapter likesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static LikesListFragment newInstance(String likedObjectId, String likedUserId, int socialType) {
        Bundle args = new Bundle();
        args.putString(LIKES_OBJECT_ID, likedObjectId);
        args.putString(LIKES_USER_ID, likedUserId);
        args.putInt(SOCIAL_TYPE, socialType);

        LikesListFragment fragment = new LikesListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once for a retained fragment, so likeItems and socialsManager outlive view
        // recreation while the views are rebuilt.
        setRetainInstance(true);

        likesObjectId = getArguments().getString(LIKES_OBJECT_ID);
        likesUserId = getArguments().getString(LIKES_USER_ID);
        socialType = getArguments().getInt(SOCIAL_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likes_list, container, false);
        // Must run before initToolbar, which calls swipeRefreshLayout.setColorSchemeColors and
        // needs the field already set.
        initSwipeRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout));
        initToolbar(view.findViewById(R.id.toolbarElevation), (Toolbar) view.findViewById(R.id.toolbar));
        initRecyclerView((RecyclerView) view.findViewById(R.id.rvLikes), savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        disposableInternet = getBaseFunctions().subscribeOnInternetChanges(internetListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the in-flight likes request along with the connectivity subscription, so neither
        // delivers results while the fragment is stopped.
        RxUtils.dispose(disposableInternet);
        if (socialsManager != null) {
            RxUtils.dispose(socialsManager.getDisposableGetLikes());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollListener.onDestroy();
        likesAdapter = null;
        // With the field null, a runnable already posted by setRefreshingIndicator does nothing.
        swipeRefreshLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socialsManager != null) {
            // Clears the manager's loading state for this social type, the same reset that
            // pull-to-refresh does before reloading.
            socialsManager.destroyLikesLoadingInfo(socialType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initScrollListener when the view is rebuilt, so paging resumes where it
        // stopped.
        scrollListener.onSaveState(outState);
    }

    @Override
    public void onFragmentSelected() {
        // Runs initialization only once; later selections do nothing. The spinner is shown only
        // when online, because socialsInitialized loads only then.
        if (socialsManager == null) {
            if (ConnectivityReceiver.IsLastStateConnected()) {
                setRefreshingIndicator(true);
            }

            SocialsManager.init(this);
        }
    }

    private void initToolbar(View toolbarElevation, Toolbar toolbar) {
        initToolbarElevation(toolbarElevation);

        int socialColor = SocialUtils.getSocialColor(socialType, getContext());

        initToolbar(toolbar, Color.WHITE, R.string.likes_list_title_text, R.drawable.ic_back_white, socialColor, backClick);
        swipeRefreshLayout.setColorSchemeColors(socialColor);
    }

    private void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Theme 0 keeps the default spinner background; other themes use the theme's
        // cardColorLight.
        if (PreferenceManager.getInstance().getCurrentTheme() != 0) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                    ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight));
        }
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private void setRefreshingIndicator(boolean isRefreshing) {
        // The runnable reads the field again when it runs, so a view destroyed in between is
        // skipped by the null check.
        swipeRefreshLayout.post(() -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    private FeedScrollListener initScrollListener(Bundle savedInstanceState) {
        scrollListener = new FeedScrollListener(loadListener, 15);
        if (savedInstanceState != null) {
            scrollListener.onRestoreState(savedInstanceState);
        }

        return scrollListener;
    }

    private void initRecyclerView(RecyclerView rvLikes, Bundle savedInstanceState) {
        // Created only once per retained instance, so a rebuilt adapter shows the items already
        // loaded.
        if (likeItems == null) {
            likeItems = new ArrayList<>();
        }

        rvLikes.setLayoutManager(new CustomLinearLayoutManager(getActivity().getApplicationContext()));

        likesAdapter = new LikesAdapter(likeItems, socialType, Glide.with(this));
        rvLikes.setAdapter(likesAdapter);
        rvLikes.addOnScrollListener(initScrollListener(savedInstanceState));
    }

    private Toolbar.OnClickListener backClick = (view) -> getBaseFunctions().backFragment();

    /**
     * Returns true only if a page request was started; it returns false without a manager, during
     * a load in progress, or when offline. It passes isClearAll false, so results are appended.
     */
    private FeedScrollListener.OnLoadListener loadListener = () -> {
        boolean isLoadingStarted = false;
        if (socialsManager != null && !socialsManager.isLikesLoading() && ConnectivityReceiver.IsLastStateConnected()) {
            socialsManager.getLikesListAsync(socialType, likesObjectId, likesUserId, false, this);
            isLoadingStarted = true;
        }

        return isLoadingStarted;
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        if (socialsManager != null && ConnectivityReceiver.IsLastStateConnected()) {
            setRefreshingIndicator(true);
            // Resets paging first, so the clearing reload starts from the first page again.
            socialsManager.destroyLikesLoadingInfo(socialType);
            socialsManager.getLikesListAsync(socialType, likesObjectId, likesUserId, true, this);
        } else {
            // Stops the spinner the swipe gesture started, since no load will end it.
            setRefreshingIndicator(false);
        }
    };

    private Consumer<Boolean> internetListener = (isConnected) -> {
        // Reloads on reconnect only when the list is still empty; a list holding 20 items is left
        // as is.
        if (isConnected && likeItems != null && likeItems.size() == 0 && socialsManager != null) {
            setRefreshingIndicator(true);
            socialsManager.getLikesListAsync(socialType, likesObjectId, likesUserId, true, this);
        } else if (getView() != null) {
            setRefreshingIndicator(false);
        }
    };

    @Override
    public void socialsInitialized(SocialsManager socialsManager) {
        this.socialsManager = socialsManager;
        // When offline, the first load is left to internetListener, which loads once connected if
        // the list is empty.
        if (ConnectivityReceiver.IsLastStateConnected()) {
            socialsManager.getLikesListAsync(socialType, likesObjectId, likesUserId, true, this);
        }
    }

    @Override
    public void likesLoaded(ArrayList<LikeItem> likeItems, boolean isClearAll) {
        // An empty page changes nothing, even for a clearing load, so a refresh that returns no
        // likes keeps the old items.
        if (!likeItems.isEmpty()) {
            // Captured before clear; here likeItems.size() in the insert call means the incoming
            // page. Example: 30 old items plus a page of 15 gives notifyItemRangeInserted(30, 15).
            int oldSize = this.likeItems.size();
            if (isClearAll) {
                this.likeItems.clear();
            }
            this.likeItems.addAll(likeItems);

            if (isClearAll) {
                likesAdapter.notifyDataSetChanged();
            } else {
                likesAdapter.notifyItemRangeInserted(oldSize, likeItems.size());
            }
        }
    }

    @Override
    public void likesLoadingEnded() {
        // Hides the spinner that was started by selection, refresh or reconnect.
        setRefreshingIndicator(false);
    }
}
