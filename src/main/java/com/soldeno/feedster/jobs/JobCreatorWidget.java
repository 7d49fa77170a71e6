/*
 * Refreshes widget data on a periodic job. Each run initializes SocialsManager, asks it to refresh
 * widgets and logs any failure. It destroys the manager afterwards only if this run created it,
 * leaving an already initialized one alone. startScheduleWidget replaces any pending request with
 * a periodic one whose interval comes from preferences.
 */
package com.soldeno.feedster.jobs;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;

public class JobCreatorWidget extends Job {
    public static final String TAG = "JobCreatorWidget";

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        updateWidgets();
        return Result.SUCCESS;
    }

    private void updateWidgets() {
        // Captured before init so doFinally can tell whether this run owns the manager.
        boolean isSocialsManagerInitialized = SocialsManager.isInitialized();
        SocialsManager.init()
                .doFinally(() -> {
                    if (!isSocialsManagerInitialized) {
                        SocialsManager.destroy();
                    }
                })
                .subscribe(socialsManager -> socialsManager.refreshWidgetsData(getContext(), false),
                        throwable -> Log.e(TAG, "Widget update failed", throwable));
    }

    /**
     * Cancelling first keeps a single periodic request for this tag, so changing the interval
     * takes effect without duplicates.
     */
    public void startScheduleWidget() {
        cancelAllJobs();
        new JobRequest.Builder(JobCreatorWidget.TAG)
                .setPeriodic(PreferenceManager.getInstance().getWidgetUpdateMillisInterval())
                .build()
                .schedule();
    }

    /**
     * True when at least one request of any state is registered under this tag.
     */
    public boolean isScheduled() {
        return !JobManager.instance().getAllJobRequestsForTag(JobCreatorWidget.TAG).isEmpty();
    }

    public static void cancelAllJobs() {
        JobManager.instance().cancelAllForTag(JobCreatorWidget.TAG);
    }
}
