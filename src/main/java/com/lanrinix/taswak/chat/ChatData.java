/*
 * One chat message as parsed from JSON and stored by ORMLite: sender and receiver ids, sender
 * name, text, date and type.
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class ChatData {

	@SerializedName("suid")
	@DatabaseField
	private int suid;

	@SerializedName("ruid")
	@DatabaseField
	private int ruid;

	@SerializedName("name")
	@DatabaseField
	private String name;

	@SerializedName("message")
	@DatabaseField
	private String message;

	@SerializedName("date")
	@DatabaseField
	private double date;

	@SerializedName("type")
	@DatabaseField
	private String type;

	/**
	 * account_id is not among the named JSON keys; setAccount_id sets it, tying the stored message
	 * to an account.
	 */
	@DatabaseField
	private int account_id;

	@SerializedName("avatar")
	private String avatar;

	public int getSuid() {
		return suid;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public double getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

}
