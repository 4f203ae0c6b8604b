/*
 * Turns search text into medicine suggestions. getDrugsWhichMatchText builds an
 * environment-specific lookup URL through getURL and posts to it. It then maps the references of
 * the first type in the JSON reply to MedicineObjectBean objects.
 */
package com.beltenex.allergylib.webservices;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.MedicineObjectBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description makes drug services based on text user types and generates a category data for our autocomplete text view
 * 
 */
public class SearchDrugServices {

    private static final String TAG = "SearchDrugServices";

    /**
     * Never returns null. A missing response, an empty body, an empty types array or a JSON error
     * each yield the list as built so far, often empty. The search text is concatenated into the
     * URL as it is.
     */
    public static ArrayList<MedicineObjectBean> getDrugsWhichMatchText(String searchText) {

        String searchUrl = getURL(searchText);
        ArrayList<MedicineObjectBean> searchedMedicineAList = new ArrayList<MedicineObjectBean>();

        try {

            // The request carries an empty cookie string. Its body is the URL text itself, rebuilt
            // from its UTF-8 bytes with the platform default charset.
            HttpResponseObject responseObj = HttpUtils.postHttpsUrlResponseWithCookies(
                    searchUrl, "", new String(searchUrl.getBytes("UTF-8")), "text/xml");

            if (responseObj != null && responseObj.getResponseData() != null) {
                Trace.d(TAG, responseObj.getResponseData());

                String responseData = responseObj.getResponseData();
                if (responseData == null || responseData.equalsIgnoreCase("")) {
                    return searchedMedicineAList;
                }

                JSONObject jObject = new JSONObject(responseData);
                JSONArray jsonArray = jObject.getJSONArray("types");

                if (jsonArray.length() < 1) {
                    return searchedMedicineAList;
                }

                // Only the first element of types is read; references in later elements are
                // ignored.
                JSONArray jsonReferenceArray = jsonArray.getJSONObject(0).getJSONArray("references");
                for (int i = 0; i < jsonReferenceArray.length(); i++) {
                    JSONObject services = jsonReferenceArray.getJSONObject(i);
                    MedicineObjectBean bean = new MedicineObjectBean();
                    // getString throws on a missing text or id, which ends the loop through the
                    // JSONException handler and keeps only the beans added before it.
                    bean.setmMedicineName(services.getString("text"));
                    bean.setmMedicineID(services.getString("id"));
                    if ( bean.getmMedicineName() != null) {
                        Trace.d(TAG, bean.getmMedicineName());
                        searchedMedicineAList.add(bean);
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchedMedicineAList;
    }

    /**
     * STATE_CURRENT_ENV 2 selects the QA host, 1 and 3 the performance host, and any other value
     * the production host. The default label matches only unlisted values, whatever its position
     * in the switch. All three URLs share the same query string, and the result is passed through
     * ApiConstants.localUrl before it is returned.
     */
    public static String getURL(String medicineSearchString) {
        String searchUrl = null;
        switch (ApiConstants.STATE_CURRENT_ENV) {
        default:
            /* this is for Production */
            searchUrl = "https://www.drugsearch.example/api/qrl/LookupService.ashx?sz=50&s=4&format=json&metadata=generic_name&q="
                    + medicineSearchString;
            break;
        case 2:
            /* this is for qa server */
            searchUrl = "http://www.qa00.drugsearch.example/api/qrl/LookupService.ashx?sz=50&s=4&format=json&metadata=generic_name&q="
                    + medicineSearchString;
            break;
        case 1:
        case 3:
            /* this is for performance server */
            searchUrl = "http://www.perf.drugsearch.example/api/qrl/LookupService.ashx?sz=50&s=4&format=json&metadata=generic_name&q="
                    + medicineSearchString;
            break;
        }
        return ApiConstants.localUrl(searchUrl);
    }
}
