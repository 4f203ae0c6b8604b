/*
 * Finds the device location for an Activity as soon as it is built. It reads which providers are
 * on and asks for fine-location permission when it is missing, showing an explaining dialog first
 * if Android suggests one. Once permission is held, it registers for updates and takes the last
 * known fix, network before GPS. The getters read the stored fix and cached coordinates;
 * stopUsingGPS unregisters the listener.
 */
package com.beltenex.allergy.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltenex.allergy.R;
import com.beltenex.allergylib.util.Trace;

public final class LocationTracker implements LocationListener {

	/**
	 * Passed to requestLocationUpdates: 10 metres of movement and 60,000 ms between updates.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;


	private final Activity mActivity;
	public boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	/**
	 * True when either provider is on, even if permission is missing and no fix was found.
	 */
	public boolean canGetLocation = false;

	/**
	 * Stays null until a last known fix is found; until then latitude and longitude stay 0.0.
	 */
	Location location; 
	double latitude; 
	double longitude;

	protected LocationManager locationManager;

	public LocationTracker(final Activity context) {
		mActivity = context;
		// The constructor runs the whole lookup, so creating a tracker can show the rationale
		// dialog or the system prompt.
		getLocation();
	}

	public Location getLocation() {

		try {

			if (mActivity != null) {

				locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

				// getting GPS status
				if (locationManager != null) {
					isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					Trace.d("isGPSEnabled", "=" + isGPSEnabled);

					// getting network status
					isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				}
				Trace.d("isNetworkEnabled", "=" + isNetworkEnabled);
				// With both providers off nothing is requested, and the current location is
				// returned, which is null on a first call.
				if (isGPSEnabled== true || isNetworkEnabled== true) {
					this.canGetLocation = true;
					// First get location from Network Provider
					requestLocationUpdates();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

    private void requestLocationUpdates() {
        requestLocationUpdates(false);
    }

    /**
     * requested is true only when called from the dialog's OK button; it skips the rationale
     * check, so the dialog cannot reappear and the system prompt shows instead.
     */
    private void requestLocationUpdates(boolean requested) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if(!requested && ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRationale();
            } else {
                // The result goes to mActivity under request code 3000; this class does not handle
                // it, so location must be asked for again once permission is granted, e.g. through
                // getLocation.
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        3000);
            }
        } else {
            if (isNetworkEnabled== true) {
                // Network is tried first; its last known fix, if any, fills location and the
                // coordinates.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Trace.d("Network", "Network");
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled == true) { if (location == null) {
                // GPS is registered only while location is still null, so a network fix means no
                // GPS updates.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Trace.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
            }
        }

    }

    /**
     * OK requests permission directly; Cancel only closes the dialog, so nothing is requested.
     */
    public void showLocationRationale()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.intake_share_your_location));
        builder.setMessage(R.string.intake_share_your_location_description);
        builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationUpdates(true);
            }
        });
        builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

	public void stopUsingGPS(){
		if(locationManager != null){
			// Removes this listener from every provider it was registered with.
			locationManager.removeUpdates(this);
		}       
	}

	/**
	 * Uses the stored fix when present, else the last cached value, which is 0.0 if no fix was
	 * ever found.
	 */
	public double getLatitude(){
		if(location != null){
			latitude = location.getLatitude();
		}
		return latitude;
	}

	public double getLongitude(){
		if(location != null){
			longitude = location.getLongitude();
		}
		return longitude;
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
// vi:ts=4:sw=4:et
