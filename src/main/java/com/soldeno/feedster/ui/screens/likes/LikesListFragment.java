/*
 * Shows the users who liked an object in a swipe-to-refresh list that loads further pages on
 * scroll. The arguments from newInstance are copied into LikesViewModel in onCreate. When the
 * fragment is selected, the view model starts the socials manager, and the LiveData flag it then
 * sets triggers the first refresh. Each result is appended to, or on refresh replaces, the view
 * model's list, which the adapter shares, and the matching notify call follows. Regaining
 * connectivity and pulling down can also start a refresh, and every subscription is held in the
 * view model's composite disposable.
 */
package com.soldeno.feedster.ui.screens.likes;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class LikesListFragment extends CustomFragment {

    public static final String TAG = "LikesListFragment";

    private static final String LIKES_OBJECT_ID = "LikesObjectId";
    private static final String LIKES_USER_ID = "LikesUserId";
    private static final String SOCIAL_TYPE = "SocialType";

    public static final int TOP_POSITION = 0;

    private LikesViewModel likesViewModel;

    private SwipeRefreshLayout swipeRefreshLayout;

    private FeedScrollListener scrollListener;

    private RecyclerView rvLikes;

    private LikesAdapter likesAdapter;

    public static LikesListFragment newInstance(String likesObjectId, String likesUserId, int socialType) {

        Bundle args = new Bundle();

        args.putString(LIKES_OBJECT_ID, likesObjectId);
        args.putString(LIKES_USER_ID, likesUserId);
        args.putInt(SOCIAL_TYPE, socialType);

        LikesListFragment fragment = new LikesListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, and the view model is scoped to it
        // through ViewModelProviders.of(this), so the loaded list survives rotation.
        setRetainInstance(true);

        String likesObjectId = getArguments().getString(LIKES_OBJECT_ID);
        String likesUserId = getArguments().getString(LIKES_USER_ID);
        int socialType = getArguments().getInt(SOCIAL_TYPE);

        // These values are read back synchronously by initToolbar, initRecyclerView and every
        // load, so they must be set here before any view is built.
        likesViewModel = ViewModelProviders.of(this).get(LikesViewModel.class);
        likesViewModel.getLikesObjectId().setValue(likesObjectId);
        likesViewModel.getLikesUserId().setValue(likesUserId);
        likesViewModel.getSocialType().setValue(socialType);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_likes_list, container, false);

        // Must run before initToolbar, which sets the colours of swipeRefreshLayout and would hit
        // null otherwise.
        initSwipeRefreshLayout(rootView);
        initToolbar(rootView);

        initRecyclerView(rootView, savedInstanceState);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // These subscriptions belong to the view model's composite disposable, not to the view.
        likesViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnInternetChanges(internetListener));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            likesViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }

        observeLikesViewModel();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes likesLoaded update only the list once the view is gone.
        // Clearing swipeRefreshLayout makes pending posted indicator changes do nothing.
        scrollListener.onDestroy();
        swipeRefreshLayout = null;
        likesAdapter = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The listener's state is saved here and handed back in initScrollListener when the view
        // is recreated.
        scrollListener.onSaveState(outState);
    }

    @Override
    public BaseViewModel getViewModel() { return likesViewModel; }

    @Override
    public void onFragmentSelected() {
        // Runs on every selection, and each successful init sets the flag that
        // observeLikesViewModel turns into a refresh.
        likesViewModel.initSocialsManager();
    }

    private void initToolbar(View rootView) {

        View toolbarElevationView = rootView.findViewById(R.id.toolbarElevation);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        initToolbarElevation(toolbarElevationView);

        int socialColor = SocialUtils.getSocialColor(likesViewModel.getSocialType().getValue(), getContext());

        // The theme's title and primary colours are used only when the theme is both dark and
        // simplified. Otherwise the title is white on the network colour.
        if (ThemeUtils.getBooleanFromTheme(getContext(), R.attr.dark)
                && ThemeUtils.getBooleanFromTheme(getContext(), R.attr.simplified)) {
            initToolbar(toolbar, ThemeUtils.getColorFromTheme(getContext(), R.attr.toolbarTitleColor),
                    R.string.likes_list_title_text, R.drawable.ic_back_white,
                    ThemeUtils.getColorFromTheme(getContext(), R.attr.colorPrimaryDetailed), backClick);
        } else {
            initToolbar(toolbar, Color.WHITE, R.string.likes_list_title_text, R.drawable.ic_back_white, socialColor, backClick);
        }

        swipeRefreshLayout.setColorSchemeColors(socialColor);

    }

    private void initSwipeRefreshLayout(View rootView) {

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        if (PreferenceManager.getInstance().getCurrentTheme() != ThemeUtils.THEME_BASE) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight));
        }

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

    }

    private void setRefreshingIndicator(boolean isRefreshing) {
        // Posting defers the change to the view's message queue. By then onDestroyView may have
        // cleared the field, hence the null check inside.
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

    private void initRecyclerView(View rootView, Bundle savedInstanceState) {

        rvLikes = rootView.findViewById(R.id.rvLikes);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        rvLikes.setLayoutManager(layoutManager);

        // The adapter gets the view model's own list object, so changes made in likesLoaded are
        // exactly what it displays.
        likesAdapter = new LikesAdapter(likesViewModel.getLikeItems().getValue(), likesViewModel.getSocialType().getValue(), Glide.with(getContext()));

        rvLikes.setAdapter(likesAdapter);
        rvLikes.addOnScrollListener(initScrollListener(savedInstanceState));

    }

    public void likesLoaded(List<LikeItem> likeItems, boolean refresh) {

        // An empty page leaves both the list and the adapter untouched.
        if (!likeItems.isEmpty()) {

            // Read before any clear so an append inserts after the old end. For example, 30 items
            // plus 15 new ones gives notifyItemRangeInserted(30, 15).
            int oldSize = likesViewModel.getLikeItems().getValue().size();

            if (refresh) {

                likesViewModel.getLikeItems().getValue().clear();

            }

            likesViewModel.getLikeItems().getValue().addAll(likeItems);

            // Without a view the list is still updated, so a recreated adapter starts from the
            // full data.
            if (likesAdapter == null) {
                return;
            }

            if (refresh) {

                likesAdapter.notifyDataSetChanged();

            } else {

                likesAdapter.notifyItemRangeInserted(oldSize, likeItems.size());

            }

        }

    }

    /**
     * Drops the manager's paging info for this network when leaving the screen.
     */
    private void onBackProcessing() {
        likesViewModel.destroyLikesLoadingInfo();
    }

    @Override
    public void onBackPressed() {
        onBackProcessing();
    }

    private void observeLikesViewModel() {

        likesViewModel.getRefreshingIndicator().observe(getViewLifecycleOwner(), this::setRefreshingIndicator);

        // Runs each time the manager reports initialised, and again when a new view starts
        // observing while the flag is already set.
        likesViewModel.getSocialsManagerInitialized().observe(getViewLifecycleOwner(),
                aBoolean -> refreshFeed());

    }

    public void refreshFeed() {
        // A refresh resets paging, shows the spinner and replaces the whole list with the first
        // page.
        likesViewModel.setDisposableLikes(likesViewModel.refreshLikes(true).subscribe(userItems -> likesLoaded(userItems, true)));
    }

    public void loadLikes() {
        // Fetches the next page and appends it.
        likesViewModel.setDisposableLikes(likesViewModel.loadLikes(false).subscribe(userItems -> likesLoaded(userItems, false)));
    }

    private View.OnClickListener backClick = view -> getBaseFunctions().backFragment();

    private Consumer<Boolean> internetListener = internetState -> {

        // Regaining connectivity reloads only an empty list, and only once the manager exists. Any
        // other state change just hides the spinner, if a view exists.
        if (internetState && likesViewModel.getLikeItems().getValue().size() == 0 && likesViewModel.isSocialManagerInitialized()) {
            refreshFeed();
        } else if (getView() != null) {
            likesViewModel.getRefreshingIndicator().setValue(false);
        }

    };

    private Consumer<ViewTranslationInfo> snackbarTranslationConsumer = viewTranslationInfo -> {
        float translation = getSnackbarOffset(viewTranslationInfo);
        // Subtracts the snackbar offset from the current bottom padding. An offset of -48 on
        // padding 0 gives padding 48.
        int newPadding = (int) (rvLikes.getPaddingBottom() - translation);
        rvLikes.setPadding(rvLikes.getPaddingLeft(), rvLikes.getPaddingTop(), rvLikes.getPaddingRight(), newPadding);
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        // With no connection, or no socials manager yet, the pull is cancelled by clearing the
        // indicator.
        if (ConnectivityReceiver.IsLastStateConnected() && likesViewModel.isSocialManagerInitialized()) {
            refreshFeed();
        } else {
            likesViewModel.getRefreshingIndicator().setValue(false);
        }
    };

    /**
     * Returns whether a load was started. None starts before the manager exists or while a
     * previous load's subscription is still live.
     */
    private FeedScrollListener.OnLoadListener loadListener = () -> {
        boolean allowed = likesViewModel.isSocialManagerInitialized() && !likesViewModel.isLikesLoading();
        if (allowed) loadLikes();
        return allowed;
    };

    @Override
    public String getFragmentTagName() {
        return TAG;
    }

}
