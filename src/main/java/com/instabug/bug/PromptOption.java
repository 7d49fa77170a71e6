package com.instabug.bug;

/**
 * BugInvocationHelper.setPromptOptions maps CHAT, BUG and FEEDBACK to invocation options 4, 1 and
 * 2.
 */
@Deprecated
public enum PromptOption {
    /**
        CHAT prompt option.
     */
    CHAT,
    /**
        BUG prompt option.
     */
    BUG,
    /**
        FEEDBACK prompt option.
     */
    FEEDBACK
}
