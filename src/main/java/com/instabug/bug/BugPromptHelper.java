/*
 * Builds the bug and feedback entries for the invocation prompt and runs the flow when the user
 * picks one of them. createPromptOptions returns both entries only while the bug-reporting feature
 * is enabled. Each entry's listener then does the same steps in order: it notifies the SDK-invoked
 * callback, prepares the current bug in BugReportManager with its screenshot, sets an English
 * report title, and captures the view hierarchy. It then either shows report categories or starts
 * the dialog and report activities. The current bug in BugReportManager is shared state: it is
 * created in prepareInitialScreenshot and read by every later step. The class also wraps core
 * event subscription and maps dismiss and report types onto the core callback enums.
 */
package com.instabug.bug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.instabug.bug.model.BugReportType;
import com.instabug.bug.model.ReportCategory;
import com.instabug.bug.screenshot.viewhierarchy.ViewHierarchyCapturer;
import com.instabug.bug.settings.BugSettings;
import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.OnSdkDismissCallback;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.eventbus.coreeventbus.SDKCoreEvent;
import com.instabug.library.core.eventbus.coreeventbus.SDKCoreEventSubscriber;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.LocaleUtils;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.library.util.memory.MemoryUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Instabug bug promptOption helper class that handles all the operations needed for the promptOption for the bug promptOption
 *
 */
public class BugPromptHelper {

    public static void initialize(Context context) {
        BugSettings.init(context);
    }


    /**
     * The returned Disposable must be kept by the caller so the subscription can later be released
     * through disposeSubscription.
     */
    static Disposable subscribeToCoreEvents(Consumer<SDKCoreEvent> coreEventConsumer) {
        return SDKCoreEventSubscriber.subscribe(coreEventConsumer);
    }

    static Consumer<SDKCoreEvent> createCoreEventConsumer(Context context) {
        // A raw Consumer is used, so accept casts each incoming object to SDKCoreEvent. The
        // captured context is passed to CoreEventHandler together with every event.
        return new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleEvent((SDKCoreEvent) o);
            }

            private void handleEvent(SDKCoreEvent event) {
                CoreEventHandler.handleCoreEvent(context, event);
            }
        };
    }

    /**
     * Returns an empty list when bug reporting is disabled; otherwise the list holds the bug entry
     * first, then the feedback entry.
     */
    static ArrayList<PluginPromptOption> createPromptOptions(final Context context) {
        ArrayList<PluginPromptOption> pluginPromptOptions = new ArrayList<>();

        if (InstabugCore.isFeatureEnabled(Feature.BUG_REPORTING)) {
            pluginPromptOptions.add(createBugPromptOption(context));
            pluginPromptOptions.add(createFeedbackPromptOption(context));
        }

        return pluginPromptOptions;
    }

    @VisibleForTesting
    static PluginPromptOption createBugPromptOption(final Context context) {
        // The bug entry uses order 1, invocation mode 1 and identifier 0; the feedback entry uses
        // 2, 2 and 1. The two entries are told apart by these values.
        PluginPromptOption bugPromptOption = new PluginPromptOption();
        bugPromptOption.setOrder(1);
        bugPromptOption.setInvocationMode(1);
        bugPromptOption.setIcon(R.drawable.ib_core_ic_report_bug);
        bugPromptOption.setPromptOptionIdentifier(0);
        bugPromptOption.setTitle(getBugTitle(context));
        bugPromptOption.setOnInvocationListener(new PluginPromptOption.OnInvocationListener() {
            @Override
            public void onInvoke(Uri screenshotUri) {
                BugPromptHelper.handleBugInvocation(context, screenshotUri);
            }
        });
        // The entry is marked as needing an initial screenshot. The Uri given to onInvoke can
        // still be null, and prepareInitialScreenshot checks for that.
        bugPromptOption.setInitialScreenshotRequired(true);
        return bugPromptOption;
    }

    @VisibleForTesting
    static PluginPromptOption createFeedbackPromptOption(final Context context) {
        PluginPromptOption featurePluginPromptOption = new PluginPromptOption();
        featurePluginPromptOption.setOrder(2);
        featurePluginPromptOption.setInvocationMode(2);
        featurePluginPromptOption.setPromptOptionIdentifier(1);
        featurePluginPromptOption.setIcon(R.drawable.ib_core_ic_suggest_improvment);
        featurePluginPromptOption.setTitle(getFeedbackTitle(context));
        featurePluginPromptOption.setOnInvocationListener(new PluginPromptOption.OnInvocationListener() {
            @Override
            public void onInvoke(Uri screenShotUri) {
                BugPromptHelper.handleFeedbackInvocation(context, screenShotUri);
            }
        });
        featurePluginPromptOption.setInitialScreenshotRequired(true);
        return featurePluginPromptOption;
    }

    private static void handleFeedbackInvocation(Context context, Uri screenshotUri) {
        notifySdkInvoked();
        InstabugSDKLogger.d(BugPromptHelper.class, "Handle invocation request new feedback");
        prepareInitialScreenshot(screenshotUri);
        // The stored report title always uses the English locale. The menu title from
        // getFeedbackTitle instead follows the Instabug locale and any custom placeholder.
        BugReportManager.getInstance().getBug()
                .setReportTitle(LocaleUtils.getLocaleStringResource(new Locale("en"),
                        R.string.instabug_str_feedback_header,
                        context));
        captureViewHierarchy();
        // When feedback has subcategories, the navigator gets the localized title and screenshot
        // and takes over. Otherwise the dialog activity is started first, followed by the feedback
        // report activity.
        if (ReportCategory.hasSubCategories(BugReportType.FEEDBACK)) {
            ReportCategoriesNavigator.getInstance().showCategories(context, getFeedbackTitle(context), screenshotUri, BugReportType.FEEDBACK);
        } else {
            context.startActivity(InstabugDialogActivity.getIntent(context, null, null, null, true));
            startFeedbackActivity(context);
        }
    }

    /**
     * Same sequence as handleFeedbackInvocation, but with the bug header title, BugReportType.BUG
     * and the bug report activity.
     */
    private static void handleBugInvocation(Context context, Uri screenshotUri) {
        notifySdkInvoked();
        InstabugSDKLogger.d(BugPromptHelper.class, "Handle invocation request new bug");
        prepareInitialScreenshot(screenshotUri);
        BugReportManager.getInstance().getBug()
                .setReportTitle(LocaleUtils.getLocaleStringResource(new Locale("en"),
                        R.string.instabug_str_bug_header,
                        context));
        captureViewHierarchy();
        if (ReportCategory.hasSubCategories(BugReportType.BUG)) {
            ReportCategoriesNavigator.getInstance().showCategories(context, getBugTitle(context), screenshotUri, BugReportType.BUG);
        } else {
            context.startActivity(InstabugDialogActivity.getIntent(context, null, null, null, true));
            startBugActivity(context);
        }
    }

    private static void notifySdkInvoked() {
        // The callback is optional, so nothing is called when none is registered.
        if (InstabugCore.getOnSdkInvokedCallback() != null) {
            InstabugCore.getOnSdkInvokedCallback().onSdkInvoked();
        }
    }

    private static void prepareInitialScreenshot(@Nullable final Uri screenshotUri) {
        // A bug is created only when BugPlugin is registered with the core. The getBug calls that
        // follow depend on a bug being present.
        BugPlugin bugPlugin = (BugPlugin) InstabugCore.getXPlugin(BugPlugin.class);
        if (bugPlugin != null) {
            BugReportManager.getInstance().createBug(bugPlugin.getAppContext());
        }

        // The screenshot path is stored only when both conditions hold. For example, a null Uri,
        // or settings that turn off the initial screenshot, leave the bug without one.
        if (screenshotUri != null && BugSettings.getInstance().getAttachmentsTypesParams().isShouldTakesInitialScreenshot()) {
            BugReportManager.getInstance().getBug().setScreenshotPath(screenshotUri.getPath());
        }
    }

    /**
     * Captures the view hierarchy of the current activity when the current bug asks for it
     * and the device is not low on memory.
     */
    private static void captureViewHierarchy() {
        InstabugInternalTrackingDelegate delegate = InstabugInternalTrackingDelegate.getInstance();
        Activity activity = delegate.getTargetActivity();

        if (activity == null) {
            //System couldn't detect current activity, skip
            return;
        }

        // All three checks must pass: a bug exists, that bug asks for the hierarchy, and the
        // device is not low on memory. If any one fails, nothing is captured.
        if (BugReportManager.getInstance().getBug() != null && BugReportManager.getInstance().getBug().shouldCaptureViewHierarchy() && !MemoryUtils.isLowMemory(activity)) {
            ViewHierarchyCapturer.capture(activity);
        }
    }


    private static void startBugActivity(Context context) {
        // ReportIntentFactory decides which report screen the intent opens; this method only
        // starts it from the given context.
        Intent intent = ReportIntentFactory.createBugIntent(context);

        context.startActivity(intent);
    }

    private static void startFeedbackActivity(Context context) {
        Intent intent = ReportIntentFactory.createFeedbackIntent(context);

        context.startActivity(intent);
    }

    @NonNull
    private static String getBugTitle(Context context) {
        // The header string is localized with the Instabug locale and then passed, with the
        // REPORT_BUG key, to PlaceHolderUtils.getPlaceHolder. Its result is the title shown on the
        // entry and in the category screen.
        String title = LocaleUtils.getLocaleStringResource(Instabug.getLocale(context), R.string.instabug_str_bug_header, context);
        return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.REPORT_BUG, title);

    }

    @NonNull
    private static String getFeedbackTitle(Context context) {
        // Same as getBugTitle, but with the feedback header and the REPORT_FEEDBACK key.
        String title = LocaleUtils.getLocaleStringResource(Instabug.getLocale(context), R.string.instabug_str_feedback_header, context);
        return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.REPORT_FEEDBACK, title);
    }

    static void disposeSubscription(Disposable subscription) {
        // Passing null or an already disposed subscription does nothing, so repeated calls are
        // harmless.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public static void noOp() {
        // do nothing
    }

    public static OnSdkDismissCallback.DismissType convertDismissType(OnSdkDismissedCallback.DismissType dismissType) {
        // SUBMIT and ADD_ATTACHMENT map one to one. CANCEL and any unlisted value map to CANCEL. A
        // null argument throws NullPointerException at the switch.
        switch (dismissType) {
            case SUBMIT:
                return OnSdkDismissCallback.DismissType.SUBMIT;
            case ADD_ATTACHMENT:
                return OnSdkDismissCallback.DismissType.ADD_ATTACHMENT;
            case CANCEL:
            default:
                return OnSdkDismissCallback.DismissType.CANCEL;
        }
    }

    public static OnSdkDismissCallback.ReportType convertReportType(BugReportType reportType) {
        // NOT_AVAILABLE becomes OTHER, FEEDBACK stays FEEDBACK, and BUG or any unlisted value
        // becomes BUG. A null argument throws at the switch.
        switch (reportType) {
            case FEEDBACK:
                return OnSdkDismissCallback.ReportType.FEEDBACK;
            case NOT_AVAILABLE:
                return OnSdkDismissCallback.ReportType.OTHER;
            case BUG:
            default:
                return OnSdkDismissCallback.ReportType.BUG;
        }
    }

    /**
     * This enables the Bug reporting and the Feedback options
     */
    public static void enablePromptOptions() {
        // Ids 1 and 2 match the invocation modes set on the bug and feedback entries.
        InstabugCore.enablePromptOption(1);
        InstabugCore.enablePromptOption(2);
    }
}
