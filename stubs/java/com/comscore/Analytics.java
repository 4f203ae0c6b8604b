/*
 * Stand-in for the comScore analytics SDK (com.comscore.Analytics), which is not served by Maven
 * Central. It takes the foreground notifications the app makes and sends nothing.
 */
package com.comscore;

public class Analytics {

    private Analytics() {
    }

    public static void notifyEnterForeground() {
    }

    public static void notifyExitForeground() {
    }
}
