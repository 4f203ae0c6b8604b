/*
 * Logging wrappers gated by a fixed level. Each method logs through android.util.Log only when
 * LOGGING_LEVEL reaches its threshold: errors at 1, warnings at 2, info at 3 and debug at 4.
 */
package com.beltenex.adLibrary.util;

import android.util.Log;

public class Trace {
	public static final int NONE                    = 0;
	public static final int ERRORS_ONLY             = NONE + 1;
	public static final int ERRORS_WARNINGS         = ERRORS_ONLY + 1;
	public static final int ERRORS_WARNINGS_INFO    = ERRORS_WARNINGS + 1;
	public static final int ERRORS_WARNINGS_INFO_DEBUG = ERRORS_WARNINGS_INFO + 1;
	/**
	 * At NONE (0) every threshold fails, so no method here writes a log line.
	 */
	private final static int LOGGING_LEVEL = NONE;
	
	public static void i(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_WARNINGS_INFO) {
			Log.i(tag, msg);
		}		
	}

	public static void d(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_WARNINGS_INFO_DEBUG) {
			Log.d(tag, msg);
		}		
	}
	
	public static void e(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_ONLY) {
			Log.e(tag, msg);
		}	
	}
	
	public static void e(String tag, String msg, Exception ex) {
		if (LOGGING_LEVEL >= ERRORS_ONLY) {
			Log.e(tag, msg, ex);
		}	
	}
	
	public static void w(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_WARNINGS) {
			Log.w(tag, msg);
		}		
	}

}
