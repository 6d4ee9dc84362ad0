/*
 * Tests the signed-in main screen, category browsing and search. Each test begins with
 * SignedIn.launch, passing a comma-separated list of favourite category ids, and then drives the
 * Host by view ids or visible text. Data that arrives after launch is awaited with host.until. The
 * run pauses let each spinner's choice take effect before the next one is made. rows counts the
 * product rows of a tab's fragment. The two search helpers open SearchActivity with a main
 * category chosen by English name and a sub-category chosen by position, and field finds the text
 * box that belongs to a labelled search row.
 */
package com.lanrinix.taswak.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrinix.taswak.CategoryActivity;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.SearchActivity;
import com.edmodo.rangebar.RangeBar;
import com.google.gson.Gson;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.KeyValueObject;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.chat.ChatObserver;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreen() {
		// "1,2,3" is stored as fav_categories before the splash runs.
		Host host = SignedIn.launch("1,2,3");
		MainActivity main = (MainActivity) host.top();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		host.click("Top"); // the tab beside Latest; Feature stays
		DataBaseHelper db = DataBaseHelper.getInstance(main);
		// The three tab lists, the LanriNix rows and the max_media setting all load after launch,
		// so they are awaited in one condition rather than asserted in sequence.
		host.until(() -> rows(main, "Feature") > 0 && rows(main, "Latest") > 0
				&& rows(main, "Top") > 0 && !db.getLanriNix().isEmpty() && db.getSetting("max_media") != null
				&& "4".equals(db.getSetting("max_media").getValue()));
		// -1 is only the default passed here, so any other value shows that launch stored an
		// account status.
		assertNotEquals(-1, AppSetting.getInstance().getInt("account_status", -1));

		// The first back opens the sliding menu instead of leaving; the second back, with the menu
		// open, finishes the activity.
		host.back();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// These values come from the demo account that SignedIn.launch stores.
		assertEquals("demo", ((TextView) host.find("tv_menu_username")).getText().toString());
		assertEquals("+96550000001", ((TextView) host.find("tv_menu_phone")).getText().toString());
		assertEquals("Version 1.0", ((TextView) host.find("tv_footer")).getText().toString());
		host.back();
		assertTrue(main.isFinishing());

		// Starting MainActivity again with an openurl extra should forward the same URL, as "url",
		// to the next activity it starts.
		host.start(new Intent(main, MainActivity.class).putExtra("openurl", "http://x/page")); // push extras
		assertEquals("http://x/page", shadowOf(host.top()).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void closedMainScreenNoLongerWatchesTheChat() {
		Host host = SignedIn.launch("1");
		MainActivity main = (MainActivity) host.top();
		ChatObserver chat = ((MainApplication) main.getApplication()).getChatObserver();
		host.back(); // the menu
		host.back();
		assertTrue(main.isDestroyed());
		int watching = chat.countObservers();
		chat.deleteObserver(main); // takes one away only if it is still there
		// An unchanged count after deleteObserver shows that the destroyed activity was no longer
		// registered.
		assertEquals(watching, chat.countObservers());
	}

	/**
	 * Matches a fragment by simple class name, so "Top" looks for TopFragment. It returns 0 while
	 * that fragment or its view is missing, which lets host.until poll it.
	 */
	private static int rows(MainActivity main, String tab) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f != null && f.getView() != null && f.getClass().getSimpleName().equals(tab + "Fragment"))
				return ((ListView) f.getView().findViewById(R.id.lv_products)).getCount();
		return 0;
	}

	@Test
	public void browseCategories() {
		Host host = SignedIn.launch("1");
		host.click("Categories");
		host.until(() -> host.find("Cars") != null);
		host.click("Cars");
		// Gives the Cars sub-category list time to appear before "Sedans" is clicked.
		host.run(300);
		host.click("Sedans");
		assertTrue(host.top() instanceof CategoryActivity);
		ListView posts = (ListView) host.find("listView1");
		host.until(() -> posts.getCount() > 0);
		// Every loaded post, and not just the first, must belong to Sedans.
		for (int i = 0; i < posts.getCount(); i++)
			assertEquals("Sedans", ((ProductResponse) posts.getItemAtPosition(i)).getCategory_name());
		host.click("iv_product_img");
		host.back(); // the post
		host.back(); // the only fragment: CategoryActivity ends
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void turnedCategoryScreenLeavesWithOneBack() {
		new Host(); // this test's database
		// Builds the activity directly with catId 11 instead of going through the Host; setup()
		// runs it through create, start and resume.
		ActivityController<CategoryActivity> category = Robolectric.buildActivity(CategoryActivity.class,
				new Intent(MainApplication.context, CategoryActivity.class).putExtra("catId", 11)).setup();
		category.recreate(); // the device turns
		// Sends the back key straight to the recreated instance, which must finish on this single
		// key-up.
		category.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(category.get().isFinishing());
	}

	@Test
	public void search() {
		Host host = SignedIn.launch("1,2,3");
		host.menu("action_search");
		assertTrue(host.top() instanceof SearchActivity);
		host.run(300);
		host.select("sp_cats", 0); // Cars
		host.run(400);
		host.select("sp_subcats", 0); // Sedans; Brand keeps its first option, Toyota
		host.run(400);
		host.type("editText1", "2012"); // Year
		host.click("btn_search");
		ListView results = (ListView) host.find("listView1");
		host.until(() -> results.getCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			ProductResponse post = (ProductResponse) results.getItemAtPosition(i);
			assertEquals("Sedans", post.getCategory_name());
			titles.add(post.getTitle());
		}
		// The titles list is the failure message, so a failure shows what came back: the 2012
		// Camry must be present and the other title absent.
		assertTrue(titles.toString(), titles.contains("Toyota Camry 2012") && !titles.contains("نيسان ألتيما 2015"));
	}

	/** Search: a multi-select confirmed with nothing checked; the Brand picked stays picked when its row scrolls away and back. */
	@Test
	public void searchRowsKeepTheirChoice() {
		// Choosing BMW and then scrolling its row out of view and back checks that the recycled
		// spinner shows the stored choice again.
		Host host = search("Cars", 0); // Sedans
		host.select("sp_select", 2); // BMW
		host.scroll("listView1", "Colour");
		host.click("btn_multiselect"); // Extras
		host.click("button1"); // OK, nothing checked
		host.scroll("listView1", "Brand");
		assertEquals("BMW", ((KeyValueObject) ((Spinner) host.find("sp_select")).getSelectedItem()).getValue());
	}

	/** Search: a number field recycled for another row shows that row's text and writes only under it. */
	@Test
	public void searchFieldsKeepTheirOwnText() {
		Host host = search("Real estate", 0); // Apartments for rent
		host.type("Rooms", "3");
		host.scroll("listView1", "Monthly rent range");
		// An empty field shows that the recycled box does not carry over the "3" typed under
		// Rooms.
		assertEquals("", field(host, "Monthly rent range").getText().toString());
		host.type("Monthly rent range", "900");
		host.scroll("listView1", "Rooms");
		assertEquals("3", field(host, "Rooms").getText().toString());
	}

	/** Search: back from the results, another main category starts at its own first sub-category. */
	@Test
	public void searchAgainInAnotherCategory() {
		Host host = search("Cars", 1); // Spare parts
		host.click("btn_search");
		host.until(() -> host.find("no_data_found") != null); // the results: none
		host.back();
		// Position 2 is Electronics; its first sub-category must be selected, not position 1
		// carried over from Cars.
		host.select("sp_cats", 2); // Electronics: Laptops, Mobile phones
		assertEquals("Laptops", ((CategoriesResponse) ((Spinner) host.find("sp_subcats")).getSelectedItem()).getCategory_name_en());
	}

	/** Search: with two meter rows, moving the first (price) bar keeps its own KD scale. */
	@Test
	public void searchMeterRowsKeepTheirScale() {
		Host host = SignedIn.launch("1,2,3");
		DataBaseHelper db = DataBaseHelper.getInstance(host.top());
		// Adds two meter rows to a new sub-category 13 under Cars (parent 1); Gson parses the
		// unquoted names and single-quoted values leniently.
		for (String row : new String[] { "keyid:901,keyvalue_en:Price,values_en:'00:9000,11:0'",
				"keyid:902,keyvalue_en:Km,values_en:'00:300000,11:0'" })
			db.saveCategories(new Gson().fromJson("{category_id:13,parent_category_id:1,isSubCategory:1,type_search:meter,"
					+ "category_name_en:Trucks," + row + "}", CategoriesResponse.class));
		// Trucks is third among Cars' sub-categories, after Sedans and Spare parts.
		host = search(host, "Cars", 2); // Trucks
		host.scroll("listView1", "Km"); // the second meter row is bound after the first
		View price = (View) host.find("Price").getParent();
		((RangeBar) price.findViewById(R.id.rangebar1)).setThumbIndices(0, 1);
		assertEquals("KD 0 - KD100", ((TextView) price.findViewById(R.id.tv_meter)).getText().toString());
	}

	private static Host search(String category, int subCategory) {
		// Launches a new signed-in session with favourites 1, 2 and 3 before opening search.
		return search(SignedIn.launch("1,2,3"), category, subCategory);
	}

	/** The search screen with this main category (by name) and sub-category (by position) chosen. */
	private static Host search(Host host, String category, int subCategory) {
		host.menu("action_search");
		host.run(300);
		Spinner cats = (Spinner) host.find("sp_cats");
		// Selects each position whose English name matches, so with duplicate names the last match
		// wins; with no match sp_cats stays as it was.
		for (int i = 0; i < cats.getCount(); i++)
			if (category.equals(((CategoriesResponse) cats.getItemAtPosition(i)).getCategory_name_en()))
				host.select("sp_cats", i);
		host.run(400);
		host.select("sp_subcats", subCategory);
		host.run(400);
		return host;
	}

	private static EditText field(Host host, String label) {
		// The label's parent is taken as the row, and the row's editText1 as its field.
		ViewGroup row = (ViewGroup) host.find(label).getParent();
		return (EditText) row.findViewById(R.id.editText1);
	}
}
