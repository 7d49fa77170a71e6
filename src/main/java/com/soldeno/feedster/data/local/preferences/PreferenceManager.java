/*
 * Keeps the app's user settings, tooltip flags and bookkeeping values in one shared object backed
 * by the Android SharedPreferences file named "Settings". load() reads every key into a plain
 * field and uses a per-key default when the key has never been written. After that, the getters
 * answer from those fields without touching storage. Each setter first updates its field and then
 * writes the same value under its key through an editor and apply(), so the cached value and the
 * stored value stay equal without another load(). Until load() has run, every getter returns the
 * Java field default (false, 0 or null), not the defaults listed in load().
 */
package com.soldeno.feedster.data.local.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.model.DateSort;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;
import com.soldeno.feedster.utils.Utils;

import java.util.Calendar;

/**
 * Only one instance exists per process, reached through getInstance(); the private constructor
 * blocks any other creation. The instance holds no Context and takes the application object from
 * CustomApplication on each read or write, so CustomApplication.getInstance() must already return
 * a usable object before load() or any setter is called.
 */
public class PreferenceManager {
    /**
     * Created on the first getInstance() call and kept for the rest of the process, so values
     * loaded or set through one caller are seen by every other caller.
     */
    private static PreferenceManager preferenceManager;

    private PreferenceManager() {
    }

    /**
     * Returns the shared instance. The first call creates it with all fields at Java defaults, so
     * a caller must still invoke load() once before relying on stored values.
     */
    public static PreferenceManager getInstance() {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager();
        }
        return preferenceManager;
    }

    /**
     * Name of the preferences file. load() and every setter open this same name in private mode,
     * so every key below lives in one file.
     */
    private final String SETTINGS_PREF = "Settings";
    /**
     * The string values, not the constant names, are the stored keys, and changing a value makes
     * existing users fall back to its default in load(). Several names differ from their values:
     * CURRENT_THEME_STYLE is stored as "CurrentTheme", THEME_CANCEL_OLD_JOBS as
     * "ThemeCancelOldJobs", and TOOLTIP_LAST_SHOWING_DATE as "ToolTipLastShowingDate" with a
     * capital T in Tip.
     */
    private final String PREF_FIRST_START = "FirstStart";
    private final String PRO_USER_STATUS = "ProUserStatus";
    private final String MIXING_FEED = "MixingFeed";
    private final String SHOW_TOP = "ShowTop";
    private final String COLOR_STATUS = "ColorStatus";
    private final String THEME_STYLE = "ThemeStyle";
    private final String TEXT_SIZE = "TextSize";
    private final String START_TIMER_HOURS = "StartTimerHours";
    private final String START_TIMER_MINUTES = "StartTimerMinutes";
    private final String END_TIMER_HOURS = "EndTimerHours";
    private final String END_TIMER_MINUTES = "EndTimerMinutes";
    private final String SECOND_THEME_STYLE = "SecondThemeStyle";
    private final String IS_SECOND_CHECKED = "IsSecondChecked";
    private final String CURRENT_THEME_STYLE = "CurrentTheme";
    private final String THEME_CANCEL_OLD_JOBS = "ThemeCancelOldJobs";
    private final String TIMER_ENABLED = "TimerEnabled";
    private final String INAPP_BROWSER = "InAppBrowser";
    private final String SOCIAL_NAME_STYLE = "SocialNameStyle";
    private final String FEED_LIST_VIEW = "FeedListView";
    private final String FEED_DATE_SORTING = "FeedDateSorting";
    private final String USAGE_DAYS_COUNT = "UsageDaysCount";
    private final String RATE_DELAY_DAYS_COUNT = "RateDelayDaysCount";
    private final String LAST_START_DATE = "LastStartDate";
    private final String NEED_SHOW_RATE = "NeedShowRate";
    private final String IS_FIRST_SOCIAL_ADDING = "IsFirstSocialAdding";
    private final String TOOLTIP_SWIPE_BACK_RIGHT = "TooltipSwipeBackRight";
    private final String TOOLTIP_COLLAPSE_TEXT = "TooltipCollapseText";
    private final String TOOLTIP_SOCIAL_POSSIBILITIES = "TooltipSocialPossibilities";
    private final String TOOLTIP_SWIPE_TOP_BACK = "TooltipSwipeTopBack";
    private final String TOOLTIP_SAVE_BOOKMARK = "TooltipSaveBookmark";
    private final String TOOLTIP_CATEGORIES = "TooltipCategories";
    private final String TOOLTIP_AUTO_CACHE = "TooltipAutoCache";
    private final String TOOLTIP_WIDGET = "TooltipWidget";
    private final String TOOLTIP_FEED_STYLES = "TooltipFeedStyles";
    private final String TOOLTIP_THEME_TIMER = "TooltipThemeTimer";
    private final String TOOLTIP_CUSTOMIZATION = "TooltipCustomization";
    private final String TOOLTIP_LAST_SHOWING_DATE = "ToolTipLastShowingDate";
    private final String IS_SHOW_UNREAD_ONLY = "IsShowUnreadOnly";
    private final String IS_COLOR_TOOLBAR = "IsColorToolbar";
    private final String IS_READ_MODE = "IsReadMode";
    private final String IS_AUTO_CACHE = "IsAutoCache";
    private final String AUTO_CACHE_PERIOD = "AutoCachePeriod";
    private final String FACEBOOK_ADDING_INFO = "FacebookAddingInfo";
    private final String IS_UNAUTH_FROM_REDDIT = "IsUnauthFromReddit";
    private final String IS_UNAUTH_FROM_VK = "IsUnauthFromVk";
    private final String IS_NOTIFICATIONS_ENABLED = "IsNotificationsEnabled";
    private final String NOTIFICATION_MILLIS_INTERVAL = "NotificationMillisInterval";
    private final String LAST_NOTIFICATION_FEED_ITEM_ID = "LastNotificationFeedItemId";
    private final String WIDGET_UPDATE_MILLIS_INTERVAL = "WidgetUpdateMillisInterval";
    private final String LAST_APP_VERSION = "LastAppVersion";
    private final String LAST_SHOWN_INFO_ID = "LastShownInfoId";

    /**
     * Cached copies of the stored values, one for each key above. Only load() and the matching
     * setter assign each of them, and the getters return them unchanged.
     */
    private boolean isFirstStart;
    private boolean isProUser;
    private boolean isMixingFeed;
    private boolean isShowTop;
    private boolean isColorStatus;
    private int themeStyle;
    private int textSize;
    private int startTimerHours;
    private int startTimerMinutes;
    private int endTimerHours;
    private int endTimerMinutes;
    private int secondThemeStyle;
    private boolean isSecondStyleChecked;
    private int currentTheme;
    private boolean isNeedCancelOldThemeJobs;
    private boolean isTimerEnabled;
    private boolean isUseInAppBrowser;
    private int socialNameStyle;
    private int feedListView;
    private int usageDaysCount;
    private int rateDelayDaysCount;
    private long lastStartDate;
    private boolean needShowRate;
    private boolean isFirstSocialAdding;
    private boolean isShowSwipeBackRightTooltip;
    private boolean isShowCollapseTextTooltip;
    private boolean isShowSocialPossibilitiesTooltip;
    private boolean isShowSwipeTopBackTooltip;
    private boolean isShowSaveBookmarkTooltip;
    private boolean isShowCategoriesTooltip;
    private boolean isShowAutoCacheTooltip;
    private boolean isShowWidgetTooltip;
    private boolean isShowFeedStylesTooltip;
    private boolean isShowThemeTimerTooltip;
    private boolean isShowCustomizationTooltip;
    private long lastShowingTooltipDate;
    private boolean isShowUnreadOnly;
    private boolean isColorToolbar;
    private boolean isReadMode;
    private boolean isAutoCache;
    private int autoCachePeriod;
    private boolean isNeedShowFacebookAddingInfo;
    private boolean isUnauthFromReddit;
    private boolean isUnauthFromVk;
    private boolean isNotificationsEnabled;
    private long notificationMillisInterval;
    private String lastNotificationFeedItemId;
    private long widgetUpdateMillisInterval;
    private String lastAppVersion;
    private long lastShownInfoId;
    private int feedDateSorting;

    /**
     * Reads each key in turn from the "Settings" file and overwrites every field. The second
     * argument of each get call is used when the key is absent. A setter's apply() updates the
     * in-memory preferences at once, so calling load() again after setters returns their new
     * values rather than the old ones.
     */
    public void load() {
        // The file is opened through the application object rather than an Activity, so the call
        // works from any component once CustomApplication exists.
        SharedPreferences sharedPreferences = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        // A missing key means setFirstStart() has never run, so a fresh install reports true here
        // until that method is called.
        isFirstStart = sharedPreferences.getBoolean(PREF_FIRST_START, true);
        isProUser = sharedPreferences.getBoolean(PRO_USER_STATUS, false);
        isMixingFeed = sharedPreferences.getBoolean(MIXING_FEED, true);
        isShowTop = sharedPreferences.getBoolean(SHOW_TOP, true);
        isColorStatus = sharedPreferences.getBoolean(COLOR_STATUS, false);
        themeStyle = sharedPreferences.getInt(THEME_STYLE, 0);
        // Numeric defaults here apply only while a key is absent. Once a setter stores a value,
        // even one equal to the default, later loads read the stored number.
        textSize = sharedPreferences.getInt(TEXT_SIZE, 15);
        // With nothing stored, the timer starts at hour 20 and ends at hour 4 with zero minutes,
        // so by default the start value is larger than the end value. Nothing in this class orders
        // or range-checks the four parts.
        startTimerHours = sharedPreferences.getInt(START_TIMER_HOURS, 20);
        startTimerMinutes = sharedPreferences.getInt(START_TIMER_MINUTES, 0);
        endTimerHours = sharedPreferences.getInt(END_TIMER_HOURS, 4);
        endTimerMinutes = sharedPreferences.getInt(END_TIMER_MINUTES, 0);
        // The second style falls back to 1 while the main themeStyle falls back to 0, so with no
        // stored values the two differ.
        secondThemeStyle = sharedPreferences.getInt(SECOND_THEME_STYLE, 1);
        isSecondStyleChecked = sharedPreferences.getBoolean(IS_SECOND_CHECKED, false);
        isNeedCancelOldThemeJobs = sharedPreferences.getBoolean(THEME_CANCEL_OLD_JOBS, true);
        // Must stay after the themeStyle read, because the fallback is the themeStyle just loaded.
        // For example, with THEME_STYLE stored as 2 and no "CurrentTheme" key, currentTheme also
        // becomes 2. If this line moved above the themeStyle read, it would use that field's
        // previous value instead.
        currentTheme = sharedPreferences.getInt(CURRENT_THEME_STYLE, themeStyle);
        isTimerEnabled = sharedPreferences.getBoolean(TIMER_ENABLED, false);
        isUseInAppBrowser = sharedPreferences.getBoolean(INAPP_BROWSER, true);
        socialNameStyle = sharedPreferences.getInt(SOCIAL_NAME_STYLE, 2);
        // The default depends on the device: 1 when Utils.isHugeScreen() is true, otherwise 0. The
        // result is not written back, so it is worked out again on every load until
        // setFeedListView() stores a choice.
        feedListView = sharedPreferences.getInt(FEED_LIST_VIEW, Utils.isHugeScreen() ? 1 : 0);
        // The fallback is the type code of DateSort.ALL_TIME, so the field holds a DateSort type
        // int and not the enum itself.
        feedDateSorting = sharedPreferences.getInt(FEED_DATE_SORTING, DateSort.ALL_TIME.getType());
        usageDaysCount = sharedPreferences.getInt(USAGE_DAYS_COUNT, 0);
        rateDelayDaysCount = sharedPreferences.getInt(RATE_DELAY_DAYS_COUNT, 0);
        // With no stored date, the fallback is the current time of this call in epoch
        // milliseconds, and it is not saved. Two loads before setLastStartDate() can therefore
        // return different values.
        lastStartDate = sharedPreferences.getLong(LAST_START_DATE, Calendar.getInstance().getTimeInMillis());
        needShowRate = sharedPreferences.getBoolean(NEED_SHOW_RATE, true);
        isFirstSocialAdding = sharedPreferences.getBoolean(IS_FIRST_SOCIAL_ADDING, true);
        isShowSwipeBackRightTooltip = sharedPreferences.getBoolean(TOOLTIP_SWIPE_BACK_RIGHT, true);
        isShowCollapseTextTooltip = sharedPreferences.getBoolean(TOOLTIP_COLLAPSE_TEXT, true);
        isShowSocialPossibilitiesTooltip = sharedPreferences.getBoolean(TOOLTIP_SOCIAL_POSSIBILITIES, true);
        isShowSwipeTopBackTooltip = sharedPreferences.getBoolean(TOOLTIP_SWIPE_TOP_BACK, true);
        isShowSaveBookmarkTooltip = sharedPreferences.getBoolean(TOOLTIP_SAVE_BOOKMARK, true);
        isShowCategoriesTooltip = sharedPreferences.getBoolean(TOOLTIP_CATEGORIES, true);
        isShowAutoCacheTooltip = sharedPreferences.getBoolean(TOOLTIP_AUTO_CACHE, true);
        isShowWidgetTooltip = sharedPreferences.getBoolean(TOOLTIP_WIDGET, true);
        isShowFeedStylesTooltip = sharedPreferences.getBoolean(TOOLTIP_FEED_STYLES, true);
        isShowThemeTimerTooltip = sharedPreferences.getBoolean(TOOLTIP_THEME_TIMER, true);
        isShowCustomizationTooltip = sharedPreferences.getBoolean(TOOLTIP_CUSTOMIZATION, true);
        // Falls back to -1 when no tooltip date has been stored. A negative result therefore means
        // the key is absent, unless a negative value was stored through
        // setLastShowingTooltipDate().
        lastShowingTooltipDate = sharedPreferences.getLong(TOOLTIP_LAST_SHOWING_DATE, -1L);
        // Unlike most boolean settings read just below, unread-only and the coloured toolbar
        // default to true, while read mode and auto caching default to false.
        isShowUnreadOnly = sharedPreferences.getBoolean(IS_SHOW_UNREAD_ONLY, true);
        isReadMode = sharedPreferences.getBoolean(IS_READ_MODE, false);
        isColorToolbar = sharedPreferences.getBoolean(IS_COLOR_TOOLBAR, true);
        isAutoCache = sharedPreferences.getBoolean(IS_AUTO_CACHE, false);
        autoCachePeriod = sharedPreferences.getInt(AUTO_CACHE_PERIOD, 6);
        isNeedShowFacebookAddingInfo = sharedPreferences.getBoolean(FACEBOOK_ADDING_INFO, true);
        // Both unauth flags fall back to true, so until their setters run both getters report
        // true.
        isUnauthFromReddit = sharedPreferences.getBoolean(IS_UNAUTH_FROM_REDDIT, true);
        isUnauthFromVk = sharedPreferences.getBoolean(IS_UNAUTH_FROM_VK, true);
        isNotificationsEnabled = sharedPreferences.getBoolean(IS_NOTIFICATIONS_ENABLED, true);
        // The interval defaults come from SettingsViewModel constants. Changing those constants
        // changes the result only for users who have never saved an interval.
        notificationMillisInterval = sharedPreferences
                .getLong(NOTIFICATION_MILLIS_INTERVAL, SettingsViewModel.DEFAULT_NOTIFICATION_INTERVAL);
        // Falls back to an empty string rather than null when no feed item id has been stored.
        lastNotificationFeedItemId = sharedPreferences.getString(LAST_NOTIFICATION_FEED_ITEM_ID, "");
        widgetUpdateMillisInterval = sharedPreferences.getLong(WIDGET_UPDATE_MILLIS_INTERVAL,
                SettingsViewModel.DEFAULT_WIDGET_UPDATE_INTERVAL);
        // A missing key yields the fixed string "1.7", not the version of the running app, so this
        // returns "1.7" until setLastAppVersion() stores something.
        lastAppVersion = sharedPreferences.getString(LAST_APP_VERSION, "1.7");
        // Falls back to 0 when no info id has been stored.
        lastShownInfoId = sharedPreferences.getLong(LAST_SHOWN_INFO_ID, 0L);
    }

    /**
     * Takes no argument and always records false. Once called, the first-start flag stays false
     * across all later loads of the same preferences file.
     */
    public void setFirstStart() {
        // The field is set before the write so that isFirstStart() on this instance returns false
        // at once. apply() updates the in-memory preferences immediately, writes the file in the
        // background and reports no failure to the caller.
        isFirstStart = false;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(PREF_FIRST_START, false);
        preferencesEditor.apply();
    }

    /**
     * Answers from the cached field, not from the file, so it shows what load() read plus any
     * later setter calls on this instance.
     */
    public boolean isFirstStart() {
        return isFirstStart;
    }

    /**
     * Stores the argument exactly as given, true or false. The parameter name differs from the
     * field and the key, but all three hold the same value after the call.
     */
    public void setProUserStatus(boolean isGodUser) {
        isProUser = isGodUser;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(PRO_USER_STATUS, isGodUser);
        preferencesEditor.apply();
    }

    public boolean isProUser() {
        return isProUser;
    }

    /**
     * Replaces the load() default of true for the MIXING_FEED key.
     */
    public void setMixingFeed(boolean isMixing) {
        isMixingFeed = isMixing;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(MIXING_FEED, isMixing);
        preferencesEditor.apply();
    }

    public boolean isMixingFeed() {
        return isMixingFeed;
    }

    /**
     * Replaces the load() default of true for the SHOW_TOP key.
     */
    public void setShowTop(boolean isTop) {
        isShowTop = isTop;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(SHOW_TOP, isTop);
        preferencesEditor.apply();
    }

    public boolean isShowTop() {
        return isShowTop;
    }

    /**
     * Replaces the load() default of false for the COLOR_STATUS key.
     */
    public void setColorStatus(boolean isColor) {
        isColorStatus = isColor;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(COLOR_STATUS, isColor);
        preferencesEditor.apply();
    }

    public boolean isColorStatus() {
        return isColorStatus;
    }

    /**
     * Stores the style int without checks. It also supplies the currentTheme fallback at the next
     * load(), but changing it here leaves the currentTheme field and the "CurrentTheme" key
     * untouched.
     */
    public void setThemeStyle(int newThemeStyle) {
        themeStyle = newThemeStyle;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(THEME_STYLE, newThemeStyle);
        preferencesEditor.apply();
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    /**
     * Stores the size exactly as given. load() uses 15 only while nothing has been stored.
     */
    public void setTextSize(int newTextSize) {
        textSize = newTextSize;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(TEXT_SIZE, newTextSize);
        preferencesEditor.apply();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Each of the four timer setters writes its own key with its own apply(), so setting both
     * hours and minutes of one time takes two separate writes. A load() between them would see the
     * new hour together with the old minute.
     */
    public void setStartTimerHours(int newStartTimerHours) {
        startTimerHours = newStartTimerHours;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(START_TIMER_HOURS, newStartTimerHours);
        preferencesEditor.apply();
    }

    public int getStartTimerHours() {
        return startTimerHours;
    }

    public void setStartTimerMinutes(int newStartTimerMinutes) {
        startTimerMinutes = newStartTimerMinutes;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(START_TIMER_MINUTES, newStartTimerMinutes);
        preferencesEditor.apply();
    }

    public int getStartTimerMinutes() {
        return startTimerMinutes;
    }

    /**
     * The end hour falls back to 4 in load() until this setter stores a value.
     */
    public void setEndTimerHours(int newEndTimerHours) {
        endTimerHours = newEndTimerHours;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(END_TIMER_HOURS, newEndTimerHours);
        preferencesEditor.apply();
    }

    public int getEndTimerHours() {
        return endTimerHours;
    }

    public void setEndTimerMinutes(int newEndTimerMinutes) {
        endTimerMinutes = newEndTimerMinutes;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(END_TIMER_MINUTES, newEndTimerMinutes);
        preferencesEditor.apply();
    }

    public int getEndTimerMinutes() {
        return endTimerMinutes;
    }

    /**
     * Once stored, this value replaces the fallback of 1 in load(). It is kept apart from
     * themeStyle, which has its own key.
     */
    public void setSecondThemeStyle(int newSecondThemeStyle) {
        secondThemeStyle = newSecondThemeStyle;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(SECOND_THEME_STYLE, newSecondThemeStyle);
        preferencesEditor.apply();
    }

    public int getSecondThemeStyle() {
        return secondThemeStyle;
    }

    /**
     * Stored under "IsSecondChecked" and read back through isSecondThemeChecked(), whose name
     * differs from both the field and the key.
     */
    public void setSecondThemeChecked(boolean isChecked) {
        isSecondStyleChecked = isChecked;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_SECOND_CHECKED, isChecked);
        preferencesEditor.apply();
    }

    public boolean isSecondThemeChecked() {
        return isSecondStyleChecked;
    }

    /**
     * Written independently of themeStyle. Once this key exists, load() no longer derives
     * currentTheme from themeStyle, even if themeStyle changes later.
     */
    public void setCurrentTheme(int newTheme) {
        currentTheme = newTheme;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(CURRENT_THEME_STYLE, newTheme);
        preferencesEditor.apply();
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Stored under "ThemeCancelOldJobs"; until this runs, load() reports true.
     */
    public void setNeedCancelOldThemeJobs(boolean isNeed) {
        isNeedCancelOldThemeJobs = isNeed;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(THEME_CANCEL_OLD_JOBS, isNeed);
        preferencesEditor.apply();
    }

    public boolean isNeedCancelOldThemeJobs() {
        return isNeedCancelOldThemeJobs;
    }

    /**
     * Only the on/off flag is stored here. The timer hours and minutes keep their values whether
     * the flag is true or false.
     */
    public void setTimerEnabled(boolean isEnabled) {
        isTimerEnabled = isEnabled;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TIMER_ENABLED, isEnabled);
        preferencesEditor.apply();
    }

    public boolean isTimerEnabled() {
        return isTimerEnabled;
    }

    /**
     * The parameter shadows the field, so the this qualifier is required. Without it the field
     * would keep its old value while the file received the new one, and the two would disagree
     * until the next load().
     */
    public void setUseInAppBrowser(boolean isUseInAppBrowser) {
        this.isUseInAppBrowser = isUseInAppBrowser;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(INAPP_BROWSER, isUseInAppBrowser);
        preferencesEditor.apply();
    }

    public boolean isUseInAppBrowser() {
        return isUseInAppBrowser;
    }

    /**
     * The parameter named theme holds the social name style int. load() uses 2 until a value is
     * stored here.
     */
    public void setSocialNameStyle(int theme) {
        socialNameStyle = theme;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(SOCIAL_NAME_STYLE, theme);
        preferencesEditor.apply();
    }

    public int getSocialNameStyle() {
        return socialNameStyle;
    }

    /**
     * Storing any value, even the device-based default, fixes it, so later loads stop consulting
     * Utils.isHugeScreen().
     */
    public void setFeedListView(int style) {
        feedListView = style;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(FEED_LIST_VIEW, style);
        preferencesEditor.apply();
    }

    public int getFeedListView() {
        return feedListView;
    }

    /**
     * The count is stored as given. This class never increments it, so the value changes only
     * through this setter and starts at 0.
     */
    public void setUsageDaysCount(int count) {
        usageDaysCount = count;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(USAGE_DAYS_COUNT, count);
        preferencesEditor.apply();
    }

    public int getUsageDaysCount() {
        return usageDaysCount;
    }

    /**
     * Falls back to 0 in load() and, like the usage count, changes only through this setter.
     */
    public void setRateDelayDaysCount(int count) {
        rateDelayDaysCount = count;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(RATE_DELAY_DAYS_COUNT, count);
        preferencesEditor.apply();
    }

    public int getRateDelayDaysCount() {
        return rateDelayDaysCount;
    }

    /**
     * Storing a date ends the fallback to the current clock in load(), so later loads return
     * exactly this millisecond value.
     */
    public void setLastStartDate(long date) {
        lastStartDate = date;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(LAST_START_DATE, date);
        preferencesEditor.apply();
    }

    public long getLastStartDate() {
        return lastStartDate;
    }

    /**
     * Replaces the load() default of true for the NEED_SHOW_RATE key.
     */
    public void setNeedShowRate(boolean isNeed) {
        needShowRate = isNeed;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(NEED_SHOW_RATE, isNeed);
        preferencesEditor.apply();
    }

    public boolean isNeedShowRate() {
        return needShowRate;
    }

    /**
     * Replaces the load() default of true, so a caller that stores false keeps false across
     * restarts.
     */
    public void setFirstSocialAdding(boolean isFirstAdding) {
        isFirstSocialAdding = isFirstAdding;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_FIRST_SOCIAL_ADDING, isFirstAdding);
        preferencesEditor.apply();
    }

    public boolean isFirstSocialAdding() {
        return isFirstSocialAdding;
    }

    /**
     * Stored under "FacebookAddingInfo"; until this runs, load() reports true.
     */
    public void setNeedShowFacebookAddingInfo(boolean isNeedShow) {
        isNeedShowFacebookAddingInfo = isNeedShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(FACEBOOK_ADDING_INFO, isNeedShow);
        preferencesEditor.apply();
    }

    public boolean isNeedShowFacebookAddingInfo() {
        return isNeedShowFacebookAddingInfo;
    }

    /**
     * Each tooltip flag defaults to true in load() and changes only when its own setter stores a
     * value. The eleven tooltip setters each write a single key and share nothing but the
     * preferences file.
     */
    public void setShowSwipeBackRightTooltip(boolean isShow) {
        isShowSwipeBackRightTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_SWIPE_BACK_RIGHT, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowSwipeBackRightTooltip() {
        return isShowSwipeBackRightTooltip;
    }

    /**
     * Writes the "TooltipCollapseText" key and the matching field.
     */
    public void setShowCollapseTextTooltip(boolean isShow) {
        isShowCollapseTextTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_COLLAPSE_TEXT, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowCollapseTextTooltip() {
        return isShowCollapseTextTooltip;
    }

    /**
     * Writes the "TooltipSocialPossibilities" key and the matching field.
     */
    public void setShowSocialPossibilitiesTooltip(boolean isShow) {
        isShowSocialPossibilitiesTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_SOCIAL_POSSIBILITIES, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowSocialPossibilitiesTooltip() {
        return isShowSocialPossibilitiesTooltip;
    }

    /**
     * Writes the "TooltipSwipeTopBack" key and the matching field.
     */
    public void setShowSwipeTopBackTooltip(boolean isShow) {
        isShowSwipeTopBackTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_SWIPE_TOP_BACK, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowSwipeTopBackTooltip() {
        return isShowSwipeTopBackTooltip;
    }

    /**
     * Writes the "TooltipSaveBookmark" key and the matching field.
     */
    public void setShowSaveBookmarkTooltip(boolean isShow) {
        isShowSaveBookmarkTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_SAVE_BOOKMARK, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowSaveBookmarkTooltip() {
        return isShowSaveBookmarkTooltip;
    }

    /**
     * Writes the "TooltipAutoCache" key, which is separate from IS_AUTO_CACHE; setting this flag
     * does not change isAutoCache().
     */
    public void setShowAutoCacheTooltip(boolean isShow) {
        isShowAutoCacheTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_AUTO_CACHE, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowAutoCacheTooltip() {
        return isShowAutoCacheTooltip;
    }

    /**
     * Writes the "TooltipCategories" key and the matching field.
     */
    public void setShowCategoriesTooltip(boolean isShow) {
        isShowCategoriesTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_CATEGORIES, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowCategoriesTooltip() {
        return isShowCategoriesTooltip;
    }

    /**
     * Writes the "TooltipCustomization" key and the matching field.
     */
    public void setShowCustomizationTooltip(boolean isShow) {
        isShowCustomizationTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_CUSTOMIZATION, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowCustomizationTooltip() {
        return isShowCustomizationTooltip;
    }

    /**
     * Writes the "TooltipFeedStyles" key and the matching field.
     */
    public void setShowFeedStylesTooltip(boolean isShow) {
        isShowFeedStylesTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_FEED_STYLES, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowFeedStylesTooltip() {
        return isShowFeedStylesTooltip;
    }

    /**
     * Writes the "TooltipThemeTimer" key, which is separate from TIMER_ENABLED; the timer flag is
     * not affected.
     */
    public void setShowThemeTimerTooltip(boolean isShow) {
        isShowThemeTimerTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_THEME_TIMER, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowThemeTimerTooltip() {
        return isShowThemeTimerTooltip;
    }

    /**
     * Writes the "TooltipWidget" key and the matching field.
     */
    public void setShowWidgetTooltip(boolean isShow) {
        isShowWidgetTooltip = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(TOOLTIP_WIDGET, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowWidgetTooltip() {
        return isShowWidgetTooltip;
    }

    /**
     * The date is stored as a raw long with no conversion. Before the first call, the getter
     * returns the -1 fallback from load().
     */
    public void setLastShowingTooltipDate(long date) {
        lastShowingTooltipDate = date;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(TOOLTIP_LAST_SHOWING_DATE, date);
        preferencesEditor.apply();
    }

    public long getLastShowingTooltipDate() {
        return lastShowingTooltipDate;
    }

    /**
     * Replaces the load() default of true for the unread-only filter.
     */
    public void setShowUnreadOnly(boolean isShow) {
        isShowUnreadOnly = isShow;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_SHOW_UNREAD_ONLY, isShow);
        preferencesEditor.apply();
    }

    public boolean isShowUnreadOnly() {
        return isShowUnreadOnly;
    }

    /**
     * The name differs from the getter, but this writes the IS_COLOR_TOOLBAR key that
     * isColorToolbar() reads back. The default while unset is true.
     */
    public void setToolbarColor(boolean isColor) {
        isColorToolbar = isColor;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_COLOR_TOOLBAR, isColor);
        preferencesEditor.apply();
    }

    public boolean isColorToolbar() {
        return isColorToolbar;
    }

    /**
     * Shadows the field in the same way as setUseInAppBrowser. this.isReadMode assigns the field,
     * while the bare name passed to putBoolean is the parameter.
     */
    public void setReadMode(boolean isReadMode) {
        this.isReadMode = isReadMode;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_READ_MODE, isReadMode);
        preferencesEditor.apply();
    }

    public boolean isReadMode() {
        return isReadMode;
    }

    /**
     * Replaces the load() default of false. The cache period is stored under its own key and is
     * not reset here.
     */
    public void setAutoCache(boolean isNeed) {
        isAutoCache = isNeed;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_AUTO_CACHE, isNeed);
        preferencesEditor.apply();
    }

    public boolean isAutoCache() {
        return isAutoCache;
    }

    /**
     * The period is stored as given, with no unit conversion or range check. load() uses 6 while
     * nothing is stored.
     */
    public void setAutoCachePeriod(int period) {
        autoCachePeriod = period;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(AUTO_CACHE_PERIOD, period);
        preferencesEditor.apply();
    }

    public int getAutoCachePeriod() {
        return autoCachePeriod;
    }

    /**
     * Stores the Reddit flag only; the Vk flag has its own key and setter.
     */
    public void setUnauthFromReddit(boolean isNeedUnauth) {
        isUnauthFromReddit = isNeedUnauth;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_UNAUTH_FROM_REDDIT, isNeedUnauth);
        preferencesEditor.apply();
    }

    public boolean isUnauthFromReddit() {
        return isUnauthFromReddit;
    }

    public void setUnauthFromVk(boolean isNeedUnauth) {
        isUnauthFromVk = isNeedUnauth;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_UNAUTH_FROM_VK, isNeedUnauth);
        preferencesEditor.apply();
    }

    public boolean isUnauthFromVk() {
        return isUnauthFromVk;
    }

    /**
     * Replaces the load() default of true. The stored interval stays unchanged whether
     * notifications are on or off.
     */
    public void setNotificationsEnabled(boolean isNeed) {
        isNotificationsEnabled = isNeed;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(IS_NOTIFICATIONS_ENABLED, isNeed);
        preferencesEditor.apply();
    }

    public boolean isNotificationsEnabled() {
        return isNotificationsEnabled;
    }

    /**
     * The setter and getter names differ (setNotificationInterval and
     * getNotificationMillisInterval), but both use the NOTIFICATION_MILLIS_INTERVAL key and hold
     * the same long.
     */
    public void setNotificationInterval(long interval) {
        notificationMillisInterval = interval;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(NOTIFICATION_MILLIS_INTERVAL, interval);
        preferencesEditor.apply();
    }

    public long getNotificationMillisInterval() {
        return notificationMillisInterval;
    }

    /**
     * The id is kept as a string exactly as given, with no parsing or comparison here.
     */
    public void setLastNotificationFeedItemId(String feedItemId) {
        lastNotificationFeedItemId = feedItemId;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putString(LAST_NOTIFICATION_FEED_ITEM_ID, feedItemId);
        preferencesEditor.apply();
    }

    public String getLastNotificationFeedItemId() {
        return lastNotificationFeedItemId;
    }

    /**
     * As with notifications, the setter name lacks "Millis" but it writes the same
     * WIDGET_UPDATE_MILLIS_INTERVAL key that load() reads.
     */
    public void setWidgetUpdateInterval(long interval) {
        widgetUpdateMillisInterval = interval;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(WIDGET_UPDATE_MILLIS_INTERVAL, interval);
        preferencesEditor.apply();
    }

    public long getWidgetUpdateMillisInterval() {
        return widgetUpdateMillisInterval;
    }

    /**
     * Stores the supplied name as given. The "1.7" fallback in load() applies only until this
     * method has been called once.
     */
    public void setLastAppVersion(String versionName) {
        lastAppVersion = versionName;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putString(LAST_APP_VERSION, versionName);
        preferencesEditor.apply();
    }

    public String getLastAppVersion() {
        return lastAppVersion;
    }

    /**
     * Replaces the 0 fallback from load() with the given id.
     */
    public void setLastShownInfoId(long id) {
        lastShownInfoId = id;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(LAST_SHOWN_INFO_ID, id);
        preferencesEditor.apply();
    }

    public long getLastShownInfoId() {
        return lastShownInfoId;
    }

    /**
     * Stores a DateSort type int, the same kind of value as the default taken from
     * DateSort.ALL_TIME.getType(). Other ints are stored without any check.
     */
    public void setFeedDateSorting(int sort) {
        feedDateSorting = sort;
        SharedPreferences.Editor preferencesEditor = CustomApplication.getInstance()
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(FEED_DATE_SORTING, sort);
        preferencesEditor.apply();
    }

    public int getFeedDateSorting() {
        return feedDateSorting;
    }
}
