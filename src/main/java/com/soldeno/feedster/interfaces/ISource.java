/*
 * Contract with one method, setSubscribeItem, which returns an int result.
 */
package com.soldeno.feedster.interfaces;

public interface ISource {
    int setSubscribeItem();
}
