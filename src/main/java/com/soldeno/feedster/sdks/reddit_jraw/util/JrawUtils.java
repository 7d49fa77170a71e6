package com.soldeno.feedster.sdks.reddit_jraw.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class JrawUtils {

    private JrawUtils() {
    }

    /**
     * Null when the text is not a valid URI.
     */
    public static URI newUri(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The names and values of a query such as "a=1&b=2". Values are taken as they are, so a query
     * that URI.getQuery() already decoded is not decoded twice.
     */
    public static Map<String, String> parseUrlEncoded(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        return params;
    }
}
