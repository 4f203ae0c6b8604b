/*
 * Stand-in for the force-update library's manager (com.ib.foreceup.ForceUpdateManager), which is
 * not served by Maven Central. It takes the app's calls and forces nothing: the app's own update
 * check (UpdateProcessUtil) decides about upgrades.
 */
package com.ib.foreceup;

import android.app.Activity;
import android.util.Log;

public class ForceUpdateManager {

    private static final String TAG = "ForceUpdateManager";

    private final String packageName;

    /**
     * @param defaultsXml the remote config defaults resource
     * @param packageName the app's package
     * @param listener    optional listener; not used by this stand-in
     */
    public ForceUpdateManager(Activity activity, int defaultsXml, String packageName, Object listener) {
        this.packageName = packageName;
    }

    /** Nothing is checked and no update is forced. */
    public void checkRemoteConfigWithReceiver(Activity activity, Object receiver) {
        Log.d(TAG, "no forced update for " + packageName);
    }
}
