// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * A link: url is the short t.co form that stands in the text.
 */
public class UrlEntity extends Entity {
    @SerializedName("url")
    public String url;

    @SerializedName("display_url")
    public String displayUrl;

    @SerializedName("expanded_url")
    public String expandedUrl;
}
