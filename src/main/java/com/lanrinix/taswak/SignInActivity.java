/*
 * Signs a user in by one of three routes: username and password, Facebook through SimpleFacebook,
 * or Twitter OAuth through twitter4j and a web view. Each route ends in an ApiProxy call that
 * takes this activity as its RequestInterface, so every server answer arrives in onRequestSuccess,
 * which parses a LoginResponse, stores the account and opens the phone or choose dialog. The
 * Twitter route is a chain of calls: connectTwitter gets a request token and opens
 * TwitterWebviewActivity, onActivityResult passes the verifier to onResultTwitter, and
 * onResultTwitter trades it for an access token. That token is saved to default shared preferences
 * and used by loadUserData, which fetches the profile and calls twitter. The fields mTwitter,
 * mRequestToken and at carry state between these steps, and the chain only works in this order.
 */
package com.lanrinix.taswak;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.twitter.TwitterHelper;
import com.lanrinix.taswak.twitter.TwitterPrivateConsts;
import com.lanrinix.taswak.twitter.TwitterWebviewActivity;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.LogUtil;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.AccountSettings;
import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SignInActivity extends BaseActivity implements View.OnClickListener,
		RequestInterface {

	private Button mSignin, mFacebook, mTwitterButton, mMailSignUp;
	private EditText mUsername, mPassword;
	/**
	 * Assigned in onResume, not onCreate, so onClick and onActivityResult depend on onResume
	 * having run first.
	 */
	private SimpleFacebook mSimpleFacebook;

	/** Twitter **/
	private Twitter mTwitter;
	/**
	 * Set on the background thread in connectTwitter and read in its onPostExecute; it stays null
	 * when the request fails.
	 */
	private RequestToken mRequestToken;
	private Uri mUri;
	private String accessToken, accessTokenSecret, screenName;
	/**
	 * Request code for the Twitter web view; onActivityResult hands every other code to Facebook.
	 */
	private int TWITTER_AUTH = 133;
	private TwitterHelper mTwitterHelper;
	/**
	 * Captured from the Facebook profile before the registration call, then read back in
	 * onRequestSuccess.
	 */
	private String mFacebookFullName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		mSignin = (Button) findViewById(R.id.btn_signin);
		mSignin.setOnClickListener(this);

		mFacebook = (Button) findViewById(R.id.btn_signin_facebook);
		mTwitterButton = (Button) findViewById(R.id.btn_signin_twitter);
		mUsername = (EditText) findViewById(R.id.et_signin_username);
		mPassword = (EditText) findViewById(R.id.et_signin_password);
		mMailSignUp = (Button) findViewById(R.id.btn_signin_signup_with_email);
		mMailSignUp.setOnClickListener(this);
		mFacebook.setOnClickListener(this);
		mTwitterButton.setOnClickListener(this);

	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		LoginResponse logResponse = new LoginResponse();
		Gson gson = new GsonBuilder().create();
		// Parsing json
		logResponse = gson.fromJson(response.toString(), LoginResponse.class);
		// A code of 1 is the only case treated as success; any other code shows the server's
		// description in a dialog.
		if (logResponse.getCode() == 1) {

			// For Facebook accounts the username the server returns is replaced by the full name
			// captured in onComplete before the account is saved.
			if (logResponse.getRegisteration_type() == CONSTANTS.REGISTRATION_FACEBOOK)
				logResponse.setUsername(mFacebookFullName);

			/** Save account info in preference */
			AppSetting.getInstance().setAccount(logResponse);
			// A null or empty phone opens the phone dialog; any other value opens the choose
			// dialog.
			if (TextUtils.isEmpty(logResponse.getPhone())) {
				Dialogs.showPhoneDialog(SignInActivity.this);
			} else
				Dialogs.showChooseDialog(this);
		} else {
			DialogHelper
					.showDialog(getSupportFragmentManager(),
							getString(R.string.login),
							logResponse.getDescription(),
							123);
		}

	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {

	}

	@Override
	public void onRequestFinish() {
		if (mProgressDialog != null)
			mProgressDialog.hide();
	}

	@Override
	public void onRequestStart() {
		mProgressDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == mSignin) {
			// The emptiness check uses the untrimmed text, so a field of only spaces passes it and
			// is then sent trimmed.
			if (TextUtils.isEmpty(mUsername.getText().toString())
					|| TextUtils.isEmpty(mPassword.getText().toString())) {
				DialogHelper
						.showDialog(getSupportFragmentManager(),
								getString(R.string.login),
								getString(R.string.empty_field),
								123);
				return;
			}
			RequestParams params = new RequestParams();
			String pass = EncryptionUtil.EncryptPass(mPassword.getText()
					.toString().trim());

			pass = pass.trim();
			LogUtil.debug("pass is set");
			// The GCM registration id is sent as the device token; GCMRegistrar returns an empty
			// string when the device is not registered yet.
			String gcmID = GCMRegistrar.getRegistrationId(this);

			params.put("username", mUsername.getText().toString().trim());
			params.put("password", pass);
			params.put("device_token", gcmID);
			params.put("registeration_type", "3");
			ApiProxy proxy = new ApiProxy(this);
			// The username and password are sent directly, with registration type "3", the same
			// type the email sign-up form uses.
			proxy.login("", mUsername.getText().toString().trim(), pass, gcmID,
					"3");

		} else if (mMailSignUp == v) {
			Intent i = new Intent(this, SignupActivity.class);
			startActivity(i);

		} else if (mFacebook == v) {
			// we do the facebook stuff here
			if (mSimpleFacebook.isLogin()) {
				// If Facebook is already logged in, the login step is skipped; otherwise onLogin
				// fetches the profile, so both branches reach onComplete.
				mSimpleFacebook.getProfile(onProfileListener);
			} else
				mSimpleFacebook.login(mOnLoginListener);
		} else if (mTwitterButton == v) {
			// start authentication and fetch twitter account info
			SharedPreferences twitterSettings = PreferenceManager
					.getDefaultSharedPreferences(this);

			accessToken = twitterSettings.getString("twitter_access_token",
					null);
			accessTokenSecret = twitterSettings.getString(
					"twitter_access_token_secret", null);

			// Twitter authorization starts only when both stored values are null; if either one is
			// present, the user goes straight to the phone or confirm dialog.
			if (accessToken == null && accessTokenSecret == null)
				connectTwitter();

			else {
				if (AppSetting.getInstance().getInt("confirmaiton", 0) == 0) {
					Dialogs.showPhoneDialog(this);
				} else
					Dialogs.showConfirmDialog(this);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The SimpleFacebook instance is fetched again for this activity on every resume.
		mSimpleFacebook = SimpleFacebook.getInstance(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TWITTER_AUTH) {
			onResultTwitter(requestCode, resultCode, data);
		} else
			mSimpleFacebook.onActivityResult(this, requestCode, resultCode,
					data);
	}

	private void onResultTwitter(int requestCode, int resultCode, Intent data) {
		// twitter here
		if (requestCode == TWITTER_AUTH && resultCode == RESULT_OK) {
			// The verifier comes back from TwitterWebviewActivity in the result extras under
			// "oauth_verifier".
			final String oauthVerifier = (String) data.getExtras().get(
					"oauth_verifier");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						// The exchange needs the same mTwitter instance that issued mRequestToken
						// in connectTwitter, because that instance holds the request token.
						at = mTwitter.getOAuthAccessToken(oauthVerifier);
					} catch (TwitterException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					mProgressDialog.hide();
					String token = at.getToken();
					String secret = at.getTokenSecret();

					PreferenceManager.getDefaultSharedPreferences(
							SignInActivity.this);

					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(SignInActivity.this)
							.edit();

					editor.putString("twitter_access_token", token);
					editor.putString("twitter_access_token_secret", secret);

					// commit writes to disk before it returns, so loadAccessToken inside
					// loadUserData reads the new token.
					editor.commit();
					loadUserData();

				}
			}.execute();
		}
	}

	/** Twitter start from here */
	AccessToken at = null;

	/**
	 * Fetches the account settings asynchronously; the twitter4j listener stores the screen name
	 * and then calls loadUserData.
	 */
	private void loadScreenName() {
		AsyncTwitter twitter = getAsyncTwitter();
		twitter.addListener(new TwitterAdapter() {
			@Override
			public void gotAccountSettings(AccountSettings settings) {
				super.gotAccountSettings(settings);

				screenName = settings.getScreenName();
				loadUserData();
			}

		});
		twitter.getAccountSettings();
	}

	/**
	 * This method loads user's data and will mail it to our server
	 */
	private void loadUserData() {
		// A new synchronous client is built from the consumer keys and the token saved in
		// preferences; showUser also needs the field at to have been set by onResultTwitter.
		TwitterFactory factory = new TwitterFactory();
		final Twitter twitter = factory.getInstance();
		twitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY,
				TwitterPrivateConsts.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(loadAccessToken());

		new AsyncTask<Void, Void, Void>() {

			User user = null;

			@Override
			protected Void doInBackground(Void... params) {

				try {
					user = twitter.showUser(at.getUserId());

				} catch (TwitterException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// user stays null when showUser throws, and then no registration request is sent.
				if (user != null)
					twitter("", "", user.getScreenName(), user.getName(),
							user.getProfileImageURL());

			}

		}.execute();
	}

	/**
	 * This method mails twitter's data to the server
	 * 
	 * @param mail
	 *            shhould we send twitter's email
	 * @param password
	 *            twitter's password
	 * @param username
	 *            twitter's username
	 * @param name
	 *            twitter's full name
	 */
	private void twitter(String mail, String password, String username,
			String name, String profileImage) {
		// A login email is built from the screen name plus a fixed domain, with EncryptPass() and
		// type "2"; the profile image URL is passed as the last argument.
		ApiProxy proxy = new ApiProxy(this);
		proxy.registration("twitter_login", username + "@twitter-fake.com",
				com.lanrinix.taswak.api.EncryptionUtil.EncryptPass(),
				username, name, "2", GCMRegistrar.getRegistrationId(this),
				profileImage);

	}

	private void connectTwitter() {
		SharedPreferences twitterSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		accessToken = twitterSettings.getString("twitter_access_token", null);
		accessTokenSecret = twitterSettings.getString(
				"twitter_access_token_secret", null);

		// The preferences are read again here, and the request runs unless both the token and the
		// secret are stored.
		if (!(accessToken != null && accessTokenSecret != null)) {
			// A new instance is made on each attempt; onResultTwitter later uses this same
			// instance to exchange the verifier.
			mTwitter = new TwitterFactory().getInstance();
			mRequestToken = null;
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					mProgressDialog.hide();

					// When no request token was obtained, the progress dialog is just hidden and
					// no web view opens.
					if (mRequestToken != null) {
						Intent twitterIntent = new Intent(SignInActivity.this,
								TwitterWebviewActivity.class);
						twitterIntent.putExtra("URL",
								mRequestToken.getAuthenticationURL());
						startActivityForResult(twitterIntent, TWITTER_AUTH);
						overridePendingTransition(R.anim.slide_in_bottom,
								R.anim.slide_out_top);
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mProgressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) {

					// The callback URL comes from a string resource and is passed with the request
					// token call, which runs off the main thread.
					mTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY,
							TwitterPrivateConsts.CONSUMER_SECRET);
					String callback = getResources().getString(
							R.string.twitter_callback);

					try {
						mRequestToken = mTwitter.getOAuthRequestToken(callback);
					} catch (TwitterException e) {
						e.printStackTrace();
					}

					return null;
				}
			}.execute();
		}
	}

	/**
	 * 
	 * @param mail
	 *            should we send mail
	 * @param password
	 *            facebook password, leave it empty
	 * @param username
	 *            facebook ID
	 * @param name
	 *            facebook full name
	 */
	private void facebook(String mail, String password, String username,
			String name) {
		// The Facebook ID is passed both as the username and as the last argument, with type "1";
		// the password argument is not used, and EncryptPass() is called with no input.
		ApiProxy proxy = new ApiProxy(this);
		proxy.registration("facebook_login", mail,
				com.lanrinix.taswak.api.EncryptionUtil.EncryptPass(),
				username, name, "1", GCMRegistrar.getRegistrationId(this),
				username);
	}

	/**
	 * This is facebook listener here
	 */

	OnProfileListener onProfileListener = new OnProfileListener() {

		@Override
		public void onFail(String reason) {
			showMessage(reason.toString());
		}

		@Override
		public void onException(Throwable throwable) {
			showMessage(throwable.getMessage());

		}

		@Override
		public void onThinking() {
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		@Override
		public void onComplete(Profile profile) {
			mProgressDialog.hide();
			String name = profile.getName();
			String mail = profile.getEmail();
			// When the profile has no email, one is made from the last name plus a fixed domain.
			if (!TextUtils.isEmpty(mail))
				mail = profile.getEmail();
			else
				mail = profile.getLastName() + "@facebook-user.com";

			LogUtil.debug("name : " + name);
			// Stored before the request starts so that onRequestSuccess can use it when the
			// response arrives.
			mFacebookFullName = profile.getName();
			facebook(mail, "", profile.getId(), profile.getName());
		}
	};

	/**
	 * Shows the text in a dialog titled with the app name, then hides the progress dialog if it is
	 * showing.
	 */
	private void showMessage(String txt) {
		DialogHelper.showDialog(getSupportFragmentManager(),
				getString(R.string.app_name), txt,
				123);
		if (mProgressDialog.isShowing() && mProgressDialog != null)
			mProgressDialog.hide();
	}

	private OnLoginListener mOnLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {

			showMessage(reason);
			LogUtil.debug("Failed to login");
		}

		@Override
		public void onException(Throwable throwable) {
			showMessage(throwable.getMessage());
			LogUtil.debug("Bad thing happened", throwable.getMessage());
		}

		@Override
		public void onThinking() {
			LogUtil.debug("Thinking...");
		}

		@Override
		public void onLogin() {
			LogUtil.debug("You are logged in");
			// After a new login, the profile is fetched, which joins the path used when Facebook
			// is already logged in.
			mSimpleFacebook.getProfile(onProfileListener);

		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			// A declined permission is only logged and the progress dialog hidden; no message is
			// shown to the user.
			LogUtil.debug(String.format("You didn't accept %s permissions",
					type.name()));
			if (mProgressDialog.isShowing() && mProgressDialog != null)
				mProgressDialog.hide();
		}
	};

	/**
	 * Also overwrites the accessToken and accessTokenSecret fields with the values in preferences,
	 * which are null when nothing is stored.
	 */
	private AccessToken loadAccessToken() {
		SharedPreferences twitterSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		accessToken = twitterSettings.getString("twitter_access_token", null);
		accessTokenSecret = twitterSettings.getString(
				"twitter_access_token_secret", null);
		return new AccessToken(accessToken, accessTokenSecret);
	}

	/**
	 * Builds a new asynchronous client on each call, using the consumer keys and the stored access
	 * token.
	 */
	public AsyncTwitter getAsyncTwitter() {
		AsyncTwitterFactory factory = new AsyncTwitterFactory();
		AsyncTwitter asyncTwitter = factory.getInstance();
		asyncTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY,
				TwitterPrivateConsts.CONSUMER_SECRET);
		asyncTwitter.setOAuthAccessToken(loadAccessToken());
		return asyncTwitter;
	}

}
