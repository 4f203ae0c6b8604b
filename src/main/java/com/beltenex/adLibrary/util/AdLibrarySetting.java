/*
 * Process-wide string settings backed by the default SharedPreferences, plus cookie helpers that
 * read from them. Every key gets "txt" appended, so callers pass bare keys. Cookie data is stored
 * as a count, then one domain name per index, then one cookie string per domain. getCookieString
 * joins those cookie strings, and setCookieManager pushes each one to the WebView CookieManager.
 */
package com.beltenex.adLibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class AdLibrarySetting {	
	/**
	 * Created from the first context given; later calls return it unchanged.
	 */
	private static AdLibrarySetting _instance = null;
	private Context mContext;
	
	private AdLibrarySetting(Context context) {
		mContext = context;
	}
	
	public static synchronized AdLibrarySetting getInstance(Context context) {
		if (_instance == null) {
			_instance = new AdLibrarySetting(context);
		}
		return _instance;
	}
		
	public String getSetting(String key, String defaultValue) {
		// saveSetting adds the same suffix, so the key "ad_url" is stored and read as "ad_urltxt".
		key += "txt";
		String value = defaultValue;
		SharedPreferences prefs = null;
		// Without a context, or when the key is absent, the default is returned as given.
		if (null != mContext) {
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (prefs.contains(key))
				value = prefs.getString(key, defaultValue);
		}
		return value;
	}

	public boolean saveSetting(String key, String value) {
		key += "txt";
		boolean result = false;
		if (null != mContext) {
			if (null != mContext) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor self = prefs.edit();
				self.putString(key, value);
				// commit writes synchronously and reports success. The method also returns false
				// when there is no context.
				result = self.commit();
			}
		}
		return result;
	}

	public String getCookieString() {
		StringBuilder sb = new StringBuilder();
		String cookieDomainNameCountString = this.getSetting(AdConstants.COOKIE_DOMAIN_NAME_COUNT, "");
		// An absent count means zero domains. A stored count that is not numeric makes parseInt
		// throw NumberFormatException.
		int cookieDomainNameCount = cookieDomainNameCountString.equals("") ? 0 : Integer
			.parseInt(cookieDomainNameCountString);
		// every domain index is read
		for (int i = 0; i < cookieDomainNameCount; i++){
			// Each cookie value is followed by ';', so the result ends with ';' whenever the count
			// is above zero. With count 3, indices 0, 1 and 2 are read.
			sb.append(getSetting(AdConstants.COOKIE_STRING
				+ this.getSetting(AdConstants.COOKIE_DOMAIN_NAME + i, ""), ""));
			sb.append(';');
		}
		sb.trimToSize();
		return sb.toString();
	}

	public void setCookieManager(Context context) {
		// CookieSyncManager must be created before its getInstance call at the end.
		CookieSyncManager.createInstance(context);
		
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieDomainNameCountString = getSetting(AdConstants.COOKIE_DOMAIN_NAME_COUNT, "");
		int cookieDomainNameCount = cookieDomainNameCountString.equals("") ? 0 : Integer
				.parseInt(cookieDomainNameCountString);
		// every domain index is read
		for (int i = 0; i < cookieDomainNameCount; i++) {
			String domain = getSetting(AdConstants.COOKIE_DOMAIN_NAME + i, "");
			cookieManager.setCookie(domain,
					getSetting(AdConstants.COOKIE_STRING + domain, ""));			
		}
		CookieSyncManager.getInstance().sync();
	}
}
