/*
 * Feeds a list of ChatData to a ListView, choosing a send or receive row layout for each message
 * and showing its text, time and an avatar. The adapter keeps the list passed to its constructor
 * rather than a copy. Changes made by the caller that built the list, or by addMessage, therefore
 * change what the adapter shows.
 */
package com.lanrinix.taswak.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends BaseAdapter {

	private ArrayList<ChatData> chatData;
	private Context context;
	private static final int SENDER = 0;
	private static final int RECEIVER = 1;
	private String sender;
	private String receiver;
	private SimpleDateFormat dateFormat;

	public ChatAdapter(Context ctx, ArrayList<ChatData> chatBeans) {

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = ctx;
		chatData = chatBeans;
		dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

	}

	@Override
	public int getItemViewType(int position) {
		// Only the "send_chat_msg" type, in any letter case, uses the sender layout; every other
		// type uses the receiver layout.
		return chatData.get(position).getType().equalsIgnoreCase("send_chat_msg") ? SENDER : RECEIVER;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType can return, so the ListView only
		// recycles a row into a position with the same layout.
		return 2;
	}

	@Override
	public ChatData getItem(int position) {
		return chatData.get(position);
	}

	@Override
	public int getCount() {
		return chatData.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addMessage(ChatData bean) {
		chatData.add(bean);
		notifyDataSetChanged();
	}

	LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated only when there is nothing to recycle. Recycled rows already hold
		// the matching layout and the ViewHolder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();

			if (getItemViewType(position) == RECEIVER) {
				convertView = inflater.inflate(R.layout.chat_recieve_row, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.chat_send_row, parent, false);
			}
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_msg);
			holder.date = (TextView) convertView.findViewById(R.id.tv_chat_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getItem(position) != null) {
			holder.msg.setText(getItem(position).getMessage());
			
			// The zone is set again for every row so times follow the device's current zone.
			// getDate() is in seconds and is turned into milliseconds: in UTC, 3661 becomes
			// 3,661,000 ms and shows "01:01".
			dateFormat.setTimeZone(TimeZone.getDefault());
			// date is in seconds
			String date = dateFormat.format(new Date((long)(getItem(position).getDate() * 1000.0)));
			
			holder.date.setText(date);
		}
		// Each avatar URL is cached in a field and looked up again only while it is empty or does
		// not start with "http". Once an http URL is cached, every later row of that kind reuses
		// it.
		if (TextUtils.isEmpty(sender) || !sender.startsWith("http")) {
			sender = AppSetting.getInstance().getAccount().getAvatar();
		}

		if (TextUtils.isEmpty(receiver) || !receiver.startsWith("http")) {
			receiver = getItem(position).getAvatar();
		}

		if (getItemViewType(position) == SENDER) {
			LogUtil.debug("Sender avatar:: " + sender);

			Utils.showAvatar(sender, holder.avatar);

		} else {
			LogUtil.debug("Reciever avatar:: " + receiver);

			Utils.showAvatar(receiver, holder.avatar, false);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView msg;
		TextView date;

	}
}
