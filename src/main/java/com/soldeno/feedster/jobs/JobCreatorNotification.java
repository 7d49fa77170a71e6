package com.soldeno.feedster.jobs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.NewsFeedRepository;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Random;

/**
 * Periodic job that posts one notification for a random unread feed item.
 */
public class JobCreatorNotification extends Job {
    public static final String TAG = "JobCreatorNotification";
    public static final int NEWS_NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "NewsId";
    private static final String CHANNEL_NAME = "News";

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        scheduleNotification();
        return Result.SUCCESS;
    }

    private void scheduleNotification() {
        if (!SocialsManager.isInitialized()) {
            // Runs only when the manager is not yet initialized. Fetches at most 12
            // notification-type items.
            SocialsManager.init().flatMap(socialsManager -> socialsManager.getFeed(true,
                    null,
                    null,
                    false,
                    Schedulers.computation(),
                    Schedulers.io(),
                    12,
                    true,
                    NewsFeedRepository.FeedType.NOTIFICATION,
                    null).toSingle()).subscribe(feedItems -> {
                        FeedItem feedItem = getRandomFeedItem(feedItems);
                        if (feedItem != null) {
                            String text = FeedHelper.parseTitleForNotification(feedItem);
                            if (!text.isEmpty()) {
                                // The id is stored before the notification is shown, so the next
                                // run will not pick the same item.
                                PreferenceManager.getInstance().setLastNotificationFeedItemId(feedItem.getId());
                                showNotification(feedItem, text);
                            }
                        }
                    }, throwable -> {
                        // No notification this time; the next scheduled run tries again.
                    });
        }
    }

    /**
     * Makes as many random picks, with replacement, as the list has items. It can return null even
     * when a qualifying item exists, and always returns null for an empty list. A pick must be
     * unread (not yet in the cached ids, which is all a network returns with "unread only" on, or
     * kept there as unread) and differ from the last notified id.
     */
    private FeedItem getRandomFeedItem(List<FeedItem> feedItems) {
        CachedNewsIdsLocalDataSource cachedIds = CachedNewsIdsLocalDataSource.getInstance();
        for (int i = 0; i < feedItems.size(); i++) {
            FeedItem feedItem = feedItems.get(new Random().nextInt(feedItems.size()));
            if (!cachedIds.isIdCached(feedItem.getSocialType(), feedItem.getId())
                    || cachedIds.isUnread(feedItem.getSocialType(), feedItem.getId())) {
                if (!PreferenceManager.getInstance().getLastNotificationFeedItemId().equals(feedItem.getId())) {
                    return feedItem;
                }
            }
        }
        return null;
    }

    private void showNotification(FeedItem feedItem, String text) {
        Intent resultIntent = new Intent(getContext(), BaseActivity.class);
        // Needs FeedItem to be Parcelable, otherwise the cast throws.
        resultIntent.putExtra("FeedItemParam", (Parcelable) feedItem);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest item.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), CHANNEL_ID);
        // Below API 21 a separate icon resource is used.
        int iconResource = Build.VERSION.SDK_INT < 21 ? R.drawable.notification_icon_kitkat : R.drawable.notification_icon;
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(iconResource)
                .setContentTitle(FeedHelper.getName(feedItem, false))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // Channels exist only from API 26. Recreating a channel with an existing id leaves it
            // unchanged.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }
            // NEWS_NOTIFICATION_ID allows you to update the notification later on.
            mNotificationManager.notify(NEWS_NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Cancels first so only one periodic request exists, using the interval from preferences.
     */
    public void startScheduleNotification() {
        cancelAllJobs();
        new JobRequest.Builder(JobCreatorNotification.TAG)
                .setPeriodic(PreferenceManager.getInstance().getNotificationMillisInterval())
                .build()
                .schedule();
    }

    public boolean isScheduled() {
        return !JobManager.instance().getAllJobRequestsForTag(JobCreatorNotification.TAG).isEmpty();
    }

    public static void cancelAllJobs() {
        JobManager.instance().cancelAllForTag(JobCreatorNotification.TAG);
    }
}
