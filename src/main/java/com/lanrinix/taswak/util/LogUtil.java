package com.lanrinix.taswak.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "Taswak";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
