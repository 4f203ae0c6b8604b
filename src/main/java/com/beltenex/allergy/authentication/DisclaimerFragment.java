/*
 * Shows the disclaimer layout with an OK button; a press sets the "dsc_ok" beacon through Tracking
 * and then finishes the hosting DisclaimerActivity. Each time it resumes, the metrics page name is
 * set to "disclaimer" before the superclass's onResume runs. The "check_disclimar" argument is
 * read into isFromSettings.
 */
package com.beltenex.allergy.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;

public class DisclaimerFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private DisclaimerActivity mContext;
    private boolean isFromSettings;


    private String mPageNameDisclaimer = "disclaimer";
    private String mBeaconDisclaimer = "dsc_ok";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.disclaimer_screen, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFragmentData();
        // The cast assumes the host is a DisclaimerActivity; any other host throws
        // ClassCastException here.
        mContext = (DisclaimerActivity) getActivity();
        // mView was inflated in onCreateView, which runs before onActivityCreated, so the button
        // lookup is not on a null view.
        mView.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    private void getFragmentData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, isFromSettings stays false.
            isFromSettings = bundle.getBoolean("check_disclimar");
        }
    }

    @Override
    public void onResume() {
        setPagecallValuesForMetrics();
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.ok_button:
                onOkButtonClick(v);
                break;
            default:
                break;
        }
    }

    private void onOkButtonClick(View view) {
        // The beacon is set before the activity is finished.
        Tracking.setBeaconString(mBeaconDisclaimer);
        mContext.finish();
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        Tracking.setPageName(mPageNameDisclaimer);
    }
}
