/*
 * Hosts the weather forecast screen inside the navigation drawer shell. After the action bar is
 * set up, a WeatherForecastFragment is added to content_frame with the intent's forecast bundle as
 * its arguments, unless a restored one is already there. When the left nav closes, the fragment's
 * page metrics are reported.
 */
package com.beltenex.allergy.dashboard;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;

public class WeatherForecastActivity extends BaseNavDrawerActivity
{
	private WeatherForecastFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo);
        getSupportActionBar().setTitle(R.string.forecast_text);

		// Null when the intent carries no such extra; it is passed unchanged as the fragment's
		// arguments.
		final Bundle extrasBundle = getIntent().getBundleExtra(
				"com.beltenex.webmdtemplateapp.EXTRA_FORECAST_BUNDLE");
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(R.id.content_frame) instanceof WeatherForecastFragment) {
			mFragment = (WeatherForecastFragment) fragmentManager.findFragmentById(R.id.content_frame);
		}
		// A restored fragment keeps its saved arguments, and the new intent bundle is not applied
		// to it.
		if (mFragment != null) {
			return;
		}

        mFragment = new WeatherForecastFragment();
        mFragment.setArguments(extrasBundle);

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The fragment is added only when no restored forecast fragment is already in
		// content_frame.
		fragmentTransaction.add(R.id.content_frame, mFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void navigationDrawerOpened()
	{
		super.navigationDrawerOpened();
	}

	@Override
	public void navigationDrawerClosed()
	{
		super.navigationDrawerClosed();
	}

	@Override
	public void navigationDrawerStartedDragging()
	{
		super.navigationDrawerStartedDragging();
	}

	@Override
	public void trackPageCallsWhenLeftnavClosed()
	{
		// Nothing is tracked without a fragment; otherwise the page values are set before
		// trackPage so that the forecast page is reported.
		if (mFragment != null) {
			mFragment.setPagecallValuesForMetrics();
			Tracking.getInstance(this).trackPage();
		}
	}
	
}
