package com.lanrinix.taswak.items;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.SplashActivity;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.util.AppSetting;

/** Ways into a set-up MainActivity, and waits, for this package's tests. */
class Session {

	/** English chosen, tutorial done: splash → login screen. */
	static void login(Host host) {
		AppSetting.getInstance().setString("appLang", "en");
		// Skips the language choice and the tutorial.
		AppSetting.getInstance().setInt("tutorial", 1);
		host.start(SplashActivity.class);
		host.until(() -> host.top().getClass().getSimpleName().equals("MainLoginActivity"));
	}

	/** The favourite-categories chooser: Cars → MainActivity. */
	static MainActivity choose(Host host) {
		// Clicking by text needs the rows to be laid out.
		host.until(() -> host.find("lv_cats") != null && ((ListView) host.find("lv_cats")).getChildCount() > 0);
		host.click("Cars");
		host.click("btn_choose_cats");
		host.until(() -> host.top() instanceof MainActivity);
		return (MainActivity) host.top();
	}

	/** Signs in as demo (confirmed phone) through the app's screens. */
	static MainActivity signIn(Host host) {
		login(host);
		host.click("btn_signin");
		host.type("et_signin_username", "demo");
		host.type("et_signin_password", "demo1234");
		host.click("btn_signin");
		MainActivity main = choose(host);
		// Waits until the account check stores status 1.
		host.until(() -> AppSetting.getInstance().getInt("account_status", 0) == 1);
		return main;
	}

	/** A new e-mail account (no phone, unconfirmed), stored as sign-up and the chooser store it. */
	static MainActivity fresh(Host host) {
		String name = "t4_" + System.nanoTime();
		// Registered through the API with a unique name, so no run collides with an earlier
		// account.
		Object reply = call(host, api -> api.registration("r", name + "@t.local", "x", name, name, "3", "", ""));
		AppSetting.getInstance().setString("appLang", "en");
		AppSetting.getInstance().setAccount(new Gson().fromJson(reply.toString(), LoginResponse.class));
		// With favourites and these flags stored, the splash leads to MainActivity without the
		// chooser.
		AppSetting.getInstance().setString("fav_categories", "1");
		AppSetting.getInstance().setString("isFirstTime", "1");
		host.start(SplashActivity.class);
		host.until(() -> host.top() instanceof MainActivity);
		return (MainActivity) host.top();
	}

	/** Opens the sliding menu and taps a row, scrolled to as the user does. */
	static void menu(Host host, String row) {
		host.back(); // the back key shows the menu
		host.scroll("menu_list", row);
		host.click(row);
		host.run(100);
	}

	/** The shown row of the post with this title in any list on screen, waited for. */
	static View row(Host host, String title) {
		View[] found = new View[1];
		// An array holds the result because the lambda can't assign a local; retried until the row
		// is laid out.
		host.until(() -> (found[0] = row(host.top().getWindow().getDecorView(), title)) != null);
		return found[0];
	}

	/**
	 * Searches depth first. For a ListView, child i maps to adapter position firstVisible + i, and
	 * only shown views match.
	 */
	private static View row(View view, String title) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			Object item = view instanceof ListView ? ((ListView) view).getItemAtPosition(((ListView) view).getFirstVisiblePosition() + i) : null;
			if (view.isShown() && item instanceof ProductResponse && title.equals(((ProductResponse) item).getTitle()))
				return child;
			if ((child = row(child, title)) != null)
				return child;
		}
		return null;
	}

	/**
	 * Calls the API with a callback that keeps the reply, object or array, and waits for it.
	 */
	static Object call(Host host, Consumer<ApiProxy> request) {
		Object[] reply = new Object[1];
		request.accept(new ApiProxy(new RequestInterface() {
			public void onRequestSuccess(JSONObject response, String tag) { reply[0] = response; }
			public void onRequestSuccess(JSONArray response, String tag) { reply[0] = response; }
			public void onRequestFinish() {}
			public void onRequestStart() {}
			public Activity onConnectionFailure() { return null; }
		}));
		// A failed request never sets the reply, so this wait does not end with a result.
		host.until(() -> reply[0] != null);
		return reply[0];
	}

	/** A new post of the demo account in Cars / Sedans; its title. */
	static String post(Host host) {
		String title = "t4 " + System.nanoTime();
		RequestParams params = new RequestParams();
		params.put("account_id", "1");
		params.put("title", title);
		params.put("price", "10");
		params.put("second_category_id", "11");
		call(host, api -> api.addPost("p", params));
		return title;
	}

	/** The signed-in user's post, as my_items sends it. */
	static JSONObject myPost(Host host, String title) {
		// Returns null when no item has this title.
		JSONArray items = (JSONArray) call(host, api -> api.getUserItems("i", "1"));
		for (int i = 0; i < items.length(); i++)
			if (items.optJSONObject(i).optString("title").equals(title))
				return items.optJSONObject(i);
		return null;
	}

	static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or it is closed, so callers compare strings without
		// null checks.
		View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
		return text == null ? "" : ((TextView) text).getText().toString();
	}

	static void ok(Host host) {
		// button1 is the dialog's positive button.
		host.click("button1");
		host.run(100);
	}

}
