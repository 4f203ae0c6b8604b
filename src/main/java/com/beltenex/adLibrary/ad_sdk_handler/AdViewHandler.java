/*
 * Forwards a loaded banner-style ad view to the app. showAd tags the first view in the list with
 * R.id.ad_view and passes the list to onAdAvailable. onPause marks the handler paused, and
 * onDestroy drops the held view. Once the view is dropped, any later showAd call does nothing, so
 * destroy is final for this handler. The constructor keeps the callback, view and ad type.
 */
package com.beltenex.adLibrary.ad_sdk_handler;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.beltenex.adLibrary.R;
import com.beltenex.adLibrary.ad_interface.IAdHandler;
import com.beltenex.adLibrary.ad_interface.IAdModel;
import com.beltenex.adLibrary.ad_interface.IAppAdCallBack;
import com.beltenex.adLibrary.ad_type.AdType;

import java.util.List;

public class AdViewHandler extends AdHandler implements IAdHandler {
    private static final String TAG = "AdViewHandler";

    private View mView;
    private IAppAdCallBack mAppCallBack;
    private AdType mAdType;
    private boolean mHasPaused = false;
    private boolean swallowExceptionsOnCallback = false;

    public AdViewHandler(IAppAdCallBack appCallBack,
                         final View view,
                         final AdType adType,
                         final DisplayMetrics displayMetrics,
                         final WindowManager windowManager,
                         final boolean swallowExceptionsOnCallback) {
        mAppCallBack = appCallBack;
        mView = view;
        mAdType = adType;
        this.swallowExceptionsOnCallback = swallowExceptionsOnCallback;
    }

    @Override
    public void showAd(List<View> list, IAdModel adModelList) {
        // A destroyed handler shows nothing; otherwise the loaded ad view goes to the app.
        if (mView != null && mAppCallBack != null && list != null && !list.isEmpty()) {
            // The shared id lets later lookups such as pauseAd's findViewById locate the ad view
            // inside mView.
            list.get(0).setId(R.id.ad_view);
            mAppCallBack.onAdAvailable(list, adModelList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onPause() {
        mHasPaused = true;
        pauseAd();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        destroyAd();
    }

    private void pauseAd() {
        try {
            // mView is null after onDestroy, so this guard keeps a pause after destroy from
            // throwing.
            if (null != mView) {
                mView.findViewById(R.id.ad_view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first search for the first WebView under view, children left to right. A view that is
     * not a ViewGroup gives null. WebView is itself a ViewGroup, so a WebView root is returned
     * directly.
     */
    private View findWebView(View view) {
        if (null == view) {
            return null;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        if (view instanceof WebView) {
            return view;
        } else {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View view1 = findWebView(((ViewGroup) view).getChildAt(i));
                if (view1 instanceof WebView) {
                    return view1;
                }
            }
        }
        return null;
    }

    private void destroyAd() {
        // Clearing the view is what turns showAd into a no-op after destroy.
        mView = null;
    }

}
