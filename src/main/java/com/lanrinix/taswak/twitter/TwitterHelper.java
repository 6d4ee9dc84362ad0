package com.lanrinix.taswak.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter OAuth for the app. The tokens live in the default preferences under PREF_KEY_TOKEN and
 * PREF_KEY_SECRET, the same keys the login screens read.
 */
public class TwitterHelper {

	private SharedPreferences mPrefs;
	private Twitter mTwitter;

	public TwitterHelper(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public AsyncTwitter getAsyncTwitter() {
		AsyncTwitter asyncTwitter = new AsyncTwitterFactory().getInstance();
		asyncTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY,
				TwitterPrivateConsts.CONSUMER_SECRET);
		asyncTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(
				TwitterConsts.PREF_KEY_TOKEN, null), mPrefs.getString(
				TwitterConsts.PREF_KEY_SECRET, null)));
		return asyncTwitter;
	}

	public boolean isConnected() {
		return mPrefs.getString(TwitterConsts.PREF_KEY_TOKEN, null) != null;
	}

	public void disconnectTwitter() {
		mPrefs.edit().remove(TwitterConsts.PREF_KEY_TOKEN).remove(TwitterConsts.PREF_KEY_SECRET)
				.commit();
	}

	/**
	 * Runs off the UI thread: gets a request token and opens Twitter's sign-in page, which comes
	 * back to CALLBACK_URL.
	 */
	public void askOAuth(Context context) {
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(TwitterPrivateConsts.CONSUMER_KEY,
				TwitterPrivateConsts.CONSUMER_SECRET);
		try {
			String url = mTwitter.getOAuthRequestToken(TwitterConsts.CALLBACK_URL)
					.getAuthenticationURL();
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs off the UI thread: trades the callback's oauth_verifier for the access token and
	 * stores it.
	 */
	public void handleOauthCallback(Uri uri) {
		try {
			AccessToken accessToken = mTwitter.getOAuthAccessToken(uri
					.getQueryParameter(TwitterConsts.IEXTRA_OAUTH_VERIFIER));
			mPrefs.edit().putString(TwitterConsts.PREF_KEY_TOKEN, accessToken.getToken())
					.putString(TwitterConsts.PREF_KEY_SECRET, accessToken.getTokenSecret()).commit();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
}
