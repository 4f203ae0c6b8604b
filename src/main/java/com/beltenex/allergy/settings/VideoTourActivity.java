/*
 * Plays the allergy-app video tour in a WebViewFragment added to the activity's frame. onCreate
 * reads an optional "navigation" extra, clears cookies, sets the metrics page names and passes the
 * video address and flag to the fragment. The options menu adds a share action for the same
 * address. The back key first walks the web view's history, then stops a playing full-screen
 * video, and only then falls through to the default back behaviour. Dialog button callbacks are
 * forwarded to the fragment.
 */
package com.beltenex.allergy.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;

import androidx.fragment.app.FragmentTransaction;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.WebViewFragment;
import com.beltenex.allergy.views.CustomWebView;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;
import com.beltenex.allergylib.util.Trace;

import java.lang.reflect.Field;

public class VideoTourActivity extends WABaseActionBarActivity {

	private WebViewFragment mFragment;
	private WAShareActionProviderHelper helper;
	private final String TAG = VideoTourActivity.class.getSimpleName();
	/**
	 * Defaults to false when the intent has no extras or the read fails.
	 */
	private boolean checkVideoTour=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		getoverFlowMenu();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.allergy);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			try{
				checkVideoTour= getIntent().getExtras().getBoolean("navigation");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		Trace.d(TAG, "link:"+checkVideoTour);
		
		// Cookies are cleared before the fragment is created, so the page loads without earlier
		// cookies.
		AllergyUtils.clearCookies();
		BelteNexUtils.setPageNameForMetrics("https://video.example/allergies/video/2013-12-allergy-app-android-promo");
		// A fragment restored after a recreation is reused; otherwise a new one is added.
		if (savedInstanceState != null) {
			mFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
			return;
		}
		mFragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", "https://video.example/allergies/video/2013-12-allergy-app-android-promo");
		args.putBoolean("navigation", checkVideoTour);
		mFragment.setArguments(args);
		Tracking.setPageName("tour");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_fragment, mFragment);
		transaction.commit();
	}

	// Forces the overflow menu to show even on devices with a hardware menu key
	private void getoverFlowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection on a private platform field can fail on some devices, so every error is
			// caught and printed and the screen continues with the default menu behaviour.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper = new WAShareActionProviderHelper();
		helper.onCreateOptionsMenu(this, menu, "Sample Allergy App Tour", "https://video.example/allergies/video/2013-12-allergy-app-android-promo");
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		mFragment.onDialogPositiveButtonClicked(requestCode);

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Only request code 207 makes the fragment retry; other negative clicks are ignored.
		if (requestCode == 207) {
			mFragment.tryAgain();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Assumes the fragment's video web view exists by the time a key is pressed.
		CustomWebView webPlayer=mFragment.getVideoWebView();
		if(keyCode==KeyEvent.KEYCODE_BACK){

			// The progress indicator is hidden for every back press, whichever branch handles it.
			BelteNexApplication.getInstance().setProgressVisible(false);
			if (webPlayer.canGoBack()) 
			{
				webPlayer.goBack();
				Trace.d(TAG, "Test1 goback:");
				return true;
			} 
			else{
				try{
					// A playing video is paused if possible and its full-screen view hidden, and
					// the key is consumed so the activity stays open.
					if(webPlayer.getVideoView()!=null&&webPlayer.getVideoView().isPlaying()){
						if(webPlayer.getVideoView().canPause()){
							webPlayer.getVideoView().pause();
							Trace.d(TAG, "Test1 onpause:");
						}
						webPlayer.hideCustomView();
						return true;

					}

				}catch(Exception ex){
					ex.printStackTrace();
					Trace.e(TAG, "IsPlaying Or Pause");
				}
				// When nothing is playing, the custom-view callback is told the view is hidden,
				// and the key then goes on to the default handling.
				WebChromeClient.CustomViewCallback viewcallback=webPlayer.getCustomViewCallBack();
				if(viewcallback!=null){
					try{
						viewcallback.onCustomViewHidden();
						Trace.d(TAG, "Test1 viewhidden:");

					}catch(Exception ex){
						ex.printStackTrace();

					}
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
