package com.lanrinix.taswak.api;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * One-way SHA-256 digest as 64 lower-case hex digits; the same text always gives the same
	 * result, so sign-up and sign-in agree.
	 */
	public static String EncryptPass(String text) {
		try {
			// The text is encoded as UTF-8 so the digest does not depend on the device charset.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
			// Signum 1 reads the digest as positive. %064x keeps leading zeros, so a digest
			// starting with byte 0x0a still gives 64 digits beginning "0a".
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The password sent for Facebook and Twitter accounts, which nobody types: the digest of
	 * this class's name.
	 */
	public static String EncryptPass() {
		return EncryptPass(EncryptionUtil.class.getName());
	}

	public static String decodeBase64(String text) {
		// The decoded bytes are read as UTF-8.
		return new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
	}
}
