/*
 * Lists the available treatments with a check box per row showing whether the current tracking day
 * has each one selected. A row tap flips the box, records the new state on the day by id and name,
 * and saves the day. It then has the fragment refresh its selected-treatment dropdown.
 * updateAdaper must set the day and the list before the list is drawn, because getCount and
 * getView read both.
 */
package com.beltenex.allergy.tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergy.wa.model.WATreatment;

import java.util.List;

public class TreatmentsAdapter extends BaseAdapter {

    private List<WATreatment> mAvailableTreatments;

    private Context mContext;
    private AllergyTrackerFragment mAllergyFragment;
    private WATrackingDay mTracking;

    public TreatmentsAdapter(Context context, AllergyTrackerFragment aFragment) {
        mContext = context;
        mAllergyFragment = aFragment;
    }

    /**
     * Sets both the tracking day and the treatment list, then redraws.
     */
    public void updateAdaper(WATrackingDay aTracking, List<WATreatment> totalTreatments) {
        mTracking = aTracking;
        mAvailableTreatments = totalTreatments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAvailableTreatments.size();
    }

    @Override
    public WATreatment getItem(int position) {
        return mAvailableTreatments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        View theView = convertView;

        if (theView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            theView = inflater.inflate(R.layout.list_row_text_with_checkbox, null);
        }

        TextView tv = (TextView) theView.findViewById(R.id.tv_edit_allergy_arrow);
        tv.setText(getItem(position).getName());
        theView.setContentDescription(getItem(position).getName());
        CheckBox ckb = ((CheckBox) theView.findViewById(R.id.checkbox_edit_allergy));
        // The check state is restored from the tracking day on every bind, so recycled rows carry
        // no old state.
        ckb.setChecked(mTracking.isTreatmentSelectedWithId(getItem(position).getId()));

        prepareViewListener(theView, position);

        return theView;
    }

    /**
     * The whole row, not just the box, gets the listener, and it replaces the one from the row's
     * previous position.
     */
    private void prepareViewListener(View theView, final int position) {
        final CheckBox checkBox = (CheckBox) theView.findViewById(R.id.checkbox_edit_allergy);
        theView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick flips the box first, so isChecked below returns the new state. An
                // unchecked row becomes checked, and its treatment is selected.
                checkBox.performClick();

                String id = getItem(position).getId();
                String name = getItem(position).getName();
                if (checkBox.isChecked()) {
                    mTracking.selectTreatment(id, name);
                } else {
                    mTracking.unselectTreatmentWithIdentifier(id);
                }

                // Saved after each tap, before the fragment refreshes its dropdown.
                WAUserDataSQLHelper.saveTrackingData(mTracking);

                mAllergyFragment.updateTreatmentAutoSearchSelectedAdapter();
            }
        });
    }
}
