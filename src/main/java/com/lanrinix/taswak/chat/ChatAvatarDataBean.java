/*
 * Maps a JSON pair of user id ("userid") and avatar address ("url"); neither can be changed after
 * parsing.
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;

public class ChatAvatarDataBean {

	@SerializedName("userid")
	private int userid;

	@SerializedName("url")
	private String url;

	public int getUserid() {
		return userid;
	}

	public String getUrl() {
		return url;
	}

}
