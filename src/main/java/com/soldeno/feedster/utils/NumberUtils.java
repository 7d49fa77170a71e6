package com.soldeno.feedster.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {

    private static final String SUFFIXES = "KMBT";

    /**
     * Shortens counters to at most one decimal and a suffix, cutting off the rest, e.g. 999 stays
     * "999", 1550 gives "1.5K" and 2000000 gives "2M".
     */
    public static String formatNumber(long number) {
        if (number < 1000) return String.valueOf(number);

        int exponent = (int) (Math.log10(number) / 3);
        DecimalFormat format = new DecimalFormat("#.#");
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(number / Math.pow(1000, exponent)) + SUFFIXES.charAt(exponent - 1);
    }
}
