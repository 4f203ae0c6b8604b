package com.beltenex.allergylib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Builds JSON from maps and lists, and reads values out of JSON objects with defaults.
 * skipNulls: true leaves out map entries whose value is null; false writes them as JSON null.
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	/**
	 * One level: nested maps and lists are converted by org.json as they are.
	 */
	public static JSONObject getJsonObject(Map<?, ?> map, boolean skipNulls) {
		JSONObject json = new JSONObject();
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				put(json, String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()), skipNulls);
			}
		}
		return json;
	}

	public static JSONArray getJsonArray(List<?> list, boolean skipNulls) {
		JSONArray json = new JSONArray();
		if (list != null) {
			for (Object item : list) {
				json.put(item instanceof Map ? getJsonObject((Map<?, ?>) item, skipNulls) : JSONObject.wrap(item));
			}
		}
		return json;
	}

	/**
	 * Every depth: nested maps and lists are converted with the same null rule.
	 */
	public static JSONObject getRecursionJsonObject(Map<?, ?> map, boolean skipNulls) {
		JSONObject json = new JSONObject();
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				put(json, String.valueOf(entry.getKey()), toJson(entry.getValue(), skipNulls), skipNulls);
			}
		}
		return json;
	}

	public static JSONArray getJsonRecursiveArray(List<?> list, boolean skipNulls) {
		JSONArray json = new JSONArray();
		if (list != null) {
			for (Object item : list) {
				json.put(toJson(item, skipNulls));
			}
		}
		return json;
	}

	public static String getStringValue(JSONObject json, String key) {
		return getStringValue(json, key, null);
	}

	public static String getStringValue(JSONObject json, String key, String defaultValue) {
		if (json == null || key == null || json.isNull(key)) {
			return defaultValue;
		}
		return json.optString(key, defaultValue);
	}

	public static int getIntValue(JSONObject json, String key) {
		return getIntValue(json, key, -1);
	}

	public static int getIntValue(JSONObject json, String key, int defaultValue) {
		if (json == null || key == null || json.isNull(key)) {
			return defaultValue;
		}
		return json.optInt(key, defaultValue);
	}

	private static Object toJson(Object value, boolean skipNulls) {
		if (value instanceof Map) {
			return getRecursionJsonObject((Map<?, ?>) value, skipNulls);
		} else if (value instanceof List) {
			return getJsonRecursiveArray((List<?>) value, skipNulls);
		}
		return JSONObject.wrap(value);
	}

	private static void put(JSONObject json, String key, Object value, boolean skipNulls) {
		if (value == null || value == JSONObject.NULL) {
			if (skipNulls) {
				return;
			}
			value = JSONObject.NULL;
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Trace.e(TAG, "Cannot put " + key + ": " + e.getMessage());
		}
	}
}
