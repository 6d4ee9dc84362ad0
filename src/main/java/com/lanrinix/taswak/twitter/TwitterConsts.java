/*
 * Names shared by the Twitter OAuth code: preferences file, callback URL, intent extra keys and
 * stored access-token preference keys.
 */
package com.lanrinix.taswak.twitter;

public class TwitterConsts {

	static String	PREFERENCE_NAME	= "twitter_oauth";
	static final String	CALLBACK_URL	= "oauth://taswak";
	static final String	IEXTRA_OAUTH_VERIFIER	= "oauth_verifier";
	static final String	IEXTRA_OAUTH_TOKEN		= "oauth_token";
	static final String	IEXTRA_AUTH_URL			= "auth_url";
	public static final String	PREF_KEY_TOKEN	= "twitter_access_token";
	public static final String	PREF_KEY_SECRET	= "twitter_access_token_secret";
}
