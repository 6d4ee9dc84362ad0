package com.lanrinix.taswak.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanrinix.taswak.PostDetailsActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.util.EndlessListView;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.ProductAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralProductListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	protected ProgressBar mProgressBarLoadMore;
	protected EndlessListView mListView;
	private View view;
	protected ArrayList<ProductResponse> products;
	protected ProductAdapter adapter;
	protected View noData;
	protected int mCurrentScrollState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		view = inflater.inflate(R.layout.list, container,
				false);
		mListView = (EndlessListView) view.findViewById(R.id.listView1);
		mProgressBarLoadMore = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		products = new ArrayList<ProductResponse>();
		adapter = new ProductAdapter(products, getSherlockActivity());
		mListView.setAdapter(adapter);
		noData = view.findViewById(R.id.no_data_found);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected void onSuccess(int pageNumber, String response, int type,
			String tag) {
		Gson gson = new GsonBuilder().create();
		ArrayList<ProductResponse> pageProducts = gson.fromJson(response.toString(),
				new TypeToken<List<ProductResponse>>() {
				}.getType());
		if (pageProducts.isEmpty() && adapter.getCount() == 0) {
			noData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			if (pageNumber == 1) {
				adapter.clearData();
			} else if (pageProducts.isEmpty()) {
				// no more pages: stop listening for load-more scrolls
				mListView.setOnScrollListener(null);
			} else {
				mListView.onLoadMoreComplete();
			}

			LogUtil.debug(tag);
			if (tag.equalsIgnoreCase("userData")) {
				adapter.setShow(true);
			}
			adapter.notifyAdapter(pageProducts);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
		intent.putExtra("object", products.get(position));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);

	}
}
