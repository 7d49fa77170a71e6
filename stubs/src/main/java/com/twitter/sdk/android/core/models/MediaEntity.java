// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A photo, video or GIF attached to a tweet.
 */
public class MediaEntity {
    @SerializedName("id_str")
    public String idStr;

    /**
     * The image, or the preview image of a video or GIF.
     */
    @SerializedName("media_url_https")
    public String mediaUrlHttps;

    /**
     * "photo", "video" or "animated_gif".
     */
    @SerializedName("type")
    public String type;

    @SerializedName("ext_alt_text")
    public String altText;

    @SerializedName("sizes")
    public Sizes sizes;

    /**
     * Null for photos.
     */
    @SerializedName("video_info")
    public VideoInfo videoInfo;

    public static class Sizes {
        @SerializedName("medium")
        public Size medium;
    }

    public static class Size {
        @SerializedName("w")
        public int w;

        @SerializedName("h")
        public int h;
    }

    public static class VideoInfo {
        @SerializedName("duration_millis")
        public long durationMillis;

        @SerializedName("variants")
        public List<Variant> variants;
    }

    public static class Variant {
        @SerializedName("url")
        public String url;
    }
}
