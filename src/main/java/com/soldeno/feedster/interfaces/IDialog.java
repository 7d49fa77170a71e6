/*
 * Dialog button callbacks whose defaults do nothing, so implementers override only what they need.
 */
package com.soldeno.feedster.interfaces;

public interface IDialog {
    default void onOkClick() { }

    default void onCancelClick() { }

    default <T> void onOkClick(T param) { }
}
