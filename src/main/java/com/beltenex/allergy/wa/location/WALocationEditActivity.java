/*
 * Hosts the location-edit fragment and handles its events. Adding a location opens the search
 * screen for a result, and a returned city and zip are stored before the fragment reloads its
 * list. Choosing a location that has a zip code makes it active and primary, posts allergy data in
 * the background and closes the screen. When location permission is granted, a current-location
 * lookup feeds its result back into the same selection path, and an entry with no zip code shows
 * an alert instead.
 */
package com.beltenex.allergy.wa.location;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.OnCurrentLocationReceived;
import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.papix.WAPapiXManager;

/**
 * Location Edit Screen
 *
 *
 */
public class WALocationEditActivity extends WABaseActionBarActivity implements WALocationEditFragment.WALocationEditFragmentEvents {

    /**
     * Request code passed with the search screen launch.
     */
    private static final int REQUEST_LOCATION = 1000;

    /**
     * Set in onCreate; onActivityResult relies on it being non-null to refresh the list.
     */
    private WALocationEditFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_edit);

        // The fragment is added only when none exists yet; when the activity is recreated from a
        // saved state, the restored fragment is reused.
        FragmentManager fragmentManager = getSupportFragmentManager();
        frag = (WALocationEditFragment) fragmentManager.findFragmentById(R.id.content_frame);
        if (frag == null) {
            frag = new WALocationEditFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content_frame, frag);
            transaction.commit();
        }
        // Runs on every creation, including when a restored fragment is reused, so the fragment
        // reports its events to the current activity instance.
        frag.setFragmentEventListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null) {
            String city = data.getStringExtra("city");
            String zip = data.getStringExtra("zipcode");

            // A location is stored only when both extras are present and non-empty; anything else
            // leaves the saved data untouched.
            if(city != null && !city.isEmpty() && zip != null && !zip.isEmpty()) {
                WAUserDataSQLHelper.addLocationZipCode(zip, city);

                WAPapiXManager.getInstance().postAllergyDataBackground(this);
                // Reloads the list so the newly stored location appears.
                frag.refreshData();
            }
        }
    }

    @Override
    public void addNewLocationTapped() {
        Intent intentOption = new Intent(this, WALocationSearchActivity.class);
        startActivityForResult(intentOption, REQUEST_LOCATION);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    @Override
    public void onLocationSelected(WALocation location) {
        // A zip code decides whether the location can be used. A current-location entry without
        // one falls through to the alert, and any other entry without one is ignored.
        if(location.getZipCode() != null) {
            WAUserDataSQLHelper.makeLocationActive(location);
            WAUserDataSQLHelper.makeLocationPrimary(location);
            WAPapiXManager.getInstance().postAllergyDataBackground(this);
            finish();
            overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom);
        } else if(location.isCurrentLocation()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage("Sorry no current location found.");
            alertDialogBuilder.setPositiveButton("OK", null);

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish before overridePendingTransition makes the screen close with the
        // slide-out animation rather than the default transition.
        finish();
        overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 3000 is the location permission request code
        if (requestCode == 3000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            WALocationManager manager = WALocationManager.getInstance(this);
            manager.updateCurrentLocation(getApplicationContext(), false, new OnCurrentLocationReceived() {

                @Override
                public void onCurrentLocationReceived() {
                    WALocationEditActivity.this.onLocationSelected(WAUserDataSQLHelper.getCurrentLocation());
                }

                @Override
                public void failedToGetCurrentLocation() {
                    // A placeholder flagged as current with no zip code is created, so
                    // onLocationSelected takes the alert branch.
                    WALocation loc = new WALocation();
                    loc.setIsCurrentLocation(true);
                    WALocationEditActivity.this.onLocationSelected(loc);
                }
            });
        }
    }
}
