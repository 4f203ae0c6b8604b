/*
 * Sends a newsletter subscription request for one email address on a RunInBackgroundTask and acts
 * on the reply. On a success code it shows a confirmation dialog and records tracking events. It
 * also marks the registration in shared preferences, stores the address encrypted with
 * AES256Cipher, and resets the WAServiceHelper saved flag. Both outcomes send the same broadcast,
 * so receivers tell them apart by other state, such as the saved preference. The dialogs cast the
 * context to AppCompatActivity and to OnDialogFragmentClickListener, so callers must pass an
 * activity that is both.
 */
package com.beltenex.allergy.wa.newsletter;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AES256Cipher;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.RunInBackgroundTask;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes an email address to the newsletter and reports the result through dialogs and the
 * "com.beltenex.allergy.NEWSLETTER" broadcast.
 */
public class WANewsletterManager implements OnDialogFragmentClickListener {

    /**
     * Reply codes in "d.code" that count as success; 3 also triggers the extra new-user tracking
     * event.
     */
    private static final int EXISTING_USER = 1;
    private static final int NEW_USER = 3;

    public static void registerEmail(final Context context, final String email) {
        RunInBackgroundTask regEmailAsync = new RunInBackgroundTask(new Runnable() {
            @Override
            public void run() {
                // A null response, a non-200 status, a missing body, a JSON error, or any other
                // code falls through to the failure handling after the try block.
                HttpResponseObject responseObject = registerEmailWithPost(email);
                if (responseObject != null && responseObject.getResponseCode() == 200) {
                    String responseData = responseObject.getResponseData();
                    if (responseData != null) {
                        try {
                            JSONObject resp = new JSONObject(responseData);
                            JSONObject eventJSON = (JSONObject) resp.get("d");
                            if (eventJSON != null) {
                                Object code = eventJSON.get("code");
                                // The code is cast to Integer, so the reply must carry it as a
                                // JSON integer.
                                if (((Integer) code).intValue() == EXISTING_USER || ((Integer) code).intValue() == NEW_USER) {
                                    showSuccessAlertForEmail(email, context);
                                    //Omniture tracking
                                    Tracking.getInstance(context).OmnitureTrackingAdHocWithModule("nl-single");
                                    if (((Integer) code).intValue() == NEW_USER) {
                                        //Omniture tracking - for new user
                                        Tracking.getInstance(context).OmnitureTrackingAdHocWithModule("reg-sucess");
                                    }
                                    SharedPreferenceUtil.saveBooleanInSP(context, "did_register_newletter", true);

                                    Intent i = new Intent("com.beltenex.allergy.NEWSLETTER");
                                    context.sendBroadcast(i);

                                    // The preference holds only the encrypted form of the address.
                                    String encryptedEmail = AES256Cipher.symmetricEncrypt(email);
                                    SharedPreferenceUtil.saveStringInSP(context, "SHAREDPREFEMAIL", encryptedEmail);

                                    WAServiceHelper.setEmailObjectSavedSuccessfully(false);

                                    // Returning here keeps the failure dialog and the second
                                    // broadcast below from running after a success.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                showFailureAlert(context);
                Intent i = new Intent("com.beltenex.allergy.NEWSLETTER");
                context.sendBroadcast(i);
            }
        });

        regEmailAsync.execute();
    }

    private static HttpResponseObject registerEmailWithPost(String email) {
        // Null, empty or whitespace-only addresses skip the request and return null, which
        // registerEmail treats as a failure.
        if (email != null && !email.trim().equalsIgnoreCase("")) {
            String encodedEmail;
            try {
                // Encoding keeps characters such as "+" and "@" from breaking the query string; if
                // UTF-8 were unavailable, the raw address would be used.
                encodedEmail = URLEncoder.encode(email, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedEmail = email;
            }
            String url = getUrl("/api/reg/regapi.svc/jsonp/subscribe?email=" + encodedEmail + "&nls=" + "11" + "&privacy_policy_accept=1");
            return HttpUtils.getHttpsUrlResponseWithCookies(url, null);
        } else return null;
    }

    private static String getUrl(String path) {
        return ApiConstants.URL_NEWSLETTER_REG + path;
    }
    private static void showSuccessAlertForEmail(String email, Context context) {

        BelteNexDialogFragment dialog =
                new BelteNexDialogFragment(
                        context.getString(R.string.success_text),
                        context.getString(R.string.newsletter_thank_you) + " " + email + " " +
                                context.getString(R.string.newsletter_confirmation),
                        "OK",
                        null,
                        704);

        dialog.setClickListener((OnDialogFragmentClickListener) context);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog_newsletter_reg_success");
    }

    private static void showFailureAlert(Context context) {

        BelteNexDialogFragment dialog =
                new BelteNexDialogFragment(
                        context.getString(R.string.error),
                        context.getString(R.string.newsletter_failure),
                        "OK",
                        null,
                        705);

        dialog.setClickListener((OnDialogFragmentClickListener) context);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog_newsletter_reg_failure");
    }


    /**
     * These callbacks do nothing; the dialogs register the hosting context as their click listener
     * instead of this class.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }
}
