/*
 * Checks that an Event hands its content to the first getContentIfNotHandled call and returns null
 * on the second.
 */
package com.soldeno.feedster;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class EventTest {

    @Test
    public void contentIsHandedOutOnce() {
        Event<String> event = new Event<>("message");

        assertEquals("message", event.getContentIfNotHandled());
        assertNull(event.getContentIfNotHandled());
    }
}
