/*
 * Starts WebViewActivity through Host with a "url" extra and checks, through Robolectric's WebView
 * shadow, that the page loaded last is exactly that address, query string included.
 */
package com.lanrinix.taswak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

/** Job 24: WebViewActivity shows the page of its "url" extra. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Test
	public void showsThePageOfTheUrlExtra() {
		Host host = new Host();
		host.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url",
				"http://localhost:8089/pages/privacy.html?lang=en"));
		// The WebView is taken as the first child of the content frame, so the cast fails if the
		// layout ever wraps it in another view.
		WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost:8089/pages/privacy.html?lang=en", shadowOf(page).getLastLoadedUrl());
	}
}
