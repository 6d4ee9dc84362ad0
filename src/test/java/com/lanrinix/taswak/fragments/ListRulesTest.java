/*
 * Robolectric tests of the product lists and their storage: the request parameters built from the
 * stored account and favourite categories, paging that scrolls until a page comes back empty, a
 * failed page being asked for again, category groups keeping their children in line, Base64
 * decoding and saving products to the database. Settings go through the shared AppSetting
 * instance, so each test sets the values it needs. Request counts come from the "api" log tag
 * through requests and stops.
 */
package com.lanrinix.taswak.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.lanrinix.taswak.CategoryActivity;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.api.WebResource;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.main.SignedIn;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	@Test
	public void listParamsFollowFavouriteCategories() {
		AppSetting.getInstance().setInt("account_id", 7);
		AppSetting.getInstance().setString("fav_categories", "4,9");
		// sorted makes the pair order irrelevant: favourites "4,9" fill category1 and category2,
		// and the third slot is sent as 0.
		assertEquals("account_id=7&category1=4&category2=9&category3=0&page=2", sorted(new FeatureFragment().loadData(2)));
		// AppSetting keeps values between loadData calls, so both are reset before the second list
		// is checked.
		AppSetting.getInstance().setInt("account_id", 0);
		AppSetting.getInstance().setString("fav_categories", "");
		// With account 0 and no favourites, neither account_id nor category1 is expected, only the
		// zeroed category2 and category3 and the page.
		assertEquals("category2=0&category3=0&page=1", sorted(new LatestFragment().loadData(1)));
	}

	/** Scrolled to its end again and again, a list asks for pages until one comes back empty. */
	@Test
	public void pagingStopsOnEmptyPage() {
		Host host = SignedIn.launch("1,2,3");
		// stops is true only once this list has made two or more requests and then gone quiet.
		assertTrue(stops(host, (ListView) host.find("lv_products"), "list_of_feature"));
		host.start(new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("catId", 11));
		// The category screen's requests are told apart by the catId passed above, sent as
		// category1=11.
		assertTrue(stops(host, (ListView) host.find("listView1"), "category1=11"));
	}

	/** A top category without sub-categories keeps an empty child list, so the next groups stay in line. */
	@Test
	public void categoryWithoutSubCategoriesKeepsTheOthersInLine() {
		AppSetting.getInstance().setInt("log", 7); // current: the server sends no categories
		Host host = SignedIn.launch("1");
		DataBaseHelper db = DataBaseHelper.getInstance(host.top());
		// Two top-level rows (parent 0) and one child of id 2.
		db.saveCategories(category(1, 0, "Jobs"));
		db.saveCategories(category(2, 0, "Pets"));
		db.saveCategories(category(21, 2, "Cats"));
		host.click("Categories");
		ExpandableListView categories = (ExpandableListView) host.find("expandableListView1");
		// The adapter is filled after the click, so the host runs until it holds three groups.
		host.until(() -> categories.getExpandableListAdapter() != null
				&& categories.getExpandableListAdapter().getGroupCount() == 3);
		// The first group has no children and the next one has exactly one.
		assertEquals(0, categories.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, categories.getExpandableListAdapter().getChildrenCount(1));
	}

	/** A page that fails on the network is asked for again on the next scroll to the end, not skipped. */
	@Test
	public void failedPageIsAskedForAgain() {
		Host host = SignedIn.launch("1,2,3");
		ListView list = (ListView) host.find("lv_products");
		// Waits for the first page, then lets pending work finish so scrolling starts from a
		// settled list.
		host.until(() -> list.getCount() > 0);
		host.run(1000);
		// Kept so the working client can be put back once page 2 has failed.
		AsyncHttpClient client = WebResource.client;
		WebResource.client = new AsyncHttpClient();
		WebResource.client.setProxy("127.0.0.1", 9); // the network fails
		// No retries and a 1 s timeout make the page 2 request fail quickly.
		WebResource.client.setMaxRetriesAndTimeout(0, 1000);
		list.setSelection(list.getCount() - 1);
		host.until(() -> requests("list_of_feature", "page=2") > 0);
		host.run(500);
		WebResource.client = client;
		// Had the failed page been skipped, later scrolls would ask for page=3 instead of page 2
		// again.
		assertTrue(stops(host, list, "list_of_feature"));
		assertEquals(0, requests("list_of_feature", "page=3"));
	}

	/** A chat update after the lists' screen has closed reaches none of its lists. */
	@Test
	public void chatUpdateAfterTheListsClosed() {
		Host host = SignedIn.launch("1");
		MainActivity main = (MainActivity) host.top();
		host.back(); // the menu
		host.back(); // the app closes
		// Nothing is asserted after the trigger; the test passes if notifying the observers of a
		// destroyed activity throws nothing.
		assertTrue(main.isDestroyed());
		((MainApplication) main.getApplication()).getChatObserver().triggerObservers();
	}

	private static int requests(String api, String param) {
		// Counts "api" log lines that contain both strings, for example the list name and
		// "page=2".
		return (int) ShadowLog.getLogsForTag("api").stream().filter(l -> l.msg.contains(api) && l.msg.contains(param)).count();
	}

	private static CategoriesResponse category(int id, int parent, String name) {
		CategoriesResponse category = new CategoriesResponse();
		category.setCategory_id(id);
		category.setParent_category_id(parent);
		category.setCategory_name_en(name);
		return category;
	}

	@Test
	public void serverBase64Decodes() {
		// Each text, including non-ASCII text, is encoded from UTF-8 bytes, so decodeBase64 must
		// give back the same string.
		for (String text : new String[] { "3200", "http://localhost:8089/media/a b.png", "٤٥٠ د.ك" })
			assertEquals(text, EncryptionUtil.decodeBase64(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void storedProductIsInsertedOnceAndOnlyItsFlagsUpdate() {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// An id near 900000 that changes per run, so rows left in the database by earlier runs are
		// not matched.
		int id = 900000 + (int) (System.nanoTime() % 90000);
		db.saveProduct(product(id, "first", 0));
		ProductResponse second = product(id, "second", 1);
		db.saveProduct(second);
		// The second save of the same post_id leaves the first row as it was.
		assertEquals("first", db.getProductResponseById("post_id", second).getTitle());
		assertEquals(0, db.getProductResponseById("post_id", second).getIs_favourite());
		// updateProduct changes the favourite flag but keeps the stored title.
		db.updateProduct(second);
		assertEquals("first", db.getProductResponseById("post_id", second).getTitle());
		assertEquals(1, db.getProductResponseById("post_id", second).getIs_favourite());
	}

	private static ProductResponse product(int id, String title, int favourite) {
		// Gson reads these unquoted names and values, so the title must hold no comma, colon or
		// brace.
		return new Gson().fromJson("{post_id:" + id + ",title:" + title + ",is_favourite:" + favourite + ",media:[],attributes:[]}",
				ProductResponse.class);
	}

	private static String sorted(Object params) {
		// Splits the "&"-joined parameters and sorts them, so "page=2&account_id=7" becomes
		// "account_id=7&page=2".
		String[] pairs = params.toString().split("&");
		java.util.Arrays.sort(pairs);
		return String.join("&", pairs);
	}

	/** True once the list's requests (two pages or more) stop for 2 s; false if they go on for 15 s. */
	private static boolean stops(Host host, ListView list, String request) {
		// Gives up after 15 s; quietSince marks the last change in the request count.
		long end = System.currentTimeMillis() + 15000, quietSince = 0;
		// Starting at -1 makes the first count a change, which starts the quiet timer.
		int seen = -1;
		while (System.currentTimeMillis() < end) {
			// Each round scrolls to the last row so the list may ask for its next page.
			list.setSelection(list.getCount() - 1);
			host.run(200);
			int n = (int) ShadowLog.getLogsForTag("api").stream().filter(l -> l.msg.contains(request)).count();
			if (n != seen) {
				seen = n;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 2000)
				return n >= 2;
		}
		return false;
	}
}
