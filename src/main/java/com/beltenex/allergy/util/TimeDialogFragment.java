/*
 * Shows a 12-hour time picker and passes the chosen hour and minute to a
 * ShowEditNotificationTimeFragment listener. The constructor stores the context and listener and
 * puts a title in the arguments. onCreate dismisses any instance that has no listener.
 * onCreateDialog then builds the picker, whose callback stores the choice and reports it.
 */
package com.beltenex.allergy.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.beltenex.allergy.settings.ShowEditNotificationTimeFragment;

import java.util.Calendar;

public class TimeDialogFragment extends DialogFragment {
    private Context mContext;
    private ShowEditNotificationTimeFragment.TimeDialogFragmentListener mListener;
    public static String TAG = "TimeDialogFragment";

    private int mHour;
    private int mMinute;

    /**
     * Used by the fragment manager to make the dialog again when its screen is recreated. It has no
     * listener then, so it closes, and the list's footer opens a new one.
     */
    public TimeDialogFragment() {
    }

    public TimeDialogFragment(Context context,
                              ShowEditNotificationTimeFragment.TimeDialogFragmentListener listener,
                              Calendar calendar) {
        mContext = context;
        mListener = listener;
        // HOUR_OF_DAY gives 0–23, but onCreateDialog overwrites both values before the picker is
        // shown.
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        Bundle args = new Bundle();
        args.putString("title","Set Time");
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowsDialog(false) keeps the fragment from building and showing its dialog before it
        // is dismissed.
        if (mListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The picker opens at the current time: at 14:05 it gets hour 14 and minute 5, not the
        // time from the constructor's calendar.
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // false selects the 12-hour AM/PM view. mContext is the context given to the
        // three-argument constructor.
        return new TimePickerDialog(mContext,
                startTimeSetListener, mHour, mMinute,
                false);
    }

    private TimePickerDialog.OnTimeSetListener startTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    // The hour arrives as 0–23 even in the 12-hour view, so 3 PM is reported as
                    // 15.
                    mListener.updateChangedTime(mHour, mMinute);
                }
            };
}
