/*
 * Callback for a current location request: one method for success and one for failure, neither
 * carrying data.
 */
package com.beltenex.allergy;

public interface OnCurrentLocationReceived {
	public void onCurrentLocationReceived();
	public void failedToGetCurrentLocation();
}
