/*
 * Shows a cancelable dialog offering 7, 15 and 30 day ranges. A tap on any range is passed to the
 * click listener given at construction, and then the dialog closes. The caller learns which range
 * was picked from the clicked view's id.
 */
package com.beltenex.allergy.tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.beltenex.allergy.R;

public class BelteNexHistoryFragment extends DialogFragment implements View.OnClickListener {

    private AllergyTrackerHistoryFragment allergyTrackerHistoryFragment;
    private View.OnClickListener mClickListener;

    public BelteNexHistoryFragment(AllergyTrackerHistoryFragment trackerView, View.OnClickListener clickListner) {
        allergyTrackerHistoryFragment = trackerView;
        // The style is set here so it is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mClickListener = clickListner;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createAlertDialog();
    }

    /**
     * Create and return the date range dialog.
     *
     * @return Dialog
     */
    private AlertDialog createAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.select_a_date_range));
        builder.setInverseBackgroundForced(true);

        LayoutInflater inflate = LayoutInflater.from(getActivity());

        // Inflated without a parent because the AlertDialog hosts it through setView.
        LinearLayout historyLayout = (LinearLayout) inflate.inflate(R.layout.dialog_history, null);

        historyLayout.findViewById(R.id.tv_7_days).setOnClickListener(this);
        historyLayout.findViewById(R.id.tv_15_days).setOnClickListener(this);
        historyLayout.findViewById(R.id.tv_30_days).setOnClickListener(this);


        builder.setView(historyLayout);
        // No listener is attached; AlertDialog dismisses itself when any of its buttons is
        // pressed.
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();

        return dialog;

    }


    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it gets the tapped view while the dialog is still
        // showing.
        mClickListener.onClick(v);
        dismiss();
    }

}
