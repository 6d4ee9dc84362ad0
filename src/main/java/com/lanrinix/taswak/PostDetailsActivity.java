/*
 * Shows one product on three swipeable detail pages, each handed the whole intent extras so it
 * reads the product itself. onCreate reads the product, builds the pager, then asks ApiProxy to
 * count a view under the tag "view". The menu sends a spam report under the tag "spam". Replies
 * come back to onRequestSuccess, where the tag decides whether anything is shown.
 */
package com.lanrinix.taswak;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.gson.Gson;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.bean.RequestResponse;
import com.lanrinix.taswak.fragments.ProductDetails1Fragment;
import com.lanrinix.taswak.fragments.ProductDetails2Fragment;
import com.lanrinix.taswak.fragments.ProductDetails3Fragment;
import com.lanrinix.taswak.util.FragmentCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages ProductDetails1/2/3Fragment over the "object" extra (a ProductResponse); opening counts a
 * view, the menu reports spam.
 */
public class PostDetailsActivity extends BaseActivity implements FragmentCallBack, RequestInterface {

	private ProductResponse mProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		// The cast throws ClassCastException if the extra is of another type, and getExtras()
		// returns null when the intent carries no extras at all.
		mProduct = (ProductResponse) getIntent().getExtras().get("object");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions 0 and 1 pick the first two pages; any other position, which with a
				// count of 3 can only be 2, gives the third.
				Fragment fragment = position == 0 ? new ProductDetails1Fragment()
						: position == 1 ? new ProductDetails2Fragment() : new ProductDetails3Fragment();
				// The extras hold the product under "object", as the fragments read it.
				fragment.setArguments(getIntent().getExtras());
				return fragment;
			}

			@Override
			public int getCount() {
				// Must match the cases getItem tells apart; a larger count would make every extra
				// position repeat ProductDetails3Fragment.
				return 3;
			}
		});
		// post_id is an int, so + "" turns it into the string the proxy takes; Build.MODEL sends
		// the device model along with the view.
		new ApiProxy(this).addViewToPost("view", mProduct.getPost_id() + "", Build.MODEL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.post_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item, such as the home button, falls through to the superclass.
		if (item.getItemId() == R.id.action_report_spam) {
			new ApiProxy(this).reportSpam("spam", mProduct.getPost_id() + "");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		// The view count needs no answer; the spam report shows the server's message.
		if (tag.equals("spam")) {
			// The JSON object is parsed again from its string form into code and description, and
			// only description is shown.
			RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
			DialogHelper.showDialog(getSupportFragmentManager(), getString(R.string.report_spam),
					requestResponse.getDescription(), 123);
		}
	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void changeFragment(Fragment fragment) {
		// The detail pages never swap fragments.
	}
}
