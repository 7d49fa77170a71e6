package com.soldeno.feedster.sdks.reddit_jraw.http.oauth;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.JsonModel;

import java.util.Date;

/**
 * Reddit's answer to a token request: the access token, the refresh token (only for a permanent
 * authorization from a code) and how long the access token lasts.
 */
public class OAuthData extends JsonModel {
    private final Date expirationDate;

    public OAuthData(JsonNode dataNode) {
        super(dataNode);
        // "expires_in" counts seconds from the answer, so the end is fixed when it is read.
        expirationDate = new Date(System.currentTimeMillis() + dataNode.path("expires_in").asLong() * 1000);
    }

    public String getAccessToken() {
        return data("access_token");
    }

    public String getRefreshToken() {
        return data("refresh_token");
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
