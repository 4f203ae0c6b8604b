/*
 * Shows a location and a date as two text lines on an allergen card, reusing a recycled view when
 * one is given.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltenex.allergy.R;

public class WAAllergenCard extends WAFeedCard {

    private String location;
    private String date;

    public WAAllergenCard(String location, String date) {
        this.location = location;
        this.date = date;
    }


    @Override
    public View constructView(Context context, View contentView, LayoutInflater inflater) {

        // A recycled view must come from the same layout, because both text views are looked up in
        // it by id.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.feed_allergen_card, null, false);
        }



        // The font is loaded from assets on every call, even for a recycled view, and applied to
        // both lines each time.
        Typeface latoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        ((TextView)contentView.findViewById(R.id.allergen_card_top_textview)).setText(this.location);
        ((TextView)contentView.findViewById(R.id.allergen_card_top_textview)).setTypeface(latoRegular);

        ((TextView)contentView.findViewById(R.id.allergen_card_second_textview)).setText(this.date);
        ((TextView)contentView.findViewById(R.id.allergen_card_second_textview)).setTypeface(latoRegular);

        return contentView;

    }
}
