/*
 * Manages a feed's offline cache through its FeedDataHolder. Saved posts from
 * CachedNewsLocalDataSource fill the holder's pending newFeedItems list, read ids are tracked in
 * CachedNewsIdsLocalDataSource, and per-type paging tokens in SocialsPreferenceManager are
 * restored into the holder and then cleared. initSavedCache fills the pending list, getCachedFeeds
 * hands items out and may consume them, and saveToken writes the holder's token back. The manager
 * holds no fields; all its state lives in the holder, the two singletons and the preferences.
 */
package com.soldeno.feedster.data;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.local.database.news_feed.CachedNewsLocalDataSource;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.CachedFeedItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;

import java.util.ArrayList;
import java.util.List;

public class CachedFeedManager {
    public void initSavedCache(FeedDataHolder feedDataHolder, boolean onlySavedItems, boolean isFirstLaunch) {
        // Runs on every call, before any branch: deletes this type's stored ids whose mark is
        // true.
        CachedNewsIdsLocalDataSource.getInstance().deleteCachedIdsByMark(feedDataHolder.getSocialType(), true);

        if (!feedDataHolder.isCacheRetrieved()) {
            // On the first call for a holder, this prunes stored ids by date with the argument 5.
            // Unless only saved items are wanted, it then loads the saved posts once and marks the
            // holder, so later calls take the other branch.
            CachedNewsIdsLocalDataSource.getInstance().deleteCachedIdsByDate(feedDataHolder.getSocialType(), 5);
            if (!onlySavedItems) {
                feedDataHolder.getNewFeedItems().addAll(getSavedCache(feedDataHolder.getSocialType()));
                feedDataHolder.setCacheRetrieved(true);
                // The stored token is read into the holder before resetLastSavedToken clears it;
                // with the two calls swapped, the holder would only ever see the empty "no token"
                // value.
                initLastSavedToken(feedDataHolder);
                resetLastSavedToken(feedDataHolder.getSocialType());
                // Deleting the stored posts here leaves the items just copied into newFeedItems
                // pending in memory.
                if (isFirstLaunch && ConnectivityReceiver.IsLastStateConnected()) {
                    CachedNewsLocalDataSource.getInstance().removeCachedPosts(feedDataHolder.getSocialType());
                }
            }
        } else if (!onlySavedItems) {
            // On later calls, stored posts are dropped when online; when offline, the saved posts
            // are appended to the pending list again.
            if (ConnectivityReceiver.IsLastStateConnected()) {
                CachedNewsLocalDataSource.getInstance().removeCachedPosts(feedDataHolder.getSocialType());
            } else {
                feedDataHolder.getNewFeedItems().addAll(getSavedCache(feedDataHolder.getSocialType()));
            }
        }
        // Whenever the pending list ends up empty, including on the onlySavedItems paths, the
        // stored token for this type is cleared.
        if (feedDataHolder.getNewFeedItems().size() == 0) {
            resetLastSavedToken(feedDataHolder.getSocialType());
        }
    }

    /**
     * Copies a stored token into the holder only while the holder's own token is still empty
     * (types 0, 1, 3, 5) or null (type 2); types without a case get nothing.
     */
    private void initLastSavedToken(FeedDataHolder feedDataHolder) {
        switch (feedDataHolder.getSocialType()) {
            case 0:
                String ytToken = SocialsPreferenceManager.getInstance().getYouTubeFeedToken();
                // A null or non-empty stored token is cleared in preferences here, but ytToken
                // already holds the value, so the check below still sees it.
                if (ytToken == null || !ytToken.isEmpty()) {
                    resetLastSavedToken(feedDataHolder.getSocialType());
                }
                if (!feedDataHolder.isFallbackCategory() && feedDataHolder.getPageToken() != null && feedDataHolder.getPageToken().isEmpty() && ytToken != null && !ytToken.isEmpty()) {
                    feedDataHolder.setPageToken(ytToken);
                }
                break;
            case 1:
                String instagramToken = SocialsPreferenceManager.getInstance().getInstagramFeedToken();
                if (instagramToken == null || !instagramToken.isEmpty()) {
                    resetLastSavedToken(feedDataHolder.getSocialType());
                }
                if (feedDataHolder.getPageToken() != null && feedDataHolder.getPageToken().isEmpty() && instagramToken != null && !instagramToken.isEmpty()) {
                    feedDataHolder.setPageToken(instagramToken);
                }
                break;
            case 2:
                long twitterToken = SocialsPreferenceManager.getInstance().getTwitterFeedToken();
                // Type 2 keeps a long token where 0 means none, and it goes into the custom page
                // token rather than the string one.
                if (feedDataHolder.getPageToken() == null && twitterToken != 0) {
                    feedDataHolder.setCustomPageToken(twitterToken);
                }
                break;
            case 3:
                String feedlyToken = SocialsPreferenceManager.getInstance().getFeedlyFeedToken();
                // Unlike types 0 and 1, a null stored token also passes this test, so the holder's
                // token can become null.
                if (feedDataHolder.getPageToken() != null && feedDataHolder.getPageToken().isEmpty() && (feedlyToken == null || !feedlyToken.isEmpty())) {
                    feedDataHolder.setPageToken(feedlyToken);
                }
                break;
            case 5:
                String vkToken = SocialsPreferenceManager.getInstance().getVkFeedToken();
                // There are no null checks here, so both the holder's token and the stored token
                // must be non-null.
                if (feedDataHolder.getPageToken().isEmpty() && !vkToken.isEmpty()) {
                    feedDataHolder.setPageToken(vkToken);
                }
                break;
        }
    }

    /**
     * Writes the holder's current token to preferences for types 1 to 5; types 0 and 6 have no
     * case, so nothing is stored for them.
     */
    public void saveToken(FeedDataHolder feedDataHolder) {
        String token = feedDataHolder.getPageToken();

        switch (feedDataHolder.getSocialType()) {
            case 1:
                SocialsPreferenceManager.getInstance().setInstagramFeedToken(token);
                break;
            case 2:
                Long twitterToken = feedDataHolder.getCustomPageToken(Long.class);
                if (twitterToken != null) {
                    SocialsPreferenceManager.getInstance().setTwitterFeedToken(twitterToken);
                }
                break;
            case 3:
                SocialsPreferenceManager.getInstance().setFeedlyFeedToken(token);
                break;
            case 4:
                SocialsPreferenceManager.getInstance().setRedditFeedToken(token);
                break;
            case 5:
                SocialsPreferenceManager.getInstance().setVkFeedToken(token);
                break;
        }
    }

    /**
     * An empty string, or 0 for type 2's long token, is the "no token" value that
     * initLastSavedToken never copies into a holder.
     */
    private void resetLastSavedToken(int socialType) {
        switch (socialType) {
            case 0:
                SocialsPreferenceManager.getInstance().setYouTubeFeedToken("");
                break;
            case 1:
                SocialsPreferenceManager.getInstance().setInstagramFeedToken("");
                break;
            case 2:
                SocialsPreferenceManager.getInstance().setTwitterFeedToken(0);
                break;
            case 3:
                SocialsPreferenceManager.getInstance().setFeedlyFeedToken("");
                break;
            case 4:
                SocialsPreferenceManager.getInstance().setRedditFeedToken("");
                break;
            case 5:
                SocialsPreferenceManager.getInstance().setVkFeedToken("");
                break;
        }
    }

    private List<CachedFeedItem> getSavedCache(int socialType) {
        List<CachedFeedItem> savedItems = CachedNewsLocalDataSource.getInstance().getSavedCache(socialType);

        // Filter cached ids from next load
        for (int i = savedItems.size() - 1; i >= 0; i--) {
            // Iterating from the end keeps a removal from shifting items not yet visited; with
            // show-unread-only off, nothing is removed.
            if (PreferenceManager.getInstance().isShowUnreadOnly() && CachedNewsIdsLocalDataSource.getInstance().isIdCached(socialType, savedItems.get(i).getId())) {
                savedItems.remove(i);
            }
        }
        return savedItems;
    }

    /**
     * Returns up to count pending items, or all of them when autoLoad is set. With 10 pending and
     * count 4 it returns 4; with autoLoad it returns 10; with 3 pending it returns 3. Only a
     * refresh consumes them and records their ids, so otherwise the same items come back on the
     * next call.
     */
    public List<FeedItem> getCachedFeeds(FeedDataHolder feedDataHolder, int count, boolean autoLoad, boolean isRefresh) {

        List<FeedItem> cachedFeeds = new ArrayList<>();

        if ((feedDataHolder.getNewFeedItems().size() >= count) && !autoLoad) {
            cachedFeeds.addAll(feedDataHolder.getNewFeedItems()
                    .subList(0, count));
        } else {
            cachedFeeds.addAll(feedDataHolder.getNewFeedItems()
                    .subList(0, feedDataHolder.getNewFeedItems()
                            .size()));
        }

        if (isRefresh) {
            // Clearing the subList view removes the returned items from the pending list.
            // cachedFeeds is a separate list, so it keeps them.
            feedDataHolder.getNewFeedItems().subList(0, cachedFeeds.size()).clear();
        }

        // Type 3 ids are never recorded, here or in addCachedFeedIds.
        if (isRefresh && (feedDataHolder.getSocialType() != 3)) {
            for (FeedItem item :
                    cachedFeeds) {
                CachedNewsIdsLocalDataSource.getInstance().addCachedId(feedDataHolder.getSocialType(), item.getId());
            }
        }

        return cachedFeeds;
    }

    /**
     * Records each item's id under the holder's type after an isIdCached check, so ids already
     * present are not added again; type 3 is skipped, as in getCachedFeeds.
     */
    public void addCachedFeedIds(FeedDataHolder feedDataHolder, List<FeedItem> items) {
        if (feedDataHolder.getSocialType() != 3) {
            for (FeedItem item :
                    items) {
                if (!CachedNewsIdsLocalDataSource.getInstance().isIdCached(feedDataHolder.getSocialType(), item.getId())) {
                    CachedNewsIdsLocalDataSource.getInstance().addCachedId(feedDataHolder.getSocialType(), item.getId());
                }
            }
        }
    }

    public boolean isUnread(FeedItem feedItem) {
        return CachedNewsIdsLocalDataSource.getInstance().isUnread(feedItem.getSocialType(), feedItem.getId());
    }
}
