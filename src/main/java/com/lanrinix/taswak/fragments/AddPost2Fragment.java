/*
 * Second step of a post-creation flow: collects product name, price and description plus a main
 * category and one of its sub categories, then hands them to AddPost3Fragment as arguments. Main
 * categories come from the local database, filtered to top-level entries, and choosing one
 * rebuilds the sub-category spinner from that parent's children. Two flags record whether the user
 * has actually touched each spinner. Next proceeds only when all three text fields are filled,
 * both flags are set and a sub category has been reported; Previous pops the back stack.
 */
package com.lanrinix.taswak.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.commonsdroid.dialoghelper.DialogHelper;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.util.ArabicUtil;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.KeyboardUtil;
import com.lanrinix.taswak.util.SpinnerAdapter;

import java.util.ArrayList;

public class AddPost2Fragment extends BaseFragment implements
		OnClickListener, OnItemSelectedListener {
	// Categories
	private ArrayList<CategoriesResponse> mCategories;
	/**
	 * Set by spinnerListener when the sub spinner is touched, and cleared in onResume and whenever
	 * the main category changes. Next requires it.
	 */
	private boolean isSubcategorySelected;
	private boolean isCategorySelected;
	private CategoriesResponse mSelectedCategory, mSelectedSubCategory;
	// Spinner categories
	private Spinner mMainCategory, mSubCategory;
	private SpinnerAdapter mMainCategoryAdapter, mSubCategoryAdapter;

	private EditText mPrice, mProduct;
	private EditText mDescription;
	private Button mNext, mPrevious;

	@Override
	public void onClick(View v) {
		if (v == mPrevious)
			getSherlockActivity().getSupportFragmentManager().popBackStack();
		else if (v == mNext) {
			// Text fields are checked first, but an incomplete category choice falls to the last
			// branch with the same message, so both cases show one error.
			if (isEmpty(mProduct) || isEmpty(mPrice)|| isEmpty(mDescription)){
				showErrorDialog(getString(R.string.addpost_field_empty_field));	
			}else if(isCategorySelected && isSubcategorySelected && mSelectedSubCategory != null){
				AddPost3Fragment nextStep = new AddPost3Fragment();
				Bundle args = new Bundle();
				args.putInt("category_id", mSelectedSubCategory.getCategory_id());
				// The price passes through ArabicUtil.convertArabicDigits before being stored as a
				// string, while name and description go unchanged.
				args.putString("price", ArabicUtil.convertArabicDigits(mPrice.getText().toString()));
				args.putString("name", mProduct.getText().toString());
				args.putString("description", mDescription.getText().toString());
				nextStep.setArguments(args);
				fragmentCallBack.changeFragment(nextStep);
				KeyboardUtil.hideKeyboard(getActivity(), mProduct);
			}else{
				showErrorDialog(getString(R.string.addpost_field_empty_field));	
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_post2, null);
		mPrevious = (Button) v.findViewById(R.id.btn_prev);
		mPrevious.setOnClickListener(this);
		mNext = (Button) v.findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
		mMainCategory = (Spinner) v.findViewById(R.id.sp_main_category);
		mSubCategory = (Spinner) v.findViewById(R.id.sp_sub_category);
		mMainCategory.setOnItemSelectedListener(this);
		mSubCategory.setOnItemSelectedListener(this);
		mCategories = new ArrayList<CategoriesResponse>();
		// Must follow the lookup of mMainCategory, since getCategory sets the adapter on it. The
		// sub spinner stays hidden until the main one is touched.
		getCategory();
		mMainCategory.setOnTouchListener(spinnerListener);
		mSubCategory.setOnTouchListener(spinnerListener);
		mSubCategory.setVisibility(View.GONE);

		// Get EditText fields
		mPrice = (EditText) v.findViewById(R.id.et_product_price);
		mProduct = (EditText) v.findViewById(R.id.et_product_name);
		mDescription = (EditText) v.findViewById(R.id.et_description);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On returning to this step the sub spinner has to be touched again, while
		// isCategorySelected and mSelectedSubCategory keep their values.
		isSubcategorySelected = false;
	}

	/**
	 * Touches set the flags rather than selection callbacks, since a Spinner also reports its
	 * initial selection on its own. Returning false lets the spinner still handle the touch and
	 * open its list.
	 */
	private OnTouchListener spinnerListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.sp_main_category) {
				isCategorySelected = true;
				mMainCategoryAdapter.changeSelected(isCategorySelected);
				mMainCategoryAdapter.notifyDataSetChanged();
				mSubCategory.setVisibility(View.VISIBLE);
				KeyboardUtil.hideKeyboard(getActivity(), mPrice);
			} else if (v.getId() == R.id.sp_sub_category) {
				isSubcategorySelected = true;
				mSubCategoryAdapter.changeSelected(isSubcategorySelected);
				mSubCategoryAdapter.notifyDataSetChanged();
			}
			return false;
		}
	};

	private void getCategory() {
		mCategories = getCats(getActivity());
		mMainCategoryAdapter = new SpinnerAdapter(mCategories,
				getActivity(), getString(R.string.add_post_select_category), isCategorySelected);
		mMainCategory.setAdapter(mMainCategoryAdapter);
	}

	/**
	 * ignore category which contains parent
	 * Get list of all category & remove sub category from this list
	 * @param context
	 * @return ArrayList<CategoriesResponse>
	 */
	private ArrayList<CategoriesResponse> getCats(Context context) {
		ArrayList<CategoriesResponse> categoryes = ((ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(context).getAllCategories());
		ArrayList<CategoriesResponse> cats = new ArrayList<CategoriesResponse>();
		for (CategoriesResponse c : categoryes) {
			// Only top-level entries with parent id 0 are kept. For example, ids 1 (parent 0), 4
			// (parent 1) and 6 (parent 0) give [1, 6].
			if (c.getParent_category_id() == 0) {
				cats.add(c);
			}
		}
		return cats;
	}

	/**
	 * Gets list of all sub categories in the selected category
	 * @param parentID
	 */
	private void getSubCategory(int parentID) {
		ArrayList<CategoriesResponse> subCats = (ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(getActivity()).getChildForGroup("isSubCategory","1", "parent_category_id", parentID);
		ArrayList<CategoriesResponse> subCategoryes = new ArrayList<CategoriesResponse>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Duplicate category ids are dropped and the first one kept, so ids 5, 7, 5 give [5, 7].
		for (CategoriesResponse c : subCats) {
			if (!ids.contains(c.getCategory_id())){
				subCategoryes.add(c);
			}
			ids.add(c.getCategory_id());
		}
		// A new adapter replaces the old one on every main-category change, starting from the
		// current isSubcategorySelected value.
		mSubCategoryAdapter = new SpinnerAdapter(subCategoryes,
				getActivity(), getString(R.string.add_post_select_subcategory), isSubcategorySelected);
		mSubCategory.setAdapter(mSubCategoryAdapter);
	}

	private boolean isEmpty(EditText et) {
		return TextUtils.isEmpty(et.getText().toString());
	}

	private void showErrorDialog(String message) {
		DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
				getString(R.string.addpost_field_empty_title), message, 0xE8);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == R.id.sp_main_category){
			// mSelectedCategory comes from the adapter, but the parent id comes from mCategories
			// at the same position, so the adapter's positions must match mCategories.
			mSelectedCategory = mMainCategoryAdapter.getItem(position);
			// The sub spinner reports the first sub category of the new list, if it has any.
			mSelectedSubCategory = null;
			// Must run before the next lines, which use the adapter it creates. On the first main
			// selection, mSubCategoryAdapter would otherwise still be null.
			getSubCategory(mCategories.get(position).getCategory_id());
			// A new main category cancels the earlier sub choice, so the sub spinner must be
			// touched again before Next proceeds.
			isSubcategorySelected = false;
			mSubCategoryAdapter.changeSelected(false);
			mSubCategoryAdapter.notifyDataSetChanged();
		}else{
			// Any report from the sub spinner fills this, even one made without a touch. Next also
			// needs isSubcategorySelected.
			mSelectedSubCategory = mSubCategoryAdapter.getItem(position);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
