/*
 * Backs a treatment search dropdown that shows medicine results as check-box rows plus one
 * trailing footer row for adding a custom treatment. updateAdapter sets the results and tracking
 * day, while updateSelectedList only swaps the day to redraw the check marks. Each tap goes to the
 * fragment's saveTreatmentFromDropdown: a result row sends the medicine's id and trimmed name, and
 * the footer sends two nulls. The filter passes the current results through unchanged, then
 * redraws or invalidates the list depending on whether there are any.
 */
package com.beltenex.allergy.tracker;

import android.content.Context;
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
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergylib.webservices.beans.MedicineObjectBean;

import java.util.ArrayList;
import java.util.List;

public class TreatmentsAutoSearchAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private AllergyTrackerFragment mAllergyTrackerFrag;
    private WATrackingDay mTracking;

    private SearchTreatmentFilter mSearchTreatmentFilter;

    /**
     * Starts empty, so before updateAdapter the list shows only the footer row.
     */
    private List<MedicineObjectBean> mResults;

    public TreatmentsAutoSearchAdapter(Context context, AllergyTrackerFragment aFrag) {
        mContext = context;
        mAllergyTrackerFrag = aFrag;
        // An empty list rather than null lets getCount and the filter work before the first
        // update.
        mResults = new ArrayList<MedicineObjectBean>();
    }

    public void updateAdapter(ArrayList<MedicineObjectBean> results, WATrackingDay aTracking) {
        mResults = results;
        mTracking = aTracking;
        notifyDataSetChanged();
    }

    public void updateSelectedList(WATrackingDay aTracking) {
        mTracking = aTracking;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is the footer. With 3 results there are 4 rows: positions 0 to 2 are
        // results and position 3 is the footer.
        return mResults.size() + 1;
    }

    @Override
    public MedicineObjectBean getItem(int position) {
        // The footer position gets a fresh empty bean instead of reading past the end of mResults.
        if (position == getCount() - 1) {
            return new MedicineObjectBean();
        }

        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        View theView = convertView;

        if (theView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            theView = inflater.inflate(R.layout.list_row_text_with_checkbox, null);
        }
        // The footer is inflated fresh on each bind instead of reusing convertView.
        if (position == getCount() - 1) {
            RelativeLayout relativeLayout = (RelativeLayout) View.inflate(mContext, R.layout.tracker_footer_layout, null);
            TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_tracker_footer);
            textView.setText(R.string.add_medication_or_treatment);

            prepareViewListener(relativeLayout, true, position);
            theView = relativeLayout;

        } else {
            // A recycled view may be the footer layout, which lacks the name view, so a row layout
            // is inflated in its place.
            if (theView.findViewById(R.id.tv_edit_allergy_arrow) == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                theView = inflater.inflate(R.layout.list_row_text_with_checkbox, null);
            }

            TextView tv = (TextView) theView.findViewById(R.id.tv_edit_allergy_arrow);
            tv.setText(getItem(position).getmMedicineName());
            CheckBox ckb = ((CheckBox) theView.findViewById(R.id.checkbox_edit_allergy));
            // Requires mTracking to be set; the check mark comes from the day's selection for this
            // medicine id.
            ckb.setChecked(mTracking.isTreatmentSelectedWithId(getItem(position).getmMedicineID()));

            prepareViewListener(theView, false, position);

        }

        return theView;
    }

    private void prepareViewListener(View theView, final boolean isCustomTreatment, final int position) {
        theView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String medicineId = null;
                String medicineName = null;

                // The footer leaves both values null, which marks the request as a custom
                // treatment for the fragment.
                if (!isCustomTreatment) {
                    medicineId = getItem(position).getmMedicineID();
                    medicineName = getItem(position).getmMedicineName().trim().toString();
                }

                mAllergyTrackerFrag.saveTreatmentFromDropdown(medicineId, medicineName);
            }
        });
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if (mSearchTreatmentFilter == null) {
            mSearchTreatmentFilter = new SearchTreatmentFilter();
        }

        return mSearchTreatmentFilter;
    }

    private class SearchTreatmentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults fResults = new FilterResults();

            // A null constraint returns empty results with a count of 0, so publishResults
            // invalidates the list.
            if (constraint != null) {
                // Assign the data to the FilterResults
                fResults.values = mResults;
                fResults.count = mResults.size();
            }

            return fResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The count here excludes the footer, so no results invalidates the data set even
            // though the footer row would still exist.
            if (results != null && results.count > 0) {
                TreatmentsAutoSearchAdapter.this.notifyDataSetChanged();
            } else {
                TreatmentsAutoSearchAdapter.this.notifyDataSetInvalidated();
            }
        }
    }

}
