/*
 * Tests, sets and clears bits in an int of flags. isFlagSet is true only when every bit of flag is
 * set.
 */
package com.soldeno.feedster.utils;

public class BitUtils {

    public static boolean isFlagSet(int flag, int flags) {
        return (flags & flag) == flag;
    }

    public static int setFlag(int flag, int flags) {
        return flags | flag;
    }

    public static int unsetFlag(int flag, int flags) {
        return flags & ~flag;
    }
}
