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

public class LatestFragment extends ProductListFragment implements
		RequestInterface {
	private int pageNumber = 1;
	private boolean mIsLoadingMore;
	private boolean stopLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		products.clear();
		setOnScrollListener();
		return view;
	}

	protected void setOnScrollListener() {
		AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// load the next page once the end of the list is visible
				final int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount
						&& mIsLoadingMore == false
						&& stopLoading == false) {
					mIsLoadingMore = true;
					mProgressBarLoadMore.setVisibility(View.VISIBLE);
					getData(pageNumber);
				} else {
					mProgressBarLoadMore.setVisibility(View.GONE);
				}
			}
		};

		mListView.setOnScrollListener(listener);
	}

	private void getData(int pageNumber) {
		RequestParams params = loadData(pageNumber);
		new ApiProxy(this).getLast(params, "loadData", "list_of_last");
	}

	@Override
	public void onRequestSuccess(JSONObject result, String tag) {
		super.onSuccess(result.toString(), tag);
	}

	@Override
	public void onRequestSuccess(JSONArray result, String tag) {
		Gson gson = new GsonBuilder().create();
		ArrayList<ProductResponse> pageProducts = gson.fromJson(result.toString(),
				new TypeToken<List<ProductResponse>>() {
				}.getType());
		if (pageProducts.isEmpty())
			stopLoading = true;
		if (pageNumber == 1)
			adapter.clearData();
		// the counter moves on with the reply, so a failed page is asked for again
		pageNumber++;
		adapter.notifyAdapter(pageProducts);
	}

	@Override
	public void onRequestFinish() {
		fragmentCallBack.stopProgressDialog();
		mIsLoadingMore = false;
	}

	@Override
	public void onRequestStart() {
		fragmentCallBack.showProgressDialog();
	}
}
