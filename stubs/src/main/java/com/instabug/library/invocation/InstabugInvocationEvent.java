package com.instabug.library.invocation;

/**
 * Stand-in for Instabug's invocation events (com.instabug.library.invocation
 * .InstabugInvocationEvent 8.x): only NONE, no gesture opens the reporter.
 */
public enum InstabugInvocationEvent {
    NONE
}
