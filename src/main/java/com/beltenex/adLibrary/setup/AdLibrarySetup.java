/*
 * Configuration for the ad library. The refresh interval lives in this object, while the session
 * timeout, ad directory path and ad-activity visibility flag are read from and written to
 * AdLibrarySetting. The context is held weakly, so getApplicationContext may return null once that
 * context is collected. Subclasses decide whether setup counts as complete.
 */
package com.beltenex.adLibrary.setup;

import android.content.Context;

import com.beltenex.adLibrary.exception.AdLibrarySetupNotCompletedException;
import com.beltenex.adLibrary.util.AdConstants;
import com.beltenex.adLibrary.util.AdLibrarySetting;
import com.beltenex.adLibrary.util.Trace;

import java.lang.ref.WeakReference;

public abstract class AdLibrarySetup {

	public static String TAG = "AdLibrarySetup";
	private WeakReference<Context> mApplicationContext;
	/**
	 * Seconds. setRefreshTime maps any value of zero or below to 60, so this stays positive: 30
	 * stays 30, while 0 or -5 become 60.
	 */
	private int refreshTime = DEFAULT_AD_REFRESH_TIME_SECONDS;
	private AdLibrarySetting mAdLibrarySetting;
	private static final int DEFAULT_AD_REFRESH_TIME_SECONDS = 60;// 1 minute
																	
	public AdLibrarySetup(Context context) {
		mApplicationContext = new WeakReference<Context>(context);
		// The settings singleton keeps whichever context first created it; the context passed here
		// is ignored once that singleton exists.
		mAdLibrarySetting = AdLibrarySetting.getInstance(context);
	}

	
	public void setRefreshTime(int refreshTimeSeconds) {
		this.refreshTime = refreshTimeSeconds > 0 ? refreshTimeSeconds
				: DEFAULT_AD_REFRESH_TIME_SECONDS;
	}

	public int getRefreshTime() {
		return this.refreshTime;
	}
	/**
	 * Set Session Timeout Duration
	 * @param duration - session timeout duration
	 */
	public void setSessionTimeoutDuration (String duration) {
		mAdLibrarySetting.saveSetting(AdConstants.SESSION_TIME,  duration);

	}
	public String getSessionTimeoutDuration () {
		// Returns an empty string until a duration has been saved.
		return mAdLibrarySetting.getSetting(AdConstants.SESSION_TIME, "");
	}
	
	/**
	 * Set the full path to the directory for ad objects. Null or blank paths
	 * are ignored.
	 */
	public void setAdDirectoryPath(String path) {
		if (path == null || path.trim().equals("")) {
			return;
		}
		Trace.d(TAG, "AdDirectoryPath : " + String.valueOf(true));
		mAdLibrarySetting.saveSetting(AdConstants.AD_DIRECTORY_PATH, path);
	}

	public String getAdDirectoryPath() {
		return mAdLibrarySetting.getSetting(AdConstants.AD_DIRECTORY_PATH, "");
	}

	public abstract boolean isAdLibrarySetupComplete()
			throws AdLibrarySetupNotCompletedException;

	public boolean isAdActivityVisible() {
		String adActivityVisibilityStatus = mAdLibrarySetting.getSetting(
				AdConstants.IS_AD_ACTIVITY_VISIBLE, "false");
		// Only the exact stored text "true" counts as visible. A missing key reads as "false".
		return adActivityVisibilityStatus.equals("true");
	}

	public Context getApplicationContext() {
		return mApplicationContext.get();
	}
	/**
	 * For closing the fullscreen ad activity
	 */
	
	
	public String closeAdActivitySharedKeyString(){
		return AdConstants.CLOSE_AD_ACTIVITY_KEY_STRING;
	} 

}
