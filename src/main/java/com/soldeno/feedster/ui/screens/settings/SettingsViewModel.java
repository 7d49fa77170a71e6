/*
 * Backs the settings screen: it snapshots the user's preferences when constructed, and on each
 * checkChangedSettings call reports which of them differ from the stored values. It also runs the
 * one-product in-app purchase (connect, read price, check or restore ownership, launch the
 * purchase). It applies theme choices and schedules or cancels the theme, cache, notification and
 * widget jobs. All persistent state goes through the PreferenceManager singleton, and the UI
 * learns of outcomes through LiveData fields, most wrapped in Event. initPurchasing must run
 * first; until the billing client is ready, the purchase methods do nothing or show an error
 * snackbar.
 */
package com.soldeno.feedster.ui.screens.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.soldeno.feedster.Constants;
import com.soldeno.feedster.Event;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.jobs.JobCreatorCache;
import com.soldeno.feedster.jobs.JobCreatorNotification;
import com.soldeno.feedster.jobs.JobCreatorTheme;
import com.soldeno.feedster.jobs.JobCreatorWidget;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.views.ThemeLayout;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SettingsViewModel extends BaseViewModel {

    /**
     * Keys of the map returned by checkChangedSettings; every one of them is put by that method.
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

    /**
     * 24 hours, which is 86,400,000 milliseconds.
     */
    public static final long DEFAULT_NOTIFICATION_INTERVAL = TimeUnit.HOURS.toMillis(24);
    /**
     * 5 hours, which is 18,000,000 milliseconds.
     */
    public static final long DEFAULT_WIDGET_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(5);
    public static final int DEFAULT_TEXT_SIZE = 15;
    public static final int DEFAULT_AUTO_CACHE_PERIOD = 6;

    /**
     * The single in-app product ID, used both for the price lookup and for the purchase flow.
     */
    private final String SKU_PREM = "premium_account";
    /**
     * Null until initPurchasing builds it; while it is non-null, initPurchasing returns early, so
     * each view model makes at most one client.
     */
    private BillingClient billingClient;

    /**
     * Set to true when the purchase flow is launched.
     */
    private MutableLiveData<Boolean> isPayLoadLoading;
    private MutableLiveData<String> premiumPrice;
    /**
     * Becomes true only after a purchase query comes back with an OK response code.
     */
    private MutableLiveData<Boolean> isCheckedPurchase;
    /**
     * Set from outside through its getter to mark a restore request; purchaseResponseListener
     * clears it when no purchase is found.
     */
    private MutableLiveData<Boolean> isRestoreClicked;
    /**
     * True while the billing connection is being set up, and back to false once setup finishes,
     * whether or not it succeeded.
     */
    private MutableLiveData<Boolean> isIabSetup;

    /**
     * Snapshot of each preference, taken at construction and refreshed by checkChangedSettings
     * whenever it sees a difference.
     */
    private MutableLiveData<Boolean> lastSavedIsPremium;
    private MutableLiveData<Boolean> lastSavedShowUnreadOnly;
    private MutableLiveData<Boolean> lastSavedAutoCache;
    private MutableLiveData<Boolean> lastSavedMixFeed;
    private MutableLiveData<Boolean> lastSavedShowTop;
    private MutableLiveData<Boolean> lastSavedColorStatus;
    private MutableLiveData<Integer> lastSavedTextSize;
    private MutableLiveData<Integer> lastSavedFeedStyle;
    private MutableLiveData<Integer> lastSavedLabelStyle;
    private MutableLiveData<Boolean> lastSavedColorToolbar;
    private MutableLiveData<Boolean> lastSavedReadMode;
    private MutableLiveData<Long> lastSavedNotificationPeriod;
    private MutableLiveData<Long> lastSavedWidgetUpdatePeriod;

    /**
     * One-shot signals to the UI, wrapped in Event.
     */
    private MutableLiveData<Event<Boolean>> themeChanged;
    private MutableLiveData<Event<Boolean>> switchTimerChanged;
    private MutableLiveData<Event<Boolean>> initThemeChangingReceiver;
    private MutableLiveData<Event<String>> toastMessage;
    private MutableLiveData<Event<String>> snackbarMessage;
    private MutableLiveData<Event<Boolean>> showPremiumDialog;
    private MutableLiveData<Event<Boolean>> showNoPremiumDialog;
    private MutableLiveData<Event<Boolean>> updatePremiumStatus;

    /**
     * Every Boolean flag and snapshot is seeded here because later comparisons unbox getValue(); a
     * null value there would throw a NullPointerException, for example isRestoreClicked in
     * purchaseResponseListener.
     */
    public SettingsViewModel() {
        isPayLoadLoading = new MutableLiveData<>();
        isPayLoadLoading.setValue(false);
        premiumPrice = new MutableLiveData<>();
        isCheckedPurchase = new MutableLiveData<>();
        isCheckedPurchase.setValue(false);
        isRestoreClicked = new MutableLiveData<>();
        isRestoreClicked.setValue(false);
        isIabSetup = new MutableLiveData<>();
        isIabSetup.setValue(false);

        lastSavedIsPremium = new MutableLiveData<>();
        lastSavedIsPremium.setValue(PreferenceManager.getInstance().isProUser());
        lastSavedShowUnreadOnly = new MutableLiveData<>();
        lastSavedShowUnreadOnly.setValue(PreferenceManager.getInstance().isShowUnreadOnly());
        lastSavedAutoCache = new MutableLiveData<>();
        lastSavedAutoCache.setValue(PreferenceManager.getInstance().isAutoCache());
        lastSavedMixFeed = new MutableLiveData<>();
        lastSavedMixFeed.setValue(PreferenceManager.getInstance().isMixingFeed());
        lastSavedShowTop = new MutableLiveData<>();
        lastSavedShowTop.setValue(PreferenceManager.getInstance().isShowTop());
        lastSavedColorStatus = new MutableLiveData<>();
        lastSavedColorStatus.setValue(PreferenceManager.getInstance().isColorStatus());
        lastSavedTextSize = new MutableLiveData<>();
        lastSavedTextSize.setValue(PreferenceManager.getInstance().getTextSize());
        lastSavedFeedStyle = new MutableLiveData<>();
        lastSavedFeedStyle.setValue(PreferenceManager.getInstance().getFeedListView());
        lastSavedLabelStyle = new MutableLiveData<>();
        lastSavedLabelStyle.setValue(PreferenceManager.getInstance().getSocialNameStyle());
        lastSavedColorToolbar = new MutableLiveData<>();
        lastSavedColorToolbar.setValue(PreferenceManager.getInstance().isColorToolbar());
        lastSavedReadMode = new MutableLiveData<>();
        lastSavedReadMode.setValue(PreferenceManager.getInstance().isReadMode());
        lastSavedNotificationPeriod = new MutableLiveData<>();
        lastSavedNotificationPeriod.setValue(PreferenceManager.getInstance().getNotificationMillisInterval());
        lastSavedWidgetUpdatePeriod = new MutableLiveData<>();
        lastSavedWidgetUpdatePeriod.setValue(PreferenceManager.getInstance().getWidgetUpdateMillisInterval());

        themeChanged = new MutableLiveData<>();
        switchTimerChanged = new MutableLiveData<>();
        initThemeChangingReceiver = new MutableLiveData<>();
        toastMessage = new MutableLiveData<>();
        snackbarMessage = new MutableLiveData<>();
        showPremiumDialog = new MutableLiveData<>();
        showNoPremiumDialog = new MutableLiveData<>();
        updatePremiumStatus = new MutableLiveData<>();
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // Only a ready client is ended and set to null; a client that is not ready stays in the
        // field as it is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Builds the client, with purchasesUpdatedListener receiving the results of the purchase flow,
     * and connects asynchronously. isShowError decides only whether a failed setup shows the
     * snackbar. On success, ownership is checked before the price is fetched.
     * onBillingServiceDisconnected does nothing, and since the field stays set, a later call here
     * returns at once.
     */
    public void initPurchasing(Context context, boolean isShowError) {
        if (billingClient != null) {
            return;
        }

        getIsIabSetup().setValue(true);
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode != BillingClient.BillingResponse.OK) {
                    if (isShowError)
                        snackbarMessage.setValue(new Event<>(ResourceUtils.getString(R.string.settings_error_reenter_message)));
                    getIsIabSetup().setValue(false);
                    return;
                }
                // Cleared before the checks run, so observers see setup as finished even if a
                // check later reports an error.
                getIsIabSetup().setValue(false);
                checkPurchase();
                checkPremiumPrice();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks for the details of the single product and publishes the price string of the first
     * entry. If the response is not OK, or the list is null or empty, premiumPrice keeps its
     * previous value, which is null if it was never set.
     */
    private void checkPremiumPrice() {
        if (billingClient != null && billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(SKU_PREM))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }
                if (Utils.isNonEmpty(skuDetailsList)) {
                    premiumPrice.setValue(skuDetailsList.get(0).getPrice());
                }
            });
        }
    }

    /**
     * queryPurchases answers synchronously from the client. Its code and list are passed to
     * purchaseResponseListener, so a local check and a history response are handled by the same
     * logic.
     */
    public void checkPurchase() {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            purchaseResponseListener.onPurchaseHistoryResponse(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
        }
    }

    /**
     * Receives the result of launchBillingFlow. A user cancel is silent. Any other non-OK code, or
     * an OK code with a null or empty list, shows the snackbar. Any OK code with at least one
     * purchase makes the user premium, shows the premium dialog and sends
     * updatePremiumStatus(true).
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = (responseCode, purchases) -> {
        if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            return;
        }
        if (responseCode != BillingClient.BillingResponse.OK || !Utils.isNonEmpty(purchases)) {
            snackbarMessage.setValue(new Event<>(ResourceUtils.getString(R.string.settings_error_reenter_message)));
            return;
        }

        PreferenceManager.getInstance().setProUserStatus(true);
        showPremiumDialog.setValue(new Event<>(true));
        updatePremiumStatus.setValue(new Event<>(true));
    };

    /**
     * Only the first purchase is looked at, and a purchase time above zero counts as ownership.
     * Preferences and observers are touched only when that result differs from the stored flag.
     * Example: the stored flag is true and the list is empty, so isProPurchase is false and
     * statusChanged is true; the flag is written false and updatePremiumStatus(false) is sent. If
     * a restore was requested, the no-premium dialog is shown too.
     */
    public PurchaseHistoryResponseListener purchaseResponseListener = (responseCode, purchasesList) -> {
        if (responseCode != BillingClient.BillingResponse.OK) {
            snackbarMessage.setValue(new Event<>(ResourceUtils.getString(R.string.settings_error_reenter_message)));
            return;
        }

        boolean isProPurchase = false;
        if (Utils.isNonEmpty(purchasesList)) {
            Purchase purchase = purchasesList.get(0);
            if (purchase != null && purchase.getPurchaseTime() > 0) {
                isProPurchase = true;
            }
        }

        // Compared before the preference is written, because afterwards the stored flag would
        // always match.
        boolean statusChanged = isProPurchase != PreferenceManager.getInstance().isProUser();

        // Unboxes the flag; the constructor seeds it with false so this never reads null.
        if (!isProPurchase && getIsRestoreClicked().getValue()) {
            getIsRestoreClicked().setValue(false);
            showNoPremiumDialog.setValue(new Event<>(true));
        }

        if (statusChanged) {
            PreferenceManager.getInstance().setProUserStatus(isProPurchase);
            updatePremiumStatus.setValue(new Event<>(isProPurchase));
        }

        // Not reached on a non-OK response, so isCheckedPurchase stays false after a failed check.
        getIsCheckedPurchase().setValue(true);
    };

    /**
     * Launches the purchase for the product and logs a click analytics event; the outcome arrives
     * later in purchasesUpdatedListener. Without a ready client it only shows the snackbar.
     */
    public void upgradeToPremium(Activity activity) {
        if (billingClient != null && billingClient.isReady()) {
            getIsPayLoadLoading().setValue(true);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(SKU_PREM)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
            AnalyticUtils.event(Constants.Event.PREMIUM.name(), Constants.PremiumAction.CLICK.name());
        } else {
            snackbarMessage.setValue(new Event<>(ResourceUtils.getString(R.string.settings_error_reenter_message)));
        }
    }

    /**
     * These getters return the LiveData objects themselves, so callers can set values as well as
     * observe them.
     */
    public MutableLiveData<Event<String>> getSnackbarMessage() {
        return snackbarMessage;
    }

    public MutableLiveData<Event<Boolean>> getShowPremiumDialog() {
        return showPremiumDialog;
    }

    public MutableLiveData<Event<Boolean>> getShowNoPremiumDialog() {
        return showNoPremiumDialog;
    }

    public MutableLiveData<Event<Boolean>> getUpdatePremiumStatus() {
        return updatePremiumStatus;
    }

    /**
     * theme indexes layouts, so both it and the stored current theme must be valid indexes. The
     * new layout is checked first. The old one is then unchecked through getCurrentTheme, and only
     * after that is the current theme overwritten, since reversing these steps would uncheck the
     * new layout. Example: current 0, pick 2: layouts[2] checked, style saved as 2, layouts[0]
     * unchecked, current set to 2, themeChanged fired. Picking the current theme only re-checks
     * its layout.
     */
    public void checkTheme(boolean isDefault, int theme, ThemeLayout... layouts) {
        // Choosing a theme directly while the second theme is checked turns the theme timer off;
        // the isDefault flag lets a call skip this.
        if (!isDefault && PreferenceManager.getInstance().isSecondThemeChecked())
            disableTimer();

        layouts[theme].setChecked(true);
        if (PreferenceManager.getInstance().getCurrentTheme() != theme) {
            PreferenceManager.getInstance().setThemeStyle(theme);
            layouts[PreferenceManager.getInstance().getCurrentTheme()].setChecked(false);
            PreferenceManager.getInstance().setCurrentTheme(theme);
            themeChanged.setValue(new Event<>(true));
            AnalyticUtils.settingEvent(Constants.Event.THEME.name(), theme);
        }
    }

    /**
     * Switches the UI toggle off, stores the timer as disabled and cancels every scheduled theme
     * job, so a pending switch cannot override the chosen theme.
     */
    private void disableTimer() {
        switchTimerChanged.setValue(new Event<>(false));
        PreferenceManager.getInstance().setTimerEnabled(false);
        JobCreatorTheme.cancelAllJobs();
    }

    /**
     * Starts the cache schedule or cancels all cache jobs, depending on the stored auto-cache
     * flag; the instance is used only on the start path.
     */
    public void initAutoCache() {
        JobCreatorCache creatorCache = new JobCreatorCache();
        if (PreferenceManager.getInstance().isAutoCache()) {
            creatorCache.startScheduleCache();
        } else {
            JobCreatorCache.cancelAllJobs();
        }
    }

    /**
     * Same pattern as initAutoCache, driven by the stored notifications flag.
     */
    public void initNotification() {
        JobCreatorNotification creatorNotification = new JobCreatorNotification();
        if (PreferenceManager.getInstance().isNotificationsEnabled()) {
            creatorNotification.startScheduleNotification();
        } else {
            JobCreatorNotification.cancelAllJobs();
        }
    }

    /**
     * Schedules the widget job unconditionally; no preference is consulted here.
     */
    public void initWidgetTimer() {
        JobCreatorWidget creatorWidget = new JobCreatorWidget();
        creatorWidget.startScheduleWidget();
    }

    /**
     * isEnd selects the stored time the candidate is compared with. The start picker passes true,
     * comparing with the end time; the end picker passes false, comparing with the start time.
     * Start and end therefore can never be equal. Example: end stored at 22:30 and start picked at
     * 22:30 gives a toast and false, and nothing is saved.
     */
    public boolean checkInitedTimes(boolean isEnd, int hour, int minute) {
        boolean result = true;
        int initedHour;
        int initedMinute;
        if (isEnd) {
            initedHour = PreferenceManager.getInstance().getEndTimerHours();
            initedMinute = PreferenceManager.getInstance().getEndTimerMinutes();
        } else {
            initedHour = PreferenceManager.getInstance().getStartTimerHours();
            initedMinute = PreferenceManager.getInstance().getStartTimerMinutes();
        }

        if (hour == initedHour && minute == initedMinute) {
            toastMessage.setValue(new Event<>(ResourceUtils.getString(R.string.settings_timer_equal_error)));
            result = false;
        }

        return result;
    }

    /**
     * Like checkTheme, but for the second theme: the new layout is checked, and the old one is
     * unchecked before the new value is saved. The theme on screen changes at once only while the
     * second theme is checked.
     */
    public void checkSecondTheme(int theme, ThemeLayout... layouts) {
        layouts[theme].setChecked(true);
        if (PreferenceManager.getInstance().getSecondThemeStyle() != theme) {
            layouts[PreferenceManager.getInstance().getSecondThemeStyle()].setChecked(false);
            PreferenceManager.getInstance().setSecondThemeStyle(theme);

            if (PreferenceManager.getInstance().isSecondThemeChecked()) {
                PreferenceManager.getInstance().setCurrentTheme(theme);
                themeChanged.setValue(new Event<>(true));
            }
            AnalyticUtils.settingEvent(Constants.Event.SECOND_THEME.name(), theme);
        }
    }

    /**
     * Compares each snapshot with the current preference, updates the snapshot on a difference (so
     * a later call reports only newer changes) and logs analytics. Boolean settings map to their
     * new value; feed style, text size and label style map to true only as a flag. LinkedHashMap
     * keeps the order of the checks below, not numeric key order. Example: text size 15 to 17
     * gives {TEXT_SIZE: true}, the snapshot becomes 17 and analytics logs 17.
     */
    public Map<Integer, Boolean> checkChangedSettings(boolean isSystem) {
        Map<Integer, Boolean> changedSettings = new LinkedHashMap<>();

        boolean currentShowUnreadOnly = PreferenceManager.getInstance().isShowUnreadOnly();
        if (getLastSavedShowUnreadOnly().getValue() != currentShowUnreadOnly) {
            getLastSavedShowUnreadOnly().setValue(currentShowUnreadOnly);
            changedSettings.put(SHOW_UNREAD_ONLY, currentShowUnreadOnly);
            AnalyticUtils.settingEvent(Constants.Event.SHOW_UNREAD_ONLY.name(), currentShowUnreadOnly);
        }

        boolean currentIsAutoCache = PreferenceManager.getInstance().isAutoCache();
        if (getLastSavedAutoCache().getValue() != currentIsAutoCache) {
            getLastSavedAutoCache().setValue(currentIsAutoCache);
            changedSettings.put(AUTO_CACHE, currentIsAutoCache);
            PreferenceManager.getInstance().setShowAutoCacheTooltip(false);
            AnalyticUtils.settingEvent(Constants.Event.IS_AUTO_CACHE.name(), currentIsAutoCache);
        }

        boolean currentMixFeed = PreferenceManager.getInstance().isMixingFeed();
        if (getLastSavedMixFeed().getValue() != currentMixFeed) {
            getLastSavedMixFeed().setValue(currentMixFeed);
            changedSettings.put(MIX_FEED, currentMixFeed);
            AnalyticUtils.settingEvent(Constants.Event.MIX_FEED.name(), currentMixFeed);
        }

        boolean currentShowToTop = PreferenceManager.getInstance().isShowTop();
        if (getLastSavedShowTop().getValue() != currentShowToTop) {
            getLastSavedShowTop().setValue(currentShowToTop);
            changedSettings.put(SHOW_TO_TOP, currentShowToTop);
            AnalyticUtils.settingEvent(Constants.Event.SHOW_TO_TOP.name(), currentShowToTop);
        }

        int currentFeedStyle = PreferenceManager.getInstance().getFeedListView();
        // Integer unboxes to int here, so the values are compared numerically, not by reference.
        if (getLastSavedFeedStyle().getValue() != currentFeedStyle) {
            getLastSavedFeedStyle().setValue(PreferenceManager.getInstance().getFeedListView());
            changedSettings.put(FEED_STYLE, true);
            PreferenceManager.getInstance().setShowFeedStylesTooltip(false);
            AnalyticUtils.settingEvent(Constants.Event.FEED_STYLE.name(), PreferenceManager.getInstance().getFeedListView());
        }

        boolean currentIsColorStatus = PreferenceManager.getInstance().isColorStatus();
        // Only checked when isSystem is true; otherwise the snapshot is left alone, so the change
        // is still reported by a later call with isSystem true.
        if (isSystem && getLastSavedColorStatus().getValue() != currentIsColorStatus) {
            getLastSavedColorStatus().setValue(currentIsColorStatus);
            changedSettings.put(COLOR_STATUS, currentIsColorStatus);
            AnalyticUtils.settingEvent(Constants.Event.COLOR_STATUS.name(), currentIsColorStatus);
        }

        int currentTextSize = PreferenceManager.getInstance().getTextSize();
        if (getLastSavedTextSize().getValue() != currentTextSize) {
            getLastSavedTextSize().setValue(PreferenceManager.getInstance().getTextSize());
            changedSettings.put(TEXT_SIZE, true);
            AnalyticUtils.settingEvent(Constants.Event.TEXT_SIZE.name(), PreferenceManager.getInstance().getTextSize());
        }

        int currentLabelStyle = PreferenceManager.getInstance().getSocialNameStyle();
        if (getLastSavedLabelStyle().getValue() != currentLabelStyle) {
            getLastSavedLabelStyle().setValue(PreferenceManager.getInstance().getSocialNameStyle());
            changedSettings.put(LABEL_STYLE, true);
            AnalyticUtils.settingEvent(Constants.Event.LABEL_STYLE.name(), PreferenceManager.getInstance().getSocialNameStyle());
        }

        // Premium status is reported in the map but, unlike the other entries, logs no analytics
        // event.
        if (getLastSavedIsPremium().getValue() != PreferenceManager.getInstance().isProUser()) {
            getLastSavedIsPremium().setValue(PreferenceManager.getInstance().isProUser());
            changedSettings.put(PREMIUM_STATUS, PreferenceManager.getInstance().isProUser());
        }

        boolean currentReadMode = PreferenceManager.getInstance().isReadMode();
        if (getLastSavedReadMode().getValue() != currentReadMode) {
            getLastSavedReadMode().setValue(currentReadMode);
            changedSettings.put(READ_MODE, currentReadMode);
            AnalyticUtils.settingEvent(Constants.Event.READ_MODE.name(), currentReadMode);
        }

        // The two periods and the colored toolbar below update their snapshots and analytics only;
        // they never appear in the returned map.
        long currentNotificationPeriod = PreferenceManager.getInstance().getNotificationMillisInterval();
        if (getLastSavedNotificationPeriod().getValue() != currentNotificationPeriod) {
            getLastSavedNotificationPeriod().setValue(currentNotificationPeriod);
            // Logged in minutes, so the 24-hour default is logged as 1440.
            AnalyticUtils.settingEvent(Constants.Event.NOTIFICATION_PERIOD.name(), TimeUnit.MILLISECONDS.toMinutes(currentNotificationPeriod));
        }

        long currentWidgetUpdatePeriod = PreferenceManager.getInstance().getWidgetUpdateMillisInterval();
        if (getLastSavedWidgetUpdatePeriod().getValue() != currentWidgetUpdatePeriod) {
            getLastSavedWidgetUpdatePeriod().setValue(currentWidgetUpdatePeriod);
            PreferenceManager.getInstance().setShowWidgetTooltip(false);
            AnalyticUtils.settingEvent(Constants.Event.WIDGET_UPDATE_PERIOD.name(), TimeUnit.MILLISECONDS.toMinutes(currentWidgetUpdatePeriod));
        }

        boolean currentColorToolbar = PreferenceManager.getInstance().isColorToolbar();
        if (getLastSavedColorToolbar().getValue() != currentColorToolbar) {
            getLastSavedColorToolbar().setValue(currentColorToolbar);
            AnalyticUtils.settingEvent(Constants.Event.COLOR_TOOLBAR.name(), currentColorToolbar);
        }

        return changedSettings;
    }

    /**
     * Turning on stores the flag, signals the UI to set up its theme-changing receiver and
     * schedules theme jobs. Turning off cancels those jobs and sets the current theme back to the
     * style saved by checkTheme, then signals a redraw. In both cases the timer tooltip is
     * dismissed, and analytics reads the stored flag back.
     */
    public void onSwitchTimerClick(boolean checked) {
        PreferenceManager.getInstance().setTimerEnabled(checked);
        if (checked) {
            initThemeChangingReceiver.setValue(new Event<>(true));
            JobCreatorTheme jobCreatorTheme = new JobCreatorTheme();
            jobCreatorTheme.scheduleTheme();
        } else {
            JobCreatorTheme.cancelAllJobs();
            PreferenceManager.getInstance().setCurrentTheme(PreferenceManager.getInstance().getThemeStyle());
            themeChanged.setValue(new Event<>(true));
        }

        PreferenceManager.getInstance().setShowThemeTimerTooltip(false);
        AnalyticUtils.settingEvent(Constants.Event.THEME_TIMER.name(), PreferenceManager.getInstance().isTimerEnabled());
    }

    public void onSwitchWebClick(boolean checked) {
        PreferenceManager.getInstance().setUseInAppBrowser(checked);
        AnalyticUtils.settingEvent(Constants.Event.USE_IN_APP_BROWSER.name(), checked);
    }

    /**
     * The start time is validated against the stored end time, then saved and shown. If the timer
     * is on, the theme jobs are scheduled again with the receiver re-signalled, so the new time
     * takes effect.
     */
    public void startTimePicked(int hours, int minutes, TextView timeView) {
        if (checkInitedTimes(true, hours, minutes)) {
            PreferenceManager.getInstance().setStartTimerHours(hours);
            PreferenceManager.getInstance().setStartTimerMinutes(minutes);
            initTimer(hours, minutes, timeView);
            if (PreferenceManager.getInstance().isTimerEnabled()) {
                initThemeChangingReceiver.setValue(new Event<>(true));
                new JobCreatorTheme().scheduleTheme();
            }
        }
    }

    /**
     * Mirror of startTimePicked: the end time is validated against the stored start time.
     */
    public void endTimePicked(int hours, int minutes, TextView timeView) {
        if (checkInitedTimes(false, hours, minutes)) {
            PreferenceManager.getInstance().setEndTimerHours(hours);
            PreferenceManager.getInstance().setEndTimerMinutes(minutes);
            initTimer(hours, minutes, timeView);
            if (PreferenceManager.getInstance().isTimerEnabled()) {
                initThemeChangingReceiver.setValue(new Event<>(true));
                new JobCreatorTheme().scheduleTheme();
            }
        }
    }

    /**
     * Writes the time into a Calendar and reads it back. Valid values pass through unchanged,
     * while the default lenient Calendar normalizes others, such as minute 75 becoming 15 of the
     * next hour. The hour is not padded and the minute is padded to two digits, so 7 and 5 display
     * as "7:05".
     */
    @SuppressLint("DefaultLocale")
    public void initTimer(int hours, int minutes, TextView timeView) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        timeView.setText(String.format("%d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    public MutableLiveData<String> getPremiumPrice() {
        return premiumPrice;
    }

    public MutableLiveData<Boolean> getLastSavedIsPremium() {
        return lastSavedIsPremium;
    }

    public MutableLiveData<Boolean> getIsIabSetup() {
        return isIabSetup;
    }

    public MutableLiveData<Boolean> getIsCheckedPurchase() {
        return isCheckedPurchase;
    }

    public MutableLiveData<Boolean> getIsPayLoadLoading() {
        return isPayLoadLoading;
    }

    public MutableLiveData<Boolean> getIsRestoreClicked() {
        return isRestoreClicked;
    }

    public MutableLiveData<Boolean> getLastSavedAutoCache() {
        return lastSavedAutoCache;
    }

    public MutableLiveData<Boolean> getLastSavedColorStatus() {
        return lastSavedColorStatus;
    }

    public MutableLiveData<Boolean> getLastSavedMixFeed() {
        return lastSavedMixFeed;
    }

    public MutableLiveData<Boolean> getLastSavedColorToolbar() {
        return lastSavedColorToolbar;
    }

    public MutableLiveData<Boolean> getLastSavedReadMode() {
        return lastSavedReadMode;
    }

    public MutableLiveData<Boolean> getLastSavedShowTop() {
        return lastSavedShowTop;
    }

    public MutableLiveData<Boolean> getLastSavedShowUnreadOnly() {
        return lastSavedShowUnreadOnly;
    }

    public MutableLiveData<Integer> getLastSavedFeedStyle() {
        return lastSavedFeedStyle;
    }

    public MutableLiveData<Integer> getLastSavedLabelStyle() {
        return lastSavedLabelStyle;
    }

    public MutableLiveData<Integer> getLastSavedTextSize() {
        return lastSavedTextSize;
    }

    public MutableLiveData<Long> getLastSavedNotificationPeriod() {
        return lastSavedNotificationPeriod;
    }

    public MutableLiveData<Long> getLastSavedWidgetUpdatePeriod() {
        return lastSavedWidgetUpdatePeriod;
    }

    public MutableLiveData<Event<Boolean>> getThemeChanged() {
        return themeChanged;
    }

    public MutableLiveData<Event<Boolean>> getSwitchTimerChanged() {
        return switchTimerChanged;
    }

    public MutableLiveData<Event<String>> getToastMessage() {
        return toastMessage;
    }

    public MutableLiveData<Event<Boolean>> getInitThemeChangingReceiver() {
        return initThemeChangingReceiver;
    }

    /**
     * Reads the stored flag directly rather than the lastSavedIsPremium snapshot, so it reflects
     * updates the snapshot has not picked up yet.
     */
    public boolean isProUser() {
        return PreferenceManager.getInstance().isProUser();
    }
}
