/*
 * Hands a loaded interstitial to the app. showAd passes the first element of the view list to
 * onInterstitialAvailable, typed as a plain Object, together with the model. The library callback
 * and the swallow flag are kept from construction. The click and lifecycle methods do nothing
 * here.
 */
package com.beltenex.adLibrary.ad_sdk_handler;

import android.view.View;

import com.beltenex.adLibrary.ad_interface.IAdHandler;
import com.beltenex.adLibrary.ad_interface.IAdModel;
import com.beltenex.adLibrary.ad_interface.IAppAdCallBack;

import java.util.List;

public class InterstitialAdViewHandler extends AdHandler implements IAdHandler {

    private IAppAdCallBack mAppCallBack;
    private IAdLibraryCallback mCallback = null;
    private boolean swallowExceptionsOnCallback = false;

    public InterstitialAdViewHandler(IAppAdCallBack appCallBack, IAdLibraryCallback callback, boolean swallowExceptionsOnCallback) {
        mAppCallBack = appCallBack;
        mCallback = callback;
        this.swallowExceptionsOnCallback = swallowExceptionsOnCallback;
    }

    @Override
    public void showAd(List<View> list, IAdModel adModelList) {
        // The loaded interstitial is handed to the app, which decides when to show it.
        if (mAppCallBack != null && list != null && !list.isEmpty()) {
            // Only index 0 is used and any further views are ignored. A null or empty list sends
            // nothing.
            mAppCallBack.onInterstitialAvailable(list.get(0), adModelList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {

    }
}
