package com.lanrinix.taswak.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.AddPostActivity;
import com.lanrinix.taswak.ChatActivity;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.MainLoginActivity;
import com.lanrinix.taswak.PostDetailsActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.SearchActivity;
import com.lanrinix.taswak.SettingsActivity;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.quickreturn.QuickReturnListView;
import com.lanrinix.taswak.quickreturn.QuickReturnViewType;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.LogOut;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.ProductAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Base list screen holding products; subclasses are expected to call loadData and onSuccess, and
 * it observes chat updates.
 */
public class ProductListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, AlertButtonsClickListener, Observer{
	protected QuickReturnListView mListView;
	protected ProductAdapter adapter;
	protected ArrayList<ProductResponse> products;
	private MainApplication mApp;
	private TextView mMessagesNumber;

	private Button mButtonAddProduct;
	private RelativeLayout mRelativeAddProduct;
	private ImageView mSettingButton;
	private RelativeLayout mMessages;
	protected ProgressBar mProgressBarLoadMore;
	protected boolean mIsLoadingMore;
	protected View mNoData;

	protected boolean stopLoading = false;

	protected boolean dataLoaded;
	
	private int pageNumber = 1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mApp = ((MainApplication)getActivity().getApplication());
		// Registers with the application-wide chat observer; onDestroyView removes it.
		mApp.getChatObserver().addObserver(this);
		View view = inflater.inflate(R.layout.product_list, null);
		mListView = (QuickReturnListView) view
				.findViewById(R.id.lv_products);
		mProgressBarLoadMore = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		quickReturnConfig(view);
		mListView.setOnItemClickListener(this);
		products = new ArrayList<ProductResponse>();
		adapter = new ProductAdapter(products,
				getSherlockActivity());
		mListView.setAdapter(adapter);
		mRelativeAddProduct = (RelativeLayout) view.findViewById(R.id.rl_add_product);
		mRelativeAddProduct.setOnClickListener(this);
		mMessages = (RelativeLayout) view.findViewById(R.id.messages);
		mMessages.setOnClickListener(this);
		
		mButtonAddProduct = (Button) view.findViewById(R.id.btn_add_product);
		mButtonAddProduct.setOnClickListener(this);
		
		mSettingButton = (ImageView) view.findViewById(R.id.btn_settings);
		mSettingButton.setOnClickListener(this);
		mNoData = view.findViewById(R.id.no_data_found);
		
		mMessagesNumber = (TextView) view.findViewById(R.id.tv_menu_messages_number);
		setMessagesNumber();
		return view;
	}
	
	/**
	 * Sums unread counts across inboxes and shows the sum on the footer's messages button.
	 */
	private void setMessagesNumber() {
		int sum = 0;
		ArrayList<UsersInbox> inboxs = DataBaseHelper.getInstance(getActivity()).getUsersInbox();
		for(int i = 0; i < inboxs.size(); i++) {
			sum += inboxs.get(i).getMessageUnread();
		}
		mMessagesNumber.setVisibility(sum != 0 ? View.VISIBLE : View.GONE);
		mMessagesNumber.setText("" + sum);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setMessagesNumber();
	}

	@Override
	public void onDestroyView() {
		mApp.getChatObserver().deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless the list reports it is on screen.
		if (mListView.isOnScreen()) {
			if (v == mButtonAddProduct || v == mRelativeAddProduct) {
				int showTerms = AppSetting.getInstance().getInt("terms",0);
				// Until terms are accepted ("terms" == 1), adding a post first shows the terms
				// dialog with the saved language, default "ar".
				if(showTerms == 0) {
					showTerms(getString(R.string.terms), "terms.php?lang=" + AppSetting.getInstance().getString("appLang", "ar"));
				} else {
					if(AppSetting.getInstance().getInt("account_status", 0) == CONSTANTS.ACCOUNT_STATUS_CONFIRM) {
						addPost();
					} else {
						// Dialog id 3333 is shown when account_status is not 1.
						DialogHelper.showDialog(getSherlockActivity().getSupportFragmentManager(), getString(R.string.app_name),getString(R.string.update_your_mobile), 3333);
					}
				}
			} else if (mSettingButton == v) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			} else if(mMessages == v) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			}
		}
	}
	
    private void showTerms(final String title, final String url) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogAnimationTheme);
        dialog.setContentView(R.layout.privacy_dialogs);

        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tv_title.setText(title);
        
        
        final WebView webView = (WebView) dialog.findViewById(R.id.wv_terms);
        final String myUrl = getString(R.string.privacy_terms_url) + url;
        webView.loadUrl(myUrl);

        final Button agree = (Button) dialog.findViewById(R.id.btn_agree);
        final Button disagree = (Button) dialog.findViewById(R.id.btn_disagree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Accepting stores the flag so the dialog is skipped next time, then continues to
            	// addPost.
            	AppSetting.getInstance().setInt("terms", 1);
                dialog.dismiss();
                addPost();
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

	private void addPost() {
		// Account id 0 means not logged in; the login prompt uses id 123 and this fragment as
		// listener.
		if(AppSetting.getInstance().getAccount().getAccount_id()!=0) {
			if(AppSetting.getInstance().getInt("account_status", 0) == CONSTANTS.ACCOUNT_STATUS_CONFIRM) {
				Intent intent = new Intent(getActivity(), AddPostActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			} else {
				DialogHelper.showDialog(getSherlockActivity().getSupportFragmentManager(), getString(R.string.app_name),getString(R.string.update_your_mobile), 3333);
			}
		} else {
			DialogHelper.showDialog(getActivity().getSupportFragmentManager(), R.string.login,R.string.add_post_not_login, this,123, getActivity());
		}
	}
	

	@Override
	public void onNegativeButtonClick(int identifier) {

	}

	/**
	 * Any positive button from a dialog using this listener opens login, regardless of identifier.
	 */
	@Override
	public void onPositiveButtonClick(int identifier) {
		Intent intent = new Intent(getActivity(), MainLoginActivity.class);
		intent.putExtra("exit", true);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Assumes the host activity is a SlidingFragmentActivity; otherwise the cast throws.
		SlidingFragmentActivity activity = (SlidingFragmentActivity) getActivity();
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.getSlidingMenu().toggle(true);
			break;
		case R.id.action_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			break;
		case R.id.action_logout:
			LogOut.logout(getSherlockActivity());
			
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Sets up the quick return footer of the list view.
	 */
	private void quickReturnConfig(View view) {
		View quickReturnView = view.findViewById(R.id.menu_footer);
		mListView.setReturnViewType(QuickReturnViewType.BOTTOM);
		
		mListView.setQuickReturnView(quickReturnView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
		intent.putExtra("object", products.get(position));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}

	
	/**
	 * Builds request params: account_id only when logged in, category1..3 from saved favourites,
	 * and the page number.
	 */
	protected RequestParams loadData(int page) {
		LogUtil.debug("Page :: " + page);
		RequestParams params = new RequestParams();
		int accountId = AppSetting.getInstance().getAccount().getAccount_id();
		if(accountId != 0) {
			params.add("account_id", "" + accountId);
		}
		String []fav =	AppSetting.getInstance().getString("fav_categories", "").split(",");
		for(int i = 0; i < 3; i++) {
			String txt = null;
			// An empty favourite entry gives a null value, while a missing entry sends "0";
			// splitting "" yields one empty entry.
			if(fav.length > i) {
				if(!TextUtils.isEmpty(fav[i])) {
					txt = fav[i];
				}
			} else {
				txt = "0";
			}
			params.add("category" + (i+1), txt);
		}
		params.add("page", "" + page);
		return params;
	}

	protected void onSuccess(String response, String tag) {
		Gson gson = new GsonBuilder().create();
		LoginResponse loginResponse = gson.fromJson(response.toString(),
				LoginResponse.class);
		// Any code other than 1 shows the server's description in dialog id 12312.
		if(loginResponse.getCode()!=1) {
			LogUtil.debug("tag :: " + tag);
			if(getActivity().getSupportFragmentManager()!=null) {
				DialogHelper.showDialog(getActivity().getSupportFragmentManager(), getString(R.string.app_name),loginResponse.getDescription(), 12312);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		mApp.getChatObserver().setMessagesNumber();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setMessagesNumber();
			}
		});
		
	}

}
