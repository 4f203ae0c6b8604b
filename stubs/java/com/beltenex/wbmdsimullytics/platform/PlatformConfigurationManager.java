/*
 * Stand-in for the analytics-router library's platform manager (wbmdsimullytics), not served
 * anywhere. The platforms are the ones the app configures in its manifest, as
 * <meta-data android:name="com.beltenex.wbmdsimullytics.PLATFORMS" android:value="Firebase,Braze"/>;
 * the user id per platform is the one routed by PlatformRouteDispatcher, kept in the library's
 * preferences. Both are handed back to the listeners.
 */
package com.beltenex.wbmdsimullytics.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.beltenex.wbmdsimullytics.callbacks.IFetchPlatformsListener;
import com.beltenex.wbmdsimullytics.callbacks.IPlatformConfigurationListener;
import com.beltenex.wbmdsimullytics.model.PlatformUserConfig;

import java.util.ArrayList;
import java.util.List;

public class PlatformConfigurationManager {

    public static final String PLATFORMS_META_DATA = "com.beltenex.wbmdsimullytics.PLATFORMS";
    static final String PREFS = "wbmdsimullytics";
    static final String USER_ID_PREFIX = "user_id_";

    private static PlatformConfigurationManager sInstance;

    private PlatformConfigurationManager() {
    }

    public static synchronized PlatformConfigurationManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfigurationManager();
        }
        return sInstance;
    }

    /** Hands the configured platform names to the listener (an empty list when none). */
    public void fetchPlatforms(Activity activity, IFetchPlatformsListener listener) {
        listener.onPlatformsFetched(getPlatforms(activity));
    }

    /** Hands each requested platform with the user id routed to it (null if none yet). */
    public void getUserConfigs(Activity activity, List<String> platforms, IPlatformConfigurationListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String platform : platforms) {
            listener.onPlatformConfigurationReceived(
                    new PlatformUserConfig(platform, prefs.getString(USER_ID_PREFIX + platform, null)));
        }
    }

    List<String> getPlatforms(Context context) {
        List<String> platforms = new ArrayList<String>();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String names = metaData == null ? null : metaData.getString(PLATFORMS_META_DATA);
            if (names != null) {
                for (String name : names.split(",")) {
                    if (name.trim().length() > 0) {
                        platforms.add(name.trim());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no configuration: no platforms
        }
        return platforms;
    }
}
