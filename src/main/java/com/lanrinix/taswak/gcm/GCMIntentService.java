/*
 * Receives push messages and registration events from GCM and turns each message into a system
 * notification. Registration forwards the new id to the app server, and the other lifecycle
 * callbacks only log. For a message, generateNotification reads the payload extras and picks the
 * chat screen when the "dataType" extra is "chat", or the main screen otherwise. It copies the
 * routing extras onto that launch intent and posts a notification that opens it.
 */
package com.lanrinix.taswak.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.lanrinix.taswak.ChatActivity;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.R;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "dev_push";

	public GCMIntentService() {
		// The base class receives the sender id used for registration.
		super(CommonUtilities.SENDER_ID);

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId, "1");
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message. Extras: " + intent.getExtras());
		generateNotification(context, intent);
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	public final static String EXTRA_MESSAGE = "msg";
	public final static String EXTRA_TITLE = "contentTitle";
	public final static String EXTRA_ID = "id";
	public final static String EXTRA_TYPE = "type";

	/**
	 * Payload key whose value picks the screen to open. Only "chat" is checked, and a missing key
	 * reads as an empty string.
	 */
	public final static String EXTRA_PUSH_TYPE = "dataType";
	/**
	 * These names serve both as keys read from the push payload and as keys written to the launch
	 * intent, so each value passes through under the same name.
	 */
	public final static String DATA_TYPE_NEWAPP = "newapp";
	public final static String DATA_TYPE_OPENURL = "openurl";
	public final static String DATA_TYPE_OPENIMAGE = "openimage";
	public final static String DATA_TYPE_ACTION_URL = "action_url";
	public final static String DATA_TYPE_COM_URL = "com_url";

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	@SuppressLint("NewApi")
	private static void generateNotification(Context context, Intent pIntent) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		// With no intent or no extras there is nothing to show, so no notification is posted.
		if (pIntent == null) {
			return;
		}
		if (pIntent.getExtras() == null) {
			return;
		}

		Bundle extras = pIntent.getExtras();
		if (extras == null) {
			return;
		}

		String newAppString = extras.getString(DATA_TYPE_NEWAPP);
		String openUrlString = extras.getString(DATA_TYPE_OPENURL);
		String openImageString = extras.getString(DATA_TYPE_OPENIMAGE);
		String actionUrlString = extras.getString(DATA_TYPE_ACTION_URL);

		String contentTitle = extras.getString(EXTRA_TITLE);
		String message = extras.getString(EXTRA_MESSAGE);
		String messageType = extras.getString(EXTRA_TYPE);
		String id = extras.getString(EXTRA_ID);
		String type = "";
		if (extras.containsKey(EXTRA_PUSH_TYPE))
			type = extras.getString(EXTRA_PUSH_TYPE);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		   
		        Intent notificationIntent = null;
		    
		        // Chat launches get the whole payload copied. Both targets then get the same named
		        // fields below, with absent ones carried as null.
		        if(type.equalsIgnoreCase("chat")){
		         notificationIntent = new Intent(context, ChatActivity.class);
		         notificationIntent.putExtras(extras);
		        }
		        else 
		         notificationIntent = new Intent(context, MainActivity.class);   
		        
		        notificationIntent.putExtra(DATA_TYPE_NEWAPP,newAppString);
		        notificationIntent.putExtra(DATA_TYPE_OPENURL,openUrlString);
		        notificationIntent.putExtra(DATA_TYPE_OPENIMAGE,openImageString);
		        notificationIntent.putExtra(DATA_TYPE_ACTION_URL,actionUrlString);
		        notificationIntent.putExtra(DATA_TYPE_COM_URL,extras.getString(DATA_TYPE_COM_URL));
		        notificationIntent.putExtra(EXTRA_TYPE,messageType);
		        notificationIntent.putExtra(EXTRA_ID,id);
		        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
		        // instead of stacking a new one; NEW_TASK as it starts from outside an activity.
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);
		        
		     // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code and
		     // target, so the newest message's extras reach the activity.
		     PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				int androidVersion = Build.VERSION.SDK_INT;

				Notification notification;

				// Before Honeycomb the builder API is absent, so the old constructor is used
				// (setLatestEventInfo is gone from the current SDK; contentIntent is set below).
				if (androidVersion < Build.VERSION_CODES.HONEYCOMB) {

					notification = new Notification(icon, "", when);
				} else {
					// Here the title is the app name rather than the "contentTitle" extra, and the
					// body is the "msg" extra.
					notification = new Notification.Builder(context)
							.setContentTitle(context.getString(R.string.app_name))
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentText(message).build();
				}

				notification.contentIntent = contentIntent;
				// Tapping dismisses the notification, and it plays the default notification sound.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.sound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				// Every notification uses id 0, so a new message replaces the one still showing
				// instead of adding another.
				notificationManager.notify(0, notification);

	}

}
