/*
 * Builds the app's modal dialogs: themed error notices keyed by a drawable id, image previews, and
 * a three-step onboarding chain of phone entry, code confirmation and favourite-category choice.
 * The chain runs on static state. The phone and confirm dialogs store the activity, the entered
 * number and a flag for continuing to categories, then send requests through ApiProxy with
 * requestInterface. The response handler picks the next step by request tag and reports through
 * DialogHelper with alertButtonsClickListener. Identifier 1 on that alert opens the code dialog,
 * and identifier 2 opens the category chooser when the flag is set.
 */
package com.lanrinix.taswak.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.RequestResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dialogs {
	/**
	 * Drawable ids double as dialog types: showDialog switches on them to pick strings, and
	 * showErrorDialog shows the same id as the icon.
	 */
	public static final int ALERT = R.drawable.iwarning;
	public static final int NO_INTERNT = R.drawable.internet;
	public static final int EMPTY = R.drawable.empty;
	public static final int NO_FAV = R.drawable.no_fav;

	/**
	 * One slot shared by the error, phone and confirm dialogs; each of those replaces it, and the
	 * alert listener dismisses whatever it holds before moving on.
	 */
	private static Dialog dialog;

	private static ListView mCats;
	private static Button mConfirmSkip;
	private static Button mConfirmSend;

	/**
	 * Activity, number and category flag saved by the phone and confirm dialogs so the
	 * asynchronous request callbacks and the alert listener can reach them later; each new dialog
	 * call overwrites them.
	 */
	private static SherlockFragmentActivity context;
	static String p_number;
	static boolean showCategoryDialog;

	private static ProgressDialog mProgressDialog;

	/**
	 * ALERT and any unlisted type fall through to the generic no-item strings, and the type is
	 * passed on unchanged as the icon.
	 */
	public static void showDialog(Context context, int type) {
		int title = R.string.no_item_title;
		int msg = R.string.no_item_msg;
		switch (type) {
		case Dialogs.EMPTY:
			title = R.string.no_data_title;
			msg = R.string.no_data_msg;
			break;
		case Dialogs.NO_FAV:
			title = R.string.no_fav_title;
			msg=R.string.no_fav_msg;
			
			break;
		case Dialogs.NO_INTERNT:
			title = R.string.no_internet_title;
			msg = R.string.no_internet_msg;
			break;
		default:
			break;
		}

		showErrorDialog(context, title, msg, type);
	}

	/**
	 * Identifier 1 arrives after a successful number change and moves on to code entry with the
	 * saved number; any other identifier, in practice 2 after a successful code check, closes the
	 * current dialog and opens the chooser only when showCategoryDialog is set. Negative clicks do
	 * nothing.
	 */
	static AlertButtonsClickListener alertButtonsClickListener = new AlertButtonsClickListener() {

		@Override
		public void onPositiveButtonClick(int identifier) {
			if (identifier == 1) {
				if (dialog != null)
					dialog.dismiss();

				showConfirmDialog(context, showCategoryDialog, p_number);

			} else {
				if (dialog != null) {
					dialog.dismiss();
				}

					if (showCategoryDialog)
						showChooseDialog(context);

				

			}

		}

		@Override
		public void onNegativeButtonClick(int identifier) {

		}
	};

	static RequestInterface requestInterface = new RequestInterface() {

		@Override
		public void onRequestSuccess(JSONObject response, String tag) {

			// Every reply is read into RequestResponse whatever its tag; code 1 means success, and
			// the description is shown to the user in both outcomes.
			Gson gson = new GsonBuilder().create();

			RequestResponse requestResponse = gson.fromJson(response.toString(),
					RequestResponse.class);

			// Only the phone dialog sends the "confirmNumber" tag; every other tag, here
			// "confirm_code" from the confirm dialog, is handled as the code check.
			if (tag.equalsIgnoreCase("confirmNumber")) {

				if (requestResponse.getCode() == 1) {
					AppSetting.getInstance().setInt("confirmaiton", 1);

					DialogHelper.showDialog(
							context.getSupportFragmentManager(),
							context.getString(R.string.app_name),
							requestResponse.getDescription(),
							alertButtonsClickListener, 1);

				} else {

					// Failure replies are shown without alertButtonsClickListener, so the chain
					// does not advance and the current dialog stays open for another try.
					DialogHelper.showDialog(
							context.getSupportFragmentManager(),
							context.getString(R.string.app_name),
							requestResponse.getDescription(), 1);
				}

				

			} else {
				if (requestResponse.getCode() == 1) {

					// After a confirmed code, the stored account gets the number kept in p_number,
					// unless that is empty as it is after the one-argument showConfirmDialog, and
					// its status is set to confirmed.
					LoginResponse loginResponse = AppSetting
							.getInstance().getAccount();

					if (!TextUtils.isEmpty(p_number)) {
						loginResponse.setPhone(p_number);
					}
					AppSetting.getInstance().setAccount(loginResponse);
					AppSetting.getInstance().setInt("account_status", CONSTANTS.ACCOUNT_STATUS_CONFIRM);

					DialogHelper.showDialog(
							context.getSupportFragmentManager(),
							context.getString(R.string.app_name),
							requestResponse.getDescription(),
							alertButtonsClickListener, 2);

				} else {

					DialogHelper.showDialog(
							context.getSupportFragmentManager(),
							context.getString(R.string.app_name),
							requestResponse.getDescription(), 2);
				}
			}

		}

		@Override
		public void onRequestSuccess(JSONArray response, String tag) {

		}

		@Override
		public void onRequestStart() {
			// A progress dialog is created only when none is showing, so overlapping requests
			// share one; onRequestFinish dismisses it on any finish, so the first request to end
			// hides it for all.
			if (mProgressDialog ==null || !mProgressDialog.isShowing()) {
				mProgressDialog = MyCustomProgressDialog.getInstance(context);
				mProgressDialog.show();
			
			}
		}

		@Override
		public void onRequestFinish() {
			if (mProgressDialog !=null) {
				mProgressDialog.dismiss();
			}

		}

		// Hands back the activity saved by the last onboarding dialog call; it is null until one
		// of those has run.
		@Override
		public Activity onConnectionFailure() {

			return context;
		}
	};

	public static void showErrorDialog(Context context, int title, int msg,
			int type) {

		// While the shared dialog is showing, nothing is built and the new error is not shown;
		// otherwise both branches build the same fresh error dialog, which also takes the shared
		// slot from a hidden phone or confirm dialog.
		if (dialog != null) {
			if (!dialog.isShowing()) {

				dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

				dialog.setContentView(R.layout.error_dialog);

				Button ok = (Button) dialog.findViewById(R.id.dialog_btn_ok);

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});

				TextView titleTextView = (TextView) dialog
						.findViewById(R.id.tv_error_dialog_title);

				TextView msgTextView = (TextView) dialog
						.findViewById(R.id.tv_error_dialog_msg);

				titleTextView.setText(context.getString(title));
				msgTextView.setText(context.getString(msg));

				ImageView imageView = (ImageView) dialog
						.findViewById(R.id.iv_error_dialog);

				imageView.setImageResource(type);

				if (!dialog.isShowing()) {
					dialog.show();

				}

			}
		} else {

			dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

			dialog.setContentView(R.layout.error_dialog);

			Button ok = (Button) dialog.findViewById(R.id.dialog_btn_ok);

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

				}
			});

			TextView titleTextView = (TextView) dialog
					.findViewById(R.id.tv_error_dialog_title);

			TextView msgTextView = (TextView) dialog
					.findViewById(R.id.tv_error_dialog_msg);

			titleTextView.setText(context.getString(title));
			msgTextView.setText(context.getString(msg));

			ImageView imageView = (ImageView) dialog
					.findViewById(R.id.iv_error_dialog);

			imageView.setImageResource(type);

			if (!dialog.isShowing()) {
				dialog.show();

			}

		}

	}

	public static void imageDialog(Context context, String path) {
		Dialog dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

		dialog.setContentView(R.layout.image_dialog);

		ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_dialog);

		ImageLoader imageLoader = ImageLoader.getInstance();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.considerExifParams(true).build();

		imageLoader.displayImage("file:///" + path, imageView, options);

		dialog.show();

	}

	public static void showImageFromURL(Context context, String path) {

		Dialog dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

		dialog.setContentView(R.layout.image_dialog);

		ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_dialog);

		DisplayImageOptions productDisplayImageOptions;

		productDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.place_holder)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).cacheInMemory(false)
				.showImageOnLoading(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder).build();

		ImageLoader imageLoader = ImageLoader.getInstance();

		// The path arrives encoded and is decoded by EncryptionUtil.decodeBase64 before loading;
		// the placeholder shows while loading, on failure or for an empty URI, and the image is
		// cached on disk but not in memory.
		imageLoader.displayImage(EncryptionUtil.decodeBase64(path), imageView,
				productDisplayImageOptions);

		dialog.show();

	}

	/**
	 * Defaults to continuing with the category chooser after the phone step.
	 */
	public static void showPhoneDialog(SherlockFragmentActivity context) {

		showPhoneDialog(context, true);

	}

	public static void showPhoneDialog(SherlockFragmentActivity context,
			final boolean showChooseDialog) {
		Dialogs.context = context;
		showCategoryDialog = showChooseDialog;

		dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

		dialog.setContentView(R.layout.phone_dialog);

		mConfirmSend = (Button) dialog
				.findViewById(R.id.btn_confirm_dialog_send);

		mConfirmSkip = (Button) dialog
				.findViewById(R.id.btn_confirm_dialog_skip);

		final EditText country = (EditText) dialog
				.findViewById(R.id.et_country_code);

		final EditText phone = (EditText) dialog
				.findViewById(R.id.et_phone_number);

		mConfirmSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String code = country.getText().toString();

				if (!TextUtils.isEmpty(phone.getText().toString())) {

					StringBuilder c_code = new StringBuilder();

					String phoneNumber = phone.getText().toString();

					c_code.append(code);

					// A 00 international prefix becomes +, so "00965" turns into "+965".
					if (c_code.toString().startsWith("00")) {
						c_code.replace(0, 2, "+");

					}

					// any code other than Kuwait's is replaced by +965
					if (!c_code.toString().startsWith("+965")
							|| c_code.toString().startsWith("965")) {
						c_code = new StringBuilder();

						c_code.append("+965");

					}

					// Example: country "00965" and phone "12345678" give "+96512345678"; an empty
					// or foreign country code also ends up as "+965" in front of the phone.
					p_number = c_code + phoneNumber;

					if (!TextUtils.isEmpty(c_code)
							&& !TextUtils.isEmpty(p_number)) {

						RequestParams params = new RequestParams();

						params.put("phone_number", p_number);
						params.put("account_id", AppSetting.getInstance()
								.getAccount().getAccount_id()
								+ "");

						// Tagged "confirmNumber" so onRequestSuccess routes the reply to the phone
						// branch; the account id is read from the account stored in AppSetting.
						ApiProxy proxy = new ApiProxy(requestInterface);
						proxy.changeNumber(
								"confirmNumber",
								AppSetting.getInstance().getAccount()
										.getAccount_id()
										+ "", p_number);

					} else {
						DialogHelper.showDialog(
								Dialogs.context.getSupportFragmentManager(),
								context.getString(R.string.app_name),
								context.getString(R.string.empty_field), 123);
					}
				} else {
					DialogHelper.showDialog(
							Dialogs.context.getSupportFragmentManager(),
							context.getString(R.string.app_name),
							context.getString(R.string.empty_field), 123);
				}

			}
		});

		// Skipping sends nothing and leaves p_number as it was; it only closes the dialog and,
		// when requested, opens the category chooser.
		mConfirmSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug("confirm button");
				dialog.dismiss();

				if (showChooseDialog) {
					showChooseDialog(context);

				}

			}
		});

		dialog.show();

	}

	/**
	 * For use when no number was sent in this session: the chooser follows, and with an empty
	 * number nothing is written to the account's phone.
	 */
	public static void showConfirmDialog(SherlockFragmentActivity context) {

		showConfirmDialog(context, true, "");

	}

	public static void showConfirmDialog(SherlockFragmentActivity context,
			final boolean showCategory, String phoneNumber) {

		showCategoryDialog = showCategory;

		Dialogs.context = context;

		// Saved so a successful code check can copy it onto the stored account.
		p_number = phoneNumber;

		dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

		dialog.setContentView(R.layout.confirm_dialog);

		final EditText code = (EditText) dialog.findViewById(R.id.et_confirm_code);

		Button confirmDialog = (Button) dialog.findViewById(R.id.btn_confirm_code);

		confirmDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(code.getText().toString())) {

					RequestParams params = new RequestParams();

					params.put("account_id", AppSetting.getInstance()
							.getAccount().getAccount_id()
							+ "");

					params.put("code", code.getText().toString());

					// Tagged "confirm_code", which onRequestSuccess handles in its
					// non-"confirmNumber" branch.
					ApiProxy proxy = new ApiProxy(requestInterface);
					proxy.confirmation("confirm_code", code.getText().toString());

				} else {
					DialogHelper.showDialog(
							Dialogs.context.getSupportFragmentManager(),
							context.getString(R.string.app_name),
							context.getString(R.string.empty_field), 123);

				}

			}
		});

		dialog.show();

	}

	/**
	 * Numbers without a + or 00 prefix count as local and pass; any international prefix shows the
	 * phone-confirm alert and returns false. It reads the static context, so a dialog call must
	 * have set it first.
	 */
	private boolean isInKuwait(String phone) {

		if (!phone.startsWith("+") && !phone.startsWith("00"))
			return true;

		else {
			String msg = context.getString(R.string.phone_confirm_msg);
			String title = context.getString(R.string.phone_confirm_title);

			DialogHelper.showDialog(context.getSupportFragmentManager(), title,
					msg, 123);
			return false;
		}

	}

	public static void showChooseDialog(SherlockFragmentActivity context) {

		Dialogs.context = context;

		// A local dialog rather than the shared field, so the dismiss calls in the alert listener
		// never touch the chooser.
		final Dialog dialog;

		dialog = new Dialog(context, R.style.CustomDialogAnimationTheme);

		dialog.setContentView(R.layout.choose_dialog);

		mCats = (ListView) dialog.findViewById(R.id.lv_cats);

		ArrayList<CategoriesResponse> list = getCats(context);

		final CatsAdapter adapter = new CatsAdapter(context, list);

		mCats.setAdapter(adapter);

		Button start = (Button) dialog.findViewById(R.id.btn_choose_cats);

		start.setOnClickListener(new OnClickListener() {
			Intent i;

			@Override
			public void onClick(View v) {

				StringBuilder fav = new StringBuilder();

				// Example: selected ids 4 and 7 build "4,7,", and deleting the last character
				// leaves "4,7"; the size check guarantees there is a trailing comma to delete.
				if (adapter.getSelectedCategories().size() > 0) {

					for (CategoriesResponse res : adapter.getSelectedCategories()) {
						fav.append(res.getCategory_id());
						fav.append(",");
					}

					AppSetting.getInstance().setString("isFirstTime", "1");

					fav.deleteCharAt(fav.length() - 1);
					LogUtil.debug(fav.toString());

					AppSetting.getInstance()
							.setString("fav_categories", fav.toString());
					dialog.dismiss();

					AppSetting.getInstance().setString("isFirstTime", "1");

					i = new Intent(context, MainActivity.class);

					// NEW_TASK with CLEAR_TASK drops the whole back stack so MainActivity becomes
					// the only activity, and finish then closes the current one.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					context.startActivity(i);

					context.finish();

				} else {
					DialogHelper
							.showDialog(
									context.getSupportFragmentManager(),
									context.getString(R.string.fav_cateogries_title),
									context.getString(R.string.fav_cateogries_msg),
									234);

				}

			}
		});

		dialog.show();

	}

	/**
	 * Lists categories with a tick for selected ones and caps the selection at three through
	 * favCount. The selection list is static, so each new adapter resets the list any earlier
	 * adapter returns from getSelectedCategories.
	 */
	public static class CatsAdapter extends BaseAdapter {

		private ArrayList<CategoriesResponse> cats;
		private SherlockFragmentActivity context;
		private LayoutInflater inflater;

		static ArrayList<CategoriesResponse> selectedCateories;
		/**
		 * Counts ticked categories and gates new selections against the cap of three.
		 */
		int favCount = 0;
		private boolean[] checked;
		private Integer[] ids;
		


		public CatsAdapter(SherlockFragmentActivity context,
				ArrayList<CategoriesResponse> cats) {
			this.cats = cats;

			this.context = context;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			 selectedCateories = new ArrayList<CategoriesResponse>();

			 checked = new boolean[cats.size()];

		}

		/**
		 * Pre-ticks every category whose id matches one of the fav strings; an id repeated in fav
		 * adds the category and counts it once per occurrence.
		 */
		public CatsAdapter(SherlockFragmentActivity context,
				ArrayList<CategoriesResponse> cats, String fav[]) {
			this.cats = cats;

			this.context = context;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			 selectedCateories = new ArrayList<CategoriesResponse>();

			checked = new boolean[cats.size()];
			
			for (int i = 0; i < cats.size(); i++) {
				
				for (int k = 0; k < fav.length; k++) {
					
				if (cats.get(i).getCategory_id() == Utils.caseInteger(fav[k])) {
					
					cats.get(i).setChecked(true);
					
					selectedCateories.add(cats.get(i));
					favCount++;
				}
				}

			}
			
			

		}

		public ArrayList<CategoriesResponse> getSelectedCategories() {
			return selectedCateories;
		}

		// swaps the most recently selected category for the given one
		public void replaceCategory(int id , CategoriesResponse categoriesResponse) {
			
			// Unticks and drops the last entry, adds the new one, ticks the row at id, then
			// redraws so getView rebinds every tick from isChecked. The favCount++ undoes the
			// decrement made by the row click, so, for example, selecting D with A, B, C ticked
			// leaves A, B, D and a count of three.
			selectedCateories.get(selectedCateories.size() - 1).setChecked(false);
			selectedCateories.remove(selectedCateories.size() - 1);

			selectedCateories.add(categoriesResponse);
			
			getItem(id).setChecked(true);
		
			this.notifyDataSetChanged();
			
			
			favCount++;

		}

		@Override
		public int getCount() {
			return cats.size();
		}

		@Override
		public CategoriesResponse getItem(int position) {
			return cats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;

			// Rows are recycled through the ViewHolder tag, so tick visibility is set on every
			// bind from isChecked rather than left over from an earlier position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_cats_row, null);

				holder.catName = (TextView) convertView
						.findViewById(R.id.tv_select_cats);

				holder.tick = (ImageView) convertView
						.findViewById(R.id.iv_cats_tick);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String cat;

			// Arabic names are shown when the appLang setting is "ar", which is also its default;
			// any other value gives English.
			if (AppSetting.getInstance().getString("appLang", "ar")
					.equals("ar"))
				cat = cats.get(position).getCategory_name_ar();
			else
				cat = cats.get(position).getCategory_name_en();
			
			holder.catName.setText(cat);
			
			if (getItem(position).isChecked()) {
				holder.tick.setVisibility(View.VISIBLE);

			}else{
				holder.tick.setVisibility(View.GONE);

			}

			// The on-screen tick decides: a ticked row is unticked and removed, an unticked row is
			// added while fewer than three are selected, and at three it replaces the most recent
			// selection instead.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (holder.tick.getVisibility() == View.VISIBLE) {
						holder.tick.setVisibility(View.GONE);
						getItem(position).setChecked(false);
						
						selectedCateories.remove(getItem(position));
						
							favCount--;
						
					
					} else if (favCount < 3) {
						{
							holder.tick.setVisibility(View.VISIBLE);
						
							getItem(position).setChecked(true);
							
							selectedCateories.add(getItem(position));
							favCount++;

						}
					} else {
						favCount--;

						replaceCategory(position, getItem(position));
						
					}

				}
			});
			
			// Even positions get a light grey background and odd ones white, set on every bind
			// because rows are recycled.
			if(position % 2 == 0){
				
				convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
			}

			else{
				convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));

			}

			return convertView;

		}

		class ViewHolder {

			TextView catName;
			ImageView tick;
		}
	}

	/**
	 * Keeps only categories with parent id 0, so the chooser offers top-level categories only.
	 */
	private static ArrayList<CategoriesResponse> getCats(Context context) {

		ArrayList<CategoriesResponse> list = (ArrayList<CategoriesResponse>) DataBaseHelper
				.getInstance(context).getAllCategories();

		ArrayList<CategoriesResponse> cats = new ArrayList<CategoriesResponse>();

		for (CategoriesResponse categoriesResponse : list) {

			if (categoriesResponse.getParent_category_id() == 0)
				cats.add(categoriesResponse);

		}

		return cats;

	}

}
