package com.beltenex.allergylib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	/**
	 * Allergy data is offered only for the US, Canada and Puerto Rico.
	 */
	public static boolean isLocationSupported(String countryCode) {
		return (countryCode != null && (countryCode.equalsIgnoreCase ("US") || countryCode.equalsIgnoreCase("CA") || countryCode.equalsIgnoreCase("PR"))) ? true : false;
	}

	/**
	 * Short day name ("Mon") of an epoch time in seconds, in the device time zone.
	 */
	public static String getDayOfWeek(int epochSeconds) {
		return new SimpleDateFormat("EEE", Locale.US).format(new Date(epochSeconds * 1000L));
	}
}
