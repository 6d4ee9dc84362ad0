/*
 * Supplies category names to a spinner. The closed spinner shows defaultValue as a placeholder
 * until changeSelected(true), then the chosen category's name; drop-down rows always show names.
 * The language comes from the stored "appLang" setting, default "ar": "ar" in any letter case
 * picks the Arabic name, any other value the English one.
 */
package com.lanrinix.taswak.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.CategoriesResponse;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {

	private ArrayList<CategoriesResponse> arrayList;

	private AppSetting mAppSetting;

	private Context context;

	private String defaultValue;

	/**
	 * False keeps the closed spinner on the placeholder text whatever item is selected.
	 */
	private boolean isSelected;
	/**
	 * 
	 * @param data
	 *            the array list data
	 * @param context
	 *            the context
	 * @param defaultValue
	 *            the default value that need to be shown
	 * @param isSelected
	 *            whether the spinner got selected
	 */
	public SpinnerAdapter(ArrayList<CategoriesResponse> data, Context context, String defaultValue, boolean isSelected) {
		this.arrayList = data;
		mAppSetting = AppSetting.getInstance();
		this.context = context;
		this.defaultValue = defaultValue;
		this.isSelected = isSelected;
	}

	/**
	 * 
	 * @param isSelected
	 *            whether the spinner got selected
	 */
	public void changeSelected(boolean isSelected) {
		// The refresh makes the closed spinner redraw in the new mode at once.
		this.isSelected = isSelected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public CategoriesResponse getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SpinnerViewHolder spinnerViewHolder = null;
		if (view == null) {

			// Inflated without a parent, so layout parameters on the row's root are ignored; the
			// text view is cached in a SpinnerViewHolder tag for reuse.
			view = inflater.inflate(R.layout.spinner_row, null);

			spinnerViewHolder = new SpinnerViewHolder();
			spinnerViewHolder.textView = ((TextView) view.findViewById(R.id.tv_spinner_row));

			view.setTag(spinnerViewHolder);
		} else {
			spinnerViewHolder = (SpinnerViewHolder) view.getTag();
		}
		// Any exception while filling the text is swallowed, so the row is returned with its
		// earlier or layout text.
		try {
			if (!isSelected)
				spinnerViewHolder.textView.setText(defaultValue);
			else {
				String textToShow = "";
				if (mAppSetting.getString("appLang", "ar").equalsIgnoreCase("ar"))
					textToShow = arrayList.get(position).getCategory_name_ar();
				else
					textToShow = arrayList.get(position).getCategory_name_en();
				spinnerViewHolder.textView.setText(textToShow);
			}
		} catch (Exception exception) {
		}
		return view;
	}

	class SpinnerViewHolder {
		TextView textView;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SpinnerViewHolder spinnerViewHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.spinner_row, null);

			spinnerViewHolder = new SpinnerViewHolder();
			spinnerViewHolder.textView = ((TextView) view.findViewById(R.id.tv_spinner_row));

			view.setTag(spinnerViewHolder);
		} else {
			spinnerViewHolder = (SpinnerViewHolder) view.getTag();
		}

		// Unlike getView this has no try block, so an exception here reaches the caller; it also
		// ignores isSelected, so the list shows names even before a selection.
		String textToShow = "";
		if (mAppSetting.getString("appLang", "ar").equalsIgnoreCase("ar"))
			textToShow = arrayList.get(position).getCategory_name_ar();
		else
			textToShow = arrayList.get(position).getCategory_name_en();

		spinnerViewHolder.textView.setText(textToShow);

		return view;
	}
}
