/*
 * Gson model of a server reply that carries a list of ChatAvatarDataBean entries under "data",
 * together with its "error" and "type" fields.
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatAvatarsBean {

	@SerializedName("error")
	private int error;
	@SerializedName("data")
	private ArrayList<ChatAvatarDataBean> data;
	@SerializedName("type")
	private String type;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public ArrayList<ChatAvatarDataBean> getData() {
		return data;
	}

	public void setData(ArrayList<ChatAvatarDataBean> data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
