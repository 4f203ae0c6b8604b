/*
 * Lists every symptom with a check box showing whether the current tracking day has it selected.
 * Tapping a row flips that selection, saves the day and asks the fragment to refresh the list.
 * updateAdapterData must be called before the list is drawn, because getCount reads the list it
 * sets.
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
import com.beltenex.allergy.wa.model.WASymptom;
import com.beltenex.allergy.wa.model.WATrackingDay;

import java.util.List;

public class SymptomsAdapter extends BaseAdapter {

    private Context mContext;
    private List<WASymptom> trackedSymptoms;
    private WATrackingDay mTracking;
    private AllergyTrackerFragment fragment;

    public SymptomsAdapter(Context context, AllergyTrackerFragment aFragment) {
        mContext = context;
        fragment = aFragment;
    }

    /**
     * Replaces both the day and the symptom list before redrawing, since every row reads both.
     */
    public void updateAdapterData(WATrackingDay tracking, List<WASymptom> totalSymptoms) {
        trackedSymptoms = totalSymptoms;
        mTracking = tracking;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // trackedSymptoms starts null, so this requires updateAdapterData to have run.
        return trackedSymptoms.size();
    }

    /**
     * Returns the symptom's name rather than the symptom itself; getView uses it for both the
     * label and the content description.
     */
    @Override
    public String getItem(int position) {
        return trackedSymptoms.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int rowNum, View convertView, ViewGroup container) {
        View theView = convertView;

        if (theView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            theView = inflater.inflate(R.layout.list_row_text_with_checkbox, null);
        }

        TextView tv = (TextView) theView.findViewById(R.id.tv_edit_allergy_arrow);
        tv.setText(getItem(rowNum));
        theView.setContentDescription(getItem(rowNum));
        CheckBox ckb = ((CheckBox) theView.findViewById(R.id.checkbox_edit_allergy));

        // The check state is set on every bind, so a recycled row never keeps the previous row's
        // mark.
        if (trackedSymptoms != null && trackedSymptoms.size() > 0) {
            WASymptom aSymptom = trackedSymptoms.get(rowNum);
            if (mTracking.isSymptomSelectedWithId(aSymptom.getId())) {
                ckb.setChecked(true);
            } else {
                ckb.setChecked(false);
            }
        } else {
            ckb.setChecked(false);
        }

        // Replaces any listener left from the row's earlier position; rowNum is captured for this
        // bind.
        theView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectedSymptoms(trackedSymptoms.get(rowNum));
            }
        });

        return theView;
    }

    /**
     * The check box is not touched here; the fragment's refresh redraws the list, and getView then
     * reads the new state from the tracking day.
     */
    private void toggleSelectedSymptoms(WASymptom symptom) {
        if (mTracking.isSymptomSelectedWithId(symptom.getId())) {
            mTracking.unselectSymptomWithIdentifier(symptom.getId());
        } else {
            mTracking.selectSymptom(symptom);
        }

        // The day is saved after every toggle, before the list is refreshed.
        WAUserDataSQLHelper.saveTrackingData(mTracking);

        fragment.updateSymptomsAdapter();
    }

}
