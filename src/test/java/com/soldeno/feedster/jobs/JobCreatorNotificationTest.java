/*
 * Checks that the news job, run as the scheduler would run it after VkKeptSignIn.start, posts a
 * notification whose tap opens the detail of the post it carries. The tap's saved intent starts
 * BaseActivity, whose current fragment must be a DetailedFeedFragment holding a post with the same
 * id. The test waits on the main feed so it ends with no call of the app still waiting for its
 * answer.
 */
package com.soldeno.feedster.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.remote.VkKeptSignIn;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.detailed_news.DetailedFeedFragment;
import com.soldeno.feedster.ui.screens.main.news_feed.NewsFeedViewModel;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobCreatorNotificationTest {

    @Test
    public void newsJobPostsAFeedPostThatOpensItsDetail() throws Exception {
        // the scheduler starts the job in a new process, where no screen has made the SocialsManager
        VkKeptSignIn.start();
        // posts that other tests' feeds marked as read stay in the feed
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        // Schedules the news job; the next line takes the first request under its tag.
        new SettingsViewModel().initNotification();
        JobRequest scheduled = JobManager.instance().getAllJobRequestsForTag(JobCreatorNotification.TAG).iterator().next();
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), scheduled.getJobId());
        // Executes the pending request through JobProxy.Common with the request's job id, the path
        // the scheduler takes.
        common.executeJobRequest(common.getPendingRequest(true, true), null);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting is asynchronous, so the test waits for the notification id before reading it.
        until(() -> shadowOf(manager).getNotification(JobCreatorNotification.NEWS_NOTIFICATION_ID) != null);
        Notification note = shadowOf(manager).getNotification(JobCreatorNotification.NEWS_NOTIFICATION_ID);
        // The intent saved in the content PendingIntent is the one a tap would send.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        FeedItem post = tap.getParcelableExtra(BaseActivity.FEED_ITEM_PARAM);
        // Social type 5, the same value the main feed is read with further down.
        assertEquals(5, post.getSocialType());

        // Starting BaseActivity with the tap's intent opens the screen the tap would open.
        BaseActivity opened = Robolectric.buildActivity(BaseActivity.class, tap).setup().get();
        until(() -> opened.getCurrentFragment() instanceof DetailedFeedFragment);
        // The fragment's argument is the post the screen shows, so its id must match the notified
        // one.
        FeedItem shown = opened.getCurrentFragment().getArguments().getParcelable(DetailedFeedFragment.FEED_ITEM);
        assertEquals(post.getId(), shown.getId());
        // the test ends once the main feed's posts are in, with no call of the app's left waiting for its answer
        List<FeedItem> posts = ViewModelProviders.of(opened).get(NewsFeedViewModel.class).getFeedItems(5).getValue();
        until(() -> posts.size() > 1);
    }
}
