/*
 * Fetches the grid JSON for one map tile and turns its "data" entries into a map from upper-cased
 * county name to WACountyAllergyLevel. It then asks WALocationManager for the county of the given
 * center point and picks the matching entry. The download, parsing and county lookup all run in
 * doInBackground, off the main thread. onPostExecute passes the result to the listener on the main
 * thread, or null when any step finds nothing. Each lookup needs its own task started with
 * execute(), since an AsyncTask runs only once.
 */
package com.beltenex.allergy.wa.network.allergy_map;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WACountyAllergyLevel;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllergyTileAllergyLevelTask extends AsyncTask<Void, Void, WACountyAllergyLevel> {

    /**
     * Tile base path, passed through ApiConstants.localUrl before the zoom/x/y path is appended.
     */
    public static final String BASE_URL = "https://a.tiles.mapbox.com/v3/beltenex.us_county_allergy/";

    /**
     * Receives the matched level, or null, on the main thread.
     */
    public interface GetAllergyTileAllergyLevelTaskLevel {
        void onCountyMappingResult(WACountyAllergyLevel level);
    }

    private Point tileXY;
    private int zoomLevel;
    private Context context;
    private ILatLng latlong;
    private GetAllergyTileAllergyLevelTaskLevel listener;

    public GetAllergyTileAllergyLevelTask(Context context, ILatLng centerLatLong, Point tileXY, int zoomLevel, GetAllergyTileAllergyLevelTaskLevel listener) {
        this.tileXY = tileXY;
        this.zoomLevel = zoomLevel;
        this.context = context;
        this.latlong = centerLatLong;
        this.listener = listener;
    }

    @Override
    protected WACountyAllergyLevel doInBackground(Void... voids) {
        // For zoom 7 and tile (35, 48) the request path ends in "7/35/48.grid.json". A failed or
        // non-200 response gives an empty map rather than null, so the size check below is enough.
        Map<String, WACountyAllergyLevel> countyLevels = extractCountyToLevel(HttpUtils.getHttpsUrlResponseWithCookies(ApiConstants.localUrl(BASE_URL) + this.zoomLevel + "/" + tileXY.x + "/" + tileXY.y + ".grid.json", null));
        if (countyLevels.size() > 0) {
            // The county is looked up only when the tile held at least one county entry; a null
            // county also ends in a null result.
            String currentCounty = WALocationManager.getInstance().getCountyCallingThread(context, latlong);
            if (currentCounty != null) {
                WACountyAllergyLevel matchedLevel = findMatchInMap(countyLevels, currentCounty.toUpperCase());
                if (matchedLevel != null) {
                    return matchedLevel;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first entry, in HashMap iteration order, whose key contains the county name or
     * is contained in it, so "COOK COUNTY" and "COOK" match each other. When several keys qualify,
     * which one wins is not fixed. The caller upper-cases both sides.
     */
    private WACountyAllergyLevel findMatchInMap(Map<String, WACountyAllergyLevel> countyLevels, String currentCounty) {
        for(Map.Entry<String, WACountyAllergyLevel> entry : countyLevels.entrySet()) {
            if (entry.getKey().contains(currentCounty) || currentCounty.contains(entry.getKey())) return entry.getValue();
        }

        return null;
    }

    @Override
    protected void onPostExecute(WACountyAllergyLevel level) {
        super.onPostExecute(level);
        if (listener != null) listener.onCountyMappingResult(level);
    }

    /**
     * Keeps only "data" values that are JSON objects and reads LEVEL, NAME and STATEABB from each.
     * Keys are the upper-cased NAME, so two same-named counties in different states leave only the
     * last one read. A JSONException stops the loop but keeps the entries already added.
     */
    private Map<String, WACountyAllergyLevel> extractCountyToLevel(HttpResponseObject responseObject) {
        Map<String, WACountyAllergyLevel> countyToLevel = new HashMap<>();
        if (responseObject != null && responseObject.getResponseCode() == 200) {
            String strippedResponse = responseObject.getResponseData();
            if (strippedResponse != null) {
                strippedResponse = stripResponse(strippedResponse);
                try {
                    JSONObject responseJSON = new JSONObject(strippedResponse);
                    JSONObject dataJSON = (JSONObject) responseJSON.get("data");
                    Iterator<String> dataKeys = dataJSON.keys();
                    while (dataKeys.hasNext()) {
                        String key = dataKeys.next();
                        if (dataJSON.get(key) instanceof JSONObject) {
                            JSONObject obj = (JSONObject) dataJSON.get(key);
                            int level = obj.getInt("LEVEL");
                            String name = obj.getString("NAME");
                            String state = obj.getString("STATEABB");
                            WACountyAllergyLevel countyAllergyLevel = new WACountyAllergyLevel(name, level);
                            countyAllergyLevel.setState(state);
                            countyToLevel.put(name.toUpperCase(), countyAllergyLevel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return countyToLevel;
    }

    // Removes the JSONP "grid(...);" wrapper around the tile JSON
    private String stripResponse(String strippedResponse) {
        String returnResponse = strippedResponse;
        // For "grid({...});" this drops the five-character prefix and then the last two
        // characters, leaving "{...}"; any other text is returned unchanged.
        if (strippedResponse.startsWith("grid(") && strippedResponse.endsWith(");")) {
            strippedResponse = strippedResponse.substring("grid(".length());
            returnResponse = strippedResponse.substring(0, strippedResponse.length() - 2);
        }

        return returnResponse;
    }
}
