/*
 * Callbacks through which an extraction reports progress and its final success or failure.
 */
package com.beltenex.allergy.update;

public interface OnExtractionListener {
	void onProgressUpdate(int progress);
	void onExtractionComplete();
	void onExtractionFailed();
}
