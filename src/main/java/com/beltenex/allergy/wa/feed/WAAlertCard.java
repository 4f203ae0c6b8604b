package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.font.WAFontManager;
import com.beltenex.allergy.wa.model.WAAllergenHelper;

import java.util.List;

/**
 * Rebuilds its threshold rows when the data changed since the last build or the view was last
 * filled elsewhere, so a view it filled keeps its rows otherwise.
 */
public class WAAlertCard extends WAFeedCard {

    private List<WAAllergy> data;
    private boolean mDataChanged = false;




    public WAAlertCard(List<WAAllergy> data) {
        this.data = data;
        // Starts dirty so the first constructView call always fills the view.
        mDataChanged = true;    //populate the view on the first construction
    }



    @Override
    public View constructView(Context context, View contentView, LayoutInflater inflater) {

        // A recycled view is reused as-is; if it still holds rows from this card they stay, and
        // the dirty flag decides whether they are rebuilt; any other view is always filled.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.feed_alert_card, null, false);

        }

        if (mDataChanged || contentView.getTag(R.id.feed_alert_card_threshold_root) != this){
            // Cleared before rebuilding so later calls on the same view reuse the existing rows
            // until update is called.
            mDataChanged = false;
            contentView.setTag(R.id.feed_alert_card_threshold_root, this);
            addAllergenAlertThresholdViews(context, inflater, contentView);
            configureTitle(context, contentView);
        }

        return contentView;
    }






    /**
     * Marks the card dirty; the new rows appear only on the next constructView call.
     */
    public void update(List<WAAllergy> data){
        this.mDataChanged = true;
        this.data = data;
    }




    private void configureTitle(Context context, View contentView) {
        TextView tv = (TextView) contentView.findViewById(R.id.feed_alert_card_title);
        Typeface latoRegular = WAFontManager.getLatoRegular(context);
        tv.setTypeface(latoRegular);
    }




    private void addAllergenAlertThresholdViews(Context context, LayoutInflater inflater, View contentView) {

        ViewGroup container = (ViewGroup) contentView
                .findViewById(R.id.feed_alert_card_threshold_root);
        // Clears old rows first so repeated rebuilds never stack duplicates.
        container.removeAllViews();
        Typeface latoLight = WAFontManager.getLatoLight(context);

        for (WAAllergy allergy : data) {
            configureAndAddView(context, inflater, container, latoLight, allergy);
        }

        // A spacer goes before each row and one trailing spacer closes the list, so n allergies
        // give 2n+1 children, for example 3 rows give 7; an empty list adds nothing.
        if (data.size() > 0) {
            addSpacer(context, container);
        }

    }


    /**
     * Add it to the view hierarchy on the container
     */
    private void configureAndAddView(Context context, LayoutInflater inflater, ViewGroup container,
                                     Typeface latoLight, WAAllergy allergy) {

        // Each row inflates its own layout, since a container can hold a view only once.
        View threshold = inflater.inflate(R.layout.alert_threshold, null, false);

        configureDisabledGreyedOutView(threshold, allergy.isSelected());
        configureDisabledText(threshold, latoLight, allergy.isSelected());
        configureTitle(latoLight, allergy, threshold);
        configureNumber(latoLight, allergy, threshold);


        addSpacer(context, container);
        container.addView(threshold);
    }





    /**
     * view will be greyed only if the allergen is disabled
     */
    private void configureDisabledGreyedOutView(View threshold, boolean isSelected) {
        // The grey overlay and the disabled label are only hidden, never re-shown, so each row
        // relies on a freshly inflated layout.
        if (isSelected) {
            threshold.findViewById(R.id.alert_threshold_number_disabled_white).setVisibility(
                    View.INVISIBLE);
        }
    }

    private void configureDisabledText(View threshold, Typeface latoLight, boolean isSelected) {
        TextView disabledText = (TextView) threshold.findViewById(R.id.alert_threshold_disabled);
        disabledText.setTypeface(latoLight);
        if (isSelected) {
            disabledText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Add a weighted spacer view to the container
     */
    private void addSpacer(Context context, ViewGroup container) {
        // Zero size with weight 1 lets the spacers share leftover space equally, spreading the
        // rows evenly.
        LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(0, 0);
        spacerLayoutParams.weight = 1;
        View spacer = new View(context);
        container.addView(spacer, spacerLayoutParams);
    }

    private void configureNumber(Typeface latoLight, WAAllergy allergy, View threshold) {
        TextView number = ((TextView) threshold.findViewById(R.id.alert_threshold_number));
        // Appending an empty string turns the threshold into its text form.
        number.setText(allergy.getThreshold() + "");
        number.setTypeface(latoLight);
        number.setBackgroundColor(WAAllergenHelper.getColorForAllergyLevel(allergy.getThreshold(), allergy.getAllergyName()));
        number.setTextSize(35f);
    }

    private void configureTitle(Typeface latoLight, WAAllergy allergy, View threshold) {
        TextView title = (TextView) threshold.findViewById(R.id.alert_threshold_title);
        title.setText(allergy.getDisplayName());
        title.setTypeface(latoLight);
    }
}
