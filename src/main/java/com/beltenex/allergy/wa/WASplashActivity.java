/*
 * Runs the app's launch screen: it hosts a splash fragment, records first-launch, device and
 * crash-mail state, then on each resume either offers a pending crash report or starts the startup
 * flow. The startup flow extracts the bundled content archive when local content or the databases
 * fail their checks, hands off to the updater, and then opens home and finishes unless an
 * install-error dialog is on screen. Dialogs are identified by integer ids. showDialogFragment and
 * the positive and negative button callbacks each pass the id to a parent method first and then
 * handle the install-error, crash-report and switcher ids themselves. Messages from the
 * application object arrive through handleMessage while the activity is added as a handler between
 * onResume and onPause, and end in resend requests, error dialogs or the move to home.
 */
package com.beltenex.allergy.wa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.comscore.Analytics;
import com.ib.foreceup.ForceUpdateManager;
import com.ib.foreceup.util.Util;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Event;
import com.tapstream.sdk.Tapstream;
import com.beltenex.allergy.ApplicationMessageHandler;
import com.beltenex.allergy.MandatoryLegalWebViewActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.authentication.InitializeUserDataIntf;
import com.beltenex.allergy.db.AllergySQLHelper;
import com.beltenex.allergy.db.BelteNexAllergy101SQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.update.ExtractLocalZip;
import com.beltenex.allergy.update.MasterUpdater;
import com.beltenex.allergy.update.OnExtractionListener;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.AndroidAPIUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.MemoryUtil;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.PostMortemReportExceptionHandler;
import com.beltenex.allergy.util.RemoteConfig;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.deep_link.WAHandleDeepLinkUrl;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.migration.WAMigration;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.UpdateData;
import com.beltenex.core.UpdateProcessUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The three interfaces bring in the dialog button callbacks, didFinishInitializingUserData and
 * handleMessage, and this class dispatches all of them on integer codes.
 */
public class WASplashActivity extends AppCompatActivity implements
		OnDialogFragmentClickListener, InitializeUserDataIntf, ApplicationMessageHandler {
	private final String TAG = "SplashActivity";
	/* constants for various events fired during update flow */
	private static final int ZIP_EXTRACTION_FAILED = 1;
	/**
	 * These ids, together with ZIP_EXTRACTION_FAILED, serve both as dialog ids and as the literal
	 * cases 1 to 5 in onPositiveButtonClicked and onNegativeButtonClicked, so renumbering them
	 * means changing those cases too.
	 */
	private static final int NO_PATH_FOUND = 2;
	private static final int SAVED_PATH_NOT_FOUND = 3;
	private static final int NO_MEMORY = 4;
	private static final int APP_DIRECTORY_NOT_FOUND = 5;
	/**
	 * Id of the switcher dialog; its positive button runs startBackgroudProcess directly instead
	 * of going through the switcher check again.
	 */
	private static final int STATE_SWITCHER = 6;
	/* Constant for Local Content Default Version */
	private static final String IS_LOCAL_CONTENT_DEFAULT_KEY = "wa_is_local_content_default";
	/**
	 * Keeps its default false here and is only forwarded by the no-argument downloadDataFromPapi.
	 */
	private boolean isSucess;
	/**
	 * Created in registerLogoutBroadCast and unregistered in onDestroy; the two calls must stay
	 * paired, because unregisterReceiver throws IllegalArgumentException for a receiver that is
	 * not registered.
	 */
	private BroadcastReceiver mLogoutReceiver;
	/**
	 * Built in onCreate on every launch, but initialize is only called when
	 * Constants.POSTMARTEMREPORTLOG is set.
	 */
	private PostMortemReportExceptionHandler mDamageReport = null;

	/**
	 * Crash report text read from the "aReport" preference; null when none is saved, and set back
	 * to null once the crash dialog is answered.
	 */
	private String mCrashReport = null;
	/**
	 * Read from the "CrashReport" preference; onResume offers the crash dialog only when this is
	 * true and a report exists.
	 */
	private boolean isDiagnosticsPressed = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate but before setContentView, so the inflated layout picks up this
		// theme.
		setTheme(R.style.Theme_AppCompat_Light);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		Trace.i(TAG, "Splash Activity Creation Started");

		// Registered before any startup work, so a logout broadcast that arrives during startup
		// still closes the splash screen.
		registerLogoutBroadCast();

		setContentView(R.layout.activity_fragment);


		// Fills Constants.versionNo and the crash-mail subject and body, which
		// openMailClientToSendCrashReport reads later.
		initializePostMortemVariables();
		BelteNexApplication.getInstance().saveDeviceId(this);

		mDamageReport = new PostMortemReportExceptionHandler(this);
		if (Constants.POSTMARTEMREPORTLOG) {
			mDamageReport.initialize();
		}

		enableTapStreamCall();

		// Both crash values are read once here; onResume decides from them whether to show the
		// crash dialog or start up.
		mCrashReport = SharedPreferenceUtil.getStringFromSP(this, "aReport", null);
		isDiagnosticsPressed = SharedPreferenceUtil.getBooleanFromSP(this, "CrashReport", false);
		Trace.d("isDiagnosticsPressed state:::", "isDiagnosticsPressed state:::" + isDiagnosticsPressed);

		// Only on first creation: after recreation the FragmentManager restores the existing
		// fragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			WASplashFragment fragment = new WASplashFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fl_fragment, fragment);
			fragmentTransaction.commit();
		}

		// Check the install location and show a dialog for any problem found.
		BelteNexApplication.getInstance().checkForValidInstall();
		// Status -1 means no location problem; 1, 2 and 3 map to NO_PATH_FOUND,
		// SAVED_PATH_NOT_FOUND and APP_DIRECTORY_NOT_FOUND. These dialogs' tags later make
		// startBackgroudProcess stop before startup.
		if (BelteNexApplication.getInstance().getDirectoryLocationStatus() != -1) {
			if (BelteNexApplication.getInstance().getDirectoryLocationStatus() == 1) {
				showDialogFragment(NO_PATH_FOUND);
			} else if (BelteNexApplication.getInstance().getDirectoryLocationStatus() == 2) {
				showDialogFragment(SAVED_PATH_NOT_FOUND);
			} else if (BelteNexApplication.getInstance().getDirectoryLocationStatus() == 3) {
				showDialogFragment(APP_DIRECTORY_NOT_FOUND);
			}
			// Reset to -1 once the dialog is chosen, so the same problem is not shown again on a
			// later creation.
			BelteNexApplication.getInstance().setDirectoryLocationStatus(-1);
		}

		// Get current app version details
		AllergyUtils.getVersionDetails(this);

		// Clear cookies
		AllergyUtils.clearCookies();

		// Generate GUID
		generateGuid();

		/* Run the data migration if needed */
		checkMigration();

		// Resets the force-update and auth flags before the force-update check at the end of
		// onCreate.
		Util.resetForceupAndAuthFlags(this);

		remoteConfigFetching();

		// Resets the resend marker to -1 on every creation.
		SharedPreferenceUtil.saveIntInSP(this, "wa_dialog_message_needs_resend", -1);
		fireWidgetStartedAppMetric();

		//Force update start
		ForceUpdateManager force = new ForceUpdateManager(this, R.xml.remote_config_defaults, getPackageName(), null);
		// Starts the force-update check against the bundled remote config defaults.
		force.checkRemoteConfigWithReceiver(this, null);
		//Force update end

	}

	/**
	 * Defaults to true until the preference is written; passed to the location update as its
	 * second argument.
	 */
	private boolean getIgnorePostAllergyData() {
		return SharedPreferenceUtil.getBooleanFromSP(this, "wa_is_first_current_location_Update", true);
	}

	/**
	 * Creates and saves a GUID only when none is stored or the stored one is empty, so the same id
	 * survives later launches.
	 */
	private void generateGuid() {
		String guid = WAServiceHelper.getUserGuid();
		if (guid == null || guid.isEmpty()) {
			guid = WAServiceHelper.generateUserGuid();
			WAServiceHelper.saveUserGuid(guid, this);
		}
	}

	private void remoteConfigFetching() {
		new RemoteConfig().fetchRemoteConfig(this);
	}

	/**
	 * When no migration is needed, the done flag is written at once; otherwise migration starts
	 * and the flag is not touched here.
	 */
	private void checkMigration() {
		if (WAMigration.getInstance().needsMigration(this)) {
			WAMigration.getInstance().startMigration(this);
		} else {
			SharedPreferenceUtil.saveBooleanInSP(getApplicationContext(), "is_migration_done", true);
		}
	}

	private void fireWidgetStartedAppMetric() {
		// The metric fires only when the launching intent carries the widget extra set to true; a
		// missing extra counts as false.
		if (getIntent() != null && getIntent().getBooleanExtra("com.beltenex.allergy.WIDGET_STARTED_APP", false)) {
			Tracking.getInstance(this).OmnitureTrackingAdHocWithModule("todayextlaunch");
		}
	}


	/**
	 * Runs only when both stored strings compare equal to the empty string, ignoring case.
	 * StreamActivationFired is saved as "true" before the activation event fires, so later
	 * launches skip this block. firstTimeInstall is marked at the same time.
	 */
	private void enableTapStreamCall() {
		String version = SharedPreferenceUtil.getStringFromSP(this, Constants.VERSION_NUMBER);
		String fire_stream = SharedPreferenceUtil.getStringFromSP(this, "StreamActivationFired");
		if (version.equalsIgnoreCase("") && fire_stream.equalsIgnoreCase("")) {
			Trace.d(TAG, "TapStream splash:: " + version + " " + fire_stream);
			Config config = new Config();
			config.setFireAutomaticOpenEvent(true);
			SharedPreferenceUtil.saveStringInSP(this, "StreamActivationFired", "true");
			SharedPreferenceUtil.saveStringInSP(this, "firstTimeInstall", "true");
			Tapstream.create(this.getApplication(), "YOUR_TAPSTREAM_ACCOUNT", "YOUR_TAPSTREAM_SECRET", config);
			Event event = new Event("activation_alg_android", true);
			Tapstream.getInstance().fireEvent(event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads the stored xid with an empty default, so logging works before any xid has been
		// saved.
		String xid = SharedPreferenceUtil.getStringFromSP(this,
				"com.beltenex.allergy.xid", "");
		Trace.d(TAG, "Test Xid::" + xid);
	}

	private void registerLogoutBroadCast() {
		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any broadcast with the logout action closes the splash screen.
				finish();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.beltenex.allergy.LOGOUT");
		// Android 13 (TIRAMISU) and later accept an export flag, and RECEIVER_NOT_EXPORTED keeps
		// other apps from delivering the logout action. Older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mLogoutReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mLogoutReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with notifyExitForeground in onPause.
		Analytics.notifyEnterForeground();

		AllergyUtils.checkUpdatesForPin(this);
		// Same key as onUserInteraction, stored as the decimal string of the current epoch
		// milliseconds.
		SharedPreferenceUtil.saveStringInSP(this, "app_last_interaction_time",
				(System.currentTimeMillis()) + "");

		// Startup runs on every resume unless a crash report is pending and diagnostics were
		// enabled. In that case the crash dialog (id 100) decides how startup continues.
		if (mCrashReport != null && isDiagnosticsPressed) {
			reportCrash(mCrashReport);
			// Only the stored copy is removed here; the dialog buttons still use the in-memory
			// copy in mCrashReport.
			SharedPreferenceUtil.deleteKeyFromSP(this, "aReport");
		} else {
			checkForSwitcherAndBackgroundFlow();
		}

		// Added here and removed in onPause, so this activity is registered as a handler only
		// while it is resumed.
		BelteNexApplication.getInstance().addHandler(this);
		// Records this class's simple name as the last activity started.
		WAHandleDeepLinkUrl.saveLastActivityStarted(this, this.getClass().getSimpleName());
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		SharedPreferenceUtil.saveStringInSP(this, "app_last_interaction_time",
				(System.currentTimeMillis()) + "");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// for comScore analytics
		Analytics.notifyExitForeground();
		BelteNexApplication.getInstance().removeHandler(this);
	}

	/**
	 * If the package lookup fails, versionNo keeps its previous value and the subject and body are
	 * built with it. The subject ends with v[, then the version name, then ].
	 */
	private void initializePostMortemVariables() {
		try {
			Constants.versionNo = getPackageManager()
					.getPackageInfo(this.getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		Constants.MSG_SUBJECT_TAG = "Android Crash Feedback: Example Health App "
				+ "v[" + Constants.versionNo + "]";
		Constants.MSG_BODY = "\n\n ------------------------ \n Android > Example Health "
				+ "v[" + Constants.versionNo + "]";
	}

	/**
	 * When Constants.SHOW_SWITCHER is set, startup waits for the switcher dialog's positive button
	 * (STATE_SWITCHER); otherwise it starts at once.
	 */
	private void checkForSwitcherAndBackgroundFlow() {
		if (Constants.SHOW_SWITCHER) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.switcher_title), getString(R.string.switcher_title), null,
					getString(R.string.ok_text), STATE_SWITCHER, true);
			dialog.show(getSupportFragmentManager(), "fragment_switcher");
		} else {
			startBackgroudProcess();
		}
	}

	/**
	 * Checks for an install-error dialog both before and after beginStartUpFlow. onCreate may
	 * already have shown one, and extraction failure or low memory can show one during the call.
	 * Home opens and the splash finishes only when neither check finds a dialog.
	 */
	private void startBackgroudProcess() {
		if (isInstallErrorDialogShown())
			return;
		beginStartUpFlow();
		if (isInstallErrorDialogShown())
			return;
		// finish runs even when showHome skips the home screen because a mandatory legal update is
		// visible.
		showHome();
		finish();
	}

	private boolean isInstallErrorDialogShown() {
		FragmentManager fm = getSupportFragmentManager();
		// DialogFragment.show only schedules a transaction, so pending transactions are executed
		// first; without this, findFragmentByTag would miss a dialog shown moments earlier. The
		// five tags must match those in showDialogFragment.
		fm.executePendingTransactions();
		return fm.findFragmentByTag("dialog_zip_extraction_failed") != null
				|| fm.findFragmentByTag("dialog_no_path_found") != null
				|| fm.findFragmentByTag("dialog_saved_path_not_found") != null
				|| fm.findFragmentByTag("dialog_no_memory") != null
				|| fm.findFragmentByTag("dialog_app_dir_not_found") != null;
	}

	/**
	 * The dialog uses id 100: its negative button mails the report and its positive button
	 * discards it, and both then continue startup.
	 */
	private void reportCrash(String crashReport) {
		if (crashReport == null)
			return;

		BelteNexDialogFragment dialog = new BelteNexDialogFragment(
				getString(R.string.crash_report_title),
				getString(R.string.crash_report_msg),
				getString(R.string.crash_report_negative_btn_txt),
				getString(R.string.crash_report_postive_btn_txt), 100, false);
		dialog.show(getSupportFragmentManager(), "fragment_crash_report");
	}

	/**
	 * The full report and MSG_BODY go into crash_report.txt in a beltenex folder under the app
	 * directory, and the file is attached as a content URI. The mail text itself carries only
	 * MSG_BODY, and the recipient is Constants.MSG_SENDTO.
	 */
	private void openMailClientToSendCrashReport(String crashReport) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[]{Constants.MSG_SENDTO});
		String subject = Constants.MSG_SUBJECT_TAG;

		String body = crashReport + "\n\n" + Constants.MSG_BODY + "\n\n";

		File root = new File(
				BelteNexApplication.getInstance().getAppDirectory(), "beltenex");

		if (root.exists() == false)
			root.mkdirs();
		// The report body is also written to a file and attached through the app's FileProvider; if
		// the writer cannot open, the attachment may be empty or missing.
		File logFile = new File(root, "crash_report.txt");

		FileWriter writer = null;
		try {
			writer = new FileWriter(logFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (writer != null) {
			try {
				writer.append(body);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Utils.closeQuietly(writer);
			}
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Constants.MSG_BODY);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("message/rfc822");
		// The authority is the package name plus .fileprovider, so it must match the provider
		// declared for the app. The read-permission flag lets the receiving mail app open the
		// file.
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", logFile));
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// If Mail client available
		Boolean mailClientAvailable = getPackageManager()
				.queryIntentActivities(emailIntent, 0).size() > 0;

		if (mailClientAvailable) {
			startActivity(emailIntent);
		} else {

			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					"Sorry for the incovenience caused",
					"No mail client available to send crash report!", null,
					getString(R.string.ok_text), 500, false);
			dialog.show(getSupportFragmentManager(),
					"fragment_crash_report_fail");
		}

		// The stored report is deleted whether or not a mail app was found.
		SharedPreferenceUtil.deleteKeyFromSP(this, "aReport");
	}

	/**
	 * This method checks for whether the local content is present.
	 *
	 * @return returns True if directory and its content exists.
	 */
	private boolean isLocalContentInstalled() {
		// get the saved app directory path
		final String savedDir = MemoryUtil
				.getAppDirectoryPath(this);
		// Fails while a directory location error is recorded, even if the folder exists. Example:
		// a saved path to an existing folder with two entries and status -1 gives true; the same
		// folder empty, or list() returning null, gives false.
		if (savedDir != null
				&& BelteNexApplication.getInstance()
				.getDirectoryLocationStatus() == -1) {
			File localContentDir = new File(savedDir);
			if (localContentDir.exists() && localContentDir.isDirectory()
					&& localContentDir.list() != null
					&& localContentDir.list().length > 0
					) {
				// returns true if local content is installed and there are
				// no location errors.
				return true;
			}
		}
		return false;
	}

	/**
	 * This method checks for the database correctness
	 *
	 * @return returns True if latest local DB Version exists.
	 */
	private boolean isDatabaseLatestVersion() {
		// Counts as the latest version only when both the feed table and the remote library table
		// exist.
		boolean hasFeedTable = BelteNexAllergy101SQLHelper.doesFeedTableExist();
		boolean hasRemoteLibraryTable = BelteNexAllergy101SQLHelper.doesRemoteLibraryTableExist();
		boolean isLatestVersion = hasFeedTable && hasRemoteLibraryTable;
		return isLatestVersion;
	}

	/**
	 * This method checks for the Local Content Version Status
	 *
	 * @return returns True until the bundled local content has been extracted.
	 */
	private boolean isLocalContentDefaultVersion() {
		// Defaults to true, so the first startup after install always extracts;
		// onExtractionComplete writes false.
		boolean isDefault = SharedPreferenceUtil.getBooleanFromSP(this,
				IS_LOCAL_CONTENT_DEFAULT_KEY, true);
		return isDefault;
	}

	/**
	 * All three databases must exist and pass the corruption check; a single failure makes
	 * beginStartUpFlow extract the bundled content again.
	 */
	private boolean isDBClean() {
		boolean isUserClean = AndroidAPIUtils.isDatabaseExistsAndNotCorrupted("User_Data_Database.db");
		boolean isPapiClean = AndroidAPIUtils.isDatabaseExistsAndNotCorrupted("papi.db");
		boolean isSssClean = AndroidAPIUtils.isDatabaseExistsAndNotCorrupted("sss.db");
		boolean isUserPapiSss = isUserClean && isPapiClean && isSssClean;
		return isUserPapiSss;
	}

	/**
	 * This is the component where the major part of the updater flow logic is
	 * incorporated.
	 */
	private void beginStartUpFlow() {
		// Any failing check extracts the bundled R.raw.content archive, passed with the name
		// content.zip. Only when every check passes and the content is no longer the default does
		// the updater run directly.
		final String localDbName = "content.zip";
		/*
		 * Perform the following steps in case local content is not installed
		 * or the databases are not usable
         */
		if (!(isLocalContentInstalled()) || !(isDBClean()) || !(isDatabaseLatestVersion()) || isLocalContentDefaultVersion()) {
			ExtractLocalZip zipTask = new ExtractLocalZip(
					new OnExtractionListener() {
						@Override
						public void onProgressUpdate(int percentage) {

						}

						@Override
						public void onExtractionComplete() {

							// Written before the memory check, so a low-memory result still marks
							// the bundled content as extracted.
							SharedPreferenceUtil.saveBooleanInSP(
									WASplashActivity.this,
									IS_LOCAL_CONTENT_DEFAULT_KEY, false);
							// check for memory
							if (!(BelteNexApplication.getInstance()
									.isMemoryAvailable())
									) {
								// The NO_MEMORY tag is one that isInstallErrorDialogShown looks
								// for, so startBackgroudProcess stops here, and both buttons of
								// this dialog finish the activity.
								showDialogFragment(NO_MEMORY);
							}
							// if memory is available
							else {
								// Copy database file
								AllergySQLHelper.copyDbtoAppDirectory(
										WASplashActivity.this);
								// Set the Legal and content versions
								UserSettings.singleton(
										WASplashActivity.this)
										.saveSetting(
												"contentVersion",
												"1");
								// The copied database is recorded as content version 1 and legal
								// version 14. isAppBgUpdatesAvailable later compares the server
								// legal version against this stored legalVersion.
								UserSettings.singleton(
										WASplashActivity.this)
										.saveSetting(
												"legalVersion",
												"14");
								// Begin update flow
								new MasterUpdater(
										WASplashActivity.this)
										.getUpdateData();
							}
						}

						@Override
						public void onExtractionFailed() {
							// Both buttons of this failure dialog finish the activity; the
							// negative one first opens customer support.
							showDialogFragment(ZIP_EXTRACTION_FAILED);
						}
					}, true);
			// The two task arguments are the archive file name and the raw resource id of the
			// bundled content.
			zipTask.executeOnCallingThread(new Object[]{localDbName, R.raw.content});
		}

		else {
			new MasterUpdater(this).getUpdateData();
		}
	}

	private void clearDatabases() {
		// Clears the user database through the application's helper; called only from the
		// clear-data button of the app-directory dialog.
		BelteNexApplication.getInstance().getUserDBHelperInstance()
				.clearDB();
	}

	/**
	 * Handles the error, legal and update ids: each id shows its own dialog, and the method
	 * returns early or breaks out of the switch. 2006 opens the mandatory legal web view instead
	 * of a dialog. Unlisted ids, including 1 to 5, do nothing here, which lets showDialogFragment
	 * handle them.
	 */
	public void showParentDialogFragment(int dialogId) {

		if (dialogId == 207) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error_network),
					getString(R.string.no_connection),
					getString(R.string.try_again), getString(R.string.ok_text),
					207);
			dialog.show(getSupportFragmentManager(), "dialog_network_error");
			return;
		}

		if (dialogId == 212) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error),
					getString(R.string.invalid_response),
					getString(R.string.try_again), getString(R.string.ok_text),
					212);
			dialog.show(getSupportFragmentManager(),
					"dialog_empty_response_error");
			return;
		}

		if (dialogId == 213) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error),
					getString(R.string.invalid_response),
					getString(R.string.try_again), getString(R.string.ok_text),
					213);
			dialog.show(getSupportFragmentManager(),
					"dialog_invalid_response_error");
			return;
		}

		if (dialogId == 214) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error_network),
					getString(R.string.no_connection), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(),
					"dialog_personal_data_error");
			return;
		}

		if (dialogId == 201) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error),
					getString(R.string.error_failed_to_retrieve_user_data),
					null, getString(R.string.ok_text), dialogId);
			// Shown with an empty tag, so this dialog cannot be found again by tag.
			dialog.show(getSupportFragmentManager(), "");
			return;
		}

		if (dialogId == 202) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error),
					getString(R.string.error_failed_to_retrieve_user_data),
					null, getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "");
			return;
		}

		if (dialogId == 217) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.txt_required),
					getString(R.string.enter_my_location), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "dialog_location_error");
			return;
		}

		if (dialogId == 218) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.txt_required),
					getString(R.string.please_select_allergies), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "dialog_allergies_error");
			return;
		}

		if (dialogId == 219) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error_has_occured),
					getString(R.string.error_missing_or_inacurate_profile_info),
					null, getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "");
			return;
		}

		if (dialogId == 220) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error_sigin_required),
					getString(R.string.error_chages_to_your_account), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "auth");
			return;
		}

		if (dialogId == 306) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.txt_warning),
					getString(R.string.invalid_events_error), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "invalid_events_error");
			return;
		}

		if (dialogId == 305) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.txt_warning),
					getString(R.string.unauthorized_events_error), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(),
					"unauthorized_events_error");
			return;
		}

		// Ids 205, 203 and 215 share one message and keep their own id for the button callbacks.
		if (dialogId == 205 || dialogId == 203 || dialogId == 215) {
			new BelteNexDialogFragment(getString(R.string.error),
					getString(R.string.error_http_506), null,
					getString(R.string.ok_text), dialogId).show(
					getSupportFragmentManager(), "");
			return;
		}

		if (dialogId == 400) {
			BelteNexDialogFragment dialog = new BelteNexDialogFragment(
					getString(R.string.error),
					getString(R.string.error_webpage_unavailable), null,
					getString(R.string.ok_text), dialogId);
			dialog.show(getSupportFragmentManager(), "invalid_events_error");
			return;
		}

		switch (dialogId) {
			case 200:
				new BelteNexDialogFragment(getString(R.string.error),
						getString(R.string.error_wrong_personal_group_data),
						null, getString(R.string.ok_text),
						200)
						.show(getSupportFragmentManager(),
								"dialog_combined_legal_update");
				break;
			case 2001:
				// Uses the server's mandatory update text when update data is loaded, otherwise
				// the bundled message.
				String infoText = BelteNexApplication.getInstance().getUpdateData() != null
						? BelteNexApplication.getInstance().getUpdateData().getMandatoryUpdateText()
						: getString(R.string.mandatory_update_msg);
				BelteNexDialogFragment mandatoryAppUpgradeDialog = new BelteNexDialogFragment(
						getString(R.string.mandatory_update_title), infoText, null,
						getString(R.string.txt_update), 2001);
				mandatoryAppUpgradeDialog.show(getSupportFragmentManager(),
						"dialog_mandatory_app_upgrade");
				break;
			case 2002:
				// Same pattern as 2001, with the server's optional update text and a cancel button
				// that maps to the decline handling for 2002.
				String optionalInfoText = BelteNexApplication.getInstance().getUpdateData() != null
						? BelteNexApplication.getInstance().getUpdateData().getUpdateText()
						: getString(R.string.optional_update_msg);
				BelteNexDialogFragment optionalAppUpgradeDialog = new BelteNexDialogFragment(
						getString(R.string.optional_update_title),
						optionalInfoText, getString(R.string.txt_cancel),
						getString(R.string.txt_update), 2002);
				optionalAppUpgradeDialog.show(getSupportFragmentManager(),
						"dialog_optional_app_upgrade");
				break;
			case 2005:
				new BelteNexDialogFragment(getString(R.string.legal_update_title),
						getString(R.string.legal_update_msg), null,
						getString(R.string.ok_text),
						2005)
						.show(getSupportFragmentManager(),
								"dialog_combined_legal_update");
				break;
			case 2003:
				new BelteNexDialogFragment(
						getString(R.string.privacy_policy_update_title),
						getString(R.string.privacy_policy_update_msg), null,
						getString(R.string.ok_text),
						2003)
						.show(getSupportFragmentManager(),
								"dialog_privacy_policy_update");
				break;
			case 2004:
				new BelteNexDialogFragment(getString(R.string.tc_update_title),
						getString(R.string.tc_update_msg), null,
						getString(R.string.ok_text),
						2004)
						.show(getSupportFragmentManager(),
								"dialog_terms_update");
				break;
			case 2006:
				startActivity(new Intent(this,
						MandatoryLegalWebViewActivity.class));
				break;
		}
	}

	/**
	 * Passes the id to showParentDialogFragment first. The switch here covers only the five
	 * install errors, whose ids match no parent case, so each call shows at most one dialog.
	 */
	@SuppressWarnings("incomplete-switch")
	public void showDialogFragment(int dialogId) {
		showParentDialogFragment(dialogId);

		switch (dialogId) {
			case ZIP_EXTRACTION_FAILED:
				new BelteNexDialogFragment(getString(R.string.install_error_title),
						getString(R.string.zip_extraction_failed),
						getString(R.string.contact_us), getString(R.string.ok_text),
						ZIP_EXTRACTION_FAILED).show(
						getSupportFragmentManager(),
						"dialog_zip_extraction_failed");
				break;
			case NO_PATH_FOUND:
				new BelteNexDialogFragment(getString(R.string.install_error_title),
						getString(R.string.no_location_found_on_install),
						getString(R.string.contact_us), getString(R.string.ok_text),
						NO_PATH_FOUND).show(getSupportFragmentManager(),
						"dialog_no_path_found");
				break;
			case SAVED_PATH_NOT_FOUND:
				new BelteNexDialogFragment(getString(R.string.install_error_title),
						getString(R.string.base_path_no_longer_found),
						getString(R.string.contact_us), getString(R.string.ok_text),
						SAVED_PATH_NOT_FOUND).show(getSupportFragmentManager(),
						"dialog_saved_path_not_found");
				break;
			case NO_MEMORY:
				// Double.toString(41.0) gives 41.0, so the text 41MB in the message becomes
				// 41.0MB.
				String noMemory = getString(R.string.not_enough_memory).replace(
						"41MB", ((Double) 41.0).toString() + "MB");
				new BelteNexDialogFragment(
						getString(R.string.not_enough_memory_title), noMemory,
						getString(R.string.contact_us), getString(R.string.ok_text),
						NO_MEMORY).show(getSupportFragmentManager(),
						"dialog_no_memory");
				break;
			case APP_DIRECTORY_NOT_FOUND: {
				String appDirectory = null;
				appDirectory = MemoryUtil.getAppDirectoryPath(this);
				// Removes the last path segment, ignoring one trailing slash. Example: /a/b/c/ is
				// cut to /a/b/c, whose last slash is at index 4, giving /a/b; /a/b/c also gives
				// /a/b.
				final String base = appDirectory.endsWith("/") ? appDirectory
						.substring(
								0,
								appDirectory.substring(0,
										appDirectory.length() - 1)
										.lastIndexOf("/")) : appDirectory
						.substring(0, appDirectory.lastIndexOf("/"));
				// The baseDir placeholder in the message is replaced by that parent path.
				String message = getString(R.string.app_directory_no_longer_found).replace(
						"baseDir", base);
				new BelteNexDialogFragment(getString(R.string.install_error_title),
						message, getString(R.string.clear_data),
						getString(R.string.ok_text), APP_DIRECTORY_NOT_FOUND)
						.show(getSupportFragmentManager(),
								"dialog_app_dir_not_found");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		this.unregisterReceiver(mLogoutReceiver);
	}

	public void disableNotification(View v) {

	}

	public void enableNotification(View v) {

	}

	/**
	 * 2001 and 2002 open the app's store page through an ACTION_VIEW intent and finish the splash.
	 * 2003 to 2005 follow a privacy, terms or legal notice and go home.
	 */
	public void onParentPositiveButtonClicked(int dialogId) {
		switch (dialogId) {

			case 2001: {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.beltenex.allergy")));
				finish();
				break;
			}
			case 2002: {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.beltenex.allergy")));
				finish();
				break;
			}
			case 2005:
				downloadDataFromPapi();
				break;
			case 2003:
				downloadDataFromPapi();
				break;
			case 2004:
				downloadDataFromPapi();
				break;
		}
	}

	/**
	 * After the parent ids, ids 1 to 5 close the activity, 100 discards the crash report and
	 * continues startup, and STATE_SWITCHER starts the background process without showing the
	 * switcher again.
	 */
	public void onPositiveButtonClicked(int dialogId) {
		onParentPositiveButtonClicked(dialogId);
		switch (dialogId) {
			case 1:
				finish();
				break;
			case 2:
				finish();
				break;
			case 3:
				finish();
				break;
			case 4:
				finish();
				break;
			case 5:
				finish();
				break;
			case 100:
				/* Delete the crash report and Start up flow */
				SharedPreferenceUtil.deleteKeyFromSP(this, "aReport");
				// Clearing the field keeps a later onResume from offering the same report again.
				mCrashReport = null;
				checkForSwitcherAndBackgroundFlow();
				break;
			case STATE_SWITCHER:
				startBackgroudProcess();
				break;
		}
	}

	/**
	 * Declining the optional update (2002) stores the decline time that handleMessage case 5
	 * reads. When update data is loaded, it then runs the legal and content flows into the app
	 * directory, and in every case it goes home.
	 */
	public void onParentNegativeButtonClicked(int dialogId) {
		switch (dialogId) {
			case 2002:
				UserSettings.singleton(this).saveSetting(
						"preference_decline_update_time",
						(System.currentTimeMillis()) + "");
				UpdateProcessUtil updateUtil = new UpdateProcessUtil(
						this);
				if (BelteNexApplication.getInstance().getUpdateData() != null) {
					// Example: a legal version of 15 turns the %d in the legal URL template into
					// 15.
					final String legalUrl = ApiConstants.URL_LEGAL_UPDATE
							.replace(
									"%d",
									BelteNexApplication.getInstance().getUpdateData()
											.getLegalVersion());
					final String outputPath = BelteNexApplication.getInstance()
							.getAppDirectory();

					updateUtil.performLegalFlow(legalUrl, outputPath);
					updateUtil.performContentFlow(BelteNexApplication
									.getInstance().getUpdateData()
									.getContentUrl(),
							BelteNexApplication.getInstance()
									.getAppDirectory());
				}
				downloadDataFromPapi();
				break;
		}
	}

	/**
	 * After the parent ids, 100 mails any pending report and continues startup, 1 to 4 open
	 * customer support and finish, and 5 clears data and retries startup.
	 */
	public void onNegativeButtonClicked(int dialogId) {
		onParentNegativeButtonClicked(dialogId);

		switch (dialogId) {
			case 100: {
				/* Email the crash report and start the Start up flow */
				String crashReport = mCrashReport;
				if (crashReport != null) {
					openMailClientToSendCrashReport(crashReport);
					mCrashReport = null;
				}
				checkForSwitcherAndBackgroundFlow();
			}
			break;
			case 1:
				AllergyUtils.contactCustomerSupport(this, getClass());
				finish();
				break;
			case 2:
				AllergyUtils.contactCustomerSupport(this, getClass());
				finish();
				break;
			case 3:
				AllergyUtils.contactCustomerSupport(this, getClass());
				finish();
				break;
			case 4:
				AllergyUtils.contactCustomerSupport(this, getClass());
				finish();
				break;
			case 5:
				// The "clear data" choice wipes the user database and reruns startup, so
				// extraction happens again if the checks fail; home then opens.
				clearDatabases();
				((BelteNexDialogFragment) getSupportFragmentManager()
						.findFragmentByTag("dialog_app_dir_not_found")).dismiss();
				startBackgroudProcess();
				break;
		}
	}

	private void downloadDataFromPapi() {
		// Forwards isSucess to the overload, which opens home and finishes.
		downloadDataFromPapi(isSucess);
	}

	/**
	 * Opens the home screen and closes the splash screen.
	 *
	 * @param invalidState not used
	 */
	private void downloadDataFromPapi(boolean invalidState) {
		showHome();
		finish();
	}

	protected void showHome() {
		// Starts home only when no mandatory legal update is visible; callers finish the splash
		// either way.
		if (!BelteNexApplication.getInstance().isMandatoryLegalUpdateVisible()) {
			startActivity(new Intent(this,
					WAHomeActivity.class));
		}
	}

	@Override
	public void didFinishInitializingUserData(boolean status) {
		// On success, copies the database and finishes unless isAppBgUpdatesAvailable reports an
		// upgrade or legal change awaiting user action, in which case the splash stays open.
		if (status) {
			AllergyUtils.copyDBtoSDCard();

			if (!isAppBgUpdatesAvailable()) {
				finish();
			}
		}
	}

	@Override
	public boolean handleMessage(Message message) {

		// Every code except 200 hides the application's progress indicator first.
		if (message.what != 200)
			BelteNexApplication.getInstance().hideProgress();

		switch (message.what) {
			// Code 200 only refreshes the cached login state.
			case 200:
				AllergyUtils.isLoggedInCached(this);
				return true;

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
				/*
				 * call this method if you want to resend message on error
				 * dialog's press of cancel button on to get back launch point
				 * of the application
				 */
				BelteNexApplication.getInstance().setMessageResend(message.what);
				return true;
			case 5:
				/*
				 * Resend unless the user declined the update within the
				 * last two days
				 */
				Long curTime = System.currentTimeMillis();
				// With no saved decline time, the default equals curTime, so the else branch
				// resends the message.
				String savedTime = UserSettings.singleton(this).getSetting("preference_decline_update_time", curTime.toString());

				if (Long.parseLong(savedTime) != curTime) {
					// 172800000 ms is 2 × 24 × 60 × 60 × 1000, two days. Example: declined three
					// days ago resends the message; declined one day ago goes home, through
					// downloadDataFromPapi when logged in or directly otherwise.
					if (Long.parseLong(savedTime) + 172800000L <= System.currentTimeMillis()) {
						BelteNexApplication.getInstance().setMessageResend(message.what);
					} else {
						if (AllergyUtils.isLoggedInCached(this)) {
							downloadDataFromPapi();
						} else {
							showHome();
							finish();
						}
					}
				} else {
					BelteNexApplication.getInstance().setMessageResend(message.what);
				}
				return true;

			case 202:
				/*
				 * call this method to handle launch point of the application
				 * for persona error
				 */
				handlePersonaError();

				return true;
		}

		// Codes not handled above return false.
		return false;
	}

	private void handlePersonaError() {
		// Logged-in users get dialog 219; others get 202 when online and 214 when offline.
		boolean isLoggedIn = AllergyUtils.isLoggedInCached(this);
		boolean isNetworkAvailable = BelteNexApplication.isOnline(this);
		if (isLoggedIn) {
			showDialogFragment(219);
		} else if (isNetworkAvailable) {
			showDialogFragment(202);
		} else {
			showDialogFragment(214);
		}
	}

	/**
	 * Returns true when the server data calls for a mandatory or optional app upgrade, or when its
	 * legal version exceeds the stored one and the legal type is 2 to 5. Any other non-null
	 * checkForAppUpgrade result returns false without reading the legal version.
	 */
	private boolean isAppBgUpdatesAvailable() {

		UpdateData updateData = BelteNexApplication.getInstance().getUpdateData();

		if (updateData != null) {
			UpdateProcessUtil updater = new UpdateProcessUtil(this);

			final String mandatoryAppUpdate = updater
					.checkForAppUpgrade(updateData.getUpdateVersion(),
							updateData.getMinAppVersion(),
							this);
			if (mandatoryAppUpdate != null) {
				if (mandatoryAppUpdate
						.equalsIgnoreCase("mandatory_app_update")) {

					Trace.e(TAG,
							"Mandatory App Update available, wait for user action...");
					return true;
				} else if (mandatoryAppUpdate
						.equalsIgnoreCase("optional_app_update")) {
					Trace.e(TAG,
							"Optional App Update available, wait for user action...");

					return true;
				}
			} else {
				final String appLegalVersion = UserSettings.singleton(this)
						.getSetting("legalVersion", "-1");

				Trace.i(TAG, "Server legal version is:"
						+ updateData.getLegalVersion()
						+ "::App legal version is:" + appLegalVersion);

				// Versions are compared as doubles, so 15 beats 14 and 14.5 beats 14. With no
				// stored setting, the default -1 makes any non-negative server version newer, and
				// a non-numeric value throws NumberFormatException.
				if ((Double.parseDouble(updateData.getLegalVersion()) > Double
						.parseDouble(appLegalVersion))) {
					Trace.i(TAG,
							"User legal version is out of date, wait for user action...");

					final int legalUpdate = Integer.parseInt(updateData
							.getLegalType());
					Trace.i(TAG, "Test User legal version Update value..."
							+ legalUpdate);

					if (legalUpdate == 2 || legalUpdate == 3
							|| legalUpdate == 4 || legalUpdate == 5) {
						return true;
					}
				}
			}
		}

		return false;

	}

	private void updateLocation() {
		// Uses the application context, with the flag from getIgnorePostAllergyData.
		WALocationManager.getInstance(this).updateCurrentLocation(getApplicationContext(), getIgnorePostAllergyData());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 3000 with its first permission granted starts the location update; a
		// denial or an empty result does nothing.
		if (requestCode == 3000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			//Permission has been granted.
			updateLocation();
		}
	}

}
