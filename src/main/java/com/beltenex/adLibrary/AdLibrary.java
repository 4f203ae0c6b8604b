package com.beltenex.adLibrary;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.beltenex.adLibrary.ad_interface.AdCallBackErrorCode;
import com.beltenex.adLibrary.ad_interface.IAdHandler;
import com.beltenex.adLibrary.ad_interface.IAdModel;
import com.beltenex.adLibrary.ad_interface.IAppAdCallBack;
import com.beltenex.adLibrary.ad_sdk_handler.AdViewHandler;
import com.beltenex.adLibrary.ad_sdk_handler.InterstitialAdViewHandler;
import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.adLibrary.exception.MissingAdUrlParameterException;
import com.beltenex.adLibrary.setup.AdLibrarySetup;
import com.beltenex.adLibrary.util.Trace;
import com.beltenex.adservice.AdListener;
import com.beltenex.adservice.PlaceholderAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class AdLibrary is used to handler ad call to display ad to user
 */

public class AdLibrary {



    public static final String OVERRIDE_DEFAULT_AD_SIZE_KEY = "com.beltenex.adLibrary.GOOGLE_AD_SIZE_KEY";

    private static final String TAG = "AdLibrary";

    private String testDeviceId;

    public static boolean SHOW_LOG = false;

    private final AdLibrarySetup mAdLibrarySetup;
    /**
     * Held weakly so a destroyed activity is not kept alive; a cleared reference yields null
     * metrics.
     */
    private WeakReference<Context> mActivityContext;

    private DisplayMetrics getDisplayMetrics() {
        if (mActivityContext.get() != null) {
            return mActivityContext.get().getResources().getDisplayMetrics();
        } else {
            return null;
        }
    }

    private WindowManager getWindowManager() {
        if (mActivity != null)
            return mActivity.getWindowManager();
        return null;

    }


    private Activity mActivity;
    private String mAdUnitId;

    /**
     * Banner ad banner
     */
    public static final int BANNER = 0;
    /**
     * large banner (320x100)
     */
    public static final int LARGE_BANNER = 1;

    /**
     * Medium rectangler (300x250)
     */
    public static final int MEDIUM_RECTANGLE = 2;

    /**
     * Full banner (468x60)
     */
    public static final int FULL_BANNER = 3;

    /**
     * Leaderboard (728x90)
     */
    public static final int LEADERBOARD = 4;

    /**
     * Smart Banner
     */
    public static final int SMART_BANNER = 5;

    private WeakReference<IAppAdCallBack> mAppCallBack;

    private AdType mAdType;

    private List<IAdHandler> mHandlerList = new ArrayList<IAdHandler>();

    private ExecuteCallbacksInSubmittedOrderListener executeCallbacksInSubmittedOrderListener = null;

    /**
     * Key-Value pairs that need to be passed to ad request
     */
    private HashMap<String, String> mAdUrlParameter;

    private Object mViewTag = null;

    private boolean isPaused = false;
    private boolean swallowCallbackExceptions = false;
    private boolean manualImpressions = false;

    /**
     * Class constructor
     *
     * @param mAdLibrarySetup
     * @param appCallback
     * @param mActivity
     * @param adUnitId
     */
    public AdLibrary(final AdLibrarySetup mAdLibrarySetup, final IAppAdCallBack appCallback, final Activity mActivity, final String adUnitId) {
        // The callback is held weakly, so the app must keep its own reference or callbacks are
        // lost.
        mAppCallBack = new WeakReference<>(appCallback);
        this.mAdLibrarySetup = mAdLibrarySetup;
        mActivityContext = new WeakReference<>((Context) mActivity);
        this.mActivity = mActivity;
        this.mAdUnitId = adUnitId;
        if (this.mAdLibrarySetup != null)
            this.mAdLibrarySetup.isAdLibrarySetupComplete();

    }

    /**
     * This method need to be call in App controller onResume
     */

    public void onResume() {
        // Cleared before forwarding, so loads are allowed again once resumed.
        this.isPaused = false;
        for (IAdHandler adHandler : mHandlerList) {
            if (SHOW_LOG) {
                Log.e("MoceanAd", "AdLibrary_onResume()");
            }
            adHandler.onResume();
        }
    }

    /**
     * This method need to be call in App controller onPause
     */

    public void onPause() {
        // Set before forwarding, so later loadAd calls return at once until onResume.
        this.isPaused = true;
        for (IAdHandler adHandler : mHandlerList) {
            if (SHOW_LOG) {
                Log.e("MoceanAd", "AdLibrary_onPause()");
            }
            adHandler.onPause();
        }
    }

    /**
     * This method need to be call in App controller onDestroy
     */

    public void onDestroy() {
        if (SHOW_LOG) {
            Log.d("Medialets_test", "AdLibrary_onDestroy");
        }
        for (IAdHandler adHandler : mHandlerList) {
            if (SHOW_LOG) {
                Log.e("MoceanAd", "AdLibrary_onDestroy()");
            }
            adHandler.onDestroy();

        }
    }

    public void getAd() {
        loadAd(true);
    }

    public void getAd(boolean hidePreviousBannerFlag) {
        getAd(hidePreviousBannerFlag, false);
    }

    public void getAd(boolean hidePreviousBannerFlag, boolean requestMediumRectangle) {
        loadAd(hidePreviousBannerFlag, requestMediumRectangle);
    }

    /**
     * Method loads the Ad into the screen.
     *
     * @param hidePreviousBannerFlag If true then hide previous ad.
     */
    private void loadAd(boolean hidePreviousBannerFlag) {
        loadAd(hidePreviousBannerFlag, false);
    }

    /**
     * Method loads the Ad into the screen.
     *
     * @param hidePreviousBannerFlag If true then hide previous ad.
     */
    private void loadAd(boolean hidePreviousBannerFlag, boolean requestMediumRectangle) {
        // While paused no request is made and the call returns silently.
        if (this.isPaused)
            return;
        // Without a parameter map the call throws instead of loading, so setScreenSpecificMap must
        // come first.
        if (mAdUrlParameter != null) {
            // Old handlers are paused before being destroyed, and the list is replaced, so
            // lifecycle calls afterwards reach only handlers added by this load; when the flag is
            // false they stay in the list with the new one.
            if (hidePreviousBannerFlag) {
                for (IAdHandler adHandler : mHandlerList) {
                    adHandler.onPause();
                    adHandler.onDestroy();
                }
                mHandlerList = new ArrayList<IAdHandler>();
            }
            handleLoadAd(requestMediumRectangle);
        } else {
            throw new MissingAdUrlParameterException("Please set ad ScreenSpecificMap by calling setScreenSpecificMap");
        }
    }

    private void handleLoadAd(boolean sendLMRRequest) {
        // Interstitials go through loadInterstitial; banners and list rows get an ad view sized by
        // the size_x/size_y override, else 300x250 for a medium rectangle request, else 320x50.
        if (getAdType() == AdType.INTERSTITIAL_AD) {
            loadInterstitial(false);
            return;
        }
        remapMoceanSize();
        Map<String, String> adRequest = getRequestFromParams();
        String size = adRequest.containsKey(OVERRIDE_DEFAULT_AD_SIZE_KEY) ? adRequest.get(OVERRIDE_DEFAULT_AD_SIZE_KEY)
                : (sendLMRRequest ? "300x250" : "320x50");
        PlaceholderAdView adView = new PlaceholderAdView(mActivity, mAdUnitId, size);
        adView.setTag(mViewTag);
        AdViewHandler adViewHandler = new AdViewHandler(mAppCallBack.get(), adView, getAdType(),
                getDisplayMetrics(), getWindowManager(), swallowCallbackExceptions);
        mHandlerList.add(adViewHandler);
        adView.setAdListener(getAdServiceListener(adViewHandler, new AdModel(getAdType())));
        adView.loadAd(adRequest);
    }

    /**
     * Passes the ad service's events for one request on: a loaded ad to its handler, no ad and
     * a closed ad to the app callback.
     */
    private AdListener getAdServiceListener(final IAdHandler adHandler, final IAdModel adModel) {
        return new AdListener() {
            @Override
            public void onAdLoaded(View adView) {
                adHandler.showAd(Collections.singletonList(adView), adModel);
            }

            @Override
            public void onAdFailedToLoad(View adView, int errorCode) {
                Trace.e(TAG, "No ad loaded, error " + errorCode);
                if (mAppCallBack.get() != null) {
                    mAppCallBack.get().onError(adView, AdCallBackErrorCode.REMOVE_AD, adModel);
                }
            }

            @Override
            public void onAdClosed(View adView) {
                if (mAppCallBack.get() != null) {
                    mAppCallBack.get().onAdClosed(adView, adModel);
                }
            }
        };
    }


    private void loadInterstitial(boolean hidePreviousBannerFlag) {
        // Throws if no parameter map is set; a null result is logged and nothing is loaded.
        Map<String, String> adParams = getRequestFromParams();
        if (adParams != null) {
            if (mAppCallBack.get() == null) {
                Trace.e(TAG, "No App call back for interstitial, no ad loaded");
            } else {
                InterstitialAdViewHandler interstitialHandler = new InterstitialAdViewHandler(mAppCallBack.get(), null, swallowCallbackExceptions);
                mHandlerList.add(interstitialHandler);
                PlaceholderAdView interstitial = new PlaceholderAdView(mActivity, mAdUnitId, null);
                interstitial.setAdListener(getAdServiceListener(interstitialHandler, new AdModel(AdType.INTERSTITIAL_AD)));
                interstitial.loadAd(adParams);
            }
        } else {
            Trace.e(TAG, "No ad parameters");
        }
    }

    /**
     * Method overrides the values the mocean specific parameters with
     * their google dfp values
     */
    private void remapMoceanSize() {
        // For example size_x=300 and size_y=250 become a single override entry of "300x250".
        // Nothing changes unless both keys are present.
        String width = mAdUrlParameter.get("size_x");
        String height = mAdUrlParameter.get("size_y");
        if (width != null && height != null) {
            mAdUrlParameter.remove("size_x");
            mAdUrlParameter.remove("size_y");
            mAdUrlParameter.put(OVERRIDE_DEFAULT_AD_SIZE_KEY, width + "x" + height);
        }
    }

    /*
     * Method loads non google specific parameters into the GoogleAdRequest
     */
    private Map<String, String> getRequestFromParams() {
        Map<String, String> adRequest = null;
        if (mAdUrlParameter != null) {
            adRequest = new HashMap<String, String>();
            // The "zone" key, in any case, is left out of the request, and null values are sent as
            // empty strings.
            for (String key : mAdUrlParameter.keySet()) {
                // Map not contains null as google dfp ads api
                String value = mAdUrlParameter.get(key);
                if (!key.equalsIgnoreCase("zone")) {
                    adRequest.put(key, (value == null ? "" : value));
                }
            }

        } else {
            throw new MissingAdUrlParameterException("Please set ad ScreenSpecificMap by calling setScreenSpecificMap");

        }
        // Runs after copying, so the caller's map keeps its original key names.
        mapFromMocean(adRequest); // map mocean parameters to google ich
        return adRequest;
    }

    /**
     * Utility method. If the <code>map</code> has a <code>key</code> which is the same
     * as <code>searchKey</code>, then replace the pair with <code>replacementKey</code>
     * and use the same value.
     *
     * @param map            The hash map
     * @param searchKey      The key to search for within the hash map
     * @param replacementKey The key used as a replacement for <i>searchKey</i>
     */
    private void remapKey(Map<String, String> map, String searchKey, String replacementKey) {
        if (map != null && searchKey != null && replacementKey != null) {
            if (map.containsKey(searchKey)) {
                // The key is removed even when its value is null; a null value is not carried over
                // to the new key.
                String value = map.remove(searchKey);
                if (value != null)
                    map.put(replacementKey, value);
            }
        }
    }

    /**
     * Rename MOCEAN parameters to they GoogleAdMob equivalent
     *
     * @param map The input map
     */
    private void mapFromMocean(Map<String, String> map) {
        // Set the correct Google values for Sponsor row, block category, xpg experiment
        remapKey(map, "sponsorrow", "srow");
        remapKey(map, "xpg", "pt");
        remapKey(map, "bc", "excl_cat");
    }

    public void setScreenSpecificMap(HashMap<String, String> screenSpecificMap) {
        // Stored by reference, so later changes to the caller's map affect later requests, and
        // remapMoceanSize edits it in place.
        mAdUrlParameter = screenSpecificMap;
    }

    /**
     * App call back for AdLibrary to communicate with App
     *
     * @param appAdCallBack
     */
    public void setAppAdCallBack(IAppAdCallBack appAdCallBack) {
        mAppCallBack = new WeakReference<>(appAdCallBack);
    }


    /**
     * AdLibrary code to get the objectreference for setAppAdCallBack method
     *
     * @return
     */
    public WeakReference<IAppAdCallBack> getAppCallback() {
        return mAppCallBack;
    }

    public void setAdUnitId(String adUnitUd) {
        mAdUnitId = adUnitUd;
    }

    public void setAdType(AdType mAdType) {
        this.mAdType = mAdType;
    }

    private AdType getAdType() {
        return mAdType;
    }

    public Object getViewTag() {
        return mViewTag;
    }

    public void setViewTag(Object mViewTag) {
        this.mViewTag = mViewTag;
    }

    public void setSwallowCallbackExceptions(boolean toSwallowExceptions) {
        this.swallowCallbackExceptions = toSwallowExceptions;
    }

    public void setTestDeviceId(String testDeviceId) {
        this.testDeviceId = testDeviceId;
    }

    public void setManualImpressions(boolean manualImpressions) {
        this.manualImpressions = manualImpressions;
    }




}
