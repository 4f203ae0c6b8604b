/*
 * Keeps app-wide lifecycle state in shared preferences. findStatusOfApp records whether the app
 * process left the foreground and when. onResumeForAllActivity reads that flag to detect a return,
 * then bumps session counters, refreshes location, runs the master update and notifies
 * AppBackgroundEvents listeners. The same resume path may renew the ad session key and starts a
 * worker task that re-posts data and app state. onAppCreated arms that task once after launch, and
 * the main activity uses this class to decide whether to show intake onboarding.
 */
package com.beltenex.allergy.wa.startup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.beltenex.allergy.AdConstantsAllergy;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.update.MasterUpdater;
import com.beltenex.allergy.util.AES256Cipher;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.intake.WAIntakeActivity;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.papix.WAPapiXManager;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.allergy.wa.push.WAPushManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WAStartupManager {

	private static WAStartupManager instance;
	private Set<AppBackgroundEvents> listeners = new HashSet<AppBackgroundEvents>();
	private static final String IS_MAIN_ACTIVITY_FINISHING_KEY = "wa_startup_is_main_activity_finishing";
	private boolean shouldSkipMasterUpdateOnce = false;

	public static WAStartupManager getInstance() {
		if (instance == null) {
			instance = new WAStartupManager();
		}
		return instance;
	}

	private WAStartupManager() {

	}

	public void addListener(AppBackgroundEvents listener) {
		if (listener != null) {
			listeners.add(listener);
		}

	}

	public interface AppBackgroundEvents {
		public void onAppBackgrounded();

		public void onAppResumedFromBackground();
	}

	public void onCreateMainActivity(Activity activity) {
		handleShowIntake(activity);
	}

	public void onResumeForAllActivity(Activity activity) {
		// Must run before the "background" flag is cleared below, because it reads that same flag
		// to decide whether to renew the ad session key.
		updateAdSessionCount(activity);

		boolean is_resume = SharedPreferenceUtil.getBooleanFromSP(activity,
				"background", false);
		// True only after findStatusOfApp saw the process leave the foreground; clearing it right
		// away keeps later resumes in the same foreground stretch from counting as new sessions.
		if (is_resume) {

			BelteNexApplication.getInstance().incrementSessionCount();
			BelteNexApplication.getInstance().incrementRateSessionCount();
			BelteNexApplication.getInstance().incrementShareSessionCount();

			SharedPreferenceUtil.saveBooleanInSP(activity,
					"background", false);

			WALocationManager.getInstance().updateCurrentLocation(
					activity.getApplicationContext(), false);

			// Switched from background to foreground.
			if (!shouldSkipMasterUpdateOnce) {
				MasterUpdater updater = new MasterUpdater(activity);
				updater.getUpdateData();
			}
			notifyListenersAppForeground();
		}

		SharedPreferenceUtil
				.saveStringInSP(activity,
						"app_last_interaction_time",
						Long.valueOf(System.currentTimeMillis()).toString());

		// Called before the first-resume flag is cleared below, so the resume right after
		// onAppCreated still triggers the PapiX task.
		firePapiXObjects(is_resume, activity);
		
		SharedPreferenceUtil.saveBooleanInSP(activity,
				"wa_is_first_resume_app", false);

		// Reset on every resume, whether or not a return from background happened, so a requested
		// skip lasts for at most one resume.
		shouldSkipMasterUpdateOnce = false;

	}

	private void handleShowIntake(Activity activity) {
		boolean should_show_intake_onboarding = SharedPreferenceUtil
				.getBooleanFromSP(activity,
						"should_show_intake", true);
		boolean did_complete_third = SharedPreferenceUtil.getBooleanFromSP(
				activity, "wa_survey_third_question_done", false);
		// The onboarding flag defaults to true, so intake shows when it was never saved, when it
		// is true, or when the third survey question is not done; the extra tells the intake
		// screen whether that question was already completed, and 3000 is the request code the
		// main activity gets back.
		if (should_show_intake_onboarding || !did_complete_third) {
			Intent intent = new Intent(activity, WAIntakeActivity.class);
			intent.putExtra("possibly_migrating_3", did_complete_third);
			activity.startActivityForResult(intent, 3000);
		}
	}

	private void firePapiXObjects(boolean isBackground, Activity activity) {
		// Run PapiX when the app returns to the foreground or on the first resume after creation
		boolean isFirstResumeApp = SharedPreferenceUtil.getBooleanFromSP(activity,
				"wa_is_first_resume_app", false);
		
		if (isBackground || isFirstResumeApp) {
			new FirePapiXObjectsTask(activity).execute();

		}
	}

	/**
	 * Ads session should be refreshed every time the user goes into the
	 * background and back in to the foreground after 30 minutes or more.
	 */
	private void updateAdSessionCount(Context context) {
		boolean background = SharedPreferenceUtil.getBooleanFromSP(context,
				"background", false);

		if (background) {
			Long background_time = SharedPreferenceUtil.getLongFromSP(context,
					"background_time", -1L);

			if (background_time == -1) {
				return;
			}

			long diff = System.currentTimeMillis() - background_time;
			// The threshold is 1,800,000 ms; a background timestamp 31 minutes old gives a diff of
			// 1,860,000 and renews the key, while 29 minutes does not.
			if (diff >= 30 * 60 * 1000) {
				AdConstantsAllergy.updateSessionKey(context);
			}
		}
	}

	/**
	 * Finds this app's own process by a process name equal to the package name. Any importance
	 * other than foreground fires onAppBackgrounded and saves the background flag with the current
	 * time; foreground clears both. Only the first matching process is used, and if none matches
	 * nothing is written.
	 */
	public void findStatusOfApp(Activity activity) {
		Context context = activity;
		if (context == null) {
			return;
		}
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
				.getRunningAppProcesses();
		for (int i = 0; i < runningAppProcesses.size(); i++) {
			String appProcess = runningAppProcesses.get(i).processName;
			String pkgName = context.getApplicationContext().getPackageName();
			if (appProcess.equals(pkgName)) {
				if (runningAppProcesses.get(i).importance
						!= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					// going to background
					for (AppBackgroundEvents listener : listeners) {
						listener.onAppBackgrounded();
					}
					SharedPreferenceUtil.saveBooleanInSP(activity,
							"background", true);
					SharedPreferenceUtil.saveLongInSP(activity,
							"background_time",
							System.currentTimeMillis());
				} else {
					// app is in the foreground
					SharedPreferenceUtil.saveBooleanInSP(activity,
							"background", false);
					SharedPreferenceUtil.saveLongInSP(activity,
							"background_time", 0L);
				}
				return;
			}
		}
	}

	public void notifyListenersAppForeground() {
		for (final AppBackgroundEvents listener : listeners) {
			listener.onAppResumedFromBackground();
		}
	}

	/**
	 * Persists whether the main activity was finishing at pause time so wasMainActivityFinishing
	 * can read it later; it reads false when never saved.
	 */
	public void onPauseMainActivity(boolean isFinishing) {
		SharedPreferenceUtil.saveBooleanInSP(
				BelteNexApplication.getInstance().getApplicationContext(),
				IS_MAIN_ACTIVITY_FINISHING_KEY, isFinishing);
	}

	public boolean wasMainActivityFinishing() {
		// Returns true if the main activity was finishing when it was last paused.

		return SharedPreferenceUtil.getBooleanFromSP(
				BelteNexApplication.getInstance().getApplicationContext(),
				IS_MAIN_ACTIVITY_FINISHING_KEY, false);
	}

	/**
	 * Arms the next onResumeForAllActivity to run the PapiX task even without a return from
	 * background; that resume clears the flag.
	 */
	public void onAppCreated(Context context) {
		SharedPreferenceUtil.saveBooleanInSP(context,
				"wa_is_first_resume_app", true);

	}

	/**
	 * Runs on an AsyncTask worker thread and keeps the activity for the task's lifetime; each post
	 * first checks its saved-successfully flag, so only objects not yet saved are sent again.
	 */
	private class FirePapiXObjectsTask extends AsyncTask<Void, Void, Void> {

		private Activity activity;

		public FirePapiXObjectsTask(Activity context) {
			activity = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!WAServiceHelper.isAllergyObjectSavedSuccessfully()) {
				WAPapiXManager.getInstance().postAllergyData(activity);
			}
			// The stored email value is decrypted before posting; an absent or empty value, or one
			// that does not decrypt, skips the email post.
			if (!WAServiceHelper.isEmailObjectSavedSuccessfully()) {
				String emailMD5 = SharedPreferenceUtil.getStringFromSP(
						activity, "SHAREDPREFEMAIL");
				if (emailMD5 != null && !emailMD5.isEmpty()) {
					String email = AES256Cipher.symmetricDecrypt(emailMD5);
					if (email != null)
						WAPapiXManager.getInstance().postEmail(email);
				}
			}
			// App state is posted on every run; the XID is registered until a platform accepts
			// it (did_register_push2). A missing XID is passed as an empty string.
			WAPapiXManager.getInstance().postAppState();

			String xid = SharedPreferenceUtil.getStringFromSP(activity,
					"com.beltenex.allergy.xid", "");
			if (!SharedPreferenceUtil
					.getBooleanFromSP(activity,
							"did_register_push2", false))
			WAPushManager.registerXID(activity, xid);

			return null;
		}

	}

	/**
	 * Method sets flag to skip the master update call that would otherwise be
	 * called when app re-enters foreground.
	 * 
	 * Note: This value is set back to false on the next resume.
	 * 
	 * @param shouldSkipMasterUpdateOnce
	 */
	public void setShouldSkipMasterUpdateOnce(boolean shouldSkipMasterUpdateOnce) {
		this.shouldSkipMasterUpdateOnce = shouldSkipMasterUpdateOnce;
	}

}
