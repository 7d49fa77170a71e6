/*
 * Tags a filter as either date sorting or feed style.
 */
package com.soldeno.feedster.data.model

enum class FilterType {
    DATE_SORTING, FEED_STYLE
}
