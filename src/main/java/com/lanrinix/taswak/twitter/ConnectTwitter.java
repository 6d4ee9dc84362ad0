/*
 * Runs Twitter sign-in off the UI thread and then registers the connected account with the app's
 * server. The task shows a progress dialog. In the background it either starts the OAuth request
 * or handles the callback URI, depending on the mode passed to execute. Back on the UI thread it
 * checks the shared helper's connection; if connected, it fetches the account settings for the
 * screen name, then the user's details, and registers through ApiProxy with itself as the
 * RequestInterface. The server's reply decides which follow-up dialog appears.
 */
package com.lanrinix.taswak.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.MyCustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.AccountSettings;
import twitter4j.AsyncTwitter;
import twitter4j.TwitterAdapter;
import twitter4j.User;

public class ConnectTwitter extends AsyncTask <Integer, Void,Void > implements RequestInterface {

	private SherlockFragmentActivity context;
	private Uri mUri;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled by the account-settings callback and read by loadUserData, so the user lookup must
	 * follow that callback.
	 */
	String screenName = "";
	RequestInterface requestInterface;

	public ConnectTwitter(SherlockFragmentActivity context, Uri uri, RequestInterface requestInterface) {
		super();
		this.context = context;
		this.mUri = uri;
		this.requestInterface = requestInterface;
		mProgressDialog = new MyCustomProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.show();
	}
	@Override
	protected Void doInBackground(Integer... mode) {
		// execute needs at least one argument; a mode matching neither constant does no background
		// work, but the connection check still runs afterwards.
		if(mode[0] == Globals.MODE_CONNECT_FIRST_TIME) {
			Globals.getSharedTwitterHelper(context).askOAuth(context);
		} else if(mode[0] == Globals.MODE_RECONNECT){
			Globals.getSharedTwitterHelper(context).handleOauthCallback(mUri);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread once the OAuth step returns.
		checkConnected();
	}

	private void checkConnected() {
		Log.w("", "checkConnected");
		if(Globals.getSharedTwitterHelper(context).isConnected()) {
			Log.w("", "checkConnected IS connected");
			TwitterHelper mTwitterHelper = new TwitterHelper(context);
			AsyncTwitter asyncTwitter =  mTwitterHelper.getAsyncTwitter();
			asyncTwitter.addListener(new TwitterAdapter(){
				@Override
				public void gotAccountSettings(AccountSettings settings) {
					super.gotAccountSettings(settings);
					ConnectTwitter.this.screenName = settings.getScreenName();
					loadUserData();
				}
			});
			asyncTwitter.getAccountSettings();
		} else
			mProgressDialog.dismiss();
	}
	
	private void loadUserData(){
		TwitterHelper mTwitterHelper = new TwitterHelper(context);
		final AsyncTwitter asyncTwitter =  mTwitterHelper.getAsyncTwitter();
		asyncTwitter.addListener(new TwitterAdapter(){
			@Override
			public void gotUserDetail(User user) {
				super.gotUserDetail(user);
				// registerAccount ignores its mail and password parameters, so these empty strings
				// have no effect.
				registerAccount("","", screenName, user.getName(),user.getProfileImageURL());
			}
		});
		try
		{
			asyncTwitter.showUser(screenName);
		}
		catch (IllegalStateException e)
		{
			// If showUser throws, the error is only printed and no registration request is sent.
			e.printStackTrace();
		}
	}
	
	// Twitter accounts have no e-mail, so a placeholder address is built from the screen name
	private void registerAccount (String mail,String password,String username,String name ,String profileImage){
		ApiProxy apiProxy=new ApiProxy(ConnectTwitter.this);
			// For the screen name "alice" the address becomes "alice@twitter-fake.com"; the
			// current GCM registration id goes along with it.
			apiProxy.registration("twitter_login" ,username+"@twitter-fake.com", EncryptionUtil.EncryptPass(), username, name, "2", GCMRegistrar.getRegistrationId(context), profileImage);
	}

	@Override
	public void onRequestFinish() {
		// Hidden rather than dismissed, so onRequestStart can show the same dialog again.
		mProgressDialog.hide();
	}

	@Override
	public void onRequestStart() {
		// Skips show when the dialog is already up from onPreExecute.
		if(!mProgressDialog.isShowing())
		mProgressDialog.show();
	}

	@Override
	public void onRequestSuccess(JSONObject json, String tag) {
			
			Gson gson = new GsonBuilder().create();
			LoginResponse accountResponse = gson.fromJson(json.toString(), LoginResponse.class);
			// Code 1 is handled as a successful login; any other code shows the server's
			// description in a dialog.
			if (accountResponse.getCode() == 1)
			{
				AppSetting.getInstance().setAccount(accountResponse);
				mProgressDialog.hide();
				if (TextUtils.isEmpty(accountResponse.getPhone()))
				{
					// With no phone on the account, the "confirmaiton" setting chooses the next
					// step: 0, the default when it is absent, asks for a phone number, and any
					// other value shows the confirmation dialog.
					if (AppSetting.getInstance().getInt(
							"confirmaiton", 0) == 0)
					{
						Dialogs.showPhoneDialog(context);
					} else
					{
						Dialogs.showConfirmDialog(context);
					}
				} else
				{
					// An account that already has a phone goes straight to the choose dialog.
					Dialogs.showChooseDialog(context);
				}
			}
			else
			{
				DialogHelper.showDialog(
						context.getSupportFragmentManager(),
						context.getString(R.string.login),
						accountResponse.getDescription(), 12312);
			}
	}

	/**
	 * Array replies are not used by this flow.
	 */
	@Override
	public void onRequestSuccess(JSONArray json, String tag) {
		
	}

	@Override
	public Activity onConnectionFailure() {
		// Gives ApiProxy the activity to use when the connection fails.
		return context;
	}

}
