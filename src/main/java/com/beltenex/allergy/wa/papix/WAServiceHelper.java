/*
 * Stores the sync state the poster needs in shared preferences and builds the request signature.
 * Object ids, success flags and the user guid each sit under their own wa_-prefixed key. They are
 * reached through the application context, so callers pass no Context. The signature is an
 * HMAC-SHA1 over text holding a timestamp and the client id, keyed by a client secret that
 * getKeyData converts from UUID text to bytes. It is Base64-encoded with the newlines removed.
 * getJsonString turns the caller's Map or List payloads into JSON text.
 */
package com.beltenex.allergy.wa.papix;

import android.app.Activity;
import android.util.Base64;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.wbmdsimullytics.callbacks.IFetchPlatformsListener;
import com.beltenex.wbmdsimullytics.platform.PlatformConfigurationManager;
import com.beltenex.wbmdsimullytics.platform.PlatformRouteDispatcher;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WAServiceHelper {

    private static final String ALLERGY_OBJECT_ID = "wa_serverAllergyObjectId";
    private static final String APP_STATE_OBJECT_ID = "wa_serverAppStateObjectId";
    private static final String SERVER_EMAIL_OBJECT_ID = "wa_serverEmailObjectId";
    private static final String ALLERGY_OBJECT_SAVED_SUCCESSFULLY_KEY = "wa_allergyObjectSavedSuccessfully";
    private static final String EMAIL_OBJECT_SAVED_SUCCESSFULLY_KEY = "wa_emailObjectSavedSuccessfully";
    private static final String USER_GUID_ID_KEY = "wa_userGuidId";
    /**
     * Sent as the client_id header and also hashed into enc_data, so both must use this same
     * value.
     */
    public static final String PAPIX_CLIENT_ID = "YOUR_PAPIX_CLIENT_ID";
    // Client secrets must be UUID strings; they are parsed into the HMAC key.
    private static final String PAPIX_CLIENT_SECRET_PROD = "00000000-0000-0000-0000-000000000001";
    private static final String PAPIX_CLIENT_SECRET_DEV01 = "00000000-0000-0000-0000-000000000002";
    private static final String PAPIX_CLIENT_SECRET_QA01 = "00000000-0000-0000-0000-000000000003";

    // Post Allergy Object Id
    public static String getAllergyObjectPostCachedData(){
        return SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(),
                ALLERGY_OBJECT_ID);
    }

    /**
     * Both flags read false until a post has set them.
     */
    public static boolean isAllergyObjectSavedSuccessfully(){
        return SharedPreferenceUtil.getBooleanFromSP(BelteNexApplication.getInstance().getApplicationContext(),
                ALLERGY_OBJECT_SAVED_SUCCESSFULLY_KEY, false);
    }

    public static boolean isEmailObjectSavedSuccessfully(){
        return SharedPreferenceUtil.getBooleanFromSP(BelteNexApplication.getInstance().getApplicationContext(),
                EMAIL_OBJECT_SAVED_SUCCESSFULLY_KEY, false);
    }

    public static void setAllergyObjectSavedSuccessfully(boolean success){
        SharedPreferenceUtil.saveBooleanInSP(BelteNexApplication.getInstance().getApplicationContext(),
                ALLERGY_OBJECT_SAVED_SUCCESSFULLY_KEY, success);
    }

    public static void setEmailObjectSavedSuccessfully(boolean success){
        SharedPreferenceUtil.saveBooleanInSP(BelteNexApplication.getInstance().getApplicationContext(),
                EMAIL_OBJECT_SAVED_SUCCESSFULLY_KEY, success);
    }

    /**
     * key is UUID text, not raw key bytes. value.getBytes() uses the platform default charset.
     */
    private static String hmacSha1(String value, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException {
        byte[] keyArray = getKeyData(key);
        String data = Base64.encodeToString(getData(keyArray, value.getBytes()), Base64.DEFAULT);
        return data;
    }

    private static byte[] getData(byte[] keyArray, byte[] msg) throws NoSuchAlgorithmException, InvalidKeyException {
        final String key = "HmacSHA1";

        SecretKeySpec signingKey = new SecretKeySpec(keyArray, key);
        Mac mac = Mac.getInstance(key);
        mac.init(signingKey);
        return mac.doFinal(msg);
    }

    /**
     * Writes the UUID as 16 big-endian bytes. On little-endian hosts it then reverses the first 4
     * bytes, the next 2 and the next 2, leaving the last 8 unchanged. Example:
     * 00112233-4455-6677-8899-aabbccddeeff becomes 33 22 11 00 55 44 77 66 88 99 aa bb cc dd ee
     * ff. On a big-endian host the bytes stay in plain order, so the key depends on native byte
     * order. UUID.fromString throws on malformed text.
     */
    private static byte[] getKeyData(String key){
        UUID uuid = UUID.fromString(key);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        byte[] binaryUUID = bb.array();

        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            byte[] reorderedBytes = new byte[16];
            reorderedBytes[0] = binaryUUID[3];
            reorderedBytes[1] = binaryUUID[2];
            reorderedBytes[2] = binaryUUID[1];
            reorderedBytes[3] = binaryUUID[0];
            reorderedBytes[4] = binaryUUID[5];
            reorderedBytes[5] = binaryUUID[4];
            reorderedBytes[6] = binaryUUID[7];
            reorderedBytes[7] = binaryUUID[6];
            for (int i=8; i<16; i++) {
                reorderedBytes[i] = binaryUUID[i];
            }
            return reorderedBytes;
        } else {
            return binaryUUID;
        }
    }

    /**
     * Seconds since the epoch, less 30: 100,500 ms gives 100 s, returned as 70. The same value is
     * hashed and sent in the timestamp header.
     */
    public static long getTimestamp(){
        return (System.currentTimeMillis()/1000) -30;
    }

    /**
     * An environment value of 0 selects the production secret; any other value selects DEV01.
     */
    private static String getPapiXClientSecret(){
        return ApiConstants.STATE_CURRENT_ENV == 0 ?
                PAPIX_CLIENT_SECRET_PROD : PAPIX_CLIENT_SECRET_DEV01;
    }

    /**
     * The hashed text is literal, not quoted JSON: timestamp 70 with client id C gives
     * {timestamp:70,client_id:C}. Base64.DEFAULT ends its output with a newline, so newlines are
     * removed; the 20-byte SHA-1 digest encodes to 28 characters. Null is returned after a caught
     * crypto exception.
     */
    public static String generateHashKeyWithTimeStamp(long timestamp, String clientId){
        String strUnEncryptedHashData = "{timestamp:"+timestamp+",client_id:"+clientId+"}";
        String papixClientSecret = getPapiXClientSecret();
        try {
            String encodedData =  hmacSha1(strUnEncryptedHashData, papixClientSecret);
            if(encodedData.contains("\n")){
                return encodedData.replace("\n", "");
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String generateUserGuid(){
        return UUID.randomUUID().toString();
    }

    public static String getUserGuid(){
        return SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(), USER_GUID_ID_KEY);
    }

    /**
     * The guid is stored before the platform fetch, so getUserGuid returns it at once. The id is
     * routed only when onPlatformsFetched is called back.
     */
    public static void saveUserGuid(final String id, final Activity activity){
        SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(), USER_GUID_ID_KEY, id);
        PlatformConfigurationManager.getInstance().fetchPlatforms(activity, new IFetchPlatformsListener(){
            @Override
            public void onPlatformsFetched(List<String> filteredUrlPlatforms) {
                PlatformRouteDispatcher dispatcher = new PlatformRouteDispatcher(activity);
                dispatcher.routeUserId(id);
            }
        });
    }

    /**
     * Stores the data string from a successful add; once it is present, later allergy posts take
     * the update path.
     */
    public static void saveServerAllergyPostResponse(String url){
        SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(), ALLERGY_OBJECT_ID, url);
    }

    // App State
    public static String getAppStatePostCachedData(){
        return SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(),
                APP_STATE_OBJECT_ID);
    }

    /**
     * Overwritten after every successful app-state post, whether add or update.
     */
    public static void saveAppStateResponse(String response){
        SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(), APP_STATE_OBJECT_ID, response);
    }

    public static void saveServerEmailPostResponse(String response){
        SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(), SERVER_EMAIL_OBJECT_ID, response);
    }


    /**
     * A List becomes a JSON array and a Map becomes a JSON object, each converted recursively. Any
     * other type, including null, gives null, and postAllergyData then skips the post.
     */
    public static String getJsonString(Object data){
        if(data instanceof List){
            return JsonUtils.getJsonRecursiveArray((List) data, true).toString();
        }else if (data instanceof Map){
            return JsonUtils.getRecursionJsonObject((Map) data, true).toString();
        }else{
            return null;
        }
    }
}
