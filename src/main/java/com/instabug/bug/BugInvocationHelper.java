package com.instabug.bug;

import com.instabug.bug.settings.AttachmentsTypesParams;
import com.instabug.bug.settings.BugSettings;
import com.instabug.chat.ChatsDelegate;
import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.InvocationSettings;

/**
 * Instabug bug promptOption helper class that handles all the operations needed for the promptOption for the bug
 * promptOption
 *
 */
public class BugInvocationHelper {

    /**
     * Sets the prompt options of the invocation, which includes what prompt options should
     * be shown when the invocation is triggered.
     *
     * @param promptOptions specifies which prompt options should be shown for the user
     */
    @Deprecated
    public static void setPromptOptions(PromptOption... promptOptions) {
        // Each flag records whether the option appeared at least once. Duplicates are harmless,
        // and an empty argument list leaves all three false.
        InvocationSettings instabugInvocationSettings =
                InvocationManager.getInstance().getCurrentInvocationSettings();
        InvocationManager invocationManager = InvocationManager.getInstance();

        boolean isChatEnabled = false, isBugEnabled = false, isFeedbackEnabled = false;
        for (PromptOption promptOption : promptOptions) {
            switch (promptOption) {
                case CHAT:
                    isChatEnabled = true;
                    break;
                case BUG:
                    isBugEnabled = true;
                    break;
                case FEEDBACK:
                    isFeedbackEnabled = true;
                    break;
            }
        }


        // Options not passed are explicitly disabled, so each call replaces the previous selection
        // rather than adding to it.
        if (isChatEnabled) {
            invocationManager.enableInvocationOption(4, false);
        } else {
            invocationManager.disableInvocationOption(4, false);
        }
        if (isBugEnabled) {
            invocationManager.enableInvocationOption(1, false);
        } else {
            invocationManager.disableInvocationOption(1, false);
        }
        if (isFeedbackEnabled) {
            invocationManager.enableInvocationOption(2, false);
        } else {
            invocationManager.disableInvocationOption(2, false);
        }

        // Set default mode for invoking
        if ((isChatEnabled && (isBugEnabled || isFeedbackEnabled))
                || (isBugEnabled && isFeedbackEnabled)) {
            // Mode 0 is used when chat is on or at least two options are on. For example, {BUG,
            // FEEDBACK} gives 0, {FEEDBACK} gives 2 and {BUG} gives 1.
            instabugInvocationSettings.setDefaultInvocationMode(0);
        } else if (isChatEnabled) {
            instabugInvocationSettings.setDefaultInvocationMode(0);
        } else if (isBugEnabled) {
            // If chat is disabled but bug is enabled, set default to bug
            instabugInvocationSettings.setDefaultInvocationMode(1);
        } else if (isFeedbackEnabled) {
            // If chat or bug are disabled but feedback is enabled, set default to feedback
            instabugInvocationSettings.setDefaultInvocationMode(2);
        }

        // if no options is set, use the bug option by default
        if (!isChatEnabled && !isBugEnabled && !isFeedbackEnabled) {
            // This runs after the disable calls above. So with no options, option 1 ends up
            // enabled in the settings and becomes the default mode.
            instabugInvocationSettings.enabledPromptOption(1);
            instabugInvocationSettings.setDefaultInvocationMode(1);
        }
        // Called after all option changes so the defaults are rebuilt from the final state.
        InvocationManager.getInstance().invalidateDefaultPromptOptions();
    }

    /**
     * Set the types of the reports does the SDK will work on
     *
     * @param reportTypes it refers to the types of the reports
     */
    public static void setReportTypesEnabled(@BugReporting.ReportType int... reportTypes) {
        // 0 means bug and 1 means feedback. Other values are ignored, and any type not passed gets
        // disabled.
        boolean isBugEnabled = false, isFeedbackEnabled = false;
        for (Integer promptOption : reportTypes) {
            switch (promptOption) {
                case 0:
                    isBugEnabled = true;
                    break;
                case 1:
                    isFeedbackEnabled = true;
                    break;
            }
        }
        InvocationSettings instabugInvocationSettings =
                InvocationManager.getInstance().getCurrentInvocationSettings();
        setBugPromptEnabled(instabugInvocationSettings, isBugEnabled);
        setFeedbackPromptEnabled(instabugInvocationSettings, isFeedbackEnabled);
        InvocationManager.getInstance().invalidateDefaultPromptOptions();
    }

    private static void setBugPromptEnabled(final InvocationSettings instabugInvocationSettings, boolean isBugEnabled) {
        // The prompt stays disabled while BUG_REPORTING is off, even when it was requested.
        if (InstabugCore.isFeatureEnabled(Feature.BUG_REPORTING) && isBugEnabled) {
            instabugInvocationSettings.enabledPromptOption(1);
        } else {
            instabugInvocationSettings.disabledPromptOption(1);
        }
    }

    private static void setFeedbackPromptEnabled(final InvocationSettings instabugInvocationSettings, boolean isFeedbackEnabled) {
        if (InstabugCore.isFeatureEnabled(Feature.BUG_REPORTING) && isFeedbackEnabled) {
            instabugInvocationSettings.enabledPromptOption(2);
        } else {
            instabugInvocationSettings.disabledPromptOption(2);
        }
    }

    /**
     * Applies the Instabug Bug reporting flags to their corresponding states
     *
     * @param options what reporting flags should be added
     */
    public static void applyReportingFlags(int[] options) {
        // Flags apply in array order and unknown values are ignored. 2 and 4 both set email
        // visibility, so the later one wins: {2, 4} leaves the field visible and optional. Nothing
        // here sets the comment field back to optional or re-enables the success dialog.
        for (int feature : options) {
            switch (feature) {
                case 2:
                    BugSettings.getInstance().setEmailFieldVisible(false);
                    BugSettings.getInstance().setEmailFieldRequired(false);
                    break;
                case 4:
                    BugSettings.getInstance().setEmailFieldVisible(true);
                    BugSettings.getInstance().setEmailFieldRequired(false);
                    break;
                case 8:
                    BugSettings.getInstance().setCommentFieldRequired(true);
                    break;
                case 16:
                    BugSettings.getInstance().setSuccessDialogEnabled(false);
                    break;
            }
        }
    }

    /**
     * @param invocationMode The mode that was chosen by User for when he invoke Instabug following the invocation events
     */
    public static void invokeInvocationMode(int invocationMode) {
        if (InstabugCore.isFeatureEnabled(Feature.BUG_REPORTING)) {
            // Does nothing while BUG_REPORTING is off. Mode 0 invokes option 1 (bug) and mode 1
            // invokes option 2 (feedback); other modes are ignored.
            switch (invocationMode) {
                case 0:
                    InvocationManager.getInstance().invoke(1);
                    break;
                case 1:
                    InvocationManager.getInstance().invoke(2);
                    break;
            }
        }
    }

    /**
     * Applies all the passed options and features and then opens the Invocations window
     *
     * @param invocationMode: what should Instabug be invoked with after applying the feature flags
     * @param options:        what features should be enabled/disabled during the session of the invocations window
     */
    public static void applyFlagsAndInvoke(int invocationMode, int[] options) {
        // Flags must be applied first so the invoked screen reads the updated settings.
        applyReportingFlags(options);
        invokeInvocationMode(invocationMode);
    }

    public static void setBugReportingState(Feature.State state) {
        // The state is set before the notification and the reset, so both see the new state.
        InstabugCore.setBugReportingState(state);
        //Notifying The InvocationManager that the InvocationOption Has Changed.
        InvocationManager.getInstance().notifyInvocationOptionChanged();
        InvocationManager.getInstance().resetDefaultPromptOptionsIncludingReportOptions();
    }

    public static void setAttachmentTypes(boolean screenshot, boolean extraScreenshot, boolean galleryImage,
                                          boolean screenRecording) {
        // Chat receives every attachment flag except the initial screenshot one.
        AttachmentsTypesParams attachmentsTypesParams =
                new AttachmentsTypesParams(screenshot, extraScreenshot, galleryImage, screenRecording);
        BugSettings.getInstance().setAttachmentsTypesParams(attachmentsTypesParams);
        ChatsDelegate.setAttachmentTypesEnabled(extraScreenshot, galleryImage, screenRecording);
    }
}
