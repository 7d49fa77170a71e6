/*
 * Keeps a pool of prebuilt item views keyed by view type. cacheViewsForFeed fills it through the
 * subclass's getItemViewType and cacheView, getView hands out and removes one matching view or
 * builds a new one, and the clear methods drop entries. cachedViews and cachedTypesCount change
 * together, so each type's count equals its number of entries in the list.
 */
package com.soldeno.feedster.recycler_pool;

import android.content.Context;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewRecyclerPool {
    public static final int DEFAULT_LIST_TYPE = 0;

    private List<ViewInfo> cachedViews = new ArrayList<>();
    private SparseArrayCompat<Integer> cachedTypesCount = new SparseArrayCompat<>();

    abstract public int getItemViewType(List<?> items, int position, int listType);
    abstract ViewInfo cacheView(Context context, int viewType);

    /**
     * Prebuilds at most 12 views per type. Example: 15 items of type 9 add 12 views, and the last
     * three are skipped. A null excludedTypes excludes nothing.
     */
    public void cacheViewsForFeed(Context context, List<?> items, List<Integer> excludedTypes, int listType) {
        for (int i = 0; i < items.size(); i++) {
            int viewType = getItemViewType(items, i, listType);
            if (excludedTypes == null || !excludedTypes.contains(viewType)) {
                // -1 means the type has no key yet; a type drained to 0 by getView keeps its key
                // and counts up from 0 again.
                int count = cachedTypesCount.get(viewType, -1);

                if (count == -1) { // no views of this type cached yet
                    cachedTypesCount.put(viewType, 1);

                } else if (count < 12) {
                    cachedTypesCount.setValueAt(cachedTypesCount.indexOfKey(viewType), count+1);
                } else {
                    continue;
                }

                cachedViews.add(cacheView(context, viewType));
            }
        }
    }

    /**
     * Takes the first cached view of the type in insertion order. A view built on a miss goes
     * straight to the caller and is never counted.
     */
    public Object getView(Context context, int viewType) {
        Object view = null;

        for (int i=0; i < cachedViews.size(); i++) {
            if (cachedViews.get(i).viewType == viewType) {
                view = cachedViews.get(i).view;
                cachedViews.remove(i);

                int index = cachedTypesCount.indexOfKey(viewType);
                cachedTypesCount.setValueAt(index, cachedTypesCount.valueAt(index) - 1);

                break;
            }
        }

        if (view == null) {
            view = cacheView(context, viewType).view;
        }

        return view;
    }

    public void clearAllCachedViews() {
        cachedTypesCount.clear();
        cachedViews.clear();
    }

    public void clearCache(int... types) {
        for (int type : types) {
            // Walks backwards so remove(i) shifts only entries already checked.
            for (int i = cachedViews.size()-1; i >= 0; i--) {
                if (type == cachedViews.get(i).viewType) {
                    cachedViews.remove(i);
                }
            }

            cachedTypesCount.remove(type);
        }
    }

    /**
     * Pairs the object built by cacheView with the type it was built for; getView matches on
     * viewType.
     */
    protected class ViewInfo {
        private Object view;
        private int viewType;

        public ViewInfo(Object view, int viewType) {
            this.viewType = viewType;
            this.view = view;
        }
    }
}
