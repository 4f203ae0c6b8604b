/*
 * Hosts the location search fragment and returns the chosen location to the calling activity as a
 * result. On creation it reuses a fragment already in the content frame or adds a new one, and
 * attaches the callback in both cases. Cancel or a selection closes the activity with a slide-out
 * animation; a selection first sets result code 1000 with a "City, ST" string and the zipcode as
 * extras.
 */
package com.beltenex.allergy.wa.location;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.model.WAStateProvinceAbbreviation;
import com.beltenex.allergylib.webservices.beans.LocationDetails;

public class WALocationSearchActivity extends WABaseActionBarActivity {

	/**
	 * Extra keys the caller reads from the result intent.
	 */
	public static final String ZIPCODE_KEY = "zipcode";
	public static final String CITY_KEY = "city";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search);
		
		WALocationSearchFragment locationSearchFragment = (WALocationSearchFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// After recreation the fragment manager has already restored the fragment, so only a newly
		// built one is added below; adding it again would stack a duplicate.
		boolean isNewFragment = locationSearchFragment == null;
		if (isNewFragment) {
			locationSearchFragment = new WALocationSearchFragment();
		}
		locationSearchFragment.setFragmentEvent(new WALocationSearchFragment.WALocationSearchFragmentEvent() {
			
			@Override
			public void onCancelClicked() {
				WALocationSearchActivity.this.finish();
				WALocationSearchActivity.this.overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom);
			}
			
			@Override
			public void onLocationSelected(LocationDetails location) {
				passLocationDetailsToActivity(location);
				WALocationSearchActivity.this.finish();
				WALocationSearchActivity.this.overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom);
				
			}
			
			@Override
			public void requestNoResultsDialog() {
				try {
					// No dialog is shown once the activity is finishing; any exception while
					// showing it is printed and ignored.
					if (!WALocationSearchActivity.this.isFinishing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								WALocationSearchActivity.this);
						builder.setTitle("Sorry");
						builder.setMessage("No results found.");
						builder.setPositiveButton("OK", null);
						builder.create().show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			private void passLocationDetailsToActivity(LocationDetails location) {
				Intent locationIntent = new Intent();
				String state = WAStateProvinceAbbreviation.getAbbreviation(WALocationSearchActivity.this, location.getAdminArea());
				String fullLocation = location.getCity() + ", " + state;
		        locationIntent.putExtra(CITY_KEY, fullLocation);
		        locationIntent.putExtra(ZIPCODE_KEY, location.getZipCode());
		        // The result code is 1000, not RESULT_OK, so callers must check for that value.
		        WALocationSearchActivity.this.setResult(1000, locationIntent);
			}
		});
		
		if (isNewFragment) {
			FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
	        transaction.add(R.id.content_frame,locationSearchFragment);
	        transaction.commit();
		}
	}
}
