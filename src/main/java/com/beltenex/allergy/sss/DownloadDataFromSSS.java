/*
 * Downloads, for one persona, the server changes between the last saved "download_to_timestamp"
 * and now, applies them to the local database through SSSUtils, and returns the remote ids that
 * need a fresh fetch. A successful download saves its end time, so the next call resumes there.
 * Outcomes reach the application as local messages. The pending upload queue is flushed at the end
 * of each call, except after status 506.
 */
package com.beltenex.allergy.sss;

import android.app.Activity;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.SSSServices;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.SSSDataGroupBean;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadDataFromSSS {

	private static final String TAG = "DownloadDataFromSSS";
	private Activity mContext;
	
	public DownloadDataFromSSS(Activity context) {
		this.mContext = context;
	}
	
	public ArrayList<String> downloadIdsFromSSSBasedOnTimestamp(String personaId) {
        
		ArrayList<String> remoteIdsList = null;
		// Start of the window in whole seconds; when nothing has been saved yet,
		// getLastCheckedTime returns a fixed start value instead.
		String fromSeconds =  getLastCheckedTime();
		String toSeconds = Long.valueOf(System.currentTimeMillis()/1000).toString();
		String accountId = SharedPreferenceUtil.getStringFromSP(mContext, "user_id");
		
		// personaId is read here, outside the try, so it must not be null; with no stored account
		// id or an empty persona id no request is made.
		if(accountId != null && !accountId.equalsIgnoreCase("") &&
				!personaId.equalsIgnoreCase("")) {
			
			try {
				HttpResponseObject httpResponseObj = SSSServices.getSSSBasedOntimeStamp(
						SharedPreferenceUtil.getStringFromSP(mContext, "auth_cookies"),
						accountId,
						personaId,
						fromSeconds,
						toSeconds);
				if(httpResponseObj != null) {
					if(httpResponseObj.getResponseCode() == HttpURLConnection.HTTP_OK &&
							httpResponseObj.getResponseData()!=null && !httpResponseObj.getResponseData().equalsIgnoreCase("")) {
						remoteIdsList = new ArrayList<String>();
						Trace.i(TAG, "Successfully downloaded based on timestamp for persona: " + personaId);
						ArrayList<SSSDataGroupBean> sssDataGroupBeanAL = SSSServices.getSSSDataGroupAL(httpResponseObj);
						// A null group list still counts as success: message 200 is sent, the
						// timestamp still advances and an empty list is returned.
						if(sssDataGroupBeanAL == null) {
							BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 200));
							remoteIdsList = new ArrayList<String>();
						} else {
							remoteIdsList = (new SSSUtils()).updateAllergyDatabaseDataFromSSS(mContext, sssDataGroupBeanAL, personaId);
						}
						// The next download starts where this one ended, once its changes are applied.
						SharedPreferenceUtil.saveStringInSP(mContext, "download_to_timestamp", toSeconds);
					} else if (httpResponseObj.getResponseCode() == 506) {
						// Returns at once, so neither the logged-in fallback nor the queue flush
						// below runs for this status.
						BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 203));
						return null;
					} else if (httpResponseObj.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED || 
							   httpResponseObj.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
						// A body that is not JSON throws into the catch and gives null; a "code"
						// of 0 clears this persona's data through the user database helper.
						JSONObject rootObj = new JSONObject(httpResponseObj.getResponseData());
						if(rootObj != null && rootObj.getInt("code") == 0) {
							BelteNexApplication.getInstance().getUserDBHelperInstance().clearData(personaId);
						}
						remoteIdsList = new ArrayList<String>(); //empty so caller can load data.
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.w(TAG, "Failed to download based on timestamp");
				remoteIdsList = null;
			}
			
		}
		
		Trace.d(TAG, "Returning content");
		
		// Null here covers any other status, an exception or a skipped request; logged-in users
		// then get an empty list, so message 201 is only sent when logged out.
		if(AllergyUtils.isLoggedInCached(mContext) && remoteIdsList == null) {
			//When logged in, an empty list is returned instead of null.
			remoteIdsList = new ArrayList<String>();
		}
		
		//Notify listeners that the download failed.
		if(remoteIdsList == null) {
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 201));
		
		}
		// usePreference false sends queued uploads whatever their count, with no minimum batch
		// threshold.
		SSSUtils.getInstance().flushPendingMessagesInQueue(false,mContext);
		return remoteIdsList;
	}
	
	private String getLastCheckedTime() {
		
		String timestamp = SharedPreferenceUtil.getStringFromSP(mContext, "download_to_timestamp");
		if(timestamp == null || timestamp.equalsIgnoreCase("")) {
			// No stored timestamp, fall back to the default start time
			timestamp = "1281966439";
		} 
		return timestamp;
	}
	
}
