package com.lanrinix.taswak;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanrinix.taswak.chat.ChatObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Holds the application context, the one chat observer and the analytics trackers, and sets up
 * the image loader used by every screen.
 */
public class MainApplication extends Application {

	/**
	 * Static so it can be reached without an Activity. It is assigned in onCreate before anything
	 * else.
	 */
	public static Context context;
	/**
	 * Set to true by SettingsActivity when the language changes.
	 */
	public static boolean isSettingChanged;
	public static boolean CONNECTED;

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private ChatObserver mChatObserver = new ChatObserver();

	@Override
	public void onCreate() {
		// Set first: several classes read it when they load.
		context = this;
		super.onCreate();
		// The image loader must be initialised here, before any screen asks it for an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public ChatObserver getChatObserver() {
		return mChatObserver;
	}

	/**
	 * Synchronized so that callers asking at the same time share one tracker per name. Each name
	 * gets its tracker on first request and keeps it.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId))
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0"));
		return mTrackers.get(trackerId);
	}
}
