/*
 * Runs the account flows as a user would, through Host, against the server the app calls: e-mail
 * sign-up, sign-in, phone confirmation with the code read from the SMS log, Facebook and Twitter
 * sign-in, choosing categories, logging out and an unreachable Twitter. The static helpers read
 * state that the app and the tests share: AppSetting's instance, the latest alert's message, and
 * whether the latest dialog holds a given view. AccountRulesTest imports these helpers. Every wait
 * goes through host.until, so a step that never comes fails after 15 seconds and prints the
 * screen.
 */
package com.lanrinix.taswak.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lanrinix.taswak.*;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.twitter.TwitterWebviewActivity;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.Dialogs;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

/** The account jobs, run as a user runs them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	final Host host = new Host();
	final String name = "t" + Long.toString(System.nanoTime(), 36);

	static AppSetting settings() {
		return AppSetting.getInstance();
	}

	static LoginResponse account() {
		return settings().getAccount();
	}

	static String message() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returning an empty string when no alert has been shown yet keeps the equals and endsWith
		// checks false instead of throwing.
		return alert == null ? "" : shadowOf(alert).getMessage().toString();
	}

	static void ok(Host host) {
		// button1 is android's own positive-button id; Host.id finds it after looking among the
		// app's ids. The short run then lets the click's follow-up work happen.
		host.click("button1");
		host.run(50);
	}

	static boolean shown(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, so a view in an older dialog underneath counts as not
		// shown.
		return dialog != null && dialog.isShowing() && dialog.findViewById(Host.id(id)) != null;
	}

	/** Signs up a new account by e-mail; ends on the phone dialog. */
	static void signUp(Host host, String name) {
		host.start(SignupActivity.class);
		host.type("et_signup_mail", name + "@mail.test");
		host.type("et_signup_username", name);
		host.type("et_signup_yourname", "T " + name);
		host.type("et_signup_password", "pw" + name);
		host.click("btn_signup_submit");
		host.until(() -> shown("et_phone_number"));
	}

	static void signInDemo(Host host, String password) {
		host.type("et_signin_username", "demo");
		host.type("et_signin_password", password);
		host.click("btn_signin");
	}

	@Test
	public void signIn() {
		settings().setString("appLang", "en");
		host.start(SignInActivity.class);
		host.click("btn_signin");
		// Checked right after the click, with no wait, so the empty-field message has to appear
		// without any server reply.
		assertEquals(host.top().getString(R.string.empty_field), message());
		signInDemo(host, "wrong");
		host.until(() -> message().equals("Wrong username or password"));
		signInDemo(host, "demo1234");
		host.until(() -> shown("lv_cats"));
		// The demo user is expected to come back as account id 1.
		assertEquals(1, account().getAccount_id());
	}

	@Test
	public void signUp() {
		host.start(SignupActivity.class);
		host.click("btn_signup_submit");
		assertEquals(host.top().getString(R.string.empty_field), message());
		for (String id : new String[] { "et_signup_mail", "et_signup_username", "et_signup_yourname", "et_signup_password" }) {
			host.type(id, "x");
		}
		host.click("btn_signup_submit");
		// Also checked without waiting, so this message must appear as soon as the form is
		// submitted.
		assertEquals(host.top().getString(R.string.signup_check_your_mail), message());
		// Finishing the activity lets Host drop it at its next step, so signUp starts a fresh
		// SignupActivity.
		host.top().finish();
		signUp(host, name);
		assertEquals(name, account().getUsername());
		// A newly made account is expected to get an id above 2.
		assertTrue(account().getAccount_id() > 2);
	}

	@Test
	public void confirmPhone() throws Exception {
		signUp(host, name);
		// nanoTime/1000 modulo 9999999 gives 50000000 to 59999998, a different number each run, so
		// it has not been confirmed before.
		String phone = String.valueOf(50000000 + (System.nanoTime() / 1000) % 9999999);
		// "00965" must be sent as "+965", which is the form that sendAndConfirm's checks look for.
		host.type("et_country_code", "00965");
		sendAndConfirm(phone);
		host.until(() -> shown("lv_cats"));
		assertEquals("+965" + phone, account().getPhone());
	}

	/** Sends the phone dialog's number, then the code that the stand-in sent by SMS. */
	private void sendAndConfirm(String phone) throws Exception {
		host.type("et_phone_number", phone);
		host.click("btn_confirm_dialog_send");
		// The alert ending in "+965" and the number shows the code was sent. Host.sms then takes
		// the last code logged for that number.
		host.until(() -> message().endsWith("+965" + phone));
		ok(host);
		host.type("et_confirm_code", Host.sms("+965" + phone));
		host.click("btn_confirm_code");
		// account_status turning 1 shows the code was accepted; the second ok closes the alert
		// that follows.
		host.until(() -> settings().getInt("account_status", 0) == 1);
		ok(host);
	}

	/** The phone dialog opened without the chooser: the confirmed number leads to no chooser. */
	@Test
	public void confirmPhoneWithoutChooser() throws Exception {
		signUp(host, name);
		// Opens the phone dialog again, over the one signUp left, with false as the chooser flag,
		// so this becomes the latest dialog that shown checks.
		Dialogs.showPhoneDialog((SherlockFragmentActivity) host.top(), false);
		String phone = String.valueOf(50000000 + (System.nanoTime() / 1000) % 9999999);
		sendAndConfirm(phone);
		assertFalse(shown("lv_cats"));
	}

	@Test
	public void facebook() {
		host.start(SignInActivity.class);
		host.click("btn_signin_facebook");
		// registeration_type 1 is what a Facebook sign-in must store; the Twitter test below waits
		// for 2.
		host.until(() -> account().getRegisteration_type() == 1);
		assertEquals("Local User", account().getUsername());
		host.until(() -> shown("lv_cats") || shown("et_phone_number"));
	}

	@Test
	public void twitter() throws Exception {
		host.start(SignInActivity.class);
		host.click("btn_signin_twitter");
		host.until(() -> host.top() instanceof TwitterWebviewActivity);
		host.submit("screen_name", name); // the user signs in on the page; its redirect goes to the callback
		host.until(() -> account().getRegisteration_type() == 2);
		assertEquals(name, account().getUsername());
		host.until(() -> shown("et_phone_number"));
	}

	@Test
	public void chooseCategories() {
		settings().setInt("tutorial", 1);
		host.start(SplashActivity.class);
		host.until(() -> host.top() instanceof MainLoginActivity);
		host.click("btn_skip");
		ListView cats = (ListView) host.find("lv_cats");
		// Three categories are expected; clicking rows 0 and 2 then picks ids 1 and 3, which is
		// why "1,3" is stored.
		host.until(() -> cats.getChildCount() == 3);
		cats.getChildAt(0).performClick();
		cats.getChildAt(2).performClick();
		host.click("btn_choose_cats");
		host.until(() -> host.top() instanceof MainActivity);
		assertEquals("1,3", settings().getString("fav_categories", ""));
		assertEquals("1", settings().getString("isFirstTime", "0"));
		host.back(); // the menu
		host.back();
		assertNull(host.top()); // the chooser cleared the task: back leaves the app
	}

	@Test
	public void logOut() {
		host.start(SignInActivity.class);
		signInDemo(host, "demo1234");
		host.until(() -> shown("lv_cats"));
		SharedPreferences twitter = PreferenceManager.getDefaultSharedPreferences(host.top());
		// A stored Twitter token that logging out must remove, as the last assertion checks.
		twitter.edit().putString("twitter_access_token", "t").commit();
		host.start(MainActivity.class);
		host.run(500);
		host.menu("action_logout");
		String title = host.top().getString(R.string.logout_title);
		// Waits for the log-out alert by its title, because it may appear only after the menu
		// action has settled.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ok(host);
		host.until(() -> host.top() instanceof MainLoginActivity);
		assertEquals(0, account().getAccount_id());
		assertNull(twitter.getString("twitter_access_token", null));
	}

	@Test
	public void twitterUnreachableIsSaid() {
		settings().setInt("privacy", 1);
		Configuration conf = ConfigurationContext.getInstance();
		String url = conf.getOAuthRequestTokenURL();
		ReflectionHelpers.setField(conf, "oAuthRequestTokenURL", "http://localhost:1/oauth/request_token"); // nothing answers
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // the device ends the app on any of these
		try {
			host.start(MainLoginActivity.class);
			host.click("btn_twitter");
			host.until(() -> message().equals(host.top().getString(R.string.error_try_again)));
			host.run(100);
			// Any exception that reached the replaced handler from the app's threads fails the
			// test, and the failure lists them.
			assertTrue(crashes.toString(), crashes.isEmpty());
			assertTrue(host.top() instanceof MainLoginActivity);
		} finally {
			// Put back in finally, because the Twitter configuration instance and the default
			// handler outlive this test and would affect the tests after it.
			ReflectionHelpers.setField(conf, "oAuthRequestTokenURL", url);
			Thread.setDefaultUncaughtExceptionHandler(device);
		}
	}
}
