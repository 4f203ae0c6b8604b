/*
 * Stand-in for the Tapstream activation SDK (com.tapstream.sdk.Tapstream), which is not served by
 * Maven Central. It takes the app's calls and sends nothing: fired events are only logged.
 */
package com.tapstream.sdk;

import android.app.Application;
import android.util.Log;

public class Tapstream {

    private static final String TAG = "Tapstream";
    private static Tapstream sInstance;

    private final Config config;

    private Tapstream(Config config) {
        this.config = config;
    }

    public static synchronized void create(Application application, String accountName, String developerSecret, Config config) {
        if (sInstance == null) {
            sInstance = new Tapstream(config);
        }
    }

    public static synchronized Tapstream getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("You must first call Tapstream.create");
        }
        return sInstance;
    }

    /** The event is not sent anywhere. */
    public void fireEvent(Event event) {
        Log.d(TAG, "event not sent: " + event.getName());
    }
}
