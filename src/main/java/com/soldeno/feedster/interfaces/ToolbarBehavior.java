/*
 * Callback telling an implementer to show or hide its toolbar.
 */
package com.soldeno.feedster.interfaces;

public interface ToolbarBehavior {
    void toolbarVisibility(boolean isVisible);
}
