package com.beltenex.allergy.util;

/**
 * App-wide values. Most are plain statics that screens set at run time and others read.
 */
public class Constants {

	/** Set by screens that show an article; read when the web view builds its options menu. */
	public static boolean SHOULD_SHOW_SHARE_MENU = false;

	/** Set just before showAllergyTrackerOrTour when the user accepted the tracker tour alert. */
	public static boolean IS_TRACKER_TOUR_ALERT = false;

	public static boolean IS_CANCEL_CHECKED = false;

	/** Mirrors the "CrashReport" setting; the crash handler is installed only when true. */
	public static boolean POSTMARTEMREPORTLOG = false;

	public static boolean IS_LOCATION_PROVIDERS_ENABLED = false;

	/** When true the splash screen shows the environment switcher before starting. */
	public static final boolean SHOW_SWITCHER = false;

	/** Filled by BelteNexUtils.getVersionDetails. */
	public static String VERSION_NUMBER;
	public static String VERSION_CODE;

	public static String APP_URL;

	/** Crash report mail: recipient, subject and footer (the last two are set by the splash screen). */
	public static final String MSG_SENDTO = "feedback@support.example";
	public static String versionNo;
	public static String MSG_SUBJECT_TAG;
	public static String MSG_BODY;
}
