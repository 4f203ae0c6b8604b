/*
 * Lists every available symptom for one tracking day and lets the user tick symptoms to track
 * them, add a custom symptom through the action-bar search, and delete custom symptoms in a
 * contextual action mode. The host must call setDate and setActionBarActivity before the activity
 * is created: onActivityCreated loads the tracking day for that date, and the Edit item starts
 * action mode through that activity. Symptoms flow from WAUserDataSQLHelper into mAllSymptoms,
 * which feeds SymptomsListAdapter. A tap flips a symptom's tracking flag in the database and in
 * memory, updates mTracking and saves it. Search text runs SearchCustomSymptomsTask off the UI
 * thread and pushes matches into the autocomplete adapter, while deletion picks one symptom into
 * mDeleteSymptomsList and removes it in DeleteCustomSymptomAsyncTask.
 */
package com.beltenex.allergy.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WASymptom;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Handles the all available symptoms listing.
 */
public class SymptomsListFragment extends BaseAdsFragment implements SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener, BaseAdsFragment.CanShowAd {

    /**
     * Day being edited, set by setDate; onActivityCreated turns it into a YYYY-MM-DD key to load
     * mTracking.
     */
    private Date mTrackerSelectedDate;

    private SymptomsListAdapter mSymptomsAdapter;

    /**
     * Tracking record for the selected day; symptom selections are written into it and persisted
     * with saveTrackingData after every change.
     */
    private WATrackingDay mTracking;

    private ListView mSymptomsListView;

    private View mView;

    private Context mContext;

    private CustomSymptomsAutoSearchAdapter mCustomSymptomsAutoSearchAdapter;

    private SymptomsListFragmentEvents mEvents;

    /**
     * Full symptom list from the database; it is the source for tap toggling, for the custom-only
     * delete list and for doCustomExist, and reloadSymptomsAdapter replaces it.
     */
    private List<WASymptom> mAllSymptoms;

    /**
     * Inner header view that the header toggles hide; the enclosing mSymptomsListHeaderLayout
     * stays attached to the ListView.
     */
    private LinearLayout mSymptomsListHeaderView;

    private RelativeLayout mSymptomsListFooterView;

    /**
     * Inflated once and reused, so a recreated view re-adds the same header object to the new
     * ListView.
     */
    private LinearLayout mSymptomsListHeaderLayout;

    private RelativeLayout mSymptomsListFooterLayout;

    /**
     * Holds at most one symptom, because updateSeletedRows replaces the list on each tap; deletion
     * always uses element 0.
     */
    private List<WASymptom> mDeleteSymptomsList;

    private AppCompatActivity mActionBarActivity;

    private ActionMode mActionMode;

    /**
     * Assigned in onCreateOptionsMenu and null before it, which is why toggleMenuItemVisibility
     * checks them first.
     */
    private MenuItem mMenuItemEdit, mMenuItemDone, mSearchItem;

    private SearchView mSearchView;

    private SearchView.SearchAutoComplete mSearchAutoComplete;

    private String mPageName;

    private TextView mSymptomHeaderText;

    private TextView mSymptomHeaderSubtext;

    private String TAG = "SymptomsListFragment";

    /**
     * Latest search task, kept so a newer query can cancel one still running.
     */
    private SearchCustomSymptomsTask mSearchCustomSymptomsTask;

    /**
     * Implemented by the host to warn when the symptom chosen for deletion already appears in
     * tracking history.
     */
    public interface SymptomsListFragmentEvents {
        void requestShowSymptomExistInHistoryWarning();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTrackingDetails();
        mView = inflater.inflate(R.layout.symptoms_list_screen, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base ad fragment receives its ad settings here; registering this as CanShowAd lets
        // canShowAd hold ads back while the search field has focus.
        super.onActivityCreated(savedInstanceState, "604", "0", "0", "1006", AdType.BANNER_AD, "238703", 0, 0);
        this.setCanShowAd(this);
        // mContext must be set before initFragment, since header, footer and row inflation all use
        // it.
        mContext = getActivity();
        if (mTrackerSelectedDate == null && savedInstanceState != null && savedInstanceState.containsKey("mDate")) {
            mTrackerSelectedDate = new Date(savedInstanceState.getLong("mDate"));
        }
        initFragment();
        // Loaded after the adapter is built; the adapter's rows read each symptom's own tracking
        // flag, and mTracking is what taps update and save.
        mTracking = WAUserDataSQLHelper.getTrackingWith_YYYY_MM_DD_String(DateUtil
                .getYYYYmmDDfromDate(mTrackerSelectedDate));
    }

    public void setDate(Date date) {
        mTrackerSelectedDate = date;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTrackerSelectedDate != null) {
            outState.putLong("mDate", mTrackerSelectedDate.getTime());
        }
    }

    private void initFragment() {
        // Header and footer go in before setAdapter; on older Android versions ListView rejects
        // header views added after an adapter is set.
        mSymptomsListView = (ListView) mView.findViewById(R.id.symptoms_listView);
        addHeaderToSymptomsList();
        // Must exist before the first getView, which calls contains on it for every row.
        mDeleteSymptomsList = new ArrayList<WASymptom>();
        addFooterToSymptomsList();
        setAdapterToSymptomsList();
    }

    private void setAdapterToSymptomsList() {
        mAllSymptoms = WAUserDataSQLHelper.getAllAvailableSymptoms();
        Trace.d(TAG, "mSymptomsDataSourceArr::" + (mAllSymptoms != null ? mAllSymptoms.size() : 0));
        // In browse mode the adapter holds the same list object as mAllSymptoms, so flags flipped
        // by toggleSymptomTracked show up after a notify.
        mSymptomsAdapter = new SymptomsListAdapter(mAllSymptoms, mTracking);
        mSymptomsListView.setAdapter(mSymptomsAdapter);
    }

    /**
     * True when any symptom in mAllSymptoms is custom; false for a null or empty list. It decides
     * whether Edit is offered.
     */
    private boolean doCustomExist() {
        if (mAllSymptoms != null) {
            for (WASymptom symptom : mAllSymptoms) {
                if (symptom.isCustom()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Edit is shown whenever a custom symptom exists, whatever isVisible is; isVisible only
     * controls Done and the two header texts, which are hidden first and shown again only when
     * isVisible is true. Nothing changes until the menu items exist.
     */
    private void toggleMenuItemVisibility(boolean isVisible) {
        if (mMenuItemEdit != null && mMenuItemDone != null) {
            if (mSymptomHeaderSubtext != null) {
                mSymptomHeaderSubtext.setVisibility(View.GONE);
            }
            if (mSymptomHeaderText != null) {
                mSymptomHeaderText.setVisibility(View.GONE);
            }
            if (doCustomExist()) {
                mMenuItemEdit.setVisible(true);
            } else {
                mMenuItemEdit.setVisible(false);
            }
            if (isVisible) {
                mMenuItemDone.setVisible(true);
                if (mSymptomHeaderText != null) {
                    mSymptomHeaderText.setVisibility(View.VISIBLE);
                }
                if (mSymptomHeaderSubtext != null) {
                    mSymptomHeaderSubtext.setVisibility(View.VISIBLE);
                }
            } else {
                mMenuItemDone.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        setPagecallValuesForMetrics();
        super.onResume();
    }

    /**
     * Updates the Tracking details for the corresponding Page in the App.
     */
    private void initTrackingDetails() {
        mPageName = "addsymp";
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each menu preparation resets to browse state: Done and header texts hidden, search item
        // hidden until the footer expands it.
        toggleMenuItemVisibility(false);
        if (mSearchItem != null) {
            mSearchItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);
        mMenuItemEdit = menu.findItem(R.id.menu_item_edit);
        mMenuItemDone = menu.findItem(R.id.menu_item_done);
        mSearchItem = menu.findItem(R.id.menu_item_search);
        // Registered so collapsing the search runs onMenuItemActionCollapse and restores the Edit
        // item.
        MenuItemCompat.setOnActionExpandListener(mSearchItem, this);
        prepareSearchItem();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void prepareSearchItem() {
        // Depends on mSearchItem having just been found in onCreateOptionsMenu.
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        mSearchView.setQueryHint(getString(R.string.hint_search_custom_symptoms));
        mSearchView.setOnQueryTextListener(this);
        // Reaches the SearchView's inner autocomplete field through the appcompat view id so it
        // can get a suggestion adapter.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        // A threshold of 1 shows suggestions after the first typed character.
        mSearchAutoComplete.setThreshold(1);
        mSearchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ads queued while the field had focus, when canShowAd returned false, are loaded
                // once focus leaves.
                if (!hasFocus) {
                    loadQueuedAd();
                }
            }
        });
        mCustomSymptomsAutoSearchAdapter = new CustomSymptomsAutoSearchAdapter(getActivity(), this);
        mSearchAutoComplete.setAdapter(mCustomSymptomsAutoSearchAdapter);
        mSearchItem.setVisible(false);
    }

    /**
     * Builds a new list of only the custom symptoms, in mAllSymptoms order, used as the data
     * source in delete mode.
     */
    private List<WASymptom> getCustomSymptoms() {
        List<WASymptom> list = new ArrayList<WASymptom>();
        for (WASymptom symptom : mAllSymptoms) {
            if (symptom.isCustom()) {
                list.add(symptom);
            }
        }
        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Starts action mode only once; while it is active the list shows just custom symptoms
        // with checkboxes hidden, and the header and footer rows are hidden.
        case R.id.menu_item_edit:
            mSymptomHeaderText.setVisibility(View.VISIBLE);
            mSymptomHeaderSubtext.setVisibility(View.GONE);
            if (mActionMode == null) {
                // Needs setActionBarActivity to have been called.
                mActionMode = mActionBarActivity.startSupportActionMode(mActionModeCallback);
                if (mSymptomsAdapter != null) {
                    List<WASymptom> list = getCustomSymptoms();
                    mSymptomsAdapter.updateSymptomsAdapter(list, true);
                }
                toggleHeaderViewVisibility(false);
                toggleFooterViewVisibility(false);
            }
            break;
        // Done returns to browse state: header and footer back, full list reloaded from the
        // database, Done hidden.
        case R.id.menu_item_done:
            toggleHeaderViewVisibility(true);
            toggleFooterViewVisibility(true);
            reloadSymptomsAdapter();
            toggleMenuItemVisibility(false);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setFragmentEvent(SymptomsListFragmentEvents deleteAlertDialog) {
        mEvents = deleteAlertDialog;
    }

    /**
     * Checks the selected symptom against the tracking history and deletes it
     * if it does not exist in the tracking history, otherwise asks for a warning.
     */
    private void deleteSymptomsAndupdateSymptomsList() {
        // When offline, nothing is deleted and local message 602 is sent through the application
        // object instead.
        if (BelteNexApplication.isOnline(mContext)) {
            if (mDeleteSymptomsList != null && mDeleteSymptomsList.size() > 0) {
                // Only the first selected symptom is checked. A track count of 0 deletes at once;
                // any other count, e.g. 3, asks the host for a warning instead.
                boolean isItemAbsentInTrackHistory = WAUserDataSQLHelper
                        .getSymptomIdTrackCount(mDeleteSymptomsList.get(0).getId()) == 0;
                if (isItemAbsentInTrackHistory) {
                    DeleteCustomSymptomAsyncTask task = new DeleteCustomSymptomAsyncTask();
                    // From Honeycomb on, execute() runs tasks one after another on a shared serial
                    // queue, so the pool executor is used to run this task in parallel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(DeleteCustomSymptomAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        task.execute(new Void[0]);
                    }

                } else {
                    // Deletion waits here; onDialogNegativeButtonClicked with request code 603
                    // runs it without repeating the history check.
                    if (mEvents != null) {
                        mEvents.requestShowSymptomExistInHistoryWarning();
                    }
                }
            } else {
                // With nothing selected, delete simply leaves action mode.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }
        } else {
            BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 602));
        }
    }

    private void addFooterToSymptomsList() {
        // Inflated once; later calls only re-add the existing footer to the current ListView.
        if (mSymptomsListFooterLayout == null) {
            mSymptomsListFooterLayout = (RelativeLayout) View.inflate(mContext, R.layout.tracker_footer_layout, null);
            mSymptomsListFooterView = (RelativeLayout) mSymptomsListFooterLayout
                    .findViewById(R.id.tracker_footer_view);
            TextView tvTrackerFooter = (TextView) mSymptomsListFooterLayout.findViewById(R.id.tv_tracker_footer);
            tvTrackerFooter.setText(R.string.symptoms_list_footerview_text);
        }
        if (mSymptomsListView != null) {
            mSymptomsListView.addFooterView(mSymptomsListFooterLayout);
        }
        mSymptomsListFooterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Trace.d(TAG, "Add custom Symptom footer view clicked...");
                // expandActionView returns true only when the search item actually expanded, and
                // only then is Edit hidden so it does not sit beside the search field.
                boolean success = MenuItemCompat.expandActionView(mSearchItem);
                if (success) {
                    mMenuItemEdit.setVisible(false);
                }
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks for the soft keyboard implicitly so the user can type the custom symptom
                // name right away.
                imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        toggleFooterViewVisibility(true);
    }

    private void addHeaderToSymptomsList() {
        if (mSymptomsListHeaderLayout == null) {
            mSymptomsListHeaderLayout = (LinearLayout) View.inflate(mContext, R.layout.symptoms_list_header, null);
            mSymptomsListHeaderView = (LinearLayout) mSymptomsListHeaderLayout
                    .findViewById(R.id.symptoms_list_header_view);
            mSymptomHeaderText = (TextView) mSymptomsListHeaderLayout.findViewById(R.id.custom_symptoms_header_text);
            mSymptomHeaderSubtext = (TextView) mSymptomsListHeaderLayout
                    .findViewById(R.id.custom_symptoms_header_subtext);
        }
        if (mSymptomsListView != null) {
            mSymptomsListView.addHeaderView(mSymptomsListHeaderLayout);
        }
        toggleHeaderViewVisibility(true);
    }

    /**
     * Changes only the inner view, so the header row stays in the ListView and keeps position
     * offsets unchanged.
     */
    private void toggleHeaderViewVisibility(boolean toShow) {
        if (mSymptomsListHeaderView != null) {
            if (toShow) {
                mSymptomsListHeaderView.setVisibility(View.VISIBLE);
            } else {
                mSymptomsListHeaderView.setVisibility(View.GONE);
            }
        }
    }

    private void toggleFooterViewVisibility(boolean toShow) {
        if (mSymptomsListFooterView != null) {
            if (toShow) {
                mSymptomsListFooterView.setVisibility(View.VISIBLE);
            } else {
                mSymptomsListFooterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders symptom rows in two modes: browse mode with tracking checkboxes and tap-to-track,
     * and delete mode with tap-to-select.
     */
    private class SymptomsListAdapter extends BaseAdapter {

        private List<WASymptom> symptomsDataSourceArr;

        private WATrackingDay tracking;

        /**
         * When true, rows hide the checkbox and a tap selects the symptom for deletion instead of
         * toggling tracking.
         */
        boolean isInDeleteMode = false;

        public SymptomsListAdapter(List<WASymptom> symptomsDataSourceArr, WATrackingDay tracking) {

            this.symptomsDataSourceArr = symptomsDataSourceArr;
            this.tracking = tracking;
        }

        /**
         * toggles the list view for any custom symptom that user is going to delete
         */
        public void updateSymptomsAdapter(List<WASymptom> symptomsDataSourceArr, boolean isInDeleteMode) {
            // Leaves the stored tracking day as it is, unlike the three-argument overload.
            this.isInDeleteMode = isInDeleteMode;
            this.symptomsDataSourceArr = symptomsDataSourceArr;
            notifyDataSetChanged();
        }

        /**
         * Full replacement used by reloadSymptomsAdapter, which always passes false to leave
         * delete mode.
         */
        public void updateSymptomsAdapter(List<WASymptom> symptomsDataSourceArr, WATrackingDay tracking,
                boolean isInDeleteMode) {
            this.symptomsDataSourceArr = symptomsDataSourceArr;
            this.isInDeleteMode = isInDeleteMode;
            this.tracking = tracking;
            notifyDataSetChanged();
        }

        /**
         * Swaps in the tracking day after a tap and redraws the rows.
         */
        public void updateSelectedSymptomsId(WATrackingDay tracking) {
            this.tracking = tracking;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so an empty database shows only header and
            // footer.
            return symptomsDataSourceArr != null && symptomsDataSourceArr.size() > 0 ? symptomsDataSourceArr.size() : 0;
        }

        @Override
        public WASymptom getItem(int position) {
            return symptomsDataSourceArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as id, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final WASymptom rowBean = getItem(position);

            View rowView = convertView;

            // Recycled rows are reused as is, so every branch below resets checkbox state and
            // background to avoid showing a previous row's state.
            if (rowView == null) {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.list_row_text_with_checkbox, null);
            }
            CheckBox symptomCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox_edit_allergy);
            TextView symptomArrowTextView = (TextView) rowView.findViewById(R.id.tv_edit_allergy_arrow);

            // INVISIBLE rather than GONE keeps the checkbox's space, so names do not shift when
            // entering delete mode.
            if (!isInDeleteMode) {
                symptomCheckBox.setVisibility(View.VISIBLE);
                if (rowBean.isTracking()) {
                    symptomCheckBox.setChecked(true);
                } else {
                    symptomCheckBox.setChecked(false);
                }
            } else {
                symptomCheckBox.setVisibility(View.INVISIBLE);
            }
            symptomArrowTextView.setText(rowBean.getName());

            // contains compares by WASymptom.equals; the selected row gets a solid highlight,
            // others the normal selector.
            if (mDeleteSymptomsList.contains(rowBean)) {
                rowView.setBackgroundColor(getResources().getColor(R.color.left_menu_group_header_bg));
            } else {
                rowView.setBackgroundResource(R.drawable.selector_list_actionmode);
            }

            // A new listener per bind captures this row's position and symptom.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isInDeleteMode) {
                        // getItem(position) is read at click time against the current delete-mode
                        // list.
                        updateSeletedRows(getItem(position));
                    } else {
                        handleSymptomTapped(rowBean.getId(), rowBean.getName());
                    }
                }
            });
            return rowView;
        }
    }

    /**
     * selects the rows for deletion and update the view.
     */
    private void updateSeletedRows(WASymptom symptom) {
        // Ignored outside action mode; a fresh list means a new tap replaces the earlier pick, so
        // the title always reads "1 Selected".
        if (mActionMode != null) {
            mDeleteSymptomsList = new ArrayList<WASymptom>();
            mDeleteSymptomsList.add(symptom);
            mActionMode.setTitle(mDeleteSymptomsList.size() > 0 ? mDeleteSymptomsList.size() + " Selected" : "");
            if (mSymptomsAdapter != null) {
                mSymptomsAdapter.notifyDataSetChanged();
            }
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mSymptomHeaderText.setVisibility(View.VISIBLE);
            // False tells action mode the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            // The delete action is the menu item with id toast in the contextual menu.
            case R.id.toast:
                actionItemDeleteClicked();
                return true;
            default:
                return false;
            }
        }

        private void actionItemDeleteClicked() {
            Trace.d(TAG, "actionItemDeleteClicked");
            deleteSymptomsAndupdateSymptomsList();
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSymptomHeaderText.setVisibility(View.GONE);
            // A true tag means the delete task just removed the last custom symptom and set up the
            // Done state itself, so the list, header and footer are left for Done to restore;
            // otherwise browse state is restored here.
            if (mActionMode == null || mActionMode.getTag() == null || !(Boolean) mActionMode.getTag()) {
                toggleHeaderViewVisibility(true);
                toggleFooterViewVisibility(true);
                reloadSymptomsAdapter();
                toggleMenuItemVisibility(false);
            }
            // Clearing the field lets the Edit item start a new action mode later.
            mActionMode = null;
            if (mDeleteSymptomsList != null) {
                // Selection does not carry over into the next action mode.
                mDeleteSymptomsList.clear();
            }
        }
    };

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the search item to expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Restores Edit if any custom symptom exists and hides Done after the search collapses.
        toggleMenuItemVisibility(false);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change starts a new search; blank text is ignored in
        // startAsyncForCustomSymptoms.
        startAsyncForCustomSymptoms(newText);
        return true;
    }

    private void hideSoftKeyboard() {
        // Any failure while hiding the keyboard is printed and ignored so the submit still runs
        // the search.
        try {
            InputMethodManager inputManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mSearchAutoComplete.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        hideSoftKeyboard();
        startAsyncForCustomSymptoms(query);
        return true;
    }

    private void startAsyncForCustomSymptoms(String strChanged) {
        // Empty or whitespace-only text starts no task, so the suggestions keep their last
        // results.
        if (strChanged != null && strChanged.toString().trim().length() > 0) {
            // Cancelling a running search keeps an older result from overwriting newer
            // suggestions, since onPostExecute drops cancelled results.
            if (mSearchCustomSymptomsTask != null
                    && mSearchCustomSymptomsTask.getStatus() == AsyncTask.Status.RUNNING
                    && mSearchCustomSymptomsTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSearchCustomSymptomsTask.cancel(true);
            }
            mSearchCustomSymptomsTask = new SearchCustomSymptomsTask();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mSearchCustomSymptomsTask.executeOnExecutor(
                        AllergyTrackerFragment.TextChangeListenerAsyncTask.THREAD_POOL_EXECUTOR,
                        strChanged.toString());
            } else {
                mSearchCustomSymptomsTask.execute(strChanged.toString());
            }
        }
    }

    private class SearchCustomSymptomsTask extends AsyncTask<String, Void, List<WASymptom>> {

        @Override
        protected List<WASymptom> doInBackground(String... args) {

            // Cancellation is checked only before the query starts; a query already running is not
            // interrupted.
            if (!isCancelled()) {
                // Returns available symptoms whose names begin with the typed text.
                List<WASymptom> symptomsList = WAUserDataSQLHelper.getAvailableSymptomsBeginningWith(args[0]);
                return symptomsList;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<WASymptom> result) {
            super.onPostExecute(result);

            // Cancelled or null results leave the suggestions unchanged.
            if (!isCancelled() && result != null) {
                updateSymptomsAutoSearchAdapter(result);
            }
        }
    }

    /**
     * Rereads every symptom so later taps act on fresh objects, and always puts the adapter back
     * in browse mode with the current tracking day.
     */
    private void reloadSymptomsAdapter() {
        final List<WASymptom> list = WAUserDataSQLHelper.getAllAvailableSymptoms();
        mAllSymptoms = list;
        if (mSymptomsAdapter != null) {
            mSymptomsAdapter.updateSymptomsAdapter(list, mTracking, false);
        }
    }

    /**
     * Selects or unselects the symptom based upon currently active tracking day and updates the list view.
     */
    private void handleSymptomTapped(String symptomId, String symptomName) {
        // Null means no symptom in mAllSymptoms has this id; the tracking day is then left alone,
        // but the list still redraws.
        Boolean isTracking = toggleSymptomTracked(symptomId);
        if (isTracking != null) {
            setSymptomSelected(symptomId, symptomName, isTracking);
        }

        if (mSymptomsAdapter != null) {
            mSymptomsAdapter.updateSelectedSymptomsId(mTracking);
            mSymptomsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the new state of the 'isTracking' flag.
     * 
     * @return New state of 'isTracking' flag, or null if no symptom has the identifier.
     */
    private Boolean toggleSymptomTracked(String identifier) {
        // Linear search by id; the database flag is written before the in-memory symptom changes,
        // and the first match wins.
        for (WASymptom symptom : mAllSymptoms) {
            if (symptom.getId().equals(identifier)) {
                boolean isTracking = !symptom.isTracking();
                WAUserDataSQLHelper.setSymptomIsTrackingWithIdentifier(identifier, isTracking);
                symptom.setIsTracking(isTracking);
                return isTracking;
            }
        }
        return null;
    }

    /**
     * If the symptom is considered 'selected' for Tracking purpose, update the local tracking day entry.
     * 
     * @param id symptom identifier
     * @param name symptom name
     * @param selected whether the symptom is selected
     */
    private void setSymptomSelected(String id, String name, boolean selected) {
        // The tracking record is saved after every change, so each tap is persisted at once.
        if (selected) {
            mTracking.selectSymptom(id, name);
        } else {
            mTracking.unselectSymptomWithIdentifier(id);
        }
        WAUserDataSQLHelper.saveTrackingData(mTracking);
    }

    /**
     * Null id and name mean the user is adding the search text as a new custom symptom; otherwise
     * an existing symptom is toggled. Returns true only when the custom name already exists and
     * nothing was added.
     */
    public boolean saveSymptomFromDropdown(String id, String name) {
        boolean isNameExist = false;

        if (id == null && name == null) {
            Trace.d(TAG, "User going to add custom symptom...");
            name = mSearchView.getQuery().toString();
            // Capitalises the first letter, e.g. "itchy eyes" becomes "Itchy eyes"; the query must
            // not be empty for this substring call.
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
            isNameExist = WAUserDataSQLHelper.isSymptomNamePresent(name);
            if (!isNameExist) {
                // The id is the name followed by a random UUID string, so two symptoms with the
                // same name still get distinct ids.
                id = name + UUID.randomUUID();
                WAUserDataSQLHelper.addAvailableSymptom(id, name, true);
                // also set it to is tracked
                WAUserDataSQLHelper.setSymptomIsTrackingWithIdentifier(id, true);
                // A new custom symptom is marked tracked and selected for the current day at once.
                mTracking.selectSymptom(id, name);
                WAUserDataSQLHelper.saveTrackingData(mTracking);
                // Reload makes the new symptom appear in the list, then the search closes.
                reloadSymptomsAdapter();
                closeSearch();
            }
        } else {
            Trace.d(TAG, "User going to toggle pre-defined symptom...");
            handleSymptomTapped(id, name);
            // Refreshes the suggestion rows so their selected state matches the updated tracking
            // day.
            updateSymptomsAutoSearchSelectedAdapter();
        }
        return isNameExist;
    }

    /**
     * Clears focus and the query without submitting, then collapses the item, which runs
     * onMenuItemActionCollapse.
     */
    private void closeSearch() {
        if (mSearchItem != null && mSearchView != null) {
            mSearchView.clearFocus();
            mSearchView.setQuery("", false);
            mSearchView.setFocusable(false);
            MenuItemCompat.collapseActionView(mSearchItem);
        }
    }

    public void updateSymptomsAutoSearchSelectedAdapter() {
        if (mCustomSymptomsAutoSearchAdapter != null) {
            mCustomSymptomsAutoSearchAdapter.updateSelectedList(mTracking);
        }
    }

    private void updateSymptomsAutoSearchAdapter(List<WASymptom> result) {
        if (mCustomSymptomsAutoSearchAdapter != null) {
            mCustomSymptomsAutoSearchAdapter.updateAdaper(result, mTracking);
        }
    }

    /**
     * Code 602 repeats the full delete flow with its online and history checks; 603 deletes at
     * once.
     */
    public void onDialogNegativeButtonClicked(int requestCode) {
        if (requestCode == 602) {
            deleteSymptomsAndupdateSymptomsList();
        } else if (requestCode == 603) {
            DeleteCustomSymptomAsyncTask task = new DeleteCustomSymptomAsyncTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(DeleteCustomSymptomAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        }
    }

    private class DeleteCustomSymptomAsyncTask extends AsyncTask<Void, Void, Void> {

        private WASymptom mSymptomToDelete;

        @Override
        protected void onPreExecute() {
            if (mDeleteSymptomsList != null && mDeleteSymptomsList.size() > 0) {
                mSymptomToDelete = mDeleteSymptomsList.get(0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the first selected symptom is deleted from every table.
            if (mSymptomToDelete != null) {
                WAUserDataSQLHelper.deleteSymptomFromAllTablesWithIdentifier(mSymptomToDelete.getId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // If action mode has ended or the fragment is detached, the row is deleted in the
                // database but the list is left untouched.
                if (mActionMode != null && isAdded() && getView() != null) {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // block immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removal relies on WASymptom.equals to find the same symptom in
                            // mAllSymptoms.
                            mAllSymptoms.remove(mSymptomToDelete);
                            if (mSymptomsAdapter != null) {
                                // Stays in delete mode with the remaining custom symptoms.
                                mSymptomsAdapter.updateSymptomsAdapter(getCustomSymptoms(), true);
                            }

                            // After the last custom symptom is gone, the tag tells
                            // onDestroyActionMode to skip its restore, and Done is shown so the
                            // user leaves edit state with it.
                            if (!doCustomExist()) {
                                mActionMode.setTag(true);
                                mActionMode.finish();
                                toggleMenuItemVisibility(true);
                            }
                            if (mDeleteSymptomsList != null) {
                                mDeleteSymptomsList.clear();
                            }

                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean canShowAd() {
        // Holds ads back while the search field has focus; before the menu is built, ads may show.
        if (mSearchAutoComplete != null) {
            return !mSearchAutoComplete.hasFocus();
        }
        return true;
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        // Reports the page name set in initTrackingDetails to metrics on every resume.
        Tracking.setPageName(mPageName);
    }

    public void setActionBarActivity(AppCompatActivity activity) {
        mActionBarActivity = activity;
    }

    @Override
    public boolean queueAd() {
        return true;
    }

    @Override
    protected void onAdsGone() {
    }

    @Override
    protected void onAdsVisible() {
    }

    /**
     * Runs the delete task on the serial executor, without the online or tracking-history checks
     * that deleteSymptomsAndupdateSymptomsList makes.
     */
    public void deleteSelected() {
        new DeleteCustomSymptomAsyncTask().execute();
    }
}
