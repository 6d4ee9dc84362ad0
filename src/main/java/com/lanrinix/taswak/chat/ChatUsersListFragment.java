/*
 * Lists the user's chat conversations stored in DataBaseHelper's inbox, each row showing name,
 * last message, time, avatar and an unread badge. onCreateView loads the list and, one second
 * later, sends every listed user id to the host activity through ChatInterface.getAvatars;
 * updateDataWithAvatars copies matching avatar URLs into the rows and saves them. The inner
 * adapter reads the chatData field directly, so replacing or changing that list and calling
 * notifyDataSetChanged is enough to refresh the screen. Tapping a row clears that user's stored
 * unread count and asks the host to show a ChatFragment for them.
 */
package com.lanrinix.taswak.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.fragments.BaseFragment;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatUsersListFragment extends BaseFragment implements
		OnItemClickListener {
	private ListView mUsersListView;
	private ChatUsersAdapter adapter;
	private ArrayList<UsersInbox> chatData;

	/**
	 * Set from the host in onAttach; the host must implement ChatInterface, because a failed cast
	 * is only logged and leaves this null for getAvatars and onItemClick.
	 */
	private ChatInterface chatInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			chatInterface = (ChatInterface) activity;
		} catch (ClassCastException e) {
			LogUtil.debug(activity.toString() + " Must be implement "
					+ ChatInterface.class.getName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listview, container, false);
		mUsersListView = (ListView) view.findViewById(R.id.listView1);

		chatData = new ArrayList<UsersInbox>();
		chatData = DataBaseHelper.getInstance(getActivity()).getUsersInbox();
		adapter = new ChatUsersAdapter();

		// An empty inbox shows the empty-state dialog as soon as the view is built.
		checkList();
		mUsersListView.setAdapter(adapter);
		mUsersListView.setOnItemClickListener(this);

		// After 1000 ms, the ids of the users loaded above are passed to the host through
		// getAvatars.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getAvatars();
			}
		}, 1000);

		return view;
	}

	/**
	 * Shows the empty dialog when the inbox list is empty
	 */
	private void checkList() {
		if (chatData.isEmpty())
			Dialogs.showDialog(getActivity(), R.drawable.empty);
	}

	/**
	 * A method to notifiy the adapter with any new updates
	 * */
	public void notifyAdapter() {
		// Does nothing until onCreateView has built the adapter. After that it reloads the whole
		// inbox, and the notify call shows the new list because the adapter reads chatData
		// directly.
		if (adapter != null) {
			chatData = DataBaseHelper.getInstance(getActivity()).getUsersInbox();
			adapter.notifyDataSetChanged();
		}
	}

	private void getAvatars() {
		ArrayList<String> ids = new ArrayList<String>();
		for (UsersInbox user : chatData) {
			// Ids are sent as strings, so users 3 and 8 yield ["3", "8"].
			ids.add("" + user.getUserId());
		}

		chatInterface.getAvatars(ids);
	}

	public void updateDataWithAvatars(ChatAvatarsBean beans) {
		DataBaseHelper dataBaseHelper = DataBaseHelper
				.getInstance(getActivity());
		// Each inbox user is compared with every returned entry. A user with no match keeps its
		// old avatar, and an id that appears twice in the reply ends with the later URL and is
		// saved twice.
		for (UsersInbox user : chatData) {
			for (int i = 0; i < beans.getData().size(); i++) {
				if (user.getUserId() == beans.getData().get(i).getUserid()) {
					user.setAvatar(beans.getData().get(i).getUrl());
					// Saving each match keeps the stored inbox in step with the row, so a later
					// notifyAdapter reload still has the avatar.
					dataBaseHelper.saveInbox(user);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ChatFragment chatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("toId", adapter.getItem(position).getUserId());
		bundle.putString("toName", adapter.getItem(position).getName());
		chatFragment.setArguments(bundle);
		//when opening the user msgs then he has seen all msgs ,reset unread
		// msgs
		UsersInbox usersInbox = DataBaseHelper.getInstance(getActivity())
				.getUserInboxByID(adapter.getItem(position).getUserId());
		usersInbox.setMessageUnread(0);
		DataBaseHelper.getInstance(getActivity()).saveInbox(usersInbox);
		chatInterface.changeFragment(chatFragment, true, "chat");
	}

	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setTitle(
				R.string.chat_title);
		getSherlockActivity().getSupportActionBar().setSubtitle(null);
	}

	class ChatUsersAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ChatUsersAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return chatData.size();
		}

		@Override
		public UsersInbox getItem(int position) {
			return chatData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks are resolved by position through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			if (row == null) {
				row = inflater.inflate(R.layout.user_chat_row, parent, false);
				holder = new ViewHolder();
				holder.msg = (TextView) row.findViewById(R.id.tv_chat_msg);
				holder.date = (TextView) row.findViewById(R.id.tv_chat_date);
				holder.name = (TextView) row.findViewById(R.id.tv_chat_name);
				holder.avatar = (ImageView) row
						.findViewById(R.id.iv_user_chat_avatar);
				holder.msgNumbers = (TextView) row
						.findViewById(R.id.tv_inbox_numbers);
				row.setTag(holder);
			} else
				holder = (ViewHolder) row.getTag();

			// Even and odd positions get alternating backgrounds. The color is set on every bind
			// because a recycled row keeps its old color.
			if (position % 2 == 0)
				row.setBackgroundColor(Color.parseColor("#FFFFFF"));
			else
				row.setBackgroundColor(Color.parseColor("#F2F2F2"));

			holder.msg.setText(getItem(position).getLastMessage());
			holder.name.setText(getItem(position).getName());

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
			// getDate() is read as seconds and scaled to milliseconds, so 2.5 becomes 2500 ms. It
			// is then formatted with Locale.US in the device's default time zone.
			String date = sdf.format(new Date(
					(long) (getItem(position).getDate() * 1000.0)));
			holder.date.setText(date);

			String avatar = getItem(position).getAvatar();
			if (avatar.startsWith("https://")) {
				avatar = avatar.replace("https://", "http://");
			}
			Utils.showAvatar(avatar, holder.avatar, false);
			getItem(position).getMessageUnread();
			// Rows are recycled, so the badge is hidden again for a user with zero unread.
			if (getItem(position).getMessageUnread() != 0) {
				holder.msgNumbers.setVisibility(View.VISIBLE);
				holder.msgNumbers.setText(getItem(position).getMessageUnread()
						+ "");
			} else
				holder.msgNumbers.setVisibility(View.GONE);
			return row;
		}

		class ViewHolder {
			TextView name, date, msg, msgNumbers;
			ImageView avatar;
		}
	}

}
