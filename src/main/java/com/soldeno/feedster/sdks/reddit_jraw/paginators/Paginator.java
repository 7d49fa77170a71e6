package com.soldeno.feedster.sdks.reddit_jraw.paginators;

import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.models.Listing;
import com.soldeno.feedster.sdks.reddit_jraw.models.Thing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads a Reddit listing page by page; subclasses say which listing.
 */
public abstract class Paginator<T extends Thing> {
    protected final RedditClient reddit;
    private final Class<T> thingType;
    protected Sorting sorting;
    /**
     * The time range of a sorting that needs one (top, controversial).
     */
    protected TimePeriod timePeriod = TimePeriod.DAY;
    private int limit = 25;
    private Listing<T> currentListing;

    protected Paginator(RedditClient reddit, Class<T> thingType) {
        this.reddit = reddit;
        this.thingType = thingType;
    }

    /**
     * The listing's path on the API host.
     */
    protected abstract String getBaseUri();

    /**
     * Query of the next page's call, as name and value pairs.
     */
    protected List<String> getParameters() {
        List<String> parameters = new ArrayList<>(Arrays.asList("limit", String.valueOf(limit)));
        if (currentListing != null) {
            parameters.add("after");
            parameters.add(currentListing.getAfter());
        }
        if (sorting != null && sorting.requiresTimePeriod()) {
            parameters.add("t");
            parameters.add(timePeriod.name().toLowerCase(Locale.ENGLISH));
        }
        return parameters;
    }

    /**
     * True before the first page and while the last page read names a next one.
     */
    public boolean hasNext() {
        return currentListing == null || currentListing.getAfter() != null;
    }

    public Listing<T> next() {
        currentListing = new Listing<>(reddit.request("GET", getBaseUri(), getParameters().toArray(new String[0])), thingType);
        return currentListing;
    }

    /**
     * Starts again from the first page.
     */
    public void reset() {
        invalidate();
    }

    protected void invalidate() {
        currentListing = null;
    }

    /**
     * The last page read, or null before the first.
     */
    public Listing<T> getCurrentListing() {
        return currentListing;
    }

    public Sorting getSorting() {
        return sorting;
    }

    public void setSorting(Sorting sorting) {
        this.sorting = sorting;
        invalidate();
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Things per page; Reddit gives at most 100.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
