/*
 * Prepares a loaded page of posts before handing it to the UI callback. For non-empty foreground
 * pages it can interleave posts from different networks, then inserts ad placeholder items for
 * users without the pro flag. adNum and lastMixedItemType persist across calls on one instance, so
 * ad ids keep increasing and mixing continues from the previous page's last type.
 */
package com.soldeno.feedster.socials;

import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;

import java.util.ArrayList;

public class FeedPublisher {
    private final int AD_OFFSET = 6;
    private final int AD_MIN_OFFSET = 3;

    private int adNum = 0;
    private int lastMixedItemType = -1;

    /**
     * The ad id is the running counter as text (0, 1, 2, ...), so each ad from this publisher gets
     * a distinct id.
     */
    private FeedItem getSocialAdItem() {
        // -1 marks an ad item
        FeedItem feedItem = new FeedItem(-1);
        feedItem.setId(String.valueOf(adNum));
        adNum++;
        return feedItem;
    }

    /**
     * Each insertion grows the list. Example: 12 posts get ads at indexes 6 and 12, giving 14
     * items. 3 to 5 posts get one ad appended at the end, and fewer than 3 get none.
     */
    private void initAds(ArrayList<FeedItem> posts) {
        if (posts.size() >= AD_OFFSET) {
            for (int i = AD_OFFSET; i <= posts.size(); i += AD_OFFSET) {
                posts.add(i, getSocialAdItem());
            }
        } else if (posts.size() >= AD_MIN_OFFSET) {
            posts.add(getSocialAdItem());
        }
    }

    /**
     * Drops nulls and collects the distinct types; with fewer than two types the input list itself
     * is returned. Otherwise each round takes the first post whose type is still unused and resets
     * once every type has been used. Example: last type Y and [Y1,Y2,T1,T2] give T1,Y1,T2,Y2.
     */
    private ArrayList<FeedItem> mixFeed(ArrayList<FeedItem> posts) {
        ArrayList<FeedItem> mixedPosts = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i) == null) {
                posts.remove(i);
            } else {
                if (!types.contains(posts.get(i).getSocialType())) {
                    types.add(posts.get(i).getSocialType());
                }
            }
        }

        if (types.size() < 2) {
            return posts;
        }

        ArrayList<Integer> typesExcluded = new ArrayList<>();
        while (posts.size() != 0) {
            boolean isMixed = false;
            for (int j = 0; j < posts.size(); j++) {
                // At the start of a round, posts of the previously taken type are skipped. If the
                // last post also has that type, everything left is appended in its current order.
                if ((typesExcluded.size() == 0 || j == posts.size() - 1) && lastMixedItemType == posts.get(j).getSocialType()) {
                    if (j == posts.size() - 1) {
                        mixedPosts.addAll(posts);
                        return mixedPosts;
                    }
                    continue;
                }
                boolean isAdded = true;
                for (int k = 0; k < typesExcluded.size(); k++) {
                    if (posts.get(j).getSocialType() == typesExcluded.get(k)) {
                        isAdded = false;
                        break;
                    }
                }
                if (!isAdded)
                    continue;

                mixedPosts.add(posts.get(j));
                lastMixedItemType = posts.get(j).getSocialType();
                typesExcluded.add(lastMixedItemType);

                if (typesExcluded.size() == types.size()) {
                    typesExcluded.clear();
                }

                posts.remove(j);
                isMixed = true;
                break;
            }

            // no remaining post fits the mixing order, keep the rest as is
            if (!isMixed) {
                mixedPosts.addAll(posts);
                return mixedPosts;
            }
        }

        return mixedPosts;
    }

    /**
     * Mixing needs a count above 1. Background-caching pages pass through with no mixing and no
     * ads.
     */
    public void postFeed(SocialsApi.IFeed iFeed, ArrayList<FeedItem> feedItems, boolean isNew,
                         boolean mixingFeed, int count, boolean isBackgroundCaching) {
        if (!feedItems.isEmpty() && !isBackgroundCaching) {
            if (mixingFeed && count > 1) {
                feedItems = mixFeed(feedItems);
            }

            if (!PreferenceManager.getInstance().isProUser()) {
                initAds(feedItems);
            }
        }

        iFeed.feedAdded(feedItems, isNew);
    }

    public void postUpdatedFeed(SocialsApi.IDetailedFeed iFeed) {
        iFeed.feedUpdated();
    }

    public void postComments(SocialsApi.IComment.ICommentLoading iComment,
                             ArrayList<CommentItem> comments, boolean isNew, int addAfter, boolean isPost) {
        iComment.commentsLoaded(comments, isNew, addAfter, isPost);
    }
}
