/*
 * Loads the top product list page by page as the user scrolls. The scroll listener asks for the
 * next page when the last row is on screen. Replies arrive through the RequestInterface callbacks,
 * where a JSON array is parsed into products and handed to the adapter. The loading flag set on
 * each request blocks further requests until onRequestFinish clears it. An empty page sets a stop
 * flag that ends paging for the fragment's lifetime.
 */
package com.lanrinix.taswak.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.ProductResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopFragment extends ProductListFragment implements RequestInterface {

	/**
	 * Set once a page comes back empty and never cleared, so no later scroll asks for more.
	 */
	private boolean stopLoading = false;
	private boolean mIsLoadingMore;
	private int pageNumber = 1;

	public TopFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setOnScrollListener();

		return view;
	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		super.onSuccess(response.toString(), tag);
	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {

		Gson gson = new GsonBuilder().create();
		ArrayList<ProductResponse> pageProducts = gson.fromJson(response.toString(),
				new TypeToken<List<ProductResponse>>() {
				}.getType());

		if (pageProducts.isEmpty())
			stopLoading = true;
		// Page 1 replaces whatever the adapter held; later pages are added to it.
		if (pageNumber == 1)
			adapter.clearData();
		pageNumber++;
		adapter.notifyAdapter(pageProducts);
	}

	@Override
	public void onRequestFinish() {

		// declared in parent class
		fragmentCallBack.stopProgressDialog();
		mIsLoadingMore = false;

	}

	@Override
	public void onRequestStart() {

		// declared in parent class
		fragmentCallBack.showProgressDialog();
	}

	private void getData(int page) {

		RequestParams params = super.loadData(page);

		ApiProxy proxy = new ApiProxy(this);
		proxy.getLast(params, "loadData", "list_of_top");

	}

	protected void setOnScrollListener() {

		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// For example, first 10 and visible 5 with total 15 gives 15, so a page is
				// requested. With an empty list 0 + 0 equals 0, so the first report already asks
				// for page 1.
				final int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount && mIsLoadingMore == false
						&& stopLoading == false) {
					mIsLoadingMore = true;
					mProgressBarLoadMore.setVisibility(View.VISIBLE);
					// The page counter advances when the page's reply comes, so a failed page is
					// asked for again on the next scroll to the end.
					getData(pageNumber);
				} else
					mProgressBarLoadMore.setVisibility(View.GONE);

			}

		};

		mListView.setOnScrollListener(scrollListener);
	}

}
