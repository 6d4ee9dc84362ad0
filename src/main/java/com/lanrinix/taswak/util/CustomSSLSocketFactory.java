package com.lanrinix.taswak.util;

import android.content.Context;

import com.lanrinix.taswak.R;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

/**
 * Socket factory for the REST client, using R.raw.mytruststore as both key store and trust store,
 * as the chat connection does.
 */
public class CustomSSLSocketFactory {

	public static SSLSocketFactory _getSSLSocketFactory(Context context) {
		try {
			String pass = context.getString(R.string.store_pass);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(context.getResources().openRawResource(R.raw.mytruststore), pass.toCharArray());
			return new SSLSocketFactory(ks, pass, ks);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
