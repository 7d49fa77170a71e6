/*
 * Lets a caller show or hide the Fab scroll-to-top control.
 */
package com.soldeno.feedster.interfaces;

public interface IFab {
    void showFabScrollToTop();

    void hideFabScrollToTop();
}
