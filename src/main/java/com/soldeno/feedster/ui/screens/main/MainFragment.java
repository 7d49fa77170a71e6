/*
 * Hosts the app's main screen: a swipe-disabled pager of four child pages (feed, bookmarks,
 * sources, settings) driven by a bottom navigation bar. When a page changes, whether from a
 * navigation tap or from the pager itself, currentPagePos is updated and the new and old children
 * are notified in turn. The status bar colour is delegated to per-page listeners that children
 * register. On each activity creation it shows either a rate prompt or a remote-config info panel,
 * posts a one-time what's-new notification, and opens the changes dialog when launched from that
 * notification.
 */
package com.soldeno.feedster.ui.screens.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.soldeno.feedster.Constants;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.functionional_logic.FeedFunctions;
import com.soldeno.feedster.functionional_logic.MainFragmentFunctions;
import com.soldeno.feedster.ui.custom.CustomChildFragment;
import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.dialogs.InformationDialog;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.settings.SettingsFragment;
import com.soldeno.feedster.ui.views.CustomViewPager;
import com.soldeno.feedster.ui.views.InfoPanelView;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Page with {@link BottomNavigationView} and {@link CustomViewPager} with children:
 * feed, bookmarks, sources and settings pages.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MainFragment extends CustomFragment implements MainFragmentFunctions, ColorStatusFunctions {

    public static final String TAG = "MainFragment";

    /**
     * Not read anywhere in this class.
     */
    public static final int BOTTOM_POSITION = -1;

    /**
     * Page indexes match the order in which initViewPager adds pages to the adapter, and
     * getBottomNavItemPos maps menu items onto them.
     */
    public static final int FEED_PAGE = 0;
    public static final int BOOKMARKS_PAGE = 1;
    public static final int SOURCES_PAGE = 2;
    public static final int SETTINGS_PAGE = 3;

    /**
     * Threshold compared against the stored delay-day count in onActivityCreated; a count of 3 or
     * more lets the rate panel show.
     */
    private final int RATE_LIMIT_DAYS = 3;

    private final String MAIN_PAGER_STATE = "MainPagerState";

    private CustomViewPager viewPager;
    private MainAdapter mainAdapter;
    private BottomNavigationView bottomNavigationView;

    private MainViewModel mainViewModel;
    private int currentPagePos;

    private ColorStatusFunctions feedStatus;
    private ColorStatusFunctions bookmarksStatus;
    private ColorStatusFunctions sourcesStatus;

    public static final int GENERAL_NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "GeneralId";
    private static final String CHANNEL_NAME = "General";
    /**
     * Intent extra key that carries the changes text from the notification's PendingIntent back
     * into this fragment's activity.
     */
    private final String CHANGES_PARAM = "ChangesParam";

    public static final int YOUTUBE_ACCOUNT_REQ = 1;

    private FeedFunctions feedFunctions;
    /**
     * Guards youtubeUserAuth so a second auth activity cannot be started while one is pending;
     * cleared by the matching result or by a failed launch.
     */
    private boolean isYoutubeUserAuthShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance and its fields survive configuration changes, so onDestroyView must drop
        // the view references itself.
        setRetainInstance(true);
        // Scoped to the activity, so the hidden-event subject and the disposables outlive this
        // fragment's views.
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        currentPagePos = FEED_PAGE;

        isYoutubeUserAuthShowing = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        initViewPager(view, savedInstanceState);
        initBottomNavigation(view, savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The snackbar consumer is annotated for API 21, so it is only subscribed there; the
        // disposable goes into the view model's composite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainViewModel.getCompositeDisposable().add(
                    getBaseFunctions().subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }

        getBaseFunctions().setDarkColorForViewPager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int delayedDays = PreferenceManager.getInstance().getRateDelayDaysCount();

        // The rate panel and the remote-config panel are exclusive for a given activity creation,
        // so at most one of them is queued. scheduleDirect posts the panel to run after the
        // current main-thread work.
        if (delayedDays >= RATE_LIMIT_DAYS && PreferenceManager.getInstance().isNeedShowRate()) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> showRateUsPanel());
        } else {
            initRemoteConfig();
        }

        // Runs on every activity creation, independent of which panel branch was taken.
        initAppChangesList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (viewPager != null) {
            // Saved under MAIN_PAGER_STATE; the bundle is passed to initViewPager and
            // initBottomNavigation on recreation.
            outState.putParcelable(MAIN_PAGER_STATE, viewPager.onSaveInstanceState());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The retained instance would otherwise keep the destroyed view hierarchy and adapter
        // alive.
        viewPager = null;
        mainAdapter = null;
    }

    @Override
    protected BaseViewModel getViewModel() {
        return mainViewModel;
    }

    private void showRateUsPanel() {
        // The panel is posted, so the view may already be gone when it runs.
        if (getView() == null) return;

        InfoPanelView.from(getActivity())
                .setIconRes(R.drawable.rate_star)
                .setTitle(getString(R.string.feed_rate_title))
                .setDescription(getString(R.string.feed_rate_description))
                .setNeutralText(getString(R.string.feed_rate_later))
                .setNeutralClickListener((View v) -> {
                    // Resets the counter so the prompt stays hidden until the stored count climbs
                    // back to RATE_LIMIT_DAYS.
                    PreferenceManager.getInstance().setRateDelayDaysCount(0);
                })
                .setNegativeText(getString(R.string.feed_rate_no))
                .setNegativeClickListener((v) -> {
                    // Both the negative and the positive choice clear the flag, which makes the
                    // onActivityCreated condition false from then on.
                    PreferenceManager.getInstance().setNeedShowRate(false);
                    Utils.openInstabug(getContext(), 1);
                })
                .setPositiveText(getString(R.string.feed_rate_rate))
                .setPositiveClickListener((v) -> {
                    PreferenceManager.getInstance().setNeedShowRate(false);
                    Utils.rateInStore(getContext());
                })
                .show();
    }

    private void showInfoPanel(FirebaseRemoteConfig config) {
        boolean isShowing = config.getBoolean(Constants.RemoteConfig.SHOWING.getName());
        long id = config.getLong(Constants.RemoteConfig.ID.getName());

        long lastShownInfoId =
                PreferenceManager.getInstance().getLastShownInfoId();

        // Shows a panel only when the view exists, remote config has the show flag set, and the
        // config id differs from the last one shown. For example, with 5 stored and id 6 fetched,
        // 6 is stored and the panel appears; on the next launch id 6 matches and nothing shows.
        if (getView() == null || !isShowing || lastShownInfoId == id) return;
        // The id is stored before the discount check, so a pro user skips a discount panel once
        // and it is not evaluated again.
        PreferenceManager.getInstance().setLastShownInfoId(id);

        String type = config.getString(Constants.RemoteConfig.TYPE.getName());

        if (type.equals(Constants.RemoteConfig.DISCOUNT.getName()) &&
                PreferenceManager.getInstance().isProUser()) {
            return;
        }

        String title = config.getString(Constants.RemoteConfig.TITLE.getName());
        String description = config.getString(Constants.RemoteConfig.DESCRIPTION.getName());

        InfoPanelView infoPanelView = InfoPanelView.from(getActivity())
                .setTitle(title)
                .setDescription(description);

        if (type.equals(Constants.RemoteConfig.DISCOUNT.getName())) {
            String action = config.getString(Constants.RemoteConfig.ACTION.getName());
            infoPanelView
                    .setIconRes(R.drawable.discount_percent)
                    .setNegativeText(getString(R.string.feed_rate_no))
                    .setPositiveText(action)
                    .setPositiveClickListener((v) -> {
                        // Opens settings only if it is not already the current fragment, so a
                        // second copy is not pushed.
                        if (!(getBaseFunctions().getCurrentFragment() instanceof SettingsFragment)
                        ) {
                            getSettingsClick().onClick(null);
                        }
                    });
        } else {
            infoPanelView.setPositiveText(getString(android.R.string.ok));
        }

        infoPanelView.show();
    }

    private void initRemoteConfig() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings
                .Builder()
                .build());

        // The cache expiration is 3 hours, i.e. 10,800,000 ms, so within that window cached values
        // are used instead of a network fetch. Because the listener is bound to the activity, it
        // is not called once the activity has stopped.
        remoteConfig.fetch(TimeUnit.HOURS.toMillis(3))
                .addOnCompleteListener(getActivity(), task -> {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                    // Runs on failure too; the panel then reads the previously activated or
                    // default values.
                    showInfoPanel(remoteConfig);
                });
    }

    private void initAppChangesList() {
        // Posts the notification once for each change of the stored version string by writing the
        // new value first.
        if (!PreferenceManager.getInstance().getLastAppVersion().equals("2.0.1")) {
            PreferenceManager.getInstance().setLastAppVersion("2.0.1");

            showAppChangesNotification();
        }

        String changesParam = getActivity().getIntent().getStringExtra(CHANGES_PARAM);
        if (Utils.isNonEmpty(changesParam)) {
            // Clears the extra so that recreating the activity with the same intent does not open
            // the dialog again.
            getActivity().getIntent().putExtra(CHANGES_PARAM, (String) null);

            AnalyticUtils.event(Constants.Event.LIST_OF_CHANGES_CLICK.name());
            openInfoDialog(changesParam);
        }
    }

    private void showAppChangesNotification() {
        String changesVersion = getString(R.string.ver_2_0);

        Intent intent = new Intent(getContext(), BaseActivity.class);
        intent.putExtra(CHANGES_PARAM, changesVersion);
        // NEW_TASK with CLEAR_TASK starts BaseActivity in a fresh task, so the extra reaches a new
        // instance of this fragment through initAppChangesList.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
        // extras replaced by the current changes text.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID);
        int smallIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.notification_icon_kitkat :
                R.drawable.notification_icon;

        builder.setAutoCancel(true)
                .setDefaults(-1)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(smallIcon)
                .setContentTitle(getText(R.string.main_changes_list_dialog_title))
                .setContentText(changesVersion)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(changesVersion))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // From Android 8.0 a notification needs a registered channel; creating one that
            // already exists with the same id does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id means a later notify with GENERAL_NOTIFICATION_ID replaces this
            // notification rather than adding another.
            notificationManager.notify(GENERAL_NOTIFICATION_ID, builder.build());
        }
    }

    private void openInfoDialog(String dialogMessageText) {
        InformationDialog informationDialog = InformationDialog
                .newInstance(R.string.main_changes_list_dialog_title, dialogMessageText);
        informationDialog.show(getFragmentManager(), "ChangesList");
    }

    @Override
    public void onFragmentSelected() {
        // Forwards selection to every child, not just the visible one, then reapplies the status
        // bar colour.
        for (int i = 0; i < mainAdapter.getCount(); i++) {
            CustomChildFragment customChildFragment = getFragmentAt(i);
            customChildFragment.onFragmentSelected();
        }

        initStatusBarColor();
    }

    @Override
    public void onFragmentHidden() {
        if (mainViewModel != null && mainViewModel.getOnFragmentHiddenListener() != null) {
            // Emits on the shared subject, so subscribers from both setOnFragmentHiddenListener
            // and setOnChildFragmentHiddenListener receive it.
            mainViewModel.getOnFragmentHiddenListener().onNext(true);
        }
    }

    @Override
    public boolean initStatusBarColor() {
        // Returns true only when the current page's registered listener coloured the status bar
        // itself.
        boolean coloredStatus = false;

        if (PreferenceManager.getInstance().isColorStatus()) {
            switch (currentPagePos) {
                case FEED_PAGE:
                    if (feedStatus != null) {
                        coloredStatus = feedStatus.initStatusBarColor();
                    }
                    break;
                case BOOKMARKS_PAGE:
                    if (bookmarksStatus != null) {
                        coloredStatus = bookmarksStatus.initStatusBarColor();
                    }
                    break;
                // SOURCES_PAGE and SETTINGS_PAGE both fall here, so on settings the sources
                // listener decides the colour.
                default:
                    if (sourcesStatus != null) {
                        coloredStatus = sourcesStatus.initStatusBarColor();
                    }
                    break;
            }
        }

        // Fallback when the colour-status preference is off, no listener is registered, or the
        // listener returned false: a light status bar is reset, otherwise a
        // colour-status-background theme gets colorPrimaryDark.
        if (!coloredStatus) {
            if (getBaseFunctions().isLightStatusBar()) {
                getBaseFunctions().resetStatusBarColorOnLight();
            } else if (getBaseFunctions().isColorStatusBarBackground()) {
                getBaseFunctions().setStatusBarColor(
                        ThemeUtils.getColorFromTheme(getContext(), R.attr.colorPrimaryDark),
                        getBaseFunctions().isColorDarkShadow());
            }
        }

        return coloredStatus;
    }

    @Override
    public View.OnClickListener getSocialsClick() {
        return view -> getBaseFunctions().openSocialsFragment(true, false);
    }

    @Override
    public View.OnClickListener getSettingsClick() {
        return view -> getBaseFunctions().openSettingsFragment(true);
    }

    @Override
    public Disposable setOnFragmentHiddenListener(Consumer<Boolean> listener) {
        return mainViewModel.getOnFragmentHiddenListener().subscribe(listener);
    }

    @Override
    public Disposable setOnChildFragmentHiddenListener(Consumer<Boolean> listener) {
        // Subscribes to the same subject as setOnFragmentHiddenListener, so children and other
        // listeners see identical events.
        return mainViewModel.getOnFragmentHiddenListener().subscribe(listener);
    }

    @Override
    public void setColorStatusListener(ColorStatusFunctions listener, int pageType) {
        // Any pageType other than FEED_PAGE or BOOKMARKS_PAGE is stored as the sources listener,
        // matching the default branch in initStatusBarColor.
        switch (pageType) {
            case FEED_PAGE:
                feedStatus = listener;
                break;
            case BOOKMARKS_PAGE:
                bookmarksStatus = listener;
                break;
            default:
                sourcesStatus = listener;
                break;
        }
    }

    private CustomViewPager initViewPager(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.feedViewPager);
        // Swiping is disabled, so pages change only through setCurrentItem from the bottom
        // navigation.
        viewPager.disableScroll(true);
        viewPager.addOnPageChangeListener(pageChangeListener);

        mainAdapter = new MainAdapter((getChildFragmentManager()));
        mainAdapter.addFragment(null, getString(R.string.main_feed_page_title));
        mainAdapter.addFragment(null, getString(R.string.main_bookmarks_page_title));
        mainAdapter.addFragment(null, getString(R.string.main_sources_page_title));
        mainAdapter.addFragment(null, getString(R.string.settings_title_text));

        viewPager.setAdapter(mainAdapter);

        // A limit of 3 on either side keeps all four pages alive, so getFragmentAt can reach every
        // child and their state survives page switches.
        viewPager.setOffscreenPageLimit(3);

        return viewPager;
    }

    /**
     * Both onPageScrolled and onPageSelected may report the same change, and each updates
     * currentPagePos before calling pageSelected. For example, on page 0, tapping bookmarks
     * reports position 1; the first callback stores 1 and calls pageSelected(0, 1), and the second
     * sees no difference and does nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Zero pixel offset means the pager has settled exactly on position.
            if (positionOffsetPixels == 0 && currentPagePos != position) {
                int oldPage = currentPagePos;
                currentPagePos = position;

                pageSelected(oldPage, position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (currentPagePos != position) {
                int oldPage = currentPagePos;
                currentPagePos = position;

                pageSelected(oldPage, position);

                // Only this path reapplies the status bar colour after a page switch.
                initStatusBarColor();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void pageSelected(int oldPosition, int position) {
        CustomChildFragment fragmentSelected = getFragmentAt(position);
        // The new page is told it is selected before the old page is told it is hidden.
        fragmentSelected.onChildFragmentSelected();

        CustomChildFragment fragmentHidden = getFragmentAt(oldPosition);
        fragmentHidden.onChildFragmentHidden();
    }

    private CustomChildFragment getFragmentAt(int position) {
        // Asks the adapter for the page object at the position and casts it, so every page the
        // adapter yields must be a CustomChildFragment.
        return (CustomChildFragment) viewPager.getAdapter().instantiateItem(viewPager, position);
    }

    private void initBottomNavigation(View view, Bundle savedInstanceState) {
        bottomNavigationView = view.findViewById(R.id.bottomNavigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
        // Runs after initViewPager, because the listener reads viewPager. With the pager already
        // on page 0, the listener returns false here, but getBottomNavItemPos still logs the feed
        // screen event.
        bottomNavigationView.setSelectedItemId(R.id.action_feed);

        initTintDivider(view);
    }

    private void initBottomNavigationBehavior(LinearLayout layout) {
    }

    private void initTintDivider(View view) {
        View bottomMenuDivider = view.findViewById(R.id.tintDivider);
        boolean isGradientBottomMenu = ThemeUtils.getBooleanFromTheme(getContext(), R.attr.mainBottomMenuColor);
        bottomMenuDivider.setVisibility(isGradientBottomMenu ? View.VISIBLE : View.GONE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                bottomNavigationView.getLayoutParams();
        // A gradient bottom menu shows the divider with no top margin; otherwise the divider is
        // hidden and the bar gets an 8 dp top margin.
        params.topMargin = isGradientBottomMenu ? 0 : ResourceUtils.getPxFromDp(8);
    }

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener =
            item -> {
                int position = getBottomNavItemPos(item);

                // Reselecting the current page returns false and does not touch the pager.
                boolean nothingToDo = viewPager.getCurrentItem() == position;
                if (nothingToDo) {
                    return false;
                }

                // Switches without smooth scrolling; the page-change listener then updates
                // currentPagePos and notifies the children.
                viewPager.setCurrentItem(position, false);
                return true;
            };

    private int getBottomNavItemPos(MenuItem item) {
        int position;

        switch (item.getItemId()) {
            case R.id.action_bookmarks:
                position = BOOKMARKS_PAGE;
                AnalyticUtils.viewScreenEvent("BookmarksFragment");
                break;
            case R.id.action_feed:
                position = FEED_PAGE;
                AnalyticUtils.viewScreenEvent("FeedFragment");
                break;
            case R.id.action_sources:
                position = SOURCES_PAGE;
                AnalyticUtils.viewScreenEvent("SourcesFragment");
                break;
            case R.id.action_settings:
                position = SETTINGS_PAGE;
                AnalyticUtils.viewScreenEvent("SettingsFragment");
                break;
            // Unknown item ids fall back to the feed page without logging a screen event.
            default:
                position = FEED_PAGE;
                break;
        }

        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Consumer<ViewTranslationInfo> snackbarTranslationConsumer = viewTranslation -> {
        // Adds the offset to the bar's current translation instead of setting an absolute value,
        // so successive snackbar events accumulate.
        float translationY =
                getSnackbarOffset(viewTranslation) + bottomNavigationView.getTranslationY();
        bottomNavigationView.setTranslationY(translationY);
    };

    public void feedUpdated() {
        // Requires setFeedFunctions to have been called first; otherwise feedFunctions is null.
        feedFunctions.feedUpdated();
    }

    @Override
    public View getSettingsView() {
        return bottomNavigationView.findViewById(R.id.action_settings);
    }

    @Override
    public void youtubeUserAuth(Intent intent) {
        if (!isYoutubeUserAuthShowing) {
            isYoutubeUserAuthShowing = true;
            try {
                // If the launch throws IllegalStateException, the flag is cleared so a later call
                // can try again.
                startActivityForResult(intent, YOUTUBE_ACCOUNT_REQ);
            } catch (IllegalStateException e) {
                Log.e("FeedFragment", "" + e);
                isYoutubeUserAuthShowing = false;
            }
        }
    }

    @Override
    public BaseFunctions getBaseFunctions() {
        return super.getBaseFunctions();
    }

    @Override
    public void setFeedFunctions(FeedFunctions feedFunctions) {
        this.feedFunctions = feedFunctions;
    }

    @Override
    public int getCurrentPage() {
        return currentPagePos;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == YOUTUBE_ACCOUNT_REQ) {
            // The matching result lets youtubeUserAuth start another auth activity.
            isYoutubeUserAuthShowing = false;

        }

        // Every result, whatever its request code, is forwarded to every adapter item, so children
        // filter by request code themselves.
        for (int i = 0; i < mainAdapter.getCount(); i++) {
            mainAdapter.getItem(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getFragmentTagName() {
        return TAG;
    }
}
