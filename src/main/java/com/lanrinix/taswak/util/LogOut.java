/*
 * Logs the signed-in account out in two stages: logout sends a logout request for the stored
 * account id, and the server's reply is shown in a dialog whose positive button does the local
 * sign-out. That button resets the account to guest, clears the user tables, ends the chat,
 * Facebook and Twitter sessions and returns to the login screen. The static context and progress
 * dialog are shared by the three static listeners, so logout must run first, since every callback
 * reads the activity it stored.
 */
package com.lanrinix.taswak.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.MainLoginActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.RequestResponse;
import com.lanrinix.taswak.twitter.TwitterHelper;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogOut {

	/**
	 * Activity from the latest logout call; every listener below reads it, so a later call also
	 * repoints the callbacks of an earlier request.
	 */
	static SherlockFragmentActivity context;

	/**
	 * Created in onRequestStart and dismissed in onRequestFinish; it stays null until the first
	 * request starts.
	 */
	static ProgressDialog mProgressDialog;

	public static void logout(SherlockFragmentActivity activity) {

		context = activity;

		RequestParams requestParams = new RequestParams();
		requestParams.put("account_id", "" + AppSetting.getInstance().getAccount().getAccount_id());

		ApiProxy apiProxy = new ApiProxy(requestInterface);

		// The id is sent as a string; requestInterface, handed to the proxy above, supplies the
		// start, finish, reply and connection-failure callbacks.
		apiProxy.logOut("logout", "" + AppSetting.getInstance().getAccount().getAccount_id());
	}

	static RequestInterface requestInterface = new RequestInterface() {

		@Override
		public void onRequestSuccess(JSONObject response, String tag) {
			Gson gson = new GsonBuilder().create();
			// The reply's description is shown whatever its code, and the positive button always
			// runs the local sign-out, so local state is cleared even when the server reports an
			// error.
			RequestResponse requestResponse = gson.fromJson(response.toString(), RequestResponse.class);
			DialogHelper.showDialog(context.getSupportFragmentManager(), context.getString(R.string.logout_title),
					requestResponse.getDescription(), alertButtonsClickListener, 123);
		}

		@Override
		public void onRequestSuccess(JSONArray response, String tag) {
		}

		@Override
		public void onRequestStart() {
			mProgressDialog = MyCustomProgressDialog.getInstance(context);
			mProgressDialog.setCancelable(false);
			// A dialog shown on a finishing activity has no window to attach to, so showing it is
			// skipped then.
			if (!context.isFinishing())
				mProgressDialog.show();

		}

		@Override
		public void onRequestFinish() {
			// Guards the case where onRequestFinish runs without onRequestStart having created the
			// dialog.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}

		@Override
		public Activity onConnectionFailure() {
			return context;
		}
	};

	static AlertButtonsClickListener alertButtonsClickListener = new AlertButtonsClickListener() {

		@Override
		public void onPositiveButtonClick(int dialogueIdentifier) {
			LogUtil.debug("onPositiveButtonClick");
			// The chat logout names the account by its id, so it goes before the account is reset.
			ChatUtil.logOutChat();
			// Account status goes to guest, isFirstTime to "0" and the stored account to an empty
			// LoginResponse.
			AppSetting.getInstance().setInt("account_status", CONSTANTS.ACCOUNT_STATUS_GUEST);
			AppSetting.getInstance().setString("isFirstTime", "0");
			AppSetting.getInstance().setAccount(new LoginResponse());

			SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(context);
			DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
			dataBaseHelper.clearUserTables();

			// With a Facebook session helper, navigation waits for logoutListener.onLogout; its
			// onFail and onException do nothing, so a failed Facebook logout leaves the current
			// screen open. Without a helper the login screen opens at once.
			if (mSimpleFacebook != null) {
				mSimpleFacebook.logout(logoutListener);
			} else {
				Intent intent = new Intent(context, MainLoginActivity.class);
				// CLEAR_TOP closes any activities above an existing MainLoginActivity in the task,
				// and finish removes the current screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				context.finish();
			}
			// Twitter is disconnected right after the Facebook logout is started, without waiting
			// for it to finish.
			final TwitterHelper helper = new TwitterHelper(context);
			helper.disconnectTwitter();
		}

		@Override
		public void onNegativeButtonClick(int dialogueIdentifier) {

		}
	};

	/**
	 * Completes the Facebook branch of the positive button with the same navigation as its else
	 * branch.
	 */
	static OnLogoutListener logoutListener = new OnLogoutListener() {

		@Override
		public void onLogout() {
			Intent intent = new Intent(context, MainLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			context.finish();
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}
	};

}
