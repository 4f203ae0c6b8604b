package com.beltenex.allergy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltenex.allergylib.util.Trace;

/**
 * Background service started from BelteNexUtils.checkUpdatesForPin. The static field tells whether
 * an instance is running, so it is started only once.
 */
public class ProcessService extends Service {

	private static final String TAG = "ProcessService";

	/** The running instance, or null when the service is not running. */
	public static ProcessService service;

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		Trace.d(TAG, "ProcessService created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		service = null;
		super.onDestroy();
	}
}
