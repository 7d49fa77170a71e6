/*
 * Runs block on the receiver and returns fallback if it throws any Throwable.
 */
package com.soldeno.feedster.utils

inline fun <T, R> T.runCatching(fallback: R, block: T.() -> R) = try {
    block()
} catch (e: Throwable) {
    fallback
}
