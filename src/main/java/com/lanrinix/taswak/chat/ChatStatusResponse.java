/*
 * Maps a JSON reply whose "data" object holds a "state" string; getData() returns null when the
 * reply has no "data".
 */
package com.lanrinix.taswak.chat;

import com.google.gson.annotations.SerializedName;

public class ChatStatusResponse {

	@SerializedName("data")
	private StatusData data;

	public StatusData getData() {
		return data;
	}

	public static class StatusData {

		@SerializedName("state")
		private String state;

		public String getState() {
			return state;
		}

	}

}
