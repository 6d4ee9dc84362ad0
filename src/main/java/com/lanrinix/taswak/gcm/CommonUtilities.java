package com.lanrinix.taswak.gcm;

import android.content.Context;
import android.content.Intent;

import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;

/**
 * Helper class used to communicate with the demo server.
 */
public final class CommonUtilities {

	/**
	 * Read once at class load, so MainApplication.context must already be set before this class is
	 * first touched.
	 */
	public static final String SERVER_URL =  MainApplication.context.getString(R.string.gcm_url) +"add_device";

	// Google project id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GcmClient";

	/**
	 * Receivers must register for this exact action string to get messages sent by displayMessage.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "msg";
	
	public static final String EXTRA_TITLE = "contentTitle";
	
	public static final String EXTRA_ID = "id";
	
	public static final String EXTRA_TYPE = "type";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message,
			String type, String id) {
		// The title extra is never set here, only message, type and id.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_ID, id);
		context.sendBroadcast(intent);
	}
}
