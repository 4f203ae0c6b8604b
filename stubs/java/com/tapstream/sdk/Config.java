/*
 * Stand-in for the Tapstream SDK configuration (com.tapstream.sdk.Config), which is not served by
 * Maven Central. It only holds the options the app sets.
 */
package com.tapstream.sdk;

public class Config {

    private boolean fireAutomaticOpenEvent = false;

    public void setFireAutomaticOpenEvent(boolean fireAutomaticOpenEvent) {
        this.fireAutomaticOpenEvent = fireAutomaticOpenEvent;
    }

    public boolean getFireAutomaticOpenEvent() {
        return fireAutomaticOpenEvent;
    }
}
