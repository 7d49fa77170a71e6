/*
 * App-wide constants: the app name, a fallback version string, and enums naming events, screens,
 * actions, bookmark saving methods and remote configuration keys.
 */
package com.soldeno.feedster;

public class Constants {

    public static final String APP_NAME = "Feedster";
    public static final String DEFAULT_APP_VERSION = "1.7";

    /**
     * Constants are sent by their name(), as in CustomApplication's usage-day event, so renaming
     * one changes the string reported.
     */
    public enum Event {
        SOCIAL_ADDING,
        SOCIAL_DELETING,
        SOCIAL_CATEGORY,

        SHOW_UNREAD_ONLY,
        IS_AUTO_CACHE,
        MIX_FEED,

        SHOW_TO_TOP,
        FEED_STYLE,
        COLOR_STATUS,
        TEXT_SIZE,
        LABEL_STYLE,
        COLOR_TOOLBAR,
        READ_MODE,
        USE_IN_APP_BROWSER,
        THEME,
        SECOND_THEME,
        THEME_TIMER,
        NOTIFICATION_PERIOD,
        WIDGET_UPDATE_PERIOD,

        PREMIUM,
        LIKE,
        POST_COMMENT,
        DELETE_COMMENT,
        SUBSCRIBE,
        SEARCH,
        BOOKMARKS_SAVING_METHOD,
        SCREEN_VIEW,
        COUNT_OF_DAYS_OF_APP_USING,
        WIDGET_ITEM_CLICK,
        NEWS_NOTIFICATION_CLICK,
        LIST_OF_CHANGES_CLICK,
        REFERRALS_TRACKING
    }

    public enum ExternalScreen {
        BROWSER
    }

    public enum PremiumAction {
        CLICK
    }

    public enum EventType {
        SETTINGS
    }

    public enum BookmarksSavingMethod {
        LONG_CLICK,
        MENU
    }

    /**
     * Each constant carries its own key string, returned by getName(); DISCOUNT's string is
     * uppercase while the others are lowercase, so lookups must use getName() rather than a
     * lowercased name().
     */
    public enum RemoteConfig {
        ID("id"),
        SHOWING("showing"),
        TYPE("type"),
        DISCOUNT("DISCOUNT"),
        TITLE("title"),
        DESCRIPTION("description"),
        ACTION("action");

        /**
         * Package-private field separate from Enum.name(), which still returns the constant's
         * identifier.
         */
        String name;

        RemoteConfig(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
