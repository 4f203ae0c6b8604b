/*
 * Shows the symptom list for one date in a SymptomsListFragment, taking that date from the "date"
 * intent extra. Up and Back both finish with a slide-right animation. When the fragment asks to
 * warn about a symptom already in history, a confirm dialog's positive button deletes the
 * fragment's selection.
 */
package com.beltenex.allergy.wa.tracking;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.tracker.SymptomsListFragment;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

import java.util.Date;

public class WASymptomListActivity extends WABaseActionBarActivity
		implements SymptomsListFragment.SymptomsListFragmentEvents
{

	private SymptomsListFragment mFragment;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The launching intent must carry extras with a Date under "date", as
		// WATrackingActivityHelper.showSymptomsList supplies; with no extras bundle, getExtras
		// returns null and this line throws.
		Date date = (Date) getIntent().getExtras().getSerializable("date");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		configureFragment(date);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.beltenex.allergy.wa.WABaseActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				dismissActivity();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		dismissActivity();
	}

	private void configureFragment(Date date)
	{
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		mFragment = new SymptomsListFragment();
		// Lets the fragment add its own action bar items; it also gets this activity as its action
		// bar host and event listener.
		mFragment.setHasOptionsMenu(true);
		mFragment.setDate(date);
		mFragment.setActionBarActivity(this);
		mFragment.setFragmentEvent(this);
		ft.replace(R.id.content_frame, mFragment);
		ft.commit();
	}

	private void dismissActivity()
	{
		finish();
		// Called right after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.beltenex.allergy.tracker.SymptomsListFragment.SymptomsListFragmentEvents#requestShowSymptomExistInHistoryWarning()
	 */
	@Override
	public void requestShowSymptomExistInHistoryWarning()
	{

		// 603 identifies this dialog type; the handlers below do not check it, since this is the
		// only dialog this activity opens.
		BelteNexDialogFragment dialogFragment = new BelteNexDialogFragment(getString(R.string.txt_alert),
				getString(R.string.confirm_custom_symptom_delete),
				getString(R.string.txt_cancel),
				getString(R.string.confirm_custom_symptom_delete_positive_text),
				603);

		dialogFragment.setClickListener(this);
		dialogFragment.show(getSupportFragmentManager(), "dialog_network_error");

	}

	@Override
	public void onPositiveButtonClicked(int dialogFragmentType)
	{
		mFragment.deleteSelected();
	}

	/**
	 * Cancel does nothing here, so the fragment's selection stays as it was.
	 */
	@Override
	public void onNegativeButtonClicked(int dialogFragmentType)
	{

	}

}
