/*
 * Shows the local legalcombined.html file from the app directory in a WebView with JavaScript on,
 * and after each page load runs the script passed as the "javascript" intent extra. Choosing the
 * agree menu item saves the current legal version and finishes the host activity. Resume skips the
 * page metrics call and marks the legal update as visible; pause clears that mark.
 */
package com.beltenex.allergy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergylib.util.Trace;

import java.io.File;

public class MandatoryLegalWebViewFragment extends BaseFragment {
	private String TAG = "MandatoryLegalWebViewFragment";

	/**
	 * Hides BaseFragment's mContext with the concrete activity type; it is set in
	 * onActivityCreated.
	 */
	private MandatoryLegalWebViewActivity mContext;
	private View mView;
	private WebView mWebView; 
	

	@Override
	protected void setPagecallValuesForMetrics() {

	}

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer,
			final Bundle pSavedInstanceState) {
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		mView = pInflater.inflate(R.layout.webview, pContainer, false);
		return mView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(final Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		mContext = (MandatoryLegalWebViewActivity) getActivity();
		// mView comes from onCreateView, which runs before this method.
		mWebView = (WebView) mView.findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// setup webview client
		mWebView.setWebViewClient(new InsideWebViewClient());

		
		Trace.d(TAG, "getAppDirectory::"+BelteNexApplication.getInstance().getAppDirectory());
		// Load Legal info
		mWebView.loadUrl("file:///"+BelteNexApplication.getInstance().getAppDirectory()+File.separator+"legalcombined.html");
	}

	@Override
	public void onPause() {
		super.onPause();
		BelteNexApplication.getInstance().setMandatoryLegalUpdateVisible(false);
	}

	@Override
	public void onResume() {
		// The shared static flag is turned off only for the base call, so no page tracking call is
		// sent, and then turned back on for other fragments.
		mShouldCallPageMetrics = false;
		super.onResume();
		mShouldCallPageMetrics = true;
		BelteNexApplication.getInstance().setMandatoryLegalUpdateVisible(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu pMenu, final MenuInflater pMenuInflater) {
		pMenuInflater.inflate(R.menu.mandatory_legalnotice, pMenu);
		super.onCreateOptionsMenu(pMenu, pMenuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {
		if (pItem.getItemId() == R.id.menu_item_agree) {
			onAgreeClick();
		}
		return super.onOptionsItemSelected(pItem);
	}

	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Every link loads inside this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			try {
				// This runs after each finished page, including followed links, so the script runs
				// each time.
				final Bundle bundle = mContext.getIntent().getExtras();
				if (bundle != null) {
					final String javascript = bundle.getString("javascript");
					final WebView webView = (WebView) mView.findViewById(R.id.webView);
					if (javascript != null) {
						webView.loadUrl("javascript:" + javascript);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onReceivedError(final WebView pView, final int pErrorCode, final String pDescription,
				final String pFailingUrl) {
		
		}

	}


	/**
	 * Adds the token only once. For example, "X" becomes "X webmdapp_alg ". The string is returned
	 * whether or not it was changed.
	 */
	public static String addUserAgent(final WebView pWebView) {
		final WebSettings webSettings = pWebView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		if (userAgent.indexOf("webmdapp_alg") == -1) {
			userAgent += " webmdapp_alg ";
			webSettings.setUserAgentString(userAgent);
		}
		return userAgent;
	}

	public void onAgreeClick() {
		
			final UserSettings userSettings = UserSettings.singleton(mContext);

			// Saving the current legal version records the user's agreement before the activity is
			// closed.
			userSettings.saveSetting("legalVersion",
					BelteNexApplication.getInstance().getUpdateData().getLegalVersion());

			// Finish this activity
			mContext.finish();
		
	}
}
