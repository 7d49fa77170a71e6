package com.instabug.bug;

/**
 * BugPromptHelper.convertDismissType maps these values; anything unmatched becomes CANCEL.
 */
public interface OnSdkDismissedCallback {
    /**
     * Describes the different ways in which the bug reporting sdk can have been closed by the user.
     */
    enum DismissType {
        SUBMIT,
        CANCEL,
        ADD_ATTACHMENT
    }
}
