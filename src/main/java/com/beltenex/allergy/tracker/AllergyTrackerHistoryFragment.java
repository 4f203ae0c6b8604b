/*
 * Shows tracking history as an expandable list with one group per year and one row per month,
 * running from the current month back to the earliest tracked month. It also offers an email
 * summary that builds a PDF report for 7, 15 or 30 days. onCreateView keeps the root view in
 * mView, onActivityCreated looks up the views and attaches the click listener, and onResume then
 * rebuilds the list from database counts each time the fragment returns. Row actions reach the
 * adapter through an AllergyTrackerHistoryFragmentEvents callback, which is read only when the
 * adapter is built.
 */
package com.beltenex.allergy.tracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergylib.util.Trace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AllergyTrackerHistoryFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "AllergyTrackerHistoryFragment";
    private ExpandableListView historyExpandableListView;
    private RelativeLayout mEmailAllergysummaryRelativeLayout;
    private HistoryMainAdapter adapter;
    /**
     * The email-range dialog last created; onClick checks it so a second tap does not open another
     * dialog while this one is attached.
     */
    private BelteNexHistoryFragment mDialogFragment;
    /**
     * Year-only format shared by configureViews, which uses it for group keys, and by the
     * comparator, which parses those keys back.
     */
    private SimpleDateFormat mYearFormatter;
    /**
     * Counts read from the database and handed unchanged to the adapter together with the grouped
     * months.
     */
    private Map<String, Integer> dict_hist_counts;
    /**
     * Maps a year string to the months shown under it, with the newest month first within each
     * year.
     */
    private HashMap<String, ArrayList<Date>> dict_data_sections;
    private View mView;
    private AllergyTrackerHistoryFragmentEvents mEvents;
    /**
     * Page name set before each page call; the three strings below label the email-range choices
     * for tracking.
     */
    private String mPageName = "historymain";
    private String mEmail7DaysHist = "emailhist_7";
    private String mEmail15DaysHist = "emailhist_15";
    private String mEmail30DaysHist = "emailhist_30";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRootView = null;
        // Inflated without a parent. The view is kept in mView because initFragment and the PDF
        // click handler both search it later.
        mRootView = inflater.inflate(R.layout.fragment_allergy_tracker_history, null, false);
        mView = mRootView;
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    private void initFragment() {
        Bundle historyBundle = getArguments();

        if (historyBundle != null) {
            if (historyBundle.getBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY")) {
                // Opening history through the launch flag sets the history alert preference to
                // true, and once it is true it is not written again.
                if (!SharedPreferenceUtil.getBooleanFromSP(mContext, "history_tracking_alert_key", false)) {
                    SharedPreferenceUtil.saveBooleanInSP(mContext, "history_tracking_alert_key", true);
                }
            }
        }

        mEmailAllergysummaryRelativeLayout = (RelativeLayout) mView.findViewById(R.id.email_allergy_summary_relativeLayout);
        historyExpandableListView = (ExpandableListView) mView.findViewById(R.id.history_expandableListView);
        addListerners();
    }

    private void addListerners() {
        mEmailAllergysummaryRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The page name is set before the superclass resume, and the list is rebuilt after it each
        // time the fragment comes back to the foreground.
        setPagecallValuesForMetrics();
        super.onResume();
        configureViews();
    }

    private void configureViews() {
        dict_hist_counts = WAUserDataSQLHelper.getNonEmptyTrackingDayMonthlyCountDict();
        Date earliestDate = WAUserDataSQLHelper.getEarliestDateTracked();
        Calendar dateToCalculate = Calendar.getInstance();
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarEarliest = Calendar.getInstance();
        calendarEarliest.setTime(earliestDate);
        // Month distance is earliest minus today, so it is negative for past data. Example:
        // earliest in November of the previous year and today in March gives yearsDiff -1 and
        // MonthsDiff 10 - 2 = 8, because Calendar months start at 0, so num_months = 8 - 12 = -4.
        int yearsDiff = calendarEarliest.get(Calendar.YEAR) - calendarToday.get(Calendar.YEAR);
        Trace.d(TAG, "diffYear::" + yearsDiff);
        int MonthsDiff = calendarEarliest.get(Calendar.MONTH) - calendarToday.get(Calendar.MONTH);
        Trace.d(TAG, "monthsDiff::" + MonthsDiff);
        int num_months = (MonthsDiff + yearsDiff * 12);
        Trace.d(TAG, "num_months::" + num_months);
        // A gap of more than one month becomes its positive size, so -4 becomes 4. A gap of 0 or
        // 1, or an earliest date after today, falls back to 1.
        if (num_months * -1 > 1) {
            num_months = Math.abs(num_months);
        } else {
            num_months = 1;
        }
        ArrayList<Date> arrHistoricalDates = new ArrayList<Date>();
        mYearFormatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        dict_data_sections = new HashMap<String, ArrayList<Date>>();
        // Adds the current month itself, so the example yields 5 rows, from March back to
        // November; the smallest result is 2 rows.
        num_months = num_months + 1;
        Trace.d(TAG, "num_months2::" + num_months);
        // Starts at the current month and steps back one month per pass, so each year's list fills
        // newest first and crossing a year boundary starts a new group.
        for (int i = 0; i < num_months; i++) {

            // get date to add for display on tracker row
            Date dateLabelAdded = dateToCalculate.getTime();
            String headerDate = mYearFormatter.format(dateLabelAdded);
            if (dict_data_sections.containsKey(headerDate)) {
                if (dict_data_sections.get(headerDate) instanceof ArrayList) {
                    ArrayList<Date> prevDate = dict_data_sections.get(headerDate);
                    prevDate.add(dateLabelAdded);
                }
            } else {
                ArrayList<Date> arrHeader = new ArrayList<Date>();
                arrHeader.add(dateLabelAdded);
                dict_data_sections.put(headerDate, arrHeader);
            }
            // keep track of the order
            arrHistoricalDates.add(dateLabelAdded);
            dateToCalculate.add(Calendar.MONTH, -1);
        }
        Trace.d(TAG, "arrHistoricalDates::" + arrHistoricalDates);
        Trace.d(TAG, "mDictDataSections:" + dict_data_sections);
        // newest year first
        Comparator<? super Map.Entry<String, ArrayList<Date>>> comparator = new Comparator<Map.Entry<String, ArrayList<Date>>>() {

            @Override
            public int compare(Map.Entry<String, ArrayList<Date>> lhs,
                               Map.Entry<String, ArrayList<Date>> rhs) {
                // Parses both year keys and orders the later year first. A tie returns 1 rather
                // than 0, and a parse failure leaves 0.
                int compareValue = 0;
                try {
                    if (mYearFormatter.parse(lhs.getKey()).compareTo(mYearFormatter.parse(rhs.getKey())) > 0) {
                        compareValue = -1;
                    } else {
                        compareValue = 1;
                    }
                    Trace.d(TAG, "compareValue::" + compareValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return compareValue;
            }
        };
        // HashMap iteration order is unspecified, so the entries are copied into a list and sorted
        // to get a fixed newest-year-first group order.
        ArrayList<Map.Entry<String, ArrayList<Date>>> arraySortedData = new ArrayList<Map.Entry<String, ArrayList<Date>>>(
                dict_data_sections.entrySet());
        Collections.sort(arraySortedData, comparator);

        // A new adapter is built on every resume with whatever mEvents holds at that moment, so
        // setFragmentEvents must run before this to reach the rows.
        adapter = new HistoryMainAdapter(getActivity(), mEvents);
        adapter.updateData(arraySortedData, dict_hist_counts);
        historyExpandableListView.setAdapter(adapter);

        int groupCount = adapter.getGroupCount();
        // All year groups start expanded.
        for (int i = 0; i < groupCount; i++) {
            historyExpandableListView.expandGroup(i);
        }

        historyExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Tapping a header expands it again and consumes the click, so groups can never be
                // collapsed.
                parent.expandGroup(groupPosition);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            Trace.d(TAG, "backstack count::" + mContext.getSupportFragmentManager().getBackStackEntryCount());

            // Home goes back only when more than one entry is on the back stack. With one entry
            // left the tap is still consumed but nothing navigates.
            if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                mContext.onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_allergy_summary_relativeLayout:
                // Ignores taps while the range dialog is still attached, so repeated taps cannot
                // stack dialogs.
                if (mDialogFragment != null && mDialogFragment.isAdded()) {
                    return;
                }
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A view other than the three range options keeps the 30-day default and
                        // sends no tracking call.
                        int days = 30;
                        switch (v.getId()) {
                            case R.id.tv_7_days:
                                days = 7;
                                Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mEmail7DaysHist);
                                break;
                            case R.id.tv_15_days:
                                days = 15;
                                Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mEmail15DaysHist);
                                break;
                            case R.id.tv_30_days:
                                days = 30;
                                Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mEmail30DaysHist);
                                break;
                        }

                        if (days != 0) {
                            // The report for the chosen number of days is drawn into rl_pdf_layout
                            // inside this fragment's root view.
                            AllergyPDFUtils pdfUtils = new AllergyPDFUtils(getActivity(),
                                    (LinearLayout) mView.findViewById(R.id.rl_pdf_layout));
                            pdfUtils.generateReportView(days);
                        }
                    }
                };

                mDialogFragment = new BelteNexHistoryFragment(this, listener);
                // Shown with an empty tag, so only the mDialogFragment field identifies it later.
                mDialogFragment.show(mContext.getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        // Called from onResume, and by the activity just before its trackPage call after the
        // drawer closes.
        Tracking.setPageName(mPageName);
    }

    public void setFragmentEvents(AllergyTrackerHistoryFragmentEvents events) {
        // Only stores the callback; the adapter picks it up on the next configureViews.
        mEvents = events;
    }

    /**
     * Each callback takes a month's date. An instance reaches the rows only through
     * HistoryMainAdapter, which receives it in configureViews.
     */
    public interface AllergyTrackerHistoryFragmentEvents {
        void showDetailHistory(Date date);

        void show30DayWarning(Date date);

        void showHistoryTracker(Date date);
    }
}
