/*
 * Builds a search form in which the user picks a top-level category, then a subcategory, then
 * fills in attribute rows loaded from the local database for that subcategory. Each attribute's
 * type_search value picks one of six row layouts. Whatever the user enters is kept in
 * selectedItems, keyed by the row's adapter position, and spinner indexes are kept in
 * selectedSpinners. Touching either top spinner clears both maps. The search button needs both
 * spinners to have been touched. It then encodes the rows with getAttribute, turns the header
 * range bar into a price range through getTick, and hands both to UserItemFragment in a Bundle.
 * onCreate loads the category adapter before onCreateView attaches it to its spinner.
 */
package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.ListDialogListener;
import com.edmodo.rangebar.RangeBar;
import com.edmodo.rangebar.RangeBar.OnRangeBarChangeListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.Api;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.KeyValueObject;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.bean.RequestResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.ArabicUtil;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.SpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements
		OnItemSelectedListener, RequestInterface {

	/**
	 * Parent-less categories from getCats; the category spinner position is used directly as an
	 * index into this list in onItemSelected.
	 */
	private ArrayList<CategoriesResponse> mCategories;

	private Spinner mCategorySpinner;
	private Spinner mSubCategorySpinner;
	private Button mSearch;
	private ListView mAttribute;

	/**
	 * Subcategories of the chosen category with duplicate ids removed; the subcategory spinner
	 * position indexes it in onItemSelected.
	 */
	private ArrayList<CategoriesResponse> mSubCategoryes;
	private SpinnerAdapter mMainCategoryAdapter;
	private SpinnerAdapter mSubCategoryAdapter;

	/**
	 * Sent as the "page" parameter by search; nothing in this class changes it from 1.
	 */
	private int pageNumber = 1;

	/**
	 * Set to true the first time the category spinner is touched and never set back to false here;
	 * the search button refuses to continue while it is false.
	 */
	private boolean isCategorySelected;
	private boolean isSubcategorySelected;
	private RangeBar mRangeBar;
	private TextView mRangeTextView;
	private TextView mMeter;
	/**
	 * Row input keyed by adapter position (header excluded). Select, text, decimal and number rows
	 * hold one entry, meter rows hold two (min then max), and multiselect rows hold one entry per
	 * checked option; getAttribute reads it in that shape.
	 */
	private HashMap<Integer, ArrayList<KeyValueObject>> selectedItems = new HashMap<Integer, ArrayList<KeyValueObject>>();
	/**
	 * Adapter position to the index picked in that row's spinner, reapplied whenever a recycled
	 * row is bound again.
	 */
	private SparseArray<Integer> selectedSpinners = new SparseArray<Integer>();

	/*
	 * Keys for Setup View
	 */
	private static final int SELECT = 0;
	private static final int TEXT = 1;
	private static final int MULTI_SELECT = 2;
	private static final int METER = 3;
	private static final int DECIMAL = 4;
	private static final int NUMBER = 5;

	private int min;
	private int max;

	/**
	 * Relabels the header price bar through the adapter's price ticks; for example, thumbs at
	 * indexes 1 and 4 show "KD 100 - KD 50000".
	 */
	OnRangeBarChangeListener barChangeListener = new OnRangeBarChangeListener() {

		@Override
		public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
				int rightThumbIndex) {

			int tick = adapter.getTick(leftThumbIndex);
			int tick2 = adapter.getTick(rightThumbIndex);

			mMeter.setText("KD " + tick + " - KD " + tick2);
		}
	};

	/**
	 * Both positions are captured in onPause; subcategoryPosition stays -1 until the first pause.
	 */
	private int categoryPosition;
	private int subcategoryPosition = -1;
	/**
	 * Attribute definitions for the chosen subcategory, replaced by getChilds. It starts empty in
	 * onCreate, so the adapter shows no rows until a subcategory is chosen.
	 */
	private ArrayList<CategoriesResponse> subCats;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_search, container,
				false);
		getSherlockActivity().getSupportActionBar().setTitle(
				R.string.search_title);

		mAttribute = (ListView) view.findViewById(R.id.listView1);

		// Inflate Header for ListView
		LayoutInflater inflate = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added as an unselectable header. ListView.getCount therefore
		// runs one higher than the adapter count, which getAttribute corrects for.
		View header = inflate.inflate(R.layout.search_sub, null);
		// The header is added before setAdapter, which older ListView versions require.
		mAttribute.addHeaderView(header, null, false);

		mCategorySpinner = (Spinner) header.findViewById(R.id.sp_cats);
		mSubCategorySpinner = (Spinner) header.findViewById(R.id.sp_subcats);

		mCategorySpinner.setOnItemSelectedListener(this);
		mSubCategorySpinner.setOnItemSelectedListener(this);

		mCategorySpinner.setOnTouchListener(spinnerListener);
		mSubCategorySpinner.setOnTouchListener(spinnerListener);

		mSearch = (Button) view.findViewById(R.id.btn_search);
		mSearch.setOnClickListener(clickListener);

		mRangeBar = (RangeBar) view.findViewById(R.id.rangebar1);
		mMeter = (TextView) view.findViewById(R.id.tv_meter);
		mRangeBar.setOnRangeBarChangeListener(barChangeListener);
		mRangeBar.setVisibility(View.GONE);
		mMeter.setVisibility(View.GONE);

		// mMainCategoryAdapter was built in onCreate through getCategory, which runs before this
		// method.
		mCategorySpinner.setAdapter(mMainCategoryAdapter);

		// The adapter must exist before setMeterValues and the price listener, because both call
		// its getTick.
		adapter = new AddPostAdapter(getSherlockActivity());
		mAttribute.setAdapter(adapter);

		// getTick(0) is 0, so the header label starts as "KD 0 - KD 100000", the full span of
		// ticks 0 to 6.
		setMeterValues();

		// Restores the spinner positions saved in onPause. subcategoryPosition starts at -1, so a fresh
		// fragment skips this.
		if (categoryPosition > -1 && subcategoryPosition > -1) {
			// Selecting the category delivers onItemSelected, whose getSubCategory installs a
			// fresh subcategory adapter and applies subcategoryPosition to it.
			mSubCategorySpinner.setSelection(subcategoryPosition);
			mCategorySpinner.setSelection(categoryPosition);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getCategory needs the attached activity and runs here, so the adapter is ready when
		// onCreateView sets it.
		super.onCreate(savedInstanceState);

		subCats = new ArrayList<CategoriesResponse>();
		getCategory();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both checks rely on the touch flags rather than on the spinners' actual selections;
			// both dialogs use identifier 123.
			if (!isCategorySelected) {
				DialogHelper.showDialog(getActivity()
						.getSupportFragmentManager(), getString(R.string.search_title), getString(R.string.search_category_message), 123);
			} else if (!isSubcategorySelected) {
				DialogHelper.showDialog(getActivity()
						.getSupportFragmentManager(), getString(R.string.search_title),  getString(R.string.search_subcategory_message), 123);
			} else {
				// The selected subcategory supplies catID. Its id is read from the spinner's
				// selected item, so that item must be a CategoriesResponse.
				CategoriesResponse res = (CategoriesResponse) mSubCategorySpinner
						.getSelectedItem();

				Bundle bundle = new Bundle();
				// The fixed "id" of 22 and the other arguments are read by UserItemFragment.
				bundle.putInt("id", 22);
				bundle.putString("attrib", getAttribute());
				bundle.putInt("catID", res.getCategory_id());
				// The thumb indexes map to prices through getTick; for example, left 2 and right 6
				// send p_min 1000 and p_max 100000.
				int p_min = mRangeBar.getLeftIndex();
				bundle.putInt("p_min", adapter.getTick(p_min));
				bundle.putInt("p_max",
						adapter.getTick(mRangeBar.getRightIndex()));

				UserItemFragment fragment = new UserItemFragment();
				fragment.setArguments(bundle);
				fragmentCallBack.changeFragment(fragment);

			}
		}
	};

	private ArrayList<KeyValueObject> subCat;

	private ArrayList<KeyValueObject> allCats;
	AddPostAdapter adapter;

	/**
	 * Sets the header price label to the whole tick range before the user moves the bar.
	 */
	private void setMeterValues() {
		int min = 0;
		min = adapter.getTick(min);
		int max = 0;
		max = adapter.getTick(max);
		mMeter.setText("KD " + min + " - KD 100000");
	}

	/**
	 * Returning false lets the spinner still handle the touch and open its dropdown. The handler
	 * may run for several events of one tap, and each run repeats the same reset.
	 */
	private OnTouchListener spinnerListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.sp_cats) {
				// Touching the category spinner reveals the subcategory spinner and price bar, and
				// clears the stored attribute input so rows rebind empty.
				isCategorySelected = true;
				mMainCategoryAdapter.changeSelected(isCategorySelected);
				mMainCategoryAdapter.notifyDataSetChanged();
				mSubCategorySpinner.setVisibility(View.VISIBLE);
				mRangeBar.setVisibility(View.VISIBLE);
				mMeter.setVisibility(View.VISIBLE);
				selectedItems.clear();
				selectedSpinners.clear();
				adapter.notifyDataSetChanged();

			} else if (v.getId() == R.id.sp_subcats) {

				// A new subcategory means different attribute rows, so the input tied to the old
				// positions is dropped.
				isSubcategorySelected = true;
				mSubCategoryAdapter.changeSelected(isSubcategorySelected);
				mSubCategoryAdapter.notifyDataSetChanged();

				selectedItems.clear();
				selectedSpinners.clear();
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Views rebuilt in onCreateView start GONE; this shows them again once a subcategory has
		// been touched.
		if (isSubcategorySelected) {
			mSubCategorySpinner.setVisibility(View.VISIBLE);
			mRangeBar.setVisibility(View.VISIBLE);
			mMeter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved for onCreateView and getSubCategory to restore after the view is recreated.
		categoryPosition = mCategorySpinner.getSelectedItemPosition();
		subcategoryPosition = mSubCategorySpinner.getSelectedItemPosition();
	}

	/**
	 * Turns each subCats entry into an input row. Rows are hidden until changeSelected(true) is
	 * called, which happens when a subcategory is selected. Input is written into the fragment's
	 * selectedItems and selectedSpinners.
	 */
	public class AddPostAdapter extends BaseAdapter {

		class AddPostViewHolder {
			TextView textView;
			EditText editText;
			LinearLayout layout;
			Button multiselect;
			Spinner spinner;
			RangeBar rangeBar;
			TextView meter;
			TextWatcher watcher;
		}

		ArrayList<Boolean> selectedITems = new ArrayList<Boolean>();
		/**
		 * Controls the visibility applied to every row at the end of getView.
		 */
		boolean isSelected;
		LayoutInflater inflater;
		private SherlockFragmentActivity context;
		/**
		 * Set to the key id of the multiselect row whose button was last pressed.
		 */
		int id;
		AppSetting appSetting;
		/**
		 * Label prefix and separator of the meter row bound most recently; each row's listener
		 * copies its own pair.
		 */
		String kd1;
		String kd2;

		public AddPostAdapter(SherlockFragmentActivity activity) {
			this.context = activity;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appSetting = AppSetting.getInstance();
		}

		public void changeSelected(boolean value) {
			this.isSelected = value;
		}

		@Override
		public int getCount() {
			// Matches subCats; the ListView count is this plus the one header.
			return subCats.size();
		}

		@Override
		public CategoriesResponse getItem(int position) {
			return subCats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Compares type_search without regard to case and in this order; an unrecognized type
			// falls back to NUMBER. A null type_search throws a NullPointerException at the first
			// comparison.
			return subCats
					.get(position)
					.getType_search()
					.equalsIgnoreCase("select") ? SELECT
					: subCats
							.get(position)
							.getType_search()
							.equalsIgnoreCase("text") ? TEXT
							: subCats
									.get(position)
									.getType_search()
									.equalsIgnoreCase(
											"multiselect") ? MULTI_SELECT
									: subCats
											.get(position)
											.getType_search()
											.equalsIgnoreCase("meter") ? METER
											: subCats
													.get(position)
													.getType_search()
													.equalsIgnoreCase(
															"decimal") ? DECIMAL
													: subCats
															.get(position)
															.getType_search()
															.equalsIgnoreCase(
																	"number") ? NUMBER
															: NUMBER;
		}

		@Override
		public int getViewTypeCount() {
			// One recycle pool per constant 0..5, so a convertView handed back always has the
			// layout of the requested type.
			return 6;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// The first switch inflates or reuses the holder for the type; the second binds the
			// current position's data and listeners.
			AddPostViewHolder holder = null;
			int type = getItemViewType(position);
			switch (type) {
			case SELECT:
				if (convertView == null) {
					holder = new AddPostViewHolder();
					convertView = inflater.inflate(
							R.layout.add_post_3_selectrow, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_attrib_key);
					holder.spinner = (Spinner) convertView
							.findViewById(R.id.sp_select);
					convertView.setTag(holder);
				} else {
					holder = (AddPostViewHolder) convertView.getTag();
				}
				break;
			case TEXT:
				if (convertView == null) {
					holder = new AddPostViewHolder();
					convertView = inflater.inflate(R.layout.add_post_3_textrow,
							null);
					holder.editText = (EditText) convertView
							.findViewById(R.id.editText1);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_attrib_key);
					convertView.setTag(holder);
				} else {
					holder = (AddPostViewHolder) convertView.getTag();
				}
				break;
			case MULTI_SELECT:
				if (convertView == null) {
					holder = new AddPostViewHolder();
					convertView = inflater.inflate(
							R.layout.add_post_3_multiselectrow, null);
					holder.multiselect = (Button) convertView
							.findViewById(R.id.btn_multiselect);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_attrib_key);
					convertView.setTag(holder);
				} else {
					holder = (AddPostViewHolder) convertView.getTag();
				}
				break;
			case METER:
				if (convertView == null) {
					holder = new AddPostViewHolder();
					convertView = inflater.inflate(R.layout.search3_meter_row,
							null);
					holder.rangeBar = (RangeBar) convertView
							.findViewById(R.id.rangebar1);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_attrib_key);
					holder.meter = (TextView) convertView
							.findViewById(R.id.tv_meter);
					convertView.setTag(holder);
				} else {
					holder = (AddPostViewHolder) convertView.getTag();
				}
				break;
			case DECIMAL:
				if (convertView == null) {
					holder = new AddPostViewHolder();
					convertView = inflater.inflate(
							R.layout.add_post_3_decimalrow, null);
					holder.editText = (EditText) convertView
							.findViewById(R.id.editText1);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_attrib_key);
					convertView.setTag(holder);
				} else {
					holder = (AddPostViewHolder) convertView.getTag();
				}
				break;
			case NUMBER:
				if (convertView == null) {
					holder = new AddPostViewHolder();
					convertView = inflater.inflate(
							R.layout.add_post_3_numberrow, null);
					holder.editText = (EditText) convertView
							.findViewById(R.id.editText1);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_attrib_key);
					convertView.setTag(holder);
				} else {
					holder = (AddPostViewHolder) convertView.getTag();
				}
				break;

			}

			String txt = "";
			// The label language comes from the appLang setting, which defaults to "ar".
			if (appSetting
					.getString("appLang",
							"ar")
					.equalsIgnoreCase("ar")) {
				txt = subCats.get(position).getKeyvalue_ar();
			} else {
				txt = subCats.get(position).getKeyvalue_en();
			}

			holder.textView.setText(txt);
			switch (type) {
			case MULTI_SELECT:
				final int pos = position;
				final CategoriesResponse item = getItem(pos);
				holder.multiselect.setText(getString(R.string.select_spinner)
						+ " " + txt);
				// Option strings look like "id:label,id:label". Only entries that split into
				// exactly two parts are kept, each labelled with its second part and keyed by the
				// row's keyid; for example, "1:Red,2:Blue" gives Red and Blue.
				final ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();
				String value = "";
				if (appSetting
						.getString("appLang",
								"ar")
						.equalsIgnoreCase("ar")) {
					value = item.getValues_ar();
				} else {
					value = item.getValues_en();
				}
				String[] entries = value.split(",");
				for (int i = 0; i < entries.length; i++) {
					String[] newData = entries[i].split(":");
					if (newData.length == 2) {
						list.add(new KeyValueObject(subCats.get(position)
								.getKeyid(), newData[1]));
					}
				}
				LogUtil.debug("Here");
				final Button button = holder.multiselect;

				// Shows the stored choices joined by commas, with the trailing comma removed; for
				// example, Red and Blue display as "Red,Blue".
				if (selectedItems.size() > 0) {
					if (selectedItems.get(pos) != null) {
						StringBuilder sb = new StringBuilder();
						ArrayList<KeyValueObject> keyValueObjects = selectedItems
								.get(position);
						if (keyValueObjects != null) {
							for (KeyValueObject obj : keyValueObjects) {
								sb.append(obj.getValue()).append(",");
							}
							sb.deleteCharAt(sb.length() - 1);
							button.setText(sb.toString());
						}
					}
				}

				final ListDialogListener dialogListener = new ListDialogListener() {

					@Override
					public void onMultiChoiceSelected(int identifier,
							ArrayList<String> selectedvalues) {
						// Matches the chosen labels without regard to case. The result follows the
						// order of the options list, not the order in which they were picked.
						ArrayList<KeyValueObject> selectedList = new ArrayList<KeyValueObject>();
						StringBuilder values = new StringBuilder();
						for (KeyValueObject object : list) {
							for (int i = 0; i < selectedvalues.size(); i++) {
								if (object.getValue().equalsIgnoreCase(
										selectedvalues.get(i))) {
									selectedList.add(object);
									values.append(object.getValue()).append(",");
								}
							}
						}

						// With nothing chosen, values stays empty and the button is blanked; the
						// notifyDataSetChanged below then rebinds the row with its caption.
						if (values.length() > 0)
							values = values.deleteCharAt(values.length() - 1);
						button.setText(values);
						// Stored under the adapter position, which is the key getAttribute later
						// reads; with nothing checked the row keeps no entry and shows its caption.
						if (selectedList.isEmpty()) {
							selectedItems.remove(position);
							notifyDataSetChanged();
						} else
							selectedItems.put(position, selectedList);
					}

					@Override
					public void onListItemSelected(int identifier, String selectedItem) {
					}
				};

				holder.multiselect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog lists every option label for this row and reports back to
						// dialogListener under identifier 123.
						id = item.getKeyid();
						ArrayList<String> data = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {
							data.add(list.get(i).getValue());
						}
						DialogHelper.showMultipleChoiceListDialog(
								context.getSupportFragmentManager(),
								getString(R.string.app_name), data, dialogListener, 123);

					}
				});

				break;
			case DECIMAL:
				// Without removing the old watcher, setText("") would fire it and store an empty
				// value under the row's previous position.
				holder.editText.removeTextChangedListener(holder.watcher);
				// Cleared first so a recycled field does not show another row's text when this
				// position has no entry.
				holder.editText.setText("");
				if (selectedItems.size() > 0) {
					if (selectedItems.get(position) != null) {
						holder.editText.setText(selectedItems.get(position)
								.get(0).getValue());
					}
				}
				// A recycled EditText drops the watcher of its former position before it shows this
				// position's value and gets a watcher for it.
				holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						Log.d("tracer", "POS : " + position);
						ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();

						list.add(new KeyValueObject(subCats.get(position)
								.getKeyid(), s.toString()));

						// Each edit replaces the entry with the whole text, even an empty string,
						// and getAttribute then still emits it as "key**".
						selectedItems.put(position, list);

					}
				});
				break;
			case SELECT:
				CategoriesResponse data = getItem(position);
				ArrayList<KeyValueObject> spinnerList = new ArrayList<KeyValueObject>();
				if (appSetting
						.getString("appLang",
								"ar")
						.equalsIgnoreCase("ar")) {
					String options = data.getValues_ar();
				} else {
					String options = data.getValues_en();
				}
				String options = data.getValues_en();
				// Select options need at least two parts per entry and use the second as the
				// label; for example, "3:New" yields "New". Entries without a colon are skipped.
				String[] newData = options.split(",");
				if (newData.length > 0) {
					for (int i = 0; i < newData.length; i++) {
						String[] setData = newData[i].split(":");
						if (setData.length > 1) {
							spinnerList.add(new KeyValueObject(data.getKeyid(),
									setData[1]));
						}
					}
				}

				// A new adapter is built on every bind. It holds only the parsed KeyValueObjects,
				// whose values it displays.
				CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
						spinnerList, context);
				holder.spinner.setAdapter(adapter);

				// Reapplies the spinner index remembered when an option was picked.
				if (selectedSpinners.get(position) != null) {
					holder.spinner.setSelection(selectedSpinners.get(position));
				}
				holder.spinner
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> spinnerView,
									View rowView, int index, long rowId) {
								Spinner sp = (Spinner) spinnerView;
								// The index is recorded for rebinding, and a copy of the picked
								// key and value becomes the row's single entry. Removing the entry
								// before putting it behaves the same as a plain put.
								selectedSpinners.put(position, index);
								KeyValueObject object = (KeyValueObject) sp
										.getSelectedItem();
								ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();
								list.add(new KeyValueObject(object.getKey(),
										object.getValue()));
								if (selectedItems.get(position) == null) {
									selectedItems.put(position, list);
								} else {
									selectedItems.remove(position);
									selectedItems.put(position, list);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> spinnerView) {

							}
						});
				break;
			case TEXT:
				// Same watcher handling as the decimal row: detach, clear, restore the stored
				// text, then attach a watcher bound to this position.
				holder.editText.removeTextChangedListener(holder.watcher);
				holder.editText.setText("");
				if (selectedItems.size() > 0) {
					if (selectedItems.get(position) != null) {
						holder.editText.setText(selectedItems.get(position)
								.get(0).getValue());
					}
				}
				holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						Log.d("tracer", "POS : " + position);
						ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();

						list.add(new KeyValueObject(subCats.get(position)
								.getKeyid(), s.toString()));

						selectedItems.put(position, list);

					}
				});
				break;
			case NUMBER:
				// Same watcher handling as the text and decimal rows; only the inflated layout
				// differs.
				holder.editText.removeTextChangedListener(holder.watcher);
				holder.editText.setText("");
				if (selectedItems.size() > 0) {
					if (selectedItems.get(position) != null) {
						holder.editText.setText(selectedItems.get(position)
								.get(0).getValue());
					}
				}
				holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						Log.d("tracer", "POS : " + position);
						ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();

						list.add(new KeyValueObject(subCats.get(position)
								.getKeyid(), s.toString()));

						selectedItems.put(position, list);

					}
				});
				break;

			case METER:
				// Meter values look like "x:max,y:min": the first entry holds the upper bound and
				// the second holds the lower bound.
				if (appSetting
						.getString("appLang",
								"ar")
						.equalsIgnoreCase("ar")) {
					value = getItem(position).getValues_ar();
				} else {
					value = getItem(position).getValues_en();
				}

				// Used when the row has no value string, giving min 0 and max 300000.
				String[] values = new String[] { "00:300000", "11:0" };

				if (!TextUtils.isEmpty(value)) {
					values = value.split(",");
				}

				// Fewer than two entries, or entries without a colon, throw an
				// ArrayIndexOutOfBoundsException here; a non-numeric bound makes parseInt below
				// throw a NumberFormatException.
				String[] range1 = values[0].split(":");
				String[] range2 = values[1].split(":");
				kd1 = "KD ";
				kd2 = " - KD";
				LogUtil.debug("Position :: " + position);
				// Only the row at position 0 keeps the "KD " prefix and " - KD" separator, so
				// position 0 shows "KD 0 - KD300000" and later rows show "0 - 300000".
				if (position > 0) {
					kd2 = " - ";
					kd1 = "";
				}
				holder.meter.setText(kd1 + range2[1] + kd2 + range1[1]);
				// These fields are shared by the whole adapter, so each row's listener keeps its own
				// bounds and format and sets them back before getMilageTick reads them.
				meter_min = Integer.parseInt(range2[1]);
				meter_max = Integer.parseInt(range1[1]);
				final int rowMin = meter_min, rowMax = meter_max;
				final String rowKd1 = kd1, rowKd2 = kd2;

				final TextView textView = holder.meter;

				holder.rangeBar
						.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
							@Override
							public void onIndexChangeListener(
									RangeBar rangeBar, int leftThumbIndex,
									int rightThumbIndex) {
								int tick = 0;
								int tick2 = 0;
								meter_min = rowMin;
								meter_max = rowMax;
								// The position-0 row uses the fixed price ticks. The other rows
								// scale from this row's meter_min/meter_max.
								if (rowKd2.equalsIgnoreCase(" - ")) {
									tick = getMilageTick(leftThumbIndex);
								} else {
									tick = getTick(leftThumbIndex);
								}

								if (rowKd2.equalsIgnoreCase(" - ")) {
									tick2 = getMilageTick(rightThumbIndex);
								} else {
									tick2 = getTick(rightThumbIndex);
								}

								textView.setText(rowKd1 + tick + rowKd2 + tick2);

								// Stores min then max under this position; getAttribute reads them
								// as entries 0 and 1.
								ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();

								list.add(new KeyValueObject(subCats
										.get(position).getKeyid(), tick + ""));

								list.add(new KeyValueObject(subCats
										.get(position).getKeyid(), tick2 + ""));

								if (selectedItems.get(position) == null) {
									selectedItems.put(position, list);
								} else {
									selectedItems.remove(position);
									selectedItems.put(position, list);
								}

							}
						});
				break;
			}

			// Hidden rows still occupy list slots, but with GONE they take no space until a
			// subcategory is chosen.
			if (isSelected) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Scratch bounds read by getMilageTick; meter listeners restore them before each use.
		 */
		int meter_min;
		int meter_max;

		/**
		 * Maps a range bar index to a price: 0, 100, 1000, 5000, 50000, 75000, 100000
		 */
		public int getTick(int pos) {
			int value = 0;
			switch (pos) {
			case 1:
				value = 100;
				break;
			case 2:
				value = 1000;
				break;
			case 3:
				value = 5000;
				break;
			case 4:
				value = 50000;
				break;
			case 5:
				value = 75000;
				break;
			case 6:
				value = 100000;
				break;

			default:
				break;
			}

			return value;
		}

		/**
		 * Index 6 is meter_max, index 5 is half of it, and each lower index down to 1 halves the
		 * next one up with integer division; index 0 is meter_min. With max 300000 and min 0,
		 * indexes 0 to 6 give 0, 9375, 18750, 37500, 75000, 150000 and 300000. Any index outside
		 * 0..6 gives 0.
		 */
		public int getMilageTick(int pos) {
			int value = 0;
			switch (pos) {
			case 0:
				value = meter_min;
				break;
			case 1:
				value = (getMilageTick(2) / 2);
				break;
			case 2:
				value = (getMilageTick(3) / 2);
				break;
			case 3:
				value = (getMilageTick(4) / 2);
				break;
			case 4:
				value = (getMilageTick(5) / 2);
				break;
			case 5:
				value = (meter_max / 2);
				break;
			case 6:
				value = meter_max;
				break;

			default:
				break;
			}

			return value;
		}

	}

	/**
	 * Spinner adapter for select rows; both the closed view and the dropdown show each
	 * KeyValueObject's value in spinner_row.
	 */
	class CustomSpinnerAdapter extends BaseAdapter {

		private ArrayList<KeyValueObject> data;
		private boolean isSelected = false;
		private String defalutText;
		private AppSetting mAppSetting = AppSetting.getInstance();
		private Activity context;

		public CustomSpinnerAdapter(ArrayList<KeyValueObject> data,
				Activity activity) {
			this.data = data;
			this.defalutText = "Select One";
			this.context = activity;
		}

		public void setIsSelected(boolean isSelected) {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public KeyValueObject getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The row is inflated without a parent and its holder is cached in the tag, so
			// recycled rows only need their text reset.
			LayoutInflater inflater = this.context.getLayoutInflater();

			SpinnerViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_row, null);
				holder = new SpinnerViewHolder();

				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_spinner_row);

				convertView.setTag(holder);
			} else {
				holder = (SpinnerViewHolder) convertView.getTag();
			}

			String txt = data.get(position).getValue();
			holder.textView.setText(txt);

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = this.context.getLayoutInflater();

			SpinnerViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_row, null);
				holder = new SpinnerViewHolder();

				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_spinner_row);

				convertView.setTag(holder);
			} else {
				holder = (SpinnerViewHolder) convertView.getTag();
			}
			holder.textView.setText(data.get(position).getValue());

			return convertView;

		}

		class SpinnerViewHolder {
			TextView textView;
		}

	}

	/**
	 * Runs only after both spinners were touched. Api.search gets this fragment as its
	 * RequestInterface, so the start and finish callbacks toggle the progress dialog and the
	 * replies arrive in onRequestSuccess.
	 */
	private void search(int page) {
		if (isCategorySelected && isSubcategorySelected) {
			RequestParams params = new RequestParams();
			params.put("page", pageNumber + "");
			CategoriesResponse res = (CategoriesResponse) mSubCategorySpinner
					.getSelectedItem();
			params.put("sub_categroy_id", res.getCategory_id()
					+ "");
			params.put("list_of_attributes", getAttribute());
			// "page" comes from the pageNumber field and "page_item" from the argument.
			params.put("page_item", page + "");

			Api.search(this, params, "");
		}
	}

	private String getAttribute() {
		// Subtracts the header, so count equals subCats.size() and positions line up with
		// selectedItems keys.
		int count = mAttribute.getCount() - 1;
		LogUtil.d("tracer", "Count :: " + count);
		StringBuilder listAttributes = new StringBuilder();

		// Positions without a stored entry are skipped. Each attribute is appended as
		// "key**value^"; meter rows write "key**min][max^" and multiselect rows write
		// "key**a||b^".
		for (int i = 0; i < count; i++) {

			int type = adapter.getItemViewType(i);

			ArrayList<KeyValueObject> arrayList = selectedItems.get(i);
			if (arrayList != null) {
				// Meter bounds pass through ArabicUtil.convertArabicDigits; for example, key 7
				// with 0 and 5000, followed by text key 9 "abc", gives "7**0][5000^9**abc".
				if (type == METER) {
					listAttributes.append(arrayList.get(0).getKey())
							.append("**").append(ArabicUtil.convertArabicDigits(arrayList.get(0).getValue()))
							.append("][")
							.append(ArabicUtil.convertArabicDigits(arrayList.get(1).getValue())).append("^");
				} else if (type == MULTI_SELECT) {
					StringBuilder sb = new StringBuilder();
					sb.append(arrayList.get(0).getKey()).append("**");

					for (int x = 0; x < arrayList.size(); x++) {
						sb.append(arrayList.get(x).getValue()).append("||");
					}

					// Drops the last "||" separator before closing the attribute with "^".
					sb.delete((sb.length() - 2), (sb.length())).append("^");
					listAttributes.append(sb);

				}

				else {
					listAttributes.append(arrayList.get(0).getKey())
							.append("**").append(arrayList.get(0).getValue())
							.append("^");
				}

			}
		}
		// Removes the final "^"; with no stored input the result is an empty string.
		if (listAttributes.length() > 1) {
			listAttributes.deleteCharAt(listAttributes.length() - 1);
		}
		LogUtil.debug(listAttributes.toString());

		return listAttributes.toString();
	}

	private ArrayList<CategoriesResponse> getCats(Context context) {
		ArrayList<CategoriesResponse> list = (ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(context).getAllCategories();

		ArrayList<CategoriesResponse> cats = new ArrayList<CategoriesResponse>();

		for (CategoriesResponse categoriesResponse : list) {
			// Only categories whose parent id is 0 go to the top-level spinner.
			if (categoriesResponse.getParent_category_id() == 0) {
				cats.add(categoriesResponse);
			}
		}

		return cats;
	}

	private void getCategory() {
		this.mCategories = getCats(getActivity());
		// The prompt string and the current touch flag are passed to the shared SpinnerAdapter.
		this.mMainCategoryAdapter = new SpinnerAdapter(mCategories,
				getSherlockActivity().getApplicationContext(),
				getString(R.string.add_post_select_category), isCategorySelected);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mCategorySpinner) {
			// Loads that category's subcategories into the second spinner.
			getSubCategory(this.mCategories.get(position).getCategory_id());
		} else {
			// Loads the attribute rows for the picked subcategory, then makes them visible and
			// rebinds them.
			getChilds(mSubCategoryes.get(position).getCategory_id());
			adapter.changeSelected(true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		Gson gson = new GsonBuilder().create();

		// The object reply is parsed as a RequestResponse, and its description is shown in a
		// dialog with identifier 2234.
		RequestResponse requestResponse = gson
				.fromJson(response.toString(), RequestResponse.class);
		DialogHelper.showDialog(getSherlockActivity()
				.getSupportFragmentManager(), getString(R.string.app_name), requestResponse
				.getDescription(), 2234);

	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {
		Gson gson = new GsonBuilder().create();

		// The TypeToken keeps the generic element type, so Gson builds ProductResponse objects
		// instead of maps.
		ArrayList<ProductResponse> productList = gson.fromJson(response.toString(),
				new TypeToken<List<ProductResponse>>() {
				}.getType());

		LogUtil.debug("Tracer");

	}

	@Override
	public void onRequestFinish() {
		// Paired with onRequestStart around each Api call.
		fragmentCallBack.stopProgressDialog();

	}

	@Override
	public void onRequestStart() {
		fragmentCallBack.showProgressDialog();

	}

	private void getSubCategory(int id) {
		ArrayList<CategoriesResponse> subCats = (ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(getSherlockActivity().getApplicationContext())
				.getChildForGroup("isSubCategory",
						"1", "parent_category_id",
						id);

		mSubCategoryes = new ArrayList<CategoriesResponse>();

		ArrayList<Integer> values = new ArrayList<Integer>();

		// Keeps only the first subcategory for each category_id; for example, ids 4, 4, 5 give 4
		// and 5.
		for (CategoriesResponse category : subCats) {
			if (!values.contains(category.getCategory_id())) {
				mSubCategoryes.add(category);
			}
			values.add(category.getCategory_id());
		}

		mSubCategoryAdapter = new SpinnerAdapter(mSubCategoryes,
				getSherlockActivity().getApplicationContext(),
				getString(R.string.add_post_select_subcategory), isSubcategorySelected);
		// Swapping in a new adapter discards any earlier subcategory selection.
		mSubCategorySpinner.setAdapter(mSubCategoryAdapter);

		if (subcategoryPosition != 0) {
			mSubCategorySpinner.setSelection(subcategoryPosition);
		}
		// The position kept in onPause is applied once, to the category chosen then.
		subcategoryPosition = 0;
	}

	private void getChilds(int id) {

		// Replaces the attribute rows with the children of the picked subcategory. Stored input is
		// keyed by position and is not cleared here; the spinner touch handler clears it.
		subCats = (ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(getActivity()).getChildForGroup("isSubCategory",
						"1", "category_id", id);

	}
}
