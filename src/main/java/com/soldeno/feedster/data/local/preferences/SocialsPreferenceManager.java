/*
 * Keeps the per-service social account settings in three SharedPreferences files, all opened with
 * private mode. The "Socials" and "Auths" files hold one boolean flag per service, keyed by a name
 * that getSocialKey picks from an integer type, and those flags are read from the file on every
 * call. The "SocialSettings" file holds tokens, feed types and ids, which load copies into fields
 * of a single shared instance. Getters for those values return the cached fields, so load must run
 * before the getters reflect stored data. Every setter first updates its field and then writes the
 * same value back with apply.
 */
package com.soldeno.feedster.data.local.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.Sorting;

/**
 * Reached only through getInstance, since the constructor is private.
 */
public class SocialsPreferenceManager {

    /**
     * Names of the two files that hold the added and authorized flags; each service uses the same
     * key in both files.
     */
    private final String SOCIALS_PREF = "Socials";
    private final String AUTHS_PREF = "Auths";

    /**
     * Keys inside the Socials and Auths files, chosen by getSocialKey from the integer social
     * type.
     */
    private final String FACEBOOK_KEY = "Facebook";
    private final String YOUTUBE_KEY  = "YouTube";
    private final String VK_KEY       = "Vkontakte";
    private final String TWITTER_KEY  = "Twitter";
    private final String REDDIT_KEY   = "Reddit";
    private final String FEEDLY_KEY   = "Feedly";
    private final String INSTAGRAM_KEY= "Instagram";

    /**
     * Name of the settings file; the constants below are key names inside it and are also used by
     * load.
     */
    private final String SOCIAL_SETTINGS_PREF    = "SocialSettings";
    private final String YOUTUBE_ACCOUNT_NAME    = "AccountName";
    private final String YOUTUBE_FEED_TYPE       = "YouTubeFeedType";
    private final String YOUTUBE_FEED_TOKEN      = "YouTubeFeedToken";
    private final String TWITTER_MAX_FEED_ID     = "TwitterMaxFeedId";
    private final String TWITTER_FEED_TOKEN      = "TwitterFeedToken";
    private final String REDDIT_TOKEN            = "RedditToken";
    private final String REDDIT_FEED_TYPE        = "RedditFeedType";
    private final String REDDIT_FEED_TOKEN       = "RedditFeedToken";
    private final String FEEDLY_TOKEN            = "FeedlyToken";
    private final String FEEDLY_FEED_TOKEN       = "FeedlyFeedToken";
    private final String INSTAGRAM_CLIENTID      = "InstagramClient";
    private final String INSTAGRAM_CONTENTID     = "InstagramContent";
    private final String INSTAGRAM_CSRF          = "InstagramCsrf";
    private final String INSTAGRAM_FEED_TYPE     = "InstagramFeedType";
    private final String INSTAGRAM_FEED_TOKEN    = "InstagramFeedToken";
    private final String VK_FEED_TOKEN           = "VkFeedToken";

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static SocialsPreferenceManager preferenceManager;

    /**
     * Cached copies of the SocialSettings values; until load runs they hold Java defaults (null or
     * 0), not the defaults load supplies.
     */
    private String youtubeAccountName;
    private int youtubeFeedType;
    private String youtubeFeedToken;
    private long twitterMaxFeedId;
    private long twitterFeedToken;
    private String redditToken;
    private int redditFeedType;
    private String redditFeedToken;
    private String feedlyToken;
    private String feedlyFeedToken;
    private String instagramClientId;
    private String instagramContentId;
    private String instagramCsrf;
    private int instagramFeedType;
    private String instagramFeedToken;
    private String vkFeedToken;



    private SocialsPreferenceManager(){}

    /**
     * Creates the instance lazily on first call and returns the same object afterwards; creating
     * it does not call load.
     */
    public static SocialsPreferenceManager getInstance() {
        if ( preferenceManager == null ) {
            preferenceManager = new SocialsPreferenceManager();
        }
        return preferenceManager;
    }

    public void load() {
        // Reads every setting with a fallback for keys never written: empty strings for text and 0
        // for numbers, except the Reddit feed type.
        SharedPreferences pref = CustomApplication.getInstance().getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        youtubeAccountName = pref.getString(YOUTUBE_ACCOUNT_NAME, "");
        youtubeFeedType = pref.getInt(YOUTUBE_FEED_TYPE, 0);
        youtubeFeedToken = pref.getString(YOUTUBE_FEED_TOKEN, "");
        // Both Twitter values are read with getLong because their setters write them with putLong;
        // reading a key with a getter of a different type throws ClassCastException.
        twitterMaxFeedId = pref.getLong(TWITTER_MAX_FEED_ID, 0);
        twitterFeedToken = pref.getLong(TWITTER_FEED_TOKEN, 0);
        redditToken = pref.getString(REDDIT_TOKEN, "");
        // When no Reddit feed type has been saved, the type value of Sorting.TOP is used.
        redditFeedType = pref.getInt(REDDIT_FEED_TYPE, Sorting.TOP.getType());
        redditFeedToken = pref.getString(REDDIT_FEED_TOKEN, "");
        feedlyToken = pref.getString(FEEDLY_TOKEN, "");
        feedlyFeedToken = pref.getString(FEEDLY_FEED_TOKEN, "");
        instagramClientId = pref.getString(INSTAGRAM_CLIENTID, "");
        instagramContentId = pref.getString(INSTAGRAM_CONTENTID, "");
        instagramCsrf = pref.getString(INSTAGRAM_CSRF, "");
        instagramFeedType = pref.getInt(INSTAGRAM_FEED_TYPE, 0);
        instagramFeedToken = pref.getString(INSTAGRAM_FEED_TOKEN, "");
        vkFeedToken = pref.getString(VK_FEED_TOKEN, "");
    }

    /**
     * Writes the added flag for one service; apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public void setSocialAdded(int socialType, boolean value) {
        String social = getSocialKey(socialType);
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIALS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(social, value);
        editor.apply();
    }

    /**
     * Reads straight from the Socials file on each call rather than from a cached field, so it
     * works without load and defaults to false.
     */
    public boolean getSocialAdded(int socialType) {
        String social = getSocialKey(socialType);
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIALS_PREF, Activity.MODE_PRIVATE);
        return pref.getBoolean(social, false);
    }

    /**
     * Authorized flags live in a separate file from added flags, so the same key such as YouTube
     * holds independent values in each.
     */
    public void setSocialAuthorized(int socialType, boolean value) {
        String social = getSocialKey(socialType);
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(AUTHS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(social, value);
        editor.apply();
    }

    /**
     * Like getSocialAdded but reads the Auths file; an unset flag reads as false.
     */
    public boolean getSocialAuthorized(int socialType) {
        String social = getSocialKey(socialType);
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(AUTHS_PREF, Activity.MODE_PRIVATE);
        return pref.getBoolean(social, false);
    }

    public String getYoutubeAccountName() { return youtubeAccountName; }
    /**
     * Setters assign the field first, so the getter returns the new value at once, even before
     * apply has finished writing to disk.
     */
    public void setYoutubeAccountName(String value) {
        youtubeAccountName = value;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(YOUTUBE_ACCOUNT_NAME, value);
        editor.apply();
    }

    /**
     * Stored with putInt, matching the getInt that load uses for this key.
     */
    public void setYouTubeFeedType(int type) {
        youtubeFeedType = type;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(YOUTUBE_FEED_TYPE, type);
        editor.apply();
    }
    public int getYouTubeFeedType() { return youtubeFeedType; }

    public void setYouTubeFeedToken(String token) {
        youtubeFeedToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(YOUTUBE_FEED_TOKEN, token);
        editor.apply();
    }
    public String getYouTubeFeedToken() { return youtubeFeedToken; }

    public void setTwitterMaxFeedId(long id) {
        twitterMaxFeedId = id;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(TWITTER_MAX_FEED_ID, id);
        editor.apply();
    }
    public long getTwitterMaxFeedId() { return twitterMaxFeedId; }

    /**
     * Unlike the other feed tokens this one is a long, written with putLong and read back with
     * getLong.
     */
    public void setTwitterFeedToken(long token) {
        twitterFeedToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(TWITTER_FEED_TOKEN, token);
        editor.apply();
    }
    public long getTwitterFeedToken() { return twitterFeedToken; }

    /**
     * The Reddit token and the Reddit feed token are kept under two different keys.
     */
    public void setRedditToken(String token) {
        redditToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(REDDIT_TOKEN, token);
        editor.apply();
    }
    public String getRedditToken() { return redditToken; }

    /**
     * Overwrites the Sorting.TOP fallback that load applies while nothing is stored.
     */
    public void setRedditFeedType(int type) {
        redditFeedType = type;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(REDDIT_FEED_TYPE, type);
        editor.apply();
    }
    public int getRedditFeedType() { return redditFeedType; }

    public void setRedditFeedToken(String token) {
        redditFeedToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(REDDIT_FEED_TOKEN, token);
        editor.apply();
    }
    public String getRedditFeedToken() { return redditFeedToken; }

    public void setFeedlyToken(String token) {
        feedlyToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FEEDLY_TOKEN, token);
        editor.apply();
    }
    public String getFeedlyToken() { return feedlyToken; }

    /**
     * The parameter has the same name as the feedlyToken field, so this. is needed; this method
     * writes only feedlyFeedToken and leaves feedlyToken unchanged.
     */
    public void setFeedlyFeedToken(String feedlyToken) {
        this.feedlyFeedToken = feedlyToken;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FEEDLY_FEED_TOKEN, feedlyToken);
        editor.apply();
    }
    public String getFeedlyFeedToken() { return feedlyFeedToken; }

    /**
     * The three Instagram identifiers are stored under separate keys and can be set in any order.
     */
    public void setInstagramClientId(String clientId) {
        instagramClientId = clientId;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(INSTAGRAM_CLIENTID, clientId);
        editor.apply();
    }
    public String getInstagramClientId(){ return instagramClientId; };

    public void setInstagramContentId(String contentId) {
        instagramContentId = contentId;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(INSTAGRAM_CONTENTID, contentId);
        editor.apply();
    }
    public String getInstagramContentId(){ return instagramContentId; };

    public void setInstagramCsrf(String csrf) {
        instagramCsrf = csrf;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(INSTAGRAM_CSRF, csrf);
        editor.apply();
    }
    public String getInstagramCsrf() { return instagramCsrf; }

    /**
     * Stored as an int, read back by load with a fallback of 0.
     */
    public void setInstagramFeedType(int type) {
        instagramFeedType = type;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(INSTAGRAM_FEED_TYPE, type);
        editor.apply();
    }
    public int getInstagramFeedType() { return instagramFeedType; }

    public void setInstagramFeedToken(String token) {
        instagramFeedToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(INSTAGRAM_FEED_TOKEN, token);
        editor.apply();
    }
    public String getInstagramFeedToken() { return instagramFeedToken; }

    /**
     * Persists the VK feed token under its own key in the settings file.
     */
    public void setVkFeedToken(String token) {
        vkFeedToken = token;
        Context context = CustomApplication.applicationContext;
        SharedPreferences pref = context.getSharedPreferences(SOCIAL_SETTINGS_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(VK_FEED_TOKEN, token);
        editor.apply();
    }
    public String getVkFeedToken() { return vkFeedToken; }

    /**
     * Maps social types 0 to 6 to keys: 0 YouTube, 1 Instagram, 2 Twitter, 3 Feedly, 4 Reddit, 5
     * Vkontakte, 6 Facebook. Any other type keeps the initial empty string, so every out-of-range
     * type reads and writes the same entry in the Socials and Auths files.
     */
    private String getSocialKey(int socialType) {
        String socialKey = "";
        switch (socialType) {
            case 0 :
                socialKey = YOUTUBE_KEY;
                break;
            case 1 :
                socialKey = INSTAGRAM_KEY;
                break;
            case 2 :
                socialKey = TWITTER_KEY;
                break;
            case 3 :
                socialKey = FEEDLY_KEY;
                break;
            case 4 :
                socialKey = REDDIT_KEY;
                break;
            case 5 :
                socialKey = VK_KEY;
                break;
            case 6 :
                socialKey = FACEBOOK_KEY;
                break;
        }
        return socialKey;
    }

}
