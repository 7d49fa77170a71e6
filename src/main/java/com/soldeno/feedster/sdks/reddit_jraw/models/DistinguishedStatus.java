package com.soldeno.feedster.sdks.reddit_jraw.models;

/**
 * Who marked a post or comment as distinguished, if anyone.
 */
public enum DistinguishedStatus { NORMAL, MODERATOR, ADMIN, SPECIAL }
