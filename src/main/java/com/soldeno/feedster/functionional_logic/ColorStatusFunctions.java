/*
 * Single callback that sets up status bar colour and returns a boolean.
 */
package com.soldeno.feedster.functionional_logic;

public interface ColorStatusFunctions {

    boolean initStatusBarColor();
}
