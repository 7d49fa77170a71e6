/*
 * Installs a process-wide uncaught exception handler that reports the throwable to analytics,
 * relaunches the given activity's own intent in a fresh task and then ends the process with exit
 * status 2.
 */
package com.soldeno.feedster;

import android.app.Activity;
import android.content.Intent;

import com.soldeno.feedster.utils.AnalyticUtils;

public class ApplicationCrashHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public static void installHandler(Activity activity) {
        // The instanceof check stops repeated calls from stacking handlers, so the first activity
        // passed stays the one relaunched.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ApplicationCrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(new ApplicationCrashHandler(activity));
    }

    private ApplicationCrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        AnalyticUtils.onException(e);
        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        System.exit(2);
    }
}
