/*
 * Settings screen that binds stored preferences to switches, number pickers, time pickers and
 * theme swatches, writes each change back to PreferenceManager, and hands scheduling, purchasing
 * and theme work to SettingsViewModel. The view is built in stages. onCreateView inflates the base
 * layout and sets up the toolbar and premium header. addOtherSettings then posts to the main
 * thread to inflate the remaining rows, and posts once more to bind the ordinary settings and
 * start purchasing. A boolean named isPreload, taken from the pro-user flag or from the view
 * model's premium-status event, switches every premium control between active and dimmed. View
 * model events are consumed once each, and view references are cleared in onDestroyView because
 * the instance is retained across configuration changes.
 */
package com.soldeno.feedster.ui.screens.settings;

import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.interfaces.IDialog;
import com.soldeno.feedster.jobs.JobCreatorTheme;
import com.soldeno.feedster.ui.custom.CustomChildFragment;
import com.soldeno.feedster.ui.dialogs.FeedStyleDialog;
import com.soldeno.feedster.ui.dialogs.LabelStyleDialog;
import com.soldeno.feedster.ui.dialogs.NoPremiumAccountDialog;
import com.soldeno.feedster.ui.dialogs.NumberPickerDialog;
import com.soldeno.feedster.ui.dialogs.StatePremiumDialog;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.views.ThemeLayout;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * The base class supplies isChildFragment, getBaseFunctions and getSnackbarOffset, which drive
 * toolbar layout, host callbacks and bottom padding here.
 */
public class SettingsFragment extends CustomChildFragment {

    /**
     * Returned by getFragmentTagName.
     */
    public static final String TAG = "SettingsFragment";

    /**
     * Default theme timer window in 24-hour time: it starts at 20:00 and ends at 04:00, so the
     * default window crosses midnight.
     */
    public static final int DEFAULT_START_TIMER_HOURS = 20;
    public static final int DEFAULT_START_TIMER_MINUTES = 0;
    public static final int DEFAULT_END_TIMER_HOURS = 4;
    public static final int DEFAULT_END_TIMER_MINUTES = 0;

    public static final int NAME_ICON = 0;
    public static final int NAME = 1;
    public static final int ICON = 2;

    public static final int LINEAR = 0;
    public static final int GRID = 1;
    public static final int LINEAR_VERTICAL = 2;
    public static final int LINEAR_HORIZONTAL = 3;
    public static final int GRID_VERTICAL = 4;
    public static final int LINEAR_ADAPTIVE = 5;

    /**
     * Scoped to this fragment in onCreate. It also owns the CompositeDisposable that holds the
     * internet and snackbar subscriptions.
     */
    private SettingsViewModel settingsViewModel;

    /**
     * Each switch is assigned by an init method once its row exists and is set to null in
     * onDestroyView. switchColorStatus stays null whenever the color status row is hidden, and
     * onBackProcessing relies on that.
     */
    private SwitchCompat switchCacheTimer, switchUnreadOnly, switchMix, switchShowTop, switchColorStatus,
            switchTimer, switchToolbarColor, switchReadMode, switchNotification, switchWeb;

    /**
     * Labels for the cache, notification and widget intervals and for the text size. They are
     * assigned by initCachePeriod, initSettings and initWidgetPeriod, and the matching
     * init...Interval and init...Label methods write to them.
     */
    private TextView tvCachePeriod, tvCachePeriodHours, tvTextSize, tvNotificationInterval,
            tvNotificationIntervalHours, tvWidgetPeriodEvery, tvWidgetPeriod, tvWidgetPeriodHours;
    private NestedScrollView scrollView;
    private Button btnBuyPremium;

    /**
     * Shared by the switch and its row. The row flips the switch first and then calls this, so
     * both paths save the switch's new state and then ask the view model to reschedule auto
     * caching.
     */
    private View.OnClickListener switchCacheClick = view -> {
        PreferenceManager.getInstance().setAutoCache(switchCacheTimer.isChecked());
        settingsViewModel.initAutoCache();
    };

    /**
     * Same shape as switchCacheClick: the notification switch state is saved first, then the view
     * model reinitialises notifications from the saved value.
     */
    private View.OnClickListener switchNotificationClick = view -> {
        PreferenceManager.getInstance().setNotificationsEnabled(switchNotification.isChecked());
        settingsViewModel.initNotification();
    };

    /**
     * Attached to every buy button by initBuyBtns. The purchase flow receives the host activity.
     */
    private View.OnClickListener buyClick = view -> settingsViewModel.upgradeToPremium(getActivity());

    /**
     * Starts a purchase check only when connectivity reports online and getIsCheckedPurchase holds
     * false, so later online events after a finished check do nothing.
     */
    private Consumer<Boolean> internetListener = isOnline -> {
        if (isOnline && !settingsViewModel.getIsCheckedPurchase().getValue()) {
            settingsViewModel.checkPurchase();
        }
    };

    private Consumer<ViewTranslationInfo> snackbarTranslationConsumer = viewTranslationInfo -> {
        // The snackbar offset is subtracted from the current bottom padding. For example, padding
        // 16 and an offset of -48 give 16 - (-48) = 64. The float result is truncated to int
        // before it is applied.
        float y = getSnackbarOffset(viewTranslationInfo);
        int currentPadding = (int) (scrollView.getPaddingBottom() - y);
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                scrollView.getPaddingRight(), currentPadding);
    };

    /**
     * Toolbar back arrow; it asks the host to go back one fragment.
     */
    private View.OnClickListener backClick = (v) -> getBaseFunctions().backFragment() ;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object across configuration changes while its views are recreated. This is
        // why onDestroyView drops every view reference.
        setRetainInstance(true);

        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the base layout is inflated here. The remaining setting rows are added later by
        // addOtherSettings.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        scrollView = v.findViewById(R.id.scrollView);
        btnBuyPremium = v.findViewById(R.id.btnBuy);

        ViewUtils.enableTransition(v.findViewById(R.id.llPremiumActions), 4);

        initToolbar(v);
        initCollapsingToolbar(v);
        initColorStatusVisibility(v);
        // Sets the premium header and cache period from the stored pro-user flag before any
        // purchase check has run.
        updatePreloadedUi(PreferenceManager.getInstance().isProUser(), v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both subscriptions go into the view model's CompositeDisposable rather than being tied
        // to this view.
        settingsViewModel.getCompositeDisposable().add(getBaseFunctions().
                subscribeOnInternetChanges(internetListener));

        // Snackbar padding tracking is subscribed only on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsViewModel.getCompositeDisposable().add(getBaseFunctions().
                    subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }

        // addOtherSettings only schedules work, so the observers below are registered before the
        // remaining rows are inflated.
        addOtherSettings();
        observeSettingsViewModel();
    }

    private void addOtherSettings() {
        // delay settings initialization
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // Runs in a later main-thread message posted by scheduleDirect. The extra rows are
            // attached directly into llSettings, and the lookups below run after that inflate so
            // the views it adds can be found.
            LinearLayout llSettings = getView().findViewById(R.id.llSettings);
            LayoutInflater.from(getContext()).
                    inflate(R.layout.content_fragment_settings_other, llSettings, true);

            // add buy btns
            initBuyBtns(btnBuyPremium, getView().findViewById(R.id.btnPremium),
                    getView().findViewById(R.id.btnCacheTimerPremium), getView().findViewById(R.id.btnStatusPremium),
                    getView().findViewById(R.id.btnTimerPremium), getView().findViewById(R.id.btnWidgetTimerPremium));

            // add restore btn
            initRestoreBtn(getView().findViewById(R.id.btnRestore));

            // set current state
            updateUi(PreferenceManager.getInstance().isProUser(), getView());

            // Posted a second time, so the ordinary switches are bound and purchasing is set up
            // only after the premium sections above have been applied. initPurchasing receives
            // false as its flag.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                initSettings(getView());
                settingsViewModel.initPurchasing(getContext(), false);
            });
        });
    }

    @Override
    public void onChildFragmentSelected() {
        super.onChildFragmentSelected();
        // For users without pro, changeStatusBarColor gets true when this child is selected and
        // false when it is hidden.
        if (!settingsViewModel.isProUser()) {
            changeStatusBarColor(true);
        }
    }

    @Override
    public void onChildFragmentHidden() {
        super.onChildFragmentHidden();
        if (!settingsViewModel.isProUser()) {
            changeStatusBarColor(false);
        }
        // Hiding the child also reports changed settings to the host, in the same way as a back
        // press.
        onBackProcessing();
    }

    /**
     * Passes the same flag as both arguments of resetStatusBarColor.
     */
    private void changeStatusBarColor(boolean isDark) {
        // change status bar color
        getBaseFunctions().resetStatusBarColor(isDark, isDark);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove all links to old views
        btnBuyPremium = null;

        switchCacheTimer = null;
        switchUnreadOnly = null;
        switchMix = null;
        switchShowTop = null;
        switchColorStatus = null;
        switchTimer = null;
        switchToolbarColor = null;
        switchReadMode = null;
        switchNotification = null;
        switchWeb = null;

        tvCachePeriod = null;
        tvCachePeriodHours = null;
        tvTextSize = null;
        tvNotificationInterval = null;
        tvNotificationIntervalHours = null;
        tvWidgetPeriodEvery = null;
        tvWidgetPeriod = null;
        tvWidgetPeriodHours = null;

        scrollView = null;
    }

    @Override
    public BaseViewModel getViewModel() {
        // Gives the base class access to the settings view model.
        return settingsViewModel;
    }

    private void initToolbar(View v) {
        View toolbarElevation = v.findViewById(R.id.toolbarElevation);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // Toolbar init
        toolbar.setVisibility(isChildFragment() ? View.GONE : View.VISIBLE);
        initToolbarElevation(toolbarElevation);

        int toolbarColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.settingsToolbarColor);
        // A theme that is both dark and simplified gets the generic toolbar title color, a white
        // back icon and colorPrimaryDetailed as background. Any other theme uses the
        // settings-specific attributes, including toolbarColor, for title, back icon and
        // background.
        if (ThemeUtils.getBooleanFromTheme(getContext(), R.attr.dark) &&
                ThemeUtils.getBooleanFromTheme(getContext(), R.attr.simplified)) {
            initToolbar(toolbar, ThemeUtils.getColorFromTheme(getContext(), R.attr.toolbarTitleColor),
                    R.string.settings_title_text, R.drawable.ic_back_white,
                    ThemeUtils.getColorFromTheme(getContext(), R.attr.colorPrimaryDetailed), backClick);
        } else {
            initToolbar(toolbar, ThemeUtils.getColorFromTheme(getContext(), R.attr.settingsToolbarTitleColor),
                    R.string.settings_title_text, ThemeUtils.getResourceFromTheme(getContext(),
                            R.attr.settingsToolbarBack), toolbarColor, backClick);
        }
    }

    private void initCollapsingToolbar(View v) {
        // init collapsing toolbar
        CollapsingToolbarLayout collapsingToolbar = v.findViewById(R.id.collapsing_toolbar);
        LinearLayout llPremInfo = v.findViewById(R.id.llPremInfo);

        // The status bar height is the base offset in both branches. As a child, only llPremInfo
        // is pushed down, by that height plus the activity vertical margin. As a parent, the
        // action bar height is added too. For example, a 24 px status bar and a 56 px action bar
        // give 80 px, which becomes both the collapsing toolbar's minimum height and the top
        // margin.
        int topOffset = DisplayUtils.getStatusBarHeight(getContext());

        // init collapsing toolbar size and top margin

        if (isChildFragment()) {
            // if child fragment without Toolbar
            ((ViewGroup.MarginLayoutParams) llPremInfo.getLayoutParams()).topMargin = topOffset + ResourceUtils.getPx(R.dimen.activity_vertical_margin);
        } else {
            // if parent fragment with Toolbar
            int toolbarHeight = ResourceUtils.getPx(ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.actionBarSize));

            topOffset += toolbarHeight;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop another 3 dp are added. The float from getFloatFromDp is
                // truncated to int by the compound assignment.
                topOffset += ResourceUtils.getFloatFromDp(3);
            }

            collapsingToolbar.setMinimumHeight(topOffset);
            ((ViewGroup.MarginLayoutParams) llPremInfo.getLayoutParams()).topMargin = topOffset;
        }
    }

    /**
     * Initializes all the theme views its listeners
     */
    private void initThemes(boolean isPreload, View content) {
        // With isPreload false, only the base and dark swatches keep a click listener and every
        // other swatch has its listener removed. With true, all eighteen are clickable.
        ThemeLayout themeBase = content.findViewById(R.id.themeBase);
        ThemeLayout themeDark = content.findViewById(R.id.themeDark);
        ThemeLayout themePurple = content.findViewById(R.id.themePurple);
        ThemeLayout themePurpleDark = content.findViewById(R.id.themePurpleDark);
        ThemeLayout themeOrange = content.findViewById(R.id.themeOrange);
        ThemeLayout themeOrangeDark = content.findViewById(R.id.themeOrangeDark);
        ThemeLayout themeDarkBlue = content.findViewById(R.id.themeDarkBlue);
        ThemeLayout themeDarkBlueDark = content.findViewById(R.id.themeDarkBlueDark);
        ThemeLayout themeLightGreen = content.findViewById(R.id.themeLightGreen);
        ThemeLayout themeLightGreenDark = content.findViewById(R.id.themeLightGreenDark);
        ThemeLayout themeYellow = content.findViewById(R.id.themeYellow);
        ThemeLayout themeYellowDark = content.findViewById(R.id.themeYellowDark);
        ThemeLayout themeRed = content.findViewById(R.id.themeRed);
        ThemeLayout themeRedDark = content.findViewById(R.id.themeRedDark);
        ThemeLayout themeGreenLightStatus = content.findViewById(R.id.themeGreenLightStatus);
        ThemeLayout themeGreenLightStatusDark = content.findViewById(R.id.themeGreenLightStatusDark);
        ThemeLayout themePurpleLightStatus = content.findViewById(R.id.themePurpleLightStatus);
        ThemeLayout themePurpleLightStatusDark = content.findViewById(R.id.themePurpleLightStatusDark);

        // Each layout's position in this array equals the theme code its click passes. That is why
        // orange dark and dark blue dark sit at the end as 16 and 17. A new swatch must be
        // appended with the next code, or clicks and the array index would disagree.
        ThemeLayout[] themeLayouts = {themeBase, themeDark, themePurple, themePurpleDark, themeOrange,
                themeDarkBlue, themeLightGreen, themeLightGreenDark, themeYellow, themeYellowDark,
                themeRed, themeRedDark, themeGreenLightStatus, themeGreenLightStatusDark,
                themePurpleLightStatus, themePurpleLightStatusDark, themeOrangeDark, themeDarkBlueDark};

        // Clicks pass false as the first argument. Only the closing call at the end of the method
        // passes true.
        themeBase.setOnClickListener(v ->
                settingsViewModel.checkTheme(false, 0, themeLayouts));
        themeDark.setOnClickListener(v ->
                settingsViewModel.checkTheme(false, 1, themeLayouts));

        if (isPreload) {
            themePurple.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 2, themeLayouts));

            themePurpleDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 3, themeLayouts));

            themeOrange.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 4, themeLayouts));
            themeOrangeDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 16, themeLayouts));

            themeDarkBlue.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 5, themeLayouts));
            themeDarkBlueDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 17, themeLayouts));

            themeLightGreen.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 6, themeLayouts));
            themeLightGreenDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 7, themeLayouts));

            themeYellow.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 8, themeLayouts));
            themeYellowDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 9, themeLayouts));

            themeRed.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 10, themeLayouts));
            themeRedDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 11, themeLayouts));

            themeGreenLightStatus.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 12, themeLayouts));
            themeGreenLightStatusDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 13, themeLayouts));

            themePurpleLightStatus.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 14, themeLayouts));
            themePurpleLightStatusDark.setOnClickListener(v ->
                    settingsViewModel.checkTheme(false, 15, themeLayouts));
        } else {
            themePurple.setOnClickListener(null);
            themePurpleDark.setOnClickListener(null);

            themeOrange.setOnClickListener(null);
            themeOrangeDark.setOnClickListener(null);

            themeDarkBlue.setOnClickListener(null);
            themeDarkBlueDark.setOnClickListener(null);

            themeLightGreen.setOnClickListener(null);
            themeLightGreenDark.setOnClickListener(null);

            themeYellow.setOnClickListener(null);
            themeYellowDark.setOnClickListener(null);

            themeRed.setOnClickListener(null);
            themeRedDark.setOnClickListener(null);

            themeGreenLightStatus.setOnClickListener(null);
            themeGreenLightStatusDark.setOnClickListener(null);

            themePurpleLightStatus.setOnClickListener(null);
            themePurpleLightStatusDark.setOnClickListener(null);

            // free users may only keep the base or the dark theme
            if (PreferenceManager.getInstance().getCurrentTheme() != 0 &&
                    PreferenceManager.getInstance().getCurrentTheme() != 1) {
                // When a stored theme other than 0 or 1 is found, it is replaced with code 0
                // through the same call a click on the base swatch makes.
                settingsViewModel.checkTheme(false, 0, themeLayouts);
            }
        }

        // Runs on both paths, passing the currently stored theme code and the whole array.
        settingsViewModel.checkTheme(true, PreferenceManager.getInstance().getCurrentTheme(), themeLayouts);
    }

    private void initTimerThemes(boolean isPreload, View content) {
        View ivExpand = content.findViewById(R.id.ivExpand);
        TextView tvStartTime = content.findViewById(R.id.tvStartTime);
        TextView tvEndTime = content.findViewById(R.id.tvEndTime);
        ExpandableLayout expandThemes = content.findViewById(R.id.expandableThemes);

        // timer init
        switchTimer = content.findViewById(R.id.timerSwitch);
        // The expand row works whether or not isPreload is set. The arrow turns to 180 degrees
        // when the section expands and back to 0 when it collapses.
        content.findViewById(R.id.rlThemeTimer).setOnClickListener(v -> {
            if (expandThemes.isExpanded()) {
                expandThemes.collapse();
                ivExpand.animate().rotation(0).start();
            } else {
                expandThemes.expand();
                ivExpand.animate().rotation(180).start();
            }
        });

        if (isPreload) {
            switchTimer.setOnClickListener(v ->
                    settingsViewModel.onSwitchTimerClick(switchTimer.isChecked()));
            switchTimer.setClickable(true);

            // Opens a 24-hour picker at the stored start time, and hands the chosen hour, minute
            // and the label to the view model. The end time picker below works the same way with
            // the stored end time.
            tvStartTime.setOnClickListener(v -> new TimePickerDialog(getContext(),
                    (view, hourOfDay, minute) ->
                            settingsViewModel.startTimePicked(hourOfDay, minute, tvStartTime),
                    PreferenceManager.getInstance().getStartTimerHours(),
                    PreferenceManager.getInstance().getStartTimerMinutes(),
                    true).show());

            tvEndTime.setOnClickListener(v -> new TimePickerDialog(getContext(),
                    (view, hourOfDay, minute) ->
                            settingsViewModel.endTimePicked(hourOfDay, minute, tvEndTime),
                    PreferenceManager.getInstance().getEndTimerHours(),
                    PreferenceManager.getInstance().getEndTimerMinutes(),
                    true).show());
        } else {
            // Without premium, the timer preference is forced off and every theme job is
            // cancelled. This runs on every call with false, not only when premium is lost.
            if (PreferenceManager.getInstance().isTimerEnabled()) {
                PreferenceManager.getInstance().setTimerEnabled(false);
            }

            JobCreatorTheme.cancelAllJobs();

            switchTimer.setOnClickListener(null);
            switchTimer.setClickable(false);
            tvStartTime.setOnClickListener(null);
            tvEndTime.setOnClickListener(null);
        }

        // The switch and both time labels are refreshed from preferences on every call, after any
        // forced disable above.
        switchTimer.setChecked(PreferenceManager.getInstance().isTimerEnabled());
        settingsViewModel.initTimer(PreferenceManager.getInstance().getStartTimerHours(),
                PreferenceManager.getInstance().getStartTimerMinutes(), tvStartTime);
        settingsViewModel.initTimer(PreferenceManager.getInstance().getEndTimerHours(),
                PreferenceManager.getInstance().getEndTimerMinutes(), tvEndTime);

        // init second color themes
        ThemeLayout themeTimerBase = content.findViewById(R.id.themeTimerBase);
        ThemeLayout themeTimerDark = content.findViewById(R.id.themeTimerDark);
        ThemeLayout themeTimerPurple = content.findViewById(R.id.themeTimerPurple);
        ThemeLayout themeTimerPurpleDark = content.findViewById(R.id.themeTimerPurpleDark);
        ThemeLayout themeTimerOrange = content.findViewById(R.id.themeTimerOrange);
        ThemeLayout themeTimerOrangeDark = content.findViewById(R.id.themeTimerOrangeDark);
        ThemeLayout themeTimerDarkBlue = content.findViewById(R.id.themeTimerDarkBlue);
        ThemeLayout themeTimerDarkBlueDark = content.findViewById(R.id.themeTimerDarkBlueDark);
        ThemeLayout themeTimerLightGreen = content.findViewById(R.id.themeTimerLightGreen);
        ThemeLayout themeTimerLightGreenDark = content.findViewById(R.id.themeTimerLightGreenDark);
        ThemeLayout themeTimerRed = content.findViewById(R.id.themeTimerRed);
        ThemeLayout themeTimerRedDark = content.findViewById(R.id.themeTimerRedDark);
        ThemeLayout themeTimerYellow = content.findViewById(R.id.themeTimerYellow);
        ThemeLayout themeTimerYellowDark = content.findViewById(R.id.themeTimerYellowDark);
        ThemeLayout themeTimerGreenLight = content.findViewById(R.id.themeTimerGreenLight);
        ThemeLayout themeTimerGreenLightDark = content.findViewById(R.id.themeTimerGreenLightDark);
        ThemeLayout themeTimerPurpleLight = content.findViewById(R.id.themeTimerPurpleLight);
        ThemeLayout themeTimerPurpleLightDark = content.findViewById(R.id.themeTimerPurpleLightDark);

        // Uses the same position-equals-code order as themeLayouts in initThemes, here for the
        // second theme used by the timer.
        ThemeLayout[] timerThemes = {themeTimerBase, themeTimerDark, themeTimerPurple, themeTimerPurpleDark,
                themeTimerOrange, themeTimerDarkBlue, themeTimerLightGreen, themeTimerLightGreenDark,
                themeTimerYellow, themeTimerYellowDark, themeTimerRed, themeTimerRedDark,
                themeTimerGreenLight, themeTimerGreenLightDark, themeTimerPurpleLight, themeTimerPurpleLightDark,
                themeTimerOrangeDark, themeTimerDarkBlueDark};

        if (isPreload) {
            themeTimerBase.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(0, timerThemes));
            themeTimerDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(1, timerThemes));
            themeTimerPurple.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(2, timerThemes));
            themeTimerPurpleDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(3, timerThemes));

            themeTimerOrange.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(4, timerThemes));
            themeTimerOrangeDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(16, timerThemes));

            themeTimerDarkBlue.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(5, timerThemes));
            themeTimerDarkBlueDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(17, timerThemes));

            themeTimerLightGreen.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(6, timerThemes));
            themeTimerLightGreenDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(7, timerThemes));

            themeTimerYellow.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(8, timerThemes));
            themeTimerYellowDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(9, timerThemes));

            themeTimerRed.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(10, timerThemes));
            themeTimerRedDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(11, timerThemes));

            themeTimerGreenLight.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(12, timerThemes));
            themeTimerGreenLightDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(13, timerThemes));

            themeTimerPurpleLight.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(14, timerThemes));
            themeTimerPurpleLightDark.setOnClickListener(v ->
                    settingsViewModel.checkSecondTheme(15, timerThemes));
        } else {
            // Unlike initThemes, the free state leaves no timer swatch clickable, not even base
            // and dark.
            themeTimerBase.setOnClickListener(null);
            themeTimerDark.setOnClickListener(null);

            themeTimerPurple.setOnClickListener(null);
            themeTimerPurpleDark.setOnClickListener(null);

            themeTimerOrange.setOnClickListener(null);
            themeTimerOrangeDark.setOnClickListener(null);

            themeTimerDarkBlue.setOnClickListener(null);
            themeTimerDarkBlueDark.setOnClickListener(null);

            themeTimerLightGreen.setOnClickListener(null);
            themeTimerLightGreenDark.setOnClickListener(null);

            themeTimerYellow.setOnClickListener(null);
            themeTimerYellowDark.setOnClickListener(null);

            themeTimerRed.setOnClickListener(null);
            themeTimerRedDark.setOnClickListener(null);

            themeTimerGreenLight.setOnClickListener(null);
            themeTimerGreenLightDark.setOnClickListener(null);

            themeTimerPurpleLight.setOnClickListener(null);
            themeTimerPurpleLightDark.setOnClickListener(null);
        }

        // Runs on both paths and passes the stored second theme code. No stored value is reset
        // here for free users.
        settingsViewModel.checkSecondTheme(PreferenceManager.getInstance().getSecondThemeStyle(), timerThemes);
    }

    private void initColorStatusVisibility(View content) {
        View rlColorStatusRow = content.findViewById(R.id.rlColorStatusRow);
        // coloring status bar is only available on Lollipop and newer
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rlColorStatusRow.setVisibility(View.GONE);
        }
    }

    private void initColorStatus(View content, boolean isPreload) {
        View rlColorStatusRow = content.findViewById(R.id.rlColorStatusRow);
        // Relies on initColorStatusVisibility having hidden this row below Lollipop. On those
        // devices switchColorStatus is never assigned and stays null.
        if (rlColorStatusRow.getVisibility() == View.VISIBLE) {
            switchColorStatus = content.findViewById(R.id.switchColorBar);
            View rlColorStatusBar = content.findViewById(R.id.rlColorStatusBar);

            if (isPreload) {
                switchColorStatus.setOnClickListener(v ->
                        PreferenceManager.getInstance().setColorStatus(switchColorStatus.isChecked()));
                switchColorStatus.setClickable(true);

                // Tapping the row flips the switch in code and saves the new state, so the row and
                // the switch toggle the same preference.
                rlColorStatusBar.setOnClickListener(v -> {
                    switchColorStatus.setChecked(!switchColorStatus.isChecked());
                    PreferenceManager.getInstance().setColorStatus(switchColorStatus.isChecked());
                });
            } else {
                switchColorStatus.setOnClickListener(null);
                switchColorStatus.setClickable(false);
                rlColorStatusBar.setOnClickListener(null);

                // Losing premium turns a stored color status off before the switch is synced
                // below.
                if (PreferenceManager.getInstance().isColorStatus()) {
                    PreferenceManager.getInstance().setColorStatus(false);
                }
            }

            switchColorStatus.setChecked(PreferenceManager.getInstance().isColorStatus());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // UI
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void upgradeToPremium() {
        // Public entry to the purchase flow for callers outside this fragment, using the host
        // activity.
        settingsViewModel.upgradeToPremium(getActivity());
    }

    /**
     * Initializes the other settings views and their listeners
     */
    private void initSettings(View v) {
        // other settings init
        // unread init
        switchUnreadOnly = v.findViewById(R.id.switchShowUnreadOnly);
        // Each switch below follows one pattern. The switch's own click saves its already toggled
        // state, while the parent row flips the switch in code and then saves, so both targets
        // change the same preference.
        switchUnreadOnly.setChecked(PreferenceManager.getInstance().isShowUnreadOnly());
        switchUnreadOnly.setOnClickListener((v1) ->
                PreferenceManager.getInstance().setShowUnreadOnly(switchUnreadOnly.isChecked()));
        v.findViewById(R.id.rlShowUnreadOnly).setOnClickListener(view -> {
            switchUnreadOnly.setChecked(!switchUnreadOnly.isChecked());
            PreferenceManager.getInstance().setShowUnreadOnly(switchUnreadOnly.isChecked());
        });

        // auto caching init
        switchCacheTimer = v.findViewById(R.id.cacheTimerSwitch);

        switchCacheTimer.setChecked(PreferenceManager.getInstance().isAutoCache());
        switchCacheTimer.setOnClickListener(switchCacheClick);

        // The row flips the switch and reuses switchCacheClick, so auto caching is rescheduled
        // from either target.
        v.findViewById(R.id.rlCacheTimer).setOnClickListener(view -> {
            switchCacheTimer.setChecked(!switchCacheTimer.isChecked());
            switchCacheClick.onClick(view);
        });

        // mix feeds
        switchMix = v.findViewById(R.id.switchMix);
        switchMix.setChecked(PreferenceManager.getInstance().isMixingFeed());
        switchMix.setOnClickListener((v1) ->
                PreferenceManager.getInstance().setMixingFeed(switchMix.isChecked()));
        v.findViewById(R.id.rlMix).setOnClickListener(view -> {
            switchMix.setChecked(!switchMix.isChecked());
            PreferenceManager.getInstance().setMixingFeed(switchMix.isChecked());
        });

        // show top
        switchShowTop = v.findViewById(R.id.switchShowTop);
        switchShowTop.setChecked(PreferenceManager.getInstance().isShowTop());
        switchShowTop.setOnClickListener((v1) ->
                PreferenceManager.getInstance().setShowTop(switchShowTop.isChecked()));
        v.findViewById(R.id.rlShowTop).setOnClickListener(view -> {
            switchShowTop.setChecked(!switchShowTop.isChecked());
            PreferenceManager.getInstance().setShowTop(switchShowTop.isChecked());
        });

        // View mode
        v.findViewById(R.id.rlFeedType).setOnClickListener(v1 -> new FeedStyleDialog()
                .show(getChildFragmentManager(), "FeedType"));

        switchToolbarColor = v.findViewById(R.id.switchToolbarColor);
        switchToolbarColor.setChecked(PreferenceManager.getInstance().isColorToolbar());
        switchToolbarColor.setOnClickListener(v1 ->
                PreferenceManager.getInstance().setToolbarColor(switchToolbarColor.isChecked()));
        v.findViewById(R.id.rlToolbarColor).setOnClickListener(v1 -> {
            switchToolbarColor.setChecked(!switchToolbarColor.isChecked());
            PreferenceManager.getInstance().setToolbarColor(switchToolbarColor.isChecked());
        });

        switchReadMode = v.findViewById(R.id.switchReadMode);
        switchReadMode.setChecked(PreferenceManager.getInstance().isReadMode());
        switchReadMode.setOnClickListener(v1 ->
                PreferenceManager.getInstance().setReadMode(switchReadMode.isChecked()));
        v.findViewById(R.id.rlReadMode).setOnClickListener(v1 -> {
            switchReadMode.setChecked(!switchReadMode.isChecked());
            PreferenceManager.getInstance().setReadMode(switchReadMode.isChecked());
        });

        // Social label
        v.findViewById(R.id.rlSocialLabel).setOnClickListener(v1 -> new LabelStyleDialog()
                .show(getChildFragmentManager(), "LabelStyle"));

        // Message size
        tvTextSize = v.findViewById(R.id.tvTextSize);
        initTextSizeLabel();
        v.findViewById(R.id.rlTextSize).setOnClickListener(v1 -> {

            // The picker ranges from 12 to 30 and starts at the stored size. On OK the Integer
            // value is saved and the label refreshed.
            NumberPickerDialog dialog = NumberPickerDialog.newInstance(R.string.settings_text_size_title,
                    12, 30, PreferenceManager.getInstance().getTextSize());

            dialog.setOnDialogListener(new IDialog() {
                @Override
                public <T> void onOkClick(T value) {
                    PreferenceManager.getInstance().setTextSize((Integer) value);
                    initTextSizeLabel();
                }
            });

            dialog.show(getChildFragmentManager(), "MessageSize");
        });

        // In app web
        switchWeb = v.findViewById(R.id.switchWeb);
        switchWeb.setChecked(PreferenceManager.getInstance().isUseInAppBrowser());

        switchWeb.setOnClickListener(v1 ->
                PreferenceManager.getInstance().setUseInAppBrowser(switchWeb.isChecked()));
        // The switch itself writes the preference directly, but the row passes its new state to
        // the view model's onSwitchWebClick.
        v.findViewById(R.id.rlWeb).setOnClickListener(view -> {
            boolean isChecked = !switchWeb.isChecked();
            switchWeb.setChecked(isChecked);
            settingsViewModel.onSwitchWebClick(isChecked);
        });

        // notifications init
        switchNotification = v.findViewById(R.id.notificationSwitch);
        switchNotification.setChecked(PreferenceManager.getInstance().isNotificationsEnabled());

        switchNotification.setOnClickListener(switchNotificationClick);
        v.findViewById(R.id.rlNotificationInterval).setOnClickListener(view -> {
            switchNotification.setChecked(!switchNotification.isChecked());
            switchNotificationClick.onClick(view);
        });

        tvNotificationIntervalHours = v.findViewById(R.id.tvNotificationIntervalHours);
        tvNotificationInterval = v.findViewById(R.id.tvNotificationInterval);
        tvNotificationInterval.setOnClickListener(v1 -> {
            // The interval is stored in milliseconds but picked in whole hours from 2 to 24.
            // Choosing 6 stores 21,600,000 ms. Converting back truncates, so a stored 90 minutes
            // would open the picker at 1.
            NumberPickerDialog dialog = NumberPickerDialog.newInstance(R.string.settings_notifications_interval_dialog_title,
                    2, 24,
                    (int) TimeUnit.MILLISECONDS.toHours(PreferenceManager.getInstance().getNotificationMillisInterval()));

            dialog.setOnDialogListener(new IDialog() {
                @Override
                public <T> void onOkClick(T value) {
                    PreferenceManager.getInstance().setNotificationInterval(TimeUnit.HOURS.toMillis((Integer) value));
                    // Passing true makes the view model reinitialise notifications with the new
                    // interval before the label is redrawn.
                    initNotificationInterval(true);
                }
            });

            dialog.show(getChildFragmentManager(), "NotificationInterval");
        });
        // The first fill of the labels passes false, so nothing is rescheduled.
        initNotificationInterval(false);

        // Instabug
        v.findViewById(R.id.llSupportBug).setOnClickListener(view ->
                Utils.openInstabug(getContext(), 0));
        // The bug row passes 0 to Utils.openInstabug and the improvement row passes 1.
        v.findViewById(R.id.llSupportImprovement).setOnClickListener(view ->
                Utils.openInstabug(getContext(), 1));
    }

    /**
     * Redraws the cache period number and its plural word from preferences. The quantity string is
     * chosen by the hour count. With animate true, the view model first reinitialises auto caching
     * so the new period takes effect.
     */
    final void initAutoCachePeriod(boolean animate) {
        if (animate) {
            settingsViewModel.initAutoCache();
        }

        int hours = PreferenceManager.getInstance().getAutoCachePeriod();
        String sHours = Utils.formatNumber(hours);
        String hour = getResources().getQuantityString(R.plurals.hour, hours);

        tvCachePeriod.setText(sHours);
        tvCachePeriodHours.setText(hour);
    }

    private void initCachePeriod(View content, boolean isPreload) {
        tvCachePeriod = content.findViewById(R.id.tvCachePeriod);
        tvCachePeriodHours = content.findViewById(R.id.tvCachePeriodHours);

        // change auto caching to free version
        // by default it only interval 6 and has no access to setting
        boolean animate = false;
        // Resets only on a change to free. For example, a last saved status of true with isPreload
        // false sets the period to 6 hours and reschedules. Staying free, staying premium or
        // upgrading keeps the stored period.
        if (isPreload != settingsViewModel.getLastSavedIsPremium().getValue() && !isPreload) {
            PreferenceManager.getInstance().setAutoCachePeriod(6);
            animate = true;
        }

        initAutoCachePeriod(animate);

        // Premium users get a picker from 2 to 24 hours, and the switch is vertically centred
        // using the RelativeLayout TRUE value -1. Free users get no picker, and the rule is
        // removed by passing 0.
        if (isPreload) {
            tvCachePeriod.setOnClickListener(v1 -> {
                NumberPickerDialog dialog = NumberPickerDialog.newInstance(R.string.settings_cache_timer_dialog_title,
                        2, 24,
                        PreferenceManager.getInstance().getAutoCachePeriod());

                dialog.setOnDialogListener(new IDialog() {
                    @Override
                    public <T> void onOkClick(T value) {
                        PreferenceManager.getInstance().setAutoCachePeriod((Integer) value);
                        initAutoCachePeriod(true);
                    }
                });

                dialog.show(getChildFragmentManager(), "CachePeriod");
            });

            ((RelativeLayout.LayoutParams) content.findViewById(R.id.cacheTimerSwitch).getLayoutParams()).
                    addRule(RelativeLayout.CENTER_VERTICAL, -1);
        } else {
            tvCachePeriod.setOnClickListener(null);
            ((RelativeLayout.LayoutParams) content.findViewById(R.id.cacheTimerSwitch).getLayoutParams()).
                    addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
    }

    /**
     * Public counterpart of initAutoCachePeriod for the notification interval. The interval is
     * stored in milliseconds and shown in whole hours, truncated.
     */
    public void initNotificationInterval(boolean animate) {
        if (animate) {
            settingsViewModel.initNotification();
        }

        long millis = PreferenceManager.getInstance().getNotificationMillisInterval();

        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
        String sHours = Utils.formatNumber(hours);
        String hour = getResources().getQuantityString(R.plurals.hour, hours);

        tvNotificationInterval.setText(sHours);
        tvNotificationIntervalHours.setText(hour);
    }

    /**
     * Init default user text size from preferences
     */
    final void initTextSizeLabel() {
        // The text size preference is shown through Utils.formatNumber.
        String sTextSize = Utils.formatNumber(PreferenceManager.getInstance().getTextSize());
        tvTextSize.setText(sTextSize);
    }

    /**
     * Shows the widget interval as three labels: an "every" word, the hour count and the hour
     * word, with both words chosen by the same count. With animate true, the view model first
     * reinitialises the widget timer.
     */
    public void initWidgetUpdateInterval(boolean animate) {
        if (animate) {
            settingsViewModel.initWidgetTimer();
        }

        long millis = PreferenceManager.getInstance().getWidgetUpdateMillisInterval();

        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
        String every = getResources().getQuantityString(R.plurals.every, hours);
        String sHours = Utils.formatNumber(hours);
        String hour = getResources().getQuantityString(R.plurals.hour, hours);

        tvWidgetPeriodEvery.setText(every);
        tvWidgetPeriod.setText(sHours);
        tvWidgetPeriodHours.setText(hour);
    }

    private void initWidgetPeriod(View content, boolean isPreload) {
        tvWidgetPeriodEvery = content.findViewById(R.id.tvWidgetTimerEvery);
        tvWidgetPeriod = content.findViewById(R.id.tvWidgetTimerPeriod);
        tvWidgetPeriodHours = content.findViewById(R.id.tvWidgetTimerPeriodHours);

        // change widget interval to free version
        // by default it has the default interval and no access to setting
        boolean animate = false;
        // On a change from premium to free, the interval is set back to
        // SettingsViewModel.DEFAULT_WIDGET_UPDATE_INTERVAL and the widget timer is reinitialised.
        if (isPreload != settingsViewModel.getLastSavedIsPremium().getValue() && !isPreload) {
            PreferenceManager.getInstance().setWidgetUpdateInterval(SettingsViewModel.DEFAULT_WIDGET_UPDATE_INTERVAL);
            animate = true;
        }

        initWidgetUpdateInterval(animate);

        if (isPreload) {
            tvWidgetPeriod.setOnClickListener(v -> {
                // The widget range is 1 to 24 hours, one lower than the cache and notification
                // pickers. The chosen hours are converted to milliseconds before saving.
                NumberPickerDialog dialog = NumberPickerDialog.newInstance(R.string.settings_widget_timer_dialog_title,
                        1, 24,
                        (int) TimeUnit.MILLISECONDS.toHours(PreferenceManager.getInstance().getWidgetUpdateMillisInterval()));

                dialog.setOnDialogListener(new IDialog() {
                    @Override
                    public <T> void onOkClick(T value) {
                        PreferenceManager.getInstance().setWidgetUpdateInterval(TimeUnit.HOURS.toMillis((Integer) value));
                        initWidgetUpdateInterval(true);
                    }
                });

                dialog.show(getChildFragmentManager(), "WidgetPeriod");
            });
        } else {
            tvWidgetPeriod.setOnClickListener(null);
        }
    }

    /**
     * Gives every button passed in the same buyClick listener.
     */
    private void initBuyBtns(Button... btns) {
        for (Button b : btns) {
            b.setOnClickListener(buyClick);
        }
    }

    private void initRestoreBtn(Button btnRestore) {
        btnRestore.setOnClickListener(v -> {
            // The restore flag is set to true before checkPurchase runs, so the check already sees
            // it.
            settingsViewModel.getIsRestoreClicked().setValue(true);
            settingsViewModel.checkPurchase();
        });
    }

    /**
     * Switches the Premium part, caching period and status color between Premium and free state
     */
    private void updatePreloadedUi(boolean isPreload, View v) {
        // Returns early when v is null.
        if (v == null) return;

        View cardAlreadyPro = v.findViewById(R.id.cardAlreadyPro);
        View llPremInfo = v.findViewById(R.id.llPremInfo);
        View llCacheTimer = v.findViewById(R.id.llCacheTimer);
        View btnCacheTimerPremium = v.findViewById(R.id.btnCacheTimerPremium);
        View rlColorStatusBar = v.findViewById(R.id.rlColorStatusBar);
        View btnStatusPremium = v.findViewById(R.id.btnStatusPremium);

        if (isPreload) {
            cardAlreadyPro.setVisibility(View.VISIBLE);

            // As a child fragment, the Already Premium card is pushed down by the status bar
            // height.
            if (isChildFragment()) {
                int add = DisplayUtils.getStatusBarHeight(getContext());
                // change margin for Already Premium card
                ((ViewGroup.MarginLayoutParams) cardAlreadyPro.getLayoutParams()).topMargin = add;
            }

            llPremInfo.setVisibility(View.GONE);

            // Premium parts are shown at full opacity with their premium buttons hidden. The free
            // branch dims them to 0.6 and shows the buttons.
            llCacheTimer.setAlpha(1);
            btnCacheTimerPremium.setVisibility(View.GONE);

            rlColorStatusBar.setAlpha(1);
            btnStatusPremium.setVisibility(View.GONE);
        } else {
            cardAlreadyPro.setVisibility(View.GONE);

            llPremInfo.setVisibility(View.VISIBLE);

            llCacheTimer.setAlpha(0.6f);
            btnCacheTimerPremium.setVisibility(View.VISIBLE);

            rlColorStatusBar.setAlpha(0.6f);
            btnStatusPremium.setVisibility(View.VISIBLE);
        }

        // Runs on every call, so the cache period settings follow each header switch.
        initCachePeriod(v, isPreload);
    }

    /**
     * Applies the premium state to the sections added by addOtherSettings. It runs once from the
     * deferred block and again for each updatePremiumStatus event, then rebinds themes, timer,
     * color status and widget period.
     */
    private void updateUi(boolean isPreload, View v) {
        if (v == null) return;

        View llPremThemes = v.findViewById(R.id.llPremThemes);
        View rlThemeTimer = v.findViewById(R.id.rlThemeTimer);
        View expandThemes = v.findViewById(R.id.expandableThemes);
        View btnPremium = v.findViewById(R.id.btnPremium);
        View btnTimerPremium = v.findViewById(R.id.btnTimerPremium);
        View llWidgetTimer = v.findViewById(R.id.llWidgetTimer);
        View btnWidgetTimerPremium = v.findViewById(R.id.btnWidgetTimerPremium);

        if (isPreload) {
            llPremThemes.setAlpha(1);
            btnPremium.setVisibility(View.GONE);

            rlThemeTimer.setAlpha(1);
            expandThemes.setAlpha(1);
            btnTimerPremium.setVisibility(View.GONE);

            llWidgetTimer.setAlpha(1);
            btnWidgetTimerPremium.setVisibility(View.GONE);
        } else {
            llPremThemes.setAlpha(0.6f);
            btnPremium.setVisibility(View.VISIBLE);

            rlThemeTimer.setAlpha(0.6f);
            expandThemes.setAlpha(0.6f);
            btnTimerPremium.setVisibility(View.VISIBLE);

            llWidgetTimer.setAlpha(0.6f);
            btnWidgetTimerPremium.setVisibility(View.VISIBLE);
        }

        // When the state differs from the last saved premium value, the header parts are refreshed
        // too. A child fragment's status bar then gets the inverse of isPreload, matching what
        // onChildFragmentSelected sets for users without pro.
        if (isPreload != settingsViewModel.getLastSavedIsPremium().getValue()) {
            updatePreloadedUi(isPreload, v);
            if (isChildFragment()) {
                changeStatusBarColor(!isPreload);
            }
        }

        // init themes
        initThemes(isPreload, v);
        // init theme timer
        initTimerThemes(isPreload, v);
        // init color status
        initColorStatus(v, isPreload);
        // init widget period
        initWidgetPeriod(v, isPreload);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OBSERVE VIEWMODEL
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void observeSettingsViewModel() {
        // Observed with the fragment as owner, while the message, theme, timer and receiver
        // observers use the view lifecycle owner. The label joins the buy text and the price
        // through the settings_buy_text_divider format.
        settingsViewModel.getPremiumPrice().observe(this, price -> {
            String priceString = String.format(getString(R.string.settings_buy_text_divider),
                    getString(R.string.settings_buy_text), price);
            btnBuyPremium.setText(priceString);
        });

        settingsViewModel.getSnackbarMessage().observe(getViewLifecycleOwner(), event -> {
            // getContentIfNotHandled returns null once an event has been consumed, so an event
            // delivered again to a new observer is ignored. The other event observers below rely
            // on the same rule.
            String msg = event.getContentIfNotHandled();
            if (msg != null) {
                getBaseFunctions().showMessage(msg);
            }
        });

        settingsViewModel.getShowPremiumDialog().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) {
                // Shown through getFragmentManager, whereas the no-premium dialog uses the child
                // fragment manager.
                new StatePremiumDialog().show(getFragmentManager(), "StatePremium");
            }
        });

        settingsViewModel.getShowNoPremiumDialog().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) {
                new NoPremiumAccountDialog().show(getChildFragmentManager(), "NoPremiumAccount");
            }
        });

        settingsViewModel.getUpdatePremiumStatus().observe(this, event -> {
            Boolean preload = event.getContentIfNotHandled();
            if (preload != null) {
                // Premium status events re-run updateUi against the current view, and updateUi
                // returns early if there is none.
                updateUi(preload, getView());
            }
        });

        settingsViewModel.getThemeChanged().observe(getViewLifecycleOwner(), event -> {
            if (event.getContentIfNotHandled() != null) {
                getBaseFunctions().themeChanged();
            }
        });

        settingsViewModel.getSwitchTimerChanged().observe(getViewLifecycleOwner(), event -> {
            Boolean b = event.getContentIfNotHandled();
            if (b != null) {
                // Lets the view model set the timer switch state itself.
                switchTimer.setChecked(b);
            }
        });

        settingsViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            String msg = event.getContentIfNotHandled();
            if (msg != null) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        settingsViewModel.getInitThemeChangingReceiver().observe(getViewLifecycleOwner(), event -> {
            if (event.getContentIfNotHandled() != null) {
                getBaseFunctions().initThemeChangingReceiver();
            }
        });
    }

    private void onBackProcessing() {
        // The argument is true only when initColorStatus assigned switchColorStatus, which means
        // the color status row was visible.
        getBaseFunctions().settingsChanged(settingsViewModel.checkChangedSettings(switchColorStatus != null));
    }

    @Override
    public void onBackPressed() {
        // A back press reports changed settings the same way as hiding the child.
        onBackProcessing();
    }

    @Override
    public String getFragmentTagName() {
        return TAG;
    }
}
