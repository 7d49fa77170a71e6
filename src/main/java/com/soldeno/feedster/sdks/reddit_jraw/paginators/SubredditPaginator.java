package com.soldeno.feedster.sdks.reddit_jraw.paginators;

import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.models.Submission;

import java.util.Locale;

/**
 * The posts of the user's front page in the set sorting, e.g. "/top", or in Reddit's own with
 * none ("/").
 */
public class SubredditPaginator extends Paginator<Submission> {

    public SubredditPaginator(RedditClient reddit) {
        super(reddit, Submission.class);
    }

    @Override
    protected String getBaseUri() {
        return "/" + (sorting == null ? "" : sorting.name().toLowerCase(Locale.ENGLISH));
    }
}
