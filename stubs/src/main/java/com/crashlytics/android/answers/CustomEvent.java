package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' custom event (com.crashlytics.android.answers.CustomEvent), named by the
 * caller.
 */
public class CustomEvent extends AnswersEvent {

    public CustomEvent(String eventName) {
        super(eventName);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        put(key, value);
        return this;
    }
}
