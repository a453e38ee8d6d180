/*
 * Stand-in for com.crashlytics.android.answers.CustomEvent (the Fabric SDK is not served: it was
 * shut down). A named analytics event.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
