package com.soldeno.feedster.sdks.reddit_jraw.auth;

/**
 * NONE: the client has no access token; READY: it has a valid one; NEED_REFRESH: its token has
 * expired.
 */
public enum AuthenticationState { NONE, READY, NEED_REFRESH }
