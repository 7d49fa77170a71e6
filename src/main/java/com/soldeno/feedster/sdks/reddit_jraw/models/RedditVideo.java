package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A video hosted by Reddit ("reddit_video" of a post's media, or "reddit_video_preview" of its
 * preview).
 */
public class RedditVideo extends JsonModel {

    public RedditVideo(JsonNode dataNode) {
        super(dataNode);
    }

    /**
     * A single MP4 file of the video.
     */
    public String getFallbackUrl() {
        return data("fallback_url");
    }

    /**
     * In seconds.
     */
    public long getDuration() {
        return getDataNode().path("duration").asLong();
    }

    public int getWidth() {
        return getDataNode().path("width").asInt();
    }

    public int getHeight() {
        return getDataNode().path("height").asInt();
    }

    public boolean isGif() {
        return getDataNode().path("is_gif").asBoolean();
    }
}
