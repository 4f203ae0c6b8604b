/*
 * Part of a plain stand-in for the outside ad service that the ad library hands its requests to
 * (not rebuilt here): the events a PlaceholderAdView reports.
 */
package com.beltenex.adservice;

import android.view.View;

public interface AdListener {
    int ERROR_NO_FILL = 3;

    void onAdLoaded(View adView);

    void onAdFailedToLoad(View adView, int errorCode);

    void onAdClosed(View adView);
}
