/*
 * Callbacks reporting an update's progress, messages, network errors, completion and whether a
 * newer version exists.
 */
package com.beltenex.allergy.update;

public interface OnUpdateListener {
	void onProgressUpdate(int progress);
	void onNetworkError(int responseCode);
	void setMaxProgress(int max);
	void setProgressMessage(String progressMessage);
	void onUpdateComplete();
	void onUpdateAvailable(String version);
	void onUpdateNotAvailable(String version);
}
