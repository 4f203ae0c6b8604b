package com.beltenex.allergy.util.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.beltenex.allergy.util.OnDialogFragmentClickListener;

/**
 * Alert dialog with a title, a message and up to two buttons; a null button text leaves that
 * button out. Each click reports the request code to the listener set with setClickListener, or
 * else to the host activity when it implements OnDialogFragmentClickListener. The texts, the
 * request code and the cancelable flag are kept in the arguments, so the framework can recreate
 * the fragment; the listener is not kept and the host activity is used then.
 */
public class BelteNexDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_NEGATIVE = "negative_text";
	private static final String ARG_POSITIVE = "positive_text";
	public static final String ARG_REQUEST_CODE = "request_code";
	private static final String ARG_CANCELABLE = "cancelable";
	private static final String ARG_INVERT_COLORS = "invert_colors";
	private static final String ARG_OVERRIDE_LISTENER = "override_listener";

	private OnDialogFragmentClickListener mClickListener;

	/**
	 * Used by the framework when it recreates the fragment.
	 */
	public BelteNexDialogFragment() {
	}

	/**
	 * @param negativeText text of the negative button, or null for none
	 * @param positiveText text of the positive button, or null for none
	 * @param requestCode  passed back with each click
	 */
	public BelteNexDialogFragment(String title, String message, String negativeText,
			String positiveText, int requestCode) {
		this(title, message, negativeText, positiveText, requestCode, true);
	}

	/**
	 * @param cancelable whether back or a touch outside may close the dialog without a click
	 */
	public BelteNexDialogFragment(String title, String message, String negativeText,
			String positiveText, int requestCode, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_NEGATIVE, negativeText);
		args.putString(ARG_POSITIVE, positiveText);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		args.putBoolean(ARG_INVERT_COLORS, true);
		args.putBoolean(ARG_OVERRIDE_LISTENER, false);
		setArguments(args);
		setCancelable(cancelable);
	}

	public void setClickListener(OnDialogFragmentClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * True (the default) draws the dialog dark with light text, false light with dark text.
	 */
	public void setInvertColors(boolean invertColors) {
		getArguments().putBoolean(ARG_INVERT_COLORS, invertColors);
	}

	/**
	 * When true, a host activity that implements OnDialogFragmentClickListener gets the clicks
	 * even if a listener was set; when false (the default) a set listener gets them.
	 */
	public void setShouldOverrideClickListener(boolean shouldOverride) {
		getArguments().putBoolean(ARG_OVERRIDE_LISTENER, shouldOverride);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		final int requestCode = args.getInt(ARG_REQUEST_CODE);
		int theme = args.getBoolean(ARG_INVERT_COLORS, true)
				? android.R.style.Theme_DeviceDefault_Dialog_Alert
				: android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
		if (args.getString(ARG_TITLE) != null) {
			builder.setTitle(args.getString(ARG_TITLE));
		}
		builder.setMessage(args.getString(ARG_MESSAGE));
		if (args.getString(ARG_POSITIVE) != null) {
			builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OnDialogFragmentClickListener listener = getListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode);
					}
				}
			});
		}
		if (args.getString(ARG_NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OnDialogFragmentClickListener listener = getListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode);
					}
				}
			});
		}
		setCancelable(args.getBoolean(ARG_CANCELABLE, true));
		return builder.create();
	}

	private OnDialogFragmentClickListener getListener() {
		OnDialogFragmentClickListener host = getActivity() instanceof OnDialogFragmentClickListener
				? (OnDialogFragmentClickListener) getActivity() : null;
		boolean override = getArguments() != null && getArguments().getBoolean(ARG_OVERRIDE_LISTENER);
		if (mClickListener == null || (override && host != null)) {
			return host;
		}
		return mClickListener;
	}
}
