/*
 * Date-sorting options, each pairing a lastTime window in milliseconds with a numeric type code, a
 * display string resource and a beta flag; findByType maps a stored code back to its constant.
 */
package com.soldeno.feedster.data.model

import com.soldeno.feedster.R
import java.util.concurrent.TimeUnit

enum class DateSort constructor(val lastTime: Long, val type: Int,
                                val nameRes: Int, val beta: Boolean) {

    ALL_TIME(-1, 0, R.string.news_feed_sorting_all_time, false),
    /**
     * TimeUnit converts 24 hours to 86,400,000 ms, while both all-time entries use -1 instead.
     */
    LAST_24_HOURS(TimeUnit.HOURS.toMillis(24), 1, R.string.news_feed_sorting_last_24_hours, false),
    ALL_TIME_BY_DATE(-1, 2, R.string.news_feed_sorting_all_time_by_date, false);

    companion object {
        /**
         * Scans values() in order and returns null when no constant has that type, for example
         * findByType(3).
         */
        @JvmStatic
        fun findByType(type: Int): DateSort? =
                values().find { it.type == type }
    }
}
