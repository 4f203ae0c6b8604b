/*
 * Shows the allergy map for the zip code carried by the launching intent and closes when Up is
 * pressed.
 */
package com.beltenex.allergy.wa.map;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

/**
 * Allergy map screen: hosts a WAAllergyMapFragment for the zip code of the "zipcode" extra.
 */
public class WAAllergyMapActivity extends WABaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on a first start: after recreation the fragment manager restores the fragment
		// already added, and adding another would put a second map into content_frame.
		if (savedInstanceState == null) {
			WAAllergyMapFragment frag = new WAAllergyMapFragment();
			// getStringExtra returns null when "zipcode" is missing, and that null goes to the
			// fragment unchanged.
			frag.setZipcode(getIntent().getStringExtra("zipcode"));

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_frame, frag);
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true marks Up as handled, so super does not act on it as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
