/*
 * Keys for AdLibrarySetting, which appends "txt" to each one before use.
 */
package com.beltenex.adLibrary.util;

public class AdConstants {
	/**
	 * Prefixed to a domain name to form the key holding that domain's cookie string; for domain d
	 * the key is "AD_COOKIE&d".
	 */
	public static final String COOKIE_STRING = "AD_COOKIE&";
	/**
	 * Its stored value is the decimal count of cookie domains, read as 0 when absent.
	 */
	public static final String COOKIE_DOMAIN_NAME_COUNT = "cookie_domain_name_count";
	/**
	 * Suffixed with an index: "cookie_domain_name_0", "cookie_domain_name_1", and so on.
	 */
	public static final String COOKIE_DOMAIN_NAME = "cookie_domain_name_";
	public static final String APP_BACKGROUND_TIME = "app_background_time";
	public static final String APP_BACKGROUND_TIME_SHARED_PREF = "ad_app_background_time_shared_pref";
	public static final String SESSION_TIME = "ad_session_time";

	public static final String IS_AD_ACTIVITY_VISIBLE = "isAdActivityVisible";

	public static final String AD_DIRECTORY_PATH = "ad_directory_path";

	public static final String AD_URL = "ad_url";
	
	public static final String CLOSE_AD_ACTIVITY_KEY_STRING = "fullScreenAdActivityKeyString";
	
	
}
