package com.soldeno.feedster.data.model;

/**
 * State of a load: LOADING when it starts, SUCCESS for a delivered page, LOADED when it has
 * ended, FAILED on an error.
 */
public enum NetworkState {
    LOADING,
    SUCCESS,
    LOADED,
    FAILED
}
