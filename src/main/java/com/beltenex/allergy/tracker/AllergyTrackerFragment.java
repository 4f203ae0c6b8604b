/*
 * Shows one day's allergy record and lets the user edit it: the mood, symptoms, treatments and
 * notes, read from the local user database for a selected date that falls back to the current
 * date. Three header tabs share one ListView. Picking a tab swaps the list's adapter and footer,
 * and the choice is kept both in each tab view's Boolean tag and in mSelectedTabState, which
 * survives recreation through the saved state. Mood taps and treatment choices change the
 * WATrackingDay in memory and save it at once. An action-bar SearchView starts a drug web-service
 * lookup on an AsyncTask for each text change and fills an autocomplete adapter with the results,
 * while navigation requests go to the host through AllergyTrackerFragmentEvents, whose default
 * does nothing.
 */
package com.beltenex.allergy.tracker;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WADate;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.SearchDrugServices;
import com.beltenex.allergylib.webservices.beans.MedicineObjectBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is its own click, query-text and action-expand listener, so onClick and the search
 * callbacks sort events by view or menu item id. CanShowAd lets the base class ask whether a
 * banner may be shown right now.
 */
public class AllergyTrackerFragment extends BaseAdsFragment implements View.OnClickListener, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, BaseAdsFragment.CanShowAd {

	/**
	 * Assigned in onActivityCreated before initFragment runs, which matters because the footer
	 * inflation in initFragment needs a non-null context.
	 */
	private Context mContext;
	private LinearLayout mSymptomsTabLinearLayout, mTreatmentTabLinearLayout, mNotesTabLinearLayout;
	private ImageView mGreatImageView, mModerateImageView, mSevereImageView;
	private TextView mTrackerDateTextView, mTrackerLocationTextView, mSymptomText, mTreatmentText, mNotesText, mNotesTextView, mFeelingToday;
	private View mTrackerListViewHeaderlayout;
	private View mSymptomsParentLinearLayout, mTreatmentsParentLinearLayout, mNotesParentLinearLayout;
	private ListView mTrackerMainListView;
	private RelativeLayout mTreatmentsFooterLayout, mSymptomsFooterLayout, mNotesSubRelativeLayout;
	private LinearLayout mGreatMoodLinearLayout, mManageableMoodLinearLayout, mBadMoodLinearLayout;
	private View mMoodsRootView;
	private LinearLayout mTrackerMainLayout;
	private RelativeLayout mNoConnectLayout , mRetryBtn;
	/**
	 * Holds search text that could not be sent while offline, so the retry control can send it
	 * again. configureTracker resets it to "" on each updateData, and because that happens before
	 * any click is handled, the retry branch never sees null.
	 */
	private String mSearchString;
	// Array adapters
	private SymptomsAdapter mSymptomsAdapter;
	private TreatmentsAdapter mTreatmentsAdapter;
	private TreatmentsAutoSearchAdapter mTreatmentsAutoSearchAdapter;
	/**
	 * Only the most recent task is kept, and startAsyncForTreatments cancels it if it is still
	 * running before it starts a new one.
	 */
	private TextChangeListenerAsyncTask mTextChangeListerAsyncTask;
	private View mView;
	// SearchView
	private SearchView mSearchView;
	private SearchView.SearchAutoComplete mSearchAutoComplete;
	private MenuItem mSearchItem, mDoneMenuItem, mHistoryItem;

	/**
	 * The adapter is built on an empty array, so the list shows no rows while the notes tab is
	 * active. The note text goes into mNotesTextView instead.
	 */
	private ArrayAdapter<String> mNotesAdapter;
	/**
	 * Can be set through setTrackerData. If it is still null when updateData runs, it becomes
	 * WADate's current date.
	 */
	private Date mTrackerSelectedDate;
	/**
	 * Read from the "tracker_called_from_history" argument. When true, the menu shows Done in
	 * place of History, and collapsing the search does not bring History back.
	 */
	private boolean mTrackerCalledFromHistory;
	/**
	 * Reloaded from the database on every updateData and in
	 * updateTreatmentAutoSearchSelectedAdapter. Mood and treatment edits change this object and
	 * then save it.
	 */
	private WATrackingDay mTracking;

	/**
	 * Starts as a no-op implementation so event calls never need a null check. setFragmentEvents
	 * keeps this true by putting in a fresh no-op object when given null.
	 */
	private AllergyTrackerFragmentEvents mEvents = new NullAllergyTrackerFragmentEvents();
	private String TAG = "AllergyTrackerFragment";

	/**
	 * Filled in by initTrackingDetails and used as section, page and module names for Tracking
	 * calls. mPageName is replaced by mPageNameTratment once the treatment flow starts.
	 */
	private String mPageName, mSectionTrack, mBad, mGreat, mManageable, mNotesAdHocCall, mPageNameTratment, mSymptomsAdHocCall, mTreatmentsAdHocCall;

	/**
	 * Written to and read back from the saved-state key "tracker_selected_tab_state".
	 */
	private int mSelectedTabState = 1;//1 symptoms, 2 treatments, 3 notes

	//the first tab selection skips the ad-hoc tracking call
	private boolean mShouldCallAdHoc = false;


	/**
	 * The tracking names are set here, before onActivityCreated and onResume use them. The
	 * inflated root is kept in mView because initFragment finds every child view through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initTrackingDetails();
		mView = inflater.inflate(R.layout.fragment_allergy_tracker, container, false);
		return mView;
	}    	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Passes the base class its fixed ad settings and a banner ad type.
		super.onActivityCreated(savedInstanceState, "604", "0", "0", "1006", AdType.BANNER_AD, "238703", 0, 0);
		// Registers canShowAd so the base class can hold the banner back while the search field
		// has focus.
		setCanShowAd(this);
		mContext = this.getActivity();

		// A restored tab number replaces the default of 1 before initFragment replays the tab
		// selection.
		if(savedInstanceState != null)
		{
			mSelectedTabState = savedInstanceState.getInt("tracker_selected_tab_state");
		}
		Trace.d(TAG, "onActivityCreated::mSelectedTabState::"+mSelectedTabState);

		// Cleared so that the tab click made in code during initFragment sends no ad-hoc tracking
		// call. That click sets the flag, and every later tab click is tracked.
		mShouldCallAdHoc = false;

		// The order matters: arguments first, then views, listeners and tab restore, then
		// updateData, which loads the record and calls notifyAdapter to redraw the active tab with
		// it.
		getIntentArgs();

		initFragment();

		updateData();

	}


	/**
	 * Does nothing while no date is selected. If formatting throws, the date line is hidden rather
	 * than left showing old text.
	 */
	private void setTrackerDate()
	{

		if(mTrackerSelectedDate!=null)
		{
			String convertedDate = null;

			try
			{
				// Formats with the default locale as abbreviated weekday, then month/day/two-digit
				// year. getTime() passes milliseconds, which SimpleDateFormat.format accepts as a
				// Number.
				convertedDate =	new SimpleDateFormat("EEE, MM/dd/yy", Locale.getDefault()).format(mTrackerSelectedDate.getTime());
				if(mTrackerDateTextView!=null){
					mTrackerDateTextView.setVisibility(View.VISIBLE);
					mTrackerDateTextView.setText(convertedDate);
				}
			}
			catch(Exception pe)
			{
				pe.printStackTrace();

				if(mTrackerDateTextView!=null)
					mTrackerDateTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the city and state of the active location stored in the database. The line is hidden
	 * when there is no active location or its city and state text is null or empty.
	 */
	private void setTrackerLocation()
	{ 
		WALocation activeLcoation = WAUserDataSQLHelper.getActiveLocation();
		if(activeLcoation!=null)
		{
			String cityStateName = activeLcoation.getCityState();
			if(cityStateName==null || cityStateName.equalsIgnoreCase(""))
			{
				mTrackerLocationTextView.setVisibility(View.GONE);
				return;
			}
			if(mTrackerLocationTextView!=null)
			{
				mTrackerLocationTextView.setText(cityStateName);
				mTrackerLocationTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				mTrackerLocationTextView.setVisibility(View.GONE);
			}

		}
		else
		{
			mTrackerLocationTextView.setVisibility(View.GONE);
		}
	}


	/**
	 * Sets the section and page name before super.onResume runs.
	 */
	@Override
	public void onResume()
	{
		setPagecallValuesForMetrics();
		super.onResume();

		// Reloads the record and refreshes the date and location on every resume, so changes saved
		// while another screen was in front appear.
		updateData();
		setTrackerDate();
		setTrackerLocation();
	}

	/**
	 * Turns the date into the year-month-day string that serves as the database key for the day's
	 * record. configureTracker then redraws the mood icons from that record, and notifyAdapter
	 * refills the active tab.
	 */
	private void updateData()
	{
		if(mTrackerSelectedDate == null)
		{
			mTrackerSelectedDate = WADate.getInstance().getCurrentDate();
		}
		String selectedDate = DateUtil.getYYYYmmDDfromDate(mTrackerSelectedDate);
		mTracking = WAUserDataSQLHelper.getTrackingWith_YYYY_MM_DD_String(selectedDate);
		this.configureTracker();
		notifyAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Trace.d(TAG, "onSaveInstanceState::mSelectedTabState::"+mSelectedTabState);
		outState.putInt("tracker_selected_tab_state", mSelectedTabState);
	}

	/**
	 * With no arguments bundle, or no key in it, mTrackerCalledFromHistory stays false and the
	 * normal menu with History is used.
	 */
	private void getIntentArgs()
	{
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTrackerCalledFromHistory = bundle.getBoolean("tracker_called_from_history");
		}

		Trace.d(TAG,"mTrackerSelectedDate::"+mTrackerSelectedDate+"::mTrackerCalledFromHistory::"+mTrackerCalledFromHistory);

		invalidateMenuOptions();
	}

	private void invalidateMenuOptions()
	{
	}

	/**
	 * These strings are the names passed to Tracking. mPageName starts as "allergytracker" and
	 * becomes "addtreat" after handleTreatmentTracker.
	 */
	private void initTrackingDetails()
	{
		mBad = "bad";
		mGreat = "great";
		mPageName = "allergytracker";
		mManageable = "manageable";
		mSectionTrack = "track";
		mNotesAdHocCall = "note";
		mPageNameTratment = "addtreat";
		mSymptomsAdHocCall = "symp";
		mTreatmentsAdHocCall = "treat";

	}

	private void initFragment() {
		// UI elements
		mTrackerMainLayout = (LinearLayout) mView.findViewById(R.id.tracker_main_layout);
		mMoodsRootView = (View) mView.findViewById(R.id.moods_linearlayout);
		mNoConnectLayout = (RelativeLayout) mView.findViewById(R.id.no_connection_tracker_layout);
		mRetryBtn =  (RelativeLayout) mView.findViewById(R.id.retrytext);
		mTrackerMainListView = (ListView) mView.findViewById(R.id.tracker_listView);
		mTrackerListViewHeaderlayout = (View) mView.findViewById(R.id.tracker_list_header_layout);
		// The date, location, tab and tab-label views are looked up inside the list header layout
		// rather than directly in mView.
		mTrackerDateTextView = (TextView) mTrackerListViewHeaderlayout.findViewById(R.id.tracker_date);
		mTrackerLocationTextView = (TextView) mTrackerListViewHeaderlayout.findViewById(R.id.tracker_location);
		mGreatImageView = (ImageView) mView.findViewById(R.id.great_mood_checkbox);
		mModerateImageView = (ImageView) mView.findViewById(R.id.manageable_mood_checkbox);
		mSevereImageView = (ImageView) mView.findViewById(R.id.bad_mood_checkbox);
		mFeelingToday = (TextView) mView.findViewById(R.id.textview_allergies_today);
		mSymptomsTabLinearLayout = (LinearLayout) mTrackerListViewHeaderlayout.findViewById(R.id.symptoms_tab_layout);
		mTreatmentTabLinearLayout = (LinearLayout) mTrackerListViewHeaderlayout.findViewById(R.id.treatment_tab_layout);
		mNotesTabLinearLayout = (LinearLayout) mTrackerListViewHeaderlayout.findViewById(R.id.notes_tab_layout);
		mSymptomText = (TextView) mTrackerListViewHeaderlayout.findViewById(R.id.symptom_textview);
		mTreatmentText = (TextView) mTrackerListViewHeaderlayout.findViewById(R.id.treatment_textview);
		mNotesText = (TextView) mTrackerListViewHeaderlayout.findViewById(R.id.notes_textview);
		// Every tab gets a Boolean tag before any click can happen, because showSelectedTabViews
		// and notifyAdapter unbox those tags and would throw on a null tag.
		markAllTabsTagsToFalse();
		mSymptomsParentLinearLayout = (View) mView.findViewById(R.id.symptoms_parent_layout);

		mGreatMoodLinearLayout = (LinearLayout) mMoodsRootView.findViewById(R.id.great_mood_linearLayout);
		mManageableMoodLinearLayout = (LinearLayout) mMoodsRootView.findViewById(R.id.manageable_mood_linearLayout);
		mBadMoodLinearLayout = (LinearLayout) mMoodsRootView.findViewById(R.id.bad_mood_linearLayout);

		// Symptoms footer
		if (mSymptomsFooterLayout == null) {
			// Each footer is inflated only once and reused when the view is created again. The
			// symptoms footer keeps the layout's own text.
			mSymptomsFooterLayout = (RelativeLayout) View.inflate(mContext, R.layout.tracker_footer_layout, null);
		}

		// Treatments footer
		if (mTreatmentsFooterLayout == null) {
			// Uses the same footer layout as symptoms, then sets its own label and content
			// description.
			mTreatmentsFooterLayout = (RelativeLayout) View.inflate(mContext, R.layout.tracker_footer_layout, null);
			mTreatmentsFooterLayout.setContentDescription(getString(R.string.add_medication_or_treatment));
			((TextView) mTreatmentsFooterLayout.findViewById(R.id.tv_tracker_footer)).setText(R.string.add_medication_or_treatment);
		}

		// Dynamic elements
		mTreatmentsParentLinearLayout = (View) mView.findViewById(R.id.treatments_parent_layout);
		mNotesParentLinearLayout = (View) mView.findViewById(R.id.notes_parent_layout);
		mNotesSubRelativeLayout = (RelativeLayout) mView.findViewById(R.id.notes_sub_layout);
		mNotesTextView = (TextView) mView.findViewById(R.id.tv_allergy_notes_txt);
		// A false tag lets showNotes show the "tap to add" hint when the notes are blank. It is
		// set to true only when the notes tab is restored.
		mNotesTextView.setTag(false);

		addListeners();

		// Restores the tab by calling performClick, so it runs the same onClick path as a user
		// tap.
		setPreviousSelectedTab(mSelectedTabState);

		AllergyUtils.copyDBtoSDCard();
	}

	/**
	 * A state other than 1, 2 or 3 clicks no tab and leaves all tags false. For example, with 0
	 * notifyAdapter finds the treatment and symptom tags false and falls through to showNotes.
	 */
	private void setPreviousSelectedTab(int selectedTabState) 
	{
		if(selectedTabState == 1)
		{
			mSymptomsTabLinearLayout.performClick();
		}
		else if(selectedTabState == 2)
		{
			mTreatmentTabLinearLayout.performClick();
		}
		else if(selectedTabState == 3)
		{
			// Setting the tag to true before the click makes showNotes skip the hint when the
			// notes tab is restored.
			mNotesTextView.setTag(true);
			mNotesTabLinearLayout.performClick();
		}
	}


	/**
	 * Tabs, moods and retry are handled by the shared onClick switch, while the footers and notes
	 * views get their own listeners. Both the notes text and its container open the note editor
	 * for the selected date.
	 */
	private void addListeners() {
		mRetryBtn.setOnClickListener(this);
		mSymptomsTabLinearLayout.setOnClickListener(this);
		mTreatmentTabLinearLayout.setOnClickListener(this);
		mNotesTabLinearLayout.setOnClickListener(this);

		mGreatMoodLinearLayout.setOnClickListener(this);
		mManageableMoodLinearLayout.setOnClickListener(this);
		mBadMoodLinearLayout.setOnClickListener(this);
		mTreatmentsFooterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				treatmentFooterClicked();
			}
		});

		mSymptomsFooterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEvents.showSymptomsList(mTrackerSelectedDate);
			}
		});

		mNotesTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mEvents.showEditNotes(mTrackerSelectedDate);
			}
		});

		mNotesSubRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showEditNotesFragment();
			}
		});

	}

	private void showEditNotesFragment()
	{
		mEvents.showEditNotes(mTrackerSelectedDate);	
	}

	/**
	 * Logs the treatment page first. When online, it expands the search, forces the keyboard open
	 * and focuses the SearchView. When offline, it asks the host to show the treatments network
	 * error.
	 */
	public void treatmentFooterClicked()
	{
		handleTreatmentTracker();
		if(AllergyUtils.isOnline(mContext)) // Check for network availability.
		{
			// History is hidden only when the action view actually expanded.
			if(MenuItemCompat.expandActionView(mSearchItem))
			{
				mHistoryItem.setVisible(false);
			}
			InputMethodManager lInputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED is used because the focus comes from code, not from a user touch on the
			// field.
			lInputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			mSearchView.requestFocus();
		}
		// There is no active Internet connection, tell the user about the error
		else
		{
			if(mEvents!=null)
			{
				mEvents.showNetworkErrorForTreatments();
			}
		}
	}


	/**
	 * Needs a non-null mTracking. It clears all mood icons before marking the stored mood, and it
	 * clears mSearchString so the retry control will not send an old search again.
	 */
	private void configureTracker() {
		resetAllMoodsSelection();
		Trace.d(TAG, "mTrackerMainLayout.getVisibility::"+mTrackerMainLayout.getVisibility());

		mSearchString = "";
		setMood(mTracking.getMood());
	}

	private void showAllergyTrackerUI() {
		mTrackerMainLayout.setVisibility(View.VISIBLE);
		mNoConnectLayout.setVisibility(View.GONE);
	}


	/**
	 * Shows the service-unavailable dialog and collapses the search. The main layout's visibility
	 * is not changed here.
	 */
	private void hideAllergyTrackerUI(boolean isConnection) {

		// Show error dialog
		BelteNexDialogFragment dialog = new BelteNexDialogFragment(getString(R.string.txt_alert), getString(R.string.our_medication_service_is_currently_unavailable), "OK", null, 0);
		dialog.show(getActivity().getSupportFragmentManager(), "dialog_network_error");

		// If the search bar is expanded, collapse it
		closeSearch();
	}



	/**
	 * Each branch first sends an ad-hoc tracking call, except for the first selection after
	 * onActivityCreated. The branch then acts only if that tab's tag is false, so tapping a tab
	 * that is already selected is tracked but changes nothing. A switch clears all tags, shows the
	 * mood row only for symptoms, collapses the search, marks the tab, resets styles, highlights
	 * the tab and fills the list.
	 */
	private void  showSelectedTabViews(View v) {

		String notesAdhocName= mNotesAdHocCall;
		String treatmentsAdHocName= mTreatmentsAdHocCall;
		switch (v.getId()) 
		{
		case R.id.symptoms_tab_layout:
			if(mShouldCallAdHoc)
				Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mSymptomsAdHocCall);
			mShouldCallAdHoc = true;
			// The tag is the tab's selected flag. Casting it to Boolean relies on
			// markAllTabsTagsToFalse having set it.
			if(!(Boolean) v.getTag()){
				markAllTabsTagsToFalse();
				mMoodsRootView.setVisibility(View.VISIBLE);
				mFeelingToday.setVisibility(View.VISIBLE);
				closeSearch();
				v.setTag(true);
				resetAllTabViewStyles();
				mSymptomsParentLinearLayout.setVisibility(View.VISIBLE);
				mSymptomText.setTextColor(getResources().getColor(R.color.white));
				mSymptomsTabLinearLayout.setBackgroundResource(R.drawable.symptoms_treatment_notes_selected_shape);
				showSymptoms();
			}
			break;

		case R.id.treatment_tab_layout:
			if(mShouldCallAdHoc)
				Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(treatmentsAdHocName);
			mShouldCallAdHoc = true;
			if(!(Boolean) v.getTag())
			{
				markAllTabsTagsToFalse();
				mMoodsRootView.setVisibility(View.GONE);
				mFeelingToday.setVisibility(View.GONE);
				closeSearch();
				v.setTag(true);
				resetAllTabViewStyles();
				mTreatmentsParentLinearLayout.setVisibility(View.VISIBLE);
				mTreatmentText.setTextColor(getResources().getColor(R.color.white));
				mTreatmentTabLinearLayout.setBackgroundResource(R.drawable.symptoms_treatment_notes_selected_shape);
				showTreatments();
			}
			break;

		case R.id.notes_tab_layout:
			if(mShouldCallAdHoc)
				Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(notesAdhocName);
			mShouldCallAdHoc = true;
			if(((Boolean)v.getTag())==false)
			{
				markAllTabsTagsToFalse();
				mMoodsRootView.setVisibility(View.GONE);
				mFeelingToday.setVisibility(View.GONE);
				closeSearch();
				v.setTag(true);
				resetAllTabViewStyles();
				mNotesParentLinearLayout.setVisibility(View.VISIBLE);
				mNotesText.setTextColor(getResources().getColor(R.color.white));
				mNotesTabLinearLayout.setBackgroundResource(R.drawable.symptoms_treatment_notes_selected_shape);
				showNotes();
			}
			break;
		}
	}

	/**
	 * Puts all three sections and tab styles back to the unselected look, so the caller can then
	 * highlight just one.
	 */
	private void resetAllTabViewStyles() {
		mSymptomsParentLinearLayout.setVisibility(View.GONE);
		mTreatmentsParentLinearLayout.setVisibility(View.GONE);
		mNotesParentLinearLayout.setVisibility(View.GONE);
		mTreatmentText.setTextColor(getResources().getColor(R.color.no_alert_text_color));
		mSymptomText.setTextColor(getResources().getColor(R.color.no_alert_text_color));
		mNotesText.setTextColor(getResources().getColor(R.color.no_alert_text_color));
		mSymptomsTabLinearLayout.setBackgroundResource(R.drawable.symptoms_treatment_notes_shape);
		mTreatmentTabLinearLayout.setBackgroundResource(R.drawable.symptoms_treatment_notes_shape);
		mNotesTabLinearLayout.setBackgroundResource(R.drawable.symptoms_treatment_notes_shape);
	}

	/**
	 * ListView.removeFooterView returns false when the view is not attached, so both calls are
	 * harmless. They make sure at most one footer is on the list.
	 */
	private void removeAllFooters()
	{
		mTrackerMainListView.removeFooterView(mSymptomsFooterLayout);
		mTrackerMainListView.removeFooterView(mTreatmentsFooterLayout);
	}

	private void markAllTabsTagsToFalse()
	{
		mNotesTabLinearLayout.setTag(false);
		mSymptomsTabLinearLayout.setTag(false);
		mTreatmentTabLinearLayout.setTag(false);
	}


	/**
	 * The adapter is created on first use and then reused. The footer is added before setAdapter
	 * because older Android versions require ListView footers to be added first.
	 */
	private void showSymptoms() {

		if (mSymptomsAdapter == null) {
			mSymptomsAdapter = new SymptomsAdapter(mContext, this);
		}

		updateSymptomsAdapter();
		removeAllFooters();
		mTrackerMainListView.addFooterView(mSymptomsFooterLayout);
		mTrackerMainListView.setAdapter(mSymptomsAdapter);
	}

	private void showTreatments() {

		if (mTreatmentsAdapter == null) {

			mTreatmentsAdapter = new TreatmentsAdapter(mContext, this);
		}

		updateTreatmentAdapter();
		removeAllFooters();
		mTrackerMainListView.addFooterView(mTreatmentsFooterLayout);
		mTrackerMainListView.setAdapter(mTreatmentsAdapter);
	}

	/**
	 * A null record or null notes is shown as "". The hint is set only when the tag is false and
	 * the trimmed notes are empty; for example, "   " trims to empty and gets the hint.
	 */
	private void showNotes() {

		if (mNotesAdapter == null) {
			mNotesAdapter = new ArrayAdapter<String> (mContext,
					android.R.layout.simple_list_item_1,
					new String[] { });
		}

		removeAllFooters();
		mTrackerMainListView.setAdapter(mNotesAdapter);
		String notes =  mTracking != null ? mTracking.getNotes() : null;

		notes = notes == null ? "" : notes;

		mNotesTextView.setText(notes);
		mNotesTextView.setContentDescription("Tap here");// To add content description
		if(mNotesTextView.getTag()!=null && !((Boolean) mNotesTextView.getTag()).booleanValue() && notes.trim().length() == 0)
		{
			mNotesTextView.setHint(getString(R.string.tap_add_notes_txt));

		}
	}

	/******************************************************************************
	 * The code below implements the Actionbar Search  
	 ******************************************************************************/

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Menu visibility is worked out again on every prepare, so the search item is always
		// hidden here and only appears once it is expanded.
		toggleMenuItemsVisibility();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.allergy_tracker_history_menu, menu);

		// These item references stay in fields because the search footer, retry and collapse
		// handlers show or hide them later.
		mSearchItem = (MenuItem) menu.findItem(R.id.actionitem_menu_search);
		mHistoryItem = (MenuItem) menu.findItem(R.id.menu_item_history);

		mDoneMenuItem = (MenuItem) menu.findItem(R.id.menu_item_done);

		MenuItemCompat.setOnActionExpandListener(mSearchItem, this);

		prepareSearchItem();

		super.onCreateOptionsMenu(menu, inflater);

	}


	/**
	 * Sets up the search view and the autocomplete list that shows drug suggestions.
	 */
	private void prepareSearchItem()
	{
		// Initialize the SearchView
		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
		// Paints the search view blue for 700 ms, after which the posted runnable makes it
		// transparent.
		mSearchView.setBackgroundColor(Color.BLUE);
		// new Handler() binds to the main looper, since the options menu is created on the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mSearchView.setBackgroundColor(Color.TRANSPARENT);
			}}, 700);
		mSearchView.setQueryHint(getString(R.string.hint_search_meds_and_treatments));
		mSearchView.setOnQueryTextListener(this);

		// Get a reference to the auto complete text view of the SearchView
		mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
		// A threshold of 1 shows suggestions after the first character.
		mSearchAutoComplete.setThreshold(1);

		mSearchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the search field loses focus, a queued ad is loaded. This pairs with
				// canShowAd, which holds ads back while the field has focus.
				if(!hasFocus)
				{
					loadQueuedAd();
				}
			}
		});
		mTreatmentsAutoSearchAdapter = new TreatmentsAutoSearchAdapter(mContext, this);
		mSearchAutoComplete.setAdapter(mTreatmentsAutoSearchAdapter);

		mSearchItem.setVisible(false);
	}

	/**
	 * In history mode only Done is visible. Otherwise only History is visible. The search item is
	 * hidden in both cases.
	 */
	private void toggleMenuItemsVisibility()
	{
		if(mTrackerCalledFromHistory)
		{
			if(mHistoryItem!=null)
				mHistoryItem.setVisible(false);
			if(mSearchItem!=null)
				mSearchItem.setVisible(false);
			if(mDoneMenuItem!=null)
				mDoneMenuItem.setVisible(true);
		}
		else
		{
			if(mHistoryItem!=null)
				mHistoryItem.setVisible(true);
			if(mSearchItem!=null)
				mSearchItem.setVisible(false);
			if(mDoneMenuItem!=null)
				mDoneMenuItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{

		// Home consumes the event and returns true. History and Done fall through to super.
		case android.R.id.home:
			mEvents.requestTrackerDismissal();
			return true;
		case R.id.menu_item_history:
			mEvents.showAllergyTrackerHistory();
			break;
		case R.id.menu_item_done:
			mEvents.requestTrackerDismissal();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A mood tap sends tracking first, then saves the new mood at once.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bad_mood_linearLayout:
			Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mBad);
			setBadMood();
			break;

		case R.id.great_mood_linearLayout:
			Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mGreat);
			setGreatMood();
			break;

		case R.id.manageable_mood_linearLayout:
			Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mManageable);
			setManageableMood();
			break;

		case R.id.symptoms_tab_layout:
		case R.id.treatment_tab_layout:
		case R.id.notes_tab_layout:
			updateSelectedTabStateAndShowViews(v);
			break;

		case R.id.retrytext:
			// The retry control reopens a search only on the treatments tab when a search is
			// pending and the device is online. setQuery with false fills the field without
			// submitting, and the text change restarts the lookup through onQueryTextChange. Retry
			// does nothing on the treatments tab when offline. On other tabs, or with no pending
			// search, it redraws the mood display.
			if(mSelectedTabState==2 && !mSearchString.equals(""))
			{
				if(BelteNexApplication.isOnline(mContext))
				{
					if(MenuItemCompat.expandActionView(mSearchItem)){
						mHistoryItem.setVisible(false);
						mSearchView.setQuery(mSearchString, false);
					}
				}
			}
			else
			 configureTracker();
			break;
		}
	}

	/**
	 * The tab number is stored before the view switch, so onSaveInstanceState records it even when
	 * the tab was already selected.
	 */
	private void updateSelectedTabStateAndShowViews(View v) {
		switch (v.getId()) {
		case R.id.symptoms_tab_layout:
			mSelectedTabState = 1;
			break;

		case R.id.treatment_tab_layout:
			mSelectedTabState = 2;
			break;

		case R.id.notes_tab_layout:
			mSelectedTabState = 3;
			break;
		}

		showSelectedTabViews(v);
	}

	/**
	 * 0 marks great, 1 manageable and 2 bad. Any other value leaves every icon unselected, because
	 * configureTracker reset them first.
	 */
	private void setMood(int mood) {
		if (mood == 0) {
			mGreatImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.goodselected));
		}
		else if(mood == 1) {
			mModerateImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.moderateselected));
		} else if(mood == 2) {
			mSevereImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.severeselected));
		}
	}


	/**
	 * Each mood setter updates the record, saves it, then resets all icons and marks the chosen
	 * one.
	 */
	private void setGreatMood() {
		mTracking.setMood(0);
		WAUserDataSQLHelper.saveTrackingData(mTracking);
		resetAllMoodsSelection();
		mGreatImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.goodselected));
	}

	private void setManageableMood() {
		mTracking.setMood(1);
		WAUserDataSQLHelper.saveTrackingData(mTracking);
		resetAllMoodsSelection();
		mModerateImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.moderateselected));
	}

	private void setBadMood() {
		mTracking.setMood(2);
		WAUserDataSQLHelper.saveTrackingData(mTracking);
		resetAllMoodsSelection();
		mSevereImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.severeselected));
	}

	/**
	 * Checks that the activity exists and the fragment is added, because it loads drawables
	 * through getActivity().
	 */
	private void resetAllMoodsSelection() {
		if(getActivity()!=null && isAdded()){
			mGreatImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.good));
			mModerateImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.moderate));
			mSevereImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.severe));
		}
	}


	/**
	 * Redraws the active tab by checking the tags in order: treatments, then symptoms, and notes
	 * when neither is selected.
	 */
	private void notifyAdapter()
	{
		if((Boolean) mTreatmentTabLinearLayout.getTag())
		{
			showTreatments();
		}
		else if((Boolean) mSymptomsTabLinearLayout.getTag()) 
		{
			showSymptoms();
		}
		else
		{	
			showNotes();
		}
	}

	/******************************************************************************
	 * The following methods handle the events from actionbar search View
	 ******************************************************************************/

	@Override
	public boolean onQueryTextChange(String newText) 
	{
		// Every text change starts a new lookup. Returning true tells the SearchView the change
		// was handled.
		startAsyncForTreatments(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		// Hides the keyboard on submit, then runs the same lookup as a text change.
		hideSoftKeyboard();
		startAsyncForTreatments(query);
		return true;
	}


	/**
	 * Only a task in RUNNING status is cancelled, with interruption. For non-blank text while
	 * offline, it shows the error dialog and stores the text for retry. Online, it shows the
	 * tracker UI and starts a new task. Whitespace-only text such as "  " clears the suggestions
	 * with an empty list. An empty string changes nothing.
	 */
	private void startAsyncForTreatments(String textToSearch)
	{
		if(textToSearch!=null)
		{
			if(mTextChangeListerAsyncTask != null && mTextChangeListerAsyncTask.getStatus() == AsyncTask.Status.RUNNING  && mTextChangeListerAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
				mTextChangeListerAsyncTask.cancel(true);

			String searchString = textToSearch.toString();

			if(searchString.trim().length() > 0)
			{
				mTextChangeListerAsyncTask = new TextChangeListenerAsyncTask();

				if(!BelteNexApplication.isOnline(mContext))
				{
					//Offline: show the error dialog.
					hideAllergyTrackerUI(true);
					mSearchString = searchString;

					return;
				}
				else
				{
					showAllergyTrackerUI();
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Runs on the thread pool so one lookup does not wait behind another, and
					// passes the trimmed text.
					mTextChangeListerAsyncTask.executeOnExecutor(TextChangeListenerAsyncTask.THREAD_POOL_EXECUTOR, searchString.trim());
				} else {
					mTextChangeListerAsyncTask.execute(searchString);
				}
			}
			else if(searchString.length() > 0 && (searchString.trim().equalsIgnoreCase("")))
			{
				updateTreatmentAutoSearchAdapter(new ArrayList<MedicineObjectBean>());
			}
		}
	}

	/**
	 * An inner, non-static task that reads and writes the fragment's fields on completion.
	 */
	class TextChangeListenerAsyncTask extends AsyncTask<String, Void, ArrayList<MedicineObjectBean>>
	{

		private String searchString;

		@Override
		protected ArrayList<MedicineObjectBean> doInBackground(String... params) 
		{

			// Spaces become %20 before the web-service call. For example, "nasal spray" is sent as
			// "nasal%20spray".
			searchString = params[0].replaceAll(" ", "%20");

			// Return null if the async task is cancelled.
			if(isCancelled())
				return null;

			ArrayList<MedicineObjectBean> meidcineBeanAL = SearchDrugServices.getDrugsWhichMatchText(searchString);
			return meidcineBeanAL;
		}

		@Override
		protected void onPostExecute(ArrayList<MedicineObjectBean> result) 
		{
			super.onPostExecute(result);

			// Return without processing the result if the async task is cancelled or the
			// fragment has left its activity.
			if(isCancelled() || getActivity() == null)
				return;
			
			if(result != null)
			{
				//Check for network availability.
				if(result.size()==0 && !AllergyUtils.isOnline(mContext))
				{
					hideAllergyTrackerUI(true);
					mSearchString = searchString;
				}
				else
					updateTreatmentAutoSearchAdapter(result);
			}
		}

	}

	/**
	 * Any exception is printed and ignored. For example, it runs into one before the menu has
	 * created mSearchAutoComplete.
	 */
	private void hideSoftKeyboard() 
	{
		try {

			InputMethodManager lInputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			lInputMethodManager.hideSoftInputFromWindow(
					mSearchAutoComplete.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/******************************************************************************
	 * The following methods handle the listener from Action bar search collapsing 
	 ******************************************************************************/

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true allows the search action view to expand.
		return true;
	}

	/**
	 * Returning true allows the collapse. History comes back only outside history mode, which
	 * matches toggleMenuItemsVisibility.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{

		if(!mTrackerCalledFromHistory)
		{
			mHistoryItem.setVisible(true);
		}
		return true;
	}

	/******************************************************************************
	 * The following methods are related to the Event handling from Treatment row
	 * Clicked
	 ******************************************************************************/


	private void closeSearch()
	{
		// Does nothing before the options menu exists. setQuery("") triggers onQueryTextChange
		// with "", which may cancel a running lookup but leaves the suggestions unchanged.
		if(mSearchItem!=null && mSearchView != null){
			mSearchView.clearFocus();
			mSearchView.setQuery("", false);
			mSearchView.setFocusable(false);
			MenuItemCompat.collapseActionView(mSearchItem);
		}

	}

	// Saves a treatment picked from the search drop-down, or the typed query as a custom one.
	public void saveTreatmentFromDropdown(String treatmentIdString, String treatmentName)
	{
		// With no item chosen, the typed query becomes a custom treatment. For example, "nasal
		// rinse" gets the id "customnasal rinse" and the name "Nasal rinse".
		if(treatmentIdString==null || treatmentName==null)
		{
			treatmentIdString = "custom"+mSearchView.getQuery();
			treatmentName = mSearchView.getQuery().toString().substring(0, 1).toUpperCase()	+ mSearchView.getQuery().toString().substring(1);
		}

		// Duplicates are matched by name. A new treatment is added to the available list, selected
		// in the record, saved, shown and the search is closed. An existing name leaves the record
		// unchanged and asks the host to show the already-exists message.
		boolean isPresent = WAUserDataSQLHelper.isAvailableTreatmentPresent(treatmentName);

		if(!isPresent)
		{
			WAUserDataSQLHelper.addAvailableTreatment(treatmentIdString, treatmentName);
			mTracking.selectTreatment(treatmentIdString, treatmentName);
			WAUserDataSQLHelper.saveTrackingData(mTracking);
			updateTreatmentAdapter();
			
			closeSearch();
		}
		else
			mEvents.requestShowMedicineExistsMessage();

	}

	/******************************************************************************
	 * The following block of methods have to do with handling the data in the adapters
	 ******************************************************************************/

	public void updateSymptomsAdapter()
	{
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mSymptomsAdapter.updateAdapterData(mTracking, WAUserDataSQLHelper.getAllSymptomsTracked());
			}
		});

	}


	/**
	 * Passes the day's record and every available treatment from the database. It has the same
	 * activity and adapter requirements as the symptoms update.
	 */
	private void updateTreatmentAdapter()
	{
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTreatmentsAdapter.updateAdaper(mTracking,WAUserDataSQLHelper.getAllAvailableTreatments());
			}
		});
	}


	/**
	 * Called with web-service results from onPostExecute, or with an empty list to clear the
	 * suggestions.
	 */
	private void updateTreatmentAutoSearchAdapter(final ArrayList<MedicineObjectBean> meidcineBeanAL)
	{	
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTreatmentsAutoSearchAdapter.updateAdapter(meidcineBeanAL, mTracking);
			}
		});

	}

	/**
	 * Logs the treatment page, then reloads the day's record from the database so the suggestion
	 * list shows the selections that have been saved.
	 */
	public void updateTreatmentAutoSearchSelectedAdapter()
	{
		handleTreatmentTracker();
		mTracking = WAUserDataSQLHelper.getTrackingWith_YYYY_MM_DD_String(DateUtil.getYYYYmmDDfromDate(mTrackerSelectedDate));

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTreatmentsAutoSearchAdapter.updateSelectedList(mTracking);
			}
		});
	}

	/**
	 * The "addtreat" page name stays in mPageName, so later setPagecallValuesForMetrics calls,
	 * such as in onResume, report it too.
	 */
	private void handleTreatmentTracker(){
		mPageName = mPageNameTratment;
		Tracking.setPageName(mPageName);
		Tracking.getInstance(mContext).trackPage();
	}

	/**
	 * Takes effect at the next updateData, which runs on activity creation and on resume. If it is
	 * never called, the current date is used.
	 */
	public void setTrackerData(Date date)
	{
		mTrackerSelectedDate = date;
	}

	public void setFragmentEvents(AllergyTrackerFragmentEvents events) {
		mEvents = events != null ? events : new NullAllergyTrackerFragmentEvents();
	}

	/**
	 * Implemented by the host to carry out navigation and messages that this fragment cannot
	 * handle by itself.
	 */
	public interface AllergyTrackerFragmentEvents {
		public void showAllergyTrackerHistory();
		public void requestTrackerDismissal();
		public void showEditNotes(Date date);
		public void showSymptomsList(Date date);
		public void showNetworkErrorForTreatments();
		public void requestShowMedicineExistsMessage();
	}

	private class NullAllergyTrackerFragmentEvents implements AllergyTrackerFragmentEvents {
		public void showAllergyTrackerHistory() {}
		public void requestTrackerDismissal() {}
		public void showEditNotes(Date date) {}
		public void showSymptomsList(Date date) {}
		public void showNetworkErrorForTreatments() {}
		public void requestShowMedicineExistsMessage() {}
	}

	@Override
	public boolean queueAd() {
		return true;
	}

	@Override
	protected void setPagecallValuesForMetrics() {
		// Uses the current mPageName, which is "addtreat" once the treatment flow has started.
		Tracking.setSection(mSectionTrack);
		Tracking.setPageName(mPageName);
	}

	/**
	 * Holds ads back while the search field has focus. Before the menu creates the field, ads are
	 * allowed.
	 */
	@Override
	public boolean canShowAd() {
		if (mSearchAutoComplete != null)  {
			return !mSearchAutoComplete.hasFocus();
		}
		return true;
	}

	@Override
	protected void onAdsGone() {

	}

	@Override
	protected void onAdsVisible() {
	}
}
