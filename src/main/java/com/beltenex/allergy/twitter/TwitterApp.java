package com.beltenex.allergy.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.beltenex.allergylib.util.Trace;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Posts status updates through twitter4j with the access token stored in this app's Twitter
 * preferences. Sign-in is not offered: authorize() contacts no service and reports an error to
 * the listener, so no token is stored by the app itself.
 */
public class TwitterApp {

	private static final String TAG = "TwitterApp";
	private static final String PREFERENCES = "twitter_preferences";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";

	private final Twitter mTwitter;
	private final SharedPreferences mPreferences;
	private TwDialogListener mListener;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);

		void onCancel(boolean cancelled);
	}

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		mPreferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		AccessToken token = getAccessToken();
		if (token != null) {
			mTwitter.setOAuthAccessToken(token);
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return getAccessToken() != null;
	}

	public void resetAccessToken() {
		mPreferences.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_ACCESS_TOKEN_SECRET).commit();
	}

	/**
	 * Reports that sign-in is unavailable; a listener that is not set is not told anything.
	 */
	public void authorize() {
		Trace.d(TAG, "Twitter sign-in is not available");
		if (mListener != null) {
			mListener.onError("Twitter sign-in is not available");
		}
	}

	public void updateStatus(String status) throws TwitterException {
		mTwitter.updateStatus(status);
	}

	private AccessToken getAccessToken() {
		String token = mPreferences.getString(KEY_ACCESS_TOKEN, null);
		String secret = mPreferences.getString(KEY_ACCESS_TOKEN_SECRET, null);
		if (token == null || secret == null) {
			return null;
		}
		return new AccessToken(token, secret);
	}
}
