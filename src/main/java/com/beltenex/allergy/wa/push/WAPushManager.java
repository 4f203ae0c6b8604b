/*
 * Registers a push identifier with a backend for each messaging platform the device reports.
 * registerXID stores the identifier in shared preferences and fetches the platform list on a
 * background task. The fetch listener starts a second background task, which posts once per
 * platform and then asks for per-platform user configs that are only logged. Each post carries a
 * stored or newly generated user guid, a JSON body holding today's 06:30 schedule as an MS JSON
 * date, and timestamp-hashed headers. A 200 response whose JSON "code" is the integer 1 sets a
 * stored flag that marks registration as done.
 */
package com.beltenex.allergy.wa.push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.util.RunInBackgroundTask;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.image.Trace;
import com.beltenex.wbmdsimullytics.callbacks.IFetchPlatformsListener;
import com.beltenex.wbmdsimullytics.callbacks.IPlatformConfigurationListener;
import com.beltenex.wbmdsimullytics.model.PlatformUserConfig;
import com.beltenex.wbmdsimullytics.platform.PlatformConfigurationManager;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPushManager {

    /**
     * Returns at once because all network work runs on background tasks. A null xid does nothing,
     * not even the store, while a new non-null xid overwrites the saved one.
     */
    public static void registerXID(final Activity activity, final String xid) {
        if(xid != null) {
            SharedPreferenceUtil.saveStringInSP(activity, "com.beltenex.allergy.xid", xid);
            new RunInBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    PlatformConfigurationManager.getInstance().fetchPlatforms(activity, new IFetchPlatformsListener() {
                        @Override
                        public void onPlatformsFetched(final List<String> platforms) {
                            // The per-platform posts run on their own background task rather than
                            // inline in the fetch callback.
                            new RunInBackgroundTask(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list skips both the posts and the config request. An
                                    // empty list sends no posts but still requests configs.
                                    if(platforms != null) {
                                        // Platforms are posted in list order, one blocking request
                                        // after another, and a failed platform does not stop the
                                        // rest.
                                        for(String platform : platforms) {
                                            registerXIDWithPostAndPlatform(xid, activity, platform);
                                        }

                                        // Nothing from the received configs is stored; each one
                                        // only produces a log line with its name and user id.
                                        PlatformConfigurationManager.getInstance().getUserConfigs(activity, platforms, new IPlatformConfigurationListener() {
                                            @Override
                                            public void onPlatformConfigurationReceived(PlatformUserConfig platformUserConfig) {
                                                Trace.i("WAPushManager", "Platform: " + platformUserConfig.getName() + " - Id: " + platformUserConfig.getUserId());
                                            }
                                        });
                                    }
                                }
                            }).execute();
                        }
                    });
                }
            }).execute();
        }
    }

    /**
     * Leaves the registration flag as it was for a null response, any status other than 200, null
     * data or unparsable JSON.
     */
    private static void registerXIDWithPostAndPlatform(final String xid, Activity activity, String platform) {
        HttpResponseObject httpResponseObject = registerXIDWithPost(xid, activity, platform);
        if(httpResponseObject != null && httpResponseObject.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String responseData = httpResponseObject.getResponseData();
            if(responseData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // get throws JSONException when "code" is missing, which the catch absorbs. A
                    // code sent as the string "1" or as 1.0 fails the Integer check and is
                    // ignored.
                    Object statusObj = jsonObject.get("code");
                    if(statusObj instanceof Integer) {
                        int status = ((Integer) statusObj).intValue();
                        if(status == 1) {
                            // All platforms share this one flag, so a single successful platform
                            // is enough to set it.
                            SharedPreferenceUtil.saveBooleanInSP(activity, "did_register_push2", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when getUrl knows no URL for the platform, so no request is sent. Otherwise it
     * returns whatever the HTTP helper yields.
     */
    private static HttpResponseObject registerXIDWithPost(final String xid, Activity activity, String platform) {
        String userGuid = WAServiceHelper.getUserGuid();
        if(userGuid == null) {
            // No saved guid yet: generate a local one and store it.
            userGuid = WAServiceHelper.generateUserGuid();
            WAServiceHelper.saveUserGuid(userGuid, activity);
        }

        dateToMSJSONDate(DateUtil.getDateWithHourOffset(new Date(), 1));

        String gmtSchedule = getGMTSchedule();
        Map<String, String> postData = new HashMap<>();
        postData.put("timeAndLocalTimeZone", gmtSchedule);
        postData.put("meta", "");
        postData.put("deviceId", userGuid);
        postData.put("messageDef", "push_allergy_new");
        String postDataJson = WAServiceHelper.getJsonString(postData);

        // getUrl appends this query to the platform's base URL, so a guid "abc" gives base +
        // "?userid=abc".
        String sParams = "?userid=" + userGuid;
        // The same timestamp feeds both the hash and the timestamp header, so the two headers stay
        // consistent with each other.
        long timestamp = WAServiceHelper.getTimestamp();
        String hashKey = WAServiceHelper.generateHashKeyWithTimeStamp(timestamp, "YOUR_PUSH_CLIENT_KEY");

        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        params.put("enc_data", hashKey);
        params.put("timestamp", "" + timestamp);
        params.put("client_id", "YOUR_PUSH_CLIENT_KEY");

        String sURL = getUrl(sParams, platform);
        // An unknown platform makes getUrl return "", and this check turns that into a null
        // result.
        if(sURL != null && !sURL.equalsIgnoreCase("")) {
            HttpResponseObject httpResponseObject = HttpUtils.postHttpsUrlResponseWithCookies(sURL, null, postDataJson, "application/json", params);
            return httpResponseObject;
        }
        return null;
    }


    /**
     * Opens a chooser with a plain-text email listing the URL, body and headers, or shows a short
     * toast if no app can handle it. Headers are joined as "key:value ," in HashMap iteration
     * order, with a trailing separator.
     */
    private static void sendEmailWithData(final Context context, final String url, final String body, final Map<String, String> headers) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "post data");
        String emailBody = "URL is " + url + " and body is " + body + " and headers are ";
        for(String key : headers.keySet()) {
            emailBody += (key + ":" + headers.get(key) + " ,");
        }
        email.putExtra(Intent.EXTRA_TEXT, emailBody);

        try {
            context.startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    // Today at 06:30 local time, as an MS JSON date with the device's local offset.
    private static String getGMTSchedule() {
        String result = "";
        try {
            // Formatting the current time with a literal 06:30:00 and parsing it back gives
            // today's 06:30 in the default zone. If parsing fails, result stays "".
            String todayDate = new SimpleDateFormat("yyyy-MM-dd'T'06:30:00", Locale.getDefault()).format(Calendar.getInstance().getTime());
            Date dateWithChattime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(todayDate);
            Calendar c = Calendar.getInstance();
            c.setTime(dateWithChattime);
            // The offset suffix is appended as text and does not change the millisecond value,
            // which stays the local 06:30 instant.
            result = dateToMSJSONDate(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * platform must be non-null, and matching ignores case. An unrecognised name returns ""
     * without appending the parameters.
     */
    private static String getUrl(String parameters, String platform) {
        String sURL = "";
        if(platform.equalsIgnoreCase("Firebase")) {
            sURL = ApiConstants.URL_FIREBASE_PUSH;
        } else if(platform.equalsIgnoreCase("Braze")) {
            sURL = ApiConstants.URL_APPBOY_PUSH;
        } else {
            return "";
        }

        return sURL + parameters;
    }

    /**
     * Builds "/Date(<millis><offset>)/", where the offset comes from pattern "Z" in the default
     * zone at that instant, so it follows daylight saving. For example, millis 1000 in a UTC+02:00
     * zone gives "/Date(1000+0200)/".
     */
    private static String dateToMSJSONDate(Date date) {
        DateFormat format = new SimpleDateFormat("Z", Locale.getDefault());

        TimeZone t = TimeZone.getDefault();

        format.setTimeZone(t);
        String timezone = format.format(date);
        return "/Date(" + date.getTime() + timezone + ")/";
    }

}
