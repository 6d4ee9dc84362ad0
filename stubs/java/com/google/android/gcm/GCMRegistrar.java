// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm). GCM is shut down and not
// rebuilt: register makes a registration id on the device and hands it to the app the way the GCM
// service did, as a REGISTRATION broadcast to the app's GCMBroadcastReceiver.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Unlike the library, an app update does not clear the stored id.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).commit();
	}

	public static void register(Context context, String... senderIds) {
		// senderIds are ignored, and every call makes a new id.
		send(context, "registration_id", "local-" + UUID.randomUUID());
	}

	public static void unregister(Context context) {
		send(context, "unregistered", context.getPackageName());
	}

	private static void send(Context context, String key, String value) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(key, value);
		context.sendBroadcast(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}
}
