/*
 * Callbacks through which ad handlers deliver loaded ads, errors and closes to the app.
 */
package com.beltenex.adLibrary.ad_interface;

import android.view.View;

import java.util.List;

public interface IAppAdCallBack {
    void onAdAvailable(List<View> views, IAdModel adModel);

    /**
     * The interstitial arrives untyped; InterstitialAdViewHandler passes the first element of its
     * view list here.
     */
    void onInterstitialAvailable(Object interstitialAd, IAdModel adModel);

    void onError(View view, AdCallBackErrorCode errorCode, IAdModel adModel);

    void onAdClosed(View view, IAdModel adModel);
}
