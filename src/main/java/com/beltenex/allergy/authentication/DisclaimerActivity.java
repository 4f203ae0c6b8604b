/*
 * Screen that hosts a DisclaimerFragment in R.id.fl_fragment and sets up the action bar with the
 * logo and a custom title view. The boolean extra "check_disclimar" picks the mode: when true the
 * bar shows an up arrow and a blank title, otherwise the allergy string. The intent extras are
 * passed on as the fragment's arguments so it reads the same flag. Both up and back close the
 * screen.
 */
package com.beltenex.allergy.authentication;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.adLibrary.util.Trace;
import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;

public class DisclaimerActivity extends WABaseActionBarActivity {

    private DisclaimerFragment mDisclaimerFrag;

    private boolean isFromSettings;
    private final String TAG = "DisclaimerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Trace.i(TAG, "Oncreate Starts here");

        getSupportActionBar().setIcon(R.drawable.logo);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With no extras, isFromSettings keeps its default of false, so the title mode is shown.
        if (getIntent().getExtras() != null) {
            isFromSettings = getIntent().getExtras().getBoolean("check_disclimar");
        }

        View parent = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView barTitle = (TextView) parent.findViewById(R.id.actionbar_title_text);

        if (isFromSettings) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            barTitle.setText("");
        } else {
            barTitle.setText(getResources().getString(R.string.allergy));
        }

        // The custom view is attached after its text is set, in both modes.
        getSupportActionBar().setCustomView(parent);

        mDisclaimerFrag = new DisclaimerFragment();
        Bundle bundle = getIntent().getExtras();
        mDisclaimerFrag.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On first creation the new fragment is added. After recreation the fragment manager has
        // already restored the earlier one, so the freshly built instance is replaced by the one
        // found in the container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_fragment, mDisclaimerFrag);
            fragmentTransaction.commit();
        } else {
            mDisclaimerFrag = (DisclaimerFragment) fragmentManager.findFragmentById(R.id.fl_fragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item finishes the screen, but the return value still comes from the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling has run.
        finish();
    }
}
