/*
 * Callback that an implementer uses to react to a back press.
 */
package com.soldeno.feedster.interfaces;

public interface IBack {
    void onBackPressed();
}
