/*
 * Builds the notification settings screen by inflating the notifications layout and reading every
 * seasonal allergy from WAUserDataSQLHelper. For each allergy it appends one row that shows the
 * display name in Roboto Bold, with an on/off control aligned right. The rows are rebuilt on each
 * onCreateView call.
 */
package com.beltenex.allergy.wa.notifications;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;

import java.util.List;

public class WANotificationManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.notifications_fragment, container, false);

        List<WAAllergy> seasonalAllergies = WAUserDataSQLHelper.getAllSeasonalAllergies();

        // The inflated root must be a ViewGroup, because the rows are added directly as its
        // children.
        addEditNotifications((ViewGroup) rootView, inflater, seasonalAllergies);

        return rootView;
    }

    private void addEditNotifications(ViewGroup editNotifications, LayoutInflater inflater, List<WAAllergy> seasonalAllergies) {
        for(WAAllergy allergy : seasonalAllergies) {
            // Inflating with a null parent drops the row's own root layout params. The
            // LinearLayout params passed to addView set full width and a 30-pixel bottom margin
            // instead.
            View oneAllergyEditNotification = inflater.inflate(R.layout.notification_edit, null, false);
            configureEditNotificationView(oneAllergyEditNotification, allergy);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 30);
            editNotifications.addView(oneAllergyEditNotification, params);
            ViewGroup container = oneAllergyEditNotification.findViewById(R.id.notification_edit_toggle_root);
            RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A Switch is used on API level 14 and above and a ToggleButton on older versions;
            // both sit at the right edge of the row's toggle container.
            if (Build.VERSION.SDK_INT >= 14) {
                Switch toggleSwitch = new Switch(getActivity());
                container.addView(toggleSwitch,toggleParams);
            } else {
                ToggleButton toggleButton = new ToggleButton(getActivity());
                container.addView(toggleButton,toggleParams);
            }
        }
    }

    private void configureEditNotificationView(View root, WAAllergy allergy) {
        // getActivity() is non-null here because this runs from onCreateView while the fragment is
        // attached.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        TextView text = root.findViewById(R.id.notification_edit_allergen_name);
        text.setTextSize(18);
        text.setTypeface(tf);
        text.setText(allergy.getDisplayName());

    }
}
