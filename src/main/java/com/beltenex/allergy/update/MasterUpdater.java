/*
 * Fetches update data with GetURLContentsTask and reacts in the onContentsDownloaded callback. The
 * received UpdateData is stored on the application and then compared with the installed version. A
 * mandatory or optional upgrade posts a local message from the UI thread. An up-to-date app
 * instead runs the rate/share prompt check and the legal and content update flows. If the data
 * flags a sponsor ad with a URL, a separate task downloads it.
 */
package com.beltenex.allergy.update;

import android.app.Activity;
import android.os.Build;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.tracker.DownloadSponsorAdForPDFTask;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.UpdateData;
import com.beltenex.core.GetURLContentsListener;
import com.beltenex.core.GetURLContentsTask;
import com.beltenex.core.UpdateProcessUtil;

public class MasterUpdater implements GetURLContentsListener {

	private static String TAG = "MasterUpdater";
	private Activity mContext = null;
	/**
	 * Holds the last non-null UpdateData this instance received; checkUpdates falls back to it
	 * when a download yields null.
	 */
	private UpdateData ud = null;

	public MasterUpdater(Activity context){
		mContext = context;
	}

	/**
	 * On Honeycomb and later the task runs on the shared thread pool rather than the default
	 * serial executor.
	 */
	public void getUpdateData(){
		GetURLContentsTask dlTask1 = new GetURLContentsTask();
		dlTask1.setGetURLContentsListener(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			dlTask1.executeOnExecutor(GetURLContentsTask.THREAD_POOL_EXECUTOR, new String[]{});
		} else{
			dlTask1.execute(new String[]{});
		}
	}

	@Override
	public void onContentsDownloaded(UpdateData updateData) {
		checkUpdates(updateData);
		handleInMarket(updateData);
		// The ad is fetched only when showSponsor trims to "1" (any case) and the trimmed ad URL
		// is not empty.
		if (updateData != null && updateData .getShowSponsor()!= null && updateData .getShowSponsor().trim().equalsIgnoreCase("1")) {
			if(updateData.getSponsorAdUrl() != null && !updateData.getSponsorAdUrl().trim().equals("")) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new DownloadSponsorAdForPDFTask(updateData.getSponsorAdUrl().trim()).executeOnExecutor(GetURLContentsTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else{
					new DownloadSponsorAdForPDFTask(updateData.getSponsorAdUrl().trim()).execute(new Void[0]);
				}
			}	
		}
	}

	private void handleInMarket(UpdateData ud){
		if(ud == null){
			return;
		}

		BelteNexApplication.getVersionCode(mContext);
		String inmarketVersion = ud.getMinInmarketBuildNo();
		try{
			Integer.parseInt(inmarketVersion);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only for a string that parses to a positive integer; null, blank or non-numeric
	 * input gives false.
	 */
	private boolean isInMarketActivated(String bizoutVersion){

		try {
			if(Integer.parseInt(bizoutVersion) > 0){
				return true;
			}
		} catch (NumberFormatException e) {
			// Not a number: treated as not activated
		}

		return false;
	}

	private void checkUpdates(UpdateData updateData){
		if(updateData != null){
			// Save the downloaded update data into BelteNexApplication
			try{
				// Update the application metadata
				BelteNexApplication instance = BelteNexApplication.getInstance();
				ud = updateData;
				instance.setUpdateData(updateData);
			}catch(Exception e){
				Trace.e(TAG, "Parsing ver.xml content failed");
				// Ignore ...
				e.printStackTrace();
			}
		}

		// The field ud is tested rather than the argument, so a null download still reuses data
		// from an earlier call on this instance.
		if(ud != null){
			// A null status is handled below as up to date. "mandatory_app_update" maps to local
			// message 4 and "optional_app_update" to message 5; any other status does nothing.
			String appUpgradeStatus = new UpdateProcessUtil(mContext).checkForAppUpgrade(ud.getUpdateVersion(), ud.getMinAppVersion(), mContext);

			if(appUpgradeStatus != null) {				
				if(appUpgradeStatus.equalsIgnoreCase("mandatory_app_update")) {
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 4));

						}
					});

					Trace.e(TAG, "Mandatory App Update");
				}

				else if(appUpgradeStatus.equalsIgnoreCase("optional_app_update")) {
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 5));

						}
					});

					Trace.e(TAG, "Optional App Update");
				}
			}else{
				displayRateAndSharePopup();// Called re rating the app
				Trace.d(TAG, "Rate Session Called:");

				// App is up to date: check for legal and content updates.
				UpdateProcessUtil updaterProcessUtil = new UpdateProcessUtil(mContext);
				// The configured legal_update_url overrides the ApiConstants default. Its %d is
				// replaced as plain text with the legal version string, so a template ending "v%d"
				// with version "7" ends "v7".
				updaterProcessUtil.performLegalFlow(UserSettings.singleton(mContext).getSetting("legal_update_url", ApiConstants.URL_LEGAL_UPDATE).replace("%d", ud.getLegalVersion()), BelteNexApplication.getInstance().getAppDirectory());
				updaterProcessUtil.performContentFlow(ud.getContentUrl(), BelteNexApplication.getInstance().getAppDirectory());
			}
		}else{
			displayRateAndSharePopup();// Called re rating the app
			Trace.d(TAG, "Rate Session Update Null Called:");
		}

	}

	private void displayRateAndSharePopup()
	{
		// Because && binds tighter than ||, session 50 shows the rate prompt (message 10) even
		// when rating was declined. Session 5 shows it only if rating was not declined. Otherwise
		// a share count of exactly 10 sends message 11. For example, count 5 with rating declined
		// and share count 10 sends 11.
		int currentRateSessionCount = SharedPreferenceUtil.getIntFromSP(mContext, "SP_RATE_SESSION_COUNT", 0);
		Trace.d(TAG,"Test: displayRateAndSharePopup() called "+currentRateSessionCount);

		// Rate pop-up at session 5 unless rating was declined, and again at session 50;
		// otherwise share pop-up at share session 10.
		if(currentRateSessionCount == 5 &&  (SharedPreferenceUtil
				.getBooleanFromSP(mContext, "preference_rate_declined", false) == false) || currentRateSessionCount == 50)
		{
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 10));
			Trace.e(TAG, "Test: Initial Rate App pop up");
		}else if(SharedPreferenceUtil.getIntFromSP(mContext, "SP_SHARE_SESSION_COUNT", 0) == 10){
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 11));

			Trace.e(TAG, "Initial Share App pop up");
		}
	}



}
