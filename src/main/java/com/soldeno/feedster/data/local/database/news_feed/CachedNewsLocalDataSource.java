/*
 * Single process-wide access point for reading and clearing the cached feed items of one social
 * type. Each call looks up the database with the application context and forwards to
 * CachedPostsDao, keeping no state beyond the instance itself.
 */
package com.soldeno.feedster.data.local.database.news_feed;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.model.CachedFeedItem;

import java.util.List;

public class CachedNewsLocalDataSource {

    /**
     * Volatile, so a thread that passes the unlocked null check sees a fully built instance. The
     * second check inside the lock stops two threads from each creating one.
     */
    private static volatile CachedNewsLocalDataSource INSTANCE;

    public static CachedNewsLocalDataSource getInstance() {
        if (INSTANCE == null) {
            synchronized (CachedNewsLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CachedNewsLocalDataSource();
                }
            }
        }
        return INSTANCE;
    }

    public List<CachedFeedItem> getSavedCache(int socialType) {
        return AppDatabase.getDatabase(CustomApplication.applicationContext)
                .getCachedPostsDao()
                .getCachedPostsByType(socialType);
    }

    public void removeCachedPosts(int socialType) {
        AppDatabase.getDatabase(CustomApplication.applicationContext)
                .getCachedPostsDao()
                .remove(socialType);
    }

}
