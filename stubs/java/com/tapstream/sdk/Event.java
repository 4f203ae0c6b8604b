/*
 * Stand-in for a Tapstream activation event (com.tapstream.sdk.Event), which is not served by
 * Maven Central. It holds the event name and its one-time flag.
 */
package com.tapstream.sdk;

public class Event {

    private final String name;
    private final boolean oneTimeOnly;

    public Event(String name, boolean oneTimeOnly) {
        this.name = name;
        this.oneTimeOnly = oneTimeOnly;
    }

    public String getName() {
        return name;
    }

    public boolean isOneTimeOnly() {
        return oneTimeOnly;
    }
}
