package com.soldeno.feedster.sdks.reddit_jraw.http;

/**
 * The User-Agent header sent with every Reddit call.
 */
public final class UserAgent {
    private final String value;

    private UserAgent(String value) {
        this.value = value;
    }

    /**
     * Builds the form Reddit asks clients for: "platform:appId:version (by /u/username)".
     */
    public static UserAgent of(String platform, String appId, String version, String redditUsername) {
        return new UserAgent(platform + ":" + appId + ":" + version + " (by /u/" + redditUsername + ")");
    }

    @Override
    public String toString() {
        return value;
    }
}
