/*
 * Tests the post detail screen and the image viewer. postDetails opens the iPhone post from the
 * feature list, checks the text shown and the logged add_view_to_post call, then pages through the
 * images and starts a chat. imageViewer starts the viewer with Base64-encoded image URLs and waits
 * for the decoded bitmaps. The helpers iPhone and width return -1 until their target exists, so
 * host.until can poll them.
 */
package com.lanrinix.taswak.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.PostDetailsActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.imageviewer.ImageViewerActivity;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

	@Test
	public void postDetails() {
		Host host = SignedIn.launch("3");
		ListView feature = (ListView) host.find("lv_products");
		host.until(() -> iPhone(feature) >= 0);
		// The row is clicked by its price text "KD 180", found after the wait above.
		host.click("KD 180"); // the iPhone's row
		assertTrue(host.top() instanceof PostDetailsActivity);
		host.run(300);
		assertEquals("Gold, with box and charger.", text(host, "tv_product_descrption"));
		assertEquals("Abu Fahad", text(host, "tv_product_details_username"));
		assertEquals("KD 180", text(host, "tv_product_details_price"));
		assertEquals("Apple", text(host, "tv_value")); // Brand
		assertFalse(host.find("btn_product_details_call").isEnabled()); // the seller hides his phone
		// The view count is checked through the "api" log tag: some message must name
		// add_view_to_post together with post_id=5.
		host.until(() -> ShadowLog.getLogsForTag("api").stream()
				.anyMatch(l -> l.msg.contains("add_view_to_post") && l.msg.contains("post_id=5")));

		host.swipe("pager", 2);
		// On page 2 of the pager, the main image opens ImageViewerActivity.
		host.click("iv_product_details_main");
		assertTrue(host.top() instanceof ImageViewerActivity);
		host.back();
		host.swipe("pager", 0);
		host.click("btn_product_details_chat");
		// The chat intent must carry the seller's id, 2, as toId.
		assertEquals(2, shadowOf(host.top()).getNextStartedActivity().getIntExtra("toId", 0));
	}

	private static int iPhone(ListView list) {
		for (int i = 0; i < list.getCount(); i++)
			if ("iPhone 6 64GB".equals(((ProductResponse) list.getItemAtPosition(i)).getTitle()))
				return i;
		return -1;
	}

	private static String text(Host host, String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	@Test
	public void imageViewer() {
		ArrayList<String> images = new ArrayList<String>();
		// Each URL is Base64-encoded with NO_WRAP, so the strings contain no line breaks; list
		// order makes placeholder page 0 and avatar page 1.
		for (String name : new String[] { "placeholder.png", "avatar.png" })
			images.add(Base64.encodeToString(("http://localhost:8089/media/" + name).getBytes(), Base64.NO_WRAP));
		Host host = new Host();
		host.start(new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
				.putExtra("images", images).putExtra("image_index", 1));
		assertEquals(1, ((ViewPager) host.find("view_pager")).getCurrentItem());
		// Page 1 (avatar.png) must be 32 pixels wide and page 0 (placeholder.png) 64.
		host.until(() -> width(host, 1) == 32 && width(host, 0) == 64); // the server's PNGs
	}

	/** Width of the bitmap on the viewer's page, -1 before it is loaded. */
	private static int width(Host host, int page) {
		// Fragments without a view are skipped, and a page matches when its "id" argument equals
		// the page asked for.
		for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
			ImageView image = f == null || f.getView() == null ? null : (ImageView) f.getView().findViewById(R.id.iv_tutorial);
			if (image != null && f.getArguments().getInt("id") == page && image.getDrawable() instanceof BitmapDrawable)
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
		}
		return -1;
	}
}
