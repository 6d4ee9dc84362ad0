package com.lanrinix.taswak.main;

import java.util.concurrent.Callable;

import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.SplashActivity;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.AppSetting;

/** What sign-in (seed account demo) and the category chooser leave, then the app's launch. */
public class SignedIn {

	public static Host launch(String favCategories) {
		LoginResponse demo = new LoginResponse();
		demo.setAccount_id(1);
		demo.setUsername("demo");
		demo.setPhone("+96550000001");
		demo.setRegisteration_type(3);
		AppSetting settings = AppSetting.getInstance();
		settings.setAccount(demo);
		settings.setString("appLang", "en");
		settings.setString("isFirstTime", "1");
		settings.setString("fav_categories", favCategories);
		Host host = new Host();
		host.start(SplashActivity.class);
		waitFor(host, () -> host.top() instanceof MainActivity);
		return host;
	}

	/** Runs the app until the condition holds; false after 10 s. */
	public static boolean waitFor(Host host, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					return false;
				host.run(100);
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
