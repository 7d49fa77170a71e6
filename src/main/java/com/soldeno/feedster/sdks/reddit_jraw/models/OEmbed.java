package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URL;
import java.util.Locale;

import okhttp3.HttpUrl;

/**
 * Media of a post embedded from another site ("oembed" of the post's media).
 */
public class OEmbed extends JsonModel {
    public enum MediaType { VIDEO, PHOTO, LINK, RICH }

    public OEmbed(JsonNode dataNode) {
        super(dataNode);
    }

    /**
     * Null for a type not listed in MediaType.
     */
    public MediaType getMediaType() {
        try {
            return MediaType.valueOf(String.valueOf(data("type")).toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getUrl() {
        return data("url");
    }

    public String getTitle() {
        return data("title");
    }

    /**
     * The player markup of the providing site.
     */
    public String getHtml() {
        return data("html");
    }

    public int getWidth() {
        return getDataNode().path("width").asInt();
    }

    public int getHeight() {
        return getDataNode().path("height").asInt();
    }

    /**
     * Null when the site gives no preview image.
     */
    public Thumbnail getThumbnail() {
        String url = data("thumbnail_url");
        return url == null ? null : new Thumbnail(HttpUrl.parse(url).url());
    }

    public static class Thumbnail {
        private final URL url;

        Thumbnail(URL url) {
            this.url = url;
        }

        public URL getUrl() {
            return url;
        }
    }
}
