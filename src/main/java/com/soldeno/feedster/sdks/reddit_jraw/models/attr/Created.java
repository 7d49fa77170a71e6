package com.soldeno.feedster.sdks.reddit_jraw.models.attr;

import com.soldeno.feedster.sdks.reddit_jraw.models.meta.JsonProperty;

import java.util.Date;

/**
 * A model instance implementing this interface declares that it was created at a certain date and time, represented by
 * an instance of {@link Date}.
 */
public interface Created extends JsonAttribute {
    /**
     * The date that the instance was created.
     *
     * @return a Date
     */
    @JsonProperty
    Date getCreated();
}
