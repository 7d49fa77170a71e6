/*
 * Base of the attribute interfaces; exposes the model's backing JSON data node.
 */
package com.soldeno.feedster.sdks.reddit_jraw.models.attr;

import com.fasterxml.jackson.databind.JsonNode;

public interface JsonAttribute {
    JsonNode getDataNode();
}
