/*
 * Hosts the allergy tracker history screen, with the history list fragment added first to the
 * content frame. Its events open a month detail fragment titled with that month, a tracker
 * fragment for a chosen date, or a yes/no warning dialog that opens the tracker on yes. Detail and
 * tracker fragments replace the frame on the back stack, so Back pops them and restores the
 * title of the screen below (the month for a detail, else the app name), while Back from the list
 * finishes the activity. The tracker reports through a
 * WATrackingActivityHelper whose TrackerEvents callbacks route back into this activity.
 */
package com.beltenex.allergy.wa.tracking;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.tracker.AllergyTrackerFragment;
import com.beltenex.allergy.tracker.AllergyTrackerHistoryFragment;
import com.beltenex.allergy.tracker.EditNotesFragment;
import com.beltenex.allergy.tracker.HistoryDetailInfoFragment;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WATrackingHistoryActivity extends WABaseActionBarActivity
		implements AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents, OnDialogFragmentClickListener
{
	private static final String HISTORY_DETAIL_FRAG = "history_detail_frag";
	private static final String HISTORY_MAIN_FRAG = "history_main_frag";
	private static final String HISTORY_TRACKER_FRAG = "history_detail_frag";
	/**
	 * Date kept between show30DayWarning and the dialog's positive button, which opens the tracker
	 * for it.
	 */
	private Date mHistoryDate;

	/** The history tracking helper. */
	private WATrackingActivityHelper historicalTrackingHelper;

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
		historicalTrackingHelper = new WATrackingActivityHelper(this,
				R.id.content_frame);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null)
		{
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			AllergyTrackerHistoryFragment fragment = new AllergyTrackerHistoryFragment();
			fragment.setFragmentEvents(this);
			ft.add(R.id.content_frame, fragment, HISTORY_MAIN_FRAG);
			// The list fragment is also put on the back stack, but onBackPressed finishes the activity
			// instead of popping it, because only detail-tagged fragments trigger a pop.
			ft.addToBackStack(null);
			ft.commit();
		}
		else
		{
			// Restored fragments lose the callbacks given when they were made; they get them again.
			Fragment list = getSupportFragmentManager().findFragmentByTag(HISTORY_MAIN_FRAG);
			if (list instanceof AllergyTrackerHistoryFragment)
			{
				((AllergyTrackerHistoryFragment) list).setFragmentEvents(this);
			}
			Fragment detail = getSupportFragmentManager().findFragmentByTag(HISTORY_DETAIL_FRAG);
			if (detail instanceof HistoryDetailInfoFragment)
			{
				((HistoryDetailInfoFragment) detail).setActionBarActivity(this);
				((HistoryDetailInfoFragment) detail).setFragmentEvents(this);
			}
		}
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
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Edit notes, opened untagged from the tracker, pops back to the tracker under the same
		// title. Detail and tracker fragments are both tagged "history_detail_frag", and
		// HISTORY_TRACKER_FRAG holds that same string, so either one being visible pops the back
		// stack; anything else, such as the list, closes the activity.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EditNotesFragment)
		{
			getSupportFragmentManager().popBackStackImmediate();
		}
		else if (isHistoryFragmentVisible() || isHistoryTrackerFragmentVisible())
		{
			getSupportActionBar().setTitle(R.string.app_name);
			getSupportFragmentManager().popBackStackImmediate();
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (shown instanceof HistoryDetailInfoFragment && shown.getArguments() != null)
			{
				Date monthDate = (Date) shown.getArguments().getSerializable(
						"com.beltenex.webmdtemplateapp.EXTRA_SELECTED_HISTORY_MONTH_DATE");
				if (monthDate != null)
				{
					getSupportActionBar().setTitle(getDateTitle(monthDate));
				}
			}
		}
		else
		{
			dismissActivity();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.beltenex.allergy.tracker.AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents#showDetailHistory(java.util.Date)
	 */
	@Override
	public void showDetailHistory(Date date)
	{
		// The title is set before the transaction; onBackPressed resets it to the app name when
		// this fragment is popped.
		getSupportActionBar().setTitle(getDateTitle(date));

		HistoryDetailInfoFragment mHistoryDetailInfoFragment = new HistoryDetailInfoFragment();
		mHistoryDetailInfoFragment.setActionBarActivity(this);
		mHistoryDetailInfoFragment.setFragmentEvents(this);
		Bundle bundle = new Bundle();
		bundle.putSerializable(
				"com.beltenex.webmdtemplateapp.EXTRA_SELECTED_HISTORY_MONTH_DATE", date);
		mHistoryDetailInfoFragment.setArguments(bundle);

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.content_frame, mHistoryDetailInfoFragment,
				HISTORY_DETAIL_FRAG);
		ft.addToBackStack(null);
		ft.commit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.beltenex.allergy.tracker.AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents#showHistoryTracker(java.util.Date)
	 */
	@Override
	public void showHistoryTracker(Date date)
	{

		Bundle args = new Bundle();
		// Tells the tracker fragment it was opened from history.
		args.putBoolean("tracker_called_from_history", true);
		final AllergyTrackerFragment trackerFragment = new AllergyTrackerFragment();
		// Replaces any earlier TrackerEvents on the shared helper. Dismissal goes through
		// onBackPressed so the tracker is popped, and a network-error retry calls this new
		// fragment's treatmentFooterClicked.
		historicalTrackingHelper
				.configureTrackerEvents(new WATrackingActivityHelper.TrackerEvents()
				{

					@Override
					public void onDismissed()
					{
						onBackPressed();
					}

					@Override
					public void addCustomTreatment() {
						trackerFragment.treatmentFooterClicked();
					}
				});
		trackerFragment.setArguments(args);
		trackerFragment.setTrackerData(date);
		trackerFragment.setFragmentEvents(historicalTrackingHelper);
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		// Tagged with HISTORY_DETAIL_FRAG so onBackPressed recognizes it as a fragment to pop.
		ft.replace(R.id.content_frame, trackerFragment, HISTORY_DETAIL_FRAG);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void show30DayWarning(Date date)
	{
		BelteNexDialogFragment dialogFrag = new BelteNexDialogFragment(
				getString(R.string.txt_alert),
				getString(R.string.history_accu_weather_alert_message),
				getString(R.string.no_txt), getString(R.string.yes_txt),
				607);
		dialogFrag.setClickListener(this);
		// Stored before showing so the positive handler can pass it to showHistoryTracker; 607
		// identifies the dialog type.
		mHistoryDate = date;
		dialogFrag.show(getSupportFragmentManager(),
				"history_accu_weather_dialog");
	}

	@Override
	public void onPositiveButtonClicked(
			int dialogFragmentIdentifyingSerialNumber)
	{
		// Does not check the dialog type; this is the only dialog this activity opens with itself
		// as listener.
		showHistoryTracker(mHistoryDate);
	}

	@Override
	public void onNegativeButtonClicked(int dialogFragmentIdentifyingSerialNumber)
	{
		super.onNegativeButtonClicked(dialogFragmentIdentifyingSerialNumber);
	}

	private boolean isHistoryFragmentVisible()
	{
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(
				HISTORY_DETAIL_FRAG);
		if (fragment != null && fragment.isVisible())
		{
			return true;
		}
		return false;
	}

	private boolean isHistoryTrackerFragmentVisible()
	{
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(
				HISTORY_TRACKER_FRAG);
		if (fragment != null && fragment.isVisible())
		{
			return true;
		}
		return false;
	}

	private void dismissActivity()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private String getDateTitle(Date date)
	{
		// The pattern gives the full month name and four-digit year in the default locale; a new
		// formatter is built on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
		return formatter.format(date);
	}

}
