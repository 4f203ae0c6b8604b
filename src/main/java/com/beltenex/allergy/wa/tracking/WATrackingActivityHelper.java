/*
 * Handles tracker and edit-notes fragment events for a host FragmentActivity. History and
 * symptom-list requests start new activities with a slide-left transition. Edit notes replaces the
 * contents of the container id given to the constructor and goes on the back stack so dismissal
 * can pop it. Dismissal and retry requests are forwarded to an optional TrackerEvents set through
 * configureTrackerEvents.
 */
package com.beltenex.allergy.wa.tracking;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.tracker.AllergyTrackerFragment;
import com.beltenex.allergy.tracker.EditNotesFragment;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;

import java.util.Date;

public class WATrackingActivityHelper implements AllergyTrackerFragment.AllergyTrackerFragmentEvents,
		EditNotesFragment.EditNotesFragmentEvents
{

	private FragmentActivity mActivity;
	private int mainFragmentViewId;
	private TrackerEvents trackerEvents;

	public WATrackingActivityHelper(FragmentActivity activity, int mainFragmentViewId)
	{
		super();
		this.mActivity = activity;
		this.mainFragmentViewId = mainFragmentViewId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.beltenex.allergy.tracker.AllergyTrackerFragment.AllergyTrackerFragmentEvents#showAllergyTrackerHistory()
	 */
	@Override
	public void showAllergyTrackerHistory()
	{
		Intent mHistoryIntent = new Intent(mActivity, WATrackingHistoryActivity.class);
		mActivity.startActivity(mHistoryIntent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void showSymptomsList(Date date)
	{
		Intent mSymptomsListIntent = new Intent(mActivity, WASymptomListActivity.class);
		// The Date is passed as a Serializable extra under "date", the key WASymptomListActivity
		// reads.
		mSymptomsListIntent.putExtra("date", date);
		mActivity.startActivity(mSymptomsListIntent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void showEditNotes(Date date)
	{
		EditNotesFragment fragment = new EditNotesFragment();
		fragment.setDate(date);
		fragment.setFragmentEvents(this);
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(mainFragmentViewId, fragment);
		// The back-stack entry is what lets onShouldDismissEditNotes return to the previous
		// fragment with popBackStack.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onShouldDismissEditNotes()
	{
		mActivity.getSupportFragmentManager().popBackStack();
	}

	@Override
	public void requestShowMedicineExistsMessage()
	{
		// No negative text is given here; 600 identifies the dialog type.
		BelteNexDialogFragment dialogFragment = new BelteNexDialogFragment(
				mActivity.getString(R.string.error),
				mActivity.getString(R.string.error_medication_already_exist), null,
				mActivity.getString(R.string.ok_text), 600);
		dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog_network_error");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.beltenex.allergy.tracker.AllergyTrackerFragment.AllergyTrackerFragmentEvents#requestTrackerDismissal()
	 */
	@Override
	public void requestTrackerDismissal()
	{
		// trackerEvents stays null until configureTrackerEvents is called, and a dismissal before
		// that is ignored.
		if (trackerEvents != null)
		{
			trackerEvents.onDismissed();
		}
	}

	public void configureTrackerEvents(TrackerEvents events)
	{
		this.trackerEvents = events;
	}

	/**
	 * Callbacks the host supplies: onDismissed for tracker dismissal and addCustomTreatment for
	 * the network-error retry.
	 */
	public interface TrackerEvents
	{
		void onDismissed();

		void addCustomTreatment();
	}

	@Override
	public void showNetworkErrorForTreatments() {
		 BelteNexDialogFragment dialogFragment = new BelteNexDialogFragment(mActivity.getString(R.string.error_network),
				 mActivity.getString(R.string.no_connection),
				 mActivity.getString(R.string.ok_text),
				 mActivity.getString(R.string.try_again),
				 207);
		 dialogFragment.setShouldOverrideClickListener(false);
		 dialogFragment.setInvertColors(false);
		 // The try-again button calls addCustomTreatment on the configured TrackerEvents when one
		 // is set; OK does nothing.
		 dialogFragment.setClickListener(new OnDialogFragmentClickListener() {

			@Override
			public void onPositiveButtonClicked(int type) {
				if(trackerEvents != null)
				{
					trackerEvents.addCustomTreatment();
				}
			}

			@Override
			public void onNegativeButtonClicked(int type) {
			}
		});
		 dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog_network_error");
		
	}
	
	
}
