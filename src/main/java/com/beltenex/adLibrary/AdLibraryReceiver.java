package com.beltenex.adLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltenex.adLibrary.util.AdLibrarySetting;

/**
 *
 * Class AdLibraryReceiver is used to receive App life cycle call back
 * This class will help to get the time when app is not in foreground
 */
public class AdLibraryReceiver extends BroadcastReceiver {
	
	/*tag name*/
	private static final String TAG = "AdLibraryReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	AdLibrarySetting datasetting = AdLibrarySetting.getInstance(context);
    	// Throws if the intent has no extras; a missing key stores null.
    	String appBackgroundTime = intent.getExtras().getString("app_background_time");
    	
    	Log.d(TAG, "appBackgroundTime : "+appBackgroundTime);
    	
    	// Overwrites the previous value, so only the latest background time is kept.
    	datasetting.saveSetting("ad_app_background_time_shared_pref",appBackgroundTime);
    }

    
}
