/*
 * Optional feed-updated callback whose default body does nothing.
 */
package com.soldeno.feedster.functionional_logic;

public interface FeedFunctions {
    default void feedUpdated() {}
}
