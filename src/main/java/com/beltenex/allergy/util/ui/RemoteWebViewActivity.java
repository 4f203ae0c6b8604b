/*
 * Hosts a RemoteWebViewFragment that shows a web article or video, handing it the asset type,
 * article URL, push-open URL and ad restriction read from the launching intent's extras. The
 * activity is also the fragment's event listener. It routes dialog button presses to the base
 * class or the fragment, turns deep links into in-place loads or a return to the home screen, and
 * feeds page titles into the share menu. The up button and the hardware back key walk the web
 * history first, and the back key also pauses and hides a full-screen video before deferring to
 * the base class. Sign-up and sign-in launches get their own menus instead of sharing.
 */
package com.beltenex.allergy.util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.views.CustomWebView;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.deep_link.WADeepLinkAction;
import com.beltenex.allergy.wa.deep_link.WAHandleDeepLinkUrl;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.share.ActivityChooserView;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;
import com.beltenex.allergylib.util.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Allergy Article
 */
public class RemoteWebViewActivity extends WABaseActionBarActivity
        implements RemoteWebViewFragment.RemoteWebViewFragmentEvents {

	private final String TAG = "RemoteWebViewActivity";

    /**
     * Set only from the intent extras in onCreate; each stays null when its extra is absent.
     */
    private String mAssetType;
    private String mArticleUrl;
    private String mPushOpenUrl;

    /**
     * Created in onCreate, and read by the menu, key, dialog and deep-link handlers, which all
     * assume onCreate has already run.
     */
    private RemoteWebViewFragment mFragment;

    /**
     * Stays null unless the share branch of onCreateOptionsMenu ran, which onTitleAvailable checks
     * before use.
     */
    private WAShareActionProviderHelper mShareHelper;

    private boolean mIsFromSignup;
    private boolean mIsFromSignin;
    private boolean mShouldRestrictAds;
    private boolean checkVideoTour = false;



    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo);
        getSupportActionBar().setTitle(R.string.allergy);

        // get the intent data
        if (getIntent().getExtras() != null) {
            // If reading any extra throws, the stack trace is printed and every field not yet read
            // keeps its default of null or false.
            try {
                checkVideoTour = getIntent().getExtras().getBoolean("navigation");
                mAssetType = getIntent().getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE");
                mArticleUrl= getIntent().getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA");
                mPushOpenUrl = getIntent().getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_OPEN_URL_PUSH");
                // An absent flag reads as false here, and getBoolean without a default also
                // returns false.
                mIsFromSignup = getIntent().getExtras().getBoolean("com.beltenex.webmdtemplateapp.EXTRA_FROM_SIGNUP",false);
                mIsFromSignin = getIntent().getExtras().getBoolean("com.beltenex.webmdtemplateapp.EXTRA_FROM_SIGNIN",false);
                mShouldRestrictAds = getIntent().getExtras().getBoolean("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!mIsFromSignup && !mIsFromSignin){
            AllergyUtils.clearCookies();
        }

        Trace.d(TAG,"link:"+checkVideoTour);

        // add the fragment, unless the one restored after a recreation is there
        FragmentManager fm = getSupportFragmentManager();
        mFragment = (RemoteWebViewFragment) fm.findFragmentById(R.id.fl_fragment);
        boolean isNewFragment = mFragment == null;
        if (isNewFragment) {
            mFragment = new RemoteWebViewFragment();
        }
        // The listener is registered before the fragment is added, so its first events already
        // reach this activity.
        mFragment.setRemoteWebViewEvents(this);

        if (isNewFragment) {
            // The arguments reuse the intent's keys, so the fragment reads the same names the
            // launcher wrote.
            Bundle args = new Bundle();
            args.putString("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE", mAssetType);
            args.putString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", mArticleUrl);
            args.putString("com.beltenex.webmdtemplateapp.EXTRA_OPEN_URL_PUSH", mPushOpenUrl);
            args.putBoolean("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", mShouldRestrictAds);
            mFragment.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_fragment, mFragment);
            // commit only schedules the transaction, so the fragment's views may not exist yet when
            // onCreate returns.
            ft.commit();
        }

		// check if this allergy news came from the notification link
        boolean isFromNotification = mPushOpenUrl != null && !mPushOpenUrl.isEmpty();
        if(isFromNotification){
            Map<String, String> moreProps = new HashMap<>();
            moreProps.put("prop20", "analytics.example/app-alg-notification/notification_alg-remote");
            // Tags this visit with a fixed notification value in prop20.
            Tracking.getInstance(this).OmnitureTrackingAdHoc(moreProps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Branch order decides the menu: sign-up wins over sign-in, and sharing appears only for
        // neither, when the share constant is on and the device is online.
        if(mIsFromSignup){
            // inflate the menu resource
            getMenuInflater().inflate(R.menu.whyregister, menu);
        }else if(mIsFromSignin){
            // inflate the menu resource
            getMenuInflater().inflate(R.menu.signin, menu);
        } else if (Constants.SHOULD_SHOW_SHARE_MENU && AllergyUtils.isOnline(this)
                    && !mIsFromSignup) {

             mShareHelper = new WAShareActionProviderHelper();
            // The callback fires when the user picks a share target, which records which app was
            // chosen.
            mShareHelper.setGetLaunchIntent(new ActivityChooserView.GetLaunchIntent() {
                @Override
                public void getLaunchIntent(Intent intent) {
                    fireShareArticleMetric(intent);
                }
            });
            // The initial share content uses the fragment's current title and the article URL;
            // onTitleAvailable replaces it once the page reports its title.
            mShareHelper.onCreateOptionsMenu(this, menu,
                        mFragment.getVideoTitle(),
                        mArticleUrl);

            }


        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            // go back in the web page history, or close if there is none
            if (!mFragment.goBack()) {
                finish();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveButtonClicked(int type) {
        // 2008: dialog handled by the base activity
        if (type == 2008) {
            super.onPositiveButtonClicked(type);
        } else {
            mFragment.onDialogPositiveButtonClicked(type);
        }
    }

    @Override
    public void onNegativeButtonClicked(int type) {
        // 2008: dialog handled by the base activity
        if (type == 2008) {
            super.onNegativeButtonClicked(type);
        } else {
            mFragment.onDialogNegativeButtonClicked(type);
        }
    }

	/*
     * Handle the device physical back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Fetched before the key check, so every key press needs the fragment's web view to exist.
       CustomWebView webView  = mFragment.getVideoWebView();
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // turn web progress off
            BelteNexApplication.getInstance().setProgressVisible(false);
			// Web history is used first, and the press is consumed so the activity stays open.
			if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }else {
                try {
                    // With no history, a playing video is paused if it allows pausing and its
                    // full-screen view is hidden, which also consumes the press; an exception here
                    // is logged and falls through.
                    if (webView.getVideoView() != null
                            && webView.getVideoView().isPlaying()) {

                        if(webView.getVideoView().canPause()) {
                            Trace.d(TAG,"Test IsPlaying VideoTourActivity");
                            webView.getVideoView().pause();
                         }
                        webView.hideCustomView();
                        return true;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Trace.e(TAG,"IsPlaying Or Pause");
                }
                // Otherwise any pending custom-view callback is told the view is gone, and the
                // press then goes to the base class.
                WebChromeClient.CustomViewCallback viewCallback = webView.getCustomViewCallBack() ;
                if(viewCallback != null) {
                    try {
                        viewCallback.onCustomViewHidden();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onDeepLink(String url) {
        // Handled click on link from web/wa pages
        WADeepLinkAction action = WAHandleDeepLinkUrl.getActionData(url);
        if (action.getAction() == WADeepLinkAction.DeepLinkAction.SHOW_ARTICLE) {
            if (action.getArticle() != null) {
                // load internal web article
                mFragment.loadUrl(action.getArticle());
            }
        } else if (action.getAction() != WADeepLinkAction.DeepLinkAction.UNKNOWN) {
            WAHandleDeepLinkUrl.passDataToHomeActivity(this, action);

            // load other activity
            Intent intent = new Intent(this, WAHomeActivity.class);
            // With CLEAR_TOP, if the home activity is already in the task, the activities above
            // it, this one included, are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onTitleAvailable(String title) {
        // The share target is updated only after the share menu exists; it prefers the article URL
        // and falls back to the fragment's video URL when that is null or empty.
        if (mShareHelper!=null  ){
            if (mArticleUrl!=null && !mArticleUrl.isEmpty() ){
                mShareHelper.setShareIntent(title,mArticleUrl);
            }else {
                mShareHelper.setShareIntent(title,mFragment.getVideoUrl());
            }
        }
    }

    private void fireShareArticleMetric(Intent intent){



        // Email apps are reported under the module "email"; other apps are reported by package
        // name with dots turned into dashes, so "com.example.chat" becomes "com-example-chat", and
        // a null name becomes an empty string.
        if(WAShareActionProviderHelper.isEmail(RemoteWebViewActivity.this,intent.getComponent().getPackageName())){
            // Omniture Tracking
            Tracking.getInstance(this).OmnitureTrackingAdHocWithModule("email");
        } else {
            String packageName = intent.getComponent().getPackageName();
            if(packageName != null){
                packageName = packageName.replace(".","-");
            }else{
                packageName = "";
            }
            Tracking.getInstance(this).OmnitureTrackingAdHocWithModule(packageName);
        }
    }


}
