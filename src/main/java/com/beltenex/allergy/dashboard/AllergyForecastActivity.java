/*
 * Hosts the allergy forecast screen: it sets up the action bar, places the forecast fragment in
 * the content frame, and swaps in the help screen or the notification-details screen on the back
 * stack. Seek-bar and toggle events it receives as OnSeekBarViewChangeListener go to the
 * notification-details fragment, and page tracking for the forecast fragment runs when the
 * navigation drawer closes.
 */
package com.beltenex.allergy.dashboard;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.OnSeekBarViewChangeListener;

public class AllergyForecastActivity extends BaseNavDrawerActivity implements OnSeekBarViewChangeListener{

	private final String TAG = "AllergyForecastActivity";
	private AllergyForecastFragment mFragment;
	private AllergyForecastHelpInfoFragment mForecastHelpFragment;

	private AllergyForecastNotificationDetailsFragment mAllergyForecastNotificaitonFrag;
 	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setTitle(R.string.allergy);
		// The forecast fragment is added on a fresh start; on recreation the restored one is reused.
		if (savedInstanceState != null) {
			// Finds the restored fragment by the same "forecast" tag used when it is added below;
			// without this lookup, mFragment would stay null after recreation and
			// trackPageCallsWhenLeftnavClosed would skip tracking.
			this.mFragment = (AllergyForecastFragment) this.getSupportFragmentManager()
					.findFragmentByTag("forecast");
			return;
		}
		this.mFragment = new AllergyForecastFragment();
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content_frame, this.mFragment, "forecast");
		transaction.commit();

	}

	/**
	 * Replaces the content with the help fragment and adds it to the back stack, so Back returns
	 * to the forecast.
	 */
	void showForecashHelp(){
		mForecastHelpFragment = new AllergyForecastHelpInfoFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame,mForecastHelpFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}


	@Override
	public void navigationDrawerOpened() {
		super.navigationDrawerOpened();
	}

	@Override
	public void navigationDrawerClosed() {
		super.navigationDrawerClosed();
	}

	@Override
	public void navigationDrawerStartedDragging() {
		super.navigationDrawerStartedDragging();
	}

	@Override
	public void trackPageCallsWhenLeftnavClosed() {
		// The fragment's page values must be set before trackPage runs; with no fragment, nothing
		// is tracked.
		if (mFragment != null) {
			mFragment.setPagecallValuesForMetrics();
			Tracking tracking = Tracking.getInstance(this);
			tracking.trackPage();
		}
	}

	/**
	 * The bundle becomes the new fragment's arguments; this is also the fragment that the seek-bar
	 * and toggle callbacks below forward to.
	 */
	void showAllergyForecastNotificationFragment(Bundle frequencyBundle)
	{
		mAllergyForecastNotificaitonFrag = new AllergyForecastNotificationDetailsFragment();
		mAllergyForecastNotificaitonFrag.setArguments(frequencyBundle);
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content_frame,mAllergyForecastNotificaitonFrag);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onSeekChangeBarView(int viewID, int progress,
			boolean fromUser) {
		// mAllergyForecastNotificaitonFrag is assigned only in
		// showAllergyForecastNotificationFragment, so these callbacks need that screen to have
		// been shown first.
		mAllergyForecastNotificaitonFrag.onSeekChangeBarView(viewID, progress, fromUser);
	}

	@Override
	public void onToggleCheckView(int viewID, int progress,
			boolean fromUser) {
		mAllergyForecastNotificaitonFrag.onToggleCheckView(viewID, progress, fromUser);
	}

}
