package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit): the type of what Fabric.with starts.
 */
public abstract class Kit {
}
