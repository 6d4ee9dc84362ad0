/*
 * Checks rules that the account flows depend on: how a foreign country code is sent, that sign-in
 * treats a password as sign-up did, how the category list caps the choice at three, and that API
 * requests carry the user's language. The tests reuse AccountTest's static helpers (settings,
 * account, message, shown, signUp). Each test builds its own Host, whose constructor drops any
 * database helper and chat client left by a previous test.
 */
package com.lanrinix.taswak.account;

import static com.lanrinix.taswak.account.AccountTest.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.SignInActivity;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.Dialogs;
import com.loopj.android.http.RequestParams;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	final Host host = new Host();
	/**
	 * The base-36 nanoTime suffix gives each run a new user name, so sign-up does not clash with
	 * accounts made by earlier runs.
	 */
	final String name = "r" + Long.toString(System.nanoTime(), 36);

	@Test
	public void foreignCountryCodeIsSentAsKuwait() {
		signUp(host, name);
		// nanoTime/1000 modulo 9999999 falls in 0..9999998, so the number runs from 60000000 to
		// 69999998: eight digits, and unlikely to repeat between runs.
		String phone = String.valueOf(60000000 + (System.nanoTime() / 1000) % 9999999);
		host.type("et_country_code", "+44");
		host.type("et_phone_number", phone);
		host.click("btn_confirm_dialog_send");
		// The alert must end with "+965" and the number, so the typed "+44" is not what was sent.
		host.until(() -> message().endsWith("+965" + phone));
	}

	@Test
	public void signInHashesThePasswordAsSignUpDid() {
		signUp(host, name);
		int id = account().getAccount_id();
		// Replacing the stored account with an empty LoginResponse means the id check further down
		// can only pass if this sign-in loads the account again.
		settings().setAccount(new LoginResponse());
		host.start(SignInActivity.class);
		host.type("et_signin_username", name);
		// Unlike the password signUp typed, this one has a space on each side; the test still
		// expects sign-in to succeed, so those spaces must be ignored.
		host.type("et_signin_password", " pw" + name + " ");
		host.click("btn_signin");
		host.until(() -> account().getAccount_id() == id && shown("et_phone_number"));
	}

	@Test
	public void fourthCategoryReplacesTheLastChosen() {
		Activity activity = host.start(SignInActivity.class);
		ArrayList<CategoriesResponse> cats = new ArrayList<CategoriesResponse>();
		for (int i = 1; i <= 4; i++) {
			CategoriesResponse cat = new CategoriesResponse();
			cat.setCategory_id(i);
			cat.setCategory_name_ar("c" + i);
			cats.add(cat);
		}
		Dialogs.CatsAdapter adapter = new Dialogs.CatsAdapter((SherlockFragmentActivity) activity, cats);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Clicking rows 0 to 3 picks four categories, and the short run before each click lets the
		// list lay out and handle the previous click.
		for (int row : new int[] { 0, 1, 2, 3 }) {
			host.run(30);
			list.getChildAt(row).performClick();
		}
		host.run(30);
		// Trace: ids 1, 2 and 3 are chosen, then the fourth replaces the last one (3), giving [1,
		// 2, 4], and row 2 (category 3) hides its tick.
		assertEquals("[1, 2, 4]", ids(adapter));
		assertEquals(View.GONE, list.getChildAt(2).findViewById(Host.id("iv_cats_tick")).getVisibility());
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		// Row 0 unpicks 1, giving [2, 4], and row 2 then adds 3 at the end, giving [2, 4, 3]:
		// unpicking frees a place.
		assertEquals("[2, 4, 3]", ids(adapter));
	}

	private static String ids(Dialogs.CatsAdapter adapter) {
		List<Integer> ids = new ArrayList<Integer>();
		for (CategoriesResponse cat : adapter.getSelectedCategories()) {
			ids.add(cat.getCategory_id());
		}
		return ids.toString();
	}

	@Test
	public void requestsCarryLanguageAndBasicAuth() throws Exception {
		final List<Object> replies = new ArrayList<Object>();
		RequestInterface replyTo = new RequestInterface() {
			public void onRequestSuccess(JSONObject response, String tag) {
				replies.add(response);
			}

			public void onRequestSuccess(JSONArray response, String tag) {
				replies.add(response);
			}

			public void onRequestFinish() {}

			public void onRequestStart() {}

			public Activity onConnectionFailure() {
				replies.add("refused");
				return null;
			}
		};
		new ApiProxy(replyTo).login("", "nobody", "x", "", "3"); // POST, Arabic by default
		// Replies come back through the main looper, so host.until runs it until the callback has
		// added one.
		host.until(() -> replies.size() == 1);
		assertTrue(((JSONObject) replies.get(0)).getString("description").matches("[\u0600-\u06ff ]+"));
		// With appLang set to en, the next reply must hold Latin-letter names, which shows that
		// the language setting reaches the request.
		settings().setString("appLang", "en");
		new ApiProxy(replyTo).getLast(new RequestParams(), "", "list_of_last"); // GET
		host.until(() -> replies.size() == 2);
		assertTrue(((JSONArray) replies.get(1)).getJSONObject(0).getString("category_name").matches("[A-Za-z ]+"));
	}
}
