package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric's kit starter (io.fabric.sdk.android.Fabric, Crashlytics 2.9.x). There is no
 * Fabric service here: starting a kit only notes it in the log, and the kits log to logcat.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
