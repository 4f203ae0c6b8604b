/*
 * Shows a web page inside an ad-supported fragment and picks that page, and how to load it, from
 * the fragment arguments. onActivityCreated sets up ads, then getFragmentData reads the arguments
 * into mUrl, mAssetType and flags, and initFragment configures the web view and chooses a load
 * path by the shape of the URL. MyWebViewClient intercepts navigation: phone, mail and store links
 * go to other apps, local file links are rewritten into the app directory, and other web links
 * open in a new RemoteWebViewActivity rather than in place. When offline, a tapped link is kept in
 * mTempUrl and a dialog is shown, and tryAgain later retries with mTempUrl or mUrl. The lifecycle
 * callbacks lock or free the orientation and pause or resume video playback based on the text of
 * mUrl.
 */
package com.beltenex.allergy.util.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.settings.VideoTourActivity;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.MemoryUtil;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.views.CustomWebView;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.Trace;

import java.io.File;

/**
 * Later callbacks such as onResume, onPause and tryAgain read mUrl and mWebView directly, so they
 * expect onActivityCreated to have set both first.
 */
public class WebViewFragment extends BaseAdsFragment {

    private final String TAG = "WebViewFragment";
    /**
     * Set in onActivityCreated; the cast means the host activity must be a
     * WABaseActionBarActivity, which supplies showDialogFragment and the support action bar.
     */
    public WABaseActionBarActivity mContext;

    private View mView;
    /**
     * Tip asset type from the arguments, such as Tip, Factoid, Quiz or Video; it is compared
     * case-insensitively and forwarded to each remote page opened from a link.
     */
    private String mAssetType;

    private CustomWebView mWebView = null;
    private RelativeLayout mFooterLayout = null;

    /**
     * Page chosen by getFragmentData; initFragment may rewrite a bare file name into a file URL
     * under the app directory, and the lifecycle methods test its text for "video" and ".html".
     */
    private String mUrl;
    /**
     * Link tapped while offline, kept so tryAgain can open it once the connection returns; it
     * stays null until such a tap.
     */
    private String mTempUrl;
    /**
     * Copied from the "navigation" argument and passed on unchanged to each RemoteWebViewActivity
     * started from here.
     */
    private boolean checkVideoTour = false;

    /**
     * Lets the host learn each page's title; onPageFinished calls it with the loaded URL once
     * loading ends.
     */
    public interface WebViewFragmentEvents {
        void onTitleAvailable(String url, String title);
    }

    private WebViewFragmentEvents mEvents;
    /**
     * Title of the last finished page, returned by getVideoTitle.
     */
    private String mWebpageTitle = null;
    /**
     * When true, onResume tracks metrics instead of calling the base class resume, and rotations
     * to portrait do not restart ad calls.
     */
    private boolean mShouldRestrictAds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // The layout is kept in mView because initFragment and onAdsGone look up child views in it
        // later.
        mView = inflater.inflate(R.layout.custom_webview, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Ad setup runs first through the base class with fixed ad parameters; the arguments are
        // read afterwards, so the ad section can then be updated from the activity intent.
        super.onActivityCreated(savedInstanceState, "612", "0",
                "0", "1006", AdType.BANNER_AD, "238703",
                0, 0);
        // getFragmentData must run before initFragment because initFragment loads the mUrl it
        // sets.
        mContext = (WABaseActionBarActivity) getActivity();
        getFragmentData();
        initFragment();
    }

    private void getFragmentData() {
        Bundle bundle = getArguments();
        // The restrict flag is only overwritten when the key is present; otherwise it keeps its
        // default of false.
        if (bundle != null && bundle
                .containsKey("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS")) {
            mShouldRestrictAds = bundle
                    .getBoolean("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS");
        }

        // The keys are tried in this order and the first non-null one wins; for example, arguments
        // holding both "url" and "privacy" load the "url" page with sharing on. Privacy and terms
        // pages turn the shared share-menu flag off, while the about and other-apps keys leave it
        // as it was.
        if (bundle.getString("url") != null) {
            Constants.SHOULD_SHOW_SHARE_MENU = true;
            mUrl = bundle.getString("url");
        } else if (bundle.getString("privacy") != null) {
            Constants.SHOULD_SHOW_SHARE_MENU = false;
            mUrl = bundle.getString("privacy");
        } else if (bundle.getString("termsconditions") != null) {
            Constants.SHOULD_SHOW_SHARE_MENU = false;
            mUrl = bundle.getString("termsconditions");
        } else if (bundle.getString(
                "com.beltenex.webmdtemplateapp.EXTRA_ABOUT_ALLERGY") != null) {
            mUrl = bundle.getString("com.beltenex.webmdtemplateapp.EXTRA_ABOUT_ALLERGY");
        } else if (bundle.getString(
                "com.beltenex.webmdtemplateapp.EXTRA_OTHERWEBMD_APPS") != null) {
            mUrl = bundle.getString("com.beltenex.webmdtemplateapp.EXTRA_OTHERWEBMD_APPS");
        } else if (bundle
                .getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA") != null) {
            Constants.SHOULD_SHOW_SHARE_MENU = true;
            if (bundle.getString("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE") != null) {
                mAssetType = bundle.getString("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE");
            }
            mUrl = bundle.getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA");

            // Tip and Factoid pages lock portrait unless the URL mentions slideshow or video, so
            // those stay free to rotate; Quiz and Video types make no change here.
            if (mAssetType != null && mAssetType.length() > 0) {
                if (mAssetType.equalsIgnoreCase("Tip") || mAssetType
                        .equalsIgnoreCase("Factoid")) {
                    if (mUrl != null && mUrl.length() > 0 && (!mUrl
                            .contains("slideshow")) && (!mUrl
                            .contains("video"))) {
                        mContext.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    if (mAssetType.equalsIgnoreCase("Quiz")) {

                    } else {
                        if (mAssetType.equalsIgnoreCase("Video")) {
                        }
                    }
                }
            }
            // Only the tip branch replaces the action bar with a custom title view.
            initActionBar();
        }

        // Ad targeting comes from the host activity's intent extras, not from the fragment
        // arguments; any missing extra is passed to updateAdLibrary as null.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            String adURL = intent.getExtras().getString(
                    "com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID");
            String adRC = intent.getExtras().getString(
                    "com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE");
            updateAdLibrary(
                    intent.getExtras().getString(
                            "com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION"),
                    intent.getExtras().getString(
                            "com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION"), adURL,
                    adRC);
        }

        // A missing "navigation" key reads as false.
        checkVideoTour = bundle.getBoolean("navigation");
    }

    private void initFragment() {
        mWebView = ((CustomWebView) mView.findViewById(R.id.webView));
        // History, cache and form data are cleared on each setup so the web view starts without
        // earlier page state.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings settings = mWebView.getSettings();
        // JavaScript is needed because onPageFinished injects script calls into each loaded page.
        settings.setJavaScriptEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mFooterLayout = (RelativeLayout) mView
                .findViewById(R.id.footerLayout);

        // The footer is hidden whenever a URL has been chosen.
        if (mUrl != null) {
            mFooterLayout.setVisibility(View.GONE);
        }

        // This one validation URL is loaded with a plain WebViewClient, so none of the link
        // handling in MyWebViewClient applies to it.
        if (mUrl.equals(
                "https://submit-irm.trustarc.com/services/validation/TRUSTARC_VALIDATION_ID")) {
            mWebView.loadUrl(mUrl);
            mWebView.setWebViewClient(new WebViewClient());
        } else {
            // Any URL containing "http" is treated as remote: the app marker is added to the user
            // agent and the page loads only when online; offline, the progress is hidden, dialog
            // 207 is shown, and the method returns before any client is set.
            if (mUrl.contains("http")) {
                addUserAgent(mWebView);
                boolean isHaveInternet = AllergyUtils.isOnline(mContext);
                if (isHaveInternet) {
                    mContext.findViewById(R.id.no_connection_layout)
                            .setVisibility(View.GONE);
                    Trace.d(TAG, "Test Initial:");
                    mWebView.getSettings().setDomStorageEnabled(true);
                    mWebView.loadUrl(mUrl);

                    // Both branches show the same progress indicator; onPageFinished or
                    // onReceivedError hides it again.
                    if (BelteNexApplication.getInstance()
                            .isProgressVisible()) {
                        BelteNexApplication
                                .getInstance().showProgress(mContext, null,
                                getString(R.string.loading_progress));
                    } else {
                        BelteNexApplication
                                .getInstance().showProgress(mContext, null,
                                getString(R.string.loading_progress));
                    }
                } else {
                    BelteNexApplication.getInstance().hideProgress();
                    mContext.showDialogFragment(207);
                    return;
                }
            } else if (mUrl.contains("about.html")) {
                mWebView.loadUrl("file:///android_asset/about.html");
            } else if (mUrl.contains("https://www.site.example/mobile")) {
                mWebView.loadUrl("https://www.site.example/mobile");
            } else if (mUrl.equalsIgnoreCase("")
                    || mUrl.startsWith("file:///")) {

            } else {
                mUrl = "file:///"
                        + MemoryUtil.getAppDirectoryPath(mContext)
                        + File.separator + mUrl;
                mWebView.loadUrl(mUrl);
                BelteNexApplication.getInstance().showProgress(mContext, null,
                        getString(R.string.loading_progress));
            }

            // This client handles later link taps and the page-finished callback that hides the
            // progress indicator.
            mWebView.setWebViewClient(new MyWebViewClient());
        }
    }

    /**
     * Appends a space, the app marker, a slash, the app version and a trailing space to the user
     * agent, only when the marker is absent, so repeated calls do not stack it; for version 4.2
     * the result is the default string followed by " <marker>/4.2 ". The resulting string is
     * returned either way.
     */
    public String addUserAgent(WebView webview) {
        WebSettings s = webview.getSettings();
        String userAgent = s.getUserAgentString();

        if (userAgent.indexOf("webmdapp_alg") == -1) {
            String version = BelteNexApplication.getApplicationVersion(getActivity()
                    .getApplicationContext());
            StringBuilder addedUserAgent = new StringBuilder();

            userAgent = addedUserAgent
                    .append(userAgent)
                    .append(" webmdapp_alg/")
                    .append(version)
                    .append(" ")
                    .toString();

            s.setUserAgentString(userAgent);
        }
        return userAgent;
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Returning true stops the web view from loading the URL itself; only empty URLs and
         * schemes not matched below return false and load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Trace.d(TAG, "Test Shouldoverride:");
            // Phone links are handed to the system as a view intent instead of being loaded.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebViewFragment.this.mContext.startActivity(intent);
                return true;
            } else if (url.equalsIgnoreCase("")) {

            } else if (url.startsWith("file:///")) {
                File f = new File(Uri.parse(url).getPath());
                if (!f.exists()) {
                    String fileName = url
                            .substring(url.lastIndexOf("/") + 1, url.length());
                    url = "file:///"
                            + MemoryUtil.getAppDirectoryPath(mContext)
                            + File.separator + fileName;
                }
                // The URL is loaded by hand, and true is returned so the original load does not run.
                mWebView.loadUrl(url);
                return true;
            } else if (url.contains("mailto:feedback@mail.example?subject")) {
                BelteNexUtils.getVersionDetails(mContext);
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("plain/text");
                String subject = "Android < BelteNex Allergy version V(" + Constants.VERSION_NUMBER + "/" + Constants.VERSION_CODE + ")";

                String ExtrText = "--------------------------------\n"
                        + "Android > BelteNex Allergy version V" + Constants.VERSION_NUMBER;

                String email = "feedback@mail.example";

                send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                send.putExtra(Intent.EXTRA_SUBJECT, subject);
                send.putExtra(Intent.EXTRA_TEXT, ExtrText);

                startActivity(Intent.createChooser(send, "Send mail..."));
                view.reload();
                return true;
            } else if (url.startsWith("http")) {

                // Web links never load in place: store links go out as a view intent, and all
                // others start a new RemoteWebViewActivity with ads restricted.
                boolean isHaveInternet = AllergyUtils.isOnline(mContext);

                if (isHaveInternet) {
                    if (url.contains("play.google.com")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        WebViewFragment.this.startActivity(i);
                        return true;
                    }

                    // The clicked link is passed on as tip data. mUrl keeps the page that was
                    // first loaded, so onPause, onResume and tryAgain still refer to that page.
                    Intent webViewIntent = new Intent(mContext,
                            RemoteWebViewActivity.class);
                    webViewIntent.putExtra("url", url);
                    webViewIntent.putExtra("navigation",
                            checkVideoTour);
                    webViewIntent.putExtra(
                            "com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
                    webViewIntent.putExtra(
                            "com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", url);
                    webViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE",
                            mAssetType);
                    startActivity(webViewIntent);
                    return true;
                } else {
                    // An offline tap keeps the link for tryAgain and shows the same connection
                    // dialog as initFragment.
                    mTempUrl = new String(url);
                    BelteNexApplication.getInstance().hideProgress();
                    mContext.showDialogFragment(207);
                    return true;
                }
            }
            return false;
        }

        /**
         * Only the progress indicator is hidden; the error itself is just logged.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Trace.d(TAG, "Test Error:");
            BelteNexApplication.getInstance().hideProgress();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The title is cached before the host is notified, so getVideoTitle returns it once
            // this callback has run.
            mWebpageTitle = webView.getTitle();
            if (mEvents != null) {
                mEvents.onTitleAvailable(url, mWebpageTitle);
            }

            // Local pages get a script call passing the version number and code to the page's
            // changeVersion function.
            if (!url.equalsIgnoreCase("")
                    && url.startsWith("file:///")) {
                BelteNexUtils.getVersionDetails(mContext);
                webView.loadUrl("javascript:changeVersion(\""
                        + Constants.VERSION_NUMBER
                        + "\", \""
                        + Constants.VERSION_CODE + "\")");
            }

            // Every finished page also hands its document title to window.HTMLOUT.processHTML.
            webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.title)");
            Trace.d(TAG, "Test OnPageFinish:");
            // Pages whose URL contains "video" get a simulated tap through clickVideo, and the
            // progress indicator is hidden last.
            if (url.contains("video")) {
                clickVideo();
            }
            BelteNexApplication.getInstance().hideProgress();
        }
    }

    /**
     * Posted to the view's queue so the tap runs after the current layout pass. The tap lands 150
     * px right of and 150 px below the view's top-left corner. The up event is stamped
     * one tap timeout after the down event, so the pair reads as a single tap.
     */
    public void clickVideo() {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The finishing check skips the tap if the activity is closing by the time the
                // posted task runs.
                if (!mContext.isFinishing()) {
                    // Simulate a tap inside the web view to start the video
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // The final argument is the meta state; 0 means no modifier keys are held.
                    final MotionEvent downEvent = MotionEvent.obtain(
                            uptimeMillis, uptimeMillis,
                            MotionEvent.ACTION_DOWN,
                            150, 150,
                            0);
                    final MotionEvent upEvent = MotionEvent.obtain(uptimeMillis,
                            uptimeMillis
                                    + ViewConfiguration.getTapTimeout(),
                            MotionEvent.ACTION_UP, 150,
                            150, 0);

                    mWebView.dispatchTouchEvent(downEvent);
                    mWebView.dispatchTouchEvent(upEvent);
                }
            }
        });
    }

    /**
     * Three cases when online: a remembered web link that differs from mUrl opens in a new
     * RemoteWebViewActivity; with no remembered link and a web mUrl, the activity finishes and is
     * relaunched; anything else reloads mUrl as a local file.
     */
    public void tryAgain() {
        // The progress shown here is hidden in the relaunch and offline branches, or by
        // onPageFinished after a local reload.
        BelteNexApplication.getInstance().showProgress(mContext, null, "Loading...");
        boolean isHaveInternet = AllergyUtils.isOnline(mContext);

        if (isHaveInternet) {
            mContext.findViewById(R.id.no_connection_layout).setVisibility(View.GONE);
            if (mTempUrl != null && !mTempUrl.equals(mUrl) && mTempUrl.startsWith("http")) {
                BelteNexUtils.setPageNameForMetrics(mTempUrl);
                Intent webViewIntent = new Intent(mContext,
                        RemoteWebViewActivity.class);
                webViewIntent.putExtra("url", mTempUrl);
                webViewIntent.putExtra("navigation", checkVideoTour);
                startActivity(webViewIntent);
            } else if (mTempUrl == null && mUrl.startsWith("http")) {
                mContext.finish();
                BelteNexApplication.getInstance().hideProgress();
                // A WebViewActivity host is relaunched with its own extras; any other host opens
                // VideoTourActivity with none.
                if (mContext instanceof WebViewActivity) {
                    Intent localIntent = new Intent(getActivity(),
                            WebViewActivity.class);
                    Bundle bundle = getActivity().getIntent().getExtras();
                    localIntent.putExtras(bundle);
                    startActivity(localIntent);
                } else {
                    Intent resourceWebViewIntent = new Intent(mContext,
                            VideoTourActivity.class);
                    startActivity(resourceWebViewIntent);
                }
            } else {
                // A URL that is already a file URL is loaded as is. Otherwise, unlike
                // initFragment, no separator is added between the app directory and mUrl.
                mWebView.loadUrl(mUrl.startsWith("file:///") ? mUrl : "file:///"
                        + MemoryUtil.getAppDirectoryPath(mContext) + mUrl);
            }
        } else {
            BelteNexApplication.getInstance().hideProgress();
            mContext.showDialogFragment(207);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always requests portrait, and a playing video that can pause is
        // paused; errors from the video view are logged rather than thrown.
        mContext.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        VideoView mVideoView = mWebView.getVideoView();
        if (mVideoView != null) {
            try {
                if (mVideoView.isPlaying()) {
                    if (mVideoView.canPause()) {
                        mVideoView.pause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e(TAG, "IsPlaying Or Pause");
            }
        }
        // Only video pages pause the web view itself, which onResume undoes under the same test.
        if (mUrl.contains("video")) {
            try {
                mWebView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CustomWebView getVideoWebView() {
        // Returns null until initFragment has assigned the web view.
        return (CustomWebView) ((mWebView != null) ? mWebView : null);
    }

    /**
     * Only request code 207 is handled; it reveals the no-connection layout, which initFragment
     * and tryAgain hide again once online.
     */
    public void onDialogPositiveButtonClicked(int mRequestCode) {
        if (mRequestCode == 207) {
            mContext.findViewById(R.id.no_connection_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Local .html pages stay portrait; everything else follows the sensor, undoing the
        // portrait lock that onPause set.
        if (mUrl.endsWith(".html")) {
            getActivity()
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity()
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (mUrl.contains("video")) {
            try {
                mWebView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With restricted ads the base class onResume is not called at all;
        // trackMetricsRestrictAdCalls runs in its place.
        if (mShouldRestrictAds) {
            trackMetricsRestrictAdCalls();
        } else {
            super.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Trace.d("BaseAdsFragment", "onConfigurationChanged() called...");
        // Ad calls resume only on a rotation to portrait with ads unrestricted; landscape, or any
        // rotation while restricted, pauses them.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !mShouldRestrictAds) {
            postOnResumeAdCall();
        } else {
            postOnPauseAdCall();
        }
    }

    /**
     * Inflated with no parent because the view is handed to the action bar as its custom view,
     * which takes the place of the default title turned off below.
     */
    private void initActionBar() {
        View logoView = mContext.getLayoutInflater()
                .inflate(R.layout.actionbar_title, null);

        TextView title = (TextView) logoView.findViewById(R.id.actionbar_title_text);
        title.setText(R.string.left_menu_allergy_101);
        mContext.getSupportActionBar().setCustomView(logoView);
        mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
        mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext.getSupportActionBar().setDisplayShowHomeEnabled(true);
        mContext.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    public String getVideoUrl() {
        // Returns mUrl, which after initFragment may be the rewritten file URL rather than the
        // argument value.
        return (mUrl != null) ? mUrl : null;
    }

    public String getVideoTitle() {
        // The title is only returned once a URL is set, and it stays null until a page has
        // finished loading.
        return (mUrl != null) ? mWebpageTitle : null;
    }

    @Override
    protected void onAdsVisible() {
        // Not Implemented
    }

    @Override
    protected void onAdsGone() {
        // Run on the UI thread because view visibility must be changed there; INVISIBLE keeps the
        // ad's space in the layout.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mView.findViewById(R.id.ad)
                        .setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        // Not Implemented
    }

    /**
     * Passing null stops title callbacks, since onPageFinished checks for it.
     */
    public void setWebViewFragmentEvents(WebViewFragmentEvents events) {
        mEvents = events;
    }
}
