package com.lanrinix.taswak.api;

import com.loopj.android.http.RequestParams;

public class Api {

	/**
	 * Sends the caller's params to "search_for_post", the endpoint ApiProxy.search uses.
	 */
	public static void search(RequestInterface callback, RequestParams params, String tag) {
		// The tag is passed back to callback so it can tell replies apart.
		new SelfCareAPI.Taswak().search(params, callback, tag, "search_for_post");
	}
}
