/*
 * Maps feed items to numeric view types and builds the creator object for each type, so the pool
 * in ViewRecyclerPool can prebuild and hand out item views. The list layout picks the mapping. The
 * default layout splits by social type and post shape into types -1 to 17. The vertical,
 * horizontal, grid and adaptive layouts each use their own block between 18 and 28 and separate
 * only ads and, outside the horizontal layout, items with a single playable attachment. cacheView
 * has a case for every number these mappings return, and the per-network arrays tie the
 * default-layout numbers to clearCachedViews, so a new type touches all three places.
 */
package com.soldeno.feedster.recycler_pool;

import android.content.Context;

import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.views.feed_items.GridVerticalCreator;
import com.soldeno.feedster.ui.views.feed_items.LinearAdaptiveCreator;
import com.soldeno.feedster.ui.views.feed_items.LinearHorizontalCreator;
import com.soldeno.feedster.ui.views.feed_items.LinearVerticalCreator;
import com.soldeno.feedster.ui.views.feed_items.base.AdCreator;
import com.soldeno.feedster.ui.views.feed_items.base.FacebookCreator;
import com.soldeno.feedster.ui.views.feed_items.base.FeedlyCreator;
import com.soldeno.feedster.ui.views.feed_items.base.InstagramCreator;
import com.soldeno.feedster.ui.views.feed_items.base.RedditCreator;
import com.soldeno.feedster.ui.views.feed_items.base.TwitterCreator;
import com.soldeno.feedster.ui.views.feed_items.base.VkCreator;
import com.soldeno.feedster.ui.views.feed_items.base.YoutubeCreator;

import java.util.List;

public class FeedRecyclerPool extends ViewRecyclerPool {

    /**
     * Default-layout view types grouped by social type. getItemTypeForDefaultLinearList picks
     * entries by index and clearCachedViews clears a whole array, so each number appears in
     * exactly one array and has a case in cacheView.
     */
    private int[] FACEBOOK_TYPES = {0, 1, 2, 3};
    private int[] YOUTUBE_TYPES = {4};
    private int[] VK_TYPES = {5, 6, 7, 8};
    private int[] TWITTER_TYPES = {9, 10, 11};
    /**
     * Indexes are not in numeric order: index 1 is 14 (feed type 3) and index 2 is 13 (single
     * playable attachment), which cacheView builds as RedditCreator with 1 and 2 respectively.
     */
    private int[] REDDIT_TYPES = {12, 14, 13};
    private int[] FEEDLY_TYPES = {15};
    private int[] INSTAGRAM_TYPES = {16, 17};
    private int[] AD_TYPES = {-1};

    /**
     * Positions at or past the end return -2 before any cast. Layout codes 2 to 5 select their own
     * mapping, and every other listType, including DEFAULT_LIST_TYPE, uses the per-network
     * mapping. Example: listType 4 with an ad item returns 25, which cacheView turns into
     * GridVerticalCreator with 3.
     */
    public int getItemViewType(List<?> items, int position, int listType) {
        if (position >= items.size()) {
            return -2;
        }

        FeedItem item = (FeedItem) items.get(position);
        switch (listType) {
            case 2:
                return getItemTypeForVerticalLinearList(item);
            case 5:
                return getItemTypeForAdaptiveLinearList(item);
            case 4:
                return getItemTypeForVerticalGridList(item);
            case 3:
                return getItemTypeForHorizontalLinearList(item);
            default:
                return getItemTypeForDefaultLinearList(item);
        }
    }

    /**
     * Reads getParentPostItem().getUserItem().getName() for social types 6, 2 and 5, so those
     * items need a parent post with a user. An empty name picks the first of each pair and a
     * non-empty name the second, and for 6 and 5 feed type 3 moves to the later pair. Example:
     * social type 5, feed type 3 and a non-empty name give VK_TYPES[3] = 8, built as
     * VkCreator(context, 1, true, false).
     */
    private int getItemTypeForDefaultLinearList(FeedItem item) {
        switch (item.getSocialType()) {
            case -1: // ad
                return AD_TYPES[0];

            case 6: // Facebook
                if (item.getFeedType() == 3) {
                    if (item.getParentPostItem().getUserItem().getName().isEmpty()) {
                        return FACEBOOK_TYPES[2];
                    } else {
                        return FACEBOOK_TYPES[3];
                    }
                } else if (item.getParentPostItem().getUserItem().getName().isEmpty()) {
                    return FACEBOOK_TYPES[0];
                } else {
                    return FACEBOOK_TYPES[1];
                }

            case 2: // Twitter
                // Only an empty parent-user name leads to the video check; a non-empty name gives
                // 10 whatever the attachments are.
                if (item.getParentPostItem().getUserItem().getName().isEmpty()) {
                    if (isVideoType(item)) {
                        return TWITTER_TYPES[2];
                    } else {
                        return TWITTER_TYPES[0];
                    }

                } else {
                    return TWITTER_TYPES[1];
                }

            case 1: // Instagram
                if (isVideoType(item)) {
                    return INSTAGRAM_TYPES[1];

                } else {
                    return INSTAGRAM_TYPES[0];
                }

            case 4: // Reddit
                // Feed type 3 is tested before the video check, so such a post still gets 14 even
                // with one playable attachment.
                if (item.getFeedType() == 3) {
                    return REDDIT_TYPES[1];
                } else {
                    if (isVideoType(item)) {
                        return REDDIT_TYPES[2];
                    } else {
                        return REDDIT_TYPES[0];
                    }
                }

            case 5: // VK
                if (item.getFeedType() == 3) {
                    if (item.getParentPostItem().getUserItem().getName().isEmpty()) {
                        return VK_TYPES[2];
                    } else {
                        return VK_TYPES[3];
                    }
                } else if (item.getParentPostItem().getUserItem().getName().isEmpty()) {
                    return VK_TYPES[0];
                } else {
                    return VK_TYPES[1];
                }

            case 0: // YouTube
                return YOUTUBE_TYPES[0];

            case 3: // Feedly
                return FEEDLY_TYPES[0];

            // Unknown social types return -2, the same value used for positions past the end.
            default:
                return -2;
        }
    }

    /**
     * Vertical layout: 20 for ads, 19 for one playable attachment, 18 otherwise. cacheView passes
     * 3, 2 and 0 to LinearVerticalCreator for these.
     */
    private int getItemTypeForVerticalLinearList(FeedItem item) {
        if (item.getSocialType() == -1) {
            return 20;
        }
        if (isVideoType(item)) {
            return 19;
        }

        return 18;
    }

    /**
     * The horizontal layout has no video type. Ads get 22 (LinearHorizontalCreator with 3), and
     * everything else, playable or not, gets 21 (with 0).
     */
    private int getItemTypeForHorizontalLinearList(FeedItem item) {
        if (item.getSocialType() == -1) {
            return 22;
        } else {
            return 21;
        }
    }

    /**
     * Grid layout uses 25, 24 and 23, built as GridVerticalCreator with 3, 2 and 0.
     */
    private int getItemTypeForVerticalGridList(FeedItem item) {
        if (item.getSocialType() == -1) {
            return 25;
        } else if (isVideoType(item)) {
            return 24;
        } else {
            return 23;
        }
    }

    /**
     * Same order as the grid layout, with 28, 27 and 26 for LinearAdaptiveCreator.
     */
    private int getItemTypeForAdaptiveLinearList(FeedItem item) {
        if (item.getSocialType() == -1) {
            return 28;
        } else if (isVideoType(item)) {
            return 27;
        } else {
            return 26;
        }
    }

    /**
     * True only for exactly one attachment that AttachmentItem.isPlayableAttachment accepts; an
     * item with two attachments or none counts as not video.
     */
    private boolean isVideoType(FeedItem item) {
        if (item.getAttachments().size() == 1) {
            return AttachmentItem.isPlayableAttachment(item.getAttachments().get(0));
        } else {
            return false;
        }
    }

    /**
     * Each call builds a new creator. The int argument follows the type: 0 for ordinary items, 1
     * for feed type 3, 2 for a single playable attachment and 3 for ads. The first boolean is true
     * where the parent user name is non-empty. Values without a case, such as -2, return null.
     */
    public ViewInfo cacheView(Context context, int viewType) {
        ViewInfo viewInfo;
        switch (viewType) {
            case -1:
                viewInfo = new ViewInfo(new AdCreator(context), viewType);
                break;
            case 0:
                viewInfo = new ViewInfo(new FacebookCreator(context, 0, false, false), viewType);
                break;
            case 1:
                viewInfo = new ViewInfo(new FacebookCreator(context, 0, true, false), viewType);
                break;
            case 2:
                viewInfo = new ViewInfo(new FacebookCreator(context, 1, false, false), viewType);
                break;
            case 3:
                viewInfo = new ViewInfo(new FacebookCreator(context, 1, true, false), viewType);
                break;
            case 4:
                viewInfo = new ViewInfo(new YoutubeCreator(context, false), viewType);
                break;
            case 5:
                viewInfo = new ViewInfo(new VkCreator(context, 0, false, false), viewType);
                break;
            case 6:
                viewInfo = new ViewInfo(new VkCreator(context, 0, true, false), viewType);
                break;
            case 7:
                viewInfo = new ViewInfo(new VkCreator(context, 1, false, false), viewType);
                break;
            case 8:
                viewInfo = new ViewInfo(new VkCreator(context, 1, true, false), viewType);
                break;
            case 9:
                viewInfo = new ViewInfo(new TwitterCreator(context, 0, false, false), viewType);
                break;
            case 10:
                viewInfo = new ViewInfo(new TwitterCreator(context, 0, true, false), viewType);
                break;
            case 11:
                viewInfo = new ViewInfo(new TwitterCreator(context, 2, false, false), viewType);
                break;
            case 12:
                viewInfo = new ViewInfo(new RedditCreator(context, 0, false), viewType);
                break;
            case 13:
                viewInfo = new ViewInfo(new RedditCreator(context, 2, false), viewType);
                break;
            case 14:
                viewInfo = new ViewInfo(new RedditCreator(context, 1, false), viewType);
                break;
            case 15:
                viewInfo = new ViewInfo(new FeedlyCreator(context, false), viewType);
                break;
            case 16:
                viewInfo = new ViewInfo(new InstagramCreator(context, 0, false), viewType);
                break;
            case 17:
                viewInfo = new ViewInfo(new InstagramCreator(context, 2, false), viewType);
                break;
            case 18:
                viewInfo = new ViewInfo(new LinearVerticalCreator(context, 0), viewType);
                break;
            case 19:
                viewInfo = new ViewInfo(new LinearVerticalCreator(context, 2), viewType);
                break;
            case 20:
                viewInfo = new ViewInfo(new LinearVerticalCreator(context, 3), viewType);
                break;
            case 21:
                viewInfo = new ViewInfo(new LinearHorizontalCreator(context, 0), viewType);
                break;
            case 22:
                viewInfo = new ViewInfo(new LinearHorizontalCreator(context, 3), viewType);
                break;
            case 23:
                viewInfo = new ViewInfo(new GridVerticalCreator(context, 0), viewType);
                break;
            case 24:
                viewInfo = new ViewInfo(new GridVerticalCreator(context, 2), viewType);
                break;
            case 25:
                viewInfo = new ViewInfo(new GridVerticalCreator(context, 3), viewType);
                break;
            case 26:
                viewInfo = new ViewInfo(new LinearAdaptiveCreator(context, 0), viewType);
                break;
            case 27:
                viewInfo = new ViewInfo(new LinearAdaptiveCreator(context, 2), viewType);
                break;
            case 28:
                viewInfo = new ViewInfo(new LinearAdaptiveCreator(context, 3), viewType);
                break;
            default:
                viewInfo = null;
                break;
        }

        return viewInfo;
    }

    /**
     * Drops every cached view of the social type's array along with its count, so getView builds
     * those views fresh until cacheViewsForFeed refills them. Only types -1 to 17 can be cleared
     * this way, and types 18 to 28 stay cached. An unknown social type passes an empty array,
     * which clears nothing.
     */
    public void clearCachedViews(int socialType) {
        int[] typesArr;
        switch (socialType) {
            case -1:
                typesArr = AD_TYPES;
                break;
            case 6:
                typesArr = FACEBOOK_TYPES;
                break;
            case 2:
                typesArr = TWITTER_TYPES;
                break;
            case 5:
                typesArr = VK_TYPES;
                break;
            case 0:
                typesArr = YOUTUBE_TYPES;
                break;
            case 4:
                typesArr = REDDIT_TYPES;
                break;
            case 3:
                typesArr = FEEDLY_TYPES;
                break;
            case 1:
                typesArr = INSTAGRAM_TYPES;
                break;
            default:
                typesArr = new int[0];
                break;
        }

        clearCache(typesArr);
    }
}
