/*
 * Runs the login screen, which offers Twitter, Facebook, email sign-up, sign-in and skip. The
 * Twitter, Facebook and sign-up buttons first require acceptance of a privacy page; that
 * acceptance is stored as "privacy" in AppSetting, and mPrivacyResult records which button started
 * the flow. Twitter login runs the OAuth steps. A request token is fetched in the background, a
 * webview activity returns a verifier through onActivityResult, and the access token is saved to
 * default SharedPreferences. The user profile is then loaded and sent to ApiProxy.registration.
 * Facebook login goes through SimpleFacebook, fetches the profile and registers it the same way.
 * The RequestInterface callbacks handle the server reply: they save the account and open the phone
 * or choose dialog.
 */
package com.lanrinix.taswak;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.gcm.ServerUtilities;
import com.lanrinix.taswak.twitter.TwitterHelper;
import com.lanrinix.taswak.twitter.TwitterPrivateConsts;
import com.lanrinix.taswak.twitter.TwitterWebviewActivity;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.LoginAnimation;
import com.lanrinix.taswak.util.Utils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class MainLoginActivity extends BaseActivity implements View.OnClickListener ,RequestInterface{

	/** Declaration of Variables **/
	private Button mSignIn, mSignUp, mSkip, mFacebookLogin, mTwitterLogin;
	/**
	 * mExit comes from the "exit" intent extra; when it is true, disagreeing with the privacy page
	 * closes this activity instead of only the dialog.
	 */
	private boolean mExit,showProgress=false;
	/**
	 * 1 means Facebook, 2 means Twitter and 3 means sign-up. It is set before the privacy dialog
	 * opens, so the dialog's agree button can resume the flow the user chose.
	 */
	private int mPrivacyResult;
	private Uri mUri;
	/**
	 * Filled on a background thread by connectTwitter and read in its onPostExecute to build the
	 * authentication URL; null means the fetch failed.
	 */
	private RequestToken mRequestToken;
	/**
	 * The same instance must be used for getOAuthRequestToken and the later getOAuthAccessToken,
	 * because twitter4j keeps the request token inside the instance.
	 */
	private Twitter mTwitter;
	/**
	 * This request code separates the Twitter webview result from the results that SimpleFacebook
	 * must handle in onActivityResult.
	 */
	private int TWITTER_AUTH = 133;
	/**
	 * Written on a background thread in onResultTwitter and read afterwards on the UI thread;
	 * loadUserData also takes the Twitter user id from it.
	 */
	AccessToken at = null;
	private TwitterHelper mTwitterHelper;
	private String accessTokenSecret;
	private String accessToken;
	/**
	 * Saved when the Facebook profile arrives, then copied into the login response when the server
	 * reports a Facebook registration.
	 */
	private String mFacebookFullName;
	private GoogleApiClient mGoogleApiClient;
	private SimpleFacebook mSimpleFacebook;
	/**
	 * A successful login continues to the profile fetch in onProfileListener. Failures go through
	 * showMessage, which also hides the progress dialog.
	 */
	private OnLoginListener mOnLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason)
		{
			showMessage(reason);
			LogUtil.debug("Failed to login");
		}

		@Override
		public void onException(Throwable throwable)
		{
			showMessage(throwable.getMessage());
			LogUtil.debug("Bad thing happened", throwable.getMessage());
		}

		@Override
		public void onThinking()
		{
			// show progress bar or something to the user while login is
			// happening
			mProgressDialog.show();
			LogUtil.debug("Thinking...");
		}

		@Override
		public void onLogin()
		{
			LogUtil.debug("You are logged in");

			mSimpleFacebook.getProfile(MainLoginActivity.this.onProfileListener);
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type)
		{
			LogUtil.debug(String.format("You didn't accept %s permissions", type.name()));
			// Only this path hides the dialog directly, because no profile fetch follows it.
			mProgressDialog.hide();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_login);
		Utils.printHashKey(getApplicationContext());
		// GCM registration starts on every creation of this screen, subject to the checks in
		// registerGCM.
		registerGCM();

		mTwitterLogin = (Button) findViewById(R.id.btn_twitter);
		mTwitterLogin.setOnClickListener(this);

		mFacebookLogin = (Button) findViewById(R.id.btn_facebook);
		mFacebookLogin.setOnClickListener(this);

		mSignUp = (Button) findViewById(R.id.btn_mail_signup);
		mSignIn = (Button) findViewById(R.id.btn_signin);
		mSkip = (Button) findViewById(R.id.btn_skip);

		mSignUp.setOnClickListener(this);
		mSignIn.setOnClickListener(this);
		mSkip.setOnClickListener(this);
		LoginAnimation.startAnimation(this, this);
		mExit = getIntent().getBooleanExtra("exit", false);
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// The SimpleFacebook instance is fetched on each resume, so facebook() and
		// onActivityResult use the instance bound to this activity.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code is passed to SimpleFacebook so it can finish its login.
		if (requestCode == TWITTER_AUTH)
		{
			onResultTwitter(requestCode, resultCode, data);
		}else{
			mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		}

	}
	/**
	 * Builds the page address by joining the privacy_terms_url resource with pageUrl, for example
	 * "privacy.php?lang=ar". Agree resumes the flow chosen by mPrivacyResult; disagree only
	 * dismisses the dialog, unless mExit is set.
	 */
	public void showPrivacyDialog(String dialogTitle,String pageUrl){
		
		
		final Dialog dialog = new Dialog(this,R.style.CustomDialogAnimationTheme);
	    dialog.setContentView(R.layout.privacy_dialogs);
	    TextView tv_title=(TextView)dialog.findViewById(R.id.tv_dialog_title);
	    tv_title.setText(dialogTitle);
	    WebView webView=(WebView)dialog.findViewById(R.id.wv_terms);
	    LogUtil.debug(getString(R.string.privacy_terms_url)+pageUrl);
	    webView.loadUrl(getString(R.string.privacy_terms_url)+pageUrl);
		Button agree =(Button) dialog.findViewById(R.id.btn_agree);
		Button disagree =(Button) dialog.findViewById(R.id.btn_disagree);
		agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(mPrivacyResult==1){
						facebook();
						}
				else if(mPrivacyResult==2){
					twitter();
					}
				else if(mPrivacyResult==3){
					 	Intent intent = new Intent(MainLoginActivity.this, SignupActivity.class);
				         startActivity(intent);
				         overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
					}
				// Storing 1 here makes onClick skip the dialog on later taps, whichever flow was
				// accepted.
				AppSetting.getInstance().setInt("privacy", 1);
				dialog.dismiss();
			}
		});
		disagree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mExit)
				{
					finish();
				}
				dialog.dismiss();
				
			}
		});
			    
		dialog.show();
		
	
	}

	@Override
	public void onClick(View v)
	{
		// Any nonzero stored value counts as accepted; the default of 0 means the dialog has not
		// been agreed to yet.
		int privacySetting=AppSetting.getInstance().getInt("privacy", 0);
		
		boolean privacy=false;
		
		if(privacySetting!=0){
			privacy=true;
		}
		if (v == mTwitterLogin)
		{
			mPrivacyResult=2;//for twitter callback to handle request
			if(!privacy){
				// The language defaults to "ar" when no appLang is set, which gives the page
				// "privacy.php?lang=ar".
				String lang=AppSetting.getInstance().getString("appLang", "ar");
				showPrivacyDialog(getString(R.string.privacy), "privacy.php?lang="+lang);
				return;
				}
			 twitter();
		}
		else if (v == mFacebookLogin)
		{
			mPrivacyResult=1;//for facebook callback to handle request
			if(!privacy){
				String lang=AppSetting.getInstance().getString("appLang", "ar");
				showPrivacyDialog(getString(R.string.privacy), "privacy.php?lang="+lang);
				return;
				}
			
				facebook();
				}
		else if (v == mSkip)
		{
			// Skip stores an empty LoginResponse as the account before opening the choose dialog.
			AppSetting.getInstance().setAccount(new LoginResponse());
			Dialogs.showChooseDialog(this);
		}
		else if (v == mSignIn)
		{
			// Sign-in does not go through the privacy check.
			Intent intent = new Intent(MainLoginActivity.this, SignInActivity.class);
			startActivity(intent);
		}
		else if (v == mSignUp)
		{
			mPrivacyResult=3;//for signup request which open activity
			if(!privacy){
				String lang=AppSetting.getInstance().getString("appLang", "ar");
				showPrivacyDialog(getString(R.string.privacy), "privacy.php?lang="+lang);
				return;
				}
					Intent intent = new Intent(MainLoginActivity.this, SignupActivity.class);
			         startActivity(intent);
			         overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			}
	}

	/**
	 * When SimpleFacebook already reports a login, the login step is skipped and the profile is
	 * fetched directly.
	 */
	private void facebook()
	{
		showProgress = true;
		if (mSimpleFacebook.isLogin()){
			mSimpleFacebook.getProfile(onProfileListener);
		}else{
			mSimpleFacebook.login(mOnLoginListener);
		}
	}
	/**
	 * If either saved token is present, the user is treated as already connected: the phone dialog
	 * opens when "confirmaiton" is 0, and the confirm dialog opens otherwise. OAuth starts only
	 * when both tokens are missing.
	 */
	private void twitter(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = settings.getString("twitter_access_token", null);
		accessTokenSecret = settings.getString("twitter_access_token_secret", null);

		if (accessToken != null || accessTokenSecret != null)
		{
			if (AppSetting.getInstance().getInt("confirmaiton", 0) == 0)
			{
				Dialogs.showPhoneDialog(this);
				return;
			}
			else
			{
				Dialogs.showConfirmDialog(this);
			}
		}
		else
		{
			connectTwitter();
		}
	}
	private void onResultTwitter(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK continues; a cancelled webview leaves the screen unchanged.
		if (requestCode == TWITTER_AUTH && resultCode == RESULT_OK)
		{
			final String oauthVerifier = (String) data.getExtras().get("oauth_verifier");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					// The dialog cannot be cancelled while the token exchange runs, so the user
					// cannot start a second flow.
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				};

				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						/* Access Token */
						at = mTwitter.getOAuthAccessToken(oauthVerifier);
					}
					catch (TwitterException e)
					{
						// On failure, at keeps its earlier value, which is null unless an earlier
						// exchange succeeded; onPostExecute reports an error when it is null.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
					mProgressDialog.hide();
					if (at == null)
					{
						showMessage(getString(R.string.error_try_again));
						return;
					}
					String theToken = at.getToken();
					String theTokenSecret = at.getTokenSecret();
					PreferenceManager.getDefaultSharedPreferences(MainLoginActivity.this);
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainLoginActivity.this).edit();
					editor.putString("twitter_access_token", theToken);
					editor.putString("twitter_access_token_secret", theTokenSecret);
					// commit writes synchronously, so loadAccessToken in loadUserData reads the
					// new values straight away.
					editor.commit();
					loadUserData();
				}
			}.execute();
		}
	}
	/**
	 * Builds a fresh Twitter client from the consumer keys and the saved token, fetches the user
	 * by at's id off the UI thread, and then registers that user.
	 */
	private void loadUserData()
	{
		TwitterFactory factory = new TwitterFactory();
		 final Twitter twitter = factory.getInstance();
		twitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY, TwitterPrivateConsts.CONSUMER_SECRET);

		twitter.setOAuthAccessToken(loadAccessToken());

		new AsyncTask<Void, Void, Void>() {
			User user = null;

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					user = twitter.showUser(at.getUserId());
				}
				catch (TwitterException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				if (user != null)
				{
					// twitterRequest does not use the two empty strings passed here.
					twitterRequest("", "", user.getScreenName(), user.getName(), user.getProfileImageURL());
				}
				else
				{
					showMessage(getString(R.string.error_try_again));
				}
				
			}
		}.execute();
	}
	private void _loadUserData()
	{
		AsyncTwitterFactory factory = new AsyncTwitterFactory();
		AsyncTwitter asyncTwitter = factory.getInstance();
		asyncTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY, TwitterPrivateConsts.CONSUMER_SECRET);
		asyncTwitter.setOAuthAccessToken(loadAccessToken());
		asyncTwitter.addListener(new TwitterAdapter() {

			@Override
			public void gotUserDetail(User user)
			{
				super.gotUserDetail(user);

				twitterRequest("", "", user.getScreenName(), user.getName(), user.getProfileImageURL());
			}
		});
		asyncTwitter.showUser(at.getUserId());
	}
	/**
	 * The email is made from the screen name, so "abc" becomes "abc@twitter-fake.com". The value
	 * "2" is the type sent for Twitter, and the current GCM registration id goes with the request.
	 */
	private void twitterRequest(String mail, String password, String username,String name,String profileImage)
	{
		new ApiProxy(this).registration("twitter_login",username + "@twitter-fake.com", EncryptionUtil.EncryptPass(), username, name, "2",
				GCMRegistrar.getRegistrationId(this), profileImage);
	}
	private void connectTwitter()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = settings.getString("twitter_access_token", null);
		accessTokenSecret = settings.getString("twitter_access_token_secret", null);
		// The saved tokens are checked again, so OAuth runs only when at least one of them is
		// missing.
		if (accessToken == null || accessTokenSecret == null)
		{
			mTwitter = new TwitterFactory().getInstance();
			// Cleared so that a failed fetch leaves null, and onPostExecute then opens no webview.
			mRequestToken = null;

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
					mProgressDialog.hide();
					// No error is shown here when the token is null, because doInBackground has
					// already shown one.
					if (mRequestToken != null)
					{
						Intent i = new Intent(MainLoginActivity.this, TwitterWebviewActivity.class);
						i.putExtra("URL", mRequestToken.getAuthenticationURL());
						startActivityForResult(i, TWITTER_AUTH);
						overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
					}
				}

				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					mProgressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params)
				{
					mTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY, TwitterPrivateConsts.CONSUMER_SECRET);
					// The callback address comes from the twitter_callback resource; the webview
					// activity uses it to return the verifier.
					String callbackURL = getResources().getString(R.string.twitter_callback);
					try
					{
						mRequestToken = mTwitter.getOAuthRequestToken(callbackURL);
					}
					catch (TwitterException e)
					{
						// showMessage touches views, so it is posted to the UI thread from this
						// background method.
						runOnUiThread(new Runnable() {
							public void run()
							{
								showMessage(getString(R.string.error_try_again));
							}
						});
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}
	OnProfileListener onProfileListener = new OnProfileListener() {
		
		@Override
		public void onFail(String reason)
		{
			LogUtil.d("facebook", "OnFail ::1 "+reason);
			showMessage(reason.toString());
		}
		
		@Override
		public void onException(Throwable throwable)
		{
			LogUtil.d("facebook", "OnFail :2: "+throwable.getStackTrace());
			LogUtil.d("facebook", "OnFail :2: "+throwable.getMessage());
			showMessage(getString(R.string.error_try_again));
		}
		
		@Override
		public void onThinking()
		{
			// show progress bar or something to the user while fetching profile
			mProgressDialog.show();
		}
		
		@Override
		public void onComplete(Profile profile)
		{
			LogUtil.d("facebook", "onComplete ::1 ");
			mProgressDialog.hide();
			String name=profile.getName();
			// When Facebook gives no email, the last name forms one, so "Smith" becomes
			// "Smith@facebook-user.com".
			String mail=TextUtils.isEmpty(profile.getEmail())?profile.getLastName()+"@facebook-user.com":profile.getEmail();
			LogUtil.debug("name : "+name);
			mFacebookFullName=profile.getName();
			// The Facebook profile id is sent as the username.
			facebookRequest(mail,"",profile.getId(),profile.getName());
			LogUtil.d("facebook", "onComplete ::2  DONE");
		}
	};
	private void facebookRequest(String mail, String password, String username,String name)
	{
		// The value "1" is the type sent for Facebook; the profile id is also passed as the eighth
		// argument, and an empty string is passed last.
		new ApiProxy(this).registration("facebook_login", mail, EncryptionUtil.EncryptPass(), username, name, "1",
				GCMRegistrar.getRegistrationId(this), username,"");
	}
	/**
	 * Empty text shows no dialog, but the progress dialog is still hidden, so every error path can
	 * end here.
	 */
	private void showMessage(String txt){
		if (!TextUtils.isEmpty(txt))
		{
			DialogHelper.showDialog(getSupportFragmentManager(), getString(R.string.app_name), txt, 123);
		}
		mProgressDialog.hide();
	}
	
	
	AsyncTask<Void, Void, Void> mRegisterTask;
	private void tweet(String txt) {
		TwitterListener listener = new TwitterAdapter() {
	        @Override
	        public void updatedStatus(twitter4j.Status status) {
	        	mTwitterLogin.post(new Runnable() {
	                public void run() {
	                    Toast.makeText(getApplicationContext(),
	                            "Successfully updated the status to [" + status.getText() + "].", Toast.LENGTH_SHORT).show();
	                }
	            });
	        }

	        @Override
	        public void onException(TwitterException te, TwitterMethod method) {
	            te.printStackTrace();
	        }
	    };

	    AsyncTwitter asyncTwitter = mTwitterHelper.getAsyncTwitter();
	    asyncTwitter.addListener(listener);
	    StatusUpdate status = new StatusUpdate(txt);
	   
		
	    asyncTwitter.updateStatus(status);
	}
	@Override
	public void onRequestFinish()
	{
		// The null check covers a request that finishes when no progress dialog exists.
		if(mProgressDialog!=null){
			mProgressDialog.hide();
		}
	}
	@Override
	public void onRequestStart()
	{
		mProgressDialog.show();
	}
	/**
	 * Parses the reply as a LoginResponse; any code other than 1 shows the server's description.
	 * On success, a Facebook account gets the full name as its username and the account is saved.
	 * The phone dialog opens when the phone is empty, and the choose dialog opens otherwise.
	 */
	@Override
	public void onRequestSuccess(JSONObject response, String tag)
	{
		LoginResponse loginResponse = new LoginResponse();
		Gson gson = new GsonBuilder().create();
		// The parsed object replaces the instance created above.
		loginResponse = gson.fromJson(response.toString(), LoginResponse.class);
		if (loginResponse.getCode() != 1)
		{
			DialogHelper.showDialog(getSupportFragmentManager(), getString(R.string.login), loginResponse.getDescription(), 12312);
		}
		else
		{
			if(loginResponse.getRegisteration_type()==CONSTANTS.REGISTRATION_FACEBOOK){
				loginResponse.setUsername(mFacebookFullName);
			}
			AppSetting.getInstance().setAccount(loginResponse);
			if(TextUtils.isEmpty(loginResponse.getPhone())){
				Dialogs.showPhoneDialog(this);
			}else{
				Dialogs.showChooseDialog(this);
			}
		}
	}
	@Override
	public void onRequestSuccess(JSONArray response, String tag)
	{
		
	}
	/**
	 * Registration runs only with a network connection and when "isFirstTime" is "0"; an unset
	 * value also counts as "0".
	 */
	private void registerGCM(){
		if(Utils.checkInternetConnection(this)){
			if("0".equals(AppSetting.getInstance().getString("isFirstTime", "0"))){
				register();
			}
		}
	}
	/**
	 * An empty registration id starts registration with GCM. When GCM already has an id but the
	 * server has not recorded it, ServerUtilities.register runs on a background task instead.
	 */
	private void register()
	{
		final String regId = GCMRegistrar.getRegistrationId(this);
		LogUtil.debug("gcm", regId);
		if (regId.equals(""))
		{
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		else
		{
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this))
			{
				// Skips registration.
			}
			else
			{
				// Try to register again, but not in the UI thread.
				final MainLoginActivity activity = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params)
					{
						// Register on our server
						ServerUtilities.register(activity, regId, "1");
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						// The field is cleared once the task ends, so it is non-null only while a
						// server registration is running.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}
	/**
	 * Reads both saved token values into the fields and wraps them in an AccessToken for the
	 * Twitter clients.
	 */
	private AccessToken loadAccessToken()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = settings.getString("twitter_access_token", null);
		accessTokenSecret = settings.getString("twitter_access_token_secret", null);
		return new AccessToken(accessToken, accessTokenSecret);
	}
	public AsyncTwitter getAsyncTwitter()
	{
		AsyncTwitterFactory factory = new AsyncTwitterFactory();
		AsyncTwitter asyncTwitter = factory.getInstance();
		asyncTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY, TwitterPrivateConsts.CONSUMER_SECRET);
		asyncTwitter.setOAuthAccessToken(loadAccessToken());
		return asyncTwitter;
	}
}
