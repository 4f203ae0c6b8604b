/*
 * Settings screen for the daily tracker reminder: a toggle turns the local notification on or off,
 * and tapping the reminder row asks the host to open the time editor. When the activity is created
 * it first seeds the default status and times through NotificationManagerUtils, then binds the
 * views and reads the saved status to set the toggle. Each toggle change writes the new status
 * back and, when switched on, shows the stored fire time cut down to hour, minute and AM/PM. The
 * host must call setFragmentEvent for the row tap to do anything.
 */
package com.beltenex.allergy.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyTrackerAlertFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DailyTrackerAlertFragment";
    private LinearLayout mJournalDialyLayout;
    private CompoundButton mSwitch;
    private TextView mJournalReminderText;
    private View mView;
    /**
     * Null until setFragmentEvent is called; until then onClick does nothing.
     */
    private DailyTrackerAlertFragmentEvents event;
    /**
     * Read once in initReminderToggle; the time shown when the toggle turns on comes from this
     * snapshot, not from a fresh read.
     */
    private LocalNotificationItemBean localNotificationItem;
    private TextView mDailyReminderTimeText;
    /**
     * Page name reported to Tracking on each resume.
     */
    private String mPageName = "notificationsetup";

    public DailyTrackerAlertFragment() {
    }

    public interface DailyTrackerAlertFragmentEvents {
        void onDailyTrackerAlertFragmentShowEditNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters from the container are not
        // applied; the view is kept so initFragment can look up its children.
        mView = inflater.inflate(R.layout.fragment_daily_tracker_alert, null, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These run before initFragment, so the status read in initReminderToggle is read after
        // the default status and times are saved.
        NotificationManagerUtils.setDefaultLocalNotificationStatus();
        NotificationManagerUtils.saveDefaultLocalNotificationTimes();
        AllergyUtils.copyDBtoSDCard();
        initFragment();
    }

    private void initFragment() {
        mDailyReminderTimeText = (TextView) mView.findViewById(R.id.daily_reminder_time_textview);
        mJournalDialyLayout = (LinearLayout) mView.findViewById(R.id.daily_jounalnumber_layout);
        mJournalReminderText = (TextView) mView.findViewById(R.id.daily_journal_text);
        // Only the reminder row gets this click listener, so onClick needs no check of which view
        // was tapped.
        mJournalDialyLayout.setOnClickListener(this);
        initReminderToggle();
    }

    private void initReminderToggle() {
        // Both branches look up the same id and store it as a CompoundButton, so the rest of the
        // class uses only the shared type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSwitch = (Switch) mView.findViewById(R.id.include_reminder_notify_toggle);
        } else {
            mSwitch = (ToggleButton) mView.findViewById(R.id.include_reminder_notify_toggle);
        }

        // The listener is attached before the saved state is applied, so a setChecked that changes
        // the state runs onCheckedChanged, which saves the status and fills in the reminder text;
        // if the saved state matches the layout's, nothing fires.
        mSwitch.setOnCheckedChangeListener(this);
        localNotificationItem = NotificationManagerUtils.getLocalNotificationStatus();
        // With no stored status the toggle keeps its state from the layout.
        if (localNotificationItem != null) {
            if (localNotificationItem.isSelected()) {
                setNotificationEnabled(true);
            } else {
                setNotificationEnabled(false);
            }
        }
    }

    private void setNotificationEnabled(boolean isEnabled) {
        mSwitch.setChecked(isEnabled);
    }

    @Override
    public void onResume() {
        setPagecallValuesForMetrics();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (event != null) {
            event.onDailyTrackerAlertFragmentShowEditNotification();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Only the reminder toggle is handled; any other compound button sending here is ignored.
        if (view.getId() == R.id.include_reminder_notify_toggle) {
            // Saved on every change, including one caused by restoring the state in
            // initReminderToggle.
            NotificationManagerUtils.flipNotificationStatus(isChecked);
            if (isChecked) {
                mJournalReminderText.setText(this.getString(R.string.select_reminder_time_text));
                mDailyReminderTimeText.setVisibility(View.VISIBLE);
                String reminderTime = localNotificationItem != null ? localNotificationItem.getStrFire() : null;
                if (localNotificationItem != null && reminderTime != null && reminderTime.length() > 0) {
                    // Same pattern that LocalNotificationItemBean uses for strFire, so a stored
                    // value is reformatted to keep only its "07:30 PM" part.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
                    String formattedDateTimeString = "";
                    try {
                        Date d = format.parse(reminderTime);
                        SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        formattedDateTimeString = formatTime.format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mDailyReminderTimeText.setText(formattedDateTimeString);
                }
            } else {
                // Switching off hides the time and puts back the general reminder text.
                mJournalReminderText.setText(this.getString(R.string.daily_reminder_text));
                mDailyReminderTimeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        Tracking.setPageName(mPageName);
    }

    /**
     * The host calls this right after constructing the fragment, as SettingsActivity does before
     * committing it.
     */
    public void setFragmentEvent(DailyTrackerAlertFragmentEvents event) {
        this.event = event;
    }

}
