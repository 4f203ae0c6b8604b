/*
 * Fetches location, dust-and-dander index and five-day forecast data, and hands each result out as
 * a one-value Observable from a singleton with no fields. Each public method builds a path. get
 * adds the base URL, logs the URL, fetches it and turns a failed status into an IOException. The
 * body is then parsed into model objects, with JSON arrays becoming lists in server order. The
 * calls need no particular order.
 */
package com.beltenex.allergylib.repo;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.models.AWDustDanderIndice;
import com.beltenex.allergylib.models.AWLocation;
import com.beltenex.allergylib.models.Forecast.AWForecast;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * AccuWeather-style client. Every call is a GET under ApiConstants.URL_ACCU_WEATHER_API that
 * answers JSON:
 * <pre>
 *   /locations/v1/postalcodes/search?q={zip}                   [location, ...]
 *   /locations/v1/{locationKey}                                location
 *   /locations/v1/search?q={name or zip, URL-encoded}          [location, ...]
 *   /indices/v1/daily/1day/{locationKey}/groups/dustdander     [{Name, Value}, ...]
 *   /forecasts/v1/daily/5day/{locationKey}?details=true        {Headline, DailyForecasts}
 * </pre>
 * Each Observable makes its request when subscribed, emits one value and completes; a status
 * other than 200 or a body that does not parse ends it with onError.
 */
public class AWRepository {

	private static final String TAG = "AWRepository";
	private static AWRepository instance;

	private AWRepository() {
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot each build an instance;
	 * later calls just return the cached one.
	 */
	public static synchronized AWRepository getInstance() {
		if (instance == null) {
			instance = new AWRepository();
		}
		return instance;
	}

	public Observable<List<AWLocation>> getLocalDataForZipCode(String zipCode) {
		// The zip code is encoded here with URLEncoder, so a space becomes "+": "K1A 0B1" is sent
		// as q=K1A+0B1. The checked encoding exception surfaces as onError.
		return Observable.fromCallable(() -> parseLocations(get("/locations/v1/postalcodes/search?q=" + URLEncoder.encode(zipCode, "UTF-8"))));
	}

	public Observable<AWLocation> getLocalDataForLocationKey(String locationKey) {
		// The key goes into the path unencoded, and the body must be a single JSON object, not an
		// array.
		return Observable.fromCallable(() -> new AWLocation(new JSONObject(get("/locations/v1/" + locationKey))));
	}

	/**
	 * The query must already be URL-encoded.
	 */
	public Observable<List<AWLocation>> getLocationByNameOrZipCode(String urlEncodedQuery) {
		return Observable.fromCallable(() -> parseLocations(get("/locations/v1/search?q=" + urlEncodedQuery)));
	}

	public Observable<List<AWDustDanderIndice>> getIndiciesForLocationKey(String locationKey) {
		return Observable.fromCallable(() -> {
			JSONArray array = new JSONArray(get("/indices/v1/daily/1day/" + locationKey + "/groups/dustdander"));
			List<AWDustDanderIndice> indices = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element is not an object, which ends the stream with
				// onError rather than skipping that element.
				indices.add(new AWDustDanderIndice(array.getJSONObject(i)));
			}
			return indices;
		});
	}

	public Observable<AWForecast> getForecastForLocationKey(String locationKey) {
		return Observable.fromCallable(() -> new AWForecast(new JSONObject(get("/forecasts/v1/daily/5day/" + locationKey + "?details=true"))));
	}

	/**
	 * Both search calls use this; a body of "[]" gives an empty list, which is emitted like any
	 * other result rather than as an error.
	 */
	private static List<AWLocation> parseLocations(String body) throws Exception {
		JSONArray array = new JSONArray(body);
		List<AWLocation> locations = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			locations.add(new AWLocation(array.getJSONObject(i)));
		}
		return locations;
	}

	private static String get(String path) throws IOException {
		String url = ApiConstants.URL_ACCU_WEATHER_API + path;
		Trace.d(TAG, "GET " + url);
		HttpResponseObject response = HttpUtils.getHttpsUrlResponseWithCookies(url, null);
		// Only status 200 passes, so another 2xx such as 204 also throws. For a 404 the message
		// reads "GET <url> answered 404: <error body>".
		if (response.getResponseCode() != 200 || response.getResponseData() == null) {
			throw new IOException("GET " + url + " answered " + response.getResponseCode() + ": " + response.getError());
		}
		return response.getResponseData();
	}
}
