/*
 * Receives GCM broadcasts and names GCMIntentService, by full class name, as the service that
 * handles them.
 */
package com.lanrinix.taswak.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.lanrinix.taswak.gcm.GCMIntentService";
	}
}
