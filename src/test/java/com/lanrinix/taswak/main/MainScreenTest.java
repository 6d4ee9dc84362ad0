package com.lanrinix.taswak.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.taswak.CategoryActivity;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.SearchActivity;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreen() {
		Host host = SignedIn.launch("1,2,3");
		MainActivity main = (MainActivity) host.top();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		host.click("Top"); // the tab beside Latest; Feature stays
		DataBaseHelper db = DataBaseHelper.getInstance(main);
		host.until(() -> rows(main, "Feature") > 0 && rows(main, "Latest") > 0
				&& rows(main, "Top") > 0 && !db.getLanriNix().isEmpty() && db.getSetting("max_media") != null
				&& "4".equals(db.getSetting("max_media").getValue()));
		assertNotEquals(-1, AppSetting.getInstance().getInt("account_status", -1));

		host.back();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("demo", ((TextView) host.find("tv_menu_username")).getText().toString());
		assertEquals("+96550000001", ((TextView) host.find("tv_menu_phone")).getText().toString());
		assertEquals("Version 1.0", ((TextView) host.find("tv_footer")).getText().toString());
		host.back();
		assertTrue(main.isFinishing());

		host.start(new Intent(main, MainActivity.class).putExtra("openurl", "http://x/page")); // push extras
		assertEquals("http://x/page", shadowOf(host.top()).getNextStartedActivity().getStringExtra("url"));
	}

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
		host.run(300);
		host.click("Sedans");
		assertTrue(host.top() instanceof CategoryActivity);
		ListView posts = (ListView) host.find("listView1");
		host.until(() -> posts.getCount() > 0);
		for (int i = 0; i < posts.getCount(); i++)
			assertEquals("Sedans", ((ProductResponse) posts.getItemAtPosition(i)).getCategory_name());
		host.click("iv_product_img");
		host.back(); // the post
		host.back(); // the only fragment: CategoryActivity ends
		assertTrue(host.top() instanceof MainActivity);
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
		assertTrue(titles.toString(), titles.contains("Toyota Camry 2012") && !titles.contains("نيسان ألتيما 2015"));
	}
}
