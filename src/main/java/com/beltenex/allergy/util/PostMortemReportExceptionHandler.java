package com.beltenex.allergy.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.beltenex.allergylib.util.Trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Uncaught exception handler that saves a crash report under the "aReport" preference, which the
 * splash screen offers to mail on the next start, and then hands the exception on to the handler
 * that was installed before it.
 */
public class PostMortemReportExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "PostMortemReportExceptionHandler";
	private final Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public PostMortemReportExceptionHandler(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	/**
	 * Installs this handler for every thread; installing twice keeps the first previous handler.
	 */
	public void initialize() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			SharedPreferenceUtil.saveStringInSP(mContext, "aReport", buildReport(thread, throwable));
		} catch (Throwable t) {
			Trace.e(TAG, "Could not save the crash report: " + t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}

	private String buildReport(Thread thread, Throwable throwable) {
		StringWriter stackTrace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stackTrace));

		StringBuilder report = new StringBuilder();
		report.append("Error Report collected on : ").append(new Date()).append("\n\n");
		report.append("Informations :\n==============\n");
		report.append("App version : ").append(Constants.versionNo).append('\n');
		report.append("Package : ").append(mContext.getPackageName()).append('\n');
		report.append("Phone Model : ").append(Build.MODEL).append('\n');
		report.append("Brand : ").append(Build.BRAND).append('\n');
		report.append("Android Version : ").append(Build.VERSION.RELEASE).append('\n');
		report.append("SDK : ").append(Build.VERSION.SDK_INT).append('\n');
		report.append("Thread : ").append(thread.getName()).append("\n\n");
		report.append("Stack :\n=======\n").append(stackTrace);
		return report.toString();
	}
}
