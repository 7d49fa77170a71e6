/*
 * Exposes the integer social type of the implementing object.
 */
package com.soldeno.feedster.interfaces;

public interface ISocial {
    int getSocialType();
}
