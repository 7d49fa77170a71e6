/*
 * Gives each source item one of six view types by social type and builds the matching source
 * creator for the shared view pool. clearCachedViews reuses the same social-type-to-view-type
 * table to discard one type's cached views.
 */
package com.soldeno.feedster.recycler_pool;

import android.content.Context;

import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.ui.views.sources_items.FeedlySourceCreator;
import com.soldeno.feedster.ui.views.sources_items.InstagramSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.RedditSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.TwitterSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.VkSourceCreator;
import com.soldeno.feedster.ui.views.sources_items.YoutubeSourceCreator;

import java.util.List;

public class SourcesRecyclerPool extends ViewRecyclerPool {

    public int getItemViewType(List<?> items, int position) {
        return getItemViewType(items, position, ViewRecyclerPool.DEFAULT_LIST_TYPE);
    }

    /**
     * listType is ignored. Positions at or past the end return -2, for which cacheView builds
     * nothing. A null item and any unrecognised social type both fall back to 0, so they share
     * cached views with social type 0. Example: social type 4 gives 3, which is built as
     * RedditSourceCreator.
     */
    public int getItemViewType(List<?> items, int position, int listType) {
        if (position >= items.size()) {
            return -2;
        }

        SourceItem item = (SourceItem) items.get(position);
        int type;
        if (item == null) {
            type = 0;
        } else {
            switch (item.getSocialType()) {
                case 3: // Feedly
                    type = 2;
                    break;
                case 4: // Reddit
                    type = 3;
                    break;
                case 2: // Twitter
                    type = 1;
                    break;
                case 0: // YouTube
                    type = 0;
                    break;
                case 1: // Instagram
                    type = 5;
                    break;
                case 5: // VK
                    type = 4;
                    break;
                default:
                    type = 0;
                    break;
            }
        }

        return type;
    }

    /**
     * Types 0 to 5 each build a new creator, and any other value returns null.
     */
    public ViewInfo cacheView(Context context, int viewType) {
        ViewInfo viewInfo;
        switch (viewType) {
            case 0:
                viewInfo = new ViewInfo(new YoutubeSourceCreator(context), viewType);
                break;
            case 1:
                viewInfo = new ViewInfo(new TwitterSourceCreator(context), viewType);
                break;
            case 2:
                viewInfo = new ViewInfo(new FeedlySourceCreator(context), viewType);
                break;
            case 3:
                viewInfo = new ViewInfo(new RedditSourceCreator(context), viewType);
                break;
            case 4:
                viewInfo = new ViewInfo(new VkSourceCreator(context), viewType);
                break;
            case 5:
                viewInfo = new ViewInfo(new InstagramSourceCreator(context), viewType);
                break;
            default:
                viewInfo = null;
                break;
        }

        return viewInfo;
    }

    /**
     * Repeats the table from getItemViewType, and the two have to agree for the right views to be
     * removed. An unrecognised social type maps to 0, the same type such sources are cached under,
     * so it clears every type 0 view.
     */
    public void clearCachedViews(int socialType) {
        int intType;
        switch (socialType) {
            case 0:
                intType = 0;
                break;
            case 2:
                intType = 1;
                break;
            case 3:
                intType = 2;
                break;
            case 4:
                intType = 3;
                break;
            case 5:
                intType = 4;
                break;
            case 1:
                intType = 5;
                break;
            default:
                intType = 0;
                break;
        }

        clearCache(intType);
    }
}
