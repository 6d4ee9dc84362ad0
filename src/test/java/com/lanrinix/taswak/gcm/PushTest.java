/*
 * Robolectric tests of push messages delivered through Host: each one must raise a notification
 * reading "Hello", and its intent must open the screen the message asks for. push clears earlier
 * notifications, delivers the extras, waits for notification 0 and returns the intent saved in its
 * PendingIntent. A chat message keeps all its extras, while other messages reach MainActivity with
 * only some of theirs.
 */
package com.lanrinix.taswak.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrinix.taswak.ChatActivity;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.WebViewActivity;

/** Job 23: a GCM message becomes a notification that opens MainActivity (push extras) or ChatActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	/** A GCM message, delivered as the GCM service does; the notification's intent. */
	private Intent push(String... extras) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without this, a notification from an earlier push would be found as id 0 and returned in
		// place of this one.
		manager.cancelAll();
		host.push(extras);
		// The notification is built after delivery, so the host runs until it appears.
		host.until(() -> shadowOf(manager).getNotification(0) != null);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Hello", shadowOf(notification).getContentText());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void comUrlPushOpensThePageFromMainActivity() {
		// com_url holds the page that opening the notification must show.
		push("msg", "Hello", "com_url", "http://localhost:8089/pages/terms.html");
		host.openNotification();
		host.until(() -> host.top() instanceof WebViewActivity);
		// The WebView is taken as the first child of the activity's content view.
		WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost:8089/pages/terms.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void chatPushGoesToChatWithAllExtrasOthersToMainWithPushExtrasOnly() {
		Intent chat = push("msg", "Hello", "dataType", "chat", "toName", "Sara");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Sara", chat.getStringExtra("toName"));
		// Same toName as the chat push, but the news type goes to MainActivity, where newapp is
		// kept and toName is dropped.
		Intent other = push("msg", "Hello", "dataType", "news", "toName", "Sara", "newapp", "com.example");
		assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("com.example", other.getStringExtra("newapp"));
		assertFalse(other.hasExtra("toName"));
	}
}
