package com.beltenex.allergy.allergy101;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.R;

/**
 * Articles and sub-categories of one allergies 101 category (or the articles of one
 * sub-category): hosts Allergy101SubCategoryFragment with the launching intent's extras
 * (EXTRAS_SUBCATEGORYBEAN, EXTRAS_CATEGORYLISTITEMS, EXTRAS_HEADERTITLE, EXTRAS_BANNERICONIMAGE,
 * EXTRAS_ALLERGYTYPE, ...) as its arguments.
 */
public class AllergySubCategoryActivity extends BaseNavDrawerActivity {

	private Allergy101SubCategoryFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fragment restored after a recreation is reused; otherwise a new one is added.
		if (savedInstanceState != null) {
			mFragment = (Allergy101SubCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return;
		}
		mFragment = new Allergy101SubCategoryFragment();
		mFragment.setArguments((getIntent().getExtras() != null) ? new Bundle(getIntent().getExtras()) : new Bundle());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content_frame, mFragment);
		ft.commit();
	}

	@Override
	public void trackPageCallsWhenLeftnavClosed() {
		if (mFragment != null) {
			mFragment.setPagecallValuesForMetrics();
			Tracking.getInstance(this).trackPage();
		}
	}
}
