package com.beltenex.allergy.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Untitled, non-cancelable dialog showing only a spinning progress bar, used while a background
 * task runs.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(activity));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}
}
