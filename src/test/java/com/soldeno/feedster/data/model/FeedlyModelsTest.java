package com.soldeno.feedster.data.model;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FeedlyModelsTest {

    /**
     * The token is read from Feedly's response, then stored with its start date and read back by
     * FeedlyApi.initToken.
     */
    @Test
    public void tokenIsReadFromTheResponseAndStoredWithItsStartDate() {
        Gson gson = new Gson();
        Token token = gson.fromJson("{\"id\":\"user-1\",\"access_token\":\"access\","
                + "\"refresh_token\":\"refresh\",\"expires_in\":3600,\"token_type\":\"Bearer\"}", Token.class);
        token.setStartExpirationDate(1000L);

        Token stored = gson.fromJson(gson.toJson(token, Token.class), Token.class);

        assertEquals("user-1", stored.getUserId());
        assertEquals("access", stored.getAccessToken());
        assertEquals("refresh", stored.getRefreshToken());
        assertEquals(3600L, stored.getExpirationTime());
        assertEquals(1000L, stored.getStartExpirationDate());
    }
}
