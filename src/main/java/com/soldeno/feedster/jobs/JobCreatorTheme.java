/*
 * Switches the app between its primary and second theme on a daily time window read from
 * preferences. scheduleTheme compares now with today's start and end times and finds which side of
 * the window it is on. It then calls startScheduleTheme, which cancels earlier theme jobs, applies
 * the matching theme immediately and queues an exact job for the next boundary. Each run of that
 * job calls scheduleTheme again, so the switching repeats every day.
 */
package com.soldeno.feedster.jobs;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;

import java.util.Calendar;

public class JobCreatorTheme extends Job {
    public final static String TAG = "JobCreatorTheme";
    /**
     * These two strings serve both as status values and as the broadcast intent actions sent by
     * changeTheme.
     */
    public static final String START_THEME_TIMER = "StartThemeTimer";
    public static final String END_THEME_TIMER = "EndThemeTimer";
    /**
     * Key under which startScheduleTheme stores the status in the job extras.
     */
    private static final String STATUS_KEY = "StatusKey";

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        // Each run recomputes the next boundary from the current preferences and clock, and the
        // boolean result is ignored.
        scheduleTheme();
        return Result.SUCCESS;
    }

    /**
     * START_THEME_TIMER applies the second theme style, and any other status restores the primary
     * style. A broadcast carrying the same status as its action lets receivers refresh.
     */
    private void changeTheme(String status) {
        if (status.equals(START_THEME_TIMER)) {
            PreferenceManager.getInstance().setSecondThemeChecked(true);
            PreferenceManager.getInstance().setCurrentTheme(PreferenceManager.getInstance().getSecondThemeStyle());
            CustomApplication.applicationContext.sendBroadcast(new Intent(START_THEME_TIMER));
        } else {
            PreferenceManager.getInstance().setSecondThemeChecked(false);
            PreferenceManager.getInstance().setCurrentTheme(PreferenceManager.getInstance().getThemeStyle());
            CustomApplication.applicationContext.sendBroadcast(new Intent(END_THEME_TIMER));
        }
    }

    /**
     * Uses today's date at the given hour and minute. Seconds and milliseconds are set to zero.
     */
    private Calendar getInitedCalendar(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Returns true only when start equals end, in which case no job is scheduled and the theme is
     * left untouched. Every other path returns false.
     */
    public boolean scheduleTheme() {
        Calendar cStart = getInitedCalendar(PreferenceManager.getInstance().getStartTimerHours(), PreferenceManager.getInstance().getStartTimerMinutes());
        Calendar cEnd = getInitedCalendar(PreferenceManager.getInstance().getEndTimerHours(), PreferenceManager.getInstance().getEndTimerMinutes());
        Calendar cCurrent = Calendar.getInstance();

        // An empty window returns before any cancelling, so previously queued theme jobs stay in
        // place.
        if (cStart.getTimeInMillis() == cEnd.getTimeInMillis()) {
            return true;
        }

        // Overnight window, for example 22:00 to 06:00. Because end is before start, the second
        // disjunct reduces to now before end, so the condition means now is inside the window.
        if (cStart.getTimeInMillis() > cEnd.getTimeInMillis()) {
            if ((cCurrent.getTimeInMillis() >= cStart.getTimeInMillis()) || (cCurrent.getTimeInMillis() <= cStart.getTimeInMillis() && cCurrent.getTimeInMillis() < cEnd.getTimeInMillis())) {
                if (cCurrent.getTimeInMillis() > cEnd.getTimeInMillis()) {
                    // A lenient Calendar rolls hour + 24 into the next day. For example, at 23:00
                    // the end moves to tomorrow 06:00 and the END job fires in 7 hours. At 03:00
                    // no shift is needed and the delay is 3 hours.
                    cEnd.set(Calendar.HOUR_OF_DAY, cEnd.get(Calendar.HOUR_OF_DAY) + 24);
                }
                startScheduleTheme(JobCreatorTheme.END_THEME_TIMER, cEnd.getTimeInMillis() - cCurrent.getTimeInMillis());
            } else if (cCurrent.getTimeInMillis() >= cEnd.getTimeInMillis() && cCurrent.getTimeInMillis() < cStart.getTimeInMillis()) {
                startScheduleTheme(JobCreatorTheme.START_THEME_TIMER, cStart.getTimeInMillis() - cCurrent.getTimeInMillis());
            }
        } else {
            // Same-day window, for example 08:00 to 20:00. Being at or after start and before end
            // means the second theme is active until end.
            if ((cCurrent.getTimeInMillis() >= cStart.getTimeInMillis() && cCurrent.getTimeInMillis() < cEnd.getTimeInMillis())) {
                startScheduleTheme(JobCreatorTheme.END_THEME_TIMER, cEnd.getTimeInMillis() - cCurrent.getTimeInMillis());
            } else if ((cCurrent.getTimeInMillis() > cStart.getTimeInMillis() && cCurrent.getTimeInMillis() >= cEnd.getTimeInMillis())
                    || (cCurrent.getTimeInMillis() < cStart.getTimeInMillis() && cCurrent.getTimeInMillis() >= cEnd.getTimeInMillis())
                    || (cCurrent.getTimeInMillis() < cStart.getTimeInMillis() && cCurrent.getTimeInMillis() <= cEnd.getTimeInMillis())) {
                // Past today's window, the next start is tomorrow. For example, at 21:00 start
                // becomes tomorrow 08:00, a delay of 11 hours. At 07:00 the delay is 1 hour.
                if (cCurrent.getTimeInMillis() > cStart.getTimeInMillis()) {
                    cStart.set(Calendar.HOUR_OF_DAY, cStart.get(Calendar.HOUR_OF_DAY) + 24);
                }
                startScheduleTheme(JobCreatorTheme.START_THEME_TIMER, cStart.getTimeInMillis() - cCurrent.getTimeInMillis());
            }
        }
        return false;
    }

    /**
     * The theme applied now is the opposite of the boundary being scheduled. Queuing END means now
     * is inside the window, so the second theme is set at once. Cancelling first leaves a single
     * pending theme job, and timeMillis is the delay from now.
     */
    private void startScheduleTheme(String statusTheme, long timeMillis) {
        cancelAllJobs();
        changeTheme(statusTheme.equals(JobCreatorTheme.START_THEME_TIMER) ? JobCreatorTheme.END_THEME_TIMER : JobCreatorTheme.START_THEME_TIMER);
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString(STATUS_KEY, statusTheme);
        new JobRequest.Builder(JobCreatorTheme.TAG)
                .setExtras(bundle)
                .setExact(timeMillis)
                .build()
                .schedule();
    }

    /**
     * Jobs under the START_THEME_TIMER and END_THEME_TIMER tags are cancelled only while the
     * preference flag is set. The flag is then cleared, so that cleanup runs once per flag set.
     * Jobs under TAG are cancelled on every call.
     */
    public static void cancelAllJobs() {
        if (PreferenceManager.getInstance().isNeedCancelOldThemeJobs()) {
            JobManager.instance().cancelAllForTag(JobCreatorTheme.START_THEME_TIMER);
            JobManager.instance().cancelAllForTag(JobCreatorTheme.END_THEME_TIMER);
            PreferenceManager.getInstance().setNeedCancelOldThemeJobs(false);
        }
        JobManager.instance().cancelAllForTag(JobCreatorTheme.TAG);
    }
}
