/*
 * Keeps the paging and loading state of one social feed: the page tokens, newly loaded and not yet
 * used items, collected ids, the category and flags, a displayed-item count, and a subject for
 * pushing newly added items. reset() drops the tokens and lists but keeps the social type,
 * category, flags, subject and count; the constructor calls it so the lists start empty rather
 * than null.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed;

import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.utils.Utils;
import com.google.gson.internal.Primitives;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class FeedDataHolder implements Cloneable {


    private int socialType;
    private int category;
    private boolean isFallbackCategory;
    private String pageToken;
    private Object customPageToken;
    private boolean isCacheRetrieved;
    private List<FeedItem> newFeedItems;
    private List<FeedItem> newUnusedFeedItems;
    private List<String> ids;

    private PublishSubject<List<FeedItem>> lastAddedItemsSubject;

    private int displayedItemsCount;

    public FeedDataHolder(int socialType) {
        this.socialType = socialType;
        this.category = -1;
        this.isFallbackCategory = false;
        this.isCacheRetrieved = false;
        lastAddedItemsSubject = PublishSubject.create();
        this.displayedItemsCount = 0;
        reset();
    }

    public int getSocialType() {
        return socialType;
    }

    public int getCategory() {
        return category;
    }

    public boolean isFallbackCategory() {
        return isFallbackCategory;
    }

    public void setFallbackCategory(boolean fallbackCategory) {
        isFallbackCategory = fallbackCategory;
    }


    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    /**
     * Primitives.wrap maps a primitive class to its wrapper, so getCustomPageToken(int.class)
     * casts an Integer token. A token of another type throws ClassCastException, and a null token
     * returns null.
     */
    public <T> T getCustomPageToken(Class<T> clazz) {
        return Primitives.wrap(clazz).cast(customPageToken);
    }

    public void setCustomPageToken(Object customPageToken) {
        this.customPageToken = customPageToken;
    }

    public List<FeedItem> getNewFeedItems() {
        return newFeedItems;
    }


    public List<FeedItem> getNewUnusedFeedItems() {
        return newUnusedFeedItems;
    }

    public void setNewUnusedFeedItems(List<FeedItem> newUnusedFeedItems) {
        this.newUnusedFeedItems = newUnusedFeedItems;
    }

    public List<String> getIds() {
        return ids;
    }


    public boolean isCacheRetrieved() {
        return isCacheRetrieved;
    }

    /**
     * True only when Utils.isNonEmpty rejects pageToken and no custom token is set, so either kind
     * of token alone counts as a next page.
     */
    public boolean isEmptyPageToken() {
        return Utils.isNonEmpty(pageToken) || customPageToken != null ? false : true;
    }

    public void setCacheRetrieved(boolean cacheRetrieved) {
        isCacheRetrieved = cacheRetrieved;
    }


    public void reset() {
        this.pageToken = "";
        this.customPageToken = null;
        this.newFeedItems = new ArrayList<>();
        this.newUnusedFeedItems = new ArrayList<>();
        this.ids = new ArrayList<>();
    }


    public PublishSubject<List<FeedItem>> getLastAddedItemsSubject() {
        return lastAddedItemsSubject;
    }

    public int getDisplayedItemsCount() {
        return displayedItemsCount;
    }

    public void setDisplayedItemsCount(int displayedItemsCount) {
        this.displayedItemsCount = displayedItemsCount;
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the item lists, the id list and the
     * subject with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
