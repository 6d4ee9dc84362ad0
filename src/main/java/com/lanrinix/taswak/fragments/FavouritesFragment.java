/*
 * Lists the user's favourite products. With a confirmed account status it asks the server for
 * pages of favourites through ApiProxy, starting with page 1 and fetching the next page whenever
 * the endless list asks for more. JSON array replies go to the base class's onSuccess with the
 * current page number and the no_fav image. Otherwise the favourites stored in the local database
 * are shown.
 */
package com.lanrinix.taswak.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.EndlessListView;
import com.lanrinix.taswak.util.ProductAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouritesFragment extends GeneralProductListFragment implements RequestInterface {

	private boolean mIsLoadingMore;
	private boolean stopLoading = false;
	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// products and noData come from the base class; the adapter is attached before any data
		// arrives.
		adapter = new ProductAdapter(products, getSherlockActivity(), 1, noData);
		mListView.setAdapter(adapter);
		if (AppSetting.getInstance().getInt("account_status", 0) == CONSTANTS.ACCOUNT_STATUS_CONFIRM) {
			getData(1);
			mListView
					.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							// The counter is raised before the request, so the reply is passed to
							// onSuccess with the page number it belongs to.
							pageNumber++;
							getData(pageNumber);
						}
					});

		} else
			loadLocalData();
		return root;
	}

	private void loadLocalData() {
		ArrayList<ProductResponse> favProducts = (ArrayList<ProductResponse>) DataBaseHelper
				.getInstance(getActivity()).getFavProducts(1);
		// An empty local list shows the no_fav dialog, but the adapter is still given the empty
		// list.
		if (favProducts.isEmpty())
			Dialogs.showDialog(getActivity(), R.drawable.no_fav);
		adapter.notifyAdapter(favProducts);
		adapter.notifyDataSetChanged();
	}

	private void getData(int pageNumber) {
		ApiProxy proxy = new ApiProxy(this);
		// The page number is sent as a string, for example page 2 as "2".
		proxy.getUserFavourite("tag", pageNumber + "");
	}

	@Override
	public void onRequestSuccess(JSONObject response, String taskLabel) {

	}

	@Override
	public void onRequestSuccess(JSONArray response, String taskLabel) {
		super.onSuccess(pageNumber, response.toString(), R.drawable.no_fav, taskLabel);
	}
	
	@Override
	public void onRequestFinish() {
		
	}
	@Override
	public void onRequestStart() {
		
	}
	
}
