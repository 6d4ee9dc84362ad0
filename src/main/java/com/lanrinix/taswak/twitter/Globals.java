package com.lanrinix.taswak.twitter;

import android.content.Context;

public class Globals {

	public static final int MODE_CONNECT_FIRST_TIME = 0;
	public static final int MODE_RECONNECT = 1;

	private static TwitterHelper sTwitterHelper;

	/**
	 * One helper for the whole app, so the request token asked for in askOAuth is still there when
	 * the callback reaches handleOauthCallback.
	 */
	public static synchronized TwitterHelper getSharedTwitterHelper(Context context) {
		if (sTwitterHelper == null) {
			sTwitterHelper = new TwitterHelper(context);
		}
		return sTwitterHelper;
	}
}
