/*
 * Extends PostsFilter's id bookkeeping with cache handling for one network at a time, chosen by an
 * int socialType from 0 to 5. initSavedCache fills or clears a list owned by the caller from the
 * cached-posts table, and resets that network's paging token when the list ends up empty.
 * getCachedFeeds then moves pages out of that same list and records their ids. downloadAttachments
 * prefetches images into Glide's disk cache and replaces empty parent-post data with null.
 */
package com.soldeno.feedster.socials;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.CachedFeedItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class BaseFeed extends PostsFilter {
    /**
     * Maps null to an empty string; any non-null value is returned unchanged.
     */
    protected String checkString(String string) {
        if (string == null)
            string = "";

        return string;
    }

    /**
     * Prefetches the author avatar, then the post's attachments, then the parent's avatar and
     * attachments. A parent with an empty user name is replaced by null, and a parent with no
     * attachments gets a null list, so later readers see null instead of empty values.
     */
    protected void downloadAttachments(FeedItem feedItem) {
        if (!feedItem.getUserItem().getAvatarUrl().isEmpty())
            downloadImage(feedItem.getUserItem().getAvatarUrl());

        download(feedItem.getAttachments());

        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            if (!feedItem.getParentPostItem().getUserItem().getAvatarUrl().isEmpty())
                downloadImage(feedItem.getParentPostItem().getUserItem().getAvatarUrl());

            if (feedItem.getParentPostItem().getAttachments().size() > 0) {
                download(feedItem.getParentPostItem().getAttachments());
            } else {
                feedItem.getParentPostItem().setAttachments(null);
            }
        } else {
            feedItem.setParentPostItem(null);
        }
    }

    private void download(ArrayList<AttachmentItem> attachments) {
        for (AttachmentItem attachmentItem : attachments) {
            downloadImage(attachmentItem.getImageUrl());
        }
    }

    /**
     * The future returned by submit is not kept, so nothing waits on the download or reports its
     * outcome; DATA stores the fetched original bytes on disk.
     */
    private void downloadImage(String url) {
        Glide.with(CustomApplication.applicationContext)
                .downloadOnly()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .load(url)
                .submit();
    }

    /**
     * A foreground first init loads the saved posts. Any later init clears the list, then deletes
     * this type's saved posts when online or reloads them when offline. A background first init
     * leaves the list as given. The online path always leaves the list empty, which triggers the
     * token reset below.
     */
    protected void initSavedCache(List<FeedItem> cachedPosts,
                                  int socialType,
                                  boolean isBackgroundCaching,
                                  boolean isFirstInit) {
        if (!isBackgroundCaching && isFirstInit) {
            getSavedCache(cachedPosts, socialType);
        } else if (!isFirstInit) {
            cachedPosts.clear();

            if (ConnectivityReceiver.IsLastStateConnected()) {
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getCachedPostsDao().remove(socialType);
            } else {
                getSavedCache(cachedPosts, socialType);
            }
        }

        if (cachedPosts.size() == 0) {
            resetLastSavedToken(socialType);
        }
    }

    /**
     * Twitter's token is numeric and resets to 0; the other networks reset to an empty string.
     */
    private void resetLastSavedToken(int socialType) {
        switch (socialType) {
            case 0: { // YouTube
                SocialsPreferenceManager.getInstance().setYouTubeFeedToken("");
                break;
            }
            case 1: { // Instagram
                SocialsPreferenceManager.getInstance().setInstagramFeedToken("");
                break;
            }
            case 2: { // Twitter
                SocialsPreferenceManager.getInstance().setTwitterFeedToken(0);
                break;
            }
            case 3: { // Feedly
                SocialsPreferenceManager.getInstance().setFeedlyFeedToken("");
                break;
            }
            case 4: { // Reddit
                SocialsPreferenceManager.getInstance().setRedditFeedToken("");
                break;
            }
            case 5: { // VK
                SocialsPreferenceManager.getInstance().setVkFeedToken("");
                break;
            }
        }
    }

    /**
     * With the unread-only preference on, posts whose id is already in the network's id table are
     * skipped.
     */
    private void getSavedCache(List<FeedItem> cachedPosts, int socialType) {
        List<CachedFeedItem> savedPosts = AppDatabase.getDatabase(CustomApplication.applicationContext)
                .getCachedPostsDao().getCachedPostsByType(socialType);

        for (CachedFeedItem cachedFeedItem : savedPosts) {
            if (PreferenceManager.getInstance().isShowUnreadOnly()) {
                if (!isIdCached(socialType, cachedFeedItem.getId()))
                    cachedPosts.add(cachedFeedItem);
            } else {
                cachedPosts.add(cachedFeedItem);
            }
        }
    }

    /**
     * Example: 25 items with countWithPending 10 in the foreground return the first 10 and leave
     * 15. With 7 items, or on any background call, all items are returned and the list is emptied.
     */
    protected ArrayList<FeedItem> getCachedFeeds(List<FeedItem> feedItems,
                                                 int socialType,
                                                 int countWithPending,
                                                 boolean isBackgroundCaching) {
        ArrayList<FeedItem> posts = new ArrayList<>();
        if (feedItems.size() >= countWithPending && !isBackgroundCaching) {
            posts.addAll(feedItems.subList(0, countWithPending));
        } else {
            posts.addAll(feedItems.subList(0, feedItems.size()));
        }

        // Removes the returned items from the caller's list, so the next call continues with the
        // items that follow.
        feedItems.subList(0, posts.size()).clear();

        // Feedly ids are not stored here
        if (socialType != 3) {
            for (FeedItem feedItem : posts) {
                addCachedId(socialType, feedItem.getId());
            }
        }

        return posts;
    }
}
