// Stand-in for sromku's simple-facebook 2.x (com.sromku.simple.fb.SimpleFacebook). Facebook sign-in is not
// rebuilt: login signs in the stand-in's single local account (see Profile.local) on this device.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

	private static SimpleFacebook mInstance;
	private final Context mContext;

	private SimpleFacebook(Context context) {
		mContext = context.getApplicationContext();
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (mInstance == null)
			mInstance = new SimpleFacebook(activity);
		return mInstance;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("com.sromku.simple.fb", Context.MODE_PRIVATE);
	}

	public boolean isLogin() {
		return prefs().getBoolean("login", false);
	}

	public void login(OnLoginListener listener) {
		prefs().edit().putBoolean("login", true).commit();
		listener.onLogin();
	}

	public void getProfile(OnProfileListener listener) {
		if (isLogin())
			listener.onComplete(Profile.local(mContext));
		else
			listener.onFail("not logged in");
	}

	public void logout(OnLogoutListener listener) {
		prefs().edit().putBoolean("login", false).commit();
		listener.onLogout();
	}

	/**
	 * This stub does nothing here; the library hands the result to the Facebook session to finish
	 * a login.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
