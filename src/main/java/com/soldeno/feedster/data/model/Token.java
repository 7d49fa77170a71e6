package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of Feedly's token response, stored as JSON in SocialsPreferenceManager. The response
 * gives expires_in in seconds; the callers scale it to milliseconds and add the start date of the
 * lifetime, so both times are in milliseconds once stored.
 */
public class Token {

    @SerializedName("id")
    @Expose
    private String userId;
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;
    @SerializedName("expires_in")
    @Expose
    private long expirationTime;
    @SerializedName("start_expiration_date")
    @Expose
    private long startExpirationDate;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getStartExpirationDate() {
        return startExpirationDate;
    }

    public void setStartExpirationDate(long startExpirationDate) {
        this.startExpirationDate = startExpirationDate;
    }
}
