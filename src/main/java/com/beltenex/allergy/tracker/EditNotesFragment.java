/*
 * Fragment that edits the note for a single day. The day comes from setDate or, after recreation,
 * from the "mDate" saved-state entry. onActivityCreated loads that day's tracking record from the
 * database using its year-month-day string and prefills the text box. The Done action saves the
 * trimmed text to the record, hides the keyboard and asks the listener to dismiss. Home does the
 * same without saving. The page name "addnote" is reported to metrics on each resume.
 */
package com.beltenex.allergy.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenex.adLibrary.util.Trace;
import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WATrackingDay;

import java.util.Date;

/**
 * Fragment used to provide UI for the editing of notes.
 */
public class EditNotesFragment extends BaseFragment {
	private final String TAG = "EditNotesFragment";
	private WATrackingDay mTracking;
	private Context mContext;
	private View mView;
	private Date mDate;
	private TextView mEditNoteDate; // display of the note date
	private EditText mEditNotestext;
	private String mSavedNoteText;
	private EditNotesFragmentEvents mEvents;
	private String mPageName;



	public EditNotesFragment() {
		super();
	}

	/**
	 * Invoked when the view for the fragment is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Sets mPageName here so it is ready before onResume reports it.
		initTrackingDetails();
		mView = inflater.inflate(R.layout.fragment_notes_screen, container, false);
		return mView;
	}

	/**
	 * Invoked after this fragment's underlying Activity/[embedding] Fragment
	 * is created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		Trace.i(TAG, "Activity Created");
		mContext = getActivity();
		// A date given through setDate wins, and the saved value is used only when the fragment
		// was recreated without one.
		if (mDate == null && savedInstanceState != null && savedInstanceState.containsKey("mDate")) {
			mDate = new Date(savedInstanceState.getLong("mDate"));
		}

		// init the sub items of the fragment
		initFragment();

		// This replaces any record passed through setTracking with the one stored for mDate.
		mTracking = WAUserDataSQLHelper.getTrackingWith_YYYY_MM_DD_String(DateUtil.getYYYYmmDDfromDate(mDate));
		mSavedNoteText = mTracking.getNotes();// get user saved note

		if ((mSavedNoteText != null) && (mSavedNoteText.length() > 0)) {
			mEditNotestext.setText(mSavedNoteText);
			// Puts the cursor after the last character; for example, a saved note "pollen" leaves
			// the cursor at index 6.
			mEditNotestext.setSelection(mEditNotestext.getText().length());
		}
	}

	private void initFragment() {
		mEditNoteDate= (TextView) mView.findViewById(R.id.show_edit_note_date);
		try {
			// A formatting failure is printed and leaves the date label as the layout defines it.
			mEditNoteDate.setText(AllergyUtils.getFormattedDate(mDate, "EEE, MM/dd/yy"));
		}
		catch (Exception ex){
			ex.printStackTrace();
		}

		// default focus on edittext as soon as activity comes
		mEditNotestext = (EditText) mView.findViewById(R.id.tv_allergy_notes_edittxt);
		mEditNotestext.requestFocus();

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditNotestext, InputMethodManager.SHOW_IMPLICIT);
	}

	private void initTrackingDetails() {
		mPageName = "addnote";

	}

	@Override
	public void onResume() {
		setPagecallValuesForMetrics();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// When no date was set, no key is written, and a recreated fragment keeps mDate null.
		if (mDate != null) {
			outState.putLong("mDate", mDate.getTime());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_dependent_details_menu, menu); // show done action button

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_item_done:
				// Surrounding whitespace is dropped before saving; for example, "  itchy eyes  "
				// is stored as "itchy eyes".
				mTracking.setNotes(mEditNotestext.getText().toString().trim());
				WAUserDataSQLHelper.saveTrackingData(mTracking);
				hideSoftKeyboard();

				if (mEvents != null) {
					mEvents.onShouldDismissEditNotes();
				}

				break;

			// Leaves without writing, so any text typed since opening is not saved.
			case android.R.id.home:
				hideSoftKeyboard();

				if (mEvents != null) {
					mEvents.onShouldDismissEditNotes();
				}

				break;

			default:
				break;
		}

		// Both handled items still pass through to the superclass, and its return value is used.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Errors are printed and swallowed, so the dismiss callback still runs if hiding the keyboard
	 * fails.
	 */
	private void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditNotestext.getWindowToken(), 0); //for hiding soft-keyboard
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setPagecallValuesForMetrics() {
		Tracking.setPageName(mPageName);
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public void setFragmentEvents(EditNotesFragmentEvents events) {
		mEvents = events;
	}

	public void setTracking(WATrackingDay tracking) {
		mTracking = tracking;
	}

	// --Events---
	public interface EditNotesFragmentEvents {
		void onShouldDismissEditNotes();
	}
}
