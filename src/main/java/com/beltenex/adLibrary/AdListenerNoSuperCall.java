package com.beltenex.adLibrary;

/**
 * Listener notified when an ad has loaded or failed to load.
 */

public interface AdListenerNoSuperCall {

	/**
	 * Implementations receive no ad details, only success or failure.
	 */
	public void onAdLoadedNoSuper();
	public void onAdFailedNoSuper();
	
}
