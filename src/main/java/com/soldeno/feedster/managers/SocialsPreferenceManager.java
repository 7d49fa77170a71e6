/*
 * Keeps the app's per-network settings in Android SharedPreferences behind a single shared
 * instance. Feed types, paging tokens and auth values live in the "SocialSettings" file. They are
 * cached in fields by load(), read back by the getters, and written through to the file by each
 * setter. The per-network "added" and "authorized" flags are not cached; they are read and written
 * directly in the "Socials" and "Auths" files under a name key chosen by getSocialKey. Call load()
 * before using the cached getters, since until then string getters return null and numeric ones
 * return 0.
 */
package com.soldeno.feedster.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.Sorting;

public class SocialsPreferenceManager {

    /**
     * The single shared instance, created on the first getInstance call and returned by every
     * later call.
     */
    private static SocialsPreferenceManager preferenceManager;

    /**
     * Name of the preference file that holds one "added" boolean per network, keyed by the network
     * name.
     */
    private final String SOCIALS_PREF = "Socials";
    /**
     * Name of a separate file holding one "authorized" boolean per network, so the same network
     * key can hold different values here and in the "Socials" file.
     */
    private final String AUTHS_PREF = "Auths";

    /**
     * Network name keys used in both the "Socials" and "Auths" files; getSocialKey picks one from
     * an integer type.
     */
    private final String FACEBOOK_KEY = "Facebook";
    private final String YOUTUBE_KEY = "YouTube";
    private final String VK_KEY = "Vkontakte";
    private final String TWITTER_KEY = "Twitter";
    private final String REDDIT_KEY = "Reddit";
    private final String FEEDLY_KEY = "Feedly";
    private final String INSTAGRAM_KEY = "Instagram";

    /**
     * Name of the file that backs every cached field below; load reads it and each setter writes
     * one key of it.
     */
    private final String SOCIAL_SETTINGS_PREF = "SocialSettings";

    private final String YOUTUBE_ACCOUNT_NAME = "AccountName";
    private final String YOUTUBE_FEED_TYPE = "YouTubeFeedType";
    private final String YOUTUBE_FEED_TOKEN = "YouTubeFeedToken";

    private final String TWITTER_MAX_FEED_ID = "TwitterMaxFeedId";
    private final String TWITTER_FEED_TOKEN = "TwitterFeedToken";

    private final String REDDIT_TOKEN = "RedditToken";
    private final String REDDIT_FEED_TYPE = "RedditFeedType";
    private final String REDDIT_FEED_TOKEN = "RedditFeedToken";

    private final String FEEDLY_TOKEN = "FeedlyToken";
    private final String FEEDLY_FEED_TOKEN = "FeedlyFeedToken";

    private final String INSTAGRAM_CLIENTID = "InstagramClient";
    private final String INSTAGRAM_CONTENTID = "InstagramContent";
    private final String INSTAGRAM_CSRF = "InstagramCsrf";
    private final String INSTAGRAM_FEED_TYPE = "InstagramFeedType";
    private final String INSTAGRAM_FEED_TOKEN = "InstagramFeedToken";

    private final String VK_FEED_TOKEN = "VkFeedToken";

//--------- YOUTUBE
    private String youtubeAccountName;

    /**
     * Stored as a plain int; load falls back to 0 when the key is absent.
     */
    private int youtubeFeedType;
    private String youtubeFeedToken;

//--------- TWITTER
    private long twitterMaxFeedId;
    /**
     * A long like twitterMaxFeedId; the setter's parameter is named tweetId, and load uses 0 when
     * nothing is stored.
     */
    private long twitterFeedToken;

//--------- REDDIT
    private String redditToken;
    /**
     * Unlike the other feed types, this defaults to Sorting.TOP.getType() rather than 0 when
     * nothing is stored.
     */
    private int redditFeedType;
    private String redditFeedToken;

//--------- FEEDLY
    private String feedlyToken;
    private String feedlyFeedToken;

//--------- INSTAGRAM
    private String instagramClientId;
    private String instagramContentId;
    private String instagramCsrf;
    private int instagramFeedType;
    private String instagramFeedToken;

//--------- VK
    private String vkFeedToken;


    /**
     * Private, so instances can only be obtained through getInstance.
     */
    private SocialsPreferenceManager(){}

    public static SocialsPreferenceManager getInstance(){
        // Lazy creation: the instance is built on first use and holds no loaded values until
        // load() is called.
        if(preferenceManager == null){
            preferenceManager = new SocialsPreferenceManager();
        }
        return preferenceManager;
    }

    /**
     * Overwrites every cached field from the settings file. Missing string keys become "" and
     * missing numbers become 0, except the Reddit feed type. Calling it again discards nothing
     * that was saved, because every setter has already written its value to the file.
     */
    public void load(){
        // This reads through CustomApplication.getInstance(), whereas the setters and flag methods
        // use CustomApplication.applicationContext; both open the same "SocialSettings" file by
        // name.
        SharedPreferences socialPreferences = CustomApplication.getInstance().getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        youtubeAccountName = socialPreferences.getString(YOUTUBE_ACCOUNT_NAME, "");
        youtubeFeedType = socialPreferences.getInt(YOUTUBE_FEED_TYPE, 0);
        youtubeFeedToken = socialPreferences.getString(YOUTUBE_FEED_TOKEN, "");

        twitterMaxFeedId = socialPreferences.getLong(TWITTER_MAX_FEED_ID, 0);
        twitterFeedToken = socialPreferences.getLong(TWITTER_FEED_TOKEN, 0);

        redditToken = socialPreferences.getString(REDDIT_TOKEN, "");
        // Example: on a fresh install with no REDDIT_FEED_TYPE entry, redditFeedType becomes the
        // TOP sorting's type value, not 0.
        redditFeedType = socialPreferences.getInt(REDDIT_FEED_TYPE, Sorting.TOP.getType());
        redditFeedToken = socialPreferences.getString(REDDIT_FEED_TOKEN, "");

        feedlyToken = socialPreferences.getString(FEEDLY_TOKEN, "");
        feedlyFeedToken = socialPreferences.getString(FEEDLY_FEED_TOKEN, "");

        instagramClientId = socialPreferences.getString(INSTAGRAM_CLIENTID, "");
        instagramContentId = socialPreferences.getString(INSTAGRAM_CONTENTID, "");
        instagramCsrf = socialPreferences.getString(INSTAGRAM_CSRF, "");
        instagramFeedType = socialPreferences.getInt(INSTAGRAM_FEED_TYPE, 0);
        instagramFeedToken = socialPreferences.getString(INSTAGRAM_FEED_TOKEN, "");

        vkFeedToken = socialPreferences.getString(VK_FEED_TOKEN, "");
    }

    // Maps a social type index to its preference key; unknown types map to ""
    private String getSocialKey(int socialPref){
        // Starts as "" so any index outside 0 to 6 falls through the switch unchanged. For
        // example, socialPref 3 returns "Feedly" and socialPref 9 returns "".
        String socialKey = "";
        switch(socialPref){
            case 0:
                socialKey = YOUTUBE_KEY;
                break;
            case 1:
                socialKey = INSTAGRAM_KEY;
                break;
            case 2:
                socialKey = TWITTER_KEY;
                break;
            case 3:
                socialKey = FEEDLY_KEY;
                break;
            case 4:
                socialKey = REDDIT_KEY;
                break;
            case 5:
                socialKey = VK_KEY;
                break;
            case 6:
                socialKey = FACEBOOK_KEY;
                break;
        }
        return socialKey;
    }

    /**
     * Not cached: each call opens the "Socials" file and stores the flag under the network's key.
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediate getSocialAdded already sees the new value.
     */
    public void setSocialAdded(int socialPref, boolean added){
        String socialKey = getSocialKey(socialPref);
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIALS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putBoolean(socialKey, added);
        editor.apply();
    }

    /**
     * Returns false for a network whose flag was never written.
     */
    public boolean getSocialAdded(int socialPref){
        String socialKey = getSocialKey(socialPref);
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIALS_PREF, Context.MODE_PRIVATE);
        return socialPreferences.getBoolean(socialKey, false);
    }

    /**
     * Same pattern as setSocialAdded but writes to the "Auths" file; the parameter named added
     * holds the authorized state.
     */
    public void setSocialAuthorized(int socialPref, boolean added){
        String socialKey = getSocialKey(socialPref);
        SharedPreferences authPreferences = CustomApplication.applicationContext.getSharedPreferences(AUTHS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authPreferences.edit();
        editor.putBoolean(socialKey, added);
        editor.apply();
    }

    /**
     * Returns false until setSocialAuthorized has stored true for that network.
     */
    public boolean getSocialAuthorized(int socialPref) {
        String socialKey = getSocialKey(socialPref);
        SharedPreferences authPreferences = CustomApplication.applicationContext.getSharedPreferences(AUTHS_PREF, Context.MODE_PRIVATE);
        return authPreferences.getBoolean(socialKey, false);
    }


//-------------------------------- YouTube Feed --------------------------------

    public String getYoutubeAccountName() {
        // Returns the cached field only, with no file read; it is null before load and "" after
        // load if nothing was saved.
        return youtubeAccountName;
    }

    public void setYoutubeAccountName(String youtubeAccountName) {
        // The field is set before the write, so the getter reflects the new value even before
        // apply() finishes on disk.
        this.youtubeAccountName = youtubeAccountName;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(YOUTUBE_ACCOUNT_NAME, youtubeAccountName);
        editor.apply();
    }

    public void setYouTubeFeedType(int youTubeFeedType) {
        // Each setter follows the same order: update the cached field, then write the one matching
        // key to "SocialSettings" with apply().
        this.youtubeFeedType = youTubeFeedType;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putInt(YOUTUBE_FEED_TYPE, youTubeFeedType);
        editor.apply();
    }

    public int getYouTubeFeedType() {
        // Holds whatever int was last set or loaded; the class does not check its range.
        return youtubeFeedType;
    }

    public void setYouTubeFeedToken(String youTubeFeedToken) {
        this.youtubeFeedToken = youTubeFeedToken;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(YOUTUBE_FEED_TOKEN, youTubeFeedToken);
        editor.apply();
    }

    public String getYouTubeFeedToken() {
        // Returns "" after load when no YouTube feed token was ever saved.
        return youtubeFeedToken;
    }

//-------------------------------- Twitter Feed --------------------------------

    public void setTwitterMaxFeedId(long maxFeedId) {
        // Stored with putLong so it round-trips with the getLong in load; storing it under another
        // type would make that read fail.
        this.twitterMaxFeedId = maxFeedId;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putLong(TWITTER_MAX_FEED_ID, maxFeedId);
        editor.apply();
    }

    public long getTwitterMaxFeedId(){
        // Returns 0 after load when no value has been saved.
        return twitterMaxFeedId;
    }

    public void setTwitterFeedToken(long tweetId){
        // The feed token is kept as a long, the same type that load reads back with getLong.
        this.twitterFeedToken = tweetId;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putLong(TWITTER_FEED_TOKEN, tweetId);
        editor.apply();
    }

    public long getTwitterFeedToken(){
        return twitterFeedToken;
    }

//-------------------------------- Reddit Feed --------------------------------

    public void setRedditToken(String token) {
        // Writes the token to the same "SocialSettings" file as the feed values, not to the
        // "Auths" file used by setSocialAuthorized.
        this.redditToken = token;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(REDDIT_TOKEN, token);
        editor.apply();
    }

    public String getRedditToken() {
        // Returns "" after load when no token was stored; the authorized flag for Reddit is kept
        // separately through getSocialAuthorized.
        return redditToken;
    }

    public void setRedditFeedType(int redditFeedType) {
        // Once any value is saved here, later loads return it instead of the TOP default.
        this.redditFeedType = redditFeedType;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putInt(REDDIT_FEED_TYPE, redditFeedType);
        editor.apply();
    }

    public int getRedditFeedType() {
        return redditFeedType;
    }

    public void setRedditFeedToken(String redditFeedToken) {
        // Replaces the cached Reddit feed token and persists it under REDDIT_FEED_TOKEN.
        this.redditFeedToken = redditFeedToken;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(REDDIT_FEED_TOKEN, redditFeedToken);
        editor.apply();
    }

    public String getRedditFeedToken() {
        return redditFeedToken;
    }

//-------------------------------- Feedly Feed --------------------------------

    public void setFeedlyToken(String token) {
        // Kept apart from the "Feedly" key in the flag files, so saving a token does not change
        // the added or authorized flags.
        this.feedlyToken = token;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(FEEDLY_TOKEN, token);
        editor.apply();
    }

    public String getFeedlyToken() {
        return feedlyToken;
    }

    public void setFeedlyFeedToken(String feedlyFeedToken) {
        // Persists under FEEDLY_FEED_TOKEN; getFeedlyFeedToken returns the cached copy without
        // rereading the file.
        this.feedlyFeedToken = feedlyFeedToken;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(FEEDLY_FEED_TOKEN, feedlyFeedToken);
        editor.apply();
    }

    public String getFeedlyFeedToken() {
        return feedlyFeedToken;
    }

    //-------------------------------- Instagram Feed --------------------------------

    public void setInstagramClientId(String clientId) {
        // The Instagram client id, content id and CSRF values are three separate keys, each
        // written on its own apply().
        this.instagramClientId = clientId;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(INSTAGRAM_CLIENTID, clientId);
        editor.apply();
    }

    public String getInstagramClientId() {
        return instagramClientId;
    }

    public void setInstagramContentId(String contentId) {
        // Updates only the content id, leaving the other Instagram keys unchanged.
        this.instagramContentId = contentId;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(INSTAGRAM_CONTENTID, contentId);
        editor.apply();
    }

    public String getInstagramContentId() {
        return instagramContentId;
    }

    public void setInstagramCsrf(String instagramCsrf) {
        // Stored like the other Instagram values, in the shared "SocialSettings" file.
        this.instagramCsrf = instagramCsrf;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(INSTAGRAM_CSRF, instagramCsrf);
        editor.apply();
    }

    public String getInstagramCsrf() {
        return instagramCsrf;
    }

    public void setInstagramFeedType(int instagramFeedType) {
        // Defaults to 0 on load when never set, matching the YouTube feed type default.
        this.instagramFeedType = instagramFeedType;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putInt(INSTAGRAM_FEED_TYPE, instagramFeedType);
        editor.apply();
    }

    public int getInstagramFeedType() {
        return instagramFeedType;
    }

    public void setInstagramFeedToken(String instagramFeedToken) {
        // Replaces the cached Instagram feed token and writes it under INSTAGRAM_FEED_TOKEN.
        this.instagramFeedToken = instagramFeedToken;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(INSTAGRAM_FEED_TOKEN, instagramFeedToken);
        editor.apply();
    }

    public String getInstagramFeedToken(){
        return instagramFeedToken;
    }

    //-------------------------------- VK Feed --------------------------------

    public void setVkFeedToken(String vkFeedToken) {
        // VK keeps only a feed token here; its added and authorized flags go through the
        // index-based methods with type 5.
        this.vkFeedToken = vkFeedToken;
        SharedPreferences socialPreferences = CustomApplication.applicationContext.getSharedPreferences(SOCIAL_SETTINGS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPreferences.edit();
        editor.putString(VK_FEED_TOKEN, vkFeedToken);
        editor.apply();
    }


    /**
     * Returns the cached token: null before load, "" after load if none was saved.
     */
    public String getVkFeedToken() {
        return vkFeedToken;
    }
}
