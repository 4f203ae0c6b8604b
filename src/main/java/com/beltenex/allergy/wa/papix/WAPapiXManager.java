/*
 * Sends the user's allergy settings, app state and email to a remote data service. The public post
 * methods wrap private workers in RunInBackgroundTask; postAllergyData can also be called
 * directly. Each worker builds a JSON payload, sends it through postData, which signs the request,
 * and reads the result with wasPostSuccessful. The allergy and app-state workers create a server
 * object when WAServiceHelper holds no cached object id, and update that object once an id is
 * cached. Object ids and success flags live in WAServiceHelper's shared preferences, and that
 * stored state links one post to the next.
 */
package com.beltenex.allergy.wa.papix;

import android.content.Context;
import android.util.Pair;

import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.util.RunInBackgroundTask;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.internal.org.json.JSONArray;

public class WAPapiXManager {

    public static final String PAPIX_ADD_DATA_PATH = "/data/anons?userid=";
    public static final String PAPIX_UPDATE_DATA_PATH = "/update/anons?userid=";
    private static final String ALLERGY_DATA = "allergyData";
    private static final String TYPE_KEY = "Type";
    private static final String ALLERGY_KEY = "Allergy";
    private static final String LOCATIONS_KEY = "Locations";
    private static WAPapiXManager instance;

    private String userGuid;
    private Context mContext;

    /**
     * The guid is read once, when the singleton is built, so a guid saved after the first
     * getInstance call is not seen by this instance.
     */
    private WAPapiXManager() {
        userGuid = WAServiceHelper.getUserGuid();
    }

    public static WAPapiXManager getInstance() {
        if (instance == null) {
            instance = new WAPapiXManager();
        }
        return instance;
    }

    /**
     * Stores the context in mContext before queuing; the runnable passes that field, not the
     * parameter, to postAllergyData.
     */
    public void postAllergyDataBackground(final Context context){
        mContext = context;
        new RunInBackgroundTask(new Runnable() {
            @Override
            public void run() {
                postAllergyData(mContext);
            }
        }).execute();
    }

    public void postAppState(){
        new RunInBackgroundTask(new Runnable() {
            @Override
            public void run() {
                postAppStateData();
            }
        }).execute();
    }

    public void postEmail(final String email){
        new RunInBackgroundTask(new Runnable() {
            @Override
            public void run() {
                postEmailData(email);
            }
        }).execute();
    }

    /**
     * Runs on the calling thread. With no cached id the payload is a single object sent to the add
     * path; with a cached id it is a one-element array carrying _id, sent to the update path. When
     * getJsonString yields null, the method returns before any request and leaves the success flag
     * unchanged.
     */
    public void postAllergyData(Context context){
        mContext = context;
        String cachedUrl = WAServiceHelper.getAllergyObjectPostCachedData();
        boolean isCachedUrlAvailable = (cachedUrl != null && !cachedUrl.isEmpty());
        String requestAlergyPostData = WAServiceHelper.getJsonString(generateAllergyAppDataPayload(cachedUrl, isCachedUrlAvailable));
        if(requestAlergyPostData == null){
            return;
        }
        // A null response, a body that is not JSON, or a code other than 1 all count as failure
        // here.
        Pair<Boolean, String> response = wasPostSuccessful(postData(getUrl(isCachedUrlAvailable), requestAlergyPostData));
        if(response.first){
            // Save the allergy object id on successful post.
            if(!isCachedUrlAvailable) {
                WAServiceHelper.saveServerAllergyPostResponse(response.second);
            }
            WAServiceHelper.setAllergyObjectSavedSuccessfully(true);
        }else{
            WAServiceHelper.setAllergyObjectSavedSuccessfully(false);
        }
    }

    /**
     * Unlike the allergy post, the returned data is stored after both an add and an update, and a
     * failure sets no flag.
     */
    private void postAppStateData(){
        String cachedUrl = WAServiceHelper.getAppStatePostCachedData();
        boolean isCachedUrlAvailable = (cachedUrl != null && !cachedUrl.isEmpty());
        String requestAppStatePostData = getAppStatePayload(cachedUrl, isCachedUrlAvailable);
        if(requestAppStatePostData == null){
            return;
        }
        Pair<Boolean, String> response = wasPostSuccessful(postData(getUrl(isCachedUrlAvailable), requestAppStatePostData));
        if(response.first){
            // Save the app state object id on successful post.
            WAServiceHelper.saveAppStateResponse(response.second);
        }
    }

    /**
     * Always uses the add path. No cached email id is read, and on success the response data
     * overwrites the stored email id.
     */
    private void postEmailData(String email){
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TYPE_KEY, "allergyUserEmail");
        data.put("email", email);

        String requestEmailPostData = JsonUtils.getJsonObject(data , true).toString();

        if(requestEmailPostData == null){
            return;
        }
        Pair<Boolean, String> response = wasPostSuccessful(postData(PAPIX_ADD_DATA_PATH + userGuid, requestEmailPostData));
        if(response.first){
            WAServiceHelper.saveServerEmailPostResponse(response.second);
            WAServiceHelper.setEmailObjectSavedSuccessfully(true);
        }else{
            WAServiceHelper.setEmailObjectSavedSuccessfully(false);
        }
    }

    /**
     * Example: with guid g, true gives "/update/anons?userid=g" and false gives
     * "/data/anons?userid=g". The path is still relative; getUrlForPapiX adds the base URL later.
     */
    private String getUrl(boolean isCachedUrlAvailable){
        return isCachedUrlAvailable ? PAPIX_UPDATE_DATA_PATH+userGuid : PAPIX_ADD_DATA_PATH+userGuid;
    }

    /**
     * Signs each request with headers carrying a timestamp, the client id and an HMAC of both. If
     * signing yields null, no request is sent and null is returned, which wasPostSuccessful treats
     * as failure.
     */
    private HttpResponseObject postData(String path, String json){
        long timeStamp = WAServiceHelper.getTimestamp();
        String encData = WAServiceHelper.generateHashKeyWithTimeStamp(timeStamp, WAServiceHelper.PAPIX_CLIENT_ID);
        if(encData == null){
            return null;
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        header.put("enc_data", encData);
        // The header must carry the same timestamp that was hashed, so the value is read once and
        // reused here.
        header.put("timestamp", "" + timeStamp);
        header.put("client_id", WAServiceHelper.PAPIX_CLIENT_ID);
        return HttpUtils.postHttpsUrlResponseWithCookies(getUrlForPapiX(path), null, json, "application/x-www-form-urlencoded", header);
    }

    /**
     * last_launched holds today's date as formatted by DateUtil. Add mode returns {Type, DATA};
     * update mode returns a one-element array of {DATA, _id, Type}, the same shape as the allergy
     * update.
     */
    private String getAppStatePayload(String cachedUrl, boolean isCachedUrlAvailable){
        Map<String, String> data = new HashMap<String, String>();
        data.put("last_launched",  DateUtil.getYYYYmmDDfromDate(new Date()));
        if(isCachedUrlAvailable){
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("DATA", data);
            postData.put("_id", cachedUrl);
            postData.put(TYPE_KEY, "allergyAppState");
            List<Map<String, Object>> postDataList = new ArrayList<Map<String, Object>>();
            postDataList.add(postData);
            return new JSONArray(postDataList).toString();
        }else{
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put(TYPE_KEY, "allergyAppState");
            postData.put("DATA", data);
            return new JSONObject(postData).toString();
        }
    }

    /**
     * Unselected allergies are still reported, but with threshold "99" in place of their own
     * value. A selected allergy with threshold 3 gives "3"; thresholds are sent as strings.
     */
    private Map<String, Object> getServerData(WAAllergy allergy){
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", allergy.getDisplayName());
        if(allergy.isSelected()){
            data.put("threshold", ""+allergy.getThreshold());
        }else{
            data.put("threshold", ""+99);
        }
        return data;
    }

    /**
     * zipCode uses the stored zip first, then the text Current Location for a device-location
     * entry, and is left out when neither applies.
     */
    private Map<String, Object> getServerData(WALocation location){
        Map<String, Object> data = new HashMap<String, Object>();
        if(location.getZipCode() != null){
            data.put("zipCode", location.getZipCode());
        }else if(location.isCurrentLocation()){
            data.put("zipCode", "Current Location");
        }
        data.put("isPrimary", (location.isPrimary() ? "1" : "0"));
        return data;
    }

    /**
     * Collects every selected allergy, then the seasonal allergies that are not selected, then all
     * saved locations. The result is a List in update mode and a Map in add mode; getJsonString
     * picks the JSON conversion from that type.
     */
    private Object generateAllergyAppDataPayload(String cachedId, boolean isCachedUrlAvailable){
        // Get all allergy data
        List<WAAllergy> selectedAllergies = WAUserDataSQLHelper.getSelectedAllergies();
        // addAll appends to the list returned by getSelectedAllergies, so that list must be
        // mutable.
        selectedAllergies.addAll(getUnselectedAllergies(WAUserDataSQLHelper.getAllSeasonalAllergies()));

        List<Map<String, Object>> savedAllergies = new ArrayList<Map<String, Object>>();
        for (WAAllergy allergy : selectedAllergies){
            savedAllergies.add(getServerData(allergy));
        }

        List<WALocation> allLocations = WAUserDataSQLHelper.getAllLocations();
        List<Map<String, Object>> savedLocations = new ArrayList<Map<String, Object>>();
        for (WALocation location : allLocations){
            savedLocations.add(getServerData(location));
        }

        if(isCachedUrlAvailable){
            List<Map<String, Object>> postData = new ArrayList<Map<String, Object>>();
            Map<String,Object> data = new HashMap<String, Object>();
            data.put("_id", cachedId);
            data.put(TYPE_KEY, ALLERGY_DATA);
            data.put(ALLERGY_KEY, savedAllergies);
            data.put(LOCATIONS_KEY, savedLocations);
            postData.add(data);
            return postData;

        }else{
            Map<String,Object> data = new HashMap<String, Object>();
            data.put(TYPE_KEY, ALLERGY_DATA);
            data.put(ALLERGY_KEY, savedAllergies);
            data.put(LOCATIONS_KEY, savedLocations);
            return data;
        }
    }

    private List<WAAllergy> getUnselectedAllergies(List<WAAllergy> allergyList){
        List<WAAllergy> unSelectedAllergies = new ArrayList<WAAllergy>();
        for (WAAllergy allergy : allergyList){
            if(!allergy.isSelected()){
                unSelectedAllergies.add(allergy);
            }
        }
        return unSelectedAllergies;
    }

    private String getUrlForPapiX(String path){
        return ApiConstants.URL_PAPIX+path;
    }

    /**
     * Expects a body such as {"code":1,"data":"..."}, and only code 1 counts as success. A missing
     * code key or an unparsable body throws JSONException, which is logged. That case ends in
     * (false, null), as do a null response and a null body.
     */
    private Pair<Boolean, String> wasPostSuccessful(HttpResponseObject responseObject){
        if(responseObject != null){
            String data = responseObject.getResponseData();
            if(data != null){
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(data);
                    int responseCode = jsonResponse.getInt("code");
                    if(responseCode == 1){
                        return new Pair<Boolean, String>(true, jsonResponse.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return new Pair<Boolean, String>(false, null);
    }
}
