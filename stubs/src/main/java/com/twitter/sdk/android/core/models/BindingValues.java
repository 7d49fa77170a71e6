// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.JsonObject;

/**
 * The "binding_values" object of a card, kept as JSON.
 */
public class BindingValues {
    final JsonObject values;

    BindingValues(JsonObject values) {
        this.values = values;
    }
}
