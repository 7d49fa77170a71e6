/*
 * Callback reporting that the feed item at the given index has changed.
 */
package com.soldeno.feedster.interfaces;

public interface FeedItemChange {
    void feedItemChanged(int index);
}
