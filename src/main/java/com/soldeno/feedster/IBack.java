/*
 * Callback through which a component handles a back press itself.
 */
package com.soldeno.feedster;

public interface IBack {
    void onBackPressed();
}
