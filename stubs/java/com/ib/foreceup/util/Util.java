/*
 * Stand-in for the force-update library's helpers (com.ib.foreceup.util.Util), which are not
 * served by Maven Central. Its receiver registers and unregisters like the library's, and forces
 * nothing when it is called.
 */
package com.ib.foreceup.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class Util {

    private static final String TAG = "ForceupUtil";
    public static final String ACTION_FORCEUP = "com.ib.foreceup.ACTION_FORCEUP";
    private static final String PREFS = "com.ib.foreceup";

    /** Clears the library's stored force-update and authentication flags. */
    public static void resetForceupAndAuthFlags(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    public static BroadcastReceiver registerForceupReceiver(Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "force-update message ignored");
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_FORCEUP);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    /** A null receiver (already unregistered) is ignored. */
    public static void unregisterForceupReceiver(Activity activity, BroadcastReceiver receiver) {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
