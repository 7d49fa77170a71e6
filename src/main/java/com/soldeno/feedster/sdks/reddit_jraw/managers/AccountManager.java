package com.soldeno.feedster.sdks.reddit_jraw.managers;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.ApiException;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.models.Comment;
import com.soldeno.feedster.sdks.reddit_jraw.models.Subreddit;
import com.soldeno.feedster.sdks.reddit_jraw.models.VoteDirection;

/**
 * The logged-in user's actions: votes, comments and subscriptions.
 */
public class AccountManager {
    private final RedditClient reddit;

    public AccountManager(RedditClient reddit) {
        this.reddit = reddit;
    }

    /**
     * Votes on the post or comment with the given full name; NO_VOTE takes a vote back.
     */
    public void vote(String fullName, VoteDirection direction) {
        reddit.request("POST", "/api/vote", "id", fullName, "dir", String.valueOf(direction.getValue()));
    }

    /**
     * Posts the text as a comment on the post or comment with the given full name.
     */
    public Comment reply(String parentFullName, String text) {
        JsonNode json = reddit.request("POST", "/api/comment", "api_type", "json",
                "thing_id", parentFullName, "text", text).get("json");
        if (json.path("errors").size() > 0)
            throw new ApiException(json.get("errors").toString());
        return new Comment(json.at("/data/things/0/data"));
    }

    public void subscribe(Subreddit subreddit) {
        reddit.request("POST", "/api/subscribe", "action", "sub", "sr", subreddit.getFullName());
    }

    public void unsubscribe(Subreddit subreddit) {
        reddit.request("POST", "/api/subscribe", "action", "unsub", "sr", subreddit.getFullName());
    }
}
