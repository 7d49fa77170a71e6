/*
 * Prepares a page of feed items. When asked, it interleaves items of different social types
 * round-robin, then inserts ad placeholder items at fixed spacing unless the user is pro. The ad
 * counter and the last mixed type persist across calls, so ad ids keep counting up and mixing
 * carries across page boundaries while the same instance is used.
 */
package com.soldeno.feedster.data;

import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class FeedHandler {
    private final int AD_OFFSET = 6;
    private final int AD_MIN_OFFSET = 3;

    private int adNum;

    private int lastMixedItemType;

    public FeedHandler() {
        adNum = 0;
        lastMixedItemType = -1;
    }

    /**
     * Each ad gets the running counter as its id, so ads from one handler get ids 0, 1, 2 and so
     * on.
     */
    private FeedItem getSocialAdItem() {
        FeedItem adItem = new FeedItem(-1);
        adItem.setId(String.valueOf(adNum));
        adNum++;
        return adItem;
    }

    /**
     * Insertion grows the list as it goes, so after the first ad at index 6, later ads sit five
     * items apart. For example, 12 items become items 0 to 5, an ad, items 6 to 10, an ad, then
     * item 11. Exactly 6 items get one ad at the end, 3 to 5 items get one appended ad, and fewer
     * get none.
     */
    private void initAds(List<FeedItem> list) {
        if (list.size() >= AD_OFFSET) {
            for (int i = AD_OFFSET; i <= list.size(); i += AD_OFFSET) {
                list.add(i, getSocialAdItem());
            }
        } else if (list.size() >= AD_MIN_OFFSET) {
            list.add(getSocialAdItem());
        }
    }

    /**
     * Round-robin: each round takes the earliest item of each type not yet used in that round.
     * lastMixedItemType carries across calls, so a page does not open with the previous page's
     * last type. Drains feedItems and removes nulls in place.
     */
    private List<FeedItem> mixFeed(List<FeedItem> feedItems) {
        List<FeedItem> mixedItems = new ArrayList<>();
        List<Integer> socialsTypes = new ArrayList<>();

        for (int i = feedItems.size() - 1; i >= 0; i--) {
            if (feedItems.get(i) == null) {
                feedItems.remove(i);
            } else {
                if (!socialsTypes.contains(feedItems.get(i).getSocialType()))
                    socialsTypes.add(feedItems.get(i).getSocialType());
            }
        }

        // With fewer than two types, the same list, with nulls removed, is returned unmixed and
        // lastMixedItemType is unchanged.
        if (socialsTypes.size() < 2) {
            return feedItems;
        }

        List<Integer> assignedTypes = new ArrayList<>();

        while (feedItems.size() != 0) {
            int sizeBefore = feedItems.size();
            for (int i = 0; i < feedItems.size(); i++) {
                // While no type is assigned in the current round, or at the last remaining item,
                // an item of the last mixed type is passed over; if that happens at the last item,
                // the rest is appended unmixed. For example, types A, A, B come out as A, B, A.
                if ((assignedTypes.size() == 0) || (i == feedItems.size() - 1)) {
                    if (lastMixedItemType == feedItems.get(i).getSocialType()) {
                        if (i == feedItems.size() - 1) {
                            mixedItems.addAll(feedItems);
                            return mixedItems;
                        }
                        continue;
                    }
                }
                boolean isAssigned = false;
                for (int assignedType :
                        assignedTypes) {
                    if (feedItems.get(i).getSocialType() == assignedType) {
                        isAssigned = true;
                        break;
                    }
                }
                if (!isAssigned) {
                    mixedItems.add(feedItems.get(i));
                    lastMixedItemType = feedItems.get(i).getSocialType();
                    assignedTypes.add(lastMixedItemType);
                    if (assignedTypes.size() == socialsTypes.size()) {
                        assignedTypes.clear();
                    }
                    feedItems.remove(i);
                    break;
                }
            }
            // A pass that took nothing starts a new round, so the next pass takes an item or
            // returns and the loop cannot stall.
            if (feedItems.size() == sizeBefore) {
                assignedTypes.clear();
            }
        }
        return mixedItems;
    }

    /**
     * Returns the list to show. After mixing two or more types it is a new list and the input is
     * emptied; otherwise it is the input itself, changed in place by ad insertion. Nothing changes
     * when items is empty or skip is set.
     */
    public List<FeedItem> handleFeed(boolean ads, List<FeedItem> items, boolean shuffleItems, int categoriesCount, boolean skip) {

        if (!items.isEmpty() && !skip) {
            if (shuffleItems && (categoriesCount > 1)) {
                items = mixFeed(items);
            }

            if (ads && !PreferenceManager.getInstance().isProUser()) {
                initAds(items);
            }
        }

        return items;
    }
}
