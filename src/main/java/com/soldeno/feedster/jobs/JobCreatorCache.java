/*
 * Re-caches the main feed into the local database on a repeating one-shot job. Each run, only when
 * SocialsManager is not yet initialized, subscribes to its init and fetches the feed with a size
 * derived from the number of added socials. Fetched items then replace the whole cached-posts
 * table. Every run also reschedules itself as an exact job after the preference-defined number of
 * hours, which keeps the chain going.
 */
package com.soldeno.feedster.jobs;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.NewsFeedRepository;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.CachedFeedItem;
import com.soldeno.feedster.data.model.FeedItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class JobCreatorCache extends Job {
    public final static String TAG = "JobCreatorCache";

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        // SUCCESS is returned regardless of how the feed fetch ends, since fetch errors are
        // swallowed by the subscriber.
        scheduleCache();
        return Result.SUCCESS;
    }

    private void scheduleCache() {
        if (!SocialsManager.isInitialized()) {
            SocialsManager.init().subscribe(this::cacheFeedAsync);
        }
        startScheduleCache();
    }

    private Disposable cacheFeedAsync(SocialsManager socialsManager) {
        int socialsCount = socialsManager.getAddedSocialsCount();
        // With no social added there is no feed to cache.
        if (socialsCount == 0) return Disposables.disposed();
        // Integer division spreads MIN_FEED_CACHING_COUNT over the socials, with a floor of 12
        // items each. For example, with a count of 60 and 3 socials, 60 / 3 = 20, so the size is
        // 20 * 3 = 60. With 10 socials, 60 / 10 = 6 is raised to 12, giving 12 * 10 = 120.
        int maxNewsCountPerSocial = SocialsManager.MIN_FEED_CACHING_COUNT / socialsCount;
        int maxNewsFeedSize = (maxNewsCountPerSocial < 12 ? 12 : maxNewsCountPerSocial) * socialsCount;
        return socialsManager.getFeed(true,
                null,
                null,
                true,
                Schedulers.computation(),
                Schedulers.io(),
                maxNewsFeedSize,
                true,
                NewsFeedRepository.FeedType.MAIN,
                null)
                .subscribe(feedItems -> {
                    // Clearing happens only inside the success callback, so the table is swapped
                    // wholesale for the newly fetched items.
                    AppDatabase.getDatabase(CustomApplication.applicationContext).getCachedPostsDao().removeAll();
                    List<CachedFeedItem> cachedFeedItems = new ArrayList<>();
                    for (FeedItem feedItem : feedItems) {
                        cachedFeedItems.add(new CachedFeedItem(feedItem));
                    }
                    AppDatabase.getDatabase(CustomApplication.applicationContext).getCachedPostsDao().addCachedPosts(cachedFeedItems);
                }, throwable -> {
                    // The cache keeps its previous content; the next scheduled run tries again.
                });
    }

    /**
     * Pending requests for this tag are cancelled first so only one stays queued. The hour period
     * becomes a delay in milliseconds, for example 6 hours gives 21,600,000 ms.
     */
    public void startScheduleCache() {
        cancelAllJobs();
        new JobRequest.Builder(JobCreatorCache.TAG)
                .setExact(TimeUnit.HOURS.toMillis(PreferenceManager.getInstance().getAutoCachePeriod()))
                .build()
                .schedule();
    }

    /**
     * Static so callers can clear scheduled caching without a job instance.
     */
    public static void cancelAllJobs() {
        JobManager.instance().cancelAllForTag(JobCreatorCache.TAG);
    }
}
