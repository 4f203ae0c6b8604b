/*
 * Hosts the allergy tracker screens in one content frame, swapping in fragments for the tracker,
 * its history, a month's detail, the symptom list and notes, and routes dialog and drawer
 * callbacks back to them. onCreate picks the first fragment from the launch intent's bundle. Every
 * show method puts its transaction on the back stack, so Back walks through the screens in
 * reverse. The fragments it creates are kept in fields so button callbacks and page tracking can
 * reach them later, and each field stays null until its show method has run. Dialogs are
 * identified by integer codes that pass from showDialogFragment into the button callbacks.
 */
package com.beltenex.allergy.tracker;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;

import java.util.Date;

public class AllergyTrackerActivity extends BaseNavDrawerActivity {


    /**
     * Reference to this activity itself, set in onCreate and used as the context for
     * fragment-manager calls, settings lookups and sync.
     */
    private AllergyTrackerActivity mContext;


    /**
     * Set by showSymptomsListFragment and replaced on each call; it receives negative-button
     * results for dialogs 602 and 603.
     */
    private SymptomsListFragment mSymrptomsListFragment;
    private EditNotesFragment mEditNotesFragment;
    /**
     * Set by showAllergyTrackerHistoryFragment; when non-null it takes priority over the add-mode
     * tracker for page tracking after the drawer closes.
     */
    private AllergyTrackerHistoryFragment mHistoryFragment;
    private HistoryDetailInfoFragment mHistoryDetailedInfoFragment;

    /**
     * Created by the add path. Besides page tracking, it decides whether
     * showAllergyTrackerHistoryFragment adds or replaces, and it receives the negative button of
     * dialog 604.
     */
    private AllergyTrackerFragment mTrackerFragmentToAdd;
    private AllergyTrackerFragment mTrackerFragmentToEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        mContext = AllergyTrackerActivity.this;

        Bundle allergyTrackerBundle = getIntent().getBundleExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TRACKER_BUNDLE");

        // After a configuration change or a restore, the fragment manager re-creates the fragments
        // from saved state, so building them again here would add a second copy to the content
        // frame.
        if (savedInstanceState != null) {
            return;
        }

        // A true history flag in the launch bundle opens the history list. Otherwise the tracker
        // opens in add mode, including when the bundle is missing, and that same possibly null
        // bundle becomes its arguments.
        if (allergyTrackerBundle != null) {
            boolean showHistory = allergyTrackerBundle.getBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY");
            if (showHistory) {
                showAllergyTrackerHistoryFragment(allergyTrackerBundle);
            } else {
                showAllergyTrackerMainFragmentToAdd(allergyTrackerBundle);
            }
        } else {
            showAllergyTrackerMainFragmentToAdd(allergyTrackerBundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Even the first fragment is put on the back stack, so popping the last entry would leave
        // the content frame empty; with one entry left the activity finishes instead. Back is
        // consumed either way, and other keys return false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                mContext.onBackPressed();
            } else {
                mContext.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Uses add rather than replace, so the tracker is placed over whatever the frame already
     * holds; the new fragment is kept as mTrackerFragmentToAdd.
     */
    void showAllergyTrackerMainFragmentToAdd(Bundle bundle) {

        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();

        mTrackerFragmentToAdd = new AllergyTrackerFragment();
        mTrackerFragmentToAdd.setArguments(bundle);
        ft2.add(R.id.content_frame, mTrackerFragmentToAdd);

        ft2.addToBackStack(null);
        ft2.commit();
    }

    /**
     * Replaces the frame content with a new tracker fragment for editing. This instance is kept
     * only in mTrackerFragmentToEdit and is not consulted by the dialog or tracking callbacks.
     */
    void showAllergyTrackerMainFragmentToEdit(Bundle bundle) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        mTrackerFragmentToEdit = new AllergyTrackerFragment();
        mTrackerFragmentToEdit.setArguments(bundle);
        ft.replace(R.id.content_frame, mTrackerFragmentToEdit);

        ft.addToBackStack(null);
        ft.commit();
    }

    void showAllergyTrackerHistoryFragment(Bundle bundle) {

        FragmentTransaction ftHistory = getSupportFragmentManager().beginTransaction();

        // A fresh history fragment is built on every call. It is added only when neither an
        // add-mode tracker nor an earlier history fragment exists, as when onCreate opens history
        // directly; in every other case it replaces the frame's current fragment.
        if (mTrackerFragmentToAdd == null) {
            if (mHistoryFragment == null) {
                mHistoryFragment = new AllergyTrackerHistoryFragment();
                mHistoryFragment.setArguments(bundle);
                ftHistory.add(R.id.content_frame, mHistoryFragment);
            } else {
                mHistoryFragment = new AllergyTrackerHistoryFragment();
                mHistoryFragment.setArguments(bundle);
                ftHistory.replace(R.id.content_frame, mHistoryFragment);
            }
        } else {
            mHistoryFragment = new AllergyTrackerHistoryFragment();
            mHistoryFragment.setArguments(bundle);
            ftHistory.replace(R.id.content_frame, mHistoryFragment);
        }

        ftHistory.addToBackStack(null);
        ftHistory.commit();
    }


    /**
     * Passes the chosen date under tracker_selected_date_value; showEditNotesFragment uses the
     * same key, so both fragments read the date the same way.
     */
    void showSymptomsListFragment(Date selectedDate) {

        Bundle symptomsBundle = new Bundle();
        symptomsBundle.putSerializable("tracker_selected_date_value", selectedDate);

        mSymrptomsListFragment = new SymptomsListFragment();
        mSymrptomsListFragment.setArguments(symptomsBundle);

        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        ft2.replace(R.id.content_frame, mSymrptomsListFragment);
        ft2.addToBackStack(null);
        ft2.commit();


    }

    public void showEditNotesFragment(Date selectedDate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tracker_selected_date_value", selectedDate);

        mEditNotesFragment = new EditNotesFragment();
        mEditNotesFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, mEditNotesFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the detail for one month of one persona, passing the persona id and the month's date
     * as arguments.
     */
    void showMonthHistoryFragment(String selectedUserPersonaId, Date selectedDateToPass) {
        mHistoryDetailedInfoFragment = new HistoryDetailInfoFragment();

        Bundle historyDetailBundle = new Bundle();
        historyDetailBundle.putString("com.beltenex.webmdtemplateapp.EXTRA_SELECTED_PERSONA_ID", selectedUserPersonaId);
        historyDetailBundle.putSerializable("com.beltenex.webmdtemplateapp.EXTRA_SELECTED_HISTORY_MONTH_DATE", selectedDateToPass);

        mHistoryDetailedInfoFragment.setArguments(historyDetailBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.content_frame, mHistoryDetailedInfoFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void navigationDrawerOpened() {
        super.navigationDrawerOpened();
        // Refreshes the persona header each time the drawer opens, then starts a combined sync for
        // the persona stored in user settings.
        updateSelectedPersonaInLeftNav();
        AllergyTrackerSyncUtils.combinedSync(mContext,
                UserSettings.singleton(mContext).getSelectedPersonaId());
    }

    @Override
    public void navigationDrawerClosed() {
        super.navigationDrawerClosed();
    }

    @Override
    public void navigationDrawerStartedDragging() {
        super.navigationDrawerStartedDragging();
        // Dragging refreshes the header early, so it is current before the drawer is fully open;
        // no sync runs here.
        updateSelectedPersonaInLeftNav();
    }

    /**
     * Rebuilds the drawer header first, then recalibrates the left-nav data for the selected
     * persona.
     */
    public void updateSelectedPersonaInLeftNav() {
        createorUpdateHeaderView();
        mContext.calibrateLeftNavDataForSelectedId();
    }

    @Override
    public void showDialogFragment(int whichDialog) {
        super.showDialogFragment(whichDialog);

        // The superclass handles its own codes first, and this switch adds the tracker's dialogs.
        // Each dialog is given its own code, so the button callbacks below can tell which dialog
        // was answered. Codes not listed here show nothing extra.
        switch (whichDialog) {
            case 600: // duplicate medication
                BelteNexDialogFragment duplicateMedicationDialog = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_medication_already_exist), null, getString(R.string.ok_text), whichDialog);
                duplicateMedicationDialog.show(getSupportFragmentManager(), "dialog_network_error");
                break;
            case 601: // duplicate symptom
                BelteNexDialogFragment duplicateSymptomDialog = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_symptom_already_exist), null, getString(R.string.ok_text), whichDialog);
                duplicateSymptomDialog.show(getSupportFragmentManager(), "dialog_network_error");
                break;
            case 703: // unable to share pdf
                BelteNexDialogFragment networkErrorDialogPdf = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.unable_to_share_pdf), null, getString(R.string.ok_text), whichDialog);
                networkErrorDialogPdf.show(getSupportFragmentManager(), "accu_weather_not_available_dialog");
                break;
            case 603: // custom symptom delete confirmation
                BelteNexDialogFragment customSymptomDeleteDialog = new BelteNexDialogFragment(getString(R.string.txt_alert),
                        getString(R.string.confirm_custom_symptom_delete), getString(R.string.confirm_custom_symptom_delete_positive_text), getString(R.string.txt_cancel), whichDialog);
                customSymptomDeleteDialog.show(getSupportFragmentManager(), "dialog_network_error");
                break;

            case 701: // accu weather not available
                BelteNexDialogFragment accuWeatherNotAvailableDialog = new BelteNexDialogFragment(getString(R.string.txt_alert),
                        getString(R.string.accu_weather_not_available_message), null, getString(R.string.ok_text), whichDialog);
                accuWeatherNotAvailableDialog.show(getSupportFragmentManager(), "accu_weather_not_available_dialog");
                break;
            case 607: // confirm adding history from accu weather
                BelteNexDialogFragment addhiStoryAccuWeatherDialog = new BelteNexDialogFragment(getString(R.string.txt_alert),
                        getString(R.string.history_accu_weather_alert_message), getString(R.string.no_txt), getString(R.string.yes_txt), whichDialog);
                addhiStoryAccuWeatherDialog.show(getSupportFragmentManager(), "history_accu_weather_dialog");
                break;

            case 606: // allergy history alert
                BelteNexDialogFragment alergyHistoryErrorDialog = new BelteNexDialogFragment(getString(R.string.txt_alert),
                        getString(R.string.history_alert_message), getString(R.string.ok_text), null, whichDialog);
                alergyHistoryErrorDialog.show(getSupportFragmentManager(), "history_alert_dialog");
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int whichDialog) {
        super.onNegativeButtonClicked(whichDialog);
        // Codes 602 and 603 go to the symptom list, which exists only after
        // showSymptomsListFragment has run; otherwise the click is dropped.
        switch (whichDialog) {
            case 602:
            case 603:
                if (mSymrptomsListFragment != null)
                    mSymrptomsListFragment.onDialogNegativeButtonClicked(whichDialog);
                break;
            // Code 604 triggers the add-mode tracker's treatment footer action when that tracker
            // has been created.
            case 604:
                if (mTrackerFragmentToAdd != null) {
                    mTrackerFragmentToAdd.treatmentFooterClicked();
                }
                break;
        }

    }

    @Override
    public void onPositiveButtonClicked(int whichDialog) {
        // No tracker dialog has positive-button handling of its own here, so only the superclass
        // runs.
        super.onPositiveButtonClicked(whichDialog);
    }

    @Override
    public void trackPageCallsWhenLeftnavClosed() {
        // History wins over the add-mode tracker when both exist, and each sets its page name
        // before trackPage sends the call. When neither fragment has been created, no page call is
        // made.
        if (mHistoryFragment != null) {
            mHistoryFragment.setPagecallValuesForMetrics();
            Tracking.getInstance(this).trackPage();
        } else if (mTrackerFragmentToAdd != null) {
            mTrackerFragmentToAdd.setPagecallValuesForMetrics();
            Tracking.getInstance(this).trackPage();
        }

    }
}
