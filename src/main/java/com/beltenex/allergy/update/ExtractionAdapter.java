/*
 * Implements every OnExtractionListener callback as a no-op, so subclasses override only the ones
 * they need.
 */
package com.beltenex.allergy.update;

public class ExtractionAdapter implements OnExtractionListener {

	@Override
	public void onProgressUpdate(int progress) {

	}

	@Override
	public void onExtractionComplete() {

	}

	@Override
	public void onExtractionFailed() {

	}
}
