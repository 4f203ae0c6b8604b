package com.beltenex.allergylib.util;

public class PapiUtils {

	/**
	 * PAPI sends dates as "/Date(1500000000000-0500)/"; returns the milliseconds part,
	 * "1500000000000". A value without "(" is returned as it is.
	 */
	public static String getDateStringFromServerResponse(String serverDate) {
		if (serverDate == null) {
			return null;
		}
		int start = serverDate.indexOf('(');
		if (start == -1) {
			return serverDate;
		}
		int end = start + 1;
		if (end < serverDate.length() && serverDate.charAt(end) == '-') {
			end++;
		}
		while (end < serverDate.length() && Character.isDigit(serverDate.charAt(end))) {
			end++;
		}
		return serverDate.substring(start + 1, end);
	}
}
