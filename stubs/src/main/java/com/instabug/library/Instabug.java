package com.instabug.library;

import android.app.Application;
import android.content.Context;

import com.instabug.library.invocation.InstabugInvocationEvent;

/**
 * Stand-in for the Instabug SDK entry point (com.instabug.library.Instabug 8.x). There is no
 * Instabug service here: building keeps the application, through which
 * com.instabug.bug.BugReporting opens an email to send the report.
 */
public class Instabug {

    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static class Builder {

        private final Application application;

        /**
         * The token names the app on the Instabug service, which this stand-in does not reach.
         */
        public Builder(Application application, String token) {
            this.application = application;
        }

        /**
         * No gesture opens the reporter in this stand-in, so the events change nothing.
         */
        public Builder setInvocationEvents(InstabugInvocationEvent... events) {
            return this;
        }

        public void build() {
            applicationContext = application;
        }
    }
}
