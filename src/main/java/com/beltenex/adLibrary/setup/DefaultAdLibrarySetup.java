/*
 * Setup variant that always reports itself complete, with a lazily created shared instance. The
 * first context passed to getInstance is kept, and later contexts are ignored.
 */
package com.beltenex.adLibrary.setup;

import android.content.Context;

import com.beltenex.adLibrary.exception.AdLibrarySetupNotCompletedException;

public class DefaultAdLibrarySetup extends AdLibrarySetup {

	private static DefaultAdLibrarySetup mInstance = null;

	public static synchronized DefaultAdLibrarySetup getInstance(Context context) {
		if (null == mInstance) {
				mInstance = new DefaultAdLibrarySetup(context);
		}
		return mInstance;
	}

	public DefaultAdLibrarySetup(Context context) {
		super(context);
	}

	@Override
	public boolean isAdLibrarySetupComplete()
			throws AdLibrarySetupNotCompletedException {
		return true;
	}



}
