/*
 * Pages through the subreddit search listing, adding the query as "q" to the base paginator's
 * limit, after and time parameters on each page's call.
 */
package com.soldeno.feedster.sdks.reddit_jraw.paginators;

import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.models.Subreddit;

import java.util.List;

/**
 * The subreddits whose name or description match a query.
 */
public class SubredditSearchPaginator extends Paginator<Subreddit> {
    private final String query;

    public SubredditSearchPaginator(RedditClient reddit, String query) {
        super(reddit, Subreddit.class);
        this.query = query;
    }

    @Override
    protected String getBaseUri() {
        return "/subreddits/search";
    }

    @Override
    protected List<String> getParameters() {
        // The base builds a new list on every call, so "q" is added once per request and stays
        // after the base pairs.
        List<String> parameters = super.getParameters();
        parameters.add("q");
        parameters.add(query);
        return parameters;
    }
}
