package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CachedNewsIdsLocalDataSourceTest {

    @After
    public void closeDatabase() {
        AppDatabase.getDatabase(CustomApplication.applicationContext).close();
        AppDatabase.destroyInstance();
    }

    @Test
    public void cachedIdIsKeptAndFoundAgain() {
        CachedNewsIdsLocalDataSource dataSource = CachedNewsIdsLocalDataSource.getInstance();

        assertFalse(offMainThread(() -> dataSource.isIdCached(0, "video-1")));
        offMainThread(() -> {
            dataSource.addCachedId(0, "video-1");
            return true;
        });
        assertTrue(offMainThread(() -> dataSource.isIdCached(0, "video-1")));
        assertTrue(offMainThread(() -> dataSource.isUnread(0, "video-1")));
    }

    // Room refuses database calls on the main thread, which is the test's own thread here.
    private static <T> T offMainThread(Callable<T> call) {
        return Single.fromCallable(call).subscribeOn(Schedulers.io()).blockingGet();
    }
}
