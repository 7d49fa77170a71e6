/*
 * Callback receiving the newly selected, zero-based page position.
 */
package com.soldeno.feedster.ui.screens.guide;

public interface IndicatorListener {
    void onIndicatorChanged(int newPos);
}
