/*
 * Feed layout styles, each with a numeric type code and a display string resource; findByType
 * turns a stored code back into a style.
 */
package com.soldeno.feedster.data.model

import com.soldeno.feedster.R

enum class FeedStyle constructor(val type: Int, val nameRes: Int) {

    LINEAR(0, R.string.settings_feed_style_linear),
    GRID(1, R.string.settings_feed_style_grid),
    MINIMAL_LINEAR(2, R.string.settings_feed_style_minimal_linear),
    HORIZONTAL_LINEAR(3, R.string.settings_feed_style_horizontal_linear),
    MINIMAL_GRID(4, R.string.settings_feed_style_minimal_grid),
    ADAPTIVE_LINEAR(5, R.string.settings_feed_style_adaptive_linear);

    companion object {
        /**
         * Type codes run 0 through 5 without gaps, so any other value, such as 6 or -1, yields
         * null.
         */
        @JvmStatic
        fun findByType(type: Int): FeedStyle? =
                values().find { it.type == type }
    }
}
