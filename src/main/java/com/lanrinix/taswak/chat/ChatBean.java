/*
 * Wraps one chat event parsed by Gson into type, error and a ChatData payload. ORMLite stores
 * type, error, accountID and unreadMessages as columns; data has no @DatabaseField, so it is not
 * stored with the row.
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class ChatBean {
	@SerializedName("type")
	@DatabaseField
	private String type;

	@SerializedName("data")
	private ChatData data;

	@DatabaseField
	private int accountID;

	@DatabaseField
	private int unreadMessages;

	@SerializedName("error")
	@DatabaseField
	private int error;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ChatData getData() {
		return data;
	}

	public void setData(ChatData data) {
		this.data = data;
	}

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

}
