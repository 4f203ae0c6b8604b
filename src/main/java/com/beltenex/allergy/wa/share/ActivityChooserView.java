package com.beltenex.allergy.wa.share;

import android.content.Intent;

/**
 * Holds the callback the share chooser makes when the user picks an app.
 */
public class ActivityChooserView {

	public interface GetLaunchIntent {
		/**
		 * @param launchIntent the share intent, its component set to the chosen app
		 */
		void getLaunchIntent(Intent launchIntent);
	}
}
