/*
 * Keeps one shared registry that creates each social-network API client the first time it is asked
 * for and then reuses it. destroy(int) drops one client so that the next getter builds a fresh
 * one. destroy() drops the registry itself, so the next getInstance starts over with no clients.
 */
package com.soldeno.feedster.data.remote;

import com.soldeno.feedster.data.remote.twitter.TwitterApi;

public class SocialNetworks {

    /**
     * Marked volatile so that a thread passing the unlocked null check sees a fully built
     * instance.
     */
    private static volatile SocialNetworks INSTANCE;

    private YouTubeApi youTubeApi;
    private VkApi vkApi;
    private TwitterApi twitterApi;
    private RedditApi redditApi;
    private FeedlyApi feedlyApi;
    private InstagramApi instagramApi;

    public static SocialNetworks getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (INSTANCE == null) synchronized (SocialNetworks.class) {
            if (INSTANCE == null) INSTANCE = new SocialNetworks();
        }
        return INSTANCE;
    }

    public YouTubeApi getYouTubeApi() {
        if (youTubeApi == null) youTubeApi = new YouTubeApi();
        return youTubeApi;
    }

    public VkApi getVkApi() {
        if (vkApi == null) vkApi = new VkApi();
        return vkApi;
    }

    public TwitterApi getTwitterApi() {
        if (twitterApi == null) twitterApi = new TwitterApi();
        return twitterApi;
    }

    public RedditApi getRedditApi() {
        if (redditApi == null) redditApi = new RedditApi();
        return redditApi;
    }

    public FeedlyApi getFeedlyApi() {
        if (feedlyApi == null) feedlyApi = new FeedlyApi();
        return feedlyApi;
    }

    public InstagramApi getInstagramApi() {
        if (instagramApi == null) instagramApi = new InstagramApi();
        return instagramApi;
    }

    /**
     * The codes map as 0 YouTube, 1 Instagram, 2 Twitter, 3 Feedly, 4 Reddit and 5 VK. Any other
     * value changes nothing.
     */
    public void destroy(int type) {
        switch (type) {
            case 0:
                youTubeApi = null;
                break;
            case 1:
                instagramApi = null;
                break;
            case 2:
                twitterApi = null;
                break;
            case 3:
                feedlyApi = null;
                break;
            case 4:
                redditApi = null;
                break;
            case 5:
                vkApi = null;
                break;
        }
    }

    public void destroy() {
        INSTANCE = null;
    }
}
