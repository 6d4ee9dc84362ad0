/*
 * Reads only the "type" key of a chat message; Gson ignores every other key in the JSON.
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;

public class Chat {

	@SerializedName("type")
	private String type;

	public String getType() {
		return type;
	}

}
