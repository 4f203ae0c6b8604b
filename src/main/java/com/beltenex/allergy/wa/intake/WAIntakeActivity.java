/*
 * Hosts the intake fragment and acts on its events. onCreate reads preferences and the stored
 * active location to choose the fragment's starting screen and its survey progress. The fragment
 * then calls back. A chosen location is saved in the database as active and primary. Survey
 * answers go to preferences and TrackingSurvey, each screen view is sent to analytics, and
 * onSurveyDone clears the intake flag and finishes. Dialog buttons come back by ID: 207 retries a
 * network request and 303 opens location settings. Only while resumed, the activity is registered
 * as an application message handler and marks certain message codes for resend.
 */
package com.beltenex.allergy.wa.intake;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.AdConstantsAllergy;
import com.beltenex.allergy.ApplicationMessageHandler;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.metrics.TrackingSurvey;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergy.wa.WABaseFragmentActivity;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.papix.WAPapiXManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WAIntakeActivity extends WABaseFragmentActivity implements OnDialogFragmentClickListener, WAIntakeFragment.IntakeFragmentEvents,ApplicationMessageHandler {

	/**
	 * Holds only the location-settings dialog, so onPause can dismiss it; the network error dialog
	 * is not kept here.
	 */
	private BelteNexDialogFragment dialogFrag;

	/**
	 * Set by requestNoNetwork and run when the dialog's positive button (ID 207) is pressed; each
	 * new request replaces it.
	 */
	private Runnable retry;
	public static final String START_ON_DISCLAIMER_KEY = "startOnDisclaimer";
	public static final String START_ON_SURVEY_KEY = "startOnSurvey";

	// REQUEST_CODE to launch location settings
	private final static int REQUEST_CODE = 1;
	private WAIntakeFragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		findViewById(R.id.content_root).setBackgroundColor(Color.TRANSPARENT);
		// A fragment restored after a recreation is reused; otherwise a new one is added.
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment manager has already restored the fragment, so it is
		// reused, and adding it again would place a second copy in the frame.
		frag = (WAIntakeFragment) fm.findFragmentById(R.id.content_frame);
		boolean isNewFragment = frag == null;
		if (isNewFragment) {
			frag = new WAIntakeFragment();
		}
		// Set on a restored fragment too, so its callbacks reach this activity instance.
		frag.setFragmentEvents(this);

		configureInitialScreen(frag);

		if (isNewFragment) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content_frame, frag);
			ft.commit();
		}
	}

	// back button is blocked on the intake screen
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered only between onResume and onPause, so handleMessage runs only while this
		// screen is in front.
		BelteNexApplication.getInstance().addHandler(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		BelteNexApplication.getInstance().removeHandler(this);
		// remove activity context from location manager
		WALocationManager.removeActivity();
		if(dialogFrag != null) {
			dialogFrag.dismiss();
		}
	}

	@Override
	public void onPositiveButtonClicked(int buttonId)
	{
		switch (buttonId) {
			// 207 is the ID given to the network error dialog, and 303 is the ID given to the
			// location dialog.
			case 207:
				if(retry!=null) {
					retry.run();
				}
				break;
			case 303:
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_CODE);
				break;
		}
	}


	@Override
	public void onNegativeButtonClicked(int buttonId)
	{
		switch (buttonId) {
			case 303:
				Constants.IS_LOCATION_PROVIDERS_ENABLED = true;
				break;
		}
	}


	private boolean isSecondQuestionAnswered() {
		// Answered means a non-empty string is stored under this key; the boolean written by
		// onSurveySecondQuestionCompleted uses a different key and is not read here.
		String s = SharedPreferenceUtil.getStringFromSP(this, "waintake_activity_second_question_key",null);
		return s != null && !s.isEmpty();
	}

	private void configureInitialScreen(WAIntakeFragment i) {
		boolean shouldStartOnSurvey = false;
		boolean shouldStartOnDisclaimer = false;

		boolean completed = isActiveLocationSet();

		// Without a complete active location both start flags stay false. With one, exactly one is
		// true: the disclaimer if it has not been accepted, otherwise the survey.
		if (completed) {
			shouldStartOnDisclaimer = !SharedPreferenceUtil.getBooleanFromSP(this, "intake_disclaimer_accepted", false);
			shouldStartOnSurvey = !shouldStartOnDisclaimer;
		}

		boolean surveyQuestionOneCompleted = SharedPreferenceUtil.getBooleanFromSP(this, "wa_survey_first_question_done", false);

		boolean surveyQuestionTwoCompleted = isSecondQuestionAnswered();

		// May be null when the second question has no saved result.
		Boolean twoResult = TrackingSurvey.getSecondQuestionResult(this);

		i.setShouldStartOnDisclaimer(shouldStartOnDisclaimer);
		i.setShouldStartOnSurvey(shouldStartOnSurvey);
		i.setSurveyQuestionOneCompleted(surveyQuestionOneCompleted);
		i.setSurveyQuestionTwoCompleted(surveyQuestionTwoCompleted);
		i.setSurveyQuestionTwoResult(twoResult);
	}

	private boolean isActiveLocationSet() {
		WALocation l = WAUserDataSQLHelper.getActiveLocation();
		// A location counts only when it has both a city/state and a zip code.
		return l != null && l.getCityState() != null && l.getZipCode() != null;
	}

	@Override
	public void requestEnableLocationDialog() {
		showEnableLocationDialog();
	}


	public void showEnableLocationDialog() {
		dialogFrag = new BelteNexDialogFragment(null, getString(R.string.enable_locations_settings), getString(R.string.txt_cancel), getString(R.string.action_settings), 303);
		dialogFrag.setInvertColors(false);
		dialogFrag.show(getSupportFragmentManager(), "dialog_fragment");
	}

	@Override
	public void onDisclaimerAccepted() {
		SharedPreferenceUtil.saveBooleanInSP(this, "intake_disclaimer_accepted", true);
	}

	@Override
	public void requestNoNetwork(Runnable retry) {
		this.retry = retry;

		// The positive button ("try again", ID 207) runs the stored retry, and "OK" only closes
		// the dialog.
		BelteNexDialogFragment sampleErrorDiag = new BelteNexDialogFragment(
				getString(R.string.error_network),
				getString(R.string.no_connection),
				getString(R.string.ok_text),
				getString(R.string.try_again),
				207);
		sampleErrorDiag.setInvertColors(false);
		sampleErrorDiag.setClickListener(this);
		sampleErrorDiag.show(getSupportFragmentManager(),"dialog_network_error" );
	}


	@Override
	public void setActiveLocation(String locationString, String zipCodeString, boolean isCurrentLocation)
	{
		// A current location updates the existing current-location record, while a typed zip code
		// adds a new record. Either becomes active and primary before allergy data is posted.
		if (isCurrentLocation) {
			WAUserDataSQLHelper.updateCurrentLocationZipCode(zipCodeString, locationString);
			WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.getCurrentLocation());
			WAUserDataSQLHelper.makeLocationPrimary(WAUserDataSQLHelper.getCurrentLocation());
		} else {
			WALocation l = WAUserDataSQLHelper.addLocationZipCode(zipCodeString, locationString);
			WAUserDataSQLHelper.makeLocationActive(l);
			WAUserDataSQLHelper.makeLocationPrimary(l);
		}
		WAPapiXManager.getInstance().postAllergyDataBackground(this);
	}

	@Override
	public void onDisclaimerShown() {

		Tracking.setSection("intake_disclaimer");
		Map<String, String> params = new HashMap<>();
		params.put("pageName", "intake_disclaimer");
		params.put("prop37", "app-alg-intake");

		Tracking.getInstance(this).OmnitureTrackingPage(params);
	}

	@Override
	public void onSurveyFirstScreenShown() {
		Tracking.setSection("intake_surveyfirst");

		Map<String, String> params = new HashMap<>();
		params.put("pageName", "intake_surveyfirst");
		params.put("prop37", "app-alg-intake");

		Tracking.getInstance(this).OmnitureTrackingPage(params);
	}

	@Override
	public void onSurveySecondScreenShown() {
		Tracking.setSection("intake_surveysecond");

		Map<String, String> params = new HashMap<>();
		params.put("pageName", "intake_surveysecond");
		params.put("prop37", "app-alg-intake");

		Tracking.getInstance(this).OmnitureTrackingPage(params);
	}

	@Override
	public void onSurveyFirstQuestionCompleted(Set<String> answer) {
		SharedPreferenceUtil.saveBooleanInSP(this, "wa_survey_first_question_done", true);

		TrackingSurvey.saveFirstQuestionResults(this, answer);
	}

	@Override
	public void onSurveySecondQuestionCompleted(Boolean answer) {
		SharedPreferenceUtil.saveBooleanInSP(this, "wa_survey_second_question_done", true);

		TrackingSurvey.saveSecondQuestionResults(this, answer);
	}

	@Override
	public void onSurveyThirdQuestionCompleted(Set<String> answer) {
		SharedPreferenceUtil.saveBooleanInSP(this, "wa_survey_third_question_done",true);

		TrackingSurvey.saveThirdQuestionResults(this, answer);
	}

	@Override
	public void onSurveyDone() {
		// Saved results are turned into analytics values and ad targeting first. Then the intake
		// flag is cleared so the flow is not shown again, and the activity finishes.
		TrackingSurvey.saveProp40ValueFromSavedQuestionResults(this);

		SharedPreferenceUtil.saveBooleanInSP(this, "should_show_intake", false);

		saveSurveyForAds();
		finish();
	}

	private void saveSurveyForAds() {
		String druglist = SharedPreferenceUtil.getStringFromSP(this, "csv_drug_list_key",null);
		Boolean kids = TrackingSurvey.getSecondQuestionResult(this);
		String sym = TrackingSurvey.getThirdQuestionResult(this);

		AdConstantsAllergy.saveSurveyString(this, druglist, kids, sym);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean stopMessagePosting = false;

		// Every listed code is marked for resend and consumed by returning true; codes not listed
		// return false.
		switch(msg.what)
		{
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 201:
			case 203:
			case 205:
			case 215:
			case 219:
			case 220:
			case 222:
			case 305:
			case 306:
			case 400:
			case 602:
				BelteNexApplication.getInstance().setMessageResend(msg.what);
				stopMessagePosting = true;
				break;
			//cancel message if not yet 2 days since declined update option.
			case 5:
			{
				// If no decline time is stored, the default is now, so the times are equal and the
				// message is marked at once.
				Long timeNow = System.currentTimeMillis();
				String StoredTime = UserSettings.singleton(this)
						.getSetting(
								"preference_decline_update_time", timeNow.toString());

				if (Long.parseLong(StoredTime) != timeNow) {
					// 172800000 ms is two days: a decline stored at 1,000,000 is resent once the
					// clock reaches 173,800,000 or later. Either way the message is consumed.
					if (Long.parseLong(StoredTime) + 172800000L <= System.currentTimeMillis()) {
						BelteNexApplication.getInstance().setMessageResend(msg.what);
					}
				} else {

					BelteNexApplication.getInstance().setMessageResend(msg.what);

				}
				stopMessagePosting = true;
				break;
			}
		}

		return stopMessagePosting;
	}

	@Override
	public void requestPrivacyPolicy() {
		// Opens the policy page in an in-app web view, with the extra that restricts ads.
		BelteNexUtils.setPageNameForMetrics("https://www.policies.example/privacy-policy");
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
		intent.putExtra("FromSourceActivity", "SignUp");
		intent.putExtra("privacy", "https://www.policies.example/privacy-policy");
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
			// 3000 is the location permission request code. An empty result, as when the request
			// is cancelled, does nothing. Denied shows the fragment's location dialog, and granted
			// asks the fragment for the current location.
			if (requestCode == 3000) {

				if (grantResults.length > 0) {

					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {


						if (frag != null) {
							frag.showLocationDialog();
						}

					} else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {


						if (frag != null) {
							frag.getCurrentLocation(false);
						}
					}
				}
			}
	}

}
