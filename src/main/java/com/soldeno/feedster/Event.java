package com.soldeno.feedster;

/**
 * Wraps a value sent through LiveData so that it is acted on once, e.g. a snackbar message is not
 * shown again when the observer is attached anew after a rotation.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content on the first call and null on every later one.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
