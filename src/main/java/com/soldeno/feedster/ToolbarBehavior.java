/*
 * Callback asked to show or hide the toolbar.
 */
package com.soldeno.feedster;

public interface ToolbarBehavior {
    void toolbarVisibility(boolean isShow);
}
