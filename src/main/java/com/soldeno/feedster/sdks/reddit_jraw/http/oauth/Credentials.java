package com.soldeno.feedster.sdks.reddit_jraw.http.oauth;

/**
 * The app's registration with Reddit: its client id and the redirect URI the authorization page
 * sends the user back to.
 */
public final class Credentials {
    private final String clientId;
    private final String redirectUrl;

    private Credentials(String clientId, String redirectUrl) {
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
    }

    /**
     * An installed app has a client id and no secret.
     */
    public static Credentials installedApp(String clientId, String redirectUrl) {
        return new Credentials(clientId, redirectUrl);
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
