/*
 * Holds one lazily built API client per network behind a single process-wide instance, which is
 * created when the class is initialized. Each getter builds its client on first use and returns
 * that same object until a destroy call clears the field; the next getter call then builds a new
 * client. destroy(int) uses the package's 0 to 5 type codes plus 6 for Facebook, and destroy()
 * clears all seven clients.
 */
package com.soldeno.feedster.socials;

import android.annotation.SuppressLint;

import com.soldeno.feedster.socials.facebook.FacebookApi;
import com.soldeno.feedster.socials.feedly.FeedlyApi;
import com.soldeno.feedster.socials.instagram.InstagramApi;
import com.soldeno.feedster.socials.reddit.RedditApi;
import com.soldeno.feedster.socials.twitter.TwitterApi;
import com.soldeno.feedster.socials.vk.VkApi;
import com.soldeno.feedster.socials.youtube.YouTubeApi;

public class SocialNetworks {

    /**
     * The instance is assigned during class initialization, so getInstance returns it without any
     * null check; SuppressLint only silences the static-field warning.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SocialNetworks socialNetworks = new SocialNetworks();
    private FacebookApi facebookApi;
    private YouTubeApi youTubeApi;
    private VkApi vkApi;
    private TwitterApi twitterApi;
    private RedditApi redditApi;
    private FeedlyApi feedlyApi;
    private InstagramApi instagramApi;

    public static SocialNetworks getInstance() {
        return socialNetworks;
    }

    public FacebookApi getFacebookApi() {
        if (facebookApi == null) {
            facebookApi = new FacebookApi();
        }
        return facebookApi;
    }

    public YouTubeApi getYouTubeApi() {
        if (youTubeApi == null) {
            youTubeApi = new YouTubeApi();
        }

        return youTubeApi;
    }

    public VkApi getVkApi() {
        if (vkApi == null) {
            vkApi = new VkApi();
        }

        return vkApi;
    }

    public TwitterApi getTwitterApi() {
        if (twitterApi == null) {
            twitterApi = new TwitterApi();
        }

        return twitterApi;
    }

    public RedditApi getRedditApi() {
        if (redditApi == null) {
            redditApi = new RedditApi();
        }

        return redditApi;
    }

    public FeedlyApi getFeedlyApi() {
        if (feedlyApi == null) {
            feedlyApi = new FeedlyApi();
        }

        return feedlyApi;
    }

    public InstagramApi getInstagramApi() {
        if (instagramApi == null) {
            instagramApi = new InstagramApi();
        }

        return instagramApi;
    }

    /**
     * Clears one cached client so the next getter call creates a fresh one; any other code does
     * nothing.
     */
    public void destroy(int socialType) {
        switch (socialType) {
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
            case 6:
                facebookApi = null;
                break;
        }
    }

    public void destroy() {
        facebookApi = null;
        vkApi = null;
        twitterApi = null;
        youTubeApi = null;
        redditApi = null;
        feedlyApi = null;
        instagramApi = null;
    }
}
