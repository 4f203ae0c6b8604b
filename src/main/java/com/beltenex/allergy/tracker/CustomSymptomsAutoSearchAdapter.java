/*
 * Adapter for a symptom search dropdown that shows the current symptom list plus one extra footer
 * row. Each symptom row shows the symptom's name and a checkbox that is ticked when the current
 * tracking day has that symptom selected. Clicking any row calls the owning fragment's
 * saveSymptomFromDropdown: a symptom row passes its id and name, and the footer passes nulls. The
 * list and tracking day are replaced through the two update methods on the UI thread. getView on a
 * symptom row reads mTracking, so one of those methods must run before the first symptom row is
 * drawn. The filter never narrows the list; it only tells the view to refresh or invalidate.
 */
package com.beltenex.allergy.tracker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.model.WASymptom;
import com.beltenex.allergy.wa.model.WATrackingDay;

import java.util.ArrayList;
import java.util.List;

public class CustomSymptomsAutoSearchAdapter extends BaseAdapter implements Filterable{

	private Activity 					mActivity;
	private List<WASymptom> 			mCustomSymptomsAL;
	private WATrackingDay 				mTracking;
	private SymptomsListFragment 		mSymptomsFrag;
	private SearchSymptomsFilter        mSearchSymptomsFilter;

	public CustomSymptomsAutoSearchAdapter(Activity activity, SymptomsListFragment symptomsFrag){
		mActivity = activity;
		mSymptomsFrag = symptomsFrag;
		mCustomSymptomsAL = new ArrayList<WASymptom>();
	}

	/**
	 * Runs on the UI thread because notifyDataSetChanged must be called there and getView reads
	 * these fields on that thread. Passing a null list makes getCount return 0, which hides the
	 * footer too.
	 */
	public void updateAdaper(final List<WASymptom> symptoms, final WATrackingDay tracking) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mTracking = tracking;
				mCustomSymptomsAL = symptoms;
				notifyDataSetChanged();
			}
		});
	}

	public void updateSelectedList(final WATrackingDay tracking) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mTracking = tracking;
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * For example, 3 symptoms give 4 rows: positions 0–2 are symptoms and position 3 is the
	 * footer.
	 */
	@Override
	public int getCount() {
		// one extra row for the footer
		return (mCustomSymptomsAL != null) ? (mCustomSymptomsAL.size()+1) : 0;
	}

	@Override
	public WASymptom getItem(int position) {
		// The footer position returns a new, empty WASymptom instead of indexing past the end of
		// the list.
		return (position == getCount()-1) ? new WASymptom() : mCustomSymptomsAL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(mActivity);
			view = vi.inflate(R.layout.list_row_text_with_checkbox, null);
		}

		// The footer is always inflated fresh and ignores convertView, so it never takes on a
		// recycled symptom row.
		if (position == getCount()-1) {
			// If this is the last item (footer row), then show the view and return.
			view = (RelativeLayout) View.inflate(mActivity, R.layout.tracker_footer_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_tracker_footer);
			tv.setText(R.string.symptoms_list_footerview_text);
			prepareViewListener(view,true, position);
			return view;
		}

		// A recycled footer view has no name TextView, so a normal row layout is inflated in its
		// place.
		if (view.findViewById(R.id.tv_edit_allergy_arrow) == null) {
			LayoutInflater vi = LayoutInflater.from(mActivity);
			view = vi.inflate(R.layout.list_row_text_with_checkbox, null);
		}

		TextView tv = (TextView) view.findViewById(R.id.tv_edit_allergy_arrow);
		String symptomName = getItem(position).getName();
		tv.setText(symptomName);

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_edit_allergy);


		boolean isChecked = mTracking.isSymptomSelectedWithId(getItem(position).getId());
		checkBox.setChecked(isChecked);
		prepareViewListener(view,false, position);

		return view;
	}


	/**
	 * isCustomTreatment is true only for the footer row. getItem runs when the row is clicked, not
	 * when it is bound, so the id and name come from whatever list is current at that moment.
	 */
	private void prepareViewListener(View view, final boolean isCustomTreatment, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String symptomId = null, symptomName = null;
				if (!isCustomTreatment) {  //if false, user selected an existing symptom
					symptomId = getItem(position).getId();
					symptomName = getItem(position).getName();
				}
				mSymptomsFrag.saveSymptomFromDropdown(symptomId, symptomName);
			}
		});
	}

	@Override
	public Filter getFilter(){
		if (mSearchSymptomsFilter == null){
			mSearchSymptomsFilter = new SearchSymptomsFilter();
		}
		return mSearchSymptomsFilter;
	}

	private class SearchSymptomsFilter extends Filter {
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        FilterResults results = new FilterResults();
	        // Any non-null constraint returns the whole list unchanged, so typed text only
	        // triggers a refresh. A null constraint leaves count at 0, which leads to
	        // notifyDataSetInvalidated.
	        if ((constraint != null) && (mCustomSymptomsAL != null)) {
	            results.values = mCustomSymptomsAL;
	            results.count = mCustomSymptomsAL.size();
	        }
	        return results;
	    }
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	    	if (mActivity != null) {
		        if ((results != null) && (results.count > 0)) {
		        	mActivity.runOnUiThread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					});
		        } else {
		        	mActivity.runOnUiThread(new Runnable() {
						public void run() {
							notifyDataSetInvalidated();
						}
					});
		        }
	    	}

	    }
	}
}
