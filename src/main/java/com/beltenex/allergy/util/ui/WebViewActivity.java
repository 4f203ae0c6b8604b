/*
 * Hosts a WebViewFragment for a local or remote page (privacy, terms, about, other apps, tips, the
 * site search), handing it the launching intent's extras as its arguments. The activity is the
 * fragment's event listener and shares the page under its title. Up finishes, the back key walks
 * the web history first, and dialog buttons go to the fragment.
 */
package com.beltenex.allergy.util.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.views.CustomWebView;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;

public class WebViewActivity extends WABaseActionBarActivity implements WebViewFragment.WebViewFragmentEvents {

	private WebViewFragment mFragment;
	private WAShareActionProviderHelper mShareHelper;
	/**
	 * The address shared for this page: the twitter URL extra for local tips, else the page URL.
	 */
	private String mShareUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		Bundle args = (getIntent().getExtras() != null) ? new Bundle(getIntent().getExtras()) : new Bundle();
		String title = args.getString("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE");
		if (title != null) {
			getSupportActionBar().setTitle(title);
		} else {
			getSupportActionBar().setTitle(R.string.allergy);
		}
		mShareUrl = args.getString("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL");

		mFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
		if (mFragment != null) {
			mFragment.setWebViewFragmentEvents(this);
			return;
		}
		mFragment = new WebViewFragment();
		mFragment.setWebViewFragmentEvents(this);
		mFragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_fragment, mFragment);
		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Constants.SHOULD_SHOW_SHARE_MENU) {
			mShareHelper = new WAShareActionProviderHelper();
			mShareHelper.onCreateOptionsMenu(this, menu, mFragment.getVideoTitle(),
					(mShareUrl != null && !mShareUrl.isEmpty()) ? mShareUrl : mFragment.getVideoUrl());
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onTitleAvailable(String url, String title) {
		if (mShareHelper != null) {
			mShareHelper.setShareIntent(title, (mShareUrl != null && !mShareUrl.isEmpty()) ? mShareUrl : url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 207 (no connection) belongs to the fragment; the others to the base activity.
		if (requestCode == 207) {
			mFragment.onDialogPositiveButtonClicked(requestCode);
		} else {
			super.onPositiveButtonClicked(requestCode);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == 207) {
			mFragment.tryAgain();
		} else {
			super.onNegativeButtonClicked(requestCode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CustomWebView webView = mFragment.getVideoWebView();
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
