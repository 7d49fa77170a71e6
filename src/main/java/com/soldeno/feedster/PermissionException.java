/*
 * Checked exception with a fixed "Permission required" message and no cause.
 */
package com.soldeno.feedster;

public class PermissionException extends Exception {

    public PermissionException() {
        super("Permission required");
    }
}
