/*
 * Its query only reaches logcat.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' search event (com.crashlytics.android.answers.SearchEvent).
 */
public class SearchEvent extends AnswersEvent {

    public SearchEvent() {
        super("search");
    }

    public SearchEvent putQuery(String query) {
        put("query", query);
        return this;
    }
}
