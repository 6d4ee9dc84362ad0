/*
 * Gson model of a server reply carrying one ChatAvatarDataBean under "data", with "error" and
 * "type" fields beside it.
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;

public class ChatAvatarBean {

	@SerializedName("error")
	private int error;
	@SerializedName("data")
	private ChatAvatarDataBean data;
	@SerializedName("type")
	private String type;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public ChatAvatarDataBean getData() {
		return data;
	}

	public void setData(ChatAvatarDataBean data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
