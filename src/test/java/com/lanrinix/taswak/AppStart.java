package com.lanrinix.taswak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

/**
 * The start command: Robolectric as the app's host. Launches SplashActivity as Android would, runs
 * it in real time for -Dseconds (default 6), does the -Dactions given ("click:id" once the view
 * shows, "type:id=text", "wait:ms", "back", separated by ';'), and prints each screen the user
 * would see.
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
			action = action.trim();
			if (action.startsWith("click:")) {
				// the user waits until the view is on the screen
				for (int i = 0; i < 100 && host.find(action.substring(6)) == null; i++) {
					shown = runFor(host, 100, shown);
				}
				host.click(action.substring(6));
			} else if (action.startsWith("type:")) {
				String[] idText = action.substring(5).split("=", 2);
				((EditText) host.find(idText[0])).setText(idText[1]);
			} else if (action.startsWith("wait:")) {
				shown = runFor(host, Long.parseLong(action.substring(5)), shown);
			} else if (action.equals("back")) {
				host.top().onBackPressed();
				host.step();
			}
			shown = show(host, shown);
		}
		runFor(host, Math.max(0, end - System.currentTimeMillis()), shown);
	}

	private static String runFor(Host host, long millis, String shown) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && host.top() != null) {
			host.run(100);
			shown = show(host, shown);
		}
		return shown;
	}

	private static String show(Host host, String shown) {
		if (host.top() == null) {
			return shown;
		}
		String screen = host.screen();
		if (!screen.equals(shown)) {
			System.out.println(screen);
		}
		return screen;
	}
}
