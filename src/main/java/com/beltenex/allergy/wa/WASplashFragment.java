/*
 * Fragment that only inflates the splash layout; passing false lets the fragment manager, not the
 * inflater, attach the view.
 */
package com.beltenex.allergy.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beltenex.allergy.R;

public class WASplashFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.wa_fragment_splash, container, false);
  }

}
