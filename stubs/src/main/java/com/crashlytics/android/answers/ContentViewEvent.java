/*
 * Its attributes only reach logcat, never an analytics service.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' content view event (com.crashlytics.android.answers.ContentViewEvent).
 */
public class ContentViewEvent extends AnswersEvent {

    public ContentViewEvent() {
        super("contentView");
    }

    public ContentViewEvent putContentName(String contentName) {
        put("contentName", contentName);
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        put("contentType", contentType);
        return this;
    }
}
