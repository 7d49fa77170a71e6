/*
 * Reorders source items so that neighbouring items come from different social types where
 * possible, cycling through every distinct type in rounds before any type repeats.
 * handleSubscriptions decides whether to mix, and mixSubscriptions does the work, carrying the
 * last placed type between calls in a field.
 */
package com.soldeno.feedster.data;

import com.soldeno.feedster.data.model.SourceItem;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsHandler {
    /**
     * Holds the type placed last and is kept across calls, so a later call avoids it for its first
     * item; -1 means nothing has been placed yet.
     */
    private int lastMixedItemType = -1;

    // Reorders the items so that social types alternate as much as possible.
    private List<SourceItem> mixSubscriptions(List<SourceItem> initialList) {
        List<SourceItem> result = new ArrayList<>();
        List<Integer> typeList = new ArrayList<>();
        // Walks backwards so remove(i) drops nulls from the caller's list without skipping the
        // element after each one removed.
        for (int i = initialList.size() - 1; i >= 0; i--) {
            if (initialList.get(i) == null) {
                initialList.remove(i);
            } else {
                if (!typeList.contains(initialList.get(i).getSocialType())) {
                    typeList.add(initialList.get(i).getSocialType());
                }
            }
        }
        if (typeList.size() < 2)
            return initialList;
        List<Integer> mixedTypeList = new ArrayList<>();
        outer:
        while (initialList.size() != 0) {
            for (int i = 0; i < initialList.size(); i++) {
                // && binds before ||, so the last placed type is refused only for the first item
                // of a round or for the final element; for example A,A,B comes out as A,B,A.
                if (mixedTypeList.size() != 0 && i != initialList.size() - 1
                        || lastMixedItemType != initialList.get(i).getSocialType()) {
                    boolean continueOuter = false;
                    for (int j = 0; j < mixedTypeList.size(); j++) {
                        if (initialList.get(i).getSocialType() == mixedTypeList.get(j)) {
                            continueOuter = true;
                            break;
                        }
                    }
                    if (continueOuter) continue;
                    result.add(initialList.get(i));
                    lastMixedItemType = initialList.get(i).getSocialType();
                    mixedTypeList.add(lastMixedItemType);
                    // Once every type has appeared in the round, a new round starts and any type
                    // may follow again.
                    if (mixedTypeList.size() == typeList.size()) {
                        mixedTypeList.clear();
                    }
                    initialList.remove(i);
                    continue outer;
                } else if (i == initialList.size() - 1) {
                    result.addAll(initialList);
                    return result;
                }
            }
            // nothing left can be placed without repeating a type, keep the rest as is
            result.addAll(initialList);
            break;
        }
        return result;
    }

    public List<SourceItem> handleSubscriptions(List<SourceItem> sourceItems, int socialsCount) {
        List<SourceItem> result;
        if (!sourceItems.isEmpty() && socialsCount > 1) {
            result = mixSubscriptions(sourceItems);
        } else {
            result = sourceItems;
        }
        return result;
    }
}
