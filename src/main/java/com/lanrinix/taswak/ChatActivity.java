/*
 * Runs a socket.io chat screen in one of two modes, chosen from the intent: a single conversation
 * (ChatFragment) when the "id" extra equals FROM_POST, otherwise an inbox list
 * (ChatUsersListFragment). onStart reuses ChatUtil's client if it is connected, or opens a new
 * one, over TLS built from a bundled keystore when the URL is https. Once connected it requests
 * pending messages, polls the peer's state on a background thread and asks for the peer's avatar.
 * Incoming JSON events are dispatched by their "type" field to update the title, the shown
 * fragment and the inbox and chat tables. The fields toId, toName, type, mStatus and mChatAvatar
 * carry conversation state between these callbacks.
 */
package com.lanrinix.taswak;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.chat.Chat;
import com.lanrinix.taswak.chat.ChatAvatarBean;
import com.lanrinix.taswak.chat.ChatAvatarsBean;
import com.lanrinix.taswak.chat.ChatBean;
import com.lanrinix.taswak.chat.ChatFragment;
import com.lanrinix.taswak.chat.ChatInterface;
import com.lanrinix.taswak.chat.ChatStatusResponse;
import com.lanrinix.taswak.chat.ChatUsersListFragment;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.ChatUtil;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.LogUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ChatActivity extends BaseActivity implements ChatInterface {

	private static final String TAG = "socket";
	/**
	 * Filled from R.string.chat_url in onCreate; an "https" prefix makes connect() install a TLS
	 * context first.
	 */
	private String serverURL = "";
	/**
	 * Holds either ChatUtil's shared client or the one passed to connectCallback. Every emit
	 * checks that it is non-null and connected, so outgoing events are dropped while offline.
	 */
	SocketIOClient mClient;
	/**
	 * Compared with the intent's "id" extra and stored in type; it marks single-conversation mode.
	 */
	private static final int FROM_POST = 11;
	/**
	 * Latest "get_avatar" reply, null until the first one arrives. Its URL is copied onto every
	 * later incoming message and inbox row.
	 */
	private ChatAvatarBean mChatAvatar;

	private MainApplication mApp;

	/**
	 * Both fragments are created in onCreate whatever the mode. "get_avatars" replies always go to
	 * mChatUsers.
	 */
	private ChatFragment chatFragment;
	private ChatUsersListFragment mChatUsers;
	private DataBaseHelper mDataBaseHelper;
	/**
	 * Set from the intent (0 if the extra is missing) or from a fragment's "toId" argument. In
	 * inbox mode it is also set from the sender of each incoming message.
	 */
	private int toId;
	private String toName;
	/**
	 * Starts as the intent's "id" extra and becomes FROM_POST once any ChatFragment is shown;
	 * nothing sets it back.
	 */
	private int type;
	/**
	 * Last state from a "user_state" event. It is kept even when no conversation is shown, so
	 * changeSubTitle() can restore it; null before the first event.
	 */
	private String mStatus;
	/**
	 * Only one poller is meant to run: refreshStatus interrupts the previous thread before
	 * starting another.
	 */
	private Thread mStatusThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MainApplication) getApplication();

		serverURL = getString(R.string.chat_url);
		setContentView(R.layout.menu_frame);
		// The title stays like this until connectCallback reports a result. If TLS setup in
		// connect() throws, no connection is attempted and the title never changes.
		getSupportActionBar().setTitle(R.string.chat_connecting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDataBaseHelper = DataBaseHelper.getInstance(this);
		chatFragment = new ChatFragment();
		mChatUsers = new ChatUsersListFragment();
		toId = getIntent().getIntExtra("toId", 0);
		toName = getIntent().getStringExtra("toName");
		type = getIntent().getIntExtra("id", 0);
		// The avatar request that changeFragment makes here is skipped, because mClient is still
		// null; the poller it starts emits nothing until a connection exists.
		if (type == FROM_POST) {
			Bundle bundle = new Bundle();
			bundle.putInt("toId", toId);
			bundle.putString("toName", toName);
			chatFragment.setArguments(bundle);
			changeFragment(chatFragment, "chat");

		} else {
			// The inbox list receives every intent extra unchanged.
			Bundle bundle = getIntent().getExtras();
			mChatUsers.setArguments(bundle);
			changeFragment(mChatUsers, "users");

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called after the fragment is chosen, so a reused client can request the avatar for the
		// right toId; onStop disconnects, so each return to the screen connects again.
		connect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The poll loop ends only on interrupt, so without this it would outlive the activity.
		if (mStatusThread != null)
			mStatusThread.interrupt();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects whichever client is in use, which may be ChatUtil's shared one, then passes
		// this activity to ChatUtil.connect.
		if (mClient != null)
			mClient.disconnect();
		ChatUtil.connect(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		// The Up arrow enabled in onCreate simply finishes the activity.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}

	@SuppressWarnings("deprecation")
	private void connect() {
		// A shared client from ChatUtil, if present and connected, is reused and only given this
		// activity's callbacks.
		mClient = ChatUtil.getInstance();
		if (mClient == null || !mClient.isConnected()) {
			try {
				// The same raw keystore, opened with the store_pass string, is loaded twice: once
				// for the key manager and once as the trust store. The resulting SSLContext and
				// trust managers are set on AsyncHttpClient's default instance, which the connect
				// call below uses.
				if (serverURL.startsWith("https")) {

					KeyManagerFactory kmf = KeyManagerFactory
							.getInstance("X509");
					KeyStore ks = KeyStore.getInstance(KeyStore
							.getDefaultType());

					ks.load(getResources().openRawResource(R.raw.mytruststore),
							getString(R.string.store_pass).toCharArray());
					kmf.init(ks, getString(R.string.store_pass).toCharArray());

					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory
									.getDefaultAlgorithm());

					KeyStore ts = KeyStore.getInstance(KeyStore
							.getDefaultType());
					ts.load(getResources().openRawResource(R.raw.mytruststore),
							getString(R.string.store_pass).toCharArray());
					tmf.init(ts);

					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(kmf.getKeyManagers(),
							tmf.getTrustManagers(), null);

					AsyncHttpClient
							.getDefaultInstance()
							.getSSLSocketMiddleware()
							.setSSLContext(sslContext);

					AsyncHttpClient.getDefaultInstance()
							.getSSLSocketMiddleware()
							.setTrustManagers(tmf.getTrustManagers());

				}

				// The connection is asynchronous and its result goes to connectCallback. Each
				// exception caught below is only printed, so no connection starts.
				SocketIORequest req = new SocketIORequest(serverURL);
				SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(),
						req, connectCallback);
			} catch (KeyStoreException e) {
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

		} else {
			// On a reused client only the JSON and error callbacks are replaced. The disconnect
			// and string callbacks are left as they were, and pending messages are not requested
			// on this path.
			mClient.setJSONCallback(jsonCallBack);
			mClient.setErrorCallback(new ErrorCallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void onError(String error) {
					LogUtil.debug("Error in chatActivity : " + error.toString());

				}
			});
			getAvatar();

		}
	}

	private void refreshStatus() {
		// Polls the peer's state every 2.5 s until the thread is interrupted: each call to
		// refreshStatus stops the loop before it, and onDestroy stops the last one.
		if (mStatusThread != null)
			mStatusThread.interrupt();
		mStatusThread = new Thread() {

			public void run() {
				try {
					while (true) {
						// The first status request goes out 2.5 s after start, not at once. An
						// interrupt sets the thread's flag; the next sleep throws and the catch
						// ends the loop.
						sleep(2500);

						getChatStatus();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		mStatusThread.start();
	}

	private void getChatStatus() {
		// Runs on the poller thread, not the UI thread.
		if (mClient != null && mClient.isConnected())
			mClient.emit("user_state", getJsonArray(getStatus()));
	}

	/**
	 * Asks about toId for the logged-in account. toId is read when each poll is built, so a later
	 * changeFragment redirects the polling.
	 */
	private JSONObject getStatus() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", toId);
			jsonObject.put("fromuserid", AppSetting.getInstance().getAccount()
					.getAccount_id());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * jsonCallBack treats events of type "get_pending_msgs" as messages and counts them as unread
	 * in the inbox.
	 */
	private void getPendingMessages() {
		if (mClient != null && mClient.isConnected())
			mClient.emit("get_pending_msgs", getJsonArray(getPendingObject()));
	}

	private JSONObject getPendingObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fromuserid", AppSetting.getInstance().getAccount()
					.getAccount_id());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Posted to the UI thread because socket callbacks call it; a null txt clears the subtitle.
	 */
	private void changeSubTitle(final String txt) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getSupportActionBar().setSubtitle(txt);

			}
		});

	}

	/**
	 * Null or empty txt falls back to chat_title, e.g. in inbox mode before any toName is known.
	 */
	private void changeTitle(String txt) {
		final String text;

		if (TextUtils.isEmpty(txt))
			text = getString(R.string.chat_title);
		else
			text = txt;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getSupportActionBar().setTitle(text);
			}
		});

	}

	private void getAvatar() {
		if (mClient != null && mClient.isConnected())
			mClient.emit("get_avatar", getJsonArray(getAvatarObject()));

	}

	private JSONObject getAvatarObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fromuserid", AppSetting.getInstance().getAccount()
					.getAccount_id());
			jsonObject.put("userid", toId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The date uses Locale.ENGLISH, so its digits stay ASCII even under the Arabic locale. Sender
	 * id and name come from AppSetting's account. The toId parameter shadows the field.
	 */
	private JSONObject getSendObject(String msg, int toId, String text) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("touserid", toId);
			jsonObject.put("message", msg);
			jsonObject.put("fromuserid", AppSetting.getInstance().getAccount()
					.getAccount_id());
			jsonObject.put("string", text);
			jsonObject.put("date", dateFormat.format(new Date()));
			jsonObject
					.put("name", AppSetting.getInstance().getAccount().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	/**
	 * The event name is the caller's type argument, and "string" is sent empty. The field is
	 * cleared only after an emit, so text typed while offline stays in it.
	 */
	@Override
	public void sendMessage(final EditText editText, int toID, String type) {
		if (mClient != null) {
			LogUtil.debug("to ID :: " + toID + " msg: "
					+ editText.getText().toString());
			if (mClient.isConnected()) {
				mClient.emit(type,
						getJsonArray(getSendObject(
								editText.getText().toString(), toID, "")));
				editText.getText().clear();
			}

		}
	}

	/**
	 * Sends txt as both "message" and "string".
	 */
	@Override
	public void sendMessage(String txt, int toID, String type) {
		if (mClient != null) {
			LogUtil.debug("to ID :: " + toID + " msg: " + txt);
			if (mClient.isConnected())
				mClient.emit(type,
						getJsonArray(getSendObject(txt.toString(), toID, txt)));

		}

	}

	/**
	 * The server gets one string element holding the serialized object, not a nested object:
	 * {"userid":5} becomes ["{\"userid\":5}"].
	 */
	private JSONArray getJsonArray(JSONObject jsonObject) {
		JSONArray array = new JSONArray();
		array.put(jsonObject.toString());
		return array;
	}

	/**
	 * Each event is first parsed as Chat only to read "type", then parsed again into the bean for
	 * that type. Any unrecognised type falls through to the last branch and is handled as a chat
	 * message.
	 */
	JSONCallback jsonCallBack = new JSONCallback() {

		@Override
		public void onJSON(JSONObject json, Acknowledge acknowledge) {
			LogUtil.debug(TAG + " " + json.toString());

			Gson gson = new GsonBuilder().create();
			Chat bean = gson.fromJson(json.toString(), Chat.class);
			ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager()
					.findFragmentByTag("chat");

			if (bean.getType().equalsIgnoreCase("user_state")) {
				ChatStatusResponse response = gson.fromJson(json.toString(),
						ChatStatusResponse.class);
				mStatus = response.getData().getState();

				// Status reaches the subtitle only in conversation mode; with no conversation
				// shown the subtitle is cleared.
				if (chatFragment != null) {
					chatFragment.changeStatus(response.getData().getState());
					if (type == FROM_POST)
						changeSubTitle(response.getData().getState());

				} else {
					changeSubTitle(null);
				}

			} else if (bean.getType().equalsIgnoreCase("get_avatar")) {
				// Stored for later messages; the open conversation is then redrawn through
				// scrollMyListViewToBottom("").
				mChatAvatar = gson.fromJson(json.toString(),
						ChatAvatarBean.class);
				if (chatFragment != null) {
					chatFragment.scrollMyListViewToBottom("");

				}
			} else if (bean.getType().equalsIgnoreCase("get_typing_event")) {
				// The typing notice stays in the subtitle until the next "user_state" poll
				// replaces it.
				if (type == FROM_POST)
					changeSubTitle(getString(R.string.chat_typing_title));
			} else if (bean.getType().equalsIgnoreCase("get_avatars")) {
				LogUtil.debug("HERE");
				// Avatar lists go to mChatUsers on the UI thread.
				final ChatAvatarsBean chatAvatarBean = gson.fromJson(
						json.toString(), ChatAvatarsBean.class);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mChatUsers.updateDataWithAvatars(chatAvatarBean);

					}
				});
			} else {

				// Message branch: attach the avatar, save an inbox row and a chat row, refresh the
				// shown fragment, then notify the app's chat observers. For a pending message
				// whose sender already has an inbox row with 2 unread, that row is saved with 3
				// unread and this text as its last message; a first-time sender gets a fresh row.
				ChatBean chatBean = gson.fromJson(json.toString(),
						ChatBean.class);
				if (mChatAvatar != null)
					chatBean.getData().setAvatar(
							mChatAvatar.getData().getUrl());

				String avatar = "";

				if (mChatAvatar != null)
					avatar = mChatAvatar.getData().getUrl();

				// With no conversation shown (the inbox, also after Back from one) the conversation
				// partner is whoever sent this message.
				if (chatFragment == null) {
					toId = chatBean.getData().getSuid();
					toName = chatBean.getData().getName();
				}
				chatBean.setAccountID(toId);

				UsersInbox userInbox = new UsersInbox(toId, chatBean.getData()
						.getMessage(), chatBean.getData().getDate(), chatBean
						.getData().getMessage(), toName, avatar);

				if (chatBean.getType().equalsIgnoreCase("get_pending_msgs")) {
					UsersInbox inbox = mDataBaseHelper
							.getUserInboxByID(chatBean.getData().getSuid());
					if (inbox != null) {
						inbox.setMessageUnread(inbox.getMessageUnread() + 1);
						inbox.setLastMessage(chatBean.getData().getMessage());
						userInbox = inbox;

					}

				}
				mDataBaseHelper.saveInbox(userInbox);
				mDataBaseHelper.saveChat(chatBean);

				if (chatFragment != null) {
					// The "chat" fragment found above is on the screen.
					chatFragment = (ChatFragment) getSupportFragmentManager()
							.findFragmentByTag("chat");
					chatFragment.refreshAdapter(chatBean);
				} else {
					final ChatUsersListFragment usersListFragment = (ChatUsersListFragment) getSupportFragmentManager()
							.findFragmentByTag("users");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							usersListFragment.notifyAdapter();
						}
					});
				}

				// The title becomes toName, so in inbox mode it shows the latest sender.
				mApp.getChatObserver().triggerObservers();
				changeTitle(toName);

			}
			// Runs after every event, not only typing events.
			if (type == FROM_POST && chatFragment != null)
				chatFragment.scrollMyListViewToBottom("get_typing_event");
		}
	};
	/**
	 * On failure it shows the failed title and a dialog, then returns. mClient then keeps what
	 * ChatUtil returned, so every emit guard fails. On success it stores the client, requests
	 * pending messages, restarts the poller, asks for the avatar in conversation mode and installs
	 * this activity's callbacks.
	 */
	ConnectCallback connectCallback = new ConnectCallback() {

		@Override
		public void onConnectCompleted(Exception ex, SocketIOClient client) {
			if (ex != null) {
				ex.printStackTrace();
				changeTitle(getString(R.string.chat_failed));
				DialogHelper.showDialog(getSupportFragmentManager(),
						getString(R.string.app_name),
						getString(R.string.unexpected_error), 123);
				return;
			} else {
				LogUtil.debug(TAG, "Chat Activity connected!");
				changeTitle(toName);

			}
			mClient = client;
			getPendingMessages();
			refreshStatus();
			if (type == FROM_POST)
				getAvatar();
			mClient.setDisconnectCallback(new DisconnectCallback() {

				@Override
				public void onDisconnect(Exception ex) {
					if (ex != null)
						ex.printStackTrace();
					LogUtil.debug(TAG, "Disconnect");
					changeTitle(getString(R.string.chat_failed));

				}
			});
			mClient.setStringCallback(new StringCallback() {

				@Override
				public void onString(String string, Acknowledge acknowledge) {
					Log.d(TAG, "onString  " + string.toString());
				}
			});
			mClient.setErrorCallback(new ErrorCallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void onError(String error) {

					Log.d(TAG, "onError  " + error.toString());
					// Any error triggers a reconnect and marks the title as failed.
					mClient.reconnect();
					changeTitle(getString(R.string.chat_failed));
				}
			});
			mClient.setJSONCallback(jsonCallBack);

		}

	};

	/**
	 * Adds no back-stack entry, so Back from this fragment leaves the activity.
	 */
	@Override
	public void changeFragment(Fragment fragment, String tag) {
		changeFragment(fragment, false, tag);
	}

	@Override
	public void changeFragment(Fragment fragment, boolean addToBackStack,
			String tag) {
		// Any fragment whose arguments hold "toId" retargets the conversation and the title before
		// it is shown.
		if (fragment.getArguments() != null) {
			Bundle bundle = fragment.getArguments();
			if (bundle.containsKey("toId")) {
				toId = (Integer) fragment.getArguments().get("toId");
				toName = fragment.getArguments().getString("toName");
				changeTitle(toName);
			}

		}
		if (ChatFragment.class.isInstance(fragment)) {
			// Opening a ChatFragment moves the activity into single-conversation mode for the rest
			// of its life; incoming messages go by the fragment shown (jsonCallBack).
			type = FROM_POST;
			getAvatar();
			refreshStatus();
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		if (addToBackStack)
			fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.menu_frame, fragment, tag).commit();

	}

	/**
	 * Replies arrive as "get_avatars" events. The ids go out as a JSON array of strings, e.g.
	 * ["3","8"].
	 */
	public void getAvatars(ArrayList<String> ids) {
		if (mClient != null && mClient.isConnected())
			mClient.emit("get_avatars", getJsonArray(getAvatarsObject(ids)));

	}

	private JSONObject getAvatarsObject(ArrayList<String> ids) {
		JSONObject avatars = new JSONObject();
		try {
			avatars.put("fromuserid", AppSetting.getInstance().getAccount()
					.getAccount_id());
			avatars.put("ids", new JSONArray(ids));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return avatars;
	}

	/**
	 * Re-shows the last polled state; if none has arrived, the subtitle is cleared.
	 */
	@Override
	public void changeSubTitle() {
		changeSubTitle(mStatus);

	}

}
