package com.soldeno.feedster.jobs;

import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.database.news_feed.CachedNewsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.CachedFeedItem;
import com.soldeno.feedster.data.remote.VkKeptSignIn;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobCreatorCacheTest {

    @Test
    public void cacheJobWithNoNetworkAddedRunsAndSchedulesTheNext() {
        // Auto caching switched on in the settings, no network added, no screen of the app open
        PreferenceManager.getInstance().setAutoCache(true);
        new SettingsViewModel().initAutoCache();
        JobRequest scheduled = JobManager.instance().getAllJobRequestsForTag(JobCreatorCache.TAG).iterator().next();

        // Run as the phone's scheduler runs it when its time comes
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), scheduled.getJobId());
        Job.Result result = common.executeJobRequest(common.getPendingRequest(true, true), null);

        assertEquals(Job.Result.SUCCESS, result);
        // The app's RxJava error handler logs what would have crashed the job's work
        assertTrue(ShadowLog.getLogsForTag("Rx Error").isEmpty());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(JobCreatorCache.TAG).size());
    }

    @Test
    public void cacheJobWhereNoScreenIsOpenStoresTheFeed() throws Exception {
        VkKeptSignIn.start();
        PreferenceManager.getInstance().setAutoCache(true);
        new SettingsViewModel().initAutoCache();
        JobRequest scheduled = JobManager.instance().getAllJobRequestsForTag(JobCreatorCache.TAG).iterator().next();
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), scheduled.getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));

        // The feed loads on the job's threads while the main looper delivers VK's answers, and
        // the load ends by tearing down the SocialsManager it made; the app reads its cache off
        // the main thread
        ExecutorService reader = Executors.newSingleThreadExecutor();
        Callable<List<CachedFeedItem>> cachedVk = () -> CachedNewsLocalDataSource.getInstance().getSavedCache(5);
        for (int frame = 0; frame < 500 && (SocialsManager.isInitialized() || reader.submit(cachedVk).get().isEmpty()); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue(reader.submit(cachedVk).get().size() >= 12);
    }
}
