package com.lanrinix.taswak.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Passes the device's GCM registration id to our server; callers run it off the UI thread.
 */
public final class ServerUtilities {

	/**
	 * Posts device_token (the registration id) and device_type to CommonUtilities.SERVER_URL; a 200
	 * reply marks the device as registered on the server.
	 */
	public static void register(Context context, String regId, String type) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL)
					.openConnection();
			// Output is enabled so a body can be written, and POST is also set explicitly.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// Both values are URL-encoded so characters like & or = inside them cannot split the
			// form fields.
			out.write(("device_token=" + URLEncoder.encode(regId, "UTF-8") + "&device_type="
					+ URLEncoder.encode(type, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Reading the response code sends the request. Any code other than 200 leaves the
			// registered flag unchanged.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
			conn.disconnect();
		} catch (IOException e) {
			// Network errors are only logged, and the registered flag stays unchanged.
			Log.e(CommonUtilities.TAG, "add_device failed", e);
		}
	}
}
