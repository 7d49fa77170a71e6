/*
 * A Room entity subtype of FeedItem, so that feed items can be stored as rows of their own. The
 * copy constructor builds one from any FeedItem by passing each listed getter result to the
 * matching setter. A field that is not listed in the constructor is not carried over to the cached
 * copy.
 */
package com.soldeno.feedster.data.model;

import androidx.room.Entity;

@Entity
public class CachedFeedItem extends FeedItem {
	public CachedFeedItem() {
		super();
	}

	public CachedFeedItem(FeedItem feedItem) {
		super();
		this.setSocialType(feedItem.getSocialType());
		this.setFeedType(feedItem.getFeedType());
		this.setWebLink(feedItem.getWebLink());
		this.setId(feedItem.getId());
		this.setFullName(feedItem.getFullName());
		this.setDateLong(feedItem.getDateLong());
		this.setUserItem(feedItem.getUserItem());
		this.setSubscribeItem(feedItem.getSubscribeItem());
		this.setParentPostItem(feedItem.getParentPostItem());
		this.setTitle(feedItem.getTitle());
		this.setMessage(feedItem.getMessage());
		this.setShortMessage(feedItem.getShortMessage());
		this.setAttachments(feedItem.getAttachments());
		this.setLinkItem(feedItem.getLinkItem());
		this.setShareInfo(feedItem.getShareInfo());
		this.setLikeInfo(feedItem.getLikeInfo());
		this.setDisLikeInfo(feedItem.getDisLikeInfo());
		this.setCommentInfo(feedItem.getCommentInfo());
		this.setSavedTime(feedItem.getSavedTime());
	}
}
