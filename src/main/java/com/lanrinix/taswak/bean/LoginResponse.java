/*
 * Holds a sign-in or sign-up reply as Gson maps it from JSON: the result code and message, then
 * the account's details and its visibility flags. Fields the JSON lacks keep their Java defaults,
 * 0 for the ints and null for the strings.
 */
package com.lanrinix.taswak.bean;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

	/**
	 * code and description have getters only; the account fields below also have setters, so they
	 * can be changed after parsing.
	 */
	@SerializedName("code")
	private int code;

	@SerializedName("description")
	private String description;

	@SerializedName("account_id")
	private int account_id;

	@SerializedName("email")
	private String email;

	@SerializedName("phone")
	private String phone;

	@SerializedName("username")
	private String username;

	@SerializedName("name")
	private String name;

	@SerializedName("avatar")
	private String avatar;

	/**
	 * These flags are plain ints copied from the JSON; this class gives their values no meaning
	 * and checks no range.
	 */
	@SerializedName("is_shown_for_chat")
	private int is_shown_for_chat;

	@SerializedName("is_shown_phone")
	private int is_shown_phone;

	/**
	 * The key keeps the spelling "registeration_type", which must match the JSON exactly for Gson
	 * to fill it.
	 */
	@SerializedName("registeration_type")
	private int registeration_type;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIs_shown_for_chat() {
		return is_shown_for_chat;
	}

	public void setIs_shown_for_chat(int is_shown_for_chat) {
		this.is_shown_for_chat = is_shown_for_chat;
	}

	public int getIs_shown_phone() {
		return is_shown_phone;
	}

	public void setIs_shown_phone(int is_shown_phone) {
		this.is_shown_phone = is_shown_phone;
	}

	public int getRegisteration_type() {
		return registeration_type;
	}

	public void setRegisteration_type(int registeration_type) {
		this.registeration_type = registeration_type;
	}

}
