package com.beltenex.allergy;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.beltenex.allergy.dashboard.AllergyForecastActivity;
import com.beltenex.allergy.db.PapiSQLHelper;
import com.beltenex.allergy.db.SSSSQLHelper;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.settings.NotificationManagerUtils;
import com.beltenex.allergy.settings.TourActivity;
import com.beltenex.allergy.tracker.AllergyTrackerActivity;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.AndroidAPIUtils;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.MemoryUtil;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.startup.WAStartupManager;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.PersonaBean;
import com.beltenex.allergylib.webservices.beans.UpdateData;
import com.beltenex.image.ImageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application object: owns the four databases, the message bus that screens register with
 * through ApplicationMessageHandler, the update data, the progress dialog, the weather cache and
 * a few app-wide values. onCreate sets up the URLs, the startup manager, the notification
 * helper and analytics before any screen starts.
 */
public class BelteNexApplication extends Application {

	private static final String TAG = "BelteNexApplication";
	private static final String MESSAGE_RESEND_KEY = "wa_dialog_message_needs_resend";

	private static BelteNexApplication sInstance;

	/** Whether the pin screen has been shown in this process. */
	public static boolean isPinShown = false;

	private UserDataSQLHelper mUserDBHelper;
	private WAUserDataSQLHelper mNewUserDBHelper;
	private PapiSQLHelper mPapiDBHelper;
	private SSSSQLHelper mSSSDBHelper;

	private final List<ApplicationMessageHandler> mHandlers = new CopyOnWriteArrayList<ApplicationMessageHandler>();
	private Handler mMainHandler;

	private UpdateData mUpdateData;
	private boolean mMandatoryLegalUpdateVisible;
	/** -1 no install problem, 1 no path found, 2 saved path not found, 3 app directory not found. */
	private int mDirectoryLocationStatus = -1;
	private boolean mMemoryAvailable = true;

	private ProgressDialog mProgressDialog;
	private Activity mProgressActivity;
	private boolean mProgressVisible;

	private final Map<String, TreeMap<String, Object>> mWeatherLocalCache = new HashMap<String, TreeMap<String, Object>>();
	private int mArrayIndexPosition;
	private final ArrayList<HashMap<String, Object>> mAllergyTrackerObjectsToSync = new ArrayList<HashMap<String, Object>>();

	public static BelteNexApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mMainHandler = new Handler(Looper.getMainLooper());

		// Production for content, app, ads and push (push has no other value in use).
		ApiConstants.prepareURLS(ApiConstants.STATE_PRODUCTION, ApiConstants.STATE_PRODUCTION,
				ApiConstants.ADS_PROD_ENV, 0);

		// Open the databases so their files exist for the install checks of the splash screen.
		getUserDataDatabase();
		getNewUserDatabase();
		getPapiDatabase();
		getSSSDatabase();

		Constants.POSTMARTEMREPORTLOG = SharedPreferenceUtil.getBooleanFromSP(this, "CrashReport", false);
		WAStartupManager.getInstance().onAppCreated(this);
		new NotificationManagerUtils(this);
		Tracking.getInstance(this);
		Trace.i(TAG, "Application created");
	}

	/* Databases */

	public synchronized UserDataSQLHelper getUserDBHelperInstance() {
		if (mUserDBHelper == null) {
			mUserDBHelper = new UserDataSQLHelper(this);
		}
		return mUserDBHelper;
	}

	/** The old user database, User_Data_Database.db. */
	public SQLiteDatabase getUserDataDatabase() {
		return getUserDBHelperInstance().getWritableDatabase();
	}

	/** The current user database, User_Data_Database_new.db. */
	public synchronized SQLiteDatabase getNewUserDatabase() {
		if (mNewUserDBHelper == null) {
			mNewUserDBHelper = new WAUserDataSQLHelper(this);
		}
		return mNewUserDBHelper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase getPapiDatabase() {
		if (mPapiDBHelper == null) {
			mPapiDBHelper = new PapiSQLHelper(this);
		}
		return mPapiDBHelper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase getSSSDatabase() {
		if (mSSSDBHelper == null) {
			mSSSDBHelper = new SSSSQLHelper(this);
		}
		return mSSSDBHelper.getWritableDatabase();
	}

	/* Message bus */

	public void addHandler(ApplicationMessageHandler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public void removeHandler(ApplicationMessageHandler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * Hands the message, on the main thread, to the registered handlers, newest first, until one
	 * takes it. A message nobody takes is kept for handleMessageResend.
	 */
	public void sendLocalMessage(final Message message) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = mHandlers.size() - 1; i >= 0; i--) {
					if (mHandlers.get(i).handleMessage(message)) {
						return;
					}
				}
				Trace.d(TAG, "No handler took message " + message.what + ", kept for resend");
				setMessageResend(message.what);
			}
		});
	}

	/**
	 * Keeps the message code so that the next handleMessageResend sends it again.
	 */
	public void setMessageResend(int what) {
		SharedPreferenceUtil.saveIntInSP(this, MESSAGE_RESEND_KEY, what);
	}

	/**
	 * Sends the kept message code again, once, if there is one.
	 */
	public void handleMessageResend() {
		int what = SharedPreferenceUtil.getIntFromSP(this, MESSAGE_RESEND_KEY, -1);
		if (what != -1) {
			SharedPreferenceUtil.saveIntInSP(this, MESSAGE_RESEND_KEY, -1);
			sendLocalMessage(Message.obtain(null, what));
		}
	}

	/* Update and content */

	public UpdateData getUpdateData() {
		return mUpdateData;
	}

	public void setUpdateData(UpdateData updateData) {
		mUpdateData = updateData;
	}

	public String getAppDirectory() {
		return MemoryUtil.getAppDirectoryPath(this);
	}

	public String getContentVersion() {
		return UserSettings.singleton(this).getSetting("contentVersion", "");
	}

	public String getVersionName() {
		return AndroidAPIUtils.getVersionName(this, BelteNexApplication.class);
	}

	public static String getApplicationVersion(Context context) {
		return AndroidAPIUtils.getVersionName(context, BelteNexApplication.class);
	}

	public static String getVersionCode(Activity activity) {
		BelteNexUtils.getVersionDetails(activity);
		return Constants.VERSION_CODE;
	}

	public static boolean isOnline(Context context) {
		return AndroidAPIUtils.isOnline(context);
	}

	public boolean isMandatoryLegalUpdateVisible() {
		return mMandatoryLegalUpdateVisible;
	}

	public void setMandatoryLegalUpdateVisible(boolean visible) {
		mMandatoryLegalUpdateVisible = visible;
	}

	/**
	 * Sets the directory status: 1 when no app folder could be found, 2 when the folder holding
	 * the saved app folder is gone, 3 when the app folder itself is gone, else -1.
	 */
	public void checkForValidInstall() {
		String path = MemoryUtil.getAppDirectoryPath(this);
		if (path == null) {
			mDirectoryLocationStatus = 1;
			return;
		}
		File appDirectory = new File(path);
		File baseDirectory = appDirectory.getParentFile();
		if (baseDirectory == null || !baseDirectory.exists()) {
			mDirectoryLocationStatus = 2;
		} else if (!appDirectory.exists()) {
			mDirectoryLocationStatus = 3;
		} else {
			mDirectoryLocationStatus = -1;
		}
	}

	public int getDirectoryLocationStatus() {
		return mDirectoryLocationStatus;
	}

	public void setDirectoryLocationStatus(int status) {
		mDirectoryLocationStatus = status;
	}

	public boolean isMemoryAvailable() {
		return mMemoryAvailable;
	}

	public void setMemoryAvailable(boolean memoryAvailable) {
		mMemoryAvailable = memoryAvailable;
	}

	/**
	 * Saves the device id (ANDROID_ID, or a random UUID when there is none) under "uuid" the
	 * first time; analytics sends it as the visitor id.
	 */
	public void saveDeviceId(Activity activity) {
		if (SharedPreferenceUtil.getStringFromSP(activity, "uuid").isEmpty()) {
			String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null || deviceId.isEmpty()) {
				deviceId = Utils.generateUUID();
			}
			SharedPreferenceUtil.saveStringInSP(activity, "uuid", deviceId);
		}
	}

	/* Sessions and navigation */

	/**
	 * The general session count, which the forecast screen uses to offer the tracker tour.
	 */
	public void incrementSessionCount() {
		incrementCounter("SP_TRACKER_TOUR_SESSION_COUNT");
	}

	public void incrementRateSessionCount() {
		incrementCounter("SP_RATE_SESSION_COUNT");
	}

	public void incrementShareSessionCount() {
		incrementCounter("SP_SHARE_SESSION_COUNT");
	}

	private void incrementCounter(String key) {
		SharedPreferenceUtil.saveIntInSP(this, key, SharedPreferenceUtil.getIntFromSP(this, key, 0) + 1);
	}

	/**
	 * Opens the tracker tour when it has not been seen yet or when the user asked for it from the
	 * tour alert (Constants.IS_TRACKER_TOUR_ALERT, cleared here), otherwise the tracker.
	 */
	public void showAllergyTrackerOrTour(Activity activity) {
		boolean fromAlert = Constants.IS_TRACKER_TOUR_ALERT;
		Constants.IS_TRACKER_TOUR_ALERT = false;
		if (fromAlert || !SharedPreferenceUtil.getBooleanFromSP(activity, "is_trackers_tour_visited", false)) {
			Bundle tour = new Bundle();
			tour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR", false);
			tour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_TOUR", true);
			activity.startActivity(new Intent(activity, TourActivity.class).putExtras(tour));
		} else {
			Bundle tracker = new Bundle();
			tracker.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", false);
			tracker.putSerializable("tracker_selected_date_value", Calendar.getInstance().getTime());
			activity.startActivity(new Intent(activity, AllergyTrackerActivity.class)
					.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TRACKER_BUNDLE", tracker));
		}
	}

	/**
	 * Opens the allergy tour when it has not been seen yet, otherwise the allergy forecast.
	 */
	public void showAllergyForecastOrTour(Activity activity) {
		if (!SharedPreferenceUtil.getBooleanFromSP(activity, "is_forecast_tour_visited", false)) {
			Bundle tour = new Bundle();
			tour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR", true);
			tour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_TOUR", false);
			activity.startActivity(new Intent(activity, TourActivity.class).putExtras(tour));
		} else {
			activity.startActivity(new Intent(activity, AllergyForecastActivity.class));
		}
	}

	/* Progress dialog */

	public void showProgress(Context context, String title, String message) {
		showProgress(context, title, message, false);
	}

	/**
	 * Shows a spinner dialog over the given activity, replacing one already shown. A context that
	 * is not a running activity shows nothing.
	 */
	public void showProgress(Context context, String title, String message, boolean cancelable) {
		hideProgress();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		mProgressActivity = (Activity) context;
		mProgressDialog = ProgressDialog.show(context, title, message, true, cancelable);
		mProgressVisible = true;
	}

	public void hideProgress() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
				}
			});
			return;
		}
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing() && !mProgressActivity.isDestroyed()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			mProgressActivity = null;
		}
		mProgressVisible = false;
	}

	public boolean isProgressVisible() {
		return mProgressVisible;
	}

	public void setProgressVisible(boolean visible) {
		mProgressVisible = visible;
	}

	/* Weather and allergy data */

	public TreeMap<String, Object> getWeatherLocalCacheMap(String zipCode) {
		return mWeatherLocalCache.get(zipCode);
	}

	public void setWeatherLocalCacheMap(String zipCode, TreeMap<String, Object> weatherData) {
		mWeatherLocalCache.put(zipCode, weatherData);
	}

	public int getArrayIndexPosition() {
		return mArrayIndexPosition;
	}

	public void setArrayIndexPosition(int position) {
		mArrayIndexPosition = position;
	}

	/**
	 * Condition text for an AccuWeather icon code (1 to 44); "" for a code with no condition.
	 */
	public String getWeatherMappingInfo(int iconCode) {
		switch (iconCode) {
			case 1: return "Sunny";
			case 2: return "Mostly Sunny";
			case 3: return "Partly Sunny";
			case 4: return "Intermittent Clouds";
			case 5: return "Hazy Sunshine";
			case 6: return "Mostly Cloudy";
			case 7: return "Cloudy";
			case 8: return "Dreary";
			case 11: return "Fog";
			case 12: return "Showers";
			case 13: return "Mostly Cloudy with Showers";
			case 14: return "Partly Sunny with Showers";
			case 15: return "Thunderstorms";
			case 16: return "Mostly Cloudy with Thunderstorms";
			case 17: return "Partly Sunny with Thunderstorms";
			case 18: return "Rain";
			case 19: return "Flurries";
			case 20: return "Mostly Cloudy with Flurries";
			case 21: return "Partly Sunny with Flurries";
			case 22: return "Snow";
			case 23: return "Mostly Cloudy with Snow";
			case 24: return "Ice";
			case 25: return "Sleet";
			case 26: return "Freezing Rain";
			case 29: return "Rain and Snow";
			case 30: return "Hot";
			case 31: return "Cold";
			case 32: return "Windy";
			case 33: return "Clear";
			case 34: return "Mostly Clear";
			case 35: return "Partly Cloudy";
			case 36: return "Intermittent Clouds";
			case 37: return "Hazy Moonlight";
			case 38: return "Mostly Cloudy";
			case 39: return "Partly Cloudy with Showers";
			case 40: return "Mostly Cloudy with Showers";
			case 41: return "Partly Cloudy with Thunderstorms";
			case 42: return "Mostly Cloudy with Thunderstorms";
			case 43: return "Mostly Cloudy with Flurries";
			case 44: return "Mostly Cloudy with Snow";
			default: return "";
		}
	}

	/**
	 * Hint text for an allergen bar, e.g. ("ALLERGY_TYPE_6", "LEVEL_3"): tree pollen at a high
	 * level. Types: 3 mold, 5 dust and dander, 6 tree, 7 grass, 8 ragweed; levels 0 to 5.
	 */
	public String getAllergyHintText(String allergyTypeKey, String levelKey) {
		String name;
		switch (allergyTypeKey) {
			case "ALLERGY_TYPE_3": name = "Mold"; break;
			case "ALLERGY_TYPE_5": name = "Dust and dander"; break;
			case "ALLERGY_TYPE_6": name = "Tree pollen"; break;
			case "ALLERGY_TYPE_7": name = "Grass pollen"; break;
			case "ALLERGY_TYPE_8": name = "Ragweed pollen"; break;
			default: name = "Allergen"; break;
		}
		String[] levels = {"very low", "low", "moderate", "high", "very high", "extremely high"};
		int level;
		try {
			level = Integer.parseInt(levelKey.substring(levelKey.indexOf('_') + 1));
		} catch (NumberFormatException e) {
			level = 0;
		}
		level = Math.max(0, Math.min(level, levels.length - 1));
		String text = name + " levels are " + levels[level] + " today.";
		if (level >= 3) {
			return text + " People with allergies and asthma are likely to have symptoms.";
		} else if (level >= 1) {
			return text + " " + name + " may affect some people with allergies and asthma.";
		}
		return text + " Few people with allergies are affected.";
	}

	/**
	 * True when one of the allergy ids (1 to 8) has indoor or outdoor levels.
	 */
	public boolean isIndoorOutdoorAvailable(ArrayList<String> allergyIds) {
		return AllergyUtils.checkForOutdoorIndoor(TextUtils.join(",", allergyIds));
	}

	/**
	 * The ids among the given ones that have a daily level to watch: mold (3), dust (5), tree
	 * (6), grass (7) and ragweed (8).
	 */
	public ArrayList<String> getWatchablePersonaAllergyTypes(ArrayList<String> allergyIds) {
		ArrayList<String> watchable = new ArrayList<String>();
		for (String id : allergyIds) {
			String trimmed = id.trim();
			if (trimmed.equals("3") || trimmed.equals("5") || trimmed.equals("6")
					|| trimmed.equals("7") || trimmed.equals("8")) {
				watchable.add(trimmed);
			}
		}
		return watchable;
	}

	/**
	 * The owner's profile shows as R.string.self_profile_name_text, a dependant by first name;
	 * never null.
	 */
	public String getDashboardName(PersonaBean persona) {
		String relationship = persona.getRelationshipString();
		if (relationship != null && relationship.equalsIgnoreCase(getString(R.string.owner_relationship))) {
			return getString(R.string.self_profile_name_text);
		}
		return persona.getFirstName() != null ? persona.getFirstName().trim() : "";
	}

	/* Other */

	/**
	 * Shared list of tracker changes waiting to be uploaded.
	 */
	public ArrayList<HashMap<String, Object>> getAllergyTrackerObjectsToSync() {
		return mAllergyTrackerObjectsToSync;
	}

	/**
	 * Image loader for the feed cards.
	 */
	public ImageFetcher getImageFetcher(FragmentManager fragmentManager) {
		return new ImageFetcher(this);
	}
}
