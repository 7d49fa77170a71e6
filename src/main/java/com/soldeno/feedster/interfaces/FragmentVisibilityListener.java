/*
 * Lets a caller ask an implementer whether its fragment is currently hidden.
 */
package com.soldeno.feedster.interfaces;

public interface FragmentVisibilityListener {
    boolean isFragmentHidden();
}
