package com.beltenex.allergy.twitter;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.CustomDialog;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.Trace;

/**
 * Lets the user edit a prefilled status text and post it to Twitter. onCreate reads the text from
 * the intent and builds a TwitterApp; with an access token it shows the post form at once,
 * otherwise it starts authorization. The login listener then shows the form on success or closes
 * the activity on error or cancel. Save checks the text and runs PostTweetTask, which posts off
 * the UI thread, reports the result in a toast through runOnUiThread and closes the activity.
 */
public class TwitterActivity extends WABaseActionBarActivity {

	private TwitterApp	mTwitter;
	private String		data;
	private TwitterActivity		mActivity;

	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED
	}

	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN
	}

	final static String	CONSUMER_KEY	= "YOUR_TWITTER_CONSUMER_KEY";
	final static String	CALLBACK_URL	= "allergy://masteractivity";
	final static String	CONSUMER_SECRET	= "YOUR_TWITTER_CONSUMER_SECRET";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		// StrictMode exists only from API level 9; permitting everything keeps disk or network
		// calls made on the UI thread from being flagged or stopped.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Prefills the tweet box in custom_post.
		data = getIntent().getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_INTENT_EMBEDDED_STATUS");

		mTwitter = new TwitterApp(this, CONSUMER_KEY, CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);

		// With a token the form shows right away; otherwise authorize starts login, and the
		// listener decides what follows.
		if (mTwitter.hasAccessToken()) {
			custom_post();
		} else {
			mTwitter.authorize();
		}

	}

	/**
	 * onError shows the login-failed toast, logs the message, calls resetAccessToken and closes;
	 * onComplete shows the form; onCancel closes with no toast.
	 */
	private TwitterApp.TwDialogListener	mTwLoginDialogListener	= new TwitterApp.TwDialogListener() {
															@Override
															public void onError(
																	String value) {
																postAsToast(
																		FROM.TWITTER_LOGIN,
																		MESSAGE.FAILED);
																Trace.e(
																		"TWITTER",
																		value);
																mTwitter.resetAccessToken();
																finish();
															}

															@Override
															public void onComplete(String value) {
																custom_post();
															}

															@Override
															public void onCancel(
																	boolean cancelled) {
																finish();
															}
														};

	/**
	 * Swaps in the post layout, fills the box with the intent text and wires the two buttons.
	 */
	private void custom_post() {
		setContentView(R.layout.twitter_custompost);
		final Button savebtn = (Button) findViewById(R.id.save_button);
		Button cancelbtn = (Button) findViewById(R.id.cancel_button);
		final EditText revieew = (EditText) findViewById(R.id.revieew);
		revieew.setText(data);

		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the trimmed text but posts it untrimmed: "  hi  " passes with trimmed
				// length 2 and is sent with its spaces.
				if (!revieew.getText().toString().trim().equals("")) {
					// Trimmed length must be under 140, so 139 characters pass and 140 show the
					// toast below.
					if (revieew.getText().toString().trim().length() < 140) {
						// Without an access token the click does nothing.
						if (mTwitter.hasAccessToken()) {
							// From API level 11, execute runs tasks one at a time, so the task is
							// sent to the thread pool to run in parallel.
							if (Build.VERSION.SDK_INT >= 11) {
								PostTweetTask ptk = new PostTweetTask(
										revieew.getText().toString());
								ptk.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
							} else {
								new PostTweetTask(revieew.getText().toString())
										.execute(new Void[0]);
							}
						}
					} else {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(
								mActivity,
								"Your Tweet must be less than 140 characters...",
								0).show();
					}
				} else {
					Toast.makeText(mActivity,
							"Please enter some text to tweet...",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Maps a source and outcome to a toast posted with runOnUiThread, so it can be called from
	 * doInBackground; pairs with no case, such as any CANCELLED or a login DUPLICATE, show
	 * nothing.
	 */
	private void postAsToast(FROM from, MESSAGE message) {
		switch (from) {
		case TWITTER_POST:
			switch (message) {
			case SUCCESS:
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, "Posted Successfully",
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			case DUPLICATE:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity,
								"Posting Failed because of duplicate message...",
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			case FAILED:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, "Posting Failed",
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			}
			break;
		case TWITTER_LOGIN:
			switch (message) {
			case SUCCESS:
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, "Login Successful",
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			case FAILED:
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, "Login Failed",
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			}
			break;
		}
	}

	/**
	 * Posts the text on a background thread, shows a progress dialog while it runs and closes the
	 * activity when done.
	 */
	class PostTweetTask extends AsyncTask<Void, Void, Void> {
		CustomDialog		_customDialog;
		String postData = "";
		int		flag	= 0;

		public PostTweetTask(String postData) {
			this.postData = postData;
		}

		@Override
		protected void onPreExecute() {
			// Replaces mTwitter with a new TwitterApp on the UI thread; setListener is not called
			// on this instance.
			mTwitter = new TwitterApp(TwitterActivity.this, CONSUMER_KEY,
					CONSUMER_SECRET);
			_customDialog = new CustomDialog(mActivity);
			_customDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without a token nothing is posted and no toast is shown.
			if (mTwitter.hasAccessToken()) {
				try {
					mTwitter.updateStatus(postData);
					postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
				} catch (Exception e) {
					// Errors whose message contains "duplicate" get the duplicate toast; any other
					// failure, including one with no message, gets the failed toast.
					String msg = e.getMessage();
					if (msg != null && msg.contains("duplicate")) {
						postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
						flag = 1;
					} else {
						postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
					}
					e.printStackTrace();
				}
			} else {
				flag = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the dialog if it was made, then closes the activity whatever the outcome.
			if (_customDialog != null)
				_customDialog.dismiss();

			finish();
		}
	}

}
