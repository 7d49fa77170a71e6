package com.soldeno.feedster.sdks.reddit_jraw.http.oauth;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;

import java.net.URL;
import java.util.UUID;

import okhttp3.HttpUrl;

/**
 * Reddit's OAuth2 flow for an installed app: the authorization page, the exchange of its code for
 * tokens, refresh and revocation. Token calls go to Reddit's www host with the client id as Basic
 * credentials and an empty secret.
 */
public class OAuthHelper {
    public enum AuthStatus { NOT_YET, AUTHORIZED }

    private static final String OAUTH_URL = "https://www.reddit.com/api/v1/";

    private final RedditClient reddit;
    /**
     * Random value sent to the authorization page, which Reddit hands back with the code.
     */
    private String state;
    private String refreshToken;

    public OAuthHelper(RedditClient reddit) {
        this.reddit = reddit;
    }

    public AuthStatus getAuthStatus() {
        return reddit.getOAuthData() == null ? AuthStatus.NOT_YET : AuthStatus.AUTHORIZED;
    }

    /**
     * The page where the user grants the scopes. A permanent grant also gives a refresh token; the
     * mobile site is the compact page.
     */
    public URL getAuthorizationUrl(Credentials credentials, boolean permanent, boolean useMobileSite, String... scopes) {
        state = UUID.randomUUID().toString();
        return HttpUrl.parse(OAUTH_URL + (useMobileSite ? "authorize.compact" : "authorize")).newBuilder()
                .addQueryParameter("client_id", credentials.getClientId())
                .addQueryParameter("response_type", "code")
                .addQueryParameter("state", state)
                .addQueryParameter("redirect_uri", credentials.getRedirectUrl())
                .addQueryParameter("duration", permanent ? "permanent" : "temporary")
                .addQueryParameter("scope", TextUtils.join(" ", scopes))
                .build().url();
    }

    /**
     * Exchanges the code of the redirect the authorization page ended on for tokens. The redirect
     * must go to the credentials' URI and carry the state of getAuthorizationUrl; a refusal carries
     * an error instead of a code.
     */
    public OAuthData onUserChallenge(String finalUrl, Credentials credentials) throws OAuthException {
        HttpUrl url = HttpUrl.parse(finalUrl);
        String code = url == null ? null : url.queryParameter("code");
        if (!finalUrl.startsWith(credentials.getRedirectUrl()) || code == null || state == null || !state.equals(url.queryParameter("state")))
            throw new OAuthException("Reddit authorization failed: " + finalUrl);
        return requestToken(credentials, "grant_type", "authorization_code", "code", code,
                "redirect_uri", credentials.getRedirectUrl());
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * A new access token for the refresh token set before.
     */
    public OAuthData refreshToken(Credentials credentials) throws OAuthException {
        return requestToken(credentials, "grant_type", "refresh_token", "refresh_token", refreshToken);
    }

    /**
     * Revokes the client's access token, which leaves the client without one.
     */
    public void revokeAccessToken(Credentials credentials) {
        reddit.execute("POST", OAUTH_URL + "revoke_token", basic(credentials),
                "token", reddit.getOAuthData().getAccessToken(), "token_type_hint", "access_token");
        reddit.authenticate(null);
    }

    private OAuthData requestToken(Credentials credentials, String... form) throws OAuthException {
        JsonNode response = reddit.execute("POST", OAUTH_URL + "access_token", basic(credentials), form);
        if (response.has("error"))
            throw new OAuthException("Reddit token request failed: " + response.get("error").asText());
        return new OAuthData(response);
    }

    private String basic(Credentials credentials) {
        return okhttp3.Credentials.basic(credentials.getClientId(), "");
    }
}
