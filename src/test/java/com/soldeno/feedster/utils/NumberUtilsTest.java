/*
 * Checks that NumberUtils shortens large counts with K and M suffixes and truncates instead of
 * rounding, so 1999 gives 1.9K.
 */
package com.soldeno.feedster.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class NumberUtilsTest {

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // The test pins a locale so the expected decimal point is fixed; tearDown puts back the
        // saved default for later tests.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void countsAreShortenedWithoutRoundingUp() {
        assertEquals("999", NumberUtils.formatNumber(999));
        assertEquals("1.9K", NumberUtils.formatNumber(1999));
        assertEquals("999.9K", NumberUtils.formatNumber(999999L));
        assertEquals("2M", NumberUtils.formatNumber(2000000L));
    }
}
