/*
 * Tests how chat is stored: inbox rows in DataBaseHelper, the unread sum from the chat observer,
 * and messages received over ChatUtil's connection that end up in the database, a notification,
 * the menu badge and the lists' footer. The second test signs in one registered account, connects
 * ChatUtil and has a peer send two messages. It waits until both are stored, then checks each
 * place they show.
 */
package com.lanrinix.taswak.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.lanrinix.taswak.ChatTest;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.UsersInbox;

/** Where chat messages are kept: the inbox rows, the unread count on the menu and the lists' footer, and ChatUtil's app-wide connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

	@Test
	public void inboxIsOneRowPerUserNewestFirstAndUnreadIsSummed() {
		new Host();
		DataBaseHelper db = DataBaseHelper.getInstance(MainApplication.context);
		db.saveInbox(new UsersInbox(5, "a", 100, "a", "Five", ""));
		db.saveInbox(new UsersInbox(6, "b", 200, "b", "Six", ""));
		UsersInbox five = db.getUserInboxByID(5);
		five.setMessageUnread(3);
		five.setLastMessage("c");
		// Saving user 5 again replaces its row, so two rows remain.
		db.saveInbox(five);
		ArrayList<UsersInbox> rows = db.getUsersInbox();
		assertEquals(2, rows.size());
		// User 6 stays first although user 5 was saved last, so the order does not follow save
		// order.
		assertEquals(6, rows.get(0).getUserId());
		assertEquals("c", rows.get(1).getLastMessage());
		// User 5 contributes 3 unread, so the remaining 1 of the sum comes from user 6's row as
		// constructed.
		assertEquals(4, ((MainApplication) MainApplication.context).getChatObserver().setMessagesNumber());
	}

	@Test
	public void incomingMessagesAreStoredNotifiedAndCountedOnTheBadges() throws Exception {
		LoginResponse me = ChatTest.register(), other = ChatTest.register();
		AppSetting.getInstance().setAccount(me);
		Host host = new Host();
		MainApplication.isSettingChanged = true; // as the first run's language choice leaves it
		MainActivity main = (MainActivity) host.start(MainActivity.class);
		// Clearing the static client makes connect open a new one for this test instead of reusing
		// one from an earlier test.
		ChatUtil.mClient = null;
		ChatUtil.connect(main); // as SplashActivity does
		host.until(() -> ChatUtil.getInstance() != null && ChatUtil.getInstance().isConnected());
		SocketIOClient peer = ChatTest.peer(new ArrayList<>());
		ChatTest.send(peer, other, me, "first");
		ChatTest.send(peer, other, me, "second");
		DataBaseHelper db = DataBaseHelper.getInstance(main);
		// Waits until both messages are counted, since they arrive over the socket after send
		// returns.
		host.until(() -> db.getUserInboxByID(other.getAccount_id()) != null
				&& db.getUserInboxByID(other.getAccount_id()).getMessageUnread() == 2);
		peer.disconnect();
		assertEquals("second", db.getUserInboxByID(other.getAccount_id()).getLastMessage());
		assertEquals(2, db.getChat(other.getAccount_id()).size());
		// Notification 0 shows the text of the last message received.
		assertEquals("second", shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0).extras.getString("android.text"));
		host.run(100);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Row 4 of the menu adapter is built directly to read its message badge.
		TextView badge = (TextView) menu.getAdapter().getView(4, null, menu).findViewById(R.id.tv_message_number);
		assertEquals("2", badge.getText().toString());
		assertEquals("2", ((TextView) host.find("tv_menu_messages_number")).getText().toString()); // the lists' footer
	}
}
