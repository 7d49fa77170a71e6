/*
 * Hosts the app's content screens as pages of a swipeable pager inside one activity. Opening a
 * screen pushes a fragment or replaces the top one, and going back, by button or swipe, scrolls to
 * the previous page and then removes the page that was left. It reads the theme's status-bar
 * traits once and repaints the status bar as pages open, relays settings and socials changes to
 * fragments through RxJava subjects, and shows a snackbar when connectivity drops. On create it
 * schedules background jobs. When the saved theme differs from the applied one it grows a black
 * circular cover, recreates itself and reveals the new content, carrying that state across the
 * recreation in a static flag.
 */
package com.soldeno.feedster.ui.screens.base;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.soldeno.feedster.Constants;
import com.soldeno.feedster.PagerBaseBehavior;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ThemeChangingReceiver;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.SocialChangingInfo;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.jobs.JobCreatorCache;
import com.soldeno.feedster.jobs.JobCreatorNotification;
import com.soldeno.feedster.jobs.JobCreatorTheme;
import com.soldeno.feedster.jobs.JobCreatorWidget;
import com.soldeno.feedster.ui.custom.CustomActivity;
import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.screens.comments.CommentsListFragment;
import com.soldeno.feedster.ui.screens.detailed_news.DetailedFeedFragment;
import com.soldeno.feedster.ui.screens.likes.LikesListFragment;
import com.soldeno.feedster.ui.screens.main.MainFragment;
import com.soldeno.feedster.ui.screens.media_viewer.MediaViewerActivity;
import com.soldeno.feedster.ui.screens.media_viewer.YouTubeViewerActivity;
import com.soldeno.feedster.ui.screens.settings.SettingsFragment;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;
import com.soldeno.feedster.ui.supports.ViewPager;
import com.soldeno.feedster.ui.views.sliding.SlidingPageTransformer;
import com.soldeno.feedster.ui.views.sliding.SlidingPagerAdapter;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.BitUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the page stack in slidingPagerAdapter. isPageOpening blocks further openings and swiping
 * from the moment a page is opened until the pager next reports an idle scroll state.
 */
public class BaseActivity extends CustomActivity {

    private SlidingPagerAdapter slidingPagerAdapter;
    private BaseScreenViewModel baseViewModel;
    /**
     * isLightStatusBar, isColorStatusBarBackground and isColorDarkShadow are read from the theme
     * once in initDecorView. isCurrentLightStatusBar follows the flag actually set on the decor
     * view. isSlidingBack stays true unless backFragment started the scroll.
     */
    private boolean isLightStatusBar, isCurrentLightStatusBar, isColorDarkShadow, isColorStatusBarBackground, isPageOpening, isSlidingBack;
    private int currentTheme;
    /**
     * Static so it outlives the instance: themeChanged sets it before recreate, and the next
     * instance's onCreate reads and clears it to play the reveal-in animation.
     */
    private static boolean isThemeChanging;

    private final String PAGER_STATE = "PagerState";
    /**
     * Pixel offset at or below which a backward scroll counts as settled in onPageScrolled; with
     * 0, only a page resting exactly in place qualifies.
     */
    private final int SLIDING_MAX_OFFSET = 0;
    /**
     * Gap between pages in dp, converted to pixels in initSlidingModelPager.
     */
    private final int PAGE_MARGIN = 6;
    public static final int FEED = 0;
    public static final int SOCIALS = 1;
    public static final int BACK = -1;
    public static final String PAGE_TYPE = "PageType";
    public static final String FEED_ITEM_PARAM = "FeedItemParam";
    /**
     * Request code for the media viewer activities; their results come back through
     * onActivityResult, which forwards them to the current page.
     */
    public static final int MEDIA_PARAM = 10;
    private ViewPager pagerBase;
    /**
     * A PublishSubject delivers only to listeners subscribed at the moment of emission, so a
     * fragment that subscribes after settingsChanged fires misses that map.
     */
    private PublishSubject<Map<Integer, Boolean>> settingsListeners;
    private PublishSubject<SocialChangingInfo> socialsChangingListeners;
    private ThemeChangingReceiver themeChangingReceiver;
    private boolean isChangingThemeInited;
    private Disposable internetDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTheme's return value is kept so themeChanged can later detect that the saved theme
        // preference no longer matches the applied one.
        currentTheme = ThemeUtils.initTheme(this);
        // Runs after initTheme, so the status-bar attributes are read from the theme just applied.
        initDecorView();
        setContentView(R.layout.activity_base);
        baseViewModel = ViewModelProviders.of(this).get(BaseScreenViewModel.class);
        isSlidingBack = true;
        isPageOpening = false;
        settingsListeners = PublishSubject.create();
        socialsChangingListeners = PublishSubject.create();
        initSlidingModelPager();
        if (savedInstanceState != null) {
            // The pager state saved in onSaveInstanceState is restored, and the adapter is
            // notified so the pager redraws its pages.
            pagerBase.onRestoreInstanceState(savedInstanceState.getParcelable(PAGER_STATE));
            slidingPagerAdapter.notifyDataSetChanged();
            // With more than one page, a pushed screen is on top, and openPageFragment would have
            // given it the dark status bar. A light or coloured bar is therefore switched to the
            // settings-style dark colour without animation.
            if (slidingPagerAdapter.getCount() > 1 && (isCurrentLightStatusBar || isColorStatusBarBackground)) {
                resetStatusBarColorOnDark(false, true);
            }
        } else if (slidingPagerAdapter.getCount() == 0) {
            // A fresh start with an empty pager opens the feed as the first page.
            openFeedFragment(false);
        }
        // Present when the activity is launched from a news notification; it is handled after the
        // first page exists.
        FeedItem feedItem = getIntent().getParcelableExtra(FEED_ITEM_PARAM);
        if (feedItem != null) {
            initPageFromNotification(feedItem);
        }
        if (PreferenceManager.getInstance().isAutoCache()) {
            initAutomaticCacheSetting();
        }
        if (PreferenceManager.getInstance().isNotificationsEnabled()) {
            initNotificationSetting();
        }
        initWidgetSetting();
        // Non-pro users never get the theme timer receiver. For pro users, the receiver is
        // registered and the theme job scheduled only while the timer preference is enabled.
        if (!PreferenceManager.getInstance().isProUser()) {
            isChangingThemeInited = false;
        } else if (PreferenceManager.getInstance().isTimerEnabled()) {
            initThemeChangingReceiver();
            initThemeSetting();
        }
        // Second half of themeChanged: a black decor background keeps the area outside the growing
        // circle dark while the pager is revealed from its centre.
        if (isThemeChanging) {
            isThemeChanging = false;
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            startRevealRecreation(findViewById(R.id.pagerBase), null);
        }
        // The disposable is also kept in the view model's composite so onDestroy can remove it.
        internetDisposable = subscribeOnInternetChanges(internetListener);
        baseViewModel.getCompositeDisposable().add(internetDisposable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a theme preference changed while the activity was in the
        // background is applied on return.
        themeChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PAGER_STATE, pagerBase.onSaveInstanceState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CompositeDisposable.remove also disposes the subscription, so the listener stops with
        // this instance even though the view model may outlive it.
        if (internetDisposable != null) baseViewModel.getCompositeDisposable().remove(internetDisposable);
        internetDisposable = null;
        // Unregisters only if initThemeChangingReceiver actually registered the receiver;
        // unregistering one that was never registered throws IllegalArgumentException.
        if (isChangingThemeInited) unregisterReceiver(themeChangingReceiver);
        themeChangingReceiver = null;
        settingsListeners = null;
        socialsChangingListeners = null;
    }

    private void initDecorView() {
        initLightStatusBar();
        initColorStatusBarBackground();
        initColorDarkShadow();
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw under the status bar.
        // The light flag is added only when the theme asks for dark status-bar icons.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (isLightStatusBar()) flags = BitUtils.setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags);
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void initNotificationSetting() {
        // Runs on the io scheduler with an empty error handler, so a scheduling failure is
        // swallowed and never reaches the main thread. The theme, cache and widget jobs use the
        // same pattern.
        Completable.fromAction(() -> {
            JobCreatorNotification notification = new JobCreatorNotification();
            // Schedules only when not already scheduled, so repeated launches do not stack jobs.
            // Any news notification already shown is then removed.
            if (!notification.isScheduled()) notification.startScheduleNotification();
            cancelNewsNotification();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, throwable -> { });
    }

    private void initThemeSetting() {
        Completable.fromAction(() -> {
            JobCreatorTheme theme = new JobCreatorTheme();
            // Unlike the notification and widget jobs, scheduleTheme here and startScheduleCache
            // below are called without an isScheduled check.
            theme.scheduleTheme();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                });
    }

    private void initAutomaticCacheSetting() {
        Completable.fromAction(() -> {
            JobCreatorCache cache = new JobCreatorCache();
            cache.startScheduleCache();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                });
    }

    private void initWidgetSetting() {
        Completable.fromAction(() -> {
            JobCreatorWidget widget = new JobCreatorWidget();
            if (!widget.isScheduled()) widget.startScheduleWidget();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                });
    }

    /**
     * Each connectivity value is handled 500 ms later on the main thread. On loss, nothing happens
     * if any snackbar is already showing, whatever its text; otherwise an indefinite snackbar is
     * shown on Lollipop and up, and a long one before that. On reconnect, whatever snackbar
     * getSnackbarMessage returns is dismissed.
     */
    private Consumer<Boolean> internetListener = connected -> {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            Snackbar snackbar = getSnackbarMessage();
            if (!connected) {
                if (snackbar != null && snackbar.isShown()) return;
                snackbar = makeSnackbarMessage(
                        R.id.coordinatorBase,
                        R.string.no_internet_title,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG
                );
                snackbar.show();
            } else {
                if (snackbar != null) snackbar.dismiss();
            }
        }, 500, TimeUnit.MILLISECONDS);
    };

    private void initSlidingModelPager() {
        pagerBase = findViewById(R.id.pagerBase);
        slidingPagerAdapter = new SlidingPagerAdapter(getSupportFragmentManager());
        pagerBase.setAdapter(slidingPagerAdapter);
        pagerBase.addOnPageChangeListener(basePagerListener);
        pagerBase.setPageTransformer(false, new SlidingPageTransformer());
        pagerBase.setPageMarginDrawable(R.drawable.pager_tint);
        // Converts the 6 dp margin to pixels for the current density, for example 12 px at density
        // 2.0. The pager_tint drawable fills the gap between pages.
        pagerBase.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGE_MARGIN,
                getResources().getDisplayMetrics()));
        // Needs pagerBase already found, since the behavior hangs off the pager's layout params.
        initPagerBaseBehavior(pagerBase);
    }

    @Override
    public void setDarkColorForViewPager() {
        pagerBase.setBackgroundColor(ContextCompat.getColor(this, R.color.pager_background));
    }

    private void initPagerBaseBehavior(ViewPager pager) {
        // Assumes the pager's layout params are CoordinatorLayout ones. The behavior, when set,
        // receives the subject from getSnackbarTranslationYSubject.
        PagerBaseBehavior behavior = (PagerBaseBehavior) ((CoordinatorLayout.LayoutParams) pager.getLayoutParams()).getBehavior();
        if (behavior != null) behavior.setSnackbarTranslationYSubject(getSnackbarTranslationYSubject());
    }

    @Override
    public void setBackBtnVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(visible);
    }

    private void initPageFromNotification(FeedItem feedItem) {
        // Clears the extra so a recreation of this activity, which keeps the same intent, does not
        // open the item a second time.
        getIntent().putExtra(FEED_ITEM_PARAM, (Parcelable) null);
        // Delayed one second on the main thread, after onCreate has set up the first page. The
        // item then either opens in the browser or is pushed as a detailed page.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (new FeedHelper().isOpenInWeb(feedItem)) {
                Utils.openInBrowser(BaseActivity.this, feedItem.getWebLink());
            } else {
                openDetailedFeedFragment(true, feedItem);
            }
        }, 1000, TimeUnit.MILLISECONDS);
        AnalyticUtils.event(Constants.Event.NEWS_NOTIFICATION_CLICK.name());
    }

    private void cancelNewsNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.cancel(JobCreatorNotification.NEWS_NOTIFICATION_ID);
    }

    private void openPageFragment(Fragment fragment, boolean addNew) {
        // Ignored while a previous opening is still scrolling; the lock is released when the pager
        // next goes idle.
        if (!isPageOpening) {
            // initSwipe sets the lock only when pages already exist, so opening the very first
            // page never locks the pager.
            initSwipe(true);
            // The feed keeps the current status bar. A settings page gets the shadow colour
            // variant in resetStatusBarColorOnDark.
            if (!(fragment instanceof MainFragment)) {
                resetStatusBarColor(true, fragment instanceof SettingsFragment);
            }
            CustomFragment currentFragment = (CustomFragment) fragment;
            currentFragment.setCurrentFragment(true);
            // On an empty stack a page is always added, even when addNew is false, because there
            // is no top page to replace.
            if (addNew || slidingPagerAdapter.getCount() == 0) {
                slidingPagerAdapter.addFragment(fragment);
                slidingPagerAdapter.notifyDataSetChanged();
                // Posted so the selection runs after the adapter change has been handled; the
                // index passed equals the new count, one past the last page index.
                pagerBase.post(() -> pagerBase.setCurrentItem(slidingPagerAdapter.getCount()));
            } else {
                // Replaces the top page in place, with no scroll.
                slidingPagerAdapter.setFragment(fragment);
                slidingPagerAdapter.notifyDataSetChanged();
            }
            AnalyticUtils.viewScreenEvent(currentFragment.getFragmentTagName());
        }
    }

    /**
     * Does nothing while the stack is empty, leaving isPageOpening and swiping unchanged.
     */
    private void initSwipe(boolean isPageOpening) {
        if (slidingPagerAdapter.getCount() > 0) {
            this.isPageOpening = isPageOpening;
            pagerBase.setSwipeDisable(isPageOpening);
        }
    }

    @Override
    public void resetStatusBarColor(boolean isInFragment, boolean isSettings) {
        // Acts only when the colour-status preference is on or a page is being opened. Outside a
        // page, a light theme gets the light bar. When opening a page, a light theme, the
        // colour-status preference or a coloured status-bar background switches to the dark
        // colour. Example: a light theme without a coloured background opening settings calls
        // resetStatusBarColorOnDark(true, true), an animated change.
        if (PreferenceManager.getInstance().isColorStatus() || isInFragment) {
            if (isLightStatusBar() && !isInFragment) {
                resetStatusBarColorOnLight();
            } else if ((isLightStatusBar() || PreferenceManager.getInstance().isColorStatus() ||
                    isColorStatusBarBackground) && isInFragment) {
                resetStatusBarColorOnDark(!isColorStatusBarBackground, isSettings);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void resetStatusBarColorOnDark(boolean isAnimate, boolean isSettings) {
        // The shadow colour is used only for settings, and only when the theme defines a non-zero
        // colorPrimaryDarkShadow; otherwise colorPrimaryDark is used.
        int statusBarColor = isColorDarkShadow && isSettings ?
                ThemeUtils.getColorFromTheme(this, R.attr.colorPrimaryDarkShadow) :
                ContextCompat.getColor(this, R.color.colorPrimaryDark);
        setStatusBarColor(statusBarColor, isAnimate);
        // Only a light theme set the light icon flag, so only then does it need clearing.
        if (isLightStatusBar()) setStatusBarDark();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void resetStatusBarColorOnLight() {
        // Dark icons are switched on before the light-status colour is applied.
        setStatusBarLight();
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkLightStatus), true);
    }

    public void setStatusBarLight() {
        isCurrentLightStatusBar = true;
        // Reads the current flags and writes them back only when the light bit is missing, keeping
        // the layout flags set in initDecorView.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        boolean light = BitUtils.isFlagSet(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags);
        if (!light) {
            flags = BitUtils.setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void setStatusBarDark() {
        isCurrentLightStatusBar = false;
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        boolean light = BitUtils.isFlagSet(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags);
        if (light) {
            flags = BitUtils.unsetFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public void initLightStatusBar() {
        // windowLightStatusBar exists only from Android M, so older versions always count as dark.
        isLightStatusBar = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? false :
                ThemeUtils.getBooleanFromTheme(this, android.R.attr.windowLightStatusBar);
        isCurrentLightStatusBar = isLightStatusBar;
    }

    public void initColorStatusBarBackground() {
        isColorStatusBarBackground = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isColorStatusBarBackground = ThemeUtils.getBooleanFromTheme(this, R.attr.colorStatusBar);
        }
    }

    public void initColorDarkShadow() {
        isColorDarkShadow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A theme colour of 0 is treated as no shadow colour defined.
            isColorDarkShadow = ThemeUtils.getColorFromTheme(this, R.attr.colorPrimaryDarkShadow) != 0;
        }
    }

    @Override
    public boolean isColorDarkShadow() { return isColorDarkShadow; }

    @Override
    public boolean isColorStatusBarBackground() { return isColorStatusBarBackground; }

    @Override
    public boolean isLightStatusBar() { return isLightStatusBar; }

    @Override
    public boolean isCurrentLightStatusBar() { return isCurrentLightStatusBar; }

    private void removeCurrentFragment(boolean easyRemoving) {
        slidingPagerAdapter.removeCurrentFragment();
        slidingPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public Fragment getCurrentFragment() {
        return slidingPagerAdapter.getCurrentFragment();
    }

    private Fragment getFragment(int position) {
        return slidingPagerAdapter.getFragment(position);
    }

    public int getFragmentsStackCount() {
        return slidingPagerAdapter.getCount();
    }

    @Override
    public void openSocialsFragment(boolean addNew, boolean isFirstOpen) {
        openPageFragment(SocialsFragment.newInstance(isFirstOpen), addNew);
    }

    @Override
    public Disposable subscribeOnSocialsChangingResult(Consumer<SocialChangingInfo> listener) {
        return socialsChangingListeners.subscribe(listener);
    }

    @Override
    public void socialsChangedResult(List<Integer> added, List<Integer> deleted, boolean isSocialsSaved) {
        socialsChangingListeners.onNext(new SocialChangingInfo(added, deleted, isSocialsSaved));
    }

    @Override
    public void openFeedFragment(boolean addNew) {
        openPageFragment(new MainFragment(), addNew);
    }

    @Override
    public void feedUpdated() {
        // Notifies the page directly beneath the top page, if that page is the feed. For example,
        // on a stack of feed then detail, count - 2 = 0 is the feed.
        if (getFragment(getFragmentsStackCount() - 2) instanceof MainFragment) {
            MainFragment fragment = (MainFragment) getFragment(getFragmentsStackCount() - 2);
            if (fragment != null) fragment.feedUpdated();
        }
    }

    @Override
    public void openSettingsFragment(boolean addNew) {
        openPageFragment(new SettingsFragment(), addNew);
    }

    @Override
    public Disposable subscribeOnSettingsChanges(Consumer<Map<Integer, Boolean>> listener) {
        return settingsListeners.subscribe(listener);
    }

    @Override
    public void settingsChanged(Map<Integer, Boolean> changedEntities) {
        settingsListeners.onNext(changedEntities);
    }

    @Override
    public void initThemeChangingReceiver() {
        // Registers at most once per instance; the flag also tells onDestroy whether to
        // unregister.
        if (!isChangingThemeInited) {
            IntentFilter intentFilter = new IntentFilter();
            // The receiver gets both the timer start and timer end broadcasts.
            intentFilter.addAction("StartThemeTimer");
            intentFilter.addAction("EndThemeTimer");
            themeChangingReceiver = new ThemeChangingReceiver(this);
            registerReceiver(themeChangingReceiver, intentFilter);
            isChangingThemeInited = true;
        }
    }

    /**
     * A FrameLayout child added without layout params fills the content frame, so this black view
     * covers the screen once revealed.
     */
    private View addFakeViewForTheme() {
        View view = new View(this);
        view.setId(R.id.fakeView);
        view.setBackgroundColor(Color.BLACK);
        ((FrameLayout) findViewById(android.R.id.content)).addView(view);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startRevealRecreation(View view, Animator.AnimatorListener listener) {
        // With no view given, the black cover is revealed instead; onCreate passes the pager.
        if (view == null) {
            view = addFakeViewForTheme();
        }
        final View revealView = view;
        // Waits for a layout pass so width and height are known. The listener removes itself, so
        // the animation starts only once.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int cx = revealView.getWidth() / 2;
                        int cy = revealView.getHeight() / 2;
                        // The radius is the larger side, which reaches every corner from the
                        // centre. For 1080x1920, the centre is (540, 960), the corner is about
                        // 1101 px away and the radius is 1920.
                        float finalRadius = (float) Math.max(revealView.getWidth(), revealView.getHeight());
                        Animator animator =
                                ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, finalRadius);
                        if (listener != null) {
                            animator.addListener(listener);
                        }
                        // Lasts one second, and a listener such as the one in themeChanged is told
                        // when it ends.
                        animator.setDuration(1000);
                        animator.start();
                    }
                });
    }

    @Override
    public void themeChanged() {
        // Compares the theme applied in onCreate with the saved preference; nothing happens when
        // they match.
        if (currentTheme != PreferenceManager.getInstance().getCurrentTheme()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set before recreate so the next instance animates in. This instance first grows
                // the black cover over the screen and recreates when that reveal ends. Below
                // Lollipop the activity is recreated at once, with no animation.
                isThemeChanging = true;
                startRevealRecreation(null, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recreate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
            } else {
                recreate();
            }
        }
    }

    @Override
    public void openDetailedFeedFragment(boolean addNew, FeedItem feedItem) {
        openPageFragment(DetailedFeedFragment.newInstance(feedItem), addNew);
    }

    @Override
    public void onBackFromComments() {
        if (getFragment(getFragmentsStackCount() - 2) instanceof DetailedFeedFragment) {
            DetailedFeedFragment fragment = (DetailedFeedFragment) getFragment(getFragmentsStackCount() - 2);
            if (fragment != null) fragment.onBackFromComments();
        }
    }

    @Override
    public void openLikesList(boolean addNew, String likesObjectId, String likesUserId, int socialType) {
        openPageFragment(LikesListFragment.newInstance(likesObjectId, likesUserId, socialType), addNew);
    }

    @Override
    public void openCommentsList(boolean addNew, FeedItem feedItem, int lastVisiblePos) {
        openPageFragment(CommentsListFragment.newInstance(feedItem, lastVisiblePos), addNew);
    }

    @Override
    public void openAttachmentsActivity(View v, ArrayList<AttachmentItem> items, int position, int socialType, boolean needShare) {
        Intent intent = new Intent(getApplicationContext(), MediaViewerActivity.class);
        Bundle b = new Bundle();
        b.putParcelableArrayList("MediaContent", items);
        b.putInt("ContentPosition", position);
        b.putInt("SocialType", socialType);
        b.putBoolean("IsShareTransition", needShare);
        intent.putExtras(b);
        // With needShare, the clicked view becomes a shared element through its transition name;
        // otherwise the plain open animation from openNonShareActivity is used.
        if (needShare) {
            openShareActivity(intent, v);
        } else {
            openNonShareActivity(intent);
        }
        AnalyticUtils.viewScreenEvent("MediaViewerActivity");
    }

    @Override
    public void openYoutubeActivity(View v, AttachmentItem item, boolean needShare) {
        Intent intent = new Intent(getApplicationContext(), YouTubeViewerActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("MediaContent", item);
        intent.putExtras(b);
        openNonShareActivity(intent);
        AnalyticUtils.viewScreenEvent("YouTubeViewerActivity");
    }

    private void openNonShareActivity(Intent intent) {
        startActivityForResult(intent, MEDIA_PARAM);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    private void openShareActivity(Intent intent, View v) {
        final ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, v, ViewCompat.getTransitionName(v));
        ActivityCompat.startActivityForResult(this, intent, MEDIA_PARAM, options.toBundle());
    }

    @Override
    public void showMessage(String message) {
        Snackbar snackbar = getSnackbarMessage();
        // Skips a message when a snackbar with the same text is already showing, so repeated
        // identical messages do not restart it.
        if (snackbar != null && snackbar.isShown()) {
            TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
            if (text.getText().toString().equals(message)) return;
        }
        snackbar = makeSnackbarMessage(R.id.coordinatorBase, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public boolean backFragment() {
        // With more than one page, it scrolls back one page and sets isSlidingBack to false,
        // telling the page listener the back came from a button rather than a swipe. With a single
        // page it returns false, and onBackPressed lets the activity handle back normally.
        if (getFragmentsStackCount() > 1) {
            isSlidingBack = false;
            pagerBase.setCurrentItem(pagerBase.getCurrentItem() - 1, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current page sees every menu item first; its return value is ignored and the
        // activity's default handling still runs.
        getCurrentFragment().onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the current page and also to any fragment placed directly in
        // android.R.id.content, outside the pager.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded along the same two routes as activity results.
        getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            getSupportFragmentManager().findFragmentById(android.R.id.content).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (!backFragment()) super.onBackPressed();
    }

    /**
     * Drives page removal. Selecting a page below the top sets isBack; once the scroll settles,
     * the current fragment gets onBackPressed and the current page is removed. Reaching the top
     * page marks the page beneath it as no longer current.
     */
    private ViewPager.OnPageChangeListener basePagerListener = new ViewPager.OnPageChangeListener() {

        // Set in onPageSelected when the pager moves below the top page, and cleared once that
        // page has been removed.
        boolean isBack = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Once the swipe back has settled, drop the page that was left
            if (isBack && positionOffsetPixels <= SLIDING_MAX_OFFSET) {
                isBack = false;
                CustomFragment currentFragment = (CustomFragment) getCurrentFragment();
                if (currentFragment != null) {
                    // Passes true for a swipe and false when backFragment started the scroll, then
                    // resets the flag for the next back.
                    currentFragment.onBackPressed(isSlidingBack);
                    isSlidingBack = true;
                }
                removeCurrentFragment(false);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A position below the last index means a backward move. Otherwise the position is the
            // last index, for example 2 on a stack of three, and the page before it, 1, is told it
            // is no longer current.
            if (position < slidingPagerAdapter.getCount() - 1) {
                isBack = true;
            } else if (position - 1 < slidingPagerAdapter.getCount() - 1) {
                CustomFragment oldFragment = (CustomFragment) getFragment(position - 1);
                if (oldFragment != null) oldFragment.setCurrentFragment(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0: scrolling has stopped
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                ((CustomFragment) getCurrentFragment()).onFragmentScrolled();
                // Releases the lock taken in openPageFragment and re-enables swiping.
                initSwipe(false);
            }
        }
    };
}
