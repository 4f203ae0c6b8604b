/*
 * Hosts the legal notice fragment in R.id.fl_fragment with the app logo and title. The back key is
 * consumed, so the screen can only be left through the fragment's agree action.
 */
package com.beltenex.allergy;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.wa.WABaseActionBarActivity;

public class MandatoryLegalWebViewActivity extends WABaseActionBarActivity {
	private MandatoryLegalWebViewFragment mFragment;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setShouldSkipMasterUpdate(true);
		setContentView(R.layout.activity_fragment);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setTitle(R.string.allergy);
		
		// After the activity is recreated, the fragment manager has already restored the fragment,
		// so adding it again would create a second one.
		mFragment = (MandatoryLegalWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
		if (mFragment != null) {
			return;
		}
		mFragment = new MandatoryLegalWebViewFragment();

		// Load fragment
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_fragment, mFragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		if (pKeyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back press, so the activity is not closed.
			return true;
		}
		return super.onKeyDown(pKeyCode, pKeyEvent);
	}
	

}
