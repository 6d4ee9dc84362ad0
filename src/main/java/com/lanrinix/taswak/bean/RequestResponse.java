/*
 * Generic server reply with a result code and a message; PostDetailsActivity shows its description
 * after a spam report.
 */
package com.lanrinix.taswak.bean;

import com.google.gson.annotations.SerializedName;

public class RequestResponse {

	@SerializedName("code")
	private int code;

	@SerializedName("description")
	private String description;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

}
