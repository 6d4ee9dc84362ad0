/*
 * Shows the locally stored category tree as an expandable list, with a quick-return footer that
 * holds add-post, messages and settings controls. fillGroups reads the categories on a background
 * task into groupItem and childItem, then builds NewAdapter over those same two lists and attaches
 * the footer, so the adapter and the fragment share one set of data. Tapping a child row opens
 * CategoryActivity with its category id. Adding a post first needs the terms to be accepted once,
 * then a nonzero account id; without an account a login prompt is shown instead. The options menu
 * toggles the sliding menu, opens search or logs out.
 */
package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lanrinix.taswak.AddPostActivity;
import com.lanrinix.taswak.CategoryActivity;
import com.lanrinix.taswak.ChatActivity;
import com.lanrinix.taswak.MainLoginActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.SearchActivity;
import com.lanrinix.taswak.SettingsActivity;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.quickreturn.QuickReturnExpandable;
import com.lanrinix.taswak.quickreturn.QuickReturnViewType;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.LogOut;
import com.lanrinix.taswak.util.LogUtil;

import java.util.ArrayList;

public class CategoriesFragment extends BaseFragment implements
		AlertButtonsClickListener, View.OnClickListener {

	private QuickReturnExpandable mExpandableListView;
	private RelativeLayout mRelativeAddProduct;
	private RelativeLayout mMessages;
	private Button mButtonAddProduct;
	private ImageView mSettingButton;

	/**
	 * Top-level categories in display order, followed by one empty CategoriesResponse that is
	 * rendered as a hidden last row.
	 */
	ArrayList<CategoriesResponse> groupItem = new ArrayList<CategoriesResponse>();
	/**
	 * One ArrayList of child categories per group, at the same index as its group in groupItem;
	 * the adapter casts each element back to a list.
	 */
	ArrayList<Object> childItem = new ArrayList<Object>();

	/**
	 * Index of the group opened most recently; -1 means no group has been expanded yet.
	 */
	private int lastExpandedPosition = -1;

	public CategoriesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		View root = inflater.inflate(R.layout.fragment_category, container,
				false);
		mExpandableListView = (QuickReturnExpandable) root
				.findViewById(R.id.expandableListView1);
		mExpandableListView.setDividerHeight(2);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setClickable(true);
		mRelativeAddProduct = (RelativeLayout) root
				.findViewById(R.id.rl_add_product);
		mRelativeAddProduct.setOnClickListener(this);
		mMessages = (RelativeLayout) root.findViewById(R.id.messages);
		mMessages.setOnClickListener(this);
		mButtonAddProduct = (Button) root.findViewById(R.id.btn_add_product);
		mButtonAddProduct.setOnClickListener(this);
		mSettingButton = (ImageView) root.findViewById(R.id.btn_settings);
		mSettingButton.setOnClickListener(this);

		// Loading starts before the expand listener is set; root is passed on so the footer view
		// can be looked up once the adapter is in place.
		fillGroups(root);

		// Listview Group expanded listener; keeps only one group open at a time
		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						if (groupPosition != lastExpandedPosition) {
							mExpandableListView
									.collapseGroup(lastExpandedPosition);
						}
						lastExpandedPosition = groupPosition;

						LogUtil.debug("Pos :: " + groupPosition);
					}
				});

		return root;
	}

	@Override
	public void onClick(View v) {
		// Clicks are acted on only while the list reports isOnScreen() as true; any other click is
		// ignored.
		if (mExpandableListView.isOnScreen()) {
			if (v == mButtonAddProduct || v == mRelativeAddProduct) {
				// A stored "terms" value of 0, the default, means the terms were never accepted;
				// showTerms stores 1 on agreement, so later clicks go straight to addPost.
				if (AppSetting.getInstance().getInt("terms", 0) == 0)
					showTerms();
				else
					addPost();
			} else if (mSettingButton == v) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);
			} else if (mMessages == v) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);
			}
		}
	}

	private void showTerms() {
		// The dialog's page address is the privacy_terms_url string resource with "privacy.html"
		// appended.
		final Dialog dialog = new Dialog(getActivity(),
				R.style.CustomDialogAnimationTheme);
		dialog.setContentView(R.layout.privacy_dialogs);
		final WebView wv = (WebView) dialog.findViewById(R.id.wv_terms);
		wv.loadUrl(getString(R.string.privacy_terms_url) + "privacy.html");
		Button agree = (Button) dialog.findViewById(R.id.btn_agree);
		Button disagree = (Button) dialog.findViewById(R.id.btn_disagree);
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// addPost runs before the flag is saved, so a user without an account still gets
				// the login prompt after agreeing, and the terms are not shown again.
				addPost();
				AppSetting.getInstance().setInt("terms", 1);
				dialog.dismiss();
			}
		});
		// Declining only closes the dialog and leaves "terms" at 0, so the next add-post click
		// shows the terms again.
		disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void addPost() {
		// An account id of 0 means no logged-in account, so the login prompt with identifier 123
		// is shown; passing this as the listener routes its buttons to onPositiveButtonClick and
		// onNegativeButtonClick.
		if (AppSetting.getInstance().getAccount().getAccount_id() != 0) {
			Intent intent = new Intent(getActivity(), AddPostActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
		} else
			DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
					R.string.login, R.string.add_post_not_login, this, 123, getActivity());
	}

	@Override
	public void onPositiveButtonClick(int identifier) {
		// The identifier is not checked, so any positive button from a dialog that uses this
		// fragment as its listener opens the login screen with the "exit" extra set to true.
		Intent intent = new Intent(getActivity(), MainLoginActivity.class);
		intent.putExtra("exit", true);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);
	}

	@Override
	public void onNegativeButtonClick(int identifier) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cast requires the hosting activity to be a SlidingFragmentActivity.
		SlidingFragmentActivity activity = (SlidingFragmentActivity) getActivity();
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is consumed here by returning true; search and logout break out of the switch
			// and still reach the superclass call.
			activity.getSlidingMenu().toggle(true);
			return true;
		case R.id.action_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
			break;
		case R.id.action_logout:
			LogOut.logout(getSherlockActivity());
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void quickReturnConfig(View root) {
		// The footer from fragment_category becomes the list's quick-return view and is attached
		// at the bottom.
		View myFooterView = root.findViewById(R.id.menu_footer);
		mExpandableListView.setQuickReturnView(myFooterView);
		mExpandableListView.setReturnViewType(QuickReturnViewType.BOTTOM);
	}

	private void fillGroups(final View root) {

		// The activity is captured now, on the calling thread, and used later in onPostExecute to
		// get the layout inflater service.
		final Context context = getActivity();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// onPostExecute runs on the UI thread, so the adapter is built only after
				// doInBackground has filled both lists.
				fragmentCallBack.stopProgressDialog();
				NewAdapter mNewAdapter = new NewAdapter(groupItem, childItem);
				mNewAdapter.setInflater(
						(LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
						getActivity());
				mExpandableListView.setAdapter(mNewAdapter);

				quickReturnConfig(root);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Paired with stopProgressDialog in onPostExecute, which hides the indicator once
				// the adapter is set.
				fragmentCallBack.showProgressDialog(false);
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Both lists are cleared first so that a repeated load rebuilds them instead of
				// appending duplicate groups.
				groupItem.clear();
				childItem.clear();

				DataBaseHelper baseHelper = DataBaseHelper.getInstance(getActivity());

				ArrayList<CategoriesResponse> rootCategories = (ArrayList<CategoriesResponse>) baseHelper
						.getAllCategories();

				ArrayList<CategoriesResponse> categoriesWhere = (ArrayList<CategoriesResponse>) baseHelper
						.getCategoriesWhere("isSubCategory", "0");

				// parent_id starts at 0, so any rows that come before the first top-level row
				// collect the top-level rows as children; those lists are never kept, because only
				// top-level rows add to childItem.
				int parent_id = 0;
				ArrayList<CategoriesResponse> child = new ArrayList<CategoriesResponse>();

				ArrayList<Integer> ids = new ArrayList<Integer>();

				// Each top-level category (parent id 0) gets the rows whose parent it is, wherever
				// they stand in the result. For example, rows A(id 5, parent 0), B(parent 5),
				// C(parent 5) give group A with children [B, C].
				for (int i = 0; i < rootCategories.size(); i++) {
					child = new ArrayList<CategoriesResponse>();
					ids = new ArrayList<Integer>();

					// For a non-top-level row parent_id is left unchanged, so the same child list
					// is rebuilt; only the top-level row's list is kept below.
					if (rootCategories.get(i).getParent_category_id() == 0) {
						parent_id = rootCategories.get(i).getCategory_id();
						groupItem.add(rootCategories.get(i));
					}

					// collect the children of the most recent top-level category
					for (int j = 0; j < rootCategories.size(); j++) {
						if (rootCategories.get(j).getParent_category_id() == parent_id) {

							// ids stops the same category id from being added twice to one group;
							// for example, two rows with id 7 and parent 5 give group 5 a single
							// child with id 7.
							if (!ids.contains(rootCategories.get(j)
									.getCategory_id()))
								child.add(rootCategories.get(j));
							ids.add(rootCategories.get(j).getCategory_id());
						}
					}

					// Each top-level category adds its child list, empty or not, so the lists stay
					// in line with their groups in groupItem.
					if (rootCategories.get(i).getParent_category_id() == 0) {

						childItem.add(child);
					}

				}

				// trailing empty group, shown as a hidden row
				groupItem.add(new CategoriesResponse());
				// The matching empty child list keeps childItem the same length as groupItem, so
				// getChildrenCount also works for the hidden last row.
				childItem.add(new ArrayList());
				LogUtil.debug("ferrand");
				return null;
			}
		}.execute();
	}

	public void setGroupData() {
		groupItem.clear();
	}

	public void setChildGroupData() {
		/**************** Child Data *****************************/

		childItem.clear();

		ArrayList<String> child = new ArrayList<String>();
		child.add("Java");
		child.add("Drupal");
		child.add(".Net Framework");
		child.add("PHP");
		childItem.add(child);

		child = new ArrayList<String>();
		child.add("Android");
		child.add("Window Mobile");
		child.add("iPHone");
		child.add("Blackberry");
		childItem.add(child);

		child = new ArrayList<String>();
		child.add("HTC");
		child.add("Apple");
		child.add("Samsung");
		child.add("Nokia");
		childItem.add(child);

		child = new ArrayList<String>();
		child.add("Contact Us");
		child.add("About Us");
		child.add("Location");
		child.add("Root Cause");
		childItem.add(child);
	}

	/**
	 * Adapter over the fragment's own groupItem and childItem lists, passed in by reference;
	 * setInflater must be called before any row view is built, because minflater is used to
	 * inflate both row types.
	 */
	class NewAdapter extends BaseExpandableListAdapter {

		public LayoutInflater minflater;
		public Activity activity;
		public ArrayList<CategoriesResponse> groupItem, groupChildren;
		public ArrayList<Object> childItem = new ArrayList<Object>();

		private AppSetting appSetting;

		// Constructor for initialization
		public NewAdapter(ArrayList<CategoriesResponse> grList, ArrayList<Object> childItem) {
			groupItem = grList;
			this.childItem = childItem;
			// The AppSetting instance is kept so each row can read "appLang" to choose between the
			// Arabic and English names.
			appSetting = AppSetting.getInstance();
		}

		public void setInflater(LayoutInflater mInflater, Activity act) {
			this.minflater = mInflater;
			activity = act;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0L;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Each childItem element is a list, so its size is the number of children; the
			// trailing empty group therefore reports 0.
			return ((ArrayList<Object>) childItem.get(groupPosition)).size();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public CategoriesResponse getGroup(int groupPosition) {

			// Returns the category shown in the group row; getGroupView reads its Arabic or
			// English name.
			LogUtil.debug(CategoriesFragment.class.getName() + "// Size :: " + groupItem.size());

			return groupPosition <= groupItem.size() ? groupItem
					.get(groupPosition) : new CategoriesResponse();
		}

		@Override
		public int getGroupCount() {

			return groupItem.size();
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0L;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			// View-holder pattern: a new row is inflated only when no recycled view is given, and
			// its CheckedTextView is stored in the tag so a reused view skips findViewById.
			CategoeryHolder holder = null;
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.category_group_row, parent, false);

				holder = new CategoeryHolder();

				holder.checkedTextView = (CheckedTextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (CategoeryHolder) convertView.getTag();
			}

			String txt;
			// "appLang" defaults to "ar" and is compared without regard to case, so the Arabic
			// name is used unless another language is stored.
			if (appSetting.getString("appLang", "ar").equalsIgnoreCase("ar"))
				txt = getGroup(groupPosition).getCategory_name_ar();
			else
				txt = getGroup(groupPosition).getCategory_name_en();

			holder.checkedTextView.setText(txt);

			// Every group except the last is shown with a background that alternates by position;
			// for example, positions 0 and 2 get cat_1 (cat_1_ar in Arabic) and positions 1 and 3
			// get cat2. The last group is the empty trailing entry, and its text is hidden.
			if (groupPosition < getGroupCount() - 1) {
				holder.checkedTextView.setVisibility(View.VISIBLE);
				if (appSetting.getString("appLang", "ar").equalsIgnoreCase(
						"ar"))
					if (groupPosition % 2 == 0) {
						convertView.setBackgroundResource(R.drawable.cat_1_ar);
					} else {
						convertView.setBackgroundResource(R.drawable.cat2_ar);
					}
				else if (groupPosition % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.cat_1);
				} else {
					convertView.setBackgroundResource(R.drawable.cat2);
				}

			} else {
				holder.checkedTextView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Group and child ids are all 0, so they are declared unstable.
			return false;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// groupChildren is reassigned on every call and holds the children of the group being
			// drawn.
			groupChildren = (ArrayList<CategoriesResponse>) childItem.get(groupPosition);

			CategoeryHolder holder = null;
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.category_child_row, parent, false);
				holder = new CategoeryHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textView1);

				convertView.setTag(holder);
			} else {
				holder = (CategoeryHolder) convertView.getTag();
			}

			String name;
			// Unlike the group rows, this comparison uses equals, so only an exact "ar" selects
			// the Arabic name.
			if (AppSetting.getInstance().getString("appLang", "ar")
					.equals("ar"))
				name = groupChildren.get(childPosition).getCategory_name_ar();
			else
				name = groupChildren.get(childPosition).getCategory_name_en();
			holder.textView.setText(name);
			// The id is captured as final for the click listeners, so a recycled row gets new
			// listeners bound to its current category.
			final int catId = groupChildren.get(childPosition).getCategory_id();

			holder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), CategoryActivity.class);
					intent.putExtra("catId", catId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_bottom,
							R.anim.slide_out_top);
				}
			});
			// The whole row opens the same CategoryActivity as the text, so a tap outside the text
			// also opens the category.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), CategoryActivity.class);
					intent.putExtra("catId", catId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_bottom,
							R.anim.slide_out_top);
				}
			});
			// Child backgrounds alternate by child position, in the same way group rows alternate,
			// with separate drawables for Arabic.
			if (appSetting.getString("appLang", "ar").equalsIgnoreCase(
					"ar"))
				if (childPosition % 2 == 0) {
					holder.textView.setBackgroundResource(R.drawable.child_1_ar);
				} else {
					holder.textView.setBackgroundResource(R.drawable.child_2_ar);
				}
			else if (childPosition % 2 == 0) {
				holder.textView.setBackgroundResource(R.drawable.child_1);
			} else {
				holder.textView.setBackgroundResource(R.drawable.child_2);
			}

			return convertView;
		}

		/**
		 * Holds views for both row types: group rows fill checkedTextView and child rows fill
		 * textView, both found under the id textView1.
		 */
		class CategoeryHolder {
			CheckedTextView checkedTextView;
			TextView textView;
		}
	}
}
