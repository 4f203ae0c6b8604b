/*
 * Tour picker screen with two tappable rows, each opening TourActivity for one tour. Both launches
 * pass the back-button flag as true, which in TourFragment hides the Done menu and skips the
 * previous-page metrics call. onResume reports this page to tracking each time the screen returns
 * to the foreground.
 */
package com.beltenex.allergy.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

public class ToursDisplayActivity extends WABaseActionBarActivity implements View.OnClickListener{

	private String mPageName="tourselector";
	private LinearLayout mAllergy_tour_layout = null,mTracker_tour_layout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title view is added to the action bar after the default title is turned off,
		// so only the inflated text shows.
		setContentView(R.layout.activity_tours_display);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = this.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_title, null);
		TextView titleTextview = (TextView) v.findViewById(R.id.actionbar_title_text);
		titleTextview.setText(getResources().getString(R.string.beltenex_tour_text));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Views must be looked up before the click listeners are attached, or the layouts are
		// still null.
		intializeUiComponents();
		mAllergy_tour_layout.setOnClickListener(this);
		mTracker_tour_layout.setOnClickListener(this);
	}

	
	private void intializeUiComponents(){
		mAllergy_tour_layout = (LinearLayout) findViewById(R.id.ll_allergy_display_tour);
		mTracker_tour_layout = (LinearLayout) findViewById(R.id.ll_allergy_tracker_tour);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a tour reports this picker page again.
		Tracking.setPageName(mPageName);
		Tracking.getInstance(this).trackPage();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Both cases build the same four extras and differ only in which tour flag is true; the
		// key strings must match those TourFragment reads.
		switch(v.getId()){
		
		case R.id.ll_allergy_display_tour :
			Bundle data = new Bundle();
			data.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR", true);
			data.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_TOUR", false);
			data.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_IS_FROM_SETTINGS", true);
			data.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_IS_BACKBUTTON_ENABLED", true);
			Intent intent = new Intent(this, TourActivity.class);
			intent.putExtras(data);
			startActivity(intent);
			
			break;

		case R.id.ll_allergy_tracker_tour :
			Bundle dataTour = new Bundle();
			dataTour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR", false);
			dataTour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_TOUR", true);
			dataTour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_IS_FROM_SETTINGS", true);
			dataTour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_IS_BACKBUTTON_ENABLED", true);
			Intent intent_tracker = new Intent(this, TourActivity.class);
			intent_tracker.putExtras(dataTour);
			startActivity(intent_tracker);
			
			break;

		}

	}

}
