/*
 * Shows the forecast help screen, whose OK button starts a new AllergyForecastActivity and
 * finishes the current one. On each resume it sets the page name for tracking and installs a
 * custom action-bar title with the drawer toggle disabled. The host activity, stored in
 * onActivityCreated, must be an AllergyForecastActivity.
 */
package com.beltenex.allergy.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;

public class AllergyForecastHelpInfoFragment extends BaseFragment {

    private AllergyForecastActivity mContext;
    /**
     * Page name handed to Tracking on every onResume.
     */
    private String mPageName = "datahow";
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_allergy_forecast_info, null, false);

        mView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the forecast screen afresh and finishes this activity instead of popping
                // the back stack.
                startActivity(new Intent(mContext, AllergyForecastActivity.class));
                mContext.finish();
            }
        });
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        setPagecallValuesForMetrics();
        super.onResume();
        // Runs on every resume, after mContext has been set in onActivityCreated, so the custom
        // title is reapplied whenever the screen returns.
        initActionBar();

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast fails under any other host activity; until this runs mContext is null, which
        // initActionBar checks for.
        mContext = (AllergyForecastActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    //Setting custom actionbar
    private void initActionBar() {

        if (mContext != null) {
            View view = mContext.getLayoutInflater().inflate(R.layout.actionbar_title, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.actionbar_title_text);
            txtTitle.setText(R.string.allergy);
            mContext.getSupportActionBar().setCustomView(view);
            mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
            mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mContext.getSupportActionBar().setDisplayShowHomeEnabled(true);
            mContext.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
            mContext.disableDrawerToggle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Home/Up behaves like Back and returns to the previous back-stack entry; the event is
        // still passed on to the superclass.
        if (itemId == android.R.id.home) {
            mContext.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        Tracking.setPageName(mPageName);
    }
}
