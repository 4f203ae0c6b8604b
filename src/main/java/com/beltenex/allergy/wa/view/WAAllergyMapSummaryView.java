/*
 * Inflates the allergy map summary layout, sets its fonts once in the constructor, and forwards
 * text and marker updates to the child views it contains. The level marker itself is drawn by the
 * nested WAAllergyColorKey.
 */
package com.beltenex.allergy.wa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.font.WAFontManager;

public class WAAllergyMapSummaryView extends RelativeLayout {

    public WAAllergyMapSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.allergy_map_summary, this, true);

        TextView levelName = (TextView) findViewById(R.id.allergy_map_summary_level_name);
        levelName.setTypeface(WAFontManager.getLatoBold(context));

        TextView levelDescription = (TextView) findViewById(R.id.allergy_map_summary_level_description);
        levelDescription.setTypeface(WAFontManager.getLatoRegular(context));
    }

    public void updateText(String name, String levelName, String levelDescription) {
        // If any of the three strings is null, none of the fields change, so the views never show
        // a mix of old and new values.
        if (name == null || levelName == null || levelDescription == null) {
            return;
        }

        TextView name_tv = (TextView) findViewById(R.id.allergy_map_summary_name);
        name_tv.setText(name);

        TextView levelName_tv = (TextView) findViewById(R.id.allergy_map_summary_level_name);
        levelName_tv.setText(levelName);

        TextView levelDescription_tv = (TextView) findViewById(R.id.allergy_map_summary_level_description);
        levelDescription_tv.setText(levelDescription);
    }

    public void setMarkLevel(float markLevel) {
        // The cast relies on the view with this id being a WAAllergyColorKey; the level passes
        // through unchecked, so the range check happens in that view.
        WAAllergyColorKey colorKey = (WAAllergyColorKey) findViewById(R.id.allergy_map_summary_color_key);
        colorKey.setMarkLevel(markLevel);
    }
}
