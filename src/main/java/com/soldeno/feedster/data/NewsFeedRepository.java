/*
 * Builds paged news feeds by merging per-source item lists held in FeedDataHolder objects, which
 * are kept per FeedType in a singleton. getFeed emits one holder per requested social item, and
 * for each holder getFeedFromStorage tops up its cached items from the matching remote client when
 * too few are new. The per-source lists are then merged, sorted or cut by the date range,
 * deduplicated against items already shown, and passed through FeedHandler. A one-permit semaphore
 * is taken at the start of each load, and the holders' state persists across calls until it is
 * reset or removed.
 */
package com.soldeno.feedster.data;

import androidx.annotation.Nullable;

import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.DateSort;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.data.remote.SocialNetworks;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.utils.RxUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class NewsFeedRepository {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile NewsFeedRepository INSTANCE = null;
    /**
     * Keyed by FeedType.name(); each list is created lazily by getDataHolders and holds at most
     * one holder per social type when filled through getFeed.
     */
    private Map<String, List<FeedDataHolder>> feedDataHolders = new HashMap<>();
    private FeedHandler feedPublisher = new FeedHandler();
    private CachedFeedManager cachedFeedManager = new CachedFeedManager();
    // allows only one feed loading at a time
    private Semaphore loadingSemaphore = new Semaphore(1);

    /**
     * Each feed type has its own set of holders, so the same source loaded for two types keeps
     * separate tokens and items.
     */
    public enum FeedType {
        MAIN, WIDGET, NOTIFICATION
    }

    public static NewsFeedRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (NewsFeedRepository.class) {
                if (INSTANCE == null)
                    INSTANCE = new NewsFeedRepository();
            }
        }

        return INSTANCE;
    }

    private NewsFeedRepository() {
    }

    /**
     * Returns a Maybe that completes without a value when the final list is empty. The create
     * block calls loadingSemaphore.acquire(), which blocks the subscriber thread until the permit
     * is free.
     */
    public Maybe<List<FeedItem>> getFeed(final boolean isSpecificFeed,
                                         @Nullable final SocialItem selectedSocial,
                                         final List<SocialItem> socialItems,
                                         final AdsListener adsManager,
                                         final boolean firstPage,
                                         final boolean refresh,
                                         final Scheduler publisher,
                                         Scheduler subscriber,
                                         final int totalItemCount,
                                         final FeedType feedType,
                                         final List<FeedItem> alreadyDisplayedItems,
                                         final DateSort dateSort) {
        return Observable.<FeedDataHolder>create(emitter -> {
            loadingSemaphore.acquire();
            List<FeedDataHolder> feedHolders = getDataHolders(feedType);
            // Reuses the existing holder for a source type so paging state carries over; otherwise
            // registers a new one. With an empty socialItems list nothing is emitted and the later
            // pipeline gets an empty list.
            for (SocialItem item : socialItems) {
                boolean found = false;
                for (FeedDataHolder holder : feedHolders) {
                    if (holder.getSocialType() == item.getType()) {
                        emitter.onNext(holder);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    FeedDataHolder holder = new FeedDataHolder(item.getType());
                    feedHolders.add(holder);
                    emitter.onNext(holder);
                }
            }
            // Ads are refreshed only on pages after the first, and only when an ads listener is
            // given and the user is not pro.
            if (adsManager != null && !firstPage && !PreferenceManager.getInstance().isProUser())
                adsManager.updateAds();
            emitter.onComplete();
        })
                .subscribeOn(subscriber)
                .flatMap(holder -> {
            // For ALL_TIME each source gets an equal share, e.g. 30 items over 3 sources gives 10
            // each. This runs only per emitted holder, so socialItems is never empty here and the
            // division cannot be by zero.
            int itemLoadingCount = (dateSort == DateSort.ALL_TIME) ?
                    totalItemCount / socialItems.size() : SocialsManager.HOLDER_FEED_LOADING_COUNT;
            return getFeedFromStorage(feedType, holder, publisher,
                    firstPage, refresh, itemLoadingCount, alreadyDisplayedItems);
        })
                .toList()
                .flatMap(feeds -> (dateSort == DateSort.ALL_TIME_BY_DATE) ?
                        sortByTime(feeds, totalItemCount, alreadyDisplayedItems, selectedSocial, isSpecificFeed, firstPage) :
                        sortByLastTime(dateSort.getLastTime(), feeds, totalItemCount, alreadyDisplayedItems,
                                selectedSocial, isSpecificFeed, socialItems, firstPage))
                .map(items -> {
                    // Only the main feed updates cached ids and the per-holder displayed counts.
                    if (feedType == FeedType.MAIN)
                        loadNewsForSpecificSource(isSpecificFeed, items, selectedSocial);
                    return items;
                })
                .map(items -> feedPublisher.handleFeed(adsManager != null, items,
               dateSort != DateSort.ALL_TIME_BY_DATE && PreferenceManager.getInstance().isMixingFeed(),
                       socialItems.size(), firstPage))
                .filter(items -> !items.isEmpty())
                .doFinally(() -> {
                    if (alreadyDisplayedItems == null)
                        loadingSemaphore.release();
                });
    }

    /**
     * Merges all sources into one list sorted with FeedItem.DateComparator, then copies items not
     * already shown. It stops at totalItemCount, except on the first page, where every item is
     * taken.
     */
    private Single<List<FeedItem>> sortByTime(List<List<FeedItem>> feeds, int totalItemCount, List<FeedItem> alreadyDisplayedItems,
                                              SocialItem selectedSocial, boolean isSpecificFeed, boolean firstPage) {
        return Single.just(feeds)
                .map(feeds1 -> {
                    List<FeedItem> itemList = new ArrayList<>();
                    for (List<FeedItem> items : feeds1)
                        itemList.addAll(items);
                    Collections.sort(itemList, new FeedItem.DateComparator());
                    return itemList;
                })
                .map(itemList -> {
                    List<FeedItem> items = new ArrayList<>();
                    for (int i = 0; i < itemList.size() && (firstPage || items.size() < totalItemCount); i++)
                        addItemIfNotAlreadyAdded(alreadyDisplayedItems, itemList.get(i), items, isSpecificFeed, selectedSocial);
                    return items;
                });
    }

    /**
     * Applies a date cutoff and a per-source cap instead of a global sort. A lastTime of -1
     * disables the cutoff. Otherwise only items dated at or after now minus lastTime pass; for
     * example, lastTime 3600000 keeps items from the last hour.
     */
    private Single<List<FeedItem>> sortByLastTime(long lastTime, List<List<FeedItem>> feeds, int totalItemCount, List<FeedItem> alreadyDisplayedItems,
                                                  SocialItem selectedSocial, boolean isSpecificFeed, List<SocialItem> socialItems, boolean firstPage) {
        return Single.just(feeds)
                .map(feeds1 -> {
                    final List<FeedItem> items = new ArrayList<>();
                    // The per-source cap, e.g. 30 over 3 sources gives 10. It is ignored on the
                    // first page.
                    int maxDisplayedCount = socialItems.isEmpty() ? 0 : totalItemCount / socialItems.size();
                    Calendar now = Calendar.getInstance();
                    final long startTime = now.getTimeInMillis() - lastTime;
                    for (List<FeedItem> feedItems : feeds1)
                        for (int counter = 0; counter < feedItems.size() && (firstPage || counter < maxDisplayedCount); counter++) {
                            FeedItem feedItem = feedItems.get(counter);
                            if (lastTime == -1 || feedItem.getDateLong() >= startTime)
                                addItemIfNotAlreadyAdded(alreadyDisplayedItems, feedItem, items, isSpecificFeed, selectedSocial);
                        }

                    return items;
                });
    }

    /**
     * A duplicate is dropped from the result. When a specific feed with selected type -2 is being
     * built, the duplicate is also removed from its MAIN holder's new items so it does not come
     * back on later pages.
     */
    private void addItemIfNotAlreadyAdded(@Nullable List<FeedItem> alreadyDisplayedItems, FeedItem feedItem,
                                          List<FeedItem> addedFeedItems, boolean isSpecificFeed,
                                          @Nullable SocialItem selectedSocial) {
        if (!isFeedItemContains(alreadyDisplayedItems, feedItem))
            addedFeedItems.add(feedItem);
        else if (isSpecificFeed && selectedSocial != null && selectedSocial.getType() == -2) // remove not displayed feed item from feed holder
            removeFeedItemFromHolder(feedItem);
    }

    /**
     * Collects the distinct social types, scanning from the end, then groups the items by type.
     * Each group is handed to the MAIN holder of that type.
     */
    private void loadNewsForSpecificSource(boolean isSpecificFeed, List<FeedItem> feedItems, @Nullable SocialItem selectedSocial) {
        if (isSpecificFeed) {
            List<Integer> socialTypes = new ArrayList<>();
            for (int i = feedItems.size() - 1; i >= 0; i--)
                if (!socialTypes.contains(feedItems.get(i).getSocialType()))
                    socialTypes.add(feedItems.get(i).getSocialType());

            for (Integer socialType : socialTypes) {
                List<FeedItem> items = new ArrayList<>();
                for (FeedItem item : feedItems)
                    if (socialType == item.getSocialType())
                        items.add(item);
                initiateNewsLoadingForSpecificSource(items, getFeedDataHolder(socialType, FeedType.MAIN), selectedSocial);
            }
        }
    }

    /**
     * Records the group's ids in the cache. For selected type -2 it also accumulates a displayed
     * count. For example, groups of 5, 5 and 4 give 5, 10 and then 14; at 14 the count resets to 0
     * and only the last group of 4 is pushed to the holder's subject.
     */
    private void initiateNewsLoadingForSpecificSource(List<FeedItem> items, FeedDataHolder feedDataHolder,
                                                      @Nullable SocialItem selectedSocial) {
        cachedFeedManager.addCachedFeedIds(feedDataHolder, items);
        if (selectedSocial != null && selectedSocial.getType() == -2) {
            feedDataHolder.setDisplayedItemsCount(feedDataHolder.getDisplayedItemsCount() + items.size());
            if (feedDataHolder.getDisplayedItemsCount() >= 12) {
                feedDataHolder.setDisplayedItemsCount(0);
                feedDataHolder.getLastAddedItemsSubject().onNext(items);
            }
        }
    }

    private void removeFeedItemFromHolder(FeedItem feedItem) {
        getFeedDataHolder(feedItem.getSocialType(), FeedType.MAIN).getNewFeedItems().remove(feedItem);
    }

    /**
     * Creates and stores an empty list on first access, so callers can add to the returned list
     * and the change is kept.
     */
    private List<FeedDataHolder> getDataHolders(FeedType feedType) {
        if (!feedDataHolders.containsKey(feedType.name()))
            feedDataHolders.put(feedType.name(), new ArrayList<>());
        return feedDataHolders.get(feedType.name());
    }

    /**
     * Runs on the publisher scheduler and emits the holder's item list. Errors are handled by
     * RxUtils.errorHandling, keyed by the holder's social type.
     */
    private Observable<List<FeedItem>> getFeedFromStorage(FeedType feedType,
                                                          FeedDataHolder feedDataHolder,
                                                          Scheduler publisher,
                                                          boolean firstPage,
                                                          boolean refresh,
                                                          int itemsPerPage,
                                                          @Nullable List<FeedItem> alreadyDisplayedItems) {
        return Observable.just(feedDataHolder)
                .subscribeOn(publisher)
                .map(dataHolder -> {
                    // An empty page token means nothing has been paged yet, so the saved cache is
                    // restored first; notification feeds skip this.
                    if (feedType != FeedType.NOTIFICATION && dataHolder.isEmptyPageToken())
                        cachedFeedManager.initSavedCache(dataHolder, firstPage, refresh);
                    return dataHolder;
                })
                .flatMap(feedDataHolder1 -> Observable.just(new ArrayList<FeedItem>())
                        .map(connectedType -> feedDataHolder1.getNewFeedItems())
                        .flatMap(feedItemList -> {
                            // Counts only items not already displayed; with a null list every
                            // cached item counts. For example, needing 10 with 4 new items
                            // requests 6 from remote.
                            int actualCount = 0;
                            if (alreadyDisplayedItems != null) {
                                for (FeedItem feedItem : feedItemList)
                                    if (!isFeedItemContains(alreadyDisplayedItems, feedItem))
                                        actualCount++;
                            } else
                                actualCount = feedItemList.size();
                            // if not enough items was loaded from local storage then load from remote storage
                            if (actualCount < itemsPerPage)
                                return getFeedFromRemoteStorage(feedDataHolder1, itemsPerPage - actualCount, firstPage, true)
                                        .map(aVoid -> {
                                            // Remote results are appended to the holder's list, so
                                            // it is re-sorted by date before use.
                                            Collections.sort(feedDataHolder1.getNewFeedItems(), new FeedItem.DateComparator());
                                            return feedDataHolder1.getNewFeedItems();
                                        })
                                        .map(list -> {
                                            if (firstPage) // saves only first page tokens
                                                cachedFeedManager.saveToken(feedDataHolder1);
                                            return feedItemList;
                                        })
                                        .map(feedItems -> {
                                            // For each item from the end, removes the nearest
                                            // earlier item with the same id; one such item is
                                            // removed per pass of i.
                                            List<FeedItem> items1 = feedDataHolder1.getNewFeedItems();
                                            for (int i = items1.size() - 1; i > 0; i--) {
                                                FeedItem currentItem = items1.get(i);
                                                for (int j = i - 1; j >= 0; j--)
                                                    if (currentItem.getId().equals(items1.get(j).getId())) {
                                                        items1.remove(j);
                                                        break;
                                                    }
                                            }
                                            return items1;
                                        });
                            // Enough new items are cached, so no remote call is made.
                            return Observable.just(feedItemList);
                        }))
                .compose(RxUtils.errorHandling(feedDataHolder.getSocialType()));
    }

    /**
     * An item counts as present only when its id, date and social type all match an entry. A null
     * list is treated as empty and gives false.
     */
    private boolean isFeedItemContains(@Nullable List<FeedItem> alreadyDisplayedItems, FeedItem newFeedItem) {
        if (alreadyDisplayedItems != null)
            for (FeedItem feedItem : alreadyDisplayedItems)
                if (feedItem.getId().equals(newFeedItem.getId()) &&
                        feedItem.getDate().equals(newFeedItem.getDate()) &&
                        feedItem.getSocialType() == newFeedItem.getSocialType())
                    return true;

        return false;
    }

    /**
     * Chooses the network client by the holder's social type; only the type-0 client receives
     * firstPage and cache. An unknown type returns an empty Observable, so that holder adds no
     * list to the merge.
     */
    private Observable<List<FeedItem>> getFeedFromRemoteStorage(FeedDataHolder dataHolder, int itemsPerPage, boolean firstPage, boolean cache) {
        switch (dataHolder.getSocialType()) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi().getFeed(dataHolder, itemsPerPage, firstPage, cache);
            case 3:
                return SocialNetworks.getInstance().getFeedlyApi().getFeed(dataHolder, itemsPerPage);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi().getFeed(dataHolder, itemsPerPage);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi().getFeed(dataHolder, itemsPerPage);
            case 5:
                return SocialNetworks.getInstance().getVkApi().getFeed(dataHolder, itemsPerPage);
            case 4:
                return SocialNetworks.getInstance().getRedditApi().getFeed(dataHolder, itemsPerPage);
            default:
                return Observable.empty();
        }
    }

    /**
     * Returns null when no holder of that social type exists for the feed type.
     */
    public FeedDataHolder getFeedDataHolder(int socialId, FeedType feedType) {
        List<FeedDataHolder> feedDataHolder = getDataHolders(feedType);
        for (int i = 0; i < feedDataHolder.size(); i++)
            if (feedDataHolder.get(i).getSocialType() == socialId)
                return feedDataHolder.get(i);
        return null;
    }

    /**
     * A socialId of -2 resets every holder of the feed type; any other value resets only the
     * matching ones.
     */
    public void feedRefreshed(FeedType feedType, int socialId) {
        for (FeedDataHolder holder : getDataHolders(feedType))
            if (socialId == -2 || socialId == holder.getSocialType())
                holder.reset();
    }

    /**
     * Removes only the first holder with that social type.
     */
    public void feedRemoved(int socialId, FeedType feedType) {
        List<FeedDataHolder> feedDataHolder = getDataHolders(feedType);
        for (int i = 0; i < feedDataHolder.size(); i++)
            if (feedDataHolder.get(i).getSocialType() == socialId) {
                feedDataHolder.remove(i);
                return;
            }
    }

    public void feedRemovedAll(FeedType feedType) {
        getDataHolders(feedType).clear();
    }

    /**
     * Only drops the static reference. The next getInstance builds a fresh repository with no
     * holders and a new semaphore, while existing references keep the old one.
     */
    public void destroy() {
        INSTANCE = null;
    }

    public Semaphore getLoadingSemaphore() {
        return loadingSemaphore;
    }

}
