/*
 * Posts a caller-supplied body and content type to a caller-supplied URL with cookies, and hands
 * back the response only when it succeeded with content.
 */
package com.beltenex.allergylib.webservices;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

public class PushNotificationServices {
    private static String TAG = "PushNotificationServices";

    public static HttpResponseObject linkOrUnlinkUserToCurrentXid(String serviceURl,
            String cookieString, String param, String contentType) {
        HttpResponseObject responseObj = HttpUtils.postHttpsUrlResponseWithCookies(serviceURl,
                cookieString, param, contentType);

        Trace.d(TAG, "responseObj::" + responseObj);

        // A non-200 status, a null body or a whitespace-only body each yield null, so callers can
        // treat null as failure without inspecting the response.
        if (responseObj != null && responseObj.getResponseCode() == 200
                && responseObj.getResponseData() != null
                && !responseObj.getResponseData().trim().equals("")) {
            return responseObj;
        }

        return null;
    }

}
