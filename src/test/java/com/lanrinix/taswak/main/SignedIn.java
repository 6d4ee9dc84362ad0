/*
 * Stores the demo account, English, isFirstTime "1" and the given favourite categories in
 * AppSetting, then starts SplashActivity on a new Host and waits for MainActivity. The settings
 * are written before the start because the splash routes by them.
 */
package com.lanrinix.taswak.main;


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
		// isFirstTime "1" sends the splash to MainActivity instead of the login screen.
		settings.setString("isFirstTime", "1");
		settings.setString("fav_categories", favCategories);
		Host host = new Host();
		host.start(SplashActivity.class);
		host.until(() -> host.top() instanceof MainActivity);
		return host;
	}

}
