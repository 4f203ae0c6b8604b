package com.beltenex.core;

import android.app.Activity;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.update.OnUpdateListener;
import com.beltenex.allergy.util.AndroidAPIUtils;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.UpdateData;

/**
 * Acts on the update descriptor (UpdateData) that MasterUpdater stored in the application:
 * decides whether the app itself must or may be upgraded, and downloads newer legal and content
 * packages with DownloadUpdateTask. The installed versions are kept in the "legalVersion" and
 * "contentVersion" settings.
 */
public class UpdateProcessUtil implements OnUpdateListener {

	private static final String TAG = "UpdateProcessUtil";

	private Activity mActivity;

	public UpdateProcessUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns "mandatory_app_update" when the installed version is below minAppVersion,
	 * "optional_app_update" when it is below updateVersion, otherwise null. Versions are dotted
	 * numbers compared part by part ("1.10" is above "1.9").
	 */
	public String checkForAppUpgrade(String updateVersion, String minAppVersion, Activity activity) {
		String appVersion = AndroidAPIUtils.getVersionName(activity, activity.getClass());
		Trace.d(TAG, "app version " + appVersion + ", minimum " + minAppVersion + ", latest " + updateVersion);
		if (appVersion == null) {
			return null;
		}
		if (minAppVersion != null && compareVersions(appVersion, minAppVersion) < 0) {
			return "mandatory_app_update";
		}
		if (updateVersion != null && compareVersions(appVersion, updateVersion) < 0) {
			return "optional_app_update";
		}
		return null;
	}

	/**
	 * Downloads and unpacks the legal package into outputDir when the server's legal version is
	 * newer than the accepted one. onUpdateAvailable receives the new version.
	 */
	public void performLegalFlow(String legalUrl, String outputDir) {
		UpdateData updateData = BelteNexApplication.getInstance().getUpdateData();
		if (updateData == null || legalUrl == null) {
			return;
		}
		String appLegalVersion = UserSettings.singleton(mActivity).getSetting("legalVersion", "-1");
		if (isNewer(updateData.getLegalVersion(), appLegalVersion)) {
			Trace.i(TAG, "Downloading legal version " + updateData.getLegalVersion() + " from " + legalUrl);
			DownloadUpdateTask task = new DownloadUpdateTask();
			task.setOnUpdateListener(this);
			task.execute(legalUrl, outputDir, updateData.getLegalVersion());
		}
	}

	/**
	 * Downloads and unpacks the content package into appDir when the server's content version is
	 * newer than the installed one. onUpdateComplete follows.
	 */
	public void performContentFlow(String contentUrl, String appDir) {
		UpdateData updateData = BelteNexApplication.getInstance().getUpdateData();
		if (updateData == null || contentUrl == null) {
			return;
		}
		String appContentVersion = UserSettings.singleton(mActivity).getSetting("contentVersion", "0");
		if (isNewer(updateData.getContentVersion(), appContentVersion)) {
			Trace.i(TAG, "Downloading content version " + updateData.getContentVersion() + " from " + contentUrl);
			DownloadUpdateTask task = new DownloadUpdateTask();
			task.setOnUpdateListener(this);
			task.execute(contentUrl, appDir, null);
		}
	}

	/**
	 * The legal package of this version is unpacked. Legal types 2 to 5 are shown to the user
	 * (messages 6 to 9: privacy policy, terms, combined notice, mandatory notice). The mandatory
	 * notice stores the version when the user agrees; the others store it now.
	 */
	@Override
	public void onUpdateAvailable(String version) {
		UpdateData updateData = BelteNexApplication.getInstance().getUpdateData();
		int legalType = 0;
		try {
			legalType = Integer.parseInt(updateData.getLegalType());
		} catch (Exception e) {
			Trace.w(TAG, "No legal type in the update data");
		}
		if (legalType != 5) {
			UserSettings.singleton(mActivity).saveSetting("legalVersion", version);
		}
		if (legalType >= 2 && legalType <= 5) {
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, legalType + 4));
		}
	}

	/**
	 * The content package is unpacked.
	 */
	@Override
	public void onUpdateComplete() {
		UpdateData updateData = BelteNexApplication.getInstance().getUpdateData();
		if (updateData != null && updateData.getContentVersion() != null) {
			UserSettings.singleton(mActivity).saveSetting("contentVersion", updateData.getContentVersion());
		}
	}

	@Override
	public void onUpdateNotAvailable(String version) {
		Trace.d(TAG, "No update for version " + version);
	}

	@Override
	public void onProgressUpdate(int progress) {
	}

	@Override
	public void onNetworkError(int responseCode) {
		Trace.e(TAG, "Update download failed: " + responseCode);
	}

	@Override
	public void setMaxProgress(int max) {
	}

	@Override
	public void setProgressMessage(String progressMessage) {
	}

	private static boolean isNewer(String serverVersion, String appVersion) {
		try {
			return serverVersion != null && Double.parseDouble(serverVersion) > Double.parseDouble(appVersion);
		} catch (NumberFormatException e) {
			Trace.w(TAG, "Cannot compare versions " + serverVersion + " and " + appVersion);
			return false;
		}
	}

	private static int compareVersions(String a, String b) {
		String[] partsA = a.trim().split("\\.");
		String[] partsB = b.trim().split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int diff = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int index) {
		try {
			return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
