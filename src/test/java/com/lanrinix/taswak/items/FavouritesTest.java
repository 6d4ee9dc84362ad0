package com.lanrinix.taswak.items;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.util.DataBaseHelper;

/**
 * Favourites for signed-in users (on the server) and guests (in the DB).
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private final Host host = new Host();

	/** Job 18: the favourite toggle in a list goes to the server, and Favourites lists the post. */
	@Test
	public void favouriteFromListShowsInFavourites() {
		String title = Session.post(host);
		Session.signIn(host);
		Session.row(host, title).findViewById(Host.id("btn_fav")).performClick();
		// The toggle goes to the server asynchronously; poll the server's favourites until the
		// post appears.
		host.until(() -> Session.call(host, api -> api.getUserFavourite("f", "1")).toString().contains(title));
		Session.menu(host, "Favourites");
		assertNotNull(Session.row(host, title));
	}

	/** A guest's favourites live in the DB: toggled on, off and on, the post keeps its attributes. */
	@Test
	public void guestFavouritesKeepTheirAttributes() {
		Session.login(host);
		host.click("btn_skip");
		Session.choose(host);
		// Three taps: on, off and on again.
		for (int i = 0; i < 3; i++)
			host.tap(Session.row(host, "Toyota Camry 2012").findViewById(Host.id("btn_fav")));
		Session.menu(host, "Favourites");
		ListView favourites = (ListView) host.find("listView1");
		HashSet<String> keys = new HashSet<String>();
		// Collected as key=value in a set, so a repeated row adds nothing; five means no attribute
		// was lost.
		for (int i = 0; i < favourites.getCount(); i++)
			if (((ProductResponse) favourites.getItemAtPosition(i)).getPost_id() == 1)
				for (ProductResponse.Attributes attribute : ((ProductResponse) favourites.getItemAtPosition(i)).getAttributes())
					keys.add(attribute.getKey() + "=" + attribute.getVal());
		assertEquals(5, keys.size());
		assertTrue(keys.contains("Brand=Toyota"));
	}

	/** A guest's favourite shown from the DB in a later session is taken off by one tap. */
	@Test
	public void guestUnfavouritesWhatTheListShows() {
		Session.login(host);
		host.click("btn_skip");
		Session.choose(host);
		host.tap(Session.row(host, "Toyota Camry 2012").findViewById(Host.id("btn_fav")));
		host.start(MainActivity.class); // the lists come again from the server, is_favourite 0
		View row = Session.row(host, "Toyota Camry 2012");
		host.tap(row.findViewById(Host.id("btn_fav")));
		// The post behind the tapped row, taken from its position in the parent list.
		ProductResponse post = (ProductResponse) ((ListView) row.getParent()).getItemAtPosition(((ListView) row.getParent()).getPositionForView(row));
		// One tap clears the stored flag, even though the server's list showed 0.
		assertEquals(0, DataBaseHelper.getInstance(host.top()).getProductResponseById("post_id", post).getIs_favourite());
	}

	/** Stored again (a second toggle), each media row of a post keeps its own name. */
	@Test
	public void storedMediaKeepTheirOwnRows() {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// A time-based post id with two media items, one of them main.
		ProductResponse post = new Gson().fromJson("{post_id:" + (800000 + System.nanoTime() % 90000)
				+ ",media:[{media_name:a,is_main:1},{media_name:b,type:1}],attributes:[]}", ProductResponse.class);
		// Stored twice so the second store's media rows can be checked.
		db.updateProduct(post);
		db.updateProduct(post);
		HashSet<String> names = new HashSet<String>();
		for (ProductResponse.Media media : db.getProductMedia(post.getPost_id()))
			names.add(media.getMedia_name());
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), names);
	}
}
