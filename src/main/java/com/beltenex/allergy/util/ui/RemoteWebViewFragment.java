/*
 * Hosts a WebView inside an ad-carrying fragment, loading a URL taken from the hosting activity's
 * intent and the fragment arguments, with a footer of back and forward buttons. onActivityCreated
 * runs getFragmentData to pick the URL and ad targeting, then initFragment to configure the
 * WebView and load it, and loadUrl appends a query parameter before loading through
 * ApiConstants.localUrl. The inner WebViewClient intercepts mailto, tel and custom-scheme links,
 * keeps mUrl in step with http navigation, refreshes the button images and reports the page title
 * to the registered listener. onResume, onPause and onConfigurationChanged adjust orientation,
 * embedded video and ad calls, while offline cases go through the activity's dialog and tryAgain.
 */
package com.beltenex.allergy.util.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.MemoryUtil;
import com.beltenex.allergy.views.CustomWebView;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;

public class RemoteWebViewFragment extends BaseAdsFragment implements View.OnClickListener {

    private static final String TAG = "RemoteWebViewFragment";
    /**
     * Current page URL, set in getFragmentData and replaced on each http navigation; initFragment,
     * onResume and onPause call methods on it, so it must be non-null once the fragment is
     * created.
     */
    private String mUrl;
    private CustomWebView mWebView = null;  
    private ImageView mPreviousButton = null;
    private ImageView mNextButton = null;
    private RelativeLayout mFooterLayout = null;
    private String mWebpageTitle = null;
    /**
     * Set on the first onPageFinished and not cleared afterwards, so every later http navigation
     * pauses ads and restricts them.
     */
    private boolean mHasPageFinished = false;
    private String mAssetType;
    /**
     * Starts from the fragment arguments and becomes true after any in-page http navigation; when
     * true, onResume skips the base ad resume and portrait changes pause ads instead of resuming
     * them.
     */
    private boolean mShouldRestrictAds;
    public RemoteWebViewActivity mContext;
    /**
     * Guards the one-time attachment of click listeners and the WebViewClient, shared by
     * initFragment and loadUrl.
     */
    private boolean wasInitialized = false;
    private View mView;

    /**
     * Callbacks to the host: the title once a page finishes, and URLs with the custom app scheme.
     */
    public static interface RemoteWebViewFragmentEvents {
        public void onTitleAvailable(String title);
        public void onDeepLink(String url);
    }

    private RemoteWebViewFragmentEvents mEvents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.custom_webview, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hands ad configuration and the banner ad type to the base class before any fragment data
        // is read.
        super.onActivityCreated(savedInstanceState,
                "612", "0",
                "0",
                "1006",
                AdType.BANNER_AD,
                "238703", 0, 0);

        // The host must be a RemoteWebViewActivity; any other activity makes this cast throw.
        mContext = (RemoteWebViewActivity) getActivity();
        // Order matters: getFragmentData sets mUrl, which initFragment then reads and loads.
        getFragmentData();
        initFragment();
    }

    private void getFragmentData() {
        // Precedence of sources: the tip extra overrides the plain url extra, and the push URL
        // argument further down overrides both.
        mUrl = mContext.getIntent().getStringExtra("url");
        String tipData = mContext.getIntent().getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA");
        if (tipData != null) {
            mUrl = tipData;
        }
        Bundle data = getArguments();
        if (data != null) {
	        // containsKey keeps the default false when the argument is absent.
	        if (data.containsKey("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS")) {
	        	mShouldRestrictAds = data.getBoolean("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS");
	        }
	        if (data.getString("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE") != null){
	        	mAssetType = data.getString("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE");
	        }
        }
        // Only Tip or Factoid assets with a non-empty URL containing neither slideshow nor video
        // are locked to portrait here; onResume later sets orientation again from the URL's
        // ending.
        if(mAssetType != null && mAssetType.length()>0){
            if(mAssetType.equalsIgnoreCase("Tip") || mAssetType.equalsIgnoreCase("Factoid")){
                if(mUrl != null && mUrl.length() > 0 && !mUrl.contains("slideshow") && !mUrl.contains("video")){
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if(mAssetType.equalsIgnoreCase("Quiz")){

            } else if(mAssetType.equalsIgnoreCase("Video")){
            }

        }

        if(data != null && data.getString("com.beltenex.webmdtemplateapp.EXTRA_OPEN_URL_PUSH") != null){
            mUrl = data.getString("com.beltenex.webmdtemplateapp.EXTRA_OPEN_URL_PUSH");
        }

        // Ad targeting comes from the activity extras; any missing value is passed as null.
        Intent intent = getActivity().getIntent();
        if(intent != null && intent.getExtras() != null){
            String AssetId = intent.getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID");
            String adSection = intent.getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION");
            String adSubSection = intent.getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION");
            String relevanceCode = intent.getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE");

            updateAdLibrary(adSection, adSubSection, AssetId, relevanceCode);

        }

        Trace.d(TAG, "Test URL: " + mUrl + "::" + mAssetType);

    }

    private void initFragment() {

        mNextButton = (ImageView) mView.findViewById(R.id.webview_next);
        mPreviousButton = (ImageView) mView.findViewById(R.id.webview_previous);

        mWebView = (CustomWebView) mView.findViewById(R.id.webView);
        // Clearing history, cache and form data gives each new fragment a fresh WebView state.
        mWebView.clearHistory ();
        mWebView.clearCache (true);
        mWebView.clearFormData ();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings ().setJavaScriptEnabled (true);
        mWebView.getSettings ().setPluginState (WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mFooterLayout = (RelativeLayout) mView.findViewById(R.id.footerLayout);

        // An offline http URL returns early, before listeners and the client are attached; a later
        // tryAgain reaches loadUrl, which attaches them because wasInitialized is still false.
        if (mUrl.contains("http")) {
            addUserAgent(mWebView);
            if (!AllergyUtils.isOnline(mContext)) {
                mContext.showDialogFragment(207);
                BelteNexApplication.getInstance().hideProgress();
                return;
            } else {
                mContext.findViewById(R.id.no_connection_layout).setVisibility(View.GONE);
            }
            mWebView.getSettings().setDomStorageEnabled(true);
            loadUrl();
            if (BelteNexApplication.getInstance().isProgressVisible()) {
                BelteNexApplication.getInstance().showProgress(mContext, null,
                        getString(R.string.loading_progress));
            } else {
                BelteNexApplication.getInstance().showProgress(mContext, null,
                        getString(R.string.loading_progress));
            }
        } else {
            // A non-http URL is loaded only when non-empty; an empty one leaves the WebView blank
            // and shows no progress.
            if (!mUrl.equalsIgnoreCase("")) {
                loadUrl();
                BelteNexApplication.getInstance().showProgress(mContext, null, "Loading...");
            }
        }
        // Attached here too because the non-http path may skip loadUrl; setting wasInitialized
        // stops loadUrl repeating this.
        mNextButton.setOnClickListener(this);
        mPreviousButton.setOnClickListener(this);
        mWebView.setWebViewClient(new MyWebViewClient());
        wasInitialized = true;

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // When the fragment is detached no interception happens and false lets the WebView
            // load the URL itself.
            if (isAdded()) {
                try {
                    // A mailto link opens the email chooser instead of loading; a parse failure is
                    // logged and the URL falls through to the checks below.
                    if (MailTo.isMailTo(url)) {
                        MailTo mt = MailTo.parse(url);
                        String emailAddress = mt.getTo();
                        sharedToEmail(emailAddress);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.w(TAG, "Failed to parse mailto");
                }
                BelteNexApplication.getInstance().showProgress(mContext, null,
                        getString(R.string.loading_progress));

                // Button images reflect the history before the new page is added.
                if (mWebView.canGoBack())
                    mPreviousButton.setBackgroundResource(R.drawable.ic_prev);
                else
                    mPreviousButton.setBackgroundResource(R.drawable.ic_prev_inactive);

                if (mWebView.canGoForward())
                    mNextButton.setBackgroundResource(R.drawable.ic_next);
                else
                    mNextButton.setBackgroundResource(R.drawable.ic_next_inactive);

                // Phone links go to an external ACTION_VIEW activity; returning true keeps the
                // WebView from loading them.
                if (url.startsWith("tel:")) {
                    Uri call = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    BelteNexApplication.getInstance().hideProgress();
                    mContext.startActivity(intent);
                    return true;
                } else if(url.startsWith("webmdallergy")) {
                    BelteNexApplication.getInstance().hideProgress();
                    if (mEvents != null) {
                        mEvents.onDeepLink(url);
                    }
                    return true;
                } else
                if (url.startsWith("http")) {
                    // Once any page has finished, leaving it by an http link pauses the ad and
                    // restricts further ad calls.
                    if (mHasPageFinished) {
                        postOnPauseAdCall();
                        mShouldRestrictAds = true;
                    }
                    mFooterLayout.setVisibility(View.VISIBLE);
                    addUserAgent(mWebView);
                    if (!AllergyUtils.isOnline(mContext)) {
                        // The URL is recorded even when offline so tryAgain can reload the page
                        // the user asked for.
                        mUrl = url;
                        mContext.showDialogFragment(207);
                        BelteNexApplication.getInstance().hideProgress();
                        return true;
                    } else {
                        mUrl = url;
                    }
                } else {
                    // Other schemes hide the footer and are still loaded by the WebView, since
                    // false is returned.
                    mFooterLayout.setVisibility(View.GONE);
                }
            }

            return false;
        }

        /**
         * A load error only dismisses the progress indicator; the page content is left to the
         * WebView.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BelteNexApplication.getInstance().hideProgress();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            mHasPageFinished = true;
            // Stored so getVideoTitle can return it; it stays null until the first page finishes.
            mWebpageTitle = mWebView.getTitle();
            if (mEvents != null) {
                mEvents.onTitleAvailable(mWebpageTitle);
            }
            // Calls a JavaScript object named HTMLOUT with the document title; this has effect
            // only if that object was added to the WebView as an interface.
            view.loadUrl("javascript:window.HTMLOUT.processHTML(document.title)");
            if (mWebView.canGoBack())
                mPreviousButton.setBackgroundResource(R.drawable.ic_prev);
            else
                mPreviousButton.setBackgroundResource(R.drawable.ic_prev_inactive);

            if (mWebView.canGoForward())
                mNextButton.setBackgroundResource(R.drawable.ic_next);
            else
                mNextButton.setBackgroundResource(R.drawable.ic_next_inactive);

            BelteNexApplication.getInstance().hideProgress();
            // Pages with video in the URL get a synthetic tap, which clickVideo performs.
            if (url.contains("video")) {
                clickVideo();
            }
        }
    }

    private void addECDCode() {
        // Idempotent: a URL already carrying the parameter is left alone, so repeated loads do not
        // stack it.
        if (mUrl.contains("ecd=mbl_refapp_nosp_0_android&force-mobile=1")) {
            return;
        }
        if (mUrl.indexOf("?") == -1) {
            mUrl += "?ecd=mbl_refapp_nosp_0_android&force-mobile=1";
        } else {
            mUrl += "&ecd=mbl_refapp_nosp_0_android&force-mobile=1";
        }
        return;
    }

    /**
     * Checks whether this url is a BelteNex site being loaded
     * 
     * @return true if the url contains an entry of the white list followed by "/"
     */
    public boolean isBelteNexSite() {
        boolean result = false;
        String[] whitelst_urls = getResources().getStringArray(R.array.white_list);
        if (mUrl != null) {
            for (String url : whitelst_urls) {
                if (mUrl.contains(url + "/")) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void loadUrl() {
        // Changes mUrl itself, so getVideoUrl and tryAgain see the URL with the parameter.
        addECDCode();
        if (!wasInitialized) {
            mWebView.getSettings().setDomStorageEnabled(true);
            mNextButton.setOnClickListener(this);
            mPreviousButton.setOnClickListener(this);
            mWebView.setWebViewClient(new MyWebViewClient());
            wasInitialized = true;
        }

        // The URL is passed through ApiConstants.localUrl before loading.
        mWebView.loadUrl(ApiConstants.localUrl(mUrl));
    }

    @Override
    protected void onAdsGone() {
        // Posted to the activity's UI thread because view visibility is changed there; INVISIBLE
        // keeps the ad's layout space.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mView.findViewById(R.id.ad).setVisibility(View.INVISIBLE);

            }
        });

    }

    /**
     * Replaces the current URL, then loads it with the parameter appended.
     */
    public void loadUrl(String url) {
        mUrl = url;
        loadUrl();
    }

    /**
     * Add the App version to the user agent
     *
     * @param webView
     * @return Returns the UserAgent after appending custom user agent
     */
    public String addUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        // The version token is added only once, so repeated calls leave the agent unchanged and
        // return it as it stands.
        if (ua.indexOf("webmdapp_alg") == -1) {
            ua += " webmdapp_alg/" + BelteNexApplication.getApplicationVersion(getActivity().getApplicationContext()) + " ";
            settings.setUserAgentString(ua);
        }
        return ua;
    }

    @Override
    protected void onAdsVisible() {
    }

    @Override
    public void onResume() {
        // Pages ending in .html are held in portrait; every other URL follows the sensor.
        if (mUrl.endsWith(".html")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Resumes the WebView only for video URLs, mirroring the pause in onPause.
        if (mUrl.contains("video")) {
            try {
                mWebView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With ads restricted, trackMetricsRestrictAdCalls runs in place of the base onResume.
        if (mShouldRestrictAds) {
            trackMetricsRestrictAdCalls();
        } else {
            super.onResume();
        }
    }

    @Override
    protected void setPagecallValuesForMetrics() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Trace.d("BaseAdsFragment", "onConfigurationChanged() called...");

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Ad calls are made in portrait mode only, unless ads are restricted
            if (!mShouldRestrictAds) {
                postOnResumeAdCall();
            } else {
                postOnPauseAdCall();
            }
        } else {
            // In landscape mode no ad calls are made
            postOnPauseAdCall();
        }
    }

    @Override
    public void onClick(View v) {
        // Forward and back load from history and show progress; back with no history closes the
        // activity.
        switch (v.getId()) {
            case R.id.webview_next:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                    BelteNexApplication.getInstance().showProgress(mContext, null,
                            getString(R.string.loading_progress));
                }
                break;

            case R.id.webview_previous:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    BelteNexApplication.getInstance().showProgress(mContext, null,
                            getString(R.string.loading_progress));
                } else
                    mContext.finish();
                break;
        }
    }

    private void sharedToEmail(String emailAddress) {
        String strSubject = mContext.getString(R.string.email_subject);
        Intent shareAction = new Intent(Intent.ACTION_SEND);
        // A null or empty address falls back to a fixed default recipient.
        if (emailAddress != null && !emailAddress.equalsIgnoreCase("")) {
            shareAction.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        } else {
            shareAction.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        }
        shareAction.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        // The message/rfc822 type narrows the chooser to email apps.
        shareAction.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(shareAction, "Choose an Email client :"));
    }

    public void clickVideo() {
        // Skipped while the activity is finishing, so no events reach a view that is being torn
        // down.
        if (!mContext.isFinishing()) {
            // Builds a tap at pixel (150, 150): down at time t, up at t plus the tap timeout, so
            // the WebView reads the pair as a single tap.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = downTime;
            int metaState = 0;
            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 150, 150, metaState);
            eventTime = downTime + ViewConfiguration.getTapTimeout();
            MotionEvent motionEvent_up = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 150, 150, metaState);
            mWebView.dispatchTouchEvent(motionEvent);
            mWebView.dispatchTouchEvent(motionEvent_up);
        }
    }

    public void tryAgain() {
        // Offline keeps the dialog flow; online hides the no-connection layout before reloading.
        if (!AllergyUtils.isOnline(mContext)) {
            BelteNexApplication.getInstance().hideProgress();
            mContext.showDialogFragment(207);
            return;
        } else {
            mContext.findViewById(R.id.no_connection_layout).setVisibility(View.GONE);
        }
        if (mUrl.startsWith("http")) {
            loadUrl();
        } else
            mWebView.loadUrl("file:///" + MemoryUtil.getAppDirectoryPath(mContext) + mUrl);
        BelteNexApplication.getInstance().showProgress(mContext, null,
                getString(R.string.loading_progress));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Portrait is forced on pause, and onResume sets the orientation again.
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A VideoView from the WebView is paused only when playing and pausable; errors from it
        // are logged and do not stop the pause.
        final VideoView videoView = mWebView.getVideoView();
        if (videoView != null) {
            try {
                if (videoView.isPlaying() && videoView.canPause()) {
                    Trace.d(TAG, "Test IsPlaying & OnPause Video");
                    videoView.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e(TAG, "IsPlaying Or Pause");
            }
        }
        if (mUrl.contains("video")) {
            try {
                Trace.d(TAG, "Test OnPause Video");
                mWebView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CustomWebView getVideoWebView() {
        // Returns null before initFragment has looked up the WebView.
        if (mWebView != null) {
            return mWebView;
        } else {
            return null;
        }
    }

    private void showDialogFragment(String title, String message, String positiveButtonText, String negativeButtonText, int requestCode) {
        final BelteNexDialogFragment dialogFragment = new BelteNexDialogFragment(title,
                message,
                positiveButtonText,
                negativeButtonText,
                requestCode);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "web_view_fragment");
    }

    /**
     * Both dialog callbacks respond only to the request code the offline paths pass; positive
     * shows the no-connection layout.
     */
    public void onDialogPositiveButtonClicked(int requestCode) {
        if (requestCode == 207) {
            mContext.findViewById(R.id.no_connection_layout).setVisibility(View.VISIBLE);
        }
    }

    public void onDialogNegativeButtonClicked(int requestCode) {
        // The negative button retries the load.
        if (requestCode == 207) {
            tryAgain();
        }
    }

    public String getVideoUrl() {
        if (mUrl != null) {
            return mUrl;
        } else {
            return null;
        }
    }

    public String getVideoTitle() {
        // Returns the title from the last finished page, and null whenever no URL is set.
        if (mUrl != null) {
            return mWebpageTitle;
        } else {
            return null;
        }
    }

    /**
     * Reports whether a history step was taken, so the caller can fall back when it was not.
     */
    boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void setRemoteWebViewEvents(RemoteWebViewFragmentEvents events) {
        // A null listener is allowed; each callback site checks for it.
        mEvents = events;
    }
}
