/*
 * Shows the forecast data information screen with one OK button that pops the fragment back stack,
 * returning to the previous fragment. On resume it sets the metrics page name before the base
 * class's onResume runs.
 */
package com.beltenex.allergy.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;

public class BeltenexAllergyForecastFragment extends BaseFragment implements View.OnClickListener {

	private Button mOkButton;
	private View mView;
	private String mPageName = "datahow";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_allergy_forecast_info, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The inherited context and the button must be set before the listener is attached, which
		// is why super.onActivityCreated comes last.
		mContext = getActivity();
		intializeUiComponents();
		mOkButton.setOnClickListener(this);
		super.onActivityCreated(savedInstanceState);
	}
	
	private void intializeUiComponents(){
		mOkButton = (Button) mView.findViewById(R.id.ok_button);
	}
	
	@Override
	public void onResume() {
		setPagecallValuesForMetrics();
		super.onResume();
	}
	
	@Override
	protected void setPagecallValuesForMetrics() {
		Tracking.setPageName(mPageName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.ok_button:
			// Pops the back stack instead of finishing the activity, so this only leaves the
			// screen when it was added to the back stack.
			getFragmentManager().popBackStack();
			break;

		default:

			break;
		}
	}
}
