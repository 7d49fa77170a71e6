// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import java.util.Collections;
import java.util.Map;

/**
 * Reads a JSON null map as an empty map.
 */
public class SafeMapAdapter extends SafeListAdapter {

    public SafeMapAdapter() {
        super(Map.class, Collections.emptyMap());
    }
}
