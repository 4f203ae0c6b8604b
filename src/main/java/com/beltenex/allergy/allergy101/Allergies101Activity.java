package com.beltenex.allergy.allergy101;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;

/**
 * The allergies 101 library screen of the navigation drawer: hosts Allergies101Fragment in
 * content_frame.
 */
public class Allergies101Activity extends BaseNavDrawerActivity {

	private Allergies101Fragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.left_menu_allergy_101);

		// A fragment restored after a recreation is reused; otherwise a new one is added.
		if (savedInstanceState != null) {
			mFragment = (Allergies101Fragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return;
		}
		mFragment = new Allergies101Fragment();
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
