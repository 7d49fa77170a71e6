/*
 * Checks DateUtils under Robolectric: ISO 8601 durations turned into seconds, seconds shown as a
 * clock-style time, and the fallback when a date cannot be parsed.
 */
package com.soldeno.feedster.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void isoDurationIsConvertedToSeconds() {
        assertEquals(15 * 60 + 33, DateUtils.getDuration("PT15M33S"));
        // One day, two hours and five seconds: 86400 + 7200 + 5 = 93605, so the day part before T
        // counts too.
        assertEquals(24 * 3600 + 2 * 3600 + 5, DateUtils.getDuration("P1DT2H5S"));
    }

    @Test
    public void timeShowsHoursOnlyWhenThereAreSome() {
        assertEquals("3:45", DateUtils.getTime(225));
        assertEquals("1:02:05", DateUtils.getTime(3725));
    }

    @Test
    public void unparseableDateGivesTheCurrentTime() {
        long before = System.currentTimeMillis();
        long value = DateUtils.getDateTime("yyyy-MM-dd", "not a date").getValue();

        assertTrue(value >= before && value <= System.currentTimeMillis());
    }
}
