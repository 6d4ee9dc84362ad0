/*
 * Callback set that ApiProxy and SelfCareAPI attach, with a tag, to each request; success comes as
 * either a JSON object or an array.
 */
package com.lanrinix.taswak.api;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RequestInterface {
	void onRequestSuccess(JSONObject response, String tag);
	void onRequestSuccess(JSONArray response, String tag);
	void onRequestFinish();
	void onRequestStart();
	 Activity onConnectionFailure();
}
