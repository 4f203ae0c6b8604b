/*
 * Fetches the signed-in user's personas as JSON, turns each entry into a PersonaBean, and posts a
 * single persona back to the add or update endpoint. Reading is split in two:
 * getUserAndPersonasHtppRespObj does the GET with the caller's cookie string, and
 * parseUserAndPersonas converts the response, so a caller can check the response before parsing
 * it. addOrUpdatePersonaWebService builds a flat field map and wraps it in a one-element JSON
 * array whose shape depends on isForUpdate. Dates of birth travel as separate month, day and year
 * strings, which the two private date helpers join or split through the MM/dd/yyyy pattern.
 */
package com.beltenex.allergylib.webservices;

import android.content.Context;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.PersonaBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonaServices {
    private static final String TAG = "PersonaPAPIAndSSSServices";
    private static final int DEFAULT_GENDER = 0;

    /**
     * Returns the raw response without checking its status code; parsing is left to
     * parseUserAndPersonas.
     */
    public static HttpResponseObject getUserAndPersonasHtppRespObj(String cookieString) {
        String url = ApiConstants.URL_GET_USER_PERSONA;
        HttpResponseObject hrObj = HttpUtils.getHttpsUrlResponseWithCookies(url, cookieString);
        return hrObj;
    }

    /**
     * Returns null for an empty or null body. On a JSONException it returns the list built so far:
     * null if the failure comes before the list is created, and possibly partial if it comes
     * inside the loop. A null hrObj is not guarded here.
     */
    public static ArrayList<PersonaBean> parseUserAndPersonas(HttpResponseObject hrObj) {
        ArrayList<PersonaBean> personaBeanAL = null;
        try {

            String responseData = hrObj.getResponseData();
            if (responseData == null || responseData.equalsIgnoreCase("")) {
                return null;
            }

            JSONObject dataResponseObj = new JSONObject(responseData).getJSONObject("data");

            if (dataResponseObj == null) {
                return null;
            }

            JSONArray personaListResponseArray = dataResponseObj.getJSONArray("persons");
            if (personaListResponseArray == null) {
                return null;
            }

            personaBeanAL = new ArrayList<PersonaBean>();

            // user info
            String userScreenName = JsonUtils.getStringValue(dataResponseObj, "screenName");
            String userId = JsonUtils.getStringValue(dataResponseObj, "userId");

            // personas info
            for (int index = 0; index < personaListResponseArray.length(); index++) {

                PersonaBean personaBean = new PersonaBean();

                // A non-object array element makes this cast throw ClassCastException, which the
                // JSONException handler below does not catch.
                JSONObject tempObject = (JSONObject) personaListResponseArray.get(index);
                personaBean.setEmail(JsonUtils.getStringValue(tempObject, "emailAddressField"));
                personaBean.setRelationship(JsonUtils.getIntValue(tempObject, "relationshipField"));
                // Only a persona whose relationship is 12 receives the top-level userId and
                // screenName read from the data object; every other persona leaves them unset.
                if (personaBean.getRelationship() == 12) {
                    personaBean.setUserID(userId);
                    personaBean.setScreenName(userScreenName);
                    personaBean.setRelationship(12);
                }
                // genderField falls back to DEFAULT_GENDER (0) when JsonUtils cannot supply it.
                personaBean.setGender(JsonUtils.getIntValue(tempObject, "genderField", DEFAULT_GENDER));
                personaBean.setPhotoUrl(JsonUtils.getStringValue(tempObject, "photoField"));
                personaBean.setLastName(JsonUtils.getStringValue(tempObject, "lastNameField"));
                personaBean.setPersonaID(JsonUtils.getStringValue(tempObject, "personIdField"));
                personaBean.setFirstName(JsonUtils.getStringValue(tempObject, "firstNameField"));

                // getJSONObject throws when addressField is absent or not an object, which ends
                // the whole loop through the catch below.
                JSONObject addressFieldObj = tempObject.getJSONObject("addressField");
                personaBean.setZip(JsonUtils.getStringValue(addressFieldObj, "zipField"));

                // create dob:
                String dobDateStr = JsonUtils.getStringValue(tempObject, "yOBField", "");
                String dobMonthStr = JsonUtils.getStringValue(tempObject, "mOBField", "");
                String dobDayStr = JsonUtils.getStringValue(tempObject, "dOBField", "");
                // The fields are joined month/day/year to match getDate's pattern. For example,
                // mOB "3", dOB "7" and yOB "1990" give "3/7/1990", which parses as 7 March 1990.
                // If all three are missing the string is "//", which fails to parse.
                String dobStr = dobMonthStr + "/" + dobDayStr + "/" + dobDateStr;
                Trace.d(TAG, "Inserting " + dobStr + " as date");
                // A null result leaves the bean's dob unset rather than storing null.
                Date dob = getDate(dobStr);
                if (dob != null) {
                    personaBean.setDob(dob);
                }
                personaBeanAL.add(personaBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Trace.w(TAG, "Failed to parse response received wehn getting user and persona info");
        }
        return personaBeanAL;

    }

    /**
     * Returns null when parsing fails, and the failure is only logged. A new formatter is made on
     * each call, so no SimpleDateFormat instance is shared between threads.
     */
    private static Date getDate(String date) {
        Date temp = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            temp = formatter.parse(date);
        } catch (Exception e) {
            Trace.e(TAG, "Failed to parse dob for user");
        }
        return temp;
    }

    /**
     * Fields the bean does not carry (photo, suffix, address, prefix, middle name, email, extra
     * details) are sent as empty strings, and permissionToMarket as "0". Returns null when the
     * JSON array cannot be built; otherwise it returns whatever HttpUtils gives back, unchecked.
     */
    public static HttpResponseObject addOrUpdatePersonaWebService(Context context,
            PersonaBean personaBean, boolean isForUpdate, String cookieString) {
        HttpResponseObject responseObj = null;
        HashMap<String, Object> personaMap = new HashMap<String, Object>();
        personaMap.put("photoField", "");
        personaMap.put("genderField", personaBean.getGender());
        personaMap.put("suffixField", "");

        // splitDobDate returns null for a null dob, which is sent as empty date fields.
        String[] dobDateSplitString = splitDobDate(personaBean.getDob());
        if (dobDateSplitString == null) {
            dobDateSplitString = new String[] {"", "", ""};
        }
        // The indexes follow MM/dd/yyyy. For example, a dob of 7 March 1990 formats to
        // "03/07/1990" and splits into ["03","07","1990"], so index 2 is the year, 0 the month and
        // 1 the day.
        personaMap.put("yOBField", dobDateSplitString[2]);
        personaMap.put("mOBField", dobDateSplitString[0]);
        personaMap.put("dOBField", dobDateSplitString[1]);

        personaMap.put("permissionToMarketField", "0");

        personaMap.put("addressField", "");
        personaMap.put("prefixField", "");
        personaMap.put("middleNameField", "");

        personaMap.put("relationshipField", Integer.valueOf(personaBean.getRelationship())
                .toString());

        personaMap.put("emailAddressField", "");
        personaMap.put("firstNameField", personaBean.getFirstName());

        if (personaBean.getScreenName() != null && !personaBean.getScreenName().equalsIgnoreCase("")) {
            // this is only for 'Me person'
            personaMap.put("screenNameField", personaBean.getScreenName());
        }

        // A null or whitespace-only last name is sent as an empty string instead of null.
        if (personaBean.getLastName() == null || personaBean.getLastName().trim().equalsIgnoreCase("")) {
            personaMap.put("lastNameField", "");
        } else {
            personaMap.put("lastNameField", personaBean.getLastName());
        }
        personaMap.put("extraDetailsField", "");

        // update json will be different
        List searchListMap = new ArrayList();
        // An update nests the field map as a JSON object under personDataField, next to
        // personIdField; an add sends the field map itself. Either way the body is a JSON array
        // with exactly one element.
        if (isForUpdate) {
            HashMap<String, Object> personaMapForUpdate = new HashMap<String, Object>();
            personaMapForUpdate.put("personDataField", JsonUtils.getJsonObject(personaMap, false));
            personaMapForUpdate.put("personIdField", personaBean.getPersonaID());
            searchListMap.add(personaMapForUpdate);
        } else {
            searchListMap.add(personaMap);
        }

        JSONArray jsonArray = JsonUtils.getJsonArray(searchListMap, false);
        Trace.d(TAG, "update::" + isForUpdate + "::jsonArray::" + jsonArray);

        // The update and add paths differ only in the endpoint URL.
        if (isForUpdate) {
            if (jsonArray != null) {
                responseObj = HttpUtils.postHttpsUrlResponseWithCookies(ApiConstants.URL_PAPI_UPDATE_DEPENDENT,
                        cookieString, jsonArray.toString(), "application/json");
            }
        } else {
            if (jsonArray != null) {
                responseObj = HttpUtils.postHttpsUrlResponseWithCookies(ApiConstants.URL_PAPI_ADD_DEPENDENT,
                        cookieString, jsonArray.toString(), "application/json");
            }
        }
        Trace.d(TAG, "addOrUpdatePersonaWebService()::responseObj::" + responseObj);

        return responseObj;

    }

    /**
     * Returns null for a null dob or a formatting failure; the caller then substitutes three empty
     * strings.
     */
    private static String[] splitDobDate(Date dob) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        String[] temp = null;
        if (dob != null) {
            try {
                temp = formatter.format(dob).split("/");
            } catch (Exception e) {
                Trace.e(TAG, "Failed to parse date");
            }
        }
        return temp;
    }

}
