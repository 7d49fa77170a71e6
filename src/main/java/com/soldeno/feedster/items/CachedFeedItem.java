/*
 * Room entity form of a feed item, built by copying a FeedItem's properties one by one through
 * their getters and setters.
 */
package com.soldeno.feedster.items;

import android.arch.persistence.room.Entity;

@Entity
public class CachedFeedItem extends FeedItem {

    /**
     * Empty constructor that Room can use to build instances when reading rows.
     */
    public CachedFeedItem() {
    }

    /**
     * Any property that FeedItem gains must be added here too, or cached copies will not carry it.
     */
    public CachedFeedItem(FeedItem feedItem) {
        setSocialType(feedItem.getSocialType());
        setFeedType(feedItem.getFeedType());
        setWebLink(feedItem.getWebLink());

        setId(feedItem.getId());
        setFullName(feedItem.getFullName());
        setDateLong(feedItem.getDateLong());
        setUserItem(feedItem.getUserItem());
        setSubscribeItem(feedItem.getSubscribeItem());
        setParentPostItem(feedItem.getParentPostItem());
        setTitle(feedItem.getTitle());
        setMessage(feedItem.getMessage());
        setShortMessage(feedItem.getShortMessage());
        setAttachments(feedItem.getAttachments());
        setLinkItem(feedItem.getLinkItem());
        setShareInfo(feedItem.getShareInfo());
        setLikeInfo(feedItem.getLikeInfo());
        setDisLikeInfo(feedItem.getDisLikeInfo());
        setCommentInfo(feedItem.getCommentInfo());
        setSavedTime(feedItem.getSavedTime());
    }
}
