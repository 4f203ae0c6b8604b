/*
 * Web view that sets itself up in every constructor: JavaScript, built-in zoom and plugins are
 * turned on, and a chrome client handles full-screen content, page titles and location prompts.
 * When the page asks for full screen, the client hides the action bar and this view and puts the
 * supplied view into the activity's fullscreen_custom_content container. Hiding reverses those
 * steps and calls the stored callback. mCustomView records which mode is active, and both the back
 * key and inCustomView read it. The context must be a WABaseActionBarActivity, since init casts
 * it.
 */
package com.beltenex.allergy.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.Trace;

public class CustomWebView extends WebView implements OnErrorListener {

	static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private static final String TAG = "CustomWebView";
	/**
	 * Filled from the focused child of a FrameLayout passed to onShowCustomView and exposed
	 * through the getters; hiding the custom view does not clear them.
	 */
	private VideoView mVideo = null;
	private SurfaceView mSurfaceView = null;
	/**
	 * Looked up by initVideo on each show and null until the first one, which is why
	 * onHideCustomView returns before touching it when mCustomView is null.
	 */
	protected FrameLayout mCustomViewContainer;
	private WABaseActionBarActivity mActivity;
	/**
	 * Non-null exactly while a full-screen view is attached to the container.
	 */
	private View mCustomView;
	private FrameLayout mLayout;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;
	private Context mContext;

	private final class MyWebChromeClient extends WebChromeClient implements OnCompletionListener {
		private View        mVideoProgressView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Any exception here, such as a missing action bar, is only logged, so the view is
			// still shown.
			try {
				Trace.d("U CLICK ON FULLSCREEN MODE RIGHT?","FULLSCREEN VIDEO:::");
				mActivity.getSupportActionBar().hide();
			} catch (Exception e){
				e.printStackTrace();
			}
			// Only one full-screen view is shown at a time: a second request is dismissed at once
			// through its own callback, and the current view stays.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			Trace.i(TAG, "here in on ShowCustomView");
			if(view instanceof FrameLayout){
				FrameLayout frame = (FrameLayout) view;
				if(frame.getFocusedChild() instanceof VideoView){
					mVideo = (VideoView) frame.getFocusedChild();
					mVideo.setOnErrorListener(CustomWebView.this);
				} else if(frame.getFocusedChild() instanceof SurfaceView){
					mSurfaceView = (SurfaceView) frame.getFocusedChild();
				}
			}
			// The container is found only now, in the activity layout, and must be set before
			// addView below.
			setVisibility(View.GONE);
			initVideo(mContext);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			Trace.i(TAG, "<<onHideCustomView>>set it to webVew");
			// The action bar comes back even when nothing was shown, because this runs before the
			// null check.
			mActivity.getSupportActionBar().show();
			if (mCustomView == null) {
				return;
			}

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// The field is cleared before the callback runs, so this state is reset even if the
			// callback throws; such exceptions are only logged.
			WebChromeClient.CustomViewCallback callback = mCustomViewCallback;
			mCustomViewCallback = null;
			try {
				if(callback != null){
					callback.onCustomViewHidden();	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setVisibility(View.VISIBLE);
		}

		@Override
		public View getVideoLoadingProgressView() {
			Trace.i(TAG, "here in on getVideoLoadingProgressView");
			if(mVideoProgressView == null){
				Trace.i(TAG, "here in on mVideoProgressView == null");
			}
			return mVideoProgressView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			((Activity) mContext).setTitle(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// ask the user before granting permission
			new AlertDialog.Builder(mContext)
					.setMessage(origin + " wants to use your device's location.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			Trace.d(TAG, "Test Oncompletion");
			player.stop();
			((Activity) mContext).finish();
		}
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomWebView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext=context;
		mActivity = (WABaseActionBarActivity) context;
		mLayout = new FrameLayout(context);
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		final WebSettings webSettings = getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
	}

	public VideoView getVideoView(){
		return mVideo;
	}

	public SurfaceView getSurfaceView(){
		return mSurfaceView;
	}

	public void setSurfaceView(SurfaceView view){
		mSurfaceView = view;
	}

	public WebChromeClient.CustomViewCallback getCustomViewCallBack(){
		return mCustomViewCallback;
	}

	private void refreshWebView() {
		reload();
	}

	/**
	 * If the current layout lacks fullscreen_custom_content, the container is null and
	 * onShowCustomView fails at addView.
	 */
	private void initVideo(Context context){
		mContext = context;
		mCustomViewContainer = (FrameLayout) ((Activity) mContext)
				.findViewById(R.id.fullscreen_custom_content);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	/**
	 * Lets the host leave full-screen mode; when nothing is shown, it only restores the action
	 * bar.
	 */
	public void hideCustomView() {
		Trace.e(TAG, "<<hideCustomeView>>");
		mWebChromeClient.onHideCustomView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always restores the action bar. It steps back through page history only when no
		// full-screen view is up and there is history; otherwise the key gets WebView's default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mActivity.getSupportActionBar().show();
			if (mCustomView == null && canGoBack()) {
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		return false;
	}
}
