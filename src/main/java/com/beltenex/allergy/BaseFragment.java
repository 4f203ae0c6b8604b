/*
 * Base fragment for the app's screens. It stores the host activity in mContext once the activity
 * is created and turns on the options menu. On each resume it sends a page tracking call, unless
 * the static mShouldCallPageMetrics flag is off, and then tells the registered lifecycle listener.
 */
package com.beltenex.allergy;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.wa.ManualStateSave;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(final Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		// mContext stays null until this point, so subclasses must not use it earlier.
		mContext = getActivity();
		// The options menu is enabled both on a fresh start and when restored from saved state.
		setHasOptionsMenu(true);
	}

	/**
	 * Static, so it applies to every fragment at once; MandatoryLegalWebViewFragment turns it off
	 * only during its own super.onResume.
	 */
	public static boolean mShouldCallPageMetrics = true;

	protected abstract void setPagecallValuesForMetrics();

	@Override
	public void onResume() {
		super.onResume();
		if(mShouldCallPageMetrics){
			// Page call
			Tracking tracking=Tracking.getInstance(mContext);
			tracking.trackPage();
		}

		// The listener is optional and is told after the tracking call.
		if (null != mFragmentLifeCycleEvents) {
			mFragmentLifeCycleEvents.onFragmentResume(this);
		}
	}

	protected FragmentActivity mContext;
	
	protected ManualStateSave mManualStateSave;

	public interface FragmentLifeCycleEvents {
		public void onFragmentResume(BaseFragment pBaseFragment);
	}

	private FragmentLifeCycleEvents mFragmentLifeCycleEvents;

	public void setManualStateSave(ManualStateSave pManualStateSave)	{
		this.mManualStateSave = pManualStateSave;		
	}
	
	public void setFragmentLifeCycleEventsListener(FragmentLifeCycleEvents pCommonFragmentEventsCallBack) {
		this.mFragmentLifeCycleEvents = pCommonFragmentEventsCallBack;
	}
}
