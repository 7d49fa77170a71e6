/*
 * Shows the news feed as a tabbed pager built from the socials manager's added socials, with an
 * extra combined page placed first when more than one social exists, plus filter and socials
 * buttons and an empty-state view. onCreateView builds the views, and onViewCreated subscribes to
 * social changes, settings changes and snackbar translations through the activity-scoped view
 * model's composite disposable. It also observes LiveData events that trigger ad updates,
 * permission requests and auth intents. currentPagePos tracks which child page is flagged as
 * current, with -1 meaning none, and it drives the status bar color refresh. Permission and
 * activity results come back under request codes 1 and 3 and then update social state or refresh
 * the feed.
 */
package com.soldeno.feedster.ui.screens.main.news_feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.soldeno.feedster.AdsManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.SocialChangingInfo;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.functionional_logic.FeedFunctions;
import com.soldeno.feedster.functionional_logic.MainFragmentFunctions;
import com.soldeno.feedster.ui.custom.CustomChildFragment;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.main.MainFragment;
import com.soldeno.feedster.ui.screens.main.news_feed.filter.FiltersAdapter;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.FragmentUtilsKt;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.ViewUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * It implements the three callback interfaces so the parent can reach it for feed updates and
 * status bar color. It registers itself for feed updates in onCreate and for color while started.
 */
public class NewsFeedFragment extends CustomChildFragment implements MainFragmentFunctions, FeedFunctions, ColorStatusFunctions {
    public static final String TAG = "NewsFeedFragment";
    /**
     * This is the Bundle key under which onSaveInstanceState stores the pager page, and
     * initViewPager reads it back.
     */
    private final String NEWS_FEED_PAGER_POSITION = "NewsFeedPagerPosition";

    private Toolbar toolbar;
    private ImageView ivSocials;
    private ImageView ivFilters;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NewsFeedAdapter vpAdapter;
    private EmptyListView emptyView;
    private FloatingActionButton fabAdd;
    private NewsFeedViewModel newsFeedViewModel;
    private FiltersAdapter filtersAdapter;

    /**
     * Holds the index of the page flagged as current, or -1 when none is. It is set to -1 on
     * creation and on every socials change, so the next settled scroll picks and flags a page
     * again.
     */
    private int currentPagePos;

    /**
     * Holds the pending delayed tooltip task, so that it can be cancelled when it is rescheduled
     * or when the view is destroyed.
     */
    private Disposable hintsDisposable;


    public NewsFeedFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as currentPagePos across configuration changes,
        // while onDestroyView still drops the view references.
        setRetainInstance(true);

        // Registers this fragment as the feed callback target, so that feedUpdated calls from the
        // parent are forwarded to the visible pager page.
        getMainFunctions().setFeedFunctions(this);

        // Scoping the view model to the activity lets other fragments of the same activity share
        // it, and lets its composite disposable outlive this fragment's view.
        newsFeedViewModel = ViewModelProviders.of(getActivity()).get(NewsFeedViewModel.class);

        currentPagePos = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViewPager must run before initTab, because setupWithViewPager reads the viewPager
        // field that initViewPager assigns.
        View mainView = inflater.inflate(R.layout.fragment_news_feed, container, false);

        initAppBar(mainView);
        initToolbar(mainView);
        initFiltersView(mainView);
        initSocialsView(mainView);
        initFabAdd(mainView, savedInstanceState);
        initEmptyView(mainView);
        initViewPager(mainView, savedInstanceState);
        initTab(mainView);

        return mainView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The socials manager is initialized before the subscriptions and LiveData observers below
        // are added.
        newsFeedViewModel.initSocialsManager();

        // These subscriptions are added to the view model's composite disposable, so their
        // lifetime follows the view model rather than this view.
        newsFeedViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSocialsChangingResult(socialChangingListener));

        newsFeedViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSettingsChanges(settingsListener));

        // The snackbar offset is applied to fabAdd only on Lollipop and newer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newsFeedViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }

        // The observers are bound to getViewLifecycleOwner, so they stop when this view is
        // destroyed and are added again for each new view.
        subscribeToLiveData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //hints are shown with a delay of two seconds
        if(hintsDisposable != null) {
            hintsDisposable.dispose();
        }
        // Any pending task is disposed first, so a repeated onActivityCreated never leaves two
        // tooltip tasks queued. The task runs on the main thread because it reads views and shows
        // a tooltip.
        hintsDisposable = AndroidSchedulers.mainThread().scheduleDirect(() -> {
            initHintsVisibility();
        }, 2, TimeUnit.SECONDS);

    }

   @Override
    public void onStart() {
        super.onStart();

        // The fragment receives status bar color calls only while it is started; onStop clears the
        // same FEED_PAGE slot by passing null.
        getMainFunctions().setColorStatusListener(this, MainFragment.FEED_PAGE);
    }

    @Override
    public void onStop() {
        super.onStop();

        getMainFunctions().setColorStatusListener(null, MainFragment.FEED_PAGE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the page that is actually visible, not currentPagePos, which may still be -1.
        outState.putInt(NEWS_FEED_PAGER_POSITION, viewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        // The delayed tooltip task is cancelled before the view fields are set to null, because
        // initHintsVisibility reads ivSocials when it picks the categories hint.
        if(hintsDisposable != null) {
            hintsDisposable.dispose();
            hintsDisposable = null;
        }

        ivFilters = null;
        ivSocials = null;
        toolbar = null;
        viewPager = null;
        vpAdapter = null;
        tabLayout = null;
        emptyView = null;
        filtersAdapter = null;

        super.onDestroyView();
    }

    @Override
    protected BaseViewModel getViewModel() {
        return newsFeedViewModel;
    }

    @Override
    public void onChildFragmentSelected() {
        super.onChildFragmentSelected();

        // Emits false (not hidden) on the view model's subject, and onChildFragmentHidden emits
        // true on the same subject.
        newsFeedViewModel.getOnChildFragmentHiddenListener().onNext(false);
    }

    @Override
    public void onChildFragmentHidden() {
        super.onChildFragmentHidden();

        newsFeedViewModel.getOnChildFragmentHiddenListener().onNext(true);
    }


    /**
     * Shows at most one tooltip per call, at most once a day, choosing from a fixed priority chain
     * of hints. Every branch clears its own show flag, so a hint that is reached, whether shown or
     * skipped, is not offered again.
     */
    private void initHintsVisibility() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();

        long lastShowingTime = preferenceManager.getLastShowingTooltipDate();
        Calendar calendar = Calendar.getInstance();
        //this sets to show tutorial not early than one day after last showing
        if(lastShowingTime != -1 && lastShowingTime > (calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(1))) {
            return;
        }

        //this restricts hint about auto cache if it is enabled
        //and restricts hint about theme timer if it is enabled

        //no hints are shown while usage days count is one or less

        String tutorialKey;
        View viewForTooltip = null;

        // A usage count of 0 or 1 returns here, before any show flag is consumed, so every hint is
        // still available later.
        if(preferenceManager.getUsageDaysCount() <= 1) {
            return;
        }
        else if(!ConnectivityReceiver.IsLastStateConnected() && preferenceManager.isShowAutoCacheTooltip()) {
            preferenceManager.setShowAutoCacheTooltip(false);

            if(preferenceManager.isAutoCache()) {
                return;
            }

            tutorialKey = String.format(getString(R.string.tutorial_cache_no_internet), getString(R.string.settings_cache_timer_title));

            viewForTooltip = getMainFunctions().getSettingsView();

        }
        else if(calendar.get(Calendar.HOUR_OF_DAY) >= 20 && preferenceManager.isShowThemeTimerTooltip()) {
            preferenceManager.setShowThemeTimerTooltip(false);

            if(preferenceManager.isTimerEnabled()){
                return;
            }

            tutorialKey = String.format(getString(R.string.tutorial_theme_timer), getString(R.string.settings_theme_timer_title));

            viewForTooltip = getMainFunctions().getSettingsView();

        }
        else if(preferenceManager.isShowCustomizationTooltip()) {
            // Unlike the branches above, the customization and categories hints have no skip
            // condition, so reaching them always shows a tooltip.
            tutorialKey = getString(R.string.tutorial_customization);

            viewForTooltip = getMainFunctions().getSettingsView();

            preferenceManager.setShowCustomizationTooltip(false);
        }
        else if(preferenceManager.isShowCategoriesTooltip()) {
            tutorialKey = String.format(getString(R.string.tutorial_categories), getString(R.string.socials_youtube_name),
                    getString(R.string.socials_instagram_name), getString(R.string.socials_reddit_name));

            // Only the categories hint points at the socials button; every other hint is anchored
            // to the settings view supplied by the parent.
            viewForTooltip = ivSocials;

            preferenceManager.setShowCategoriesTooltip(false);
        }
        else if(preferenceManager.isShowFeedStylesTooltip()) {
            preferenceManager.setShowFeedStylesTooltip(false);

            // The feed style hint is dropped when the feed list view setting is anything other
            // than 0.
            if(preferenceManager.getFeedListView() != 0) {
                return;
            }

            tutorialKey = String.format(getString(R.string.tutorial_news_feed_style), getString(R.string.settings_feed_type_title));

            viewForTooltip = getMainFunctions().getSettingsView();

        }
        else if(preferenceManager.isShowWidgetTooltip()) {
            preferenceManager.setShowWidgetTooltip(false);

            // The widget hint is dropped when the widget update interval differs from the default.
            if(preferenceManager.getWidgetUpdateMillisInterval() != SettingsViewModel.DEFAULT_WIDGET_UPDATE_INTERVAL) {
                return;
            }

            tutorialKey = getString(R.string.tutorial_widget);

            viewForTooltip = getMainFunctions().getSettingsView();

        }
        else {
            //no hint left to show
            return;
        }

        SpannableString spannable = new SpannableString(tutorialKey);
        // The text up to the first newline is bolded as a title. Each tutorial string therefore
        // needs a newline, because indexOf would return -1 and setSpan rejects an end before the
        // start.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, tutorialKey.indexOf("\n"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        Tooltip.getInstance().show(getActivity(), viewForTooltip, spannable);

        // The date is saved only when a tooltip is actually shown, so the early returns above do
        // not restart the one-day wait.
        preferenceManager.setLastShowingTooltipDate(calendar.getTimeInMillis());
    }

    private void initAppBar(View mainView) {
        AppBarLayout appBar = mainView.findViewById(R.id.appBar);
        ViewUtils.enableTransition(appBar);
        // Top padding equal to the status bar height keeps the app bar content below the status
        // bar.
        appBar.setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    private void initToolbar(View mainView) {
        View toolbarElevation = mainView.findViewById(R.id.toolbarElevation);
        toolbar = mainView.findViewById(R.id.toolbar);

        getMainFunctions().initToolbarElevation(toolbarElevation);

        // The back button is hidden while this feed screen builds its toolbar.
        getBaseFunctions().setBackBtnVisible(false);
    }

    private void initTab(View mainView) {
        tabLayout = mainView.findViewById(R.id.feedTabLayout);

        int toolbarTitleColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.toolbarTitleColor);

        tabLayout.setSelectedTabIndicatorColor(toolbarTitleColor);
        tabLayout.setTabTextColors(ThemeUtils.getColorFromTheme(getContext(), R.attr.tabNormalColor), toolbarTitleColor);

        // The tabs mirror the adapter's pages and are relabelled whenever vpAdapter.refreshList
        // changes them.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initFiltersView(View mainView) {
        ivFilters = mainView.findViewById(R.id.ivFilters);
        ivFilters.setOnClickListener(v -> {
            // A new adapter is built on each click from the current filter list. It is kept in a
            // field so the update-filters-item observer can refresh single rows while the sheet is
            // open.
            filtersAdapter = new FiltersAdapter(newsFeedViewModel);

            filtersAdapter.refreshList(newsFeedViewModel.setupFiltersList());

            FragmentUtilsKt.createBottomSheetDialog(this, filtersAdapter).show();
        });
    }

    private void initSocialsView(View mainView) {
        ivSocials = mainView.findViewById(R.id.ivSocials);
        // The socials button and the empty view both use the parent's socials click listener, so
        // either one opens the same screen.
        ivSocials.setOnClickListener(getMainFunctions().getSocialsClick());
    }

    private void initFabAdd(View mainView, Bundle savedInstanceState) {
        // Only the field is assigned here; the snackbar consumer later moves this button.
        fabAdd = mainView.findViewById(R.id.fabAdd);
    }


    private void initEmptyView(View mainView) {
        FloatingActionButton fabAdd = mainView.findViewById(R.id.fabAdd);
        emptyView = mainView.findViewById(R.id.emptyView);
        emptyView.setiEmpty(new EmptyListView.IEmpty() {
            @Override
            public boolean isNeedShowFabAnimation() {
                return true;
            }

            @Override
            public EmptyListView getEmptyView() {
                return null;
            }
        });

        emptyView.setFabAdd(fabAdd, 0);
        emptyView.setOnClickListener(getMainFunctions().getSocialsClick());
    }

    private void initViewPager(View mainView, Bundle savedInstanceState) {
        viewPager = mainView.findViewById(R.id.vpNewsFeeds);
        viewPager.addOnPageChangeListener(pageChangeCallback);
        // Up to six pages on each side of the visible one stay alive, so child feeds keep their
        // state while the user swipes among them.
        viewPager.setOffscreenPageLimit(6);
        vpAdapter = new NewsFeedAdapter(getChildFragmentManager());
        viewPager.setAdapter(vpAdapter);

        if(savedInstanceState != null) {
            // The restored page is kept only in currentPagePos; updateSocialsViewPager moves the
            // pager to it after the list is loaded.
            currentPagePos = savedInstanceState.getInt(NEWS_FEED_PAGER_POSITION);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeCallback = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //selects the settled page when no page is marked as selected
            if(positionOffsetPixels == 0 && currentPagePos == -1) {
                onPageSelected(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Repeated calls for the same page are ignored, and the old index is kept so that
            // pageSelected can unflag that page.
            if(currentPagePos != position) {
                int oldPos = currentPagePos;
                currentPagePos = position;

                pageSelected(oldPos, position);

                //updates status bar color for the newly selected page
                if(((ColorStatusFunctions) getParentFragment()).initStatusBarColor()) {
                    initStatusBarColor();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    private void pageSelected(int oldPos, int newPos) {
        if(oldPos == newPos) {
            return;
        }

        // With oldPos -1 there is no previous child to unflag, so only the new child is flagged
        // and notified.
        if(oldPos != -1) {
            getFragmentAt(oldPos).setCurrentFragment(false);
        }

        CustomChildFragment newChild = getFragmentAt(newPos);
        newChild.setCurrentFragment(true);
        newChild.onChildFragmentSelected();
    }

    private CustomChildFragment getFragmentAt(int position) {
        // Each pager item is cast to CustomChildFragment, so every page the adapter creates must
        // extend it.
        return (CustomChildFragment) vpAdapter.instantiateItem(viewPager, position);
    }

    private Consumer<SocialChangingInfo> socialChangingListener = (socialChangingInfo) -> {
        // Setting -1 makes updateSocialsViewPager land on the first page and lets the next settled
        // scroll flag a page again.
        currentPagePos = -1;

        updateSocialsViewPager(newsFeedViewModel.getSocialsManagerData().getValue());

        // Additions or a sorting change force a refresh with -2, the same value given to the
        // combined page's SocialItem. Deletions only clear the removed socials' posts, and because
        // this is an else-if, a change that both adds and deletes only refreshes.
        if(socialChangingInfo.getAddedSocials().size() > 0 || socialChangingInfo.isSortingChanged()) {
            //reload feed when social added or sorting changed
            newsFeedViewModel.refreshFeed(true, -2);
        }
        else if(socialChangingInfo.getDeletedSocials().size() > 0) {
            newsFeedViewModel.getClearFeedEvent().onNext(socialChangingInfo.getDeletedSocials());
        }
    };

    private Consumer<Map<Integer, Boolean>> settingsListener = (settings) -> {
        // Each changed setting key is passed to settings() together with its new value.
        if(!settings.isEmpty()) {
            for(int key : settings.keySet()) {
                settings(key, settings.get(key));
            }
        }
    };

    //it is called when settings have changed
    private void settings(int key, boolean update) {
        // Turning auto cache off deletes all cached posts; every other key is ignored here.
        if(key == SettingsViewModel.AUTO_CACHE && !update) {
            removeAllCachedPosts();
        }
    }

    private void removeAllCachedPosts() {
        // The delete runs on the io scheduler, away from the main thread, and its subscription is
        // not stored.
        Completable.fromAction(() -> {
            AppDatabase.getDatabase(getContext())
                    .getCachedPostsDao()
                    .removeAll();
        })
        .subscribeOn(Schedulers.io())
        .subscribe();
    }

    private Consumer<ViewTranslationInfo> snackbarTranslationConsumer = (info) -> {
        // Offsets accumulate on fabAdd's current translation. For example, an event giving 48 and
        // a later one giving -48 return the button to where it started.
        float snackbarTranslation = getSnackbarOffset(info);

        float previousTranslation = fabAdd.getTranslationY();
        float newTranslation = previousTranslation + snackbarTranslation;

        fabAdd.setTranslationY(newTranslation);
    };


    private void subscribeToLiveData() {
        // Each new socials manager value rebuilds the pager pages, the tabs and the empty state.
        newsFeedViewModel.getSocialsManagerData().observe(getViewLifecycleOwner(), (socialsManager) -> {
            updateSocialsViewPager(socialsManager);
        });

        newsFeedViewModel.getUpdateAdsEvent().observe(getViewLifecycleOwner(), (adsExEvent) -> {
            // getContentIfNotHandled yields the content only once, so a recreated view that
            // observes the same event does not repeat the ad work.
            AdsManager adsManager = adsExEvent.getContentIfNotHandled();
            if(adsManager != null) {
                adsManager.updateAds(getActivity());
            }
        });

        newsFeedViewModel.getInitAppodealEvent().observe(getViewLifecycleOwner(), (adsManagerExEvent) -> {
            AdsManager adsManager = adsManagerExEvent.getContentIfNotHandled();
            if(adsManager != null) {
                // The returned disposable joins the view model's composite, so it is disposed
                // together with the other subscriptions.
                newsFeedViewModel.getCompositeDisposable().add(adsManager.initAppodeal(newsFeedViewModel.getAds(), getActivity()).subscribe());
            }
        });

        newsFeedViewModel.getCallAccountsPermissionEvent().observe(getViewLifecycleOwner(), (boolEvent) -> {
            // Only the presence of the event content is checked; its boolean value is not used.
            if(boolEvent.getContentIfNotHandled() != null) {
                youtubeCallAccountsPermission();
            }
        });

        newsFeedViewModel.getCallLocationPermissionEvent().observe(getViewLifecycleOwner(), (boolEvent) -> {
            if(boolEvent.getContentIfNotHandled() != null) {
                requestLocationPermission();
            }
        });

        newsFeedViewModel.getYoutubeUserAuthEvent().observe(getViewLifecycleOwner(), (youtubeAuthIntentEvent) -> {
            Intent youtubeAuthIntent = youtubeAuthIntentEvent.getContentIfNotHandled();
            if(youtubeAuthIntent != null) {
                youtubeUserAuth(youtubeAuthIntent);
            }
        });

        // filtersAdapter is null until the filters sheet has been opened once, and again after
        // onDestroyView.
        newsFeedViewModel.getUpdateFiltersItemEvent().observe(getViewLifecycleOwner(), integerEvent -> {
            if(filtersAdapter != null) {
                filtersAdapter.notifyItemChanged(integerEvent);
            }
        });

        newsFeedViewModel.getUpdateSettingsEvent().observe(getViewLifecycleOwner(), (settings) -> {
            getBaseFunctions().settingsChanged(settings);
        });
    }

    private void updateSocialsViewPager(SocialsManager socialsManager) {
        // Example: with three socials the adapter receives four items with the combined page
        // first, with one social only that page, and with none the tabs hide and the empty view
        // shows.
        List<SocialItem> socialsList = socialsManager.getAddedSocials();
        //a combined page goes first when there are several socials
        if(socialsList.size() > 1) {
            socialsList.add(0, new SocialItem(-2));
        }

        //set the current item to the first one
        if(viewPager.getCurrentItem() > 0) {
            // The pager jumps to the first page without animation before the list changes, and
            // then to currentPagePos afterwards. When that is -1, ViewPager clamps it to page 0.
            viewPager.setCurrentItem(0, false);
        }

        vpAdapter.refreshList(socialsList);

        if(viewPager.getCurrentItem() != currentPagePos) {
            viewPager.setCurrentItem(currentPagePos, false);
        }

        if(socialsList.size() == 0) {
            tabLayout.setVisibility(View.GONE);

            // The visibility checks stop the show or hide animation from replaying when the empty
            // view is already in that state.
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.showEmptyWithAnim();
            }
        }
        else {
            tabLayout.setVisibility(View.VISIBLE);

            if (emptyView.getVisibility() != View.INVISIBLE) {
                emptyView.hideEmptyWithAnim();
            }
        }
    }


    /**
     * FeedFunctions
     **/

    @Override
    public void feedUpdated() {
        ((FeedFunctions)vpAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).feedUpdated();
    }


    /**
     * ColorStatusFunctions
     **/

    @Override
    public boolean initStatusBarColor() {
        // Returns false unless the main screen is current and on the feed page. Otherwise the
        // visible pager page applies its own color and its answer is returned.
        if(!getMainFunctions().isCurrentFragment() || getMainFunctions().getCurrentPage() != MainFragment.FEED_PAGE) {
            return false;
        }

        // Checking the child count avoids asking an empty pager for a page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && viewPager.getChildCount() > 0) {
            return ((ColorStatusFunctions)vpAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).initStatusBarColor();
        }

        return false;
    }


    /**
     * MainFragmentFunctions
     **/

    @Override
    public void initToolbarElevation(View toolbarElevation) {
        // This and the interface methods below forward their calls unchanged to the parent's main
        // functions.
        getMainFunctions().initToolbarElevation(toolbarElevation);
    }


    @Override
    public BaseFunctions getBaseFunctions() {
        return getMainFunctions().getBaseFunctions();
    }



    @Override
    public View.OnClickListener getSocialsClick() {
        return getMainFunctions().getSocialsClick();
    }


    @Override
    public View.OnClickListener getSettingsClick() {
        return getMainFunctions().getSettingsClick();
    }

    @Override
    public boolean isCurrentFragment() {
        return getMainFunctions().isCurrentFragment();
    }

    @Override
    public Disposable setOnFragmentHiddenListener(Consumer<Boolean> onFragmentHiddenListener) {
        return getMainFunctions().setOnFragmentHiddenListener(onFragmentHiddenListener);
    }

    @Override
    public Disposable setOnChildFragmentHiddenListener(Consumer<Boolean> onChildFragmentHiddenListener) {
        return getMainFunctions().setOnChildFragmentHiddenListener(onChildFragmentHiddenListener);
    }

    @Override
    public void setColorStatusListener(ColorStatusFunctions colorStatusFunctions, int caller) {
        getMainFunctions().setColorStatusListener(colorStatusFunctions, caller);
    }

    @Override
    public void setFeedFunctions(FeedFunctions feedFunctions) {
        getMainFunctions().setFeedFunctions(feedFunctions);
    }

    @Override
    public int getCurrentPage() {
        return getMainFunctions().getCurrentPage();
    }

    @Override
    public void youtubeUserAuth(Intent intent) {
        getMainFunctions().youtubeUserAuth(intent);
    }

    private void youtubeCallAccountsPermission() {
        // The accounts permission is checked only on Marshmallow and newer; on older versions this
        // method does nothing. If the permission is already granted, the feed is refreshed at
        // once; otherwise a request goes out under code 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(getContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS}, 1);
            }
            else {
                newsFeedViewModel.refreshFeed(true, -2);
            }
        }
    }

    private void requestLocationPermission() {
        // Request code 3 is handled in onRequestPermissionsResult, which refreshes the feed
        // without checking whether the permission was granted.
        requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // This guard returns early if the result arrives while newsFeedViewModel is still
                // null.
                if(newsFeedViewModel == null) {
                    return;
                }

                // An empty result array, as happens when a request is cancelled, counts as denied.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // Both the added and the authorized flags for social 0 are saved with the same
                // grant result.
                newsFeedViewModel.saveSocialAdded(0, isGranted);
                newsFeedViewModel.saveSocialAuthorized(0, isGranted);

                // A grant that arrives while the socials manager is not yet initialized also falls
                // through to the not-added message.
                if(isGranted && newsFeedViewModel.isSocialManagerInitialized()) {
                    newsFeedViewModel.refreshFeed(true, -2);
                }
                else if(getBaseFunctions() != null) {
                    getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
                }

                break;
            }
            case 3: {
                if(newsFeedViewModel == null) {
                    return;
                }
                // The feed is refreshed whatever the grant result, as long as the socials manager
                // is initialized.
                if(newsFeedViewModel.isSocialManagerInitialized()) {
                    newsFeedViewModel.refreshFeed(true, -2);
                }

                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // This request code 1 belongs to an activity result and is handled apart from
            // permission request code 1.
            case 1: {
                if(newsFeedViewModel == null) {
                    return;
                }
                // Any result other than OK, including a cancel, fully disconnects social 0 and
                // reports that it was not added.
                if(resultCode != Activity.RESULT_OK) {
                    //the result was not OK, so the social is disconnected
                    newsFeedViewModel.fullyDisconnectSocial(0);

                    if(getBaseFunctions() != null) {
                        getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
                    }
                }

                // For every result code, OK or not, the feed for social 0 is removed and then
                // refreshed with -2 without forcing.
                newsFeedViewModel.feedRemoved(0);
                newsFeedViewModel.refreshFeed(false, -2);

                break;
            }
        }
    }


    @Override
    public String getFragmentTagName() {
        // Returns the same TAG constant that is also public for use as this fragment's tag name.
        return TAG;
    }



}
