/*
 * Static helpers that build outgoing mail intents for support, sharing and recommending the app,
 * read the installed version into shared Constants fields, start the background pin service, and
 * clear the user and PapiSQLHelper databases and WebView cookies. getVersionDetails writes
 * Constants.VERSION_NUMBER and VERSION_CODE, and getAppUrl writes Constants.APP_URL, as side
 * effects. Code that reads those fields directly sees fresh values only after one of these methods
 * has run. The support path goes through launchGmail, inherited from AndroidAPIUtils. The share
 * helpers instead hand a send intent to a system chooser.
 */
package com.beltenex.allergy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.beltenex.allergy.MandatoryLegalWebViewActivity;
import com.beltenex.allergy.ProcessService;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.PapiSQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

public class BelteNexUtils extends AndroidAPIUtils {

	public static void contactCustomerSupport(Context _context,
			Class<?> cls) {

		// Body and subject both end with the version name from getVersionName and the
		// application's content version, joined by '/'. For example, version 3.1 with content 42
		// gives "v3.1/42" at the end of the subject, with no space before the "v".
		String bodyText ="<br /><br /> -------------------------------------- <br />Android > BelteNex Allergy version "
				+ BelteNexUtils.getVersionName(_context, cls) + "/" + BelteNexApplication.getInstance().getContentVersion();

		String subject = "Android Feedback: BelteNex Allergy" + "v"
				+ BelteNexUtils.getVersionName(_context, cls) + "/" + BelteNexApplication.getInstance().getContentVersion();

		String emailId = "help@support.example";

		launchGmail(bodyText, subject, emailId, _context);
	}

	/**
	 * Queries the package info twice, storing versionName in VERSION_NUMBER and versionCode, as a
	 * string, in VERSION_CODE. If the package is not found, the stack trace is printed and
	 * whatever VERSION_NUMBER already held is returned.
	 */
	public static String getVersionDetails(Context context) {
		try {
			Constants.VERSION_NUMBER = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			Constants.VERSION_CODE = String.valueOf(context
					.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Constants.VERSION_NUMBER;
	}

	public static String getAppUrl() {
		// The store listing URL is written into the shared field on every call, so
		// Constants.APP_URL holds it only after this method has run once.
		Constants.APP_URL = "https://play.google.com/store/apps/details?id=com.beltenex.allergy";

		return Constants.APP_URL;
	}

	/**
	 * The subject is a fixed prefix plus videoTitle. The HTML body embeds videoUrl as both link
	 * target and link text and goes through Html.fromHtml, so the extra carries styled text rather
	 * than raw markup. EXTRA_EMAIL holds a single empty address, leaving the recipient to the
	 * user.
	 */
	public static void sendEmailVideoTourUrl (final Activity activity,final String videoTitle, final String videoUrl){

		String strdata = "BelteNex Link Sent by a Friend > " + videoTitle;

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(
				android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(
				android.content.Intent.EXTRA_SUBJECT, strdata);
		strdata = "<br>Your friend has sent this link using&nbsp;<b>BelteNex&nbsp;<font color='#28A8DD'>Allergy</font> for Android.</b><br><br><b>" + videoTitle + "<br><br> <a href='" + videoUrl +"'>" +videoUrl+"</a><br><br><b>Download BelteNex&nbsp;<font color='#28A8DD'>Allergy</font> for Android<br><a href='https://play.google.com/store/apps/details?id=com.beltenex.allergy'>https://play.google.com/store/apps/details?id=com.beltenex.allergy</a></b><br>============================<br><br><br></b><font size=\"10\">BelteNex is committed to your privacy. For more information please visit-<br><a href='https://www.privacy.example/policies/about-privacy-policy'>https://www.privacy.example/policies/about-privacy-policy</a><br><br>BelteNex's Address:<br>BelteNex Inc.,c/o BelteNex Office of Privacy, 100 Example Street, Suite 100, Springfield, ST 00000<br><br>BelteNex provides this \"Email a Friend\" service as a convenience for you to send and receive links to convert on our site. It is not intended to encourage or promote SPAM in any way. Your email address will only be used for the sole purpose of facilitating this email communication and will not used for any other purpose. BelteNex does not validate the authenticity of the sender's email address or identity.<br><br>&#169;2015 BelteNex, Inc. All rights reserved.<br>BelteNex does not provide medical advice, diagnosis or treatment.</font>";

		emailIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(strdata));
		// The rfc822 MIME type limits the chooser to apps that accept mail messages.
		emailIntent.setType("message/rfc822");

		activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
	}

	/* Starts the idle-time pin service unless the pin sign-in was skipped and the pin was never shown.
	 */

	public static void checkUpdatesForPin(Activity activity){
		String intro_screen_set = SharedPreferenceUtil.getStringFromSP(activity, "allergy_app_background", null);
		boolean pinSignInSkipped = SharedPreferenceUtil.getBooleanFromSP(activity, "pin_sign_in_skipped", false);
		Trace.d("checkForUpdates","pinSignInSkipped::"+pinSignInSkipped +"::backgroundValue::"+intro_screen_set);

		// The service starts when the pin step was not skipped, or when
		// BelteNexApplication.isPinShown is already set. A skipped, never-shown pin leaves the
		// service off for every kind of activity.
		if(pinSignInSkipped && !BelteNexApplication.isPinShown){
			Trace.d("checkForUpdates", "user was asked to login with their pin, never logged in and killed the app");
			if(activity instanceof MandatoryLegalWebViewActivity){
				// Do Nothing
			}
		}else{
			Trace.d("checkUpdatesForPin", "start service");
			// A non-null ProcessService.service is read as the service already running, and no
			// second start is requested.
			if(ProcessService.service == null)
				startBgServiceToShowPinInIdleTime(activity);
		}
	}

	public static void startBgServiceToShowPinInIdleTime (Activity activity){
		Trace.d("startService", "start ProcessService");
		// An explicit intent for ProcessService. If the service is already running, startService
		// delivers another start command to it rather than creating a second instance.
		Intent intent_service = new Intent(activity, ProcessService.class);
		activity.startService(intent_service);
	}

	public static void copyDBtoSDCard(){
	}

	/**
	 * Each database has its rows deleted before its handle is closed. The user database goes first
	 * (its rows, then the weather table), then the Papi database.
	 */
	public static void clearAndCloseDB() {
		BelteNexApplication application = BelteNexApplication.getInstance();

		application.getUserDBHelperInstance().clearDB();
		application.getUserDBHelperInstance().delteWeatherTable();
		application.getUserDataDatabase().close();

		PapiSQLHelper.deleteAllRowsFromPapiDB();
		application.getPapiDatabase().close();
		BelteNexUtils.copyDBtoSDCard();
	}

	public static void clearCookies(){
		// CookieSyncManager.createInstance runs before CookieManager is used, as the older WebView
		// cookie API expects. removeAllCookie then drops both session and persistent cookies.
		CookieSyncManager.createInstance(BelteNexApplication.getInstance());
		CookieManager.getInstance().removeAllCookie();
	}

	public static void sendLogoutBroadcast(Context context) {
		// A global broadcast on the app-defined LOGOUT action; any receiver registered for that
		// exact action string gets it.
		Intent intent = new Intent(
				"com.beltenex.allergy.LOGOUT");
		context.sendBroadcast(intent);
	}

	public static boolean isLoggedInCached(Context context) {
		// Returns the last locally saved sign-in flag, or false when the key was never written.
		// The server is never consulted.
		boolean isLoggedIn =	SharedPreferenceUtil.getBooleanFromSP(context,
				"SHAREDPREFEISLOGGED", false);
		Trace.d("Utils","Log in cached : "+isLoggedIn);
		return isLoggedIn;
	}

	public static boolean isHttpResponseSucess(HttpResponseObject httpResponseObject){

		// True only for a non-null response with status 200 and a body that is neither null nor
		// empty. A body of only spaces still counts as success.
		return httpResponseObject != null && httpResponseObject.getResponseCode()==200 && httpResponseObject.getResponseData()!=null && !httpResponseObject.getResponseData().equalsIgnoreCase("");
	}

	public static void sendEmailforGlobalUpdate(final Activity activity,final String appName, final String subject, final String url){

		// appName reaches only the subject line. The body is fixed HTML whose download link uses
		// url as both href and visible text.
		String strdata = "Check out the " + appName + " app for Android";

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strdata);
		strdata = "<p>Check out the BelteNex Allergy app for Android to help you take control of your allergies. The free app features:<br /><br>&#8226;       Personalized allergy forecasts based on your allergies and your location.<br /><br>&#8226;       BelteNex doctor-approved tips and articles to help you take control of your allergies.<br /><br>&#8226;       Option to set alerts to prepare you for high allergy days, so you're in complete control.<br /><br>&#8226;      Allergy Tracker. Track how you feel, RECORD symptoms and treatments, and add notes daily.<br/><br>&#8226;      Allergy Summary. Print out a one page report and share with your doctor.<br /> <br /> </p><b>Download BelteNex <font color='#1ca3dc'>Allergy</font> for Android</b><br /><a href=\"" + url +"\">" +url+ "</a>";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(strdata));
		emailIntent.setType("message/rfc822");
		activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
	}


	/**
	 * Returns the last path segment without its extension, for example "/articles/pollen.html"
	 * gives "pollen". ".html" is tested first because ".htm" is a prefix of it. replace removes
	 * every occurrence, not only a trailing one, so "a.html.html" gives "a". A null URL or one
	 * with no path gives "".
	 */
	public static String getLastPathSegmentFromUrl(String url){
		String pageName = "";
		if(url!=null){
			Uri uri = Uri.parse(url);
			String artName = uri.getLastPathSegment();
			if(artName!=null ){
				if(artName.contains(".html")){
					artName = artName.replace(".html","");
				}else if(artName.contains(".htm")){
					artName = artName.replace(".htm","");
				}
				pageName = artName;
				Trace.d("Utils","pageName::"+pageName);
			}
		}
		return pageName;
	}

	public static void setPageNameForMetrics(String url){
		// A null URL leaves the tracked page name as it was instead of setting it to "".
		if(url!=null){
			Tracking.setPageName(getLastPathSegmentFromUrl(url));
		}
	}

}
