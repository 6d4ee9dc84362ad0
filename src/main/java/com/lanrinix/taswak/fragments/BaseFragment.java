/*
 * Base class for the app's fragments. It keeps the host activity as mParent and as a
 * FragmentCallBack for switching fragments. On create it sends a screen view named after the
 * concrete subclass, and it reports start and stop to Google Analytics. On every resume without an
 * internet connection it shows a warning dialog.
 */
package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.FragmentCallBack;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

public class BaseFragment extends SherlockFragment {

	/**
	 * Null when the host activity does not implement FragmentCallBack; the failed cast is only
	 * logged.
	 */
	protected FragmentCallBack fragmentCallBack;
	protected Activity mParent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParent = activity;
		try {
			fragmentCallBack = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			LogUtil.debug(activity.toString()
					+ " must implemenet MyListFragment.OnItemSelectedListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!Utils.checkInternetConnection(getActivity())){
			Dialogs.showDialog(getActivity(), R.drawable.internet);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is non-null here because onAttach runs before onCreate.
		startGoogleAnalytic();
	}
	
	private void startGoogleAnalytic(){
		Activity activity = getActivity();
		// The application class must be MainApplication, or this cast throws.
		MainApplication application = (MainApplication) activity.getApplication();
		Tracker tracker = application.getTracker(
				MainApplication.TrackerName.APP_TRACKER);
		// Uses the subclass's full class name, so each fragment is reported as its own screen.
		tracker.setScreenName(this.getClass().getName());
	    tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public Activity onConnectionFailure() {
		return getActivity();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		 GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
}
