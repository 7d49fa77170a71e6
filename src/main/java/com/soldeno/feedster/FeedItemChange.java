/*
 * Callback told the adapter position of a feed item that changed.
 */
package com.soldeno.feedster;

public interface FeedItemChange {
    void feedItemChanged(int position);
}
