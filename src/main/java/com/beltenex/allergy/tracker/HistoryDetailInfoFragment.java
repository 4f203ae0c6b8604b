/*
 * Shows one month of allergy tracking history as a list of days, newest first, with each row
 * rendered from HTML built out of that day's stored tracking record. The month comes from a Date
 * in the fragment arguments. On every resume, processData works out the month's date range, loads
 * the non-empty tracking days in that range into a map keyed by date string, builds one HTML
 * string per day, and hands the date and HTML lists to the inner adapter. Tapping a row opens the
 * tracker or a 30-day warning through the host's events. The edit menu starts an action mode in
 * which a tap marks a date for deletion, and the selected row index is kept across recreation
 * through the saved instance state.
 */
package com.beltenex.allergy.tracker;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergylib.util.Trace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryDetailInfoFragment extends BaseFragment {

    /**
     * Log tag passed to every Trace.d call in this fragment.
     */
    private String TAG = "MonthHistoryFragment";
    /**
     * Row dates, in the same order as mHtmlArray; rebuilt on each processData call.
     */
    private List<Date> mDtArray;
    /**
     * One HTML string per row, at the same index as its date in mDtArray.
     */
    private List<String> mHtmlArray;
    private HistoryDetailedInfoAdapter mHistoryDetInfoListAdapter;
    private ListView mHistoryListView;
    private AppCompatActivity mActionBarActivity;
    private ActionMode mActionMode;
    private View mView;
    /**
     * A day in the month to show, read from the arguments; only its year and month decide which
     * days are listed.
     */
    private Date mDtHistory;
    /**
     * Tracking days of the shown range, keyed by their getDate() string; lookups use mFmtGeneric,
     * so they only match when those strings are in yyyyMMdd form.
     */
    private Map<String, WATrackingDay> mDictHistory;
    private SimpleDateFormat mFmtGeneric = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Dates marked in action mode; getView draws any row whose date is in this list with the
     * highlight colour.
     */
    private ArrayList<Date> mDeleteHistoryList;
    private AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents mEvents;
    private String mPageName = "month";
    /**
     * Position restored with setSelection after each reload and stored under
     * "selected_history_row_position" across recreation.
     */
    private int mSelectedRowIndex = 0;

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        // The root view is kept because initFragment looks up the list view in it later.
        mView = inflater.inflate(R.layout.fragment_history_detail_info, null, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);

        // Only a recreated fragment has a saved index; otherwise the first row stays selected.
        if(savedInstanceState != null){
            mSelectedRowIndex = savedInstanceState.getInt("selected_history_row_position");
        }
        Trace.d(TAG, "onActivityCreated::mSelectedRowIndex::" + mSelectedRowIndex);
        // Must run after onCreateView has set mView, since it looks up the ListView there.
        initFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle onSaveInstanceState){
        super.onSaveInstanceState(onSaveInstanceState);
        Trace.d(TAG, "onSaveInstanceState::mSelectedRowIndex::" +mSelectedRowIndex);
        onSaveInstanceState.putInt("selected_history_row_position", mSelectedRowIndex);
    }

    private void
    initFragment(){

        // Starts empty so getView can test rows against it before any action mode has begun.
        mDeleteHistoryList = new ArrayList<Date>();

        mHistoryListView = (ListView)mView.findViewById(R.id.history_ListView);

        getBundleArgs();
    }
    private void
    getBundleArgs(){

    // The fragment must be given arguments holding the month date before it is shown; if
    // getArguments() returns null, the next line throws a NullPointerException.
    Bundle argBundle = this.getArguments();

    mDtHistory = (Date)argBundle.getSerializable("com.beltenex.webmdtemplateapp.EXTRA_SELECTED_HISTORY_MONTH_DATE");

}
    @Override
    public void
    onResume(){
    // The page name is set before super.onResume, and the data is reloaded on every resume, so the
    // list reflects edits made while the fragment was away.
    setPagecallValuesForMetrics();
    super.onResume();
    processData();

}
    private Map<String, WATrackingDay>
    getKeyedByDateHistory(Date dtSelected, Date toDate){
        // If two days share a getDate() string, the later one replaces the earlier one in the map.
        Map<String, WATrackingDay> dict = new HashMap<String, WATrackingDay>();
        List<WATrackingDay> arrTrackingdata = WAUserDataSQLHelper.getNonEmptyTrackingDaysObjectBetweenDates(
                dtSelected, toDate);
        for (WATrackingDay trDay: arrTrackingdata) {
            dict.put(trDay.getDate(), trDay);
        }
        return dict;
    }

    private String
    getContentFromData(Date date){
        // Holds the row body; it becomes "no entry" when the day has no record.
        String dataHtml = "";

        if(mDictHistory.get(mFmtGeneric.format(date)) != null){
            WATrackingDay trackDay = mDictHistory.get(mFmtGeneric.format(date));

            String moodStr = "";
            // Mood codes 0, 1 and 2 map to labels; any other value leaves the label empty.
            switch (trackDay.getMood()) {
                case 0:
                    moodStr = "Great";
                    break;
                case 1:
                    moodStr = "Manageable";
                    break;
                case 2:
                    moodStr = "Bad";
                    break;
            }

            String bMoodStr = moodStr;
            String strNotes = trackDay.getNotes();
            if(strNotes == null){
                strNotes = "";
            }
            // Notes are HTML-escaped before going into markup, so characters such as < or & show
            // as text under Html.fromHtml, and each newline becomes <br/> so line breaks survive
            // rendering.
            strNotes = TextUtils.htmlEncode(strNotes).replace("\n", "<br/>\n");
            if(strNotes.length() == 0){
                strNotes = "";
            }
            // Only the values of the symptom and treatment maps are shown, joined by
            // AllergyUtils.componentsJoinedByString.
            ArrayList<String> symptoms = (ArrayList<String>) new ArrayList<String>
                    (trackDay.getSelectedSymptoms().values());

            ArrayList<String> medication = (ArrayList<String>) new ArrayList<String>
                    (trackDay.getSelectedTreatments().values());


            // Each label is bold black and followed by a non-breaking space, giving lines such as
            // "Well Being: Great", then Symptoms, Medication and Notes, each on its own line.
            dataHtml = "<br/><b><font color='#000000'>Well Being:&nbsp;</font></b>" + bMoodStr +
                    "<br/><b><font color='#000000'>Symptoms:&nbsp;</font></b>" +
                    AllergyUtils.componentsJoinedByString(symptoms) +
                    "<br/><b><font color='#000000'>Medication:&nbsp;</font></b>" +
                    AllergyUtils.componentsJoinedByString(medication) +
                    "<br/><b><font color='#000000'>Notes:&nbsp;</font></b>" + strNotes;
        } else{
            dataHtml = "<br/><b>no entry</b>";
        }
        return dataHtml;
    }

    private void
    processData(){

        // Row heading format: full weekday name, then abbreviated month, two-digit day and year.
        SimpleDateFormat bDateFmt = new SimpleDateFormat("EEEE, MMM dd, yyyy", Locale.getDefault());
        if(mDtHistory != null){
            // First and last day of the month, or the first day through the present moment for the
            // current month.
            Date[] dateArr = getFirstAndLastDate();
            Date dtFirst = dateArr[0];
            Date dtLast = dateArr[1];
            ArrayList<Date>arrTemp = Utils.obtainRangeOfDatesBetweenTwoDates(dtFirst, dtLast);
            mDictHistory
                    = getKeyedByDateHistory(dtFirst, dtLast);

            if(mDtArray != null){
                mDtArray = null;
            }
            // Both lists are sized to the range and filled together, so one position indexes the
            // same day in each.
            mDtArray = new ArrayList<Date>(arrTemp.size());
            mHtmlArray = new ArrayList<String>(arrTemp.size());
            if(arrTemp != null
                    && arrTemp.size() > 0){
                // Walks from the last index down so the newest day comes first. The day number is
                // the index plus one, applied to mDtHistory's month, so only the size of arrTemp
                // matters here: for a 30-entry range, position 0 is day 30 and position 29 is day
                // 1.
                for(int idx = arrTemp.size()-1; idx >=0; idx--){
                    Date dtVal = null;
                    //get the Calendar object
                    Calendar dtSelected = Calendar.getInstance();
                    dtSelected.setTime(mDtHistory);
                    //now set the day of month
                    dtSelected.set(Calendar.DAY_OF_MONTH, idx+1);
                    dtVal = dtSelected.getTime();

                    mDtArray.add(dtVal);
                    String bStrDate = "<font color='#797979'>" + bDateFmt.format(dtVal) + "</font>";

                    String bContent = getContentFromData(dtVal);

                    // The date heading and the body are wrapped into one string, which
                    // Html.fromHtml renders in the row's TextView.
                    String bResult = "<html> " + bStrDate + " " + bContent + " </body></html>";

                    mHtmlArray.add(bResult);
                }
            }
        }
        Trace.d(TAG, "History Details::mDictHistory::"+ mDictHistory + "::mDictHistory.size())::" + ((mDictHistory != null) ? mDictHistory.size() : 0));
        Trace.d(TAG, "::mDtArray::" + mDtArray + "::mDtArray.size()::" + ((mDtArray != null) ? mDtArray.size() : 0));
        Trace.d(TAG, "::mHtmlArray::" + mHtmlArray + "::mHtmlArray.size()::" + ((mHtmlArray != null) ? mHtmlArray.size() : 0));

        // A new adapter is built on every reload and replaces the previous one once setAdapter
        // runs.
        mHistoryDetInfoListAdapter = new HistoryDetailedInfoAdapter();
        mHistoryDetInfoListAdapter.updateData(mDtArray, mHtmlArray);
        if(mHistoryListView != null){
            mHistoryListView.setAdapter(mHistoryDetInfoListAdapter);
            // Restores the remembered position by index, so after a reload that changes the row
            // count the same index can point to a different date.
            if (mSelectedRowIndex <= mHistoryDetInfoListAdapter.getCount()) {
                mHistoryListView.setSelection(mSelectedRowIndex);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the month history menu, whose edit item starts selection mode.
        inflater.inflate(R.menu.month_history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back button.
                mContext.onBackPressed();
                return true;

            case R.id.menu_item_edit:
                // The guard stops a second action mode from starting while one is active;
                // setActionBarActivity must have been called before this item is used.
                if (mActionMode == null) {
                    mActionMode = mActionBarActivity.startSupportActionMode(mActionModeCallback);
                }
                break;

        }
        // The edit case falls through to the superclass result rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter for rows that show the prebuilt HTML strings; its own mDtArray and mHtmlArray shadow
     * the fragment fields of the same names and are set only through updateData.
     */
    private class HistoryDetailedInfoAdapter extends BaseAdapter {


        private List<Date> mDtArray;
        private List<String> mHtmlArray;

        public void updateData(List<Date> dt, List<String> html) {
            mDtArray = dt;
            mHtmlArray = html;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count follows the HTML list; getView also indexes the date list by position,
            // so both lists must be the same size.
            return (mHtmlArray != null ? mHtmlArray.size() : 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String getItem(int position) {
            return (mHtmlArray.get(position));
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String rowData = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.history_detailed_info_row, null);
            }

            TextView tV = (TextView) convertView.findViewById(R.id.history_detailed_info_textView);
            tV.setText(rowData != null ? Html.fromHtml(rowData) : "");

            if (mDeleteHistoryList.contains(mDtArray.get(position))) {
                // Rows picked for deletion get a solid colour; all others get the selector
                // drawable, so normal press states still show.
                convertView.setBackgroundColor(getResources().getColor(R.color.left_menu_group_header_bg));
            } else {
                convertView.setBackgroundResource(R.drawable.history_selector_list_actionmode);
            }
            // The listener is set on every bind because a recycled view may now show a different
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While action mode is active, a tap selects the row instead of navigating.
                    if (mActionMode != null) {
                        updateSeletedRows(position);
                    } else {
                        // Remembered so the list returns to this row after a resume or recreation.
                        mSelectedRowIndex = position;
                        onHistoryRowClicked(mDtArray.get(position));
                    }
                }
            });
            return convertView;
        }
        /**
         * Replaces mDeleteHistoryList with a new list on every tap, so the selection holds only
         * the latest tapped date and the title reads "1 Selected". It then redraws the rows so the
         * highlight moves to that row.
         */
        private void updateSeletedRows(int position) {
            if (mActionMode != null) {
                mDeleteHistoryList = new ArrayList<Date>();
                if (mDtArray != null) {
                    Date selectedRow = mDtArray.get(position);
                    if (!mDeleteHistoryList.contains(selectedRow)) {
                        mDeleteHistoryList.add(selectedRow);
                    } else {
                        mDeleteHistoryList.remove(selectedRow);
                    }

                }
                mActionMode.setTitle(mDeleteHistoryList.size() > 0 ? mDeleteHistoryList.size() + " Selected" : "");
                if (mHistoryDetInfoListAdapter != null) {
                    mHistoryDetInfoListAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Callbacks for the contextual action bar that the edit menu item starts.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // The contextual menu supplies the item with id R.id.toast, which onActionItemClicked
            // handles as delete.
            inflater.inflate(R.menu.contextual, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.toast:
                    actionItemDeleteClicked();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        private void actionItemDeleteClicked() {
            Trace.d(TAG, "actionItemDeleteClicked");
            deleteHistoryAndUpdateHistoryList();
        }

        // When user exits CAB, remove highlight on selected list elements
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so the edit item can start a new action mode.
            mActionMode = null;
            if (mDeleteHistoryList != null) {
                mDeleteHistoryList.clear();
            }
            if (mHistoryDetInfoListAdapter != null) {
                mHistoryDetInfoListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Deletes only when a date is selected, then ends the action mode in either case; ending it
     * clears the selection through onDestroyActionMode.
     */
    private void deleteHistoryAndUpdateHistoryList() {
        Trace.d(TAG, "mDeleteHistoryList::" + mDeleteHistoryList);
        if (mDeleteHistoryList != null) {
            if (mDeleteHistoryList.size() > 0) {

                deleteHistoryDetailedInfo();

            }
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }


    private void deleteHistoryDetailedInfo() {
        Trace.d(TAG, "Call to delete row for date::" + mDeleteHistoryList);
        if (mDeleteHistoryList != null) {
            if (mDeleteHistoryList.size() > 0) {
                // Removes the stored tracking data for the first selected date, keyed by the
                // string from DateUtil.getYYYYmmDDfromDate, then reloads so that row shows "no
                // entry".
                WAUserDataSQLHelper.deleteTrackingDataWithDate(DateUtil.getYYYYmmDDfromDate(mDeleteHistoryList.get(0)));
                processData();
            }
        }
    }




    /**
     * Returns the range to show: for the current month, the first day through now; for any other
     * month, its first through last day. The time of day comes from the Calendar and is not reset.
     * For example, a date in a past 30-day month gives day 1 through day 30. If parsing fails,
     * both entries are null.
     */
    private Date[]
    getFirstAndLastDate(){
        Date dtLast = null, dtFirst = null;
        try {
            String pattern = "yyyyMM";
            String bDtVal = "";
            SimpleDateFormat bDateFmt = new SimpleDateFormat(pattern, Locale.getDefault());
            Calendar clDate = Calendar.getInstance();
            clDate.setTime(mDtHistory);
            bDtVal = bDateFmt.format(clDate.getTime());
            Trace.d(TAG, "historyDateStr::" + bDtVal);
            // Formatting to yyyyMM and parsing back truncates the date to midnight on day one of
            // its month, so the two dates compare equal only when their year and month match.
            Date historyDate = bDateFmt.parse(bDtVal);
            Trace.d(TAG, "historyDate::" + historyDate);


            bDtVal = bDateFmt.format(Calendar.getInstance().getTime());
            Trace.d(TAG, "currentDateStr::" + bDtVal);
            Date currentDate = bDateFmt.parse(bDtVal);
            Trace.d(TAG, "currentDate::" + currentDate);

            if(historyDate.compareTo(currentDate) == 0){
                Trace.d(TAG, "Selected history date falls in current month");
                clDate = Calendar.getInstance();
                clDate.set(Calendar.DAY_OF_MONTH, clDate.getActualMinimum(Calendar.DAY_OF_MONTH));
                dtFirst = clDate.getTime();
                // Ending at the present moment means rows stop at today instead of running to the
                // month's end.
                dtLast = Calendar.getInstance().getTime(); //will be current date.
            } else {
                Trace.d(TAG, "Selected history date not falls in current month");
                clDate = Calendar.getInstance();
                clDate.setTime(mDtHistory);
                // getActualMinimum and getActualMaximum follow the month's real length, for
                // example 28 or 29 days for February.
                clDate.set(Calendar.DAY_OF_MONTH, clDate.getActualMinimum(Calendar.DAY_OF_MONTH)); //set to the beginning of month
                dtFirst = clDate.getTime();
                clDate.set(Calendar.DAY_OF_MONTH, clDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                dtLast = clDate.getTime();
            }

            Trace.d(TAG, "dtFirst::" + dtFirst + "::dtLast::" + dtLast);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date[]arrDates = new Date[]{dtFirst, dtLast};
        return arrDates;
    }

    private void
    onHistoryRowClicked(final Date selectedDate){

        // Dates that AllergyTrackerUtils.isOlderThan flags against 30 get a warning from the host;
        // the rest open in the tracker.
        if (!AllergyTrackerUtils.isOlderThan(selectedDate, 30)) {
            takeUserToTracker(selectedDate);
        } else {
            // Nothing happens if setFragmentEvents has not been called.
            if (mEvents != null) {
                mEvents.show30DayWarning(selectedDate);
            }
        }
    }

    private void takeUserToTracker(Date selectedDate) {
        if (mEvents != null) {
            mEvents.showHistoryTracker(selectedDate);
        }
    }
    @Override
    protected void
    setPagecallValuesForMetrics(){
        // Reports this screen to Tracking under the name "month".
        Tracking.setPageName(mPageName);
    }
    public void setActionBarActivity(AppCompatActivity actionBarActivity){
        mActionBarActivity = actionBarActivity;
    }
    public void setFragmentEvents(AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents events){
        mEvents = events;
    }

}
