/*
 * Pages through the user's subreddits of one relation, with the relation as the last path segment
 * and the base paginator's query unchanged.
 */
package com.soldeno.feedster.sdks.reddit_jraw.paginators;

import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.models.Subreddit;

/**
 * The user's subreddits of one relation: "subscriber", "contributor" or "moderator".
 */
public class UserSubredditsPaginator extends Paginator<Subreddit> {
    private final String where;

    public UserSubredditsPaginator(RedditClient reddit, String where) {
        super(reddit, Subreddit.class);
        this.where = where;
    }

    @Override
    protected String getBaseUri() {
        // Used as given: "subscriber" gives "/subreddits/mine/subscriber".
        return "/subreddits/mine/" + where;
    }
}
