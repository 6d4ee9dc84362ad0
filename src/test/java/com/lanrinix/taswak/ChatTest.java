package com.lanrinix.taswak;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;

/** Chat (job 21) over the server stand-in's socket.io, with a second socket.io client as the peer. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	public static final String SERVER = "http://localhost:8089";

	/** A fresh account on the server stand-in (e-mail sign-up), so no other test's messages mix in. */
	public static LoginResponse register() throws Exception {
		String name = "chat" + UUID.randomUUID().toString().substring(0, 8);
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/api/register_new_account").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic dGFzd2FrOnRhc3dhay1zZWNyZXQ=");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("registeration_type=3&password=x&username=" + name + "&email=" + name + "%40t.local").getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new Gson().fromJson(in.useDelimiter("\\A").next(), LoginResponse.class);
		}
	}

	/** The peer: AndroidAsync's socket.io client; each payload a one-element array holding the JSON text. */
	public static SocketIOClient peer(List<JSONObject> got) throws Exception {
		SocketIOClient other = SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), SERVER, null).get(10, TimeUnit.SECONDS);
		other.setJSONCallback((json, ack) -> got.add(json));
		return other;
	}

	public static void send(SocketIOClient from, LoginResponse sender, LoginResponse to, String text) throws Exception {
		from.emit("send_chat_msg", new JSONArray().put(new JSONObject().put("fromuserid", sender.getAccount_id())
				.put("touserid", to.getAccount_id()).put("name", sender.getName()).put("message", text).toString()));
	}

	static Intent fromPost(LoginResponse owner) {
		return new Intent(MainApplication.context, ChatActivity.class).putExtra("id", 11)
				.putExtra("toId", owner.getAccount_id()).putExtra("toName", owner.getName());
	}

	@Test
	public void messagesGoBothWaysAndWaitForAnOfflinePeer() throws Exception {
		LoginResponse me = register(), owner = register();
		AppSetting.getInstance().setAccount(me);
		Host host = new Host();
		ChatActivity chat = (ChatActivity) host.start(fromPost(owner));
		host.until(() -> chat.mClient != null && chat.mClient.isConnected());
		host.type("et_chat", "hello from app");
		host.click("btn_send");
		ListView history = (ListView) host.find("lv_chat");
		host.until(() -> history.getAdapter().getCount() == 1);

		// the owner comes online afterwards and gets the message held for it
		List<JSONObject> got = new CopyOnWriteArrayList<>();
		SocketIOClient other = peer(got);
		other.emit("get_pending_msgs", new JSONArray().put("{\"fromuserid\":" + owner.getAccount_id() + "}"));
		host.until(() -> got.size() > 0);
		assertEquals("hello from app", got.get(0).getJSONObject("data").getString("message"));
		assertEquals(me.getAccount_id(), got.get(0).getJSONObject("data").getInt("suid"));

		send(other, owner, me, "hello from owner");
		host.until(() -> history.getAdapter().getCount() == 2);
		other.disconnect();

		// the inbox (menu) lists the owner; a tap opens the history
		chat.finish();
		host.start(new Intent(MainApplication.context, ChatActivity.class));
		ListView users = (ListView) host.find("listView1");
		UsersInbox row = (UsersInbox) users.getAdapter().getItem(0);
		assertEquals(owner.getName() + ": hello from owner", row.getName() + ": " + row.getLastMessage());
		host.tap(users.getChildAt(0));
		host.run(100);
		assertEquals(2, ((ListView) host.find("lv_chat")).getAdapter().getCount());
	}

	static JSONObject message(String type, JSONObject data, String text) throws Exception {
		return new JSONObject().put("type", type).put("data", new JSONObject(data.toString()).put("type", type).put("message", text));
	}

	@Test
	public void incomingJsonIsRoutedByType() throws Exception {
		LoginResponse me = register(), owner = register();
		AppSetting.getInstance().setAccount(me);
		Host host = new Host();
		ChatActivity chat = (ChatActivity) host.start(fromPost(owner));
		host.until(() -> chat.mClient != null && chat.mClient.isConnected());
		JSONObject data = new JSONObject().put("suid", owner.getAccount_id()).put("ruid", me.getAccount_id()).put("name", "o");
		chat.jsonCallBack.onJSON(new JSONObject("{\"type\":\"user_state\",\"data\":{\"state\":\"away\"}}"), null);
		assertEquals("away", chat.getSupportActionBar().getSubtitle());
		chat.jsonCallBack.onJSON(message("get_typing_event", data, ""), null);
		assertEquals(chat.getString(R.string.chat_typing_title), chat.getSupportActionBar().getSubtitle());
		chat.jsonCallBack.onJSON(new JSONObject("{\"type\":\"get_avatar\",\"data\":{\"url\":\"http://a/b.png\"}}"), null);
		chat.jsonCallBack.onJSON(message("get_chat_msg", data, "one"), null);
		chat.jsonCallBack.onJSON(message("get_pending_msgs", data, "two"), null);
		DataBaseHelper db = DataBaseHelper.getInstance(chat);
		UsersInbox row = db.getUserInboxByID(owner.getAccount_id());
		assertEquals("two 2 http://a/b.png", row.getLastMessage() + " " + row.getMessageUnread() + " " + row.getAvatar());
		assertEquals(2, db.getChat(owner.getAccount_id()).size());
		host.run(50);
		assertEquals(2, ((ListView) host.find("lv_chat")).getAdapter().getCount());
	}

	@Test
	public void inboxTakesAvatarsFromTheServerAndMessagesFromAnySender() throws Exception {
		LoginResponse me = register(), other = register();
		AppSetting.getInstance().setAccount(me);
		Host host = new Host();
		DataBaseHelper db = DataBaseHelper.getInstance(MainApplication.context);
		db.saveInbox(new UsersInbox(other.getAccount_id(), "hi", 2, "hi", other.getName(), ""));
		ChatActivity inbox = (ChatActivity) host.start(new Intent(MainApplication.context, ChatActivity.class));
		host.until(() -> db.getUserInboxByID(other.getAccount_id()).getAvatar().endsWith("/media/avatar.png"));
		inbox.jsonCallBack.onJSON(message("get_chat_msg", new JSONObject().put("suid", 77).put("name", "x").put("date", 1), "new"), null);
		host.run(50);
		assertEquals("new", db.getUserInboxByID(77).getLastMessage());
		assertEquals(2, ((ListView) host.find("listView1")).getAdapter().getCount());
	}

	/** The live threads that are anonymous classes of this activity or fragment: its polling loops. */
	static int loops(Object owner) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getEnclosingClass() == owner.getClass() && ReflectionHelpers.getField(t, "this$0") == owner)
				n++;
		return n;
	}

	@Test
	public void conversationPollsOnceAndConnectsAgainWhenTheUserComesBack() throws Exception {
		LoginResponse me = register(), owner = register();
		AppSetting.getInstance().setAccount(me);
		Host host = new Host();
		ChatActivity chat = (ChatActivity) host.start(fromPost(owner));
		host.until(() -> chat.mClient != null && chat.mClient.isConnected());
		Fragment talk = chat.getSupportFragmentManager().findFragmentByTag("chat");
		host.until(() -> loops(chat) == 1 && loops(talk) == 1);
		// another screen comes over the chat (it disconnects), then the user comes back
		host.start(new Intent(chat, WebViewActivity.class).putExtra("url", SERVER + "/pages/terms.html"));
		host.run(300);
		host.back();
		host.until(() -> chat.mClient.isConnected());
		SocketIOClient other = peer(new CopyOnWriteArrayList<JSONObject>());
		send(other, owner, me, "welcome back");
		ListView history = (ListView) host.find("lv_chat");
		host.until(() -> history.getAdapter().getCount() == 1);
		other.disconnect();
		host.run(2600); // past a stopped loop's last sleep
		assertEquals(1, loops(talk));
		chat.finish();
		host.until(() -> loops(chat) == 0);
	}

	@Test
	public void inboxRowsShowTheirOwnUnreadCountWhenScrolled() throws Exception {
		AppSetting.getInstance().setAccount(register());
		Host host = new Host();
		DataBaseHelper db = DataBaseHelper.getInstance(MainApplication.context);
		db.saveInbox(new UsersInbox(500, "hi", 100, "hi", "u500", "")); // the newest, one unread
		for (int i = 1; i <= 20; i++) {
			UsersInbox read = new UsersInbox(500 + i, "hi", 100 - i, "hi", "u" + (500 + i), "");
			read.setMessageUnread(0);
			db.saveInbox(read);
		}
		host.start(new Intent(MainApplication.context, ChatActivity.class));
		host.scroll("listView1", "u520");
		ListView users = (ListView) host.find("listView1");
		for (int i = 0; i < users.getChildCount(); i++) {
			View row = users.getChildAt(i);
			UsersInbox user = (UsersInbox) users.getItemAtPosition(users.getPositionForView(row));
			assertEquals(user.getName(), user.getMessageUnread() > 0, row.findViewById(R.id.tv_inbox_numbers).isShown());
		}
	}

	@Test
	public void backInTheInboxAMessageGoesToItsSender() throws Exception {
		LoginResponse me = register(), a = register(), b = register();
		SocketIOClient other = peer(new CopyOnWriteArrayList<JSONObject>());
		AppSetting.getInstance().setAccount(me);
		Host host = new Host();
		DataBaseHelper db = DataBaseHelper.getInstance(MainApplication.context);
		db.saveInbox(new UsersInbox(a.getAccount_id(), "hi", 2, "hi", a.getName(), ""));
		ChatActivity inbox = (ChatActivity) host.start(new Intent(MainApplication.context, ChatActivity.class));
		host.until(() -> inbox.mClient != null && inbox.mClient.isConnected());
		host.tap(((ListView) host.find("listView1")).getChildAt(0)); // a's conversation
		host.run(100);
		host.back(); // the inbox again
		send(other, b, me, "from b");
		host.until(() -> db.getUserInboxByID(b.getAccount_id()) != null); // its sender's row
		other.disconnect();
		host.run(50);
		assertEquals("from b", db.getUserInboxByID(b.getAccount_id()).getLastMessage());
		assertEquals("hi", db.getUserInboxByID(a.getAccount_id()).getLastMessage());
		assertEquals(2, ((ListView) host.find("listView1")).getAdapter().getCount());
	}
}
