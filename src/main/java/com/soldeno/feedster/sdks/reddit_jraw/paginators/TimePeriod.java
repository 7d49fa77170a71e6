package com.soldeno.feedster.sdks.reddit_jraw.paginators;

/**
 * [INTERNAL] The range of time that contributions should be returned from when using a paginator
 */
public enum TimePeriod { HOUR, DAY, WEEK, MONTH, YEAR, ALL };
