package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The preview of a post (the first of its "preview.images"): the source image and the variants
 * Reddit made of it, such as an MP4 of a GIF.
 */
public class Attachments extends JsonModel {
    public enum VariantType { GIF, MP4, OBFUSCATED, NSFW }

    public Attachments(JsonNode dataNode) {
        super(dataNode);
    }

    public String getId() {
        return data("id");
    }

    public Source getSource() {
        JsonNode source = node("/source");
        return source == null ? null : new Source(source);
    }

    public List<Variant> getVariants() {
        List<Variant> variants = new ArrayList<>();
        for (VariantType type : VariantType.values()) {
            JsonNode variant = node("/variants/" + type.name().toLowerCase(Locale.ENGLISH));
            if (variant != null)
                variants.add(new Variant(type, variant));
        }
        return variants;
    }

    /**
     * An image file and its size.
     */
    public static class Source extends JsonModel {

        public Source(JsonNode dataNode) {
            super(dataNode);
        }

        public String getUrl() {
            return data("url");
        }

        public int getWidth() {
            return getDataNode().path("width").asInt();
        }

        public int getHeight() {
            return getDataNode().path("height").asInt();
        }
    }

    public static class Variant extends JsonModel {
        private final VariantType type;

        public Variant(VariantType type, JsonNode dataNode) {
            super(dataNode);
            this.type = type;
        }

        public VariantType getType() {
            return type;
        }

        /**
         * The variant's full-size file.
         */
        public String getUrl() {
            return data("source/url");
        }
    }
}
