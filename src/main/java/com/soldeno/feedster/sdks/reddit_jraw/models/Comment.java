/*
 * Reads a comment's properties on demand from the JSON data object it was built from, through the
 * JsonModel helpers, so every getter reflects that node.
 */
package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.attr.Created;
import com.soldeno.feedster.sdks.reddit_jraw.models.attr.Votable;

import java.util.Date;

/**
 * A Reddit comment ("t1").
 */
public class Comment extends Thing implements Votable, Created {

    public Comment(JsonNode dataNode) {
        super(dataNode);
    }

    public String getAuthor() {
        return data("author");
    }

    /**
     * The text as Markdown.
     */
    public String getBody() {
        return data("body");
    }

    /**
     * True while the subreddit still hides the score of new comments.
     */
    public boolean isScoreHidden() {
        return getDataNode().path("score_hidden").asBoolean();
    }

    @Override
    public Integer getScore() {
        // Null, not 0, when "score" is missing or JSON null.
        return dataInt("score");
    }

    @Override
    public VoteDirection getVote() {
        // Uses get rather than path, so a missing "likes" arrives as Java null and, like JSON
        // null, reads as NO_VOTE.
        return VoteDirection.fromLikes(getDataNode().get("likes"));
    }

    @Override
    public Date getCreated() {
        // Seconds times 1000: 1500000000 becomes 1500000000000 milliseconds; a missing value gives
        // the epoch.
        return dataDate("created_utc");
    }
}
