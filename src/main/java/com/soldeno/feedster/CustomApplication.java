/*
 * Sets up process-wide state when the application starts and offers a lazily created Volley
 * request queue. onCreate first publishes the instance and application context through static
 * fields that other classes here, such as ConnectivityReceiver and AttachmentsCacheManager, read.
 * It then loads preferences, registers the background job creator, primes display and locale
 * checks, and starts the social SDKs, bug reporting, usage-day counting and the Rx error hook.
 * Requests added through addToRequestQueue share one queue and get a default tag when none is
 * given.
 */
package com.soldeno.feedster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.remote.SocialNetworks;
import com.soldeno.feedster.jobs.GeneralJobCreator;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.Utils;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Calendar;

public class CustomApplication extends MultiDexApplication {

    private static final String TAG = "CustomApplication";

    /**
     * Set in onCreate and null until then; the synchronized getter guards only the read.
     */
    private static CustomApplication customApplication;
    /**
     * volatile so other threads, such as those submitting Glide downloads, see the value written
     * in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Context applicationContext;

    public static synchronized CustomApplication getInstance() {
        return customApplication;
    }

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so the calls below can already reach the instance and
        // context.
        customApplication = this;
        applicationContext = getApplicationContext();

        Fabric.with(this, new Crashlytics());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Saved preferences are loaded before initUsageDaysCount and later setup read them.
        SocialsPreferenceManager.getInstance().load();
        PreferenceManager.getInstance().load();
        JobManager.create(applicationContext).addJobCreator(new GeneralJobCreator());

        DisplayUtils.getDisplayMetrics(applicationContext);

        // Return values are ignored, so these calls run only for their side effects inside Utils.
        Utils.isArabicUi();
        Utils.isTablet();

        initVkontakte();
        initTwitter();
        initBugReportLibrary();
        initUsageDaysCount();
        initRxErrorHandling();
    }

    private void initBugReportLibrary() {
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // No invocation event is set, so no gesture opens the reporter on its own.
        new Instabug.Builder(this, getString(R.string.instabug_key))
                .setInvocationEvents(InstabugInvocationEvent.NONE)
                .build();
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only activities whose local class name contains BugReportingActivity are touched;
            // findViewById returns null when the layout lacks the footer, and the null check then
            // skips hiding it.
            if (activity.getLocalClassName().contains("BugReportingActivity")) {
                View view = activity.findViewById(R.id.instabug_pbi_footer);

                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Counts distinct calendar days on which the app starts. Example: a last start on day 69 and
     * now on day 70 of the same year differ in DAY_OF_YEAR, so both counters rise by one; day 100
     * of one year against day 100 of the next differs in YEAR and also counts, while a second
     * start on the same day changes only the stored timestamp.
     */
    private void initUsageDaysCount() {
        long lastStartDate = PreferenceManager.getInstance().getLastStartDate();
        Calendar lastStartCal = Calendar.getInstance();
        lastStartCal.setTimeInMillis(lastStartDate);
        Calendar nowCal = Calendar.getInstance();
        if (lastStartCal.get(Calendar.DAY_OF_YEAR) != nowCal.get(Calendar.DAY_OF_YEAR)
                || lastStartCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
            int days = PreferenceManager.getInstance().getUsageDaysCount();
            days++;
            PreferenceManager.getInstance().setUsageDaysCount(days);

            int rateDelayDaysCount = PreferenceManager.getInstance().getRateDelayDaysCount();
            rateDelayDaysCount++;
            PreferenceManager.getInstance().setRateDelayDaysCount(rateDelayDaysCount);

            AnalyticUtils.event(Constants.Event.COUNT_OF_DAYS_OF_APP_USING.name(), String.valueOf(days));
        }
        // Written on every start, so each comparison is against the most recent launch.
        PreferenceManager.getInstance().setLastStartDate(nowCal.getTimeInMillis());
    }

    private void initRxErrorHandling() {
        // Errors RxJava cannot deliver to a subscriber are only logged here instead of reaching
        // the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler((Throwable e) -> {
            Log.e("Rx Error", "" + e);
        });
    }

    private void initVkontakte() {
        // The VK app id comes from an integer resource and the API version from the shared
        // SocialNetworks client.
        VKSdk.customInitialize(getApplicationContext(), getResources().getInteger(R.integer.com_vk_sdk_AppId), SocialNetworks.getInstance().getVkApi().getApiVersion());
    }

    private void initTwitter() {
        Twitter.initialize(new TwitterConfig.Builder(this)
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret)))
                .build());
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context and reused afterwards.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests can still be cancelled
        // together through that one tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
