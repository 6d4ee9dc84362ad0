/*
 * Connects the app to a socket.io chat server over TLS and turns incoming chat events into stored
 * inbox rows, saved messages and a system notification. connect() captures the application context
 * and MainApplication, builds an SSLContext from a bundled keystore, installs it on the default
 * AsyncHttpClient and starts the connection. mConnectCallback then stores the client in mClient,
 * requests pending messages and installs the JSON, error and exception callbacks. The emit helpers
 * send nothing until mClient is set, so connect() must run first; every payload goes out as a JSON
 * array holding one JSON string.
 */
package com.lanrinix.taswak.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.ExceptionCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.lanrinix.taswak.ChatActivity;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.chat.ChatBean;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one process-wide socket.io connection plus the application and its context captured at
 * connect time; all state is static.
 */
public class ChatUtil {

	/***************************** Static Server *****************************/

	static MainApplication mApp;

	/**
	 * Set only by mConnectCallback after a successful connect; until then it is null, which the
	 * emit methods check before sending.
	 */
	static SocketIOClient mClient;

	/**
	 * Application context, not the Activity, so holding it statically does not keep that Activity
	 * alive.
	 */
	static Context ctx;

	private static String serverURL = "";

	/***************************** Connection and Init *****************************/

	public static void connect(Activity ctx) {
		// The server address comes from a string resource, so the endpoint is changed there rather
		// than in code.
		serverURL = ctx.getString(R.string.chat_url);
		ChatUtil.ctx = ctx.getApplicationContext();
		mApp = (MainApplication) ctx.getApplication();
		try {
			// The same raw keystore file is loaded twice with the same password resource: once as
			// the key store for client keys, once as the trust store for server certificates.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(ctx.getResources().openRawResource(R.raw.mytruststore),
					ctx.getString(R.string.store_pass).toCharArray());
			kmf.init(ks, ctx.getString(R.string.store_pass).toCharArray());

			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());

			ts.load(ctx.getResources().openRawResource(R.raw.mytruststore),
					ctx.getString(R.string.store_pass).toCharArray());

			// The trust managers from this store decide which server certificates the connection
			// accepts.
			tmf.init(ts);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			// The TLS settings go on the shared default AsyncHttpClient, so they apply to every
			// request made through that client, not only the chat socket.
			AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware()
					.setSSLContext(sslContext);
			AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware()
					.setTrustManagers(tmf.getTrustManagers());
			final SocketIORequest req = new SocketIORequest(serverURL);
			// Connecting is asynchronous: this returns at once and the outcome arrives in
			// mConnectCallback.
			SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), req,
					mConnectCallback);

		} catch (KeyStoreException e) {
			// Every setup failure is only printed; no connection is attempted and mClient keeps
			// its previous value.
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless a client exists and reports itself connected, so a call before
	 * connecting is silently dropped.
	 */
	static void getPendingMessages() {
		if (mClient != null && mClient.isConnected()) {
			mClient.emit("get_pending_msgs", getJsonArray(getPendingObject()));
		}
	}

	/**
	 * Builds {"fromuserid": id} from the stored account, where the id is 0 if no account was
	 * saved.
	 */
	private static JSONObject getPendingObject() {
		JSONObject request = new JSONObject();
		try {
			request.put("fromuserid", AppSetting.getInstance().getAccount()
					.getAccount_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Wraps the object's JSON text as the single string element of an array, for example
	 * ["{\"fromuserid\":5}"], which is the shape passed to emit here.
	 */
	private static JSONArray getJsonArray(JSONObject payload) {
		JSONArray array = new JSONArray();
		array.put(payload.toString());
		return array;
	}

	/**
	 * Emits only when a client exists, without checking isConnected, and sends the same fromuserid
	 * payload as the pending request.
	 */
	public static void logOutChat() {
		if (mClient != null) {
			mClient.emit("logout", getJsonArray(getPendingObject()));
		}
	}

	private static JSONObject getLogOutObject() {
		final JSONObject request = new JSONObject();
		try {
			request.put("userid", AppSetting.getInstance().getAccount()
					.getAccount_id());
		} catch (Exception e) {
		}
		return request;
	}

	private static JSONObject getSendObject(String message, int userId,
			String date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		JSONObject chatMessage = new JSONObject();
		try {
			chatMessage.put("touserid", userId);
			chatMessage.put("message", message);
			chatMessage.put("fromuserid", 36);
			chatMessage.put("string", date);
			chatMessage.put("date", df.format(new Date()));
			chatMessage.put("name", "my name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatMessage;
	}

	/**
	 * Runs once per connect attempt; on failure it prints the exception and returns, leaving
	 * mClient and the callbacks untouched.
	 */
	static ConnectCallback mConnectCallback = new ConnectCallback() {
		@Override
		public void onConnectCompleted(Exception ex, final SocketIOClient client) {
			if (ex != null) {
				ex.printStackTrace();
				return;
			}
			LogUtil.debug("ChatUtil : Connected!");

			mClient = client;
			// Pending messages are requested only after mClient is assigned, because
			// getPendingMessages reads mClient.
			getPendingMessages();
			client.setErrorCallback(new ErrorCallback() {
				@Override
				public void onError(String error) {
					// On a reported error the client is told to reconnect before the error is
					// logged.
					mClient.reconnect();
					LogUtil.debug("Error in chatUtil : " + error.toString());
				}
			});
			client.setJSONCallback(new JSONCallback() {
				@Override
				public void onJSON(JSONObject json, Acknowledge acknowledge) {
					Gson gson = new GsonBuilder().create();
					ChatBean bean = gson.fromJson(json.toString(),
							ChatBean.class);

					// Uses the application context of the Activity passed to connect(), which
					// outlives that Activity.
					DataBaseHelper helper = DataBaseHelper.getInstance(ctx);

					// Only the types get_pending_msgs and get_chat_msg, compared ignoring case,
					// are stored and notified; any other type is dropped.
					if (bean.getType().equalsIgnoreCase("get_pending_msgs")
							|| bean.getType().equalsIgnoreCase("get_chat_msg")) {
						int accountID = bean.getData().getSuid();
						String accountName = bean.getData().getName();
						UsersInbox inbox = new UsersInbox(accountID, bean
								.getData().getMessage(), bean.getData()
								.getDate(), bean.getData().getMessage(),
								accountName, "");

						MainApplication.CONNECTED = true;

						// If the sender already has an inbox row, that row is kept with its unread
						// count raised by one and its last message replaced, for example a count
						// of 2 becomes 3; otherwise the new inbox built above is saved.
						UsersInbox storedInbox = helper
								.getUserInboxByID(bean.getData().getSuid());
						if (storedInbox != null) {
							storedInbox.setMessageUnread(storedInbox
									.getMessageUnread() + 1);
							storedInbox.setLastMessage(inbox.getLastMessage());
							inbox = storedInbox;
						}
						// The sender id is copied onto the bean before saveChat, so the saved chat
						// carries it.
						bean.setAccountID(accountID);
						helper.saveInbox(inbox);
						helper.saveChat(bean);

						// Only after both saves are the notification shown and the app's chat
						// observers triggered.
						generateNotification(ctx, bean.getData().getMessage());
						mApp.getChatObserver().triggerObservers();

					}

				}
			});
			client.setErrorCallback(new ErrorCallback() {

				@Override
				public void onError(String error) {
					Log.d("onError", error);
				}
			});
			client.setExceptionCallback(new ExceptionCallback() {

				@Override
				public void onException(Exception exception) {
					Log.d("onError", "" + exception.toString());
				}
			});
		}

	};

	/**
	 * Returns the connected client, or null before the first successful connect.
	 */
	public static SocketIOClient getInstance() {
		return mClient;
	}

	/***************************** Notification Section *****************************/

	static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping opens ChatActivity, and CLEAR_TOP with SINGLE_TOP reuses an existing instance on
		// top instead of stacking a new one.
		Intent notificationIntent = new Intent(context, ChatActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				notificationIntent, 0);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
		// always carries this intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification;
		// Below API 11 Notification.Builder does not exist, so the older constructor is used
		// (setLatestEventInfo is gone from the current SDK; contentIntent is set below).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(icon, "", when);
		} else {
			notification = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentText(message).build();

		}

		notification.contentIntent = contentIntent;
		// Auto-cancel dismisses the notification when it is tapped, and the default notification
		// sound plays on arrival.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Posting every message with id 0 replaces the previous chat notification instead of
		// adding one per message.
		notificationManager.notify(0, notification);

	}

}
