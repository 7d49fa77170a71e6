package com.soldeno.feedster.sdks.reddit_jraw.paginators;

import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.models.MultiReddit;
import com.soldeno.feedster.sdks.reddit_jraw.models.Submission;

/**
 * Represents a Paginator for a MultiReddit's submissions
 */
public class MultiRedditPaginator extends Paginator<Submission> {

    private MultiReddit multiReddit;

    public MultiRedditPaginator(RedditClient client, MultiReddit multiReddit) {
        super(client, Submission.class);
        this.multiReddit = multiReddit;
    }

    @Override
    protected String getBaseUri() {
        // No sorting gives an empty suffix, so the path is used unchanged. Otherwise the
        // lowercased name is appended with no separator, so TOP gives path + "top".
        String sortName = sorting == null ? "" : sorting.name().toLowerCase();
        return multiReddit.getPath() + sortName;
    }

    public MultiReddit getMultiReddit() {
        return multiReddit;
    }

    /**
     * Replaces the multireddit to page (calling this method also invalidates the Paginator)
     *
     * @param multiReddit Another multireddit to page (or, at least try to)
     */
    public void setMultiReddit(MultiReddit multiReddit) {
        this.multiReddit = multiReddit;
        // Replacing the multireddit resets paging, so later pages come from the new path.
        invalidate();
    }
}
