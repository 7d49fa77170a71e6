// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

/**
 * The entities of a user's profile. The app reads none of them.
 */
public class UserEntities {
}
