// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.services.params;

/**
 * The "geocode" search parameter. The app always passes null, so searches are not limited by
 * place.
 */
public class Geocode {
}
