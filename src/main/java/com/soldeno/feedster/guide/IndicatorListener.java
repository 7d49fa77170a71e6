/*
 * Callback that passes a newly selected position to an indicator.
 */
package com.soldeno.feedster.guide;

public interface IndicatorListener {

    void onIndicatorChanged(int newPos);
}
