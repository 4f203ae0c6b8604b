/*
 * Each helper fetches the default preferences for the given context. It then either reads one
 * typed value, falling back to a caller-supplied default, or writes or removes one key in its own
 * edit, so a run of calls is never batched into one commit.
 */
package com.beltenex.allergy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default SharedPreferences, the same store UserSettings uses. Writes are
 * committed synchronously.
 */
public class SharedPreferenceUtil {

	/**
	 * Every helper goes through this method, so changing the store here moves all keys at once.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void saveStringInSP(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns "" when the key has never been written.
	 */
	public static String getStringFromSP(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * Unlike the two-argument form, a missing key returns defaultValue, which may be null.
	 */
	public static String getStringFromSP(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void saveIntInSP(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * If a key holds another type, such as one written by saveStringInSP, these typed getters
	 * throw ClassCastException instead of returning the default.
	 */
	public static int getIntFromSP(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void saveBooleanInSP(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanFromSP(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void saveLongInSP(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static long getLongFromSP(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void deleteKeyFromSP(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
