package com.lanrinix.taswak.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.bean.ProductResponse;

import java.util.ArrayList;

/**
 * Shows one product's title, price and key/value attribute rows; the product arrives as the
 * "object" argument.
 */
public class ProductDetails2Fragment extends BaseFragment {
	private TextView mTitle;
	private TextView mPrice;
	private ListView mListView;
	private ProductResponse mProduct;
	ArrayList<ProductResponse.Attributes> attributes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_product_details2, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_product_details);
		mTitle = (TextView) view.findViewById(R.id.tv_product_details_title);
		mPrice = (TextView) view.findViewById(R.id.tv_product_details_price);
		attributes = new ArrayList<ProductResponse.Attributes>();
		// Requires an "object" argument holding a ProductResponse; without it this line throws
		// before any view is filled.
		mProduct = (ProductResponse) getArguments().get("object");
		// Replaces the empty list made just above, so a null from getAttributes makes getCount
		// throw.
		attributes = mProduct.getAttributes();
		mTitle.setText(mProduct.getTitle());
		// The price is sent Base64-encoded and is decoded before display, with a "KD " prefix.
		mPrice.setText("KD " +EncryptionUtil.decodeBase64(mProduct.getPrice()));
		mListView.setAdapter(new attributesAdapter());
		return view;
	}

	/**
	 * Holder-pattern adapter over the fragment's attributes list; reused rows keep their holder in
	 * the view tag.
	 */
	class attributesAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public attributesAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return attributes.size();
		}

		@Override
		public ProductResponse.Attributes getItem(int position) {
			return attributes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so stable ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			class AttribHolder {
				TextView key;
				TextView value;
			}

			AttribHolder holder = null;
			if (view == null) {
				holder = new AttribHolder();
				view = inflater.inflate(R.layout.attribute_row,
						null);
				holder.key = (TextView) view.findViewById(R.id.tv_key);
				holder.value = (TextView) view.findViewById(R.id.tv_value);
				view.setTag(holder);
			} else {
				holder = (AttribHolder) view.getTag();
			}

			String key = getItem(position).getKey();
			String value = getItem(position).getVal();
			
			holder.key.setText(key);
			holder.value.setText(value);

			// alternate row background colors
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.parseColor("#F2F2F2"));
			} else {
				view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			return view;
		}
	};

}
