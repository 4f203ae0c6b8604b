/*
 * Host activity for the settings area: it places SettingsFragment in the content frame and swaps
 * in the reminder, time-editor and forecast screens as fragments report taps through their
 * callback interfaces. Each swap goes on the back stack, so Back returns to the screen before.
 * Dialog requests by code show the sign-out and PIN-reset dialogs, and their button presses, like
 * page tracking when the navigation drawer closes, are forwarded to SettingsFragment.
 */
package com.beltenex.allergy.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.share.ActivityChooserView;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;

public class SettingsActivity extends BaseNavDrawerActivity implements SettingsFragment.SettingsFragmentEvent,
        DailyTrackerAlertFragment.DailyTrackerAlertFragmentEvents {

    private SettingsFragment mFragment;
    private BeltenexAllergyForecastFragment mForecastFragment;
    private DailyTrackerAlertFragment mDailyTrackerAlertFrag;
    private ShowEditNotificationTimeFragment mShowEditNotificationFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment, so it is looked up
        // here and not added a second time.
        if (savedInstanceState != null) {
            mFragment = (SettingsFragment) fm.findFragmentByTag("settings_fragment");
        }
        if (mFragment == null) {
            mFragment = new SettingsFragment();
            FragmentTransaction ft = fm.beginTransaction();

            ft.add(R.id.content_frame, mFragment, "settings_fragment");
            ft.commit();
        }
        // The callback is set whether the fragment was just created or found by its tag.
        mFragment.setSettingsFragmentEvent(this);
    }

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

    /**
     * Each call builds a new fragment and wires its callback to this activity before the replace
     * is committed.
     */
    public void showDailyTrackerAlertFragment() {
        mDailyTrackerAlertFrag = new DailyTrackerAlertFragment();
        mDailyTrackerAlertFrag.setFragmentEvent(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, mDailyTrackerAlertFrag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Reached from the reminder screen's row tap through
     * onDailyTrackerAlertFragmentShowEditNotification.
     */
    public void showEditNotificationTime() {
        mShowEditNotificationFrag = new ShowEditNotificationTimeFragment();
        mShowEditNotificationFrag.setActionBarActivity(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, mShowEditNotificationFrag);
        ft.addToBackStack(null);
        ft.commit();
    }

    void showForecastHelp() {
        mForecastFragment = new BeltenexAllergyForecastFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, mForecastFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSettingsFragmentDailyTrackerAlert() {
        showDailyTrackerAlertFragment();
    }

    @Override
    public void onSettingsFragmentAllergyForecastTapped() {
        showForecastHelp();
    }

    @Override
    public void onSettingsFragmentShareTapped() {
        // The metric is fired with the intent picked in the share chooser.
        WAShareActionProviderHelper.showShareAppDialog(this, new ActivityChooserView.GetLaunchIntent() {
            @Override
            public void getLaunchIntent(Intent intent) {
                WAShareActionProviderHelper.fireShareAppMetric(SettingsActivity.this, intent);
            }
        });
    }

    @Override
    public void onDailyTrackerAlertFragmentShowEditNotification() {
        showEditNotificationTime();
    }

    /**
     * The base class handles the code first; then 609 and 608 show sign-out dialogs with the
     * network-available and network-not-available messages, 700 asks to confirm a PIN reset, and
     * 702 reports it done. Other codes show nothing here.
     */
    @Override
    public void showDialogFragment(int which) {
        super.showDialogFragment(which);
        switch (which) {
            case 609: {

                BelteNexDialogFragment rdf = new BelteNexDialogFragment(
                        getString(R.string.txt_alert),
                        getString(R.string.signout_netwrok_available_msg),
                        getString(R.string.txt_cancel),
                        getString(R.string.signout_text),
                        which);
                // Both sign-out dialogs use the same tag.
                rdf.show(getSupportFragmentManager(), "dialog_signout_fragment");
            }
            break;
            case 608: {


                BelteNexDialogFragment rdf = new BelteNexDialogFragment(
                        getString(R.string.txt_alert),
                        getString(R.string.signout_netwrok_not_available_msg),
                        getString(R.string.txt_cancel),
                        getString(R.string.signout_text),
                        which);
                rdf.show(getSupportFragmentManager(), "dialog_signout_fragment");
            }
            break;
            case 702:

                // Passes no negative label, unlike the other three dialogs.
                BelteNexDialogFragment rdf2 = new BelteNexDialogFragment(
                        getString(R.string.reset_pin_text),
                        getString(R.string.reset_pin_clear_text),
                        null,
                        getString(R.string.ok_text),
                        which);

                rdf2.show(getSupportFragmentManager(), "dialog_reset_pin_done_fragment");
                break;
            case 700:

                BelteNexDialogFragment rdf = new BelteNexDialogFragment(
                        getString(R.string.reset_pin_text),
                        getString(R.string.reset_pin_msg),
                        getString(R.string.txt_cancel),
                        getString(R.string.txt_reset),
                        which);
                rdf.show(getSupportFragmentManager(), "dialog_reset_pin_fragment");

                break;

        }

    }

    @Override
    public void onPositiveButtonClicked(int which) {
        if (mFragment != null)
            mFragment.onPositiveButtonClicked(which);
    }

    @Override
    public void onNegativeButtonClicked(int which) {
        if (mFragment != null)
            mFragment.onNegativeButtonClicked(which);
    }

    @Override
    public void trackPageCallsWhenLeftnavClosed() {
        if (mFragment != null) {
            // Sets SettingsFragment's page name before the page view is recorded, so the view is
            // reported under that name.
            mFragment.setPagecallValuesForMetrics();
            Tracking.getInstance(this).trackPage();
        }
    }
}
