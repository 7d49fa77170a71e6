/*
 * Fixed integer ids for the properties _all (0) and model (1).
 */
package com.soldeno.feedster;

public class BR {
    public static final int _all = 0;
    public static final int model = 1;
}
