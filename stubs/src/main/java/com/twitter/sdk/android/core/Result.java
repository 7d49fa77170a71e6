// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core;

/**
 * The result handed to Callback.success. The app reads nothing from it.
 */
public class Result<T> {
}
