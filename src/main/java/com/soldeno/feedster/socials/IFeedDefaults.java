/*
 * Static no-op helpers, one for each IFeed callback except feedLoaded, each taking the IFeed as
 * its first argument. Every body is empty, so calling any of them has no effect.
 */
package com.soldeno.feedster.socials;

import android.content.Intent;

import java.util.List;

// Empty default implementations of the IFeed callbacks
public abstract class IFeedDefaults {

    /**
     * Takes a raw List, where IFeed.feedAdded takes a List<FeedItem>.
     */
    public static void feedAdded(SocialsApi.IFeed fragment, List feedItem, boolean isLoadNew) {

    }

    public static void clearFeed(SocialsApi.IFeed fragment, int socialId) {
    }

    public static void setBottomProgressShow(SocialsApi.IFeed fragment) {

    }

    public static void youtubeUserAuth(SocialsApi.IFeed fragment, Intent authIntent) {

    }

    public static void youtubeCallAccountsPermission(SocialsApi.IFeed fragment) {

    }

    public static void requestLocationPermission(SocialsApi.IFeed fragment) {

    }

    public static void updateAds(SocialsApi.IFeed fragment) {

    }
}
