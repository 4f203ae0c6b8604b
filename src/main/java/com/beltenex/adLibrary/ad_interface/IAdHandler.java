package com.beltenex.adLibrary.ad_interface;

import android.view.View;

import java.util.List;

/**
 * Lifecycle contract for one ad handler; the host forwards its own pause, resume and destroy
 * events here.
 */
public interface IAdHandler {
    /**
     * @param views       This contains all the views to be shown  to the user
     * @param adModelList This contains all the data from the ad servers
     */
    void showAd(List<View> views, IAdModel adModelList);

    void onItemClick(View view, int position);

    void onPause();

    void onResume();

    void onDestroy();
}
