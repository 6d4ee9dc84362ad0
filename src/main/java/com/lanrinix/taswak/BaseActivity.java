package com.lanrinix.taswak;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrinix.taswak.util.MyCustomProgressDialog;

/**
 * Base of the app's Sherlock activities: gives them a progress dialog and the activity used for
 * connection failure messages.
 */
public class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Set in onCreate, so showProgressDialog and stopProgressDialog must not be called before
	 * super.onCreate has run.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = MyCustomProgressDialog.getInstance(this);
	}

	public Activity onConnectionFailure() {
		return this;
	}

	// The progress dialog of FragmentCallBack, for the hosts that implement it.
	public void showProgressDialog(boolean cancelable) {
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/**
	 * Cancelable by default. Pass false to keep the dialog up until stopProgressDialog.
	 */
	public void showProgressDialog() {
		showProgressDialog(true);
	}

	public void stopProgressDialog() {
		mProgressDialog.dismiss();
	}
}
