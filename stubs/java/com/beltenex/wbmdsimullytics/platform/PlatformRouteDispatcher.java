/*
 * Stand-in for the analytics-router library's dispatcher (wbmdsimullytics), not served anywhere:
 * routes the app's user id to every configured platform, where PlatformConfigurationManager hands
 * it back.
 */
package com.beltenex.wbmdsimullytics.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PlatformRouteDispatcher {

    private final Activity activity;

    public PlatformRouteDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void routeUserId(String userId) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PlatformConfigurationManager.PREFS, Context.MODE_PRIVATE).edit();
        for (String platform : PlatformConfigurationManager.getInstance().getPlatforms(activity)) {
            editor.putString(PlatformConfigurationManager.USER_ID_PREFIX + platform, userId);
        }
        editor.apply();
    }
}
