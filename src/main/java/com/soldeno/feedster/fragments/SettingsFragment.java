/*
 * Builds and runs the settings screen: its toggles write straight to the PreferenceManager
 * singleton, and the premium-only rows (extra themes, the day/night theme timer, the colored
 * status bar, the cache period) are locked or unlocked from the stored pro flag, which is checked
 * or bought through IabHelper. onCreate snapshots the stored values. onCreateView fills the parts
 * shown at once, while onFragmentSelected inflates the rest, wires it and starts billing setup. A
 * successful inventory query or purchase rewrites the pro flag and reruns updateUi, which re-wires
 * every gated control, and on back the snapshot is diffed against the preferences and the changed
 * keys go to getBaseFunctions().settingsChanged.
 */
package com.soldeno.feedster.fragments;

import android.accounts.Account;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ThemeLayout;
import com.soldeno.feedster.dialogs.CachePeriodDialog;
import com.soldeno.feedster.dialogs.FeedStyleDialog;
import com.soldeno.feedster.dialogs.LabelStyleDialog;
import com.soldeno.feedster.dialogs.MessagesSizeDialog;
import com.soldeno.feedster.dialogs.NoPremiumAccountDialog;
import com.soldeno.feedster.dialogs.StatePremiumDialog;
import com.soldeno.feedster.jobs.JobCreatorCache;
import com.soldeno.feedster.jobs.JobCreatorTheme;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.models.CustomFragment;
import com.soldeno.feedster.purchasing.IabHelper;
import com.soldeno.feedster.purchasing.IabResult;
import com.soldeno.feedster.purchasing.Inventory;
import com.soldeno.feedster.purchasing.Purchase;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.instabug.library.invocation.InstabugInvocationMode;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Retained across configuration changes (see onCreate), so its fields, including the billing
 * helper and the snapshot, survive the activity being recreated while the views are rebuilt.
 */
public class SettingsFragment extends CustomFragment {

    public static final String TAG = "SettingsFragment";

    /**
     * Keys of the map built by checkChangedSettings; each key maps to the new boolean value, or
     * just to true for settings that are not booleans (TEXT_SIZE, LABEL_STYLE, FEED_STYLE).
     */
    public static final int SHOW_UNREAD_ONLY = 1;
    public static final int AUTO_CACHE = 2;
    public static final int MIX_FEED = 3;
    public static final int SHOW_TO_TOP = 4;
    public static final int COLOR_STATUS = 5;
    public static final int PREMIUM_STATUS = 6;
    public static final int TEXT_SIZE = 7;
    public static final int LABEL_STYLE = 8;
    public static final int FEED_STYLE = 9;
    public static final int READ_MODE = 10;

    public static final int LINEAR = 0;
    public static final int GRID = 1;

    public static final int NAME_ICON = 0;
    public static final int NAME = 1;
    public static final int ICON = 2;


    public static final int DEFAULT_START_TIMER_HOURS = 20;
    public static final int DEFAULT_START_TIMER_MINUTES = 0;
    public static final int DEFAULT_END_TIMER_HOURS = 4;
    public static final int DEFAULT_END_TIMER_MINUTES = 0;

    /**
     * View references bound when the views are built and cleared in onDestroyView; listeners read
     * them back to get the switch state after a tap.
     */
    private SwitchCompat switchCacheTimer;
    private SwitchCompat switchUnreadOnly;
    private SwitchCompat switchMix;
    private SwitchCompat switchShowTop;
    private SwitchCompat switchColorStatus;
    private SwitchCompat switchTimer;
    private SwitchCompat switchReadMode;
    private SwitchCompat switchWeb;
    private TextView tvCachePeriod;
    private TextView tvTextSize;

    /**
     * Subscription to connectivity changes, live only between onStart and onStop.
     */
    private Disposable disposableInternet;

    /**
     * Snapshot of the stored preferences taken in onCreate; checkChangedSettings diffs against it
     * on back, and lastSavedIsPremium also tells the UI code whether the pro status changed during
     * this visit.
     */
    private boolean lastSavedIsPremium;
    private boolean lastSavedShowUnreadOnly;
    private boolean lastSavedAutoCache;
    private boolean lastSavedMixFeed;
    private boolean lastSavedShowTop;
    private boolean lastSavedColorStatus;
    private int lastSavedTextSize;
    private int lastSavedFeedStyle;
    private int lastSavedLabelStyle;
    private boolean lastSavedReadMode;
    /**
     * Set in onDestroy so a late inventory callback skips its error message.
     */
    private boolean isOnDestroy;

    /**
     * Billing helper; null until initPurchasing creates it, and again after a failed setup or
     * onDestroy, so billing paths test it for null before use.
     */
    private IabHelper mHelper;

    /**
     * True once an inventory query has succeeded; until then each regained connection triggers
     * another check.
     */
    private boolean isCheckedPurchase;
    /**
     * Set by the restore button so the no-premium dialog appears only for a check the user asked
     * for.
     */
    private boolean isRestoreClicked;
    /**
     * True while IabHelper setup is in flight; checkPurchase treats this like a missing helper.
     */
    private boolean isIabSetup;

    /**
     * Flags are reset and the stored values copied into the lastSaved fields; with the instance
     * retained, onCreate does not run again on a configuration change, so the snapshot keeps the
     * values from when the screen was first opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        isCheckedPurchase = false;
        isRestoreClicked = false;
        isIabSetup = false;
        isOnDestroy = false;

        lastSavedIsPremium = PreferenceManager.getInstance().isProUser();
        lastSavedShowUnreadOnly = PreferenceManager.getInstance().isShowUnreadOnly();
        lastSavedAutoCache = PreferenceManager.getInstance().isAutoCache();
        lastSavedMixFeed = PreferenceManager.getInstance().isMixingFeed();
        lastSavedShowTop = PreferenceManager.getInstance().isShowTop();
        lastSavedColorStatus = PreferenceManager.getInstance().isColorStatus();
        lastSavedTextSize = PreferenceManager.getInstance().getTextSize();
        lastSavedFeedStyle = PreferenceManager.getInstance().getFeedListView();
        lastSavedLabelStyle = PreferenceManager.getInstance().getSocialNameStyle();
        lastSavedReadMode = PreferenceManager.getInstance().isReadMode();
    }

    /**
     * Only the part that needs no selection is built here: toolbars, the color-status row's
     * visibility, and the premium banners and cache-period row through updatePreloadedUi; the
     * remaining settings are inflated later by onFragmentSelected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        initToolbar(view.findViewById(R.id.toolbarElevation), (Toolbar) view.findViewById(R.id.toolbar));
        initCollapsingToolbar((CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar),
                (LinearLayout) view.findViewById(R.id.llPremInfo));
        // Runs before any updateUi call, because initColorStatus tests this row's visibility to
        // decide whether to bind the switch at all.
        initColorStatusVisibility(view.findViewById(R.id.rlColorStatusRow));
        updatePreloadedUi(PreferenceManager.getInstance().isProUser(), view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the fragment is being recreated, onFragmentSelected is run again so the lazily
        // inflated content and its listeners are rebuilt on the new view; otherwise that happens
        // when the host selects the fragment.
        if (isFragmentRecreating()) {
            onFragmentSelected();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inflates the second part of the settings into llSettings and wires it; the lookups below run
     * after the inflate so they can find views from either layout.
     */
    @Override
    public void onFragmentSelected() {
        LinearLayout llSettings = (LinearLayout) getView().findViewById(R.id.llSettings);
        LayoutInflater.from(getContext()).inflate(R.layout.content_fragment_settings_other, llSettings, true);

        initBuyBtns((Button) getView().findViewById(R.id.btnBuy),
                (Button) getView().findViewById(R.id.btnPremium),
                (Button) getView().findViewById(R.id.btnCacheTimerPremium),
                (Button) getView().findViewById(R.id.btnStatusPremium),
                (Button) getView().findViewById(R.id.btnTimerPremium));
        initRestoreBtn((Button) getView().findViewById(R.id.btnRestore));

        // updateUi does nothing unless isFragmentSelected() reports true.
        updateUi(PreferenceManager.getInstance().isProUser(), getView());

        // Binding the plain switches and starting billing are posted to the main looper, so they
        // run after this call returns with the new views in place; setup starts only when no
        // helper exists yet, so a retained helper is reused.
        new Handler().post(() -> {
            initSettings(getView());

            if (mHelper == null) {
                initPurchasing(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each emitted connectivity value goes to internetListener, which rechecks purchases when
        // the device comes online.
        disposableInternet = getBaseFunctions().subscribeOnInternetChanges(internetListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing here means no purchase check is started while the fragment is stopped.
        RxUtils.dispose(disposableInternet);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The retained instance outlives its views, so these references are dropped to avoid
        // holding the old hierarchy; the listeners that read them are rebuilt with the next view.
        switchCacheTimer = null;
        switchUnreadOnly = null;
        switchMix = null;
        switchShowTop = null;
        switchColorStatus = null;
        switchTimer = null;
        switchReadMode = null;
        switchWeb = null;
        tvCachePeriod = null;
        tvTextSize = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before the helper goes away so mGotInventoryListener can tell teardown from a real
        // setup failure.
        isOnDestroy = true;

        if (mHelper != null) {
            // disposeWhenFinished lets an in-flight async operation complete before the helper is
            // released; the field is nulled so later callbacks see no helper.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    //region --- toolbar ---
    private void initToolbar(View elevation, Toolbar toolbar) {
        // Colors, title and back icon come from theme attributes so the toolbar follows the active
        // theme; the back arrow runs backClick.
        initToolbarElevation(elevation);

        int color = ThemeUtils.getColorFromTheme(getContext(), R.attr.settingsToolbarColor);

        initToolbar(toolbar, ThemeUtils.getColorFromTheme(getContext(), R.attr.settingsToolbarTitleColor),
                R.string.settings_title_text, ThemeUtils.getResourceFromTheme(getContext(), R.attr.settingsToolbarBack),
                color, backClick);
    }

    private void initCollapsingToolbar(CollapsingToolbarLayout toolbarLayout, LinearLayout llPremInfo) {
        // Collapsed height is status bar plus action bar height, plus 3dp below Lollipop. Example:
        // status bar 48px, action bar 112px and density 2 give 160 + 6 = 166px; the float from
        // applyDimension is truncated by the compound assignment.
        int minHeight = DisplayUtils.getStatusBarHeight(getContext())
                + getResources().getDimensionPixelSize(ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.actionBarSize));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            minHeight += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        toolbarLayout.setMinimumHeight(minHeight);
        CollapsingToolbarLayout.LayoutParams premInfoParams = (CollapsingToolbarLayout.LayoutParams) llPremInfo.getLayoutParams();
        // The premium info block gets the same top margin so it begins below the collapsed toolbar
        // instead of under it.
        premInfoParams.topMargin = minHeight;
    }
    //endregion

    //region --- themes ---
    private void initThemes(boolean isPro, View view) {
        // Wires the primary theme picker. The index passed to checkTheme is both the position in
        // themeLayouts and the stored theme number, so orangeDark and darkBlueDark, appended last
        // in the array, use 16 and 17 rather than following their light variants.
        ThemeLayout base = (ThemeLayout) view.findViewById(R.id.themeBase);
        ThemeLayout dark = (ThemeLayout) view.findViewById(R.id.themeDark);
        ThemeLayout purple = (ThemeLayout) view.findViewById(R.id.themePurple);
        ThemeLayout purpleDark = (ThemeLayout) view.findViewById(R.id.themePurpleDark);
        ThemeLayout orange = (ThemeLayout) view.findViewById(R.id.themeOrange);
        ThemeLayout orangeDark = (ThemeLayout) view.findViewById(R.id.themeOrangeDark);
        ThemeLayout darkBlue = (ThemeLayout) view.findViewById(R.id.themeDarkBlue);
        ThemeLayout darkBlueDark = (ThemeLayout) view.findViewById(R.id.themeDarkBlueDark);
        ThemeLayout lightGreen = (ThemeLayout) view.findViewById(R.id.themeLightGreen);
        ThemeLayout lightGreenDark = (ThemeLayout) view.findViewById(R.id.themeLightGreenDark);
        ThemeLayout yellow = (ThemeLayout) view.findViewById(R.id.themeYellow);
        ThemeLayout yellowDark = (ThemeLayout) view.findViewById(R.id.themeYellowDark);
        ThemeLayout red = (ThemeLayout) view.findViewById(R.id.themeRed);
        ThemeLayout redDark = (ThemeLayout) view.findViewById(R.id.themeRedDark);
        ThemeLayout greenLight = (ThemeLayout) view.findViewById(R.id.themeGreenLightStatus);
        ThemeLayout greenLightDark = (ThemeLayout) view.findViewById(R.id.themeGreenLightStatusDark);
        ThemeLayout purpleLight = (ThemeLayout) view.findViewById(R.id.themePurpleLightStatus);
        ThemeLayout purpleLightDark = (ThemeLayout) view.findViewById(R.id.themePurpleLightStatusDark);

        // Order matters: themeLayouts[i] must be the layout for theme number i, since checkTheme
        // indexes it with stored values.
        ThemeLayout[] themeLayouts = {base, dark, purple, purpleDark, orange, darkBlue, lightGreen, lightGreenDark,
                yellow, yellowDark, red, redDark, greenLight, greenLightDark, purpleLight, purpleLightDark, orangeDark, darkBlueDark};

        // Base and dark stay clickable whatever the pro status.
        base.setOnClickListener(v -> checkTheme(false, 0, themeLayouts));
        dark.setOnClickListener(v -> checkTheme(false, 1, themeLayouts));
        if (isPro) {
            purple.setOnClickListener(v -> checkTheme(false, 2, themeLayouts));
            purpleDark.setOnClickListener(v -> checkTheme(false, 3, themeLayouts));
            orange.setOnClickListener(v -> checkTheme(false, 4, themeLayouts));
            orangeDark.setOnClickListener(v -> checkTheme(false, 16, themeLayouts));
            darkBlue.setOnClickListener(v -> checkTheme(false, 5, themeLayouts));
            darkBlueDark.setOnClickListener(v -> checkTheme(false, 17, themeLayouts));
            lightGreen.setOnClickListener(v -> checkTheme(false, 6, themeLayouts));
            lightGreenDark.setOnClickListener(v -> checkTheme(false, 7, themeLayouts));
            yellow.setOnClickListener(v -> checkTheme(false, 8, themeLayouts));
            yellowDark.setOnClickListener(v -> checkTheme(false, 9, themeLayouts));
            red.setOnClickListener(v -> checkTheme(false, 10, themeLayouts));
            redDark.setOnClickListener(v -> checkTheme(false, 11, themeLayouts));
            greenLight.setOnClickListener(v -> checkTheme(false, 12, themeLayouts));
            greenLightDark.setOnClickListener(v -> checkTheme(false, 13, themeLayouts));
            purpleLight.setOnClickListener(v -> checkTheme(false, 14, themeLayouts));
            purpleLightDark.setOnClickListener(v -> checkTheme(false, 15, themeLayouts));
        } else {
            // Without pro the premium swatches lose their listeners, so tapping them does nothing.
            purple.setOnClickListener(null);
            purpleDark.setOnClickListener(null);
            orange.setOnClickListener(null);
            orangeDark.setOnClickListener(null);
            darkBlue.setOnClickListener(null);
            darkBlueDark.setOnClickListener(null);
            lightGreen.setOnClickListener(null);
            lightGreenDark.setOnClickListener(null);
            yellow.setOnClickListener(null);
            yellowDark.setOnClickListener(null);
            red.setOnClickListener(null);
            redDark.setOnClickListener(null);
            greenLight.setOnClickListener(null);
            greenLightDark.setOnClickListener(null);
            purpleLight.setOnClickListener(null);
            purpleLightDark.setOnClickListener(null);
            // A non-pro user still on a premium theme (anything but 0 or 1) is moved back to base;
            // this goes through checkTheme with isInit false, so an active second theme also turns
            // the timer off.
            if (PreferenceManager.getInstance().getCurrentTheme() != 0 && PreferenceManager.getInstance().getCurrentTheme() != 1) {
                checkTheme(false, 0, themeLayouts);
            }
        }

        // Marks the stored theme as checked; when it already equals the current theme, nothing is
        // written or broadcast.
        checkTheme(true, PreferenceManager.getInstance().getCurrentTheme(), themeLayouts);
    }

    private void checkTheme(boolean isInit, int style, ThemeLayout... themeLayouts) {
        // A manual pick while the timer's second theme is showing turns the timer off first, so
        // the schedule does not switch the theme back; the isInit call from initThemes skips this.
        if (!isInit && PreferenceManager.getInstance().isSecondThemeChecked()) {
            disableTimer();
        }

        themeLayouts[style].setChecked(true);

        // Example: current theme 1, user taps purple (2): layout 2 is checked, themeStyle becomes
        // 2, layout 1 is unchecked, current becomes 2 and themeChanged fires.
        if (PreferenceManager.getInstance().getCurrentTheme() != style) {
            PreferenceManager.getInstance().setThemeStyle(style);
            // Reads the current theme before setCurrentTheme below replaces it, so the old
            // selection is unchecked; swapping the two lines would uncheck the new one.
            themeLayouts[PreferenceManager.getInstance().getCurrentTheme()].setChecked(false);
            PreferenceManager.getInstance().setCurrentTheme(style);
            getBaseFunctions().themeChanged();
        }
    }

    private void disableTimer() {
        // The switch is null when no view exists; the stored flag and scheduled theme jobs are
        // cleared either way.
        if (switchTimer != null) {
            switchTimer.setChecked(false);
        }
        PreferenceManager.getInstance().setTimerEnabled(false);
        new JobCreatorTheme().cancelAllJobs();
    }

    private boolean checkInitedTimes (boolean isStartTimer, int hours, int minutes) {
        // Compares a picked time with the opposite end of the timer window and rejects equal times
        // with a toast. Example: end stored as 4:00 and the user picks 4:00 as start, so hours and
        // minutes both match, the toast shows and false is returned; 4:01 would pass.
        boolean isDiffTimes = true;

        int hoursSecond;
        int minutesSecond;
        if (isStartTimer) {
            hoursSecond = PreferenceManager.getInstance().getEndTimerHours();
            minutesSecond = PreferenceManager.getInstance().getEndTimerMinutes();
        } else {
            hoursSecond = PreferenceManager.getInstance().getStartTimerHours();
            minutesSecond = PreferenceManager.getInstance().getStartTimerMinutes();
        }

        if (hours == hoursSecond && minutes == minutesSecond) {
            Toast.makeText(CustomApplication.applicationContext, R.string.settings_timer_equal_error, Toast.LENGTH_SHORT).show();
            isDiffTimes = false;
        }

        return  isDiffTimes;
    }

    private void initTimerThemes(boolean isPro, View view) {
        // Wires the day/night theme timer: an expandable section, an on/off switch, start and end
        // time pickers and a second theme picker. One JobCreatorTheme instance is captured by the
        // listeners below.
        JobCreatorTheme jobCreator = new JobCreatorTheme();

        final View ivExpand = view.findViewById(R.id.ivExpand);
        final TextView tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        final TextView tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        final ExpandableLayout expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandableThemes);

        switchTimer = (SwitchCompat) view.findViewById(R.id.timerSwitch);

        // The header row toggles the section and rotates the arrow to 180 degrees when open and
        // back to 0 when closed.
        view.findViewById(R.id.rlThemeTimer).setOnClickListener(v ->{
            if (expandableLayout.isExpanded()) {
                expandableLayout.collapse();
                ivExpand.animate().rotation(0).start();
            } else {
                expandableLayout.expand();
                ivExpand.animate().rotation(180).start();
            }
        });

        if (isPro) {
            // The stored flag follows the switch. Turning it on sets up the theme-changing
            // receiver and schedules jobs; turning it off cancels them and restores the primary
            // theme from themeStyle, in case the second theme was showing.
            switchTimer.setOnClickListener(view1 -> {
                PreferenceManager.getInstance().setTimerEnabled(switchTimer.isChecked());
                if (switchTimer.isChecked()) {
                    getBaseFunctions().initThemeChangingReceiver();
                    jobCreator.scheduleTheme();
                } else {
                    jobCreator.cancelAllJobs();
                    PreferenceManager.getInstance().setCurrentTheme(PreferenceManager.getInstance().getThemeStyle());
                    getBaseFunctions().themeChanged();
                }
            });
            switchTimer.setClickable(true);

            tvStartTime.setOnClickListener(view12 -> {
                // The picker opens at the stored start time in 24-hour mode; the new time is saved
                // only when it differs from the end time, and jobs are rescheduled only while the
                // timer is enabled.
                TimePickerDialog timePickerDialog = new  TimePickerDialog(getContext(), (timePicker, hours, minutes) -> {
                    if (checkInitedTimes(true, hours, minutes)) {
                        PreferenceManager.getInstance().setStartTimerHours(hours);
                        PreferenceManager.getInstance().setStartTimerMinutes(minutes);

                        initTimer(hours, minutes, tvStartTime);
                        if (PreferenceManager.getInstance().isTimerEnabled()) {
                            getBaseFunctions().initThemeChangingReceiver();
                            jobCreator.scheduleTheme();
                        }
                    }
                }, PreferenceManager.getInstance().getStartTimerHours(), PreferenceManager.getInstance().getStartTimerMinutes(), true);
                timePickerDialog.show();
            });

            tvEndTime.setOnClickListener(view12 -> {
                // Same flow for the end time, checked against the stored start time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), (timePicker, hours, minutes) -> {
                    if (checkInitedTimes(false, hours, minutes)) {
                        PreferenceManager.getInstance().setEndTimerHours(hours);
                        PreferenceManager.getInstance().setEndTimerMinutes(minutes);

                        initTimer(hours, minutes, tvEndTime);
                        if (PreferenceManager.getInstance().isTimerEnabled()) {
                            getBaseFunctions().initThemeChangingReceiver();
                            jobCreator.scheduleTheme();
                        }
                    }
                }, PreferenceManager.getInstance().getEndTimerHours(), PreferenceManager.getInstance().getEndTimerMinutes(), true);
                timePickerDialog.show();
            });
        } else {
            // Without pro the timer is forced off, its jobs cancelled and the timer controls made
            // inert.
            if (PreferenceManager.getInstance().isTimerEnabled()) {
                PreferenceManager.getInstance().setTimerEnabled(false);
            }
            jobCreator.cancelAllJobs();
            switchTimer.setOnClickListener(null);
            switchTimer.setClickable(false);
            tvStartTime.setOnClickListener(null);
            tvEndTime.setOnClickListener(null);
        }

        // Set after the branch above so the switch reflects any forced change; setChecked does not
        // fire the click listener, so nothing is rescheduled here.
        switchTimer.setChecked(PreferenceManager.getInstance().isTimerEnabled());

        initTimer(PreferenceManager.getInstance().getStartTimerHours(), PreferenceManager.getInstance().getStartTimerMinutes(), tvStartTime);
        initTimer(PreferenceManager.getInstance().getEndTimerHours(), PreferenceManager.getInstance().getEndTimerMinutes(), tvEndTime);

        final ThemeLayout base = (ThemeLayout) view.findViewById(R.id.themeTimerBase);
        final ThemeLayout dark = (ThemeLayout) view.findViewById(R.id.themeTimerDark);
        final ThemeLayout purple = (ThemeLayout) view.findViewById(R.id.themeTimerPurple);
        final ThemeLayout purpleDark = (ThemeLayout) view.findViewById(R.id.themeTimerPurpleDark);
        final ThemeLayout orange = (ThemeLayout) view.findViewById(R.id.themeTimerOrange);
        final ThemeLayout orangeDark = (ThemeLayout) view.findViewById(R.id.themeTimerOrangeDark);
        final ThemeLayout darkBlue = (ThemeLayout) view.findViewById(R.id.themeTimerDarkBlue);
        final ThemeLayout darkBlueDark = (ThemeLayout) view.findViewById(R.id.themeTimerDarkBlueDark);
        final ThemeLayout lightGreen = (ThemeLayout) view.findViewById(R.id.themeTimerLightGreen);
        final ThemeLayout lightGreenDark = (ThemeLayout) view.findViewById(R.id.themeTimerLightGreenDark);
        final ThemeLayout red = (ThemeLayout) view.findViewById(R.id.themeTimerRed);
        final ThemeLayout redDark = (ThemeLayout) view.findViewById(R.id.themeTimerRedDark);
        final ThemeLayout yellow = (ThemeLayout) view.findViewById(R.id.themeTimerYellow);
        final ThemeLayout yellowDark = (ThemeLayout) view.findViewById(R.id.themeTimerYellowDark);
        final ThemeLayout greenLight = (ThemeLayout) view.findViewById(R.id.themeTimerGreenLight);
        final ThemeLayout greenLightDark = (ThemeLayout) view.findViewById(R.id.themeTimerGreenLightDark);
        final ThemeLayout purpleLight = (ThemeLayout) view.findViewById(R.id.themeTimerPurpleLight);
        final ThemeLayout purpleLightDark = (ThemeLayout) view.findViewById(R.id.themeTimerPurpleLightDark);

        // Same index order as in initThemes, so second-theme numbers share the primary numbering.
        final ThemeLayout[] themeLayouts = {base, dark, purple, purpleDark, orange, darkBlue, lightGreen, lightGreenDark,
                yellow, yellowDark, red, redDark, greenLight, greenLightDark, purpleLight, purpleLightDark, orangeDark, darkBlueDark};

        if (isPro) {
            base.setOnClickListener(v -> checkSecondTheme(0, themeLayouts));
            dark.setOnClickListener(v -> checkSecondTheme(1, themeLayouts));
            purple.setOnClickListener(v -> checkSecondTheme(2, themeLayouts));
            purpleDark.setOnClickListener(v -> checkSecondTheme(3, themeLayouts));
            orange.setOnClickListener(v -> checkSecondTheme(4, themeLayouts));
            orangeDark.setOnClickListener(v -> checkSecondTheme(16, themeLayouts));
            darkBlue.setOnClickListener(v -> checkSecondTheme(5, themeLayouts));
            darkBlueDark.setOnClickListener(v -> checkSecondTheme(17, themeLayouts));
            lightGreen.setOnClickListener(v -> checkSecondTheme(6, themeLayouts));
            lightGreenDark.setOnClickListener(v -> checkSecondTheme(7, themeLayouts));
            yellow.setOnClickListener(v -> checkSecondTheme(8, themeLayouts));
            yellowDark.setOnClickListener(v -> checkSecondTheme(9, themeLayouts));
            red.setOnClickListener(v -> checkSecondTheme(10, themeLayouts));
            redDark.setOnClickListener(v -> checkSecondTheme(11, themeLayouts));
            greenLight.setOnClickListener(v -> checkSecondTheme(12, themeLayouts));
            greenLightDark.setOnClickListener(v -> checkSecondTheme(13, themeLayouts));
            purpleLight.setOnClickListener(v -> checkSecondTheme(14, themeLayouts));
            purpleLightDark.setOnClickListener(v -> checkSecondTheme(15, themeLayouts));
        } else {
            // Without pro even base and dark are inert here, since the whole timer is premium.
            base.setOnClickListener(null);
            dark.setOnClickListener(null);
            purple.setOnClickListener(null);
            purpleDark.setOnClickListener(null);
            orange.setOnClickListener(null);
            orangeDark.setOnClickListener(null);
            darkBlue.setOnClickListener(null);
            darkBlueDark.setOnClickListener(null);
            lightGreen.setOnClickListener(null);
            lightGreenDark.setOnClickListener(null);
            yellow.setOnClickListener(null);
            yellowDark.setOnClickListener(null);
            red.setOnClickListener(null);
            redDark.setOnClickListener(null);
            greenLight.setOnClickListener(null);
            greenLightDark.setOnClickListener(null);
            purpleLight.setOnClickListener(null);
            purpleLightDark.setOnClickListener(null);
        }

        // Marks the stored second theme; nothing is written when it already matches.
        checkSecondTheme(PreferenceManager.getInstance().getSecondThemeStyle(), themeLayouts);
    }

    private void checkSecondTheme(int style, ThemeLayout... themeLayouts) {
        // Checks the new swatch, unchecks the previous second theme and stores the choice; if the
        // second theme is currently displayed it is applied at once. The unchecking line reads the
        // old value, so it must stay before setSecondThemeStyle.
        themeLayouts[style].setChecked(true);

        if (PreferenceManager.getInstance().getSecondThemeStyle() != style) {
            themeLayouts[PreferenceManager.getInstance().getSecondThemeStyle()].setChecked(false);
            PreferenceManager.getInstance().setSecondThemeStyle(style);

            if (PreferenceManager.getInstance().isSecondThemeChecked()) {
                PreferenceManager.getInstance().setCurrentTheme(style);
                getBaseFunctions().themeChanged();
            }
        }
    }

    private void initTimer(int hours, int minutes, TextView tvTime) {
        // Hours and minutes pass through a Calendar and are formatted as H:MM with no leading zero
        // on the hour, so 9 and 5 become 9:05 and 20 and 0 become 20:00.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);

        tvTime.setText(String.format("%d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
    }
    //endregion

    //region --- color status ---
    private void initColorStatusVisibility(View rlColorStatus) {
        // From Lollipop up the row stays visible; below it the row is hidden, which
        // initColorStatus later uses as its skip test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;

        rlColorStatus.setVisibility(View.GONE);
    }

    private void initColorStatus(View view, boolean isPro) {
        // Returns before binding, leaving switchColorStatus null on older devices;
        // checkChangedSettings then leaves COLOR_STATUS out.
        if (view.findViewById(R.id.rlColorStatusRow).getVisibility() != View.VISIBLE) return;

        switchColorStatus = (SwitchCompat) view.findViewById(R.id.switchColorBar);
        final View rlColorStatus = view.findViewById(R.id.rlColorStatusBar);

        if (isPro) {
            // Both the switch and its row save the switch state; the row flips the switch first.
            switchColorStatus.setOnClickListener(view1 -> PreferenceManager.getInstance().setColorStatus(switchColorStatus.isChecked()));
            switchColorStatus.setClickable(true);

            rlColorStatus.setOnClickListener(view1 -> {
                switchColorStatus.setChecked(!switchColorStatus.isChecked());
                PreferenceManager.getInstance().setColorStatus(switchColorStatus.isChecked());
            });
        } else {
            switchColorStatus.setOnClickListener(null);
            switchColorStatus.setClickable(false);

            rlColorStatus.setOnClickListener(null);

            // Without pro the colored status bar is turned off in storage before the switch is set
            // below.
            if (PreferenceManager.getInstance().isColorStatus()) {
                PreferenceManager.getInstance().setColorStatus(false);
            }
        }

        switchColorStatus.setChecked(PreferenceManager.getInstance().isColorStatus());
    }
    //endregion

    //region --- settings ---
    private void initSettings(View view) {
        // Binds the settings not gated on pro. Each toggle uses the same pattern: a tap on the
        // switch stores its new state, and a tap on the row flips the switch and stores it, so
        // both paths keep switch and preference in step.
        switchUnreadOnly = (SwitchCompat) view.findViewById(R.id.switchShowUnreadOnly);
        switchUnreadOnly.setChecked(PreferenceManager.getInstance().isShowUnreadOnly());
        switchUnreadOnly.setOnClickListener(view1 -> PreferenceManager.getInstance().setShowUnreadOnly(switchUnreadOnly.isChecked()));

        view.findViewById(R.id.rlShowUnreadOnly).setOnClickListener(view1 -> {
            switchUnreadOnly.setChecked(!switchUnreadOnly.isChecked());
            PreferenceManager.getInstance().setShowUnreadOnly(switchUnreadOnly.isChecked());
        });

        switchCacheTimer = (SwitchCompat) view.findViewById(R.id.cacheTimerSwitch);
        switchCacheTimer.setChecked(PreferenceManager.getInstance().isAutoCache());
        switchCacheTimer.setOnClickListener(switchCacheClick);

        // The row shares switchCacheClick with the switch so that toggling from either one also
        // starts or cancels the caching jobs.
        view.findViewById(R.id.rlCacheTimer).setOnClickListener(view1 -> {
            switchCacheTimer.setChecked(!switchCacheTimer.isChecked());
            switchCacheClick.onClick(view1);
        });

        switchMix = (SwitchCompat) view.findViewById(R.id.switchMix);
        switchMix.setChecked(PreferenceManager.getInstance().isMixingFeed());
        switchMix.setOnClickListener(view1 -> PreferenceManager.getInstance().setMixingFeed(switchMix.isChecked()));

        view.findViewById(R.id.rlMix).setOnClickListener(view1 -> {
            switchMix.setChecked(!switchMix.isChecked());
            PreferenceManager.getInstance().setMixingFeed(switchMix.isChecked());
        });

        switchShowTop = (SwitchCompat) view.findViewById(R.id.switchShowTop);
        switchShowTop.setChecked(PreferenceManager.getInstance().isShowTop());
        switchShowTop.setOnClickListener(view1 -> PreferenceManager.getInstance().setShowTop(switchShowTop.isChecked()));

        view.findViewById(R.id.rlShowTop).setOnClickListener(view1 -> {
            switchShowTop.setChecked(!switchShowTop.isChecked());
            PreferenceManager.getInstance().setShowTop(switchShowTop.isChecked());
        });

        // Feed style, label style and text size are edited in child dialogs; this class only opens
        // them, and checkChangedSettings compares their stored values on back.
        view.findViewById(R.id.rlFeedType).setOnClickListener(view1 -> {
            FeedStyleDialog dialog = new FeedStyleDialog();
            dialog.show(getChildFragmentManager(), "FeedType");
        });

        switchReadMode = (SwitchCompat) view.findViewById(R.id.switchReadMode);
        switchReadMode.setChecked(PreferenceManager.getInstance().isReadMode());
        switchReadMode.setOnClickListener(view1 -> PreferenceManager.getInstance().setReadMode(switchReadMode.isChecked()));

        view.findViewById(R.id.rlReadMode).setOnClickListener(view1 -> {
            switchReadMode.setChecked(!switchReadMode.isChecked());
            PreferenceManager.getInstance().setReadMode(switchReadMode.isChecked());
        });

        view.findViewById(R.id.rlSocialLabel).setOnClickListener(view1 -> {
            LabelStyleDialog dialog = new LabelStyleDialog();
            dialog.show(getChildFragmentManager(), "LabelStyle");
        });

        // initTextSizeLabel reads the stored size each time it runs, so calling it again refreshes
        // the label.
        tvTextSize = (TextView) view.findViewById(R.id.tvTextSize);
        initTextSizeLabel();

        view.findViewById(R.id.rlTextSize).setOnClickListener(view1 -> {
            MessagesSizeDialog dialog = new MessagesSizeDialog();
            dialog.show(getChildFragmentManager(), "MessagesSize");
        });

        switchWeb = (SwitchCompat) view.findViewById(R.id.switchWeb);
        switchWeb.setChecked(PreferenceManager.getInstance().isUseInAppBrowser());
        switchWeb.setOnClickListener(view1 -> PreferenceManager.getInstance().setUseInAppBrowser(switchWeb.isChecked()));

        view.findViewById(R.id.rlWeb).setOnClickListener(view1 -> {
            switchWeb.setChecked(!switchWeb.isChecked());
            PreferenceManager.getInstance().setUseInAppBrowser(switchWeb.isChecked());
        });

        // Both support rows open Instabug, one in new-bug mode and one in new-feedback mode.
        view.findViewById(R.id.llSupportBug).setOnClickListener(view1 -> Utils.openInstabug(getContext(), InstabugInvocationMode.NEW_BUG));
        view.findViewById(R.id.llSupportImprovement).setOnClickListener(view1 -> Utils.openInstabug(getContext(), InstabugInvocationMode.NEW_FEEDBACK));
    }

    /**
     * Stores the switch state, then schedules or cancels caching jobs to match; it reads
     * switchCacheTimer, so it must only run while the view is bound.
     */
    private View.OnClickListener switchCacheClick = view -> {
        PreferenceManager.getInstance().setAutoCache(switchCacheTimer.isChecked());
        initAutoCache();
    };

    public void initAutoCache() {
        // Starts the periodic cache job when auto cache is on and cancels all cache jobs when it
        // is off.
        JobCreatorCache jobCreator = new JobCreatorCache();
        if (PreferenceManager.getInstance().isAutoCache()) {
            jobCreator.startScheduleCache();
        } else {
            jobCreator.cancelAllJobs();
        }
    }

    public void initAutoCachePeriod(boolean initAutoCache) {
        // Optionally re-applies the cache schedule first, then shows the stored period;
        // tvCachePeriod must already be bound by updatePreloadedUi.
        if (initAutoCache) {
            initAutoCache();
        }

        int period = PreferenceManager.getInstance().getAutoCachePeriod();

        String caption = Utils.formatNumber(period);
        tvCachePeriod.setText(caption);
    }

    private void initCachePeriod(View view, TextView tvCachePeriod, boolean isPro) {
        // Resets the period to 6 and re-applies the schedule only when pro was lost since
        // onCreate, that is lastSavedIsPremium true and isPro false; a user who was never pro, or
        // is pro now, keeps the stored period.
        boolean initAutoCache = false;
        if (isPro != lastSavedIsPremium && !isPro) {
            PreferenceManager.getInstance().setAutoCachePeriod(6);
            initAutoCache = true;
        }

        initAutoCachePeriod(initAutoCache);

        if (isPro) {
            // Only pro users can open the period dialog.
            tvCachePeriod.setOnClickListener(view1 -> {
                CachePeriodDialog dialog = new CachePeriodDialog();
                dialog.show(getChildFragmentManager(), "CachePeriod");
            });

            RelativeLayout.LayoutParams cacheTimerParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.cacheTimerSwitch).getLayoutParams();
            // The rule is added for pro and removed with value 0 otherwise, so the switch's
            // vertical placement follows the pro state.
            cacheTimerParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            tvCachePeriod.setOnClickListener(null);

            RelativeLayout.LayoutParams cacheTimerParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.cacheTimerSwitch).getLayoutParams();
            cacheTimerParam.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
    }

    public void initTextSizeLabel() {
        // Needs tvTextSize bound, which initSettings does before its first call.
        int textSize = PreferenceManager.getInstance().getTextSize();

        String caption = Utils.formatNumber(textSize);
        tvTextSize.setText(caption);
    }
    //endregion

    //region --- purchase ---
    private void initBuyBtns(Button btnBuy, Button btnPremium, Button btnCacheTimerPremium, Button btnStatusPremium, Button btnTimerPremium) {
        // All five buy buttons run the same purchase flow through buyClick.
        btnBuy.setOnClickListener(buyClick);
        btnPremium.setOnClickListener(buyClick);
        btnCacheTimerPremium.setOnClickListener(buyClick);
        btnStatusPremium.setOnClickListener(buyClick);
        btnTimerPremium.setOnClickListener(buyClick);
    }

    private void initRestoreBtn(Button btnRestore) {
        // Marks the check as user-initiated so a result without premium shows
        // NoPremiumAccountDialog.
        btnRestore.setOnClickListener(view -> {
            isRestoreClicked = true;
            checkPurchase();
        });
    }

    private void initPurchasing(final boolean isShowError) {
        // Creates a new IabHelper with the app's license key and starts setup; isIabSetup stays
        // true until the setup callback. On failure the helper is dropped and an error shows only
        // if isShowError is set; on success, if the helper still exists, the inventory is queried.
        // The background call from onFragmentSelected passes false, so its failures stay silent.
        String base64EncodedPublicKey = getString(R.string.license_key);

        isIabSetup = true;

        mHelper = new IabHelper(getContext(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                if (isShowError) {
                    getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
                }

                mHelper = null;
                isIabSetup = false;
            } else {
                // The helper can have been nulled by onDestroy while setup ran; then no query is
                // made.
                if (mHelper == null) {
                    if (isShowError) {
                        getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
                    }

                    isIabSetup = false;
                } else {
                    isIabSetup = false;
                    checkPurchase();
                }
            }
        });
    }

    private void checkPurchase() {
        // Without a ready helper, setup is started instead and the query runs from its callback,
        // with errors shown. A query already running throws IabAsyncInProgressException, which
        // becomes an error message.
        if (mHelper == null || isIabSetup) {
            initPurchasing(true);
            return;
        }

        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            getBaseFunctions().showMessage(getString(R.string.settings_error_message));
        }
    }

    public void upgradeToPremium(final boolean isRepeatedSearch, boolean isPermissionChecked) {
        // Builds a developer payload and starts the purchase flow for ITEM_PREM. isPayLoadLoading
        // stays true when the payload is empty, which onRequestPermissionsResult uses to retry.
        // Example: the first tap finds no account, so the payload is empty and nothing launches;
        // the retry passes isRepeatedSearch true, so the payload holds at least the device id.
        if (mHelper == null) {
            getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
        } else {
            isPayLoadLoading = true;

            String payload = getPayLoad(isRepeatedSearch, isPermissionChecked);
            if (!payload.isEmpty()) {
                isPayLoadLoading = false;
                try {
                    // The result comes back through onActivityResult, which hands it to mHelper,
                    // which calls mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(getActivity(), ITEM_PREM, BUYING_REQUEST,
                            mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException | IllegalStateException e) {
                    getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
                }
            }
        }
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        // Accepts a payload whose first field equals this device's id, or else whose second field
        // equals the device account name. split treats SPLITTER as a regex, and limit -1 keeps a
        // trailing empty field, so a payload ending in SPLITTER gives two parts with an empty
        // second one; a payload without SPLITTER gives one part, compared only to the device id.
        String payload = p.getDeveloperPayload();

        String[] dp = payload.split(SPLITTER, -1);
        if (dp.length > 0) {
            if (dp[0].equals(Utils.getDeviceId(getContext()))) {
                return true;
            } else if (dp.length > 1) {
                Account account = Utils.getDeviceAccount(getContext());
                return (account != null) && dp[1].equals(account.name);
            }
        }

        return false;
    }

    private String getPayLoad(boolean isRepeatedSearch, boolean isPermissionChecked) {
        // The account is looked up on a first attempt, or on a retry once permission was granted.
        // The result is empty on a first attempt with no account; otherwise it is the device id,
        // SPLITTER, then the account name if one was found. Example: a retry without permission
        // gives the device id plus SPLITTER and nothing after it.
        Account account = null;
        if (!isRepeatedSearch || isPermissionChecked) {
            account = Utils.getDeviceAccount(getContext());
        }

        String value = "";
        if (isRepeatedSearch || account != null) {
            value += Utils.getDeviceId(getContext()) + SPLITTER;

            if (account != null) {
                value += account.name;
            }
        }

        return value;
    }
    //endregion

    //region --- ui ---
    public void updatePreloadedUi(boolean isPro, View view) {
        // A null view makes this a no-op. For free users it shows the premium banner, fades the
        // cache and color-status rows to 0.6 alpha and shows their buy buttons; for pro users it
        // shows the already-pro card instead. It then binds tvCachePeriod and sets up the cache
        // period row.
        if (view == null) return;

        final View cardAlreadyPrem = view.findViewById(R.id.cardAlreadyPro);
        final View llPremiumInfo = view.findViewById(R.id.llPremInfo);
        final View llCacheTimer = view.findViewById(R.id.llCacheTimer);
        final View btnCachePremium = view.findViewById(R.id.btnCacheTimerPremium);
        final View rlColorStatus = view.findViewById(R.id.rlColorStatusBar);
        final View btnStatusPremium = view.findViewById(R.id.btnStatusPremium);

        if (isPro) {
            cardAlreadyPrem.setVisibility(View.VISIBLE);
            llPremiumInfo.setVisibility(View.GONE);
            llCacheTimer.setAlpha(1.0f);
            btnCachePremium.setVisibility(View.GONE);
            rlColorStatus.setAlpha(1.0f);
            btnStatusPremium.setVisibility(View.GONE);
        } else {
            cardAlreadyPrem.setVisibility(View.GONE);
            llPremiumInfo.setVisibility(View.VISIBLE);
            llCacheTimer.setAlpha(0.6f);
            btnCachePremium.setVisibility(View.VISIBLE);
            rlColorStatus.setAlpha(0.6f);
            btnStatusPremium.setVisibility(View.VISIBLE);
        }

        tvCachePeriod = (TextView) view.findViewById(R.id.tvCachePeriod);

        initCachePeriod(view, tvCachePeriod, isPro);
    }

    public void updateUi(boolean isPro, View view) {
        // Does nothing without a view or before the fragment is selected. It fades or restores the
        // premium theme and timer rows, reruns updatePreloadedUi only when the pro status differs
        // from the onCreate snapshot, then rebinds the theme pickers, timer and color status so
        // their listeners match isPro.
        if (view == null || !isFragmentSelected()) return;

        final View llPremThemes = view.findViewById(R.id.llPremThemes);
        final View rlThemeTimer = view.findViewById(R.id.rlThemeTimer);
        final View expandTheme = view.findViewById(R.id.expandableThemes);
        final View btnPremium = view.findViewById(R.id.btnPremium);
        final View btnTimerPremium = view.findViewById(R.id.btnTimerPremium);

        if (isPro) {
            llPremThemes.setAlpha(1.0f);
            btnPremium.setVisibility(View.GONE);

            rlThemeTimer.setAlpha(1.0f);
            expandTheme.setAlpha(1.0f);
            btnTimerPremium.setVisibility(View.GONE);
        } else {
            llPremThemes.setAlpha(0.6f);
            btnPremium.setVisibility(View.VISIBLE);

            rlThemeTimer.setAlpha(0.6f);
            expandTheme.setAlpha(0.6f);
            btnTimerPremium.setVisibility(View.VISIBLE);
        }

        // Example: opened as free (snapshot false) and a purchase completes, so updateUi(true)
        // hides the banner and unlocks the cache row; when isPro equals the snapshot, onCreateView
        // already drew that state.
        if (isPro != lastSavedIsPremium) {
            updatePreloadedUi(isPro, view);
        }

        initThemes(isPro, view);
        initTimerThemes(isPro, view);
        initColorStatus(view, isPro);
    }
    //endregion

    //region --- on back process ---
    private Map<Integer, Boolean> checkChangedSettings() {
        // Collects each setting whose stored value now differs from the onCreate snapshot, keyed
        // by the constants at the top; LinkedHashMap keeps the order of the checks below. An
        // unchanged screen gives an empty map. The in-app browser and theme settings are not
        // compared here.
        Map<Integer, Boolean> changedSettings = new LinkedHashMap<>();

        if (lastSavedShowUnreadOnly != PreferenceManager.getInstance().isShowUnreadOnly()) {
            changedSettings.put(SHOW_UNREAD_ONLY, PreferenceManager.getInstance().isShowUnreadOnly());
        }
        if (lastSavedAutoCache != PreferenceManager.getInstance().isAutoCache()) {
            changedSettings.put(AUTO_CACHE, PreferenceManager.getInstance().isAutoCache());
        }
        if (lastSavedMixFeed != PreferenceManager.getInstance().isMixingFeed()) {
            changedSettings.put(MIX_FEED, PreferenceManager.getInstance().isMixingFeed());
        }
        if (lastSavedShowTop != PreferenceManager.getInstance().isShowTop()) {
            changedSettings.put(SHOW_TO_TOP, PreferenceManager.getInstance().isShowTop());
        }
        if (lastSavedFeedStyle != PreferenceManager.getInstance().getFeedListView()) {
            changedSettings.put(FEED_STYLE, true);
        }
        // The null check leaves color status out when its switch was never bound or the view is
        // gone.
        if (switchColorStatus != null && lastSavedColorStatus != PreferenceManager.getInstance().isColorStatus()) {
            changedSettings.put(COLOR_STATUS, PreferenceManager.getInstance().isColorStatus());
        }
        if (lastSavedTextSize != PreferenceManager.getInstance().getTextSize()) {
            changedSettings.put(TEXT_SIZE, true);
        }
        if (lastSavedLabelStyle != PreferenceManager.getInstance().getSocialNameStyle()) {
            changedSettings.put(LABEL_STYLE, true);
        }
        if (lastSavedIsPremium != PreferenceManager.getInstance().isProUser()) {
            changedSettings.put(PREMIUM_STATUS, PreferenceManager.getInstance().isProUser());
        }
        if (lastSavedReadMode != PreferenceManager.getInstance().isReadMode()) {
            changedSettings.put(READ_MODE, PreferenceManager.getInstance().isReadMode());
        }

        return changedSettings;
    }

    private void onBackProcessing() {
        // Sends the diff to the host on each back press, whether or not it is empty.
        getBaseFunctions().settingsChanged(checkChangedSettings());
    }

    @Override
    public void onBackPressed() {
        onBackProcessing();
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 5 resumes whichever billing step was waiting: a purchase whose payload was
        // empty (isPayLoadLoading) is retried as a repeated search with the grant result,
        // otherwise the purchase check is rerun. An empty grantResults counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 5:
                if (isPayLoadLoading) {
                    upgradeToPremium(true, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                } else {
                    checkPurchase();
                }

                break;
            default:
                break;
        }
    }

    //region --- listeners ---
    private View.OnClickListener backClick = view -> getBaseFunctions().backFragment();

    /**
     * Buy buttons start a first attempt: not a repeated search, permission not yet checked.
     */
    private View.OnClickListener buyClick = view -> upgradeToPremium(false, false);

    /**
     * With no helper it reports an error unless the fragment is being destroyed; on failure it
     * shows a generic error. Otherwise the user counts as pro when a premium purchase exists and
     * either its payload verifies or it has a positive purchase time; the stored flag and UI
     * change only when that differs from storage, and isCheckedPurchase is set so reconnects stop
     * rechecking.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) {
                if (!isOnDestroy) {
                    getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
                }
            } else if (result.isFailure()) {
                getBaseFunctions().showMessage(getString(R.string.settings_error_message));
            } else {
                Purchase premiumPurchase = inventory.getPurchase(ITEM_PREM);
                boolean isPro = (premiumPurchase != null && (verifyDeveloperPayload(premiumPurchase) || premiumPurchase.getPurchaseTime() > 0));
                boolean stateChanged = (isPro != PreferenceManager.getInstance().isProUser());

                // The dialog is shown only when the restore button started this check and no
                // premium was found.
                if (!isPro && isRestoreClicked) {
                    isRestoreClicked = false;

                    NoPremiumAccountDialog dialog = new NoPremiumAccountDialog();
                    dialog.show(getChildFragmentManager(), "NoPremiumAccount");
                }

                if (stateChanged) {
                    PreferenceManager.getInstance().setProUserStatus(isPro);
                    updateUi(isPro, getView());
                }

                isCheckedPurchase = true;
            }
        }
    };

    /**
     * Treats the purchase as done only when the helper exists, the result succeeded and the
     * payload matches this device or account; every other case shows the same re-enter message.
     * Success stores pro, shows StatePremiumDialog on the parent fragment manager and unlocks the
     * UI.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) {
                getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
            } else if (result.isFailure()) {
                getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
            } else if (!verifyDeveloperPayload(purchase)) {
                getBaseFunctions().showMessage(getString(R.string.settings_error_reenter_message));
            } else {
                PreferenceManager.getInstance().setProUserStatus(true);
                StatePremiumDialog statePremiumDialog = new StatePremiumDialog();
                statePremiumDialog.show(getFragmentManager(), "StatePremium");
                updateUi(true, getView());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first, because the purchase flow's result arrives
        // here; super sees it only when a helper exists and did not handle it.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reacts only to a true value; a check runs on each reconnection until one inventory query has
     * succeeded.
     */
    private Consumer<Boolean> internetListener = (isConnected) -> {
        if (isConnected) {
            if (!isCheckedPurchase) {
                checkPurchase();
            }
        }
    };
    //endregion

    //region --- variables ---
    private final String ITEM_PREM = "premium_account";
    /**
     * Request code for the purchase flow, passed to launchPurchaseFlow.
     */
    private final int BUYING_REQUEST = 10001;
    /**
     * Separator between device id and account name in the payload, built in getPayLoad and split
     * as a regex in verifyDeveloperPayload.
     */
    private final String SPLITTER = "hl6fhj";
    //endregion

    private boolean isPayLoadLoading;
}
