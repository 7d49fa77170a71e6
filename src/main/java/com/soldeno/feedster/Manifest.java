/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.soldeno.feedster;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.soldeno.feedster.permission.C2D_MESSAGE";
    }
}
