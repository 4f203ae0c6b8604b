/*
 * Hosts NotificationsFragment in the content frame of a navigation-drawer screen, with a custom
 * action-bar title and the up arrow enabled. When the left navigation closes, the fragment's
 * page-call values are set and the page is tracked.
 */
package com.beltenex.allergy.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;

public class NotificationsActivity extends BaseNavDrawerActivity {
    /**
     * Assigned in onCreate on both the restore path and the fresh path; read when tracking page
     * calls.
     */
    NotificationsFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarWithRespectiveActionBarIcons();
        
        // A fragment restored after a configuration change is reused; otherwise a new one is added.
        if (savedInstanceState != null && getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof NotificationsFragment) {
            mFragment = (NotificationsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
        } else {
            mFragment = new NotificationsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, mFragment);
            ft.commit();
        }
    }

    /**
     * Replaces the default title with an inflated actionbar_title view showing the notifications
     * string, and sets the logo as the icon.
     */
    private void initActionBarWithRespectiveActionBarIcons() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView titleText = (TextView) view.findViewById(R.id.actionbar_title_text);
        titleText.setText(getResources().getString(R.string.notifications)); 
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo);
    }

	/**
	 * The drawer callbacks only defer to the base drawer activity.
	 */
	@Override
	public void navigationDrawerOpened() {
		super.navigationDrawerOpened();
	}

	@Override
	public void navigationDrawerClosed() {
		super.navigationDrawerClosed();
	}

	@Override
	public void navigationDrawerStartedDragging() {
		super.navigationDrawerStartedDragging();
	}
	
    @Override
    public void trackPageCallsWhenLeftnavClosed() {
        // Skips tracking before onCreate has assigned the fragment; the fragment's values are
        // pushed first so they are set when trackPage runs.
        if(mFragment != null){
            mFragment.setPagecallValuesForMetrics();
            Tracking.getInstance(NotificationsActivity.this).trackPage();
        }
    }
}
