/*
 * Downloads change sets newer than a timestamp and turns them into SSSDataGroupBean objects.
 * getSSSBasedOntimeStamp builds a path-style URL and returns the raw response. getSSSDataGroupAL
 * reads its ChangeSet array, keeps the entries whose DataGroupId passes isDataGroupIdValid, and
 * fills each bean through createSSSDataGroupBeanFromJson. That method in turn extracts the
 * operation time with getDateStringFromSSSResponse.
 */
package com.beltenex.allergylib.webservices;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.SSSDataGroupBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSSServices {
    private static final String TAG = "SSSServices";

    public static HttpResponseObject getSSSBasedOntimeStamp(String cookieString, String syncHashString,
            String timeString, String appId, String appVersion) {

        // Segments are appended in a fixed order, each separated by "/": base URL, sync hash,
        // time, the literal 26, the literal mobile, app id, then app version. The arguments are
        // not encoded.
        String url = ApiConstants.URL_SSS_DOWNLOAD_TIMESTAMP + "/" + syncHashString + "/" + timeString
                + "/26"
                + "/mobile" + "/" + appId + "/" + appVersion;

        HttpResponseObject responseObj = HttpUtils.getHttpsUrlResponseWithCookies(url, cookieString);
        return responseObj;
    }

    /**
     * Any exception, including a DataGroupId that is not a number, discards everything and returns
     * null. An empty ChangeSet returns an empty list, and array elements that are not JSON objects
     * are skipped silently.
     */
    public static ArrayList<SSSDataGroupBean> getSSSDataGroupAL(HttpResponseObject httpResponseObject) {
        ArrayList<SSSDataGroupBean> changeSetList = null;
        try {
            String responseData = httpResponseObject.getResponseData();
            if (responseData == null || responseData.equalsIgnoreCase("")) {
                return null;
            }

            JSONObject responseObj = new JSONObject(responseData);

            JSONArray changeSetArray = responseObj.getJSONArray("ChangeSet");
            if (changeSetArray == null) {
                return null;
            }

            changeSetList = new ArrayList<SSSDataGroupBean>();

            if (changeSetArray.length() > 0) {
                for (int i = 0; i < changeSetArray.length(); i++) {
                    Object obj = changeSetArray.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject json = (JSONObject) obj;
                        int dataGroupId = Integer.parseInt(json.getString("DataGroupId"));
                        // The bean is built before validation, so an id that fails
                        // isDataGroupIdValid still costs a bean, which is then dropped.
                        SSSDataGroupBean sssDataGroupBeanFromJson = createSSSDataGroupBeanFromJson(json);
                        if (isDataGroupIdValid(dataGroupId)) {
                            sssDataGroupBeanFromJson.setSSSDataGroupType(dataGroupId);
                            changeSetList.add(sssDataGroupBeanFromJson);
                            Trace.d(TAG, "Successfully added bean to list");
                        } else {
                            Trace.w(TAG, "Received incompatible data type from SSS");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return changeSetList;
    }

    /**
     * Accepts 1 to 3 and 5 to 9; 4, 0, negatives and anything above 9 are rejected.
     */
    private static boolean isDataGroupIdValid(int dataGroupId) {
        boolean isValid = false;
        switch (dataGroupId) {
        case 1:
        case 2:
        case 3:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            isValid = true;
            break;

        default:
            break;
        }
        return isValid;
    }

    /**
     * A missing or mistyped field stops the filling at that point, yet the bean is still returned
     * with the fields that were set before it.
     */
    private static SSSDataGroupBean createSSSDataGroupBeanFromJson(JSONObject json) {
        SSSDataGroupBean sssDataGroupBean = new SSSDataGroupBean();
        try {
            sssDataGroupBean.setClient_id(json.getString("ClientId"));
            sssDataGroupBean.setRemote_id(json.getString("ObjectId"));
            sssDataGroupBean.setTimeStamp(getDateStringFromSSSResponse(json
                    .getString("OperationDate")));
            sssDataGroupBean.setDeleted(json.getBoolean("IsDeleted"));
        } catch (JSONException e) {
            e.printStackTrace();
            Trace.w(TAG, "Failed to create sss datagroup object from response");
        }
        return sssDataGroupBean;
    }

    /**
     * Returns the text between the first "(" and the first "-"; for example, "x(12345-0600)y"
     * gives "12345". A null or empty string gives "", as does a string lacking either character or
     * one where "-" is not at least two positions after "(".
     */
    private static String getDateStringFromSSSResponse(String str) {
        String temp = "";
        if (str == null || str.equalsIgnoreCase("")) {
            return temp;
        }

        int startStringIndex = str.indexOf("(");
        int lastStringIndex = str.indexOf("-");
        if (startStringIndex != -1 && lastStringIndex != -1) {
            if ((lastStringIndex - startStringIndex - 1) <= 0) {
                return temp;
            }
        } else {
            return temp;
        }

        temp = str.substring(str.indexOf("(") + 1, str.indexOf("-"));
        return temp;
    }

}
