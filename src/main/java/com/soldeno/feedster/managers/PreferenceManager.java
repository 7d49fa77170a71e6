/*
 * Keeps the app's user settings in memory and mirrors every change into the private
 * shared-preferences file named by SETTINGS_PREF. A single lazily created instance is reached
 * through getInstance(), and load() reads every key once, applying a fixed default for any key
 * that has never been written. After that, the getters only return cached fields and never touch
 * storage. Each setter first updates its field and then writes the same key through an editor's
 * apply(), which updates the in-memory preferences at once and saves to disk in the background.
 * The getters return Java defaults (false or 0) until load() has run, so load() must be called
 * before any reads that should reflect stored values.
 */
package com.soldeno.feedster.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.utils.Utils;

import java.util.Calendar;

/**
 * Each private String constant is the storage key for exactly one cached field, and that key is
 * used both in load() and in the matching setter.
 */
public class PreferenceManager {
    /**
     * Name of the preferences file. Every read and write opens it with MODE_PRIVATE through the
     * application Context from CustomApplication, so all accessors share one store.
     */
    private final String SETTINGS_PREF = "Settings";

    /**
     * Renaming the text of any key makes values saved under the old text unreachable, and load()
     * would then hand existing users the default for that key instead.
     */
    private final String PREF_FIRST_START = "FirstStart";
    private final String PRO_USER_STATUS = "ProUserStatus";

    private final String MIXING_FEED = "MixingFeed";
    private final String SHOW_TOP = "ShowTop";
    private final String COLOR_STATUS = "ColorStatus";

    /**
     * THEME_STYLE and CURRENT_THEME_STYLE are separate keys. load() only derives the current theme
     * from the theme style while the current-theme key has never been written.
     */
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

    /**
     * The usage-day counter, the last start time and the rate flag are only stored and returned
     * here. Any counting or date comparison happens in the callers.
     */
    private final String USAGE_DAYS_COUNT = "UsageDaysCount";
    private final String LAST_START_DATE = "LastStartDate";
    private final String NEED_SHOW_RATE = "NeedShowRate";

    private final String IS_FIRST_SOCIAL_ADDING = "IsFirstSocialAdding";

    private final String TOOLTIP_SWIPE_BACK_RIGHT = "TooltipSwipeBackRight";
    private final String TOOLTIP_COLLAPSE_TEXT = "TooltipCollapseText";
    private final String TOOLTIP_SOCIAL_POSSIBILITIES = "TooltipSocialPossibilities";
    private final String TOOLTIP_SWIPE_TOP_BACK = "TooltipSwipeTopBack";
    private final String TOOLTIP_SAVE_BOOKMARK = "TooltipSaveBookmark";

    private final String IS_SHOW_UNREAD_ONLY = "IsShowUnreadOnly";
    private final String IS_READ_MODE = "IsReadMode";

    private final String IS_AUTO_CACHE = "IsAutoCache";
    private final String AUTO_CACHE_PERIOD = "AutoCachePeriod";

    private final String FACEBOOK_ADDING_INFO = "FacebookAddingInfo";


    /**
     * Holds the single instance. It stays null until the first getInstance() call.
     */
    private static PreferenceManager preferenceManager;

    /**
     * The cached values. Each one is filled by load() and then overwritten by its setter, so the
     * getters can answer without any storage access.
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
    private long lastStartDate;
    private boolean needShowRate;
    private boolean isFirstSocialAdding;
    private boolean isNeedShowFacebookAddingInfo;
    private boolean isShowSwipeBackRightTooltip;
    private boolean isShowCollapseTextTooltip;
    private boolean isShowSocialPossibilitiesTooltip;
    private boolean isShowSwipeTopBackTooltip;
    private boolean isShowSaveBookmarkTooltip;
    private boolean isShowUnreadOnly;
    private boolean isReadMode;
    private boolean isAutoCache;
    private int autoCachePeriod;


    /**
     * The constructor reads nothing, so a fresh instance holds false and 0 in every field until
     * load() is called.
     */
    private PreferenceManager() { }

    /**
     * Creates the instance on first use and returns that same object on every later call. Creation
     * does not trigger load().
     */
    public static PreferenceManager getInstance() {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager();
        }
        return preferenceManager;
    }

    /**
     * Reads all settings in one pass. Each get call takes a fallback that applies only when the
     * key is absent, so these fallbacks define the fresh-install state. Calling load() again
     * re-reads the file and replaces every cached value.
     */
    public void load() {
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        // The first-start fallback is true, so the very first load after install reports a first
        // start until setFirstStart() stores false.
        isFirstStart = sharedPreferences.getBoolean(PREF_FIRST_START, true);
        isProUser = sharedPreferences.getBoolean(PRO_USER_STATUS, false);
        isMixingFeed = sharedPreferences.getBoolean(MIXING_FEED, true);
        isShowTop = sharedPreferences.getBoolean(SHOW_TOP, true);
        isColorStatus = sharedPreferences.getBoolean(COLOR_STATUS, false);
        // Theme style falls back to 0. This read must stay before the current-theme read below,
        // which uses its result as a fallback.
        themeStyle = sharedPreferences.getInt(THEME_STYLE, 0);
        // Text size falls back to 15. The setter stores any int as given, with no range check
        // here.
        textSize = sharedPreferences.getInt(TEXT_SIZE, 15);
        // The timer fallbacks are start 20 hours 0 minutes and end 4 hours 0 minutes. Hours and
        // minutes are stored as four separate keys, so a caller that changes a time should set
        // both parts.
        startTimerHours = sharedPreferences.getInt(START_TIMER_HOURS, 20);
        startTimerMinutes = sharedPreferences.getInt(START_TIMER_MINUTES, 0);
        endTimerHours = sharedPreferences.getInt(END_TIMER_HOURS, 4);
        endTimerMinutes = sharedPreferences.getInt(END_TIMER_MINUTES, 0);
        // The second theme style falls back to 1, while the main style falls back to 0, so the two
        // differ on a fresh install.
        secondThemeStyle = sharedPreferences.getInt(SECOND_THEME_STYLE, 1);
        isSecondStyleChecked = sharedPreferences.getBoolean(IS_SECOND_CHECKED, false);
        isNeedCancelOldThemeJobs = sharedPreferences.getBoolean(THEME_CANCEL_OLD_JOBS, true);
        // When the current-theme key is absent, it takes the theme style just loaded. For example,
        // if setThemeStyle(2) was stored but setCurrentTheme never was, the next load gives a
        // current theme of 2. Once setCurrentTheme writes a value, that stored value wins
        // regardless of the theme style.
        currentTheme = sharedPreferences.getInt(CURRENT_THEME_STYLE, themeStyle);
        isTimerEnabled = sharedPreferences.getBoolean(TIMER_ENABLED, false);
        isUseInAppBrowser = sharedPreferences.getBoolean(INAPP_BROWSER, true);
        socialNameStyle = sharedPreferences.getInt(SOCIAL_NAME_STYLE, 0);
        // The list-view fallback is 1 when Utils.isHugeScreen() returns true and 0 otherwise. It
        // is re-evaluated on every load until setFeedListView stores a value.
        feedListView = sharedPreferences.getInt(FEED_LIST_VIEW, Utils.isHugeScreen() ? 1 : 0);
        usageDaysCount = sharedPreferences.getInt(USAGE_DAYS_COUNT, 0);
        // While the key is absent, the fallback is the wall-clock time in milliseconds at the
        // moment load() runs, not 0. Each load before the first setLastStartDate call therefore
        // yields a fresh "now".
        lastStartDate = sharedPreferences.getLong(LAST_START_DATE, Calendar.getInstance().getTimeInMillis());
        // The rate flag, first-social-adding flag and all five tooltip flags fall back to true.
        // Each one stays true until its setter stores false.
        needShowRate = sharedPreferences.getBoolean(NEED_SHOW_RATE, true);
        isFirstSocialAdding = sharedPreferences.getBoolean(IS_FIRST_SOCIAL_ADDING, true);
        isShowSwipeBackRightTooltip = sharedPreferences.getBoolean(TOOLTIP_SWIPE_BACK_RIGHT, true);
        isShowCollapseTextTooltip = sharedPreferences.getBoolean(TOOLTIP_COLLAPSE_TEXT, true);
        isShowSocialPossibilitiesTooltip = sharedPreferences.getBoolean(TOOLTIP_SOCIAL_POSSIBILITIES, true);
        isShowSwipeTopBackTooltip = sharedPreferences.getBoolean(TOOLTIP_SWIPE_TOP_BACK, true);
        isShowSaveBookmarkTooltip = sharedPreferences.getBoolean(TOOLTIP_SAVE_BOOKMARK, true);
        // Show-unread-only falls back to true, and read mode falls back to false.
        isShowUnreadOnly = sharedPreferences.getBoolean(IS_SHOW_UNREAD_ONLY, true);
        isReadMode = sharedPreferences.getBoolean(IS_READ_MODE, false);
        // Auto-cache falls back to off, with a period of 6. The period is kept even while
        // auto-cache is off.
        isAutoCache = sharedPreferences.getBoolean(IS_AUTO_CACHE, false);
        autoCachePeriod = sharedPreferences.getInt(AUTO_CACHE_PERIOD, 6);
        // The Facebook-adding-info flag falls back to true, like the other show-once flags.
        isNeedShowFacebookAddingInfo = sharedPreferences.getBoolean(FACEBOOK_ADDING_INFO, true);
    }

    /**
     * Only ever stores false. No method here writes true back, so once set, every later load
     * reports that this is not the first start.
     */
    public void setFirstStart() {
        isFirstStart = false;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        // The same edit-put-apply sequence is used by every setter. apply() returns without
        // waiting for the disk write, and the cached field is already updated before it runs, so
        // the getter reflects the change at once.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_FIRST_START, false);
        editor.apply();
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    /**
     * Stores the pro status as passed in. Nothing in this class checks or derives it.
     */
    public void setProUserStatus(boolean isProUserStatus) {
        this.isProUser = isProUserStatus;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PRO_USER_STATUS, isProUserStatus);
        editor.apply();
    }

    /**
     * Returns the cached pro flag, which is false after load() on a fresh install.
     */
    public boolean isProUser() {
        return isProUser;
    }

    /**
     * Stores the mixing flag, whose fallback in load() is true.
     */
    public void setMixingFeed(boolean mixingFeed) {
        this.isMixingFeed = mixingFeed;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MIXING_FEED, mixingFeed);
        editor.apply();
    }

    public boolean isMixingFeed() {
        return isMixingFeed;
    }

    /**
     * Stores the show-top flag, whose fallback in load() is true.
     */
    public void setShowTop(boolean showTop) {
        this.isShowTop = showTop;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_TOP, showTop);
        editor.apply();
    }

    public boolean isShowTop() {
        return isShowTop;
    }

    /**
     * Stores the color-status flag, whose fallback in load() is false.
     */
    public void setColorStatus(boolean colorStatus) {
        this.isColorStatus = colorStatus;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(COLOR_STATUS, colorStatus);
        editor.apply();
    }

    public boolean isColorStatus() {
        return isColorStatus;
    }

    /**
     * Updates only THEME_STYLE. The current theme is left unchanged in memory, even though a later
     * load() may derive it from this value if its own key is still absent.
     */
    public void setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(THEME_STYLE, themeStyle);
        editor.apply();
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    /**
     * Stores the text size, whose fallback in load() is 15.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TEXT_SIZE, textSize);
        editor.apply();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Writes the start hour alone. The minutes are saved under their own key by a separate setter.
     */
    public void setStartTimerHours(int startTimerHours) {
        this.startTimerHours = startTimerHours;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(START_TIMER_HOURS, startTimerHours);
        editor.apply();
    }

    public int getStartTimerHours() {
        return startTimerHours;
    }

    /**
     * Stores the start minutes, whose fallback in load() is 0.
     */
    public void setStartTimerMinutes(int startTimerMinutes) {
        this.startTimerMinutes = startTimerMinutes;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(START_TIMER_MINUTES, startTimerMinutes);
        editor.apply();
    }

    public int getStartTimerMinutes() {
        return startTimerMinutes;
    }

    /**
     * Writes the end hour alone. The end minutes have their own setter and key.
     */
    public void setEndTimerHours(int endTimerHours) {
        this.endTimerHours = endTimerHours;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(END_TIMER_HOURS, endTimerHours);
        editor.apply();
    }

    public int getEndTimerHours() {
        return endTimerHours;
    }

    /**
     * Stores the end minutes, whose fallback in load() is 0.
     */
    public void setEndTimerMinutes(int endTimerMinutes) {
        this.endTimerMinutes = endTimerMinutes;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(END_TIMER_MINUTES, endTimerMinutes);
        editor.apply();
    }

    public int getEndTimerMinutes() {
        return endTimerMinutes;
    }

    /**
     * Stores the second theme style, whose fallback in load() is 1.
     */
    public void setSecondThemeStyle(int secondThemeStyle) {
        this.secondThemeStyle = secondThemeStyle;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SECOND_THEME_STYLE, secondThemeStyle);
        editor.apply();
    }

    public int getSecondThemeStyle() {
        return secondThemeStyle;
    }

    /**
     * The parameter and key name say "theme" while the field says "style". All three refer to the
     * same boolean under IS_SECOND_CHECKED.
     */
    public void setSecondThemeChecked(boolean secondThemeChecked) {
        this.isSecondStyleChecked = secondThemeChecked;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_SECOND_CHECKED, secondThemeChecked);
        editor.apply();
    }

    public boolean isSecondThemeChecked() {
        return isSecondStyleChecked;
    }

    /**
     * The first call writes CURRENT_THEME_STYLE, and from then on load() no longer falls back to
     * the theme style for this value.
     */
    public void setCurrentTheme(int currentTheme) {
        this.currentTheme = currentTheme;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CURRENT_THEME_STYLE, currentTheme);
        editor.apply();
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Stores the cancel-old-theme-jobs flag, whose fallback in load() is true.
     */
    public void setNeedCancelOldThemeJobs(boolean needCancelOldJobs) {
        this.isNeedCancelOldThemeJobs = needCancelOldJobs;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(THEME_CANCEL_OLD_JOBS, needCancelOldJobs);
        editor.apply();
    }

    public boolean isNeedCancelOldThemeJobs() {
        return isNeedCancelOldThemeJobs;
    }

    /**
     * Stores the timer-enabled flag, whose fallback in load() is false. The timer hour and minute
     * values are kept regardless of this flag.
     */
    public void setTimerEnabled(boolean isTimerEnabled) {
        this.isTimerEnabled = isTimerEnabled;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TIMER_ENABLED, isTimerEnabled);
        editor.apply();
    }

    public boolean isTimerEnabled() {
        return isTimerEnabled;
    }

    /**
     * Stores the in-app browser flag, whose fallback in load() is true.
     */
    public void setUseInAppBrowser(boolean isUseInAppBrowser) {
        this.isUseInAppBrowser = isUseInAppBrowser;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(INAPP_BROWSER, isUseInAppBrowser);
        editor.apply();
    }

    public boolean isUseInAppBrowser() {
        return isUseInAppBrowser;
    }

    /**
     * Stores the social name style, whose fallback in load() is 0.
     */
    public void setSocialNameStyle(int socialNameStyle) {
        this.socialNameStyle = socialNameStyle;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SOCIAL_NAME_STYLE, socialNameStyle);
        editor.apply();
    }

    public int getSocialNameStyle() {
        return socialNameStyle;
    }

    /**
     * Writing any value here replaces the screen-size-based fallback for every later load.
     */
    public void setFeedListView(int feedListView) {
        this.feedListView = feedListView;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(FEED_LIST_VIEW, feedListView);
        editor.apply();
    }

    public int getFeedListView() {
        return feedListView;
    }

    /**
     * Stores the count exactly as given. Incrementing or resetting it is up to the caller, and the
     * fallback in load() is 0.
     */
    public void setUsageDaysCount(int usageDaysCount) {
        this.usageDaysCount = usageDaysCount;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(USAGE_DAYS_COUNT, usageDaysCount);
        editor.apply();
    }

    public int getUsageDaysCount() {
        return usageDaysCount;
    }

    /**
     * Stores the timestamp as a long under LAST_START_DATE. After the first write, load() stops
     * substituting the current time.
     */
    public void setLastStartDate(long lastStartDate) {
        this.lastStartDate = lastStartDate;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_START_DATE, lastStartDate);
        editor.apply();
    }

    public long getLastStartDate() {
        return lastStartDate;
    }

    /**
     * Stores whether the rating prompt should be shown, whose fallback in load() is true.
     */
    public void setNeedShowRate(boolean needShowRate) {
        this.needShowRate = needShowRate;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NEED_SHOW_RATE, needShowRate);
        editor.apply();
    }

    public boolean isNeedShowRate() {
        return this.needShowRate;
    }

    /**
     * Stores the first-social-adding flag, whose fallback in load() is true.
     */
    public void setFirstSocialAdding(boolean isFirstSocialAdding) {
        this.isFirstSocialAdding = isFirstSocialAdding;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FIRST_SOCIAL_ADDING, isFirstSocialAdding);
        editor.apply();
    }

    public boolean isFirstSocialAdding() {
        return isFirstSocialAdding;
    }

    /**
     * Stores whether the Facebook-adding info should be shown, whose fallback in load() is true.
     */
    public void setNeedShowFacebookAddingInfo(boolean isNeedShowFacebookAddingInfo) {
        this.isNeedShowFacebookAddingInfo = isNeedShowFacebookAddingInfo;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FACEBOOK_ADDING_INFO, isNeedShowFacebookAddingInfo);
        editor.apply();
    }

    public boolean isNeedShowFacebookAddingInfo() {
        return this.isNeedShowFacebookAddingInfo;
    }

    /**
     * The five tooltip setters share one pattern: each tooltip counts as pending until its flag is
     * stored as false, and only these setters can change it.
     */
    public void setShowSwipeBackRightTooltip(boolean showSwipeBackRightTooltip) {
        this.isShowSwipeBackRightTooltip = showSwipeBackRightTooltip;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TOOLTIP_SWIPE_BACK_RIGHT, showSwipeBackRightTooltip);
        editor.apply();
    }

    public boolean isShowSwipeBackRightTooltip() {
        return this.isShowSwipeBackRightTooltip;
    }

    /**
     * Stores the collapse-text tooltip flag under TOOLTIP_COLLAPSE_TEXT.
     */
    public void setShowCollapseTextTooltip(boolean showCollapseTextTooltip) {
        this.isShowCollapseTextTooltip = showCollapseTextTooltip;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TOOLTIP_COLLAPSE_TEXT, showCollapseTextTooltip);
        editor.apply();
    }

    public boolean isShowCollapseTextTooltip() {
        return this.isShowCollapseTextTooltip;
    }

    /**
     * Stores the social-possibilities tooltip flag under TOOLTIP_SOCIAL_POSSIBILITIES.
     */
    public void setShowSocialPossibilitiesTooltip(boolean showSocialPossibilitiesTooltip) {
        this.isShowSocialPossibilitiesTooltip = showSocialPossibilitiesTooltip;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TOOLTIP_SOCIAL_POSSIBILITIES, showSocialPossibilitiesTooltip);
        editor.apply();
    }

    public boolean isShowSocialPossibilitiesTooltip() {
        return this.isShowSocialPossibilitiesTooltip;
    }

    /**
     * Stores the swipe-top-back tooltip flag under TOOLTIP_SWIPE_TOP_BACK.
     */
    public void setShowSwipeTopBackTooltip(boolean showSwipeTopBackTooltip) {
        this.isShowSwipeTopBackTooltip = showSwipeTopBackTooltip;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TOOLTIP_SWIPE_TOP_BACK, showSwipeTopBackTooltip);
        editor.apply();
    }

    public boolean isShowSwipeTopBackTooltip() {
        return this.isShowSwipeTopBackTooltip;
    }

    /**
     * Stores the save-bookmark tooltip flag under TOOLTIP_SAVE_BOOKMARK.
     */
    public void setShowSaveBookmarkTooltip(boolean showSaveBookmarkTooltip) {
        this.isShowSaveBookmarkTooltip = showSaveBookmarkTooltip;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TOOLTIP_SAVE_BOOKMARK, showSaveBookmarkTooltip);
        editor.apply();
    }

    public boolean isShowSaveBookmarkTooltip() {
        return this.isShowSaveBookmarkTooltip;
    }

    /**
     * Stores the unread-only filter, whose fallback in load() is true.
     */
    public void setShowUnreadOnly(boolean isShowUnreadOnly) {
        this.isShowUnreadOnly = isShowUnreadOnly;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_SHOW_UNREAD_ONLY, isShowUnreadOnly);
        editor.apply();
    }

    public boolean isShowUnreadOnly() {
        return this.isShowUnreadOnly;
    }

    /**
     * Stores the read-mode flag, whose fallback in load() is false.
     */
    public void setReadMode(boolean isReadMode) {
        this.isReadMode = isReadMode;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_READ_MODE, isReadMode);
        editor.apply();
    }

    public boolean isReadMode() {
        return this.isReadMode;
    }

    /**
     * Turning auto-cache on or off leaves the stored period untouched.
     */
    public void setAutoCache(boolean isAutoCache) {
        this.isAutoCache = isAutoCache;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AUTO_CACHE, isAutoCache);
        editor.apply();
    }

    public boolean isAutoCache() {
        return this.isAutoCache;
    }

    /**
     * Stores the period as any int with no range check. The fallback in load() is 6.
     */
    public void setAutoCachePeriod(int autoCachePeriod) {
        this.autoCachePeriod = autoCachePeriod;
        SharedPreferences sharedPreferences = CustomApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AUTO_CACHE_PERIOD, autoCachePeriod);
        editor.apply();
    }

    /**
     * Returns the cached period, which is 6 after load() when it has never been set.
     */
    public int getAutoCachePeriod() {
        return this.autoCachePeriod;
    }
}
