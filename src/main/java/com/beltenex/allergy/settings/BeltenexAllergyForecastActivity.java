/*
 * Hosts the allergy forecast information layout and adds no behaviour of its own.
 */
package com.beltenex.allergy.settings;

import android.os.Bundle;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

public class BeltenexAllergyForecastActivity extends WABaseActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergy_forecast_layout);
	}
}
