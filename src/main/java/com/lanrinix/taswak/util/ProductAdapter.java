/*
 * Fills a product list: each row shows the seller, how long ago the item was posted, its category,
 * price, view count, avatar and main image, with publish, share and favourite buttons. Price,
 * avatar and image fields arrive Base64-encoded and are decoded with EncryptionUtil before use.
 * Publish and favourite taps call ApiProxy with this adapter as the callback, and onRequestSuccess
 * tells them apart by tag: "fav" replies are only logged, others are publish replies applied to
 * tappedProduct. Favourite state is written to the local database on every tap and sent to the
 * server only for confirmed accounts.
 */
package com.lanrinix.taswak.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.bean.ProductResponse.Media;
import com.lanrinix.taswak.bean.RequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductAdapter extends BaseAdapter implements RequestInterface {

	private static final String APP_URL = "http://bit.ly/1rU3pPs";

	/**
	 * adapterType value marking a favourites list, where removing a favourite also removes its
	 * row.
	 */
	private static final int FAV = 1;

	/**
	 * Rebound on every getView call; the click listeners read their product through getItem(pos),
	 * not through this field.
	 */
	ViewHolder holder;
	private View pendingView = null;

	private ImageLoader imageLoader;

	private ImageView mPublish;
	private ImageView mFavImageView;
	private TextView mPublishStatus;
	private ArrayList<ProductResponse> products;
	/**
	 * Set by each publish and share tap; onRequestSuccess flips the published flag of whatever
	 * product it holds when a publish reply arrives.
	 */
	private ProductResponse tappedProduct;
	private SherlockFragmentActivity context;
	private ProgressDialog mProgressDialog;

	class ViewHolder {
		LinearLayout categoryLayout;
		TextView username;
		TextView date;
		TextView category_name;
		TextView view;
		TextView price;
		ImageView image;
		ImageView avatar;
		ImageView share;
		ProgressBar progressBar;
		ImageView fav;
		ImageView publish;
		TextView publish_status;
	}

	/**
	 * Read when a row is inflated to pick its layout and on every bind to set which controls show;
	 * a recycled row keeps the layout it was inflated with, even after setShow.
	 */
	private boolean showPublish;

	/*
	 * 
	 * avatar option
	 */

	DisplayImageOptions avatarDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.place_holder_avatar).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).displayer(new RoundedBitmapDisplayer(140)).cacheInMemory(false)
			.cacheOnDisk(true).showImageOnFail(R.drawable.place_holder_avatar)
			.showImageOnLoading(R.drawable.place_holder_avatar).build();

	/*
	 * 
	 * product option
	 */
	DisplayImageOptions productDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.place_holder).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(false).showImageOnLoading(R.drawable.place_holder).considerExifParams(true)
			.showImageOnFail(R.drawable.place_holder).build();

	/**
	 * Plain list: showPublish is false, adapterType stays 0 and emptyView null, so an unfavourite
	 * tap never removes a row.
	 */
	public ProductAdapter(ArrayList<ProductResponse> data, SherlockFragmentActivity context) {
		products = data;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		showPublish = false;
		mProgressDialog = MyCustomProgressDialog.getInstance(context);
	}

	private int adapterType;
	private View emptyView;

	/**
	 * With type FAV, rows unfavourited by a tap are removed and emptyView is shown once the list
	 * is empty, so emptyView must be non-null then.
	 */
	public ProductAdapter(ArrayList<ProductResponse> data, SherlockFragmentActivity context, int type, View emptyView) {
		products = data;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		showPublish = false;
		mProgressDialog = MyCustomProgressDialog.getInstance(context);
		this.adapterType = type;
		this.emptyView = emptyView;
	}

	/**
	 * showPublish true selects the user-items layout with the publish button and status label, and
	 * hides share and the category block.
	 */
	public ProductAdapter(ArrayList<ProductResponse> data, SherlockFragmentActivity context, boolean showPublish) {
		products = data;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		this.showPublish = showPublish;
		mProgressDialog = MyCustomProgressDialog.getInstance(context);
	}

	@Override
	public int getCount() {
		// products is the caller's list itself, not a copy, so changes by either side show here;
		// getData returns the same list.
		return products.size();
	}

	@Override
	public ProductResponse getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	public void notifyAdapter(ArrayList<ProductResponse> arrayList) {
		// Appends and refreshes; addAll and clearData change the list without refreshing, so
		// callers must call notifyDataSetChanged after them.
		products.addAll(arrayList);
		notifyDataSetChanged();
	}

	public void clearData() {
		products.clear();
	}

	@Override
	public View getView(final int pos, View row, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		holder = null;

		// A null row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
		// the cached views and is fully rebound below.
		if (row == null) {

			holder = new ViewHolder();
			if (showPublish) {
				row = inflater.inflate(R.layout.product_row_useritems, parent, false);
			} else {
				row = inflater.inflate(R.layout.product_row_primary, parent, false);
			}

			holder.username = ((TextView) row.findViewById(R.id.tv_product_username));

			holder.date = ((TextView) row.findViewById(R.id.tv_product_date));

			holder.price = ((TextView) row.findViewById(R.id.tv_product_price));

			holder.view = ((TextView) row.findViewById(R.id.tv_product_views));

			holder.image = ((ImageView) row.findViewById(R.id.iv_product_img));

			holder.avatar = ((ImageView) row.findViewById(R.id.iv_product_user_avatar));

			holder.share = ((ImageView) row.findViewById(R.id.btn_share));

			holder.progressBar = ((ProgressBar) row.findViewById(R.id.progressBar1));

			holder.fav = ((ImageView) row.findViewById(R.id.btn_fav));

			holder.publish = ((ImageView) row.findViewById(R.id.btn_publish));

			holder.categoryLayout = ((LinearLayout) row.findViewById(R.id.lv_category));

			holder.publish_status = ((TextView) row.findViewById(R.id.tv_publish_status));
			holder.category_name = (TextView) row.findViewById(R.id.tv_category_name);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final ProductResponse response = getItem(pos);

		holder.username.setText(response.getAccount_name());

		String date = "";
		String days = "";
		String hours = "";
		// Counts of 0 or 1 take the singular string. When num_days is 0 the hours text is shown,
		// else the days text: 0 days and 5 hours gives "5 " plus hours_ago, 3 days gives "3 " plus
		// days_ago.
		if (response.getNum_days() <= 1) {
			days = response.getNum_days() + " " + context.getString(R.string.day_ago);
		} else {
			days = response.getNum_days() + " " + context.getString(R.string.days_ago);
		}

		if (response.getNum_hours() <= 1) {
			hours = response.getNum_hours() + " " + context.getString(R.string.hour_ago);
		} else {
			hours = response.getNum_hours() + " " + context.getString(R.string.hours_ago);
		}

		if (response.getNum_days() == 0) {
			date = hours;
		} else {
			date = days;
		}

		holder.date.setText(date);

		holder.category_name.setText(response.getCategory_name());

		holder.price.setText(context.getString(R.string.kuwait_currency) + " "
				+ EncryptionUtil.decodeBase64(response.getPrice()));

		String views = "";

		// Only counts above 1 take the plural, so 0 and 1 both use the singular view string.
		if (response.getNum_of_views() > 1)
			views = response.getNum_of_views() + " " + context.getString(R.string.views);
		else
			views = response.getNum_of_views() + " " + context.getString(R.string.view);

		holder.view.setText(views);

		String postImage = "";

		// The last media entry flagged is_main == 1 supplies the thumbnail; with none, postImage
		// stays empty and the loader shows the empty-URI placeholder.
		if (response != null && response.getMedia() != null) {
			for (int i = 0; i < response.getMedia().size(); i++) {
				Media media = response.getMedia().get(i);
				if (media.getIs_main() == 1) {
					postImage = EncryptionUtil.decodeBase64(media.getThumb());
					mMainImage = postImage;

				}
				LogUtil.debug(postImage);
			}
		}
		imageLoader.displayImage(EncryptionUtil.decodeBase64(response.getAvatar()), holder.avatar,
				avatarDisplayImageOptions);
		imageLoader.displayImage(postImage, holder.image, productDisplayImageOptions);

		// Publish button and status label show only in the user-items mode, where share and the
		// category block are hidden.
		if (showPublish) {
			holder.publish.setVisibility(View.VISIBLE);
			holder.share.setVisibility(View.GONE);
			holder.publish_status.setVisibility(View.VISIBLE);
			holder.categoryLayout.setVisibility(View.GONE);
		} else {
			holder.publish.setVisibility(View.GONE);
			holder.publish_status.setVisibility(View.GONE);
			holder.categoryLayout.setVisibility(View.VISIBLE);
		}

		// Resulting labels: published with a confirmed account gives product_status_publish,
		// published otherwise gives product_status_on_hold, and unpublished gives
		// product_status_wait with the grey colours whatever the account status.
		if (response.getIs_published() == 1
				&& AppSetting.getInstance().getInt("account_status", 0) == CONSTANTS.ACCOUNT_STATUS_CONFIRM) {

			if (response.getIs_published() == 1) {
				holder.publish.setImageResource(R.drawable.unpublished_selector);
				holder.publish_status.setBackgroundColor(Color.parseColor("#60019EB4"));
				holder.publish_status.setTextColor(Color.parseColor("#FFFFFF"));
				holder.publish_status.setText(R.string.product_status_publish);
			} else {
				holder.publish.setImageResource(R.drawable.published_selector);
				holder.publish_status.setBackgroundColor(Color.parseColor("#D8D8D8"));
				holder.publish_status.setTextColor(Color.parseColor("#4A4A4A"));
				holder.publish_status.setText(R.string.product_status_wait);
			}

		} else {
			if (response.getIs_published() == 1) {
				holder.publish.setImageResource(R.drawable.unpublished_selector);
				holder.publish_status.setBackgroundColor(Color.parseColor("#60019EB4"));
				holder.publish_status.setTextColor(Color.parseColor("#FFFFFF"));
				holder.publish_status.setText(R.string.product_status_on_hold);
			} else {
				holder.publish.setImageResource(R.drawable.published_selector);
				holder.publish_status.setBackgroundColor(Color.parseColor("#D8D8D8"));
				holder.publish_status.setTextColor(Color.parseColor("#4A4A4A"));
				holder.publish_status.setText(R.string.product_status_wait);
			}

		}

		holder.publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPublish = (ImageView) v;

				// The flag is flipped in memory only once the server accepts the change
				// (onRequestSuccess), so a refused or failed request leaves it as shown.
				tappedProduct = getItem(pos);
				// The request asks for the opposite of the current flag: 1 becomes 0 and any other
				// value becomes 1.
				int selected = 1;
				if (tappedProduct.getIs_published() == 1) {
					selected = 0;
				}
				publishPost(tappedProduct.getPost_id(), tappedProduct.getAccount_id(), selected);
			}
		});

		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				tappedProduct = getItem(pos);

				// Sharing needs media and a non-empty main image; without either, the tap does
				// nothing.
				String postImage = "";
				if (tappedProduct.getMedia() != null) {
					for (int i = 0; i < tappedProduct.getMedia().size(); i++) {
						Media media = tappedProduct.getMedia().get(i);
						if (media.getIs_main() == 1) {
							postImage = EncryptionUtil.decodeBase64(media.getThumb());
							mMainImage = postImage;
						}
					}

					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!TextUtils.isEmpty(postImage)) {
						// The message is the seller name, "KD", the decoded price, the app name as
						// a hashtag, the title followed by a newline, then APP_URL, separated by
						// spaces.
						final String message = String.format("%s KD %s %s %s %s", tappedProduct.getAccount_name(),
								EncryptionUtil.decodeBase64(tappedProduct.getPrice()),
								"#" + context.getString(R.string.app_name),
								tappedProduct.getTitle() + "\n", APP_URL);
						// The image is loaded off the UI thread, from the cache or the network; the
						// share opens once it is there, without it if it fails.
						imageLoader.loadImage(postImage, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								Utils.share(context, message, bitmap);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Utils.share(context, message, null);
							}
						});
					}
				}
			}
		});

		// Holds the server item for confirmed accounts and the database copy or server item
		// otherwise; its flag picks the fav or unfav background.
		ProductResponse localProduct = response;

		// When not logged in (account_status != 1), the favourite state comes from the local
		// database copy, falling back to the server item; the item takes it, so a tap toggles
		// what the row shows.
		if (AppSetting.getInstance().getInt("account_status", 0) != CONSTANTS.ACCOUNT_STATUS_CONFIRM) {
			DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
			localProduct = dataBaseHelper.getProductResponseById("post_id", response);
			if (localProduct == null)
				localProduct = response;
			response.setIs_favourite(localProduct.getIs_favourite());
		}

		if (localProduct.getIs_favourite() == 0)
			holder.fav.setBackgroundResource(R.drawable.unfav);
		else
			holder.fav.setBackgroundResource(R.drawable.fav);

		holder.fav.setOnClickListener(new OnClickListener() {

			ProductResponse response;

			@Override
			public void onClick(final View v) {

				// getItem(pos) is read at click time, so the product in that list slot when tapped
				// is toggled, and its new flag is saved to the local database before any request.
				response = getItem(pos);

				int selected = 1;

				if (response.getIs_favourite() == 1) {
					selected = 0;
				}

				response.setIs_favourite(selected);

				DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
				dataBaseHelper.updateProduct(response);

				if (selected == 0) {
					// delete it from favorite
					v.setBackgroundResource(R.drawable.unfav);
					// notifyDataSetChanged rebinds the remaining rows so their captured pos values
					// match the shorter list.
					if (adapterType == FAV) {
						products.remove(pos);
						notifyDataSetChanged();
						if (products.isEmpty())
							emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					v.setBackgroundResource(R.drawable.fav);
				}

				// Server sync happens only for confirmed accounts; for others the database copy
				// written above is the only record.
				if (AppSetting.getInstance().getInt("account_status", 0) == CONSTANTS.ACCOUNT_STATUS_CONFIRM)
					setMyFavorite(selected, response.getPost_id());
			}
		});

		return row;
	}

	public ArrayList<ProductResponse> getData() {
		return products;
	}

	public void setShow(boolean showPublish) {
		this.showPublish = showPublish;
	}

	/**
	 * The reply comes back to onRequestSuccess with tag "fav", where only its description is
	 * logged; favourite value and post id are sent as strings.
	 */
	private void setMyFavorite(int favourite, int post_id) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("account_id", "" + AppSetting.getInstance().getAccount().getAccount_id());
		requestParams.put("is_favourite", "" + favourite);
		requestParams.put("post_id", "" + post_id);

		ApiProxy apiProxy = new ApiProxy(this);

		apiProxy.setPostFavourite("fav", "" + favourite, "" + post_id);

	}

	/**
	 * Any tag other than "fav" is treated as a publish reply in onRequestSuccess.
	 */
	private void publishPost(int postId, int accountID, int selected) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("post_id", postId + "");

		requestParams.put("account_id", accountID + "");
		requestParams.put("is_publish", selected + "");

		ApiProxy apiProxy = new ApiProxy(this);

		apiProxy.publishPost("publishPost", postId, accountID, selected);

	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		Gson gson = new GsonBuilder().create();
		RequestResponse requestResponse = gson.fromJson(response.toString(), RequestResponse.class);

		if (tag.equalsIgnoreCase("fav")) {
			LogUtil.debug(requestResponse.getDescription());
		} else {
			// Only a reply code of 1 flips the flag and redraws the list; the server's description
			// is shown in a dialog either way.
			if (requestResponse.getCode() == 1) {
				// tappedProduct is the row whose publish button was tapped
				tappedProduct.setIs_published(tappedProduct.getIs_published() == 1 ? 0 : 1);
				notifyDataSetChanged();
			}

			DialogHelper.showDialog(context.getSupportFragmentManager(),
					context.getString(R.string.publish_post_title), requestResponse.getDescription(), 123);
		}

	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {
	}

	@Override
	public void onRequestFinish() {
		// hide keeps the dialog instance so onRequestStart can show it again; every constructor
		// creates it, so start needs no null check.
		if (mProgressDialog != null)
			mProgressDialog.hide();
	}

	@Override
	public void onRequestStart() {
		mProgressDialog.show();
	}

	public void addAll(List<ProductResponse> productResponses) {
		products.addAll(productResponses);
	}

	@Override
	public Activity onConnectionFailure() {
		// Activity the proxy uses when the connection fails.
		return context;
	}

	private String mMainImage;
}
