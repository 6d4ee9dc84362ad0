/*
 * Shows a list of products from one of three server queries, chosen by the "id" argument: 33 lists
 * the user's own items, 11 lists a category's latest posts, and any other value runs a search
 * built from the arguments. The first page is requested when the view is created, and later pages
 * come from the endless list's load-more callback, with the page counter advancing in
 * onRequestFinish. Array replies go to the parent's onSuccess with the current page, object
 * replies are shown as a dialog, and tapping a row opens that product's details. When the
 * "useritem" argument is present an add-post menu item appears, guarded by a one-time terms
 * dialog.
 */
package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.AddPostActivity;
import com.lanrinix.taswak.PostDetailsActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.EndlessListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserItemFragment extends GeneralProductListFragment implements
		AdapterView.OnItemClickListener, RequestInterface {

	private int mSelectCat;
	private boolean isLoading;
	private int id = -1;
	private int pageNumber = 1;

	public UserItemFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		if (getArguments() != null) {
			mSelectCat = getArguments().getInt("catId", -1);
			id = getArguments().getInt("id", -1);
			if (getArguments().containsKey("useritem"))
				setHasOptionsMenu(true);
		}

		mListView.setOnItemClickListener(this);

		// The first request always uses page 1 directly. pageNumber starts at 1 and becomes 2 once
		// that request finishes, so the first load-more asks for page 2.
		if (id == 33)
			getData(1);
		else if (id == 11)
			loadCategoryData(1);
		else
			search(1);

		// infinit loader
		setonLoadMore();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Android only calls this after setHasOptionsMenu(true), which is set only when arguments
		// exist and hold "useritem".
		if (getArguments().containsKey("useritem")) {

			menu.clear();
			inflater.inflate(R.menu.user_item_menu, menu);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_post_user_item:

			// A stored terms flag of 0 means the user has not yet agreed. Agreeing stores 1, so
			// later taps skip the dialog.
			if (AppSetting.getInstance().getInt("terms", 0) == 0)
				showTerms();
			else
				addPost();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private void showTerms() {
		final Dialog d = new Dialog(getActivity(),
				R.style.CustomDialogAnimationTheme);
		d.setContentView(R.layout.privacy_dialogs);

		WebView webView = (WebView) d.findViewById(R.id.wv_terms);
		webView.loadUrl(getString(R.string.privacy_terms_url)
				+ "privacy.php?lang="
				+ AppSetting.getInstance().getString("appLang", "ar"));

		Button btnAgree = (Button) d.findViewById(R.id.btn_agree);
		Button btnDisagree = (Button) d.findViewById(R.id.btn_disagree);

		btnAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSetting.getInstance().setInt("terms", 1);
				d.dismiss();
				addPost();

			}
		});

		btnDisagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();

	}

	private void addPost() {

		// With an account id of 0 the tap does nothing.
		if (AppSetting.getInstance().getAccount().getAccount_id() != 0) {
			Intent i = new Intent(getActivity(), AddPostActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);

		}

	}

	private void setonLoadMore() {
		mListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				if (id == 33)
					getData(pageNumber);

				else if (id == 11)
					loadCategoryData(pageNumber);

				else
					search(pageNumber);
			}

		});
	}

	private void search(int pageNumber) {
		// Without arguments the search uses an empty attribute, category 0 and a price range of 0
		// to 1. With arguments, a missing int key reads as 0 and a missing string as null.
		String attrib = "";
		if (getArguments() != null)
			attrib = getArguments().getString("attrib");
		int categoryID = 0;
		if (getArguments() != null)
			categoryID = getArguments().getInt("catID");
		int min_p = 0;
		if (getArguments() != null)
			min_p = getArguments().getInt("p_min");
		int max_p = 1;
		if (getArguments() != null)
			max_p = getArguments().getInt("p_max");
		int accountID = AppSetting.getInstance().getAccount().getAccount_id();

		ApiProxy proxy = new ApiProxy(this);
		proxy.search("search", String.valueOf(pageNumber),
				String.valueOf(categoryID), max_p, min_p, attrib, accountID);
	}

	private void getData(int page) {

		ApiProxy api = new ApiProxy(this);
		api.getUserItems("userData", page + "");

	}

	private void loadCategoryData(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page + "");
		params.put("is_sub", "1");
		// Runs for i = 1, 2 and 3, setting category1 through category3 to the same selected
		// category.
		for (int i = 1; i < 4; i++)
			params.put("category" + i, mSelectCat + "");

		ApiProxy api = new ApiProxy(this);
		api.getLast(params, "loadData", "list_of_last");
	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		Gson gson = new GsonBuilder().create();
		// Object replies are read as a login-style response, and only its description is shown,
		// under the login title.
		LoginResponse res = gson.fromJson(response.toString(), LoginResponse.class);

		DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
				getString(R.string.login), res.getDescription(), 12312);

	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {
		super.onSuccess(pageNumber, response.toString(),
				R.drawable.empty, tag);

	}

	@Override
	public Activity onConnectionFailure() {
		return getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

		Intent i = new Intent(getActivity(), PostDetailsActivity.class);
		i.putExtra("object", products.get(position));
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);

	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFinish() {
		// The counter advances each time a request reports finishing, so the next load-more asks
		// for the following page.
		pageNumber++;
	}

}
