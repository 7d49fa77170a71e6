/*
 * Enumerates four states; none carries data or behaviour.
 */
package com.soldeno.feedster.data.model;

public enum Status {
    RUNNING,
    SUCCESS,
    FAILED,
    COMPLETED,
}
