package com.lanrinix.taswak.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.Dialogs;

import java.util.ArrayList;

public class ManageCategoriesFragment extends BaseFragment implements
		View.OnClickListener {

	private Button mSave;
	private ListView mListView;
	private ArrayList<Integer> ids;
	private Dialogs.CatsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.manage_category_list, null);
		mListView = (ListView) view.findViewById(R.id.listView1);
		String[] fav = AppSetting.getInstance().getString(
				"fav_categories", "").split(",");
		adapter = new Dialogs.CatsAdapter(getSherlockActivity(), getCats(), fav);
		mListView.setAdapter(adapter);
		mSave = (Button) view.findViewById(R.id.btn_save_manage_category);
		mSave.setOnClickListener(this);
		return view;
	}

	private ArrayList<CategoriesResponse> getCats() {
		ArrayList<CategoriesResponse> allCats = (ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(getActivity()).getAllCategories();
		ArrayList<CategoriesResponse> cats = new ArrayList<CategoriesResponse>();
		for (CategoriesResponse categoriesResponse : allCats) {
			if (categoriesResponse.getParent_category_id() == 0)
				cats.add(categoriesResponse);
		}
		return cats;
	}

	private void getFavCategories() {
		ids = new ArrayList<Integer>();
		String[] fav = AppSetting.getInstance().getString(
				"fav_categories", "").split(",");
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		Log.d("Fragment", "Fragment.onCreateOptionsMenu");
		menu.clear();
	}

	@Override
	public void onClick(View v) {
		saveCategories();
	}

	private void saveCategories() {
		StringBuilder fav = new StringBuilder();
		if (adapter.getSelectedCategories().size() < 1) {
			DialogHelper
					.showDialog(
							getSherlockActivity().getSupportFragmentManager(),
							getString(R.string.manage_category_save_title),
							getString(R.string.manage_category_no_selection),
							22);
		} else {
			if (adapter.getSelectedCategories().size() > 0) {
				for (CategoriesResponse response : adapter
						.getSelectedCategories()) {
					fav.append(response.getCategory_id());
					fav.append(",");
				}
				fav.deleteCharAt(fav.length() - 1);
			}
			AppSetting.getInstance().setString("fav_categories",
					fav.toString());
			DialogHelper
					.showDialog(
							getSherlockActivity().getSupportFragmentManager(),
							getString(R.string.manage_category_save_title),
							getString(R.string.manage_category_save_msg), 22);
		}
	}
}
