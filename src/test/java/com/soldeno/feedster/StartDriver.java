package com.soldeno.feedster;

import localserver.LocalServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Start command: starts the local server of the networks, then runs the app in the Robolectric
 * host (AppHost) and reads typed commands on standard input. `mvn -q test-compile exec:exec`
 */
public class StartDriver {

    public static void main(String[] args) throws Exception {
        LocalServer.start();
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Background threads of the app (Rx, Volley) would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
