package com.lanrinix.taswak;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: Robolectric as the app's host. Launches SplashActivity as Android would, runs
 * it in real time for -Dseconds (default 6), does the -Dactions given, separated by ';', and prints
 * each screen the user would see. A VIEW is an id name, "id#n" for the n-th shown, the text
 * shown, or a type (EditText#2); an action on a view waits until it shows.
 * <ul>
 * <li>click:VIEW taps it (or the row or button around it); type:VIEW=text types text into it (or
 * into the field in the row of the label VIEW); select:VIEW=n picks a spinner's n-th item (from 0);
 * sms:VIEW=+965... types the last code that the server stand-in sent to that number by SMS;
 * scroll:LIST=VIEW scrolls a list until VIEW shows; swipe:PAGER=n swipes a pager to its n-th page;
 * submit:field=value&amp;... submits the shown web page with these fields;</li>
 * <li>menu:ID picks an options-menu item (the action bar's home is click:home); back is the back key;
 * wait:MS waits;</li>
 * <li>push:key=value&amp;key=value... delivers a GCM message with these extras; notification taps
 * the newest notification (waiting for one).</li>
 * </ul>
 * Not a test: run it with -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host host = new Host();
		host.start(SplashActivity.class);
		String shown = show(host, null);
		long end = System.currentTimeMillis() + Long.getLong("seconds", 6) * 1000;
		for (String action : System.getProperty("actions", "").split(";")) {
			String[] verb = action.trim().split(":", 2);
			String[] what = verb.length < 2 ? new String[] { "" } : verb[1].split("=", 2);
			// the user waits until the view (the web page, a notification) is on the screen
			String view = verb[0].equals("submit") ? "WebView" : what[0];
			for (int i = 0; i < 100 && (verb.length == 2 && !verb[0].matches("menu|wait|push") && host.find(view) == null
					|| verb[0].equals("notification") && !host.screen().contains("--- notification")); i++) {
				shown = runFor(host, 100, shown);
			}
			if (verb[0].equals("click")) {
				host.click(what[0]);
			} else if (verb[0].equals("type") || verb[0].equals("sms")) {
				host.type(what[0], verb[0].equals("sms") ? Host.sms(what[1]) : what[1]);
			} else if (verb[0].equals("scroll")) {
				host.scroll(what[0], what[1]);
			} else if (verb[0].equals("swipe")) {
				host.swipe(what[0], Integer.parseInt(what[1]));
			} else if (verb[0].equals("select")) {
				host.select(what[0], Integer.parseInt(what[1]));
			} else if (verb[0].equals("menu")) {
				host.menu(what[0]);
			} else if (verb[0].equals("wait")) {
				shown = runFor(host, Long.parseLong(what[0]), shown);
			} else if (verb[0].equals("back")) {
				host.back();
			} else if (verb[0].equals("push") || verb[0].equals("submit")) {
				List<String> extras = new ArrayList<String>();
				for (String extra : verb[1].split("&")) {
					extras.addAll(Arrays.asList(extra.split("=", 2)));
				}
				if (verb[0].equals("submit")) {
					host.submit(extras.toArray(new String[0]));
				} else {
					host.push(extras.toArray(new String[0]));
				}
				shown = runFor(host, 500, shown);
			} else if (verb[0].equals("notification")) {
				host.openNotification();
			}
			shown = show(host, shown);
		}
		runFor(host, Math.max(0, end - System.currentTimeMillis()), shown);
	}

	private static String runFor(Host host, long millis, String shown) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			host.run(100);
			shown = show(host, shown);
		}
		return shown;
	}

	private static String show(Host host, String shown) {
		String screen = host.screen();
		if (!screen.equals(shown)) {
			System.out.println(screen);
		}
		return screen;
	}
}
