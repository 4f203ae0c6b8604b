/*
 * Shows the allergy tour or the tracker tour in a TourFragment, handing it the launching intent's
 * extras (EXTRAS_ALLERGY_TOUR, EXTRAS_TRACKER_TOUR, EXTRAS_IS_FROM_SETTINGS,
 * EXTRAS_IS_BACKBUTTON_ENABLED) as its arguments. The up button shows only when back is enabled;
 * otherwise the fragment's Done item leaves the tour.
 */
package com.beltenex.allergy.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

public class TourActivity extends WABaseActionBarActivity {

	private TourFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Bundle args = (getIntent().getExtras() != null) ? new Bundle(getIntent().getExtras()) : new Bundle();
		boolean backEnabled = args.getBoolean("com.beltenex.webmdtemplateapp.EXTRAS_IS_BACKBUTTON_ENABLED");
		getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
		getSupportActionBar().setHomeButtonEnabled(backEnabled);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		if (savedInstanceState == null) {
			mFragment = new TourFragment();
			mFragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fl_fragment, mFragment);
			transaction.commit();
		} else {
			mFragment = (TourFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
		}
	}
}
