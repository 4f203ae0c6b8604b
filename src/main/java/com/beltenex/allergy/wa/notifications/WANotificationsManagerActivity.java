package com.beltenex.allergy.wa.notifications;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.personas.EditNotificationsFragment;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

/**
 * Allergen alert thresholds screen, started for a result by the feed's alert card: hosts an
 * EditNotificationsFragment, which saves each change to the allergy table and posts the allergy
 * data when it is left. The caller refreshes the feed on any result.
 */
public class WANotificationsManagerActivity extends WABaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.notifications);

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_frame, new EditNotificationsFragment());
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
