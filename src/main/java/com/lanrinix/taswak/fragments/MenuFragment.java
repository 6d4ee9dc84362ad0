package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MenuFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener, Observer {
	SlidingMenuCallback slidingMenuCallback;
	private ListView mMenu;
	private TextView mFooter;
	private SampleAdapter adapter;
	private MainApplication mApp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			slidingMenuCallback = (SlidingMenuCallback) activity;
		} catch (ClassCastException e) {
			LogUtil.debug(activity.toString()
					+ " must implemenet MyListFragment.OnItemSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, null);
		mMenu = (ListView) view.findViewById(R.id.menu_list);
		setHeader(inflater);
		mMenu.setOnItemClickListener(this);
		mFooter = (TextView) view.findViewById(R.id.tv_footer);
		setFooter();
		return view;
	}

	private void setHeader(LayoutInflater inflater) {
		View header = inflater.inflate(R.layout.menu_header, null);
		mMenu.addHeaderView(header);
		ImageView imageView = (ImageView) header
				.findViewById(R.id.iv_menu_avatar);
		LoginResponse account = AppSetting.getInstance().getAccount();
		Utils.showAvatar(account.getAvatar(), imageView);
		TextView username = (TextView) header.findViewById(R.id.tv_menu_username);
		String user = null;
		switch (account.getRegisteration_type()) {
		case 0:
			if (TextUtils.isEmpty(account.getUsername()))
				user = getString(R.string.menu_header_user);
			else
				user = account.getUsername();
			break;
		case CONSTANTS.REGISTRATION_FACEBOOK:
			user = account.getName();
			break;
		default:
			user = account.getUsername();
		}
		String phone;
		if (TextUtils.isEmpty(account.getPhone()))
			phone = getString(R.string.menu_header_phone);
		else
			phone = account.getPhone();
		if (TextUtils.isEmpty(account.getPhone())) {
			if (account.getRegisteration_type() == CONSTANTS.REGISTRATION_MAIL)
				phone = account.getEmail();
			else if (account.getRegisteration_type() == CONSTANTS.REGISTRATION_FACEBOOK)
				phone = getString(R.string.facebook_sign_in);
			else if (account.getRegisteration_type() == CONSTANTS.REGISTRATION_TWITTER)
				phone = getString(R.string.twitter_sign_in);
		}
		username.setText(user);
		TextView phoneNumber = (TextView) header.findViewById(R.id.tv_menu_phone);
		phoneNumber.setText(phone);
	}

	private void setFooter() {
		String txt = getString(R.string.menu_footer);
		txt = String.format(txt, Utils.getAppVersion());
		mFooter.setText(txt);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ArrayList<SampleItem> items = new ArrayList<MenuFragment.SampleItem>();
		mApp = (MainApplication) getActivity().getApplication();

		items.add(new SampleItem(R.string.menu_home, R.drawable.home_icon));
		items.add(new SampleItem(R.string.menu_my_account,
				R.drawable.profile_icon));
		items.add(new SampleItem(R.string.menu_my_items, R.drawable.items_icon));
		items.add(new SampleItem(R.string.menu_inbox, R.drawable.inbox_icon));
		items.add(new SampleItem(R.string.menu_my_fav, R.drawable.my_fav_icon));
		items.add(new SampleItem(R.string.menu_manage_cat,
				R.drawable.manage_cat_icon));
		items.add(new SampleItem(R.string.menu_other_menu,
				R.drawable.other_menu_icon));

		adapter = new SampleAdapter(getActivity(), items);

		mMenu.setAdapter(adapter);
	}

	public class SampleAdapter extends BaseAdapter {
		private ArrayList<SampleItem> items;
		private LayoutInflater inflater;
		private int messagesNumber = 0;

		public SampleAdapter(Context context, ArrayList<SampleItem> arrayList) {
			items = arrayList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void changeMessageNumber(int number) {
			messagesNumber = number;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.menu_row, parent, false);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			TextView message_number = (TextView) convertView
					.findViewById(R.id.tv_message_number);
			// the unread message badge is shown only on the inbox row
			if (position == 3 && messagesNumber != 0) {
				message_number.setVisibility(View.VISIBLE);
				message_number.setText("" + messagesNumber);
			} else
				message_number.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SampleItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(int resourceId, int iconRes) {
			this.tag = getString(resourceId);
			this.iconRes = iconRes;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		slidingMenuCallback.onItemClick(position);
	}

	public void updateMessageNumber(final int msgNumber) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				adapter.changeMessageNumber(msgNumber);
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		int messagesNumber = mApp.getChatObserver().setMessagesNumber();
		adapter.changeMessageNumber(messagesNumber);
	}
}
