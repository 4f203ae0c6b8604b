/*
 * Runs in the background to page through a search endpoint by cursor mark, starting from "*". Each
 * page's data.cms item ids are added to the shared ids list, and once paging ends normally every
 * collected id is logged. recursiveMethod fetches a page through callUrl and postData, asks
 * parseResponse for the next cursor, and calls itself until that cursor is null. Paging stops on a
 * null response, an empty body, a parse failure or an empty cms array.
 */
package com.beltenex.allergy.allergy101;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.image.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolrApiTest extends AsyncTask<Void, Void, Void> {

    /**
     * Collects ids across every page; it is filled and read only on the background thread.
     */
    List<String> ids = new ArrayList<String>();

    @Override
    protected Void doInBackground(Void... params) {

        // "*" is the starting cursor mark; each later call passes the nextCursorMark from the page
        // before.
        recursiveMethod("*");

        return null;
    }

    private void recursiveMethod(String cursorMarker) {

        // callUrl passes the cursor mark, not a URL, straight through to postData.
        HttpResponseObject response = callUrl(cursorMarker);

        // A null response ends paging without logging the ids gathered so far.
        if (response != null) {
            //parse response here
            Trace.e("NICK", "Parse the response!");
            String cursorMark = parseResponse(response.getResponseData());

            if (cursorMark != null) {

                // Each page adds one nested call, so 50 pages means 50 frames deep before the ids
                // are logged.
                recursiveMethod(cursorMark);
            } else {
                //we're done
                for (int i = 0; i < ids.size(); i++) {

                    Log.e("NICK", "ID IS " + ids.get(i));
                }
            }


        }
    }

    private String parseResponse(String response) {

        String nextCursorMark = null;
        if (response == null || response.equalsIgnoreCase("")) {
            Trace.e("NICK", "RESPONSE WAS EMPTY!");
            return null;
        }else{
            try{
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = (JSONObject)jsonObject.get("data");
                // A missing data or nextCursorMark field, or a non-string cursor, throws and lands
                // in the catch, which returns null and stops paging.
                nextCursorMark = (String)data.get("nextCursorMark");
                JSONArray cmsArray = (JSONArray)data.getJSONArray("cms");

                //now iterate through and get the ids
                if(cmsArray.length() > 0){

                    for(int i = 0; i < cmsArray.length(); i++){

                        JSONObject object = cmsArray.getJSONObject(i);
                        String id = object.getString("id");
                        ids.add(id);
                    }

                }else{
                    // An empty cms page forces null even if the server sent a cursor, which ends
                    // the loop.
                    nextCursorMark = null;
                }

            }catch (Exception e){
                Trace.e("NICK", "FAILED TO PARSE RESPONSE!");
                nextCursorMark = null;
            }
        }

        return nextCursorMark;
    }

    private HttpResponseObject callUrl(String url) {
        return postData(url);
    }

    private HttpResponseObject postData(String cursorMark) {
        HttpResponseObject response = null;

        // The cursor is URL encoded before it is appended to the query string.
        String urlCallString = "https://search-service.example/search/2/api/tc_content_by_channel?q=1115&date=2018-07-04T19:44:59.224Z&cursorMark=" + Uri.encode(cursorMark);

        // The built URL goes through ApiConstants.localUrl before the request is made.
        response = HttpUtils.getHttpsUrlResponseWithCookies(ApiConstants.localUrl(urlCallString), "");

        return response;
    }
}
