package com.beltenex.allergy.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts status updates through twitter4j with the access token stored in this app's Twitter
 * preferences. The sign-in is a plain stand-in for the Twitter sign-in page: authorize()
 * contacts no service, stores a local token and reports completion to the listener. Status
 * updates go to the REST base URL, moved to the local server when ApiConstants points there.
 */
public class TwitterApp {

	private static final String TAG = "TwitterApp";
	private static final String PREFERENCES = "twitter_preferences";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";
	private static final String REST_BASE_URL = "https://api.twitter.com/1.1/";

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
		mTwitter = new TwitterFactory(new ConfigurationBuilder()
				.setRestBaseURL(ApiConstants.localUrl(REST_BASE_URL)).build()).getInstance();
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
	 * Stand-in sign-in: stores a local token and tells the listener, if one is set, that sign-in
	 * completed.
	 */
	public void authorize() {
		Trace.d(TAG, "Twitter sign-in stand-in: storing a local token");
		mPreferences.edit().putString(KEY_ACCESS_TOKEN, "1-standin").putString(KEY_ACCESS_TOKEN_SECRET, "standin").commit();
		mTwitter.setOAuthAccessToken(getAccessToken());
		if (mListener != null) {
			mListener.onComplete("");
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
