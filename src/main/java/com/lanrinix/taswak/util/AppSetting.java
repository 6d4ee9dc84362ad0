/*
 * Persists settings and the logged-in account in one private SharedPreferences file named by
 * sharedName, reached through MainApplication.context, which must be set before any call. Every
 * setter writes with commit(), so the value is on disk when the call returns. Composite values are
 * flattened into several keys: a Resource becomes five keys derived from its id, and a
 * LoginResponse becomes nine keys prefixed "account_". getResource and getAccount read them back,
 * using defaults for missing keys.
 */
package com.lanrinix.taswak.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.Resource;

public class AppSetting {

	/**
	 * Name of the preferences file; every getter and setter opens this same file, so keys from all
	 * callers share one namespace.
	 */
	private static final String sharedName = "taswak";

	/**
	 * Key names for the generic accessors; a key carries no type, so it must be read with the same
	 * typed getter it was written with, since SharedPreferences throws ClassCastException on a
	 * mismatch.
	 */
	public static final String accountStatus = "account_status";
	public static final String Confirmatin = "confirmaiton";
	public static final String Log = "log";
	public static final String firstTime = "isFirstTime";
	public static final String isLoggin = "is_login";
	public static final String terms = "terms";
	public static final String privacy = "privacy";
	public static final String reg_chat = "regChat";

	public static final String appLang = "appLang";
	public static final String favCategories = "fav_categories";

	public static final String tutorial = "tutorial";
	private static volatile AppSetting _instance = null;

	/**
	 * Returns the shared instance, creating it on first use; the class keeps no per-instance
	 * state, so every instance reads and writes the same preferences file.
	 */
	public static AppSetting getInstance() {
		if (_instance == null) {
			synchronized (AppSetting.class) {
				_instance = new AppSetting();
			}
		}
		return _instance;
	}

	public void setInt(final String id, final int value) {
		SharedPreferences pref = MainApplication.context
				.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		pref.edit().putInt(id, value).commit();
	}

	public void setString(final String id, final String value) {
		SharedPreferences pref = MainApplication.context
				.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		pref.edit().putString(id, value).commit();
	}

	/**
	 * Ids used by clearResource; each expands into keys such as "resource1_path" and
	 * "resource1_isVideo".
	 */
	public static final String resource1 = "resource1";
	public static final String resource2 = "resource2";
	public static final String resource3 = "resource3";
	public static final String mainResource = "mainResource";

	/**
	 * Writes each field of resource under id plus a suffix, with booleans stored as the strings
	 * "true" or "false"; for id "resource1" the path goes to "resource1_path". Each field is its
	 * own commit.
	 */
	public void setResource(final String id, final Resource resource) {
		setString(id + "_path", resource.path);
		setString(id + "_isVideo", resource.isVideo ? "true" : "false");
		setString(id + "_isImage", resource.isImage ? "true" : "false");
		setString(id + "_isMain", resource.isMain ? "true" : "false");
		setString(id + "_isGallery", resource.isGallery ? "true" : "false");
	}

	/**
	 * Fills the passed Resource in place and returns that same object; a missing key reads as
	 * false or as an empty path, so for an id never written every flag comes back false.
	 */
	public Resource getResource(final String id, Resource resource) {
		resource.isGallery = getString(id + "_isGallery", "false").equals(
				"true");
		resource.isMain = getString(id + "_isMain", "false").equals("true");
		resource.isImage = getString(id + "_isImage", "false").equals("true");
		resource.isVideo = getString(id + "_isVideo", "false").equals("true");
		resource.path = getString(id + "_path", "");
		return resource;
	}

	public String getString(final String id, final String defaultValue) {
		SharedPreferences pref = MainApplication.context
				.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		return pref.getString(id, defaultValue);
	}

	public int getInt(final String id, final int defaultValue) {
		SharedPreferences pref = MainApplication.context
				.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		return pref.getInt(id, defaultValue);
	}

	public void setLong(final String id, final long value) {
		SharedPreferences pref = MainApplication.context
				.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		pref.edit().putLong(id, value).commit();
	}

	public long getLong(final String key, final long defaultValue) {
		SharedPreferences pref = MainApplication.context
				.getSharedPreferences(sharedName, Context.MODE_PRIVATE);

		return pref.getLong(key, defaultValue);
	}

	/**
	 * Overwrites the four known ids with the field values of a fresh Resource, rather than
	 * removing the keys.
	 */
	public void clearResource() {
		Resource resource = new Resource();
		setResource(resource1, resource);
		setResource(resource2, resource);
		setResource(resource3, resource);
		setResource(mainResource, resource);
	}

	/**
	 * Flattens account into separate "account_" keys: strings go through setString, and the
	 * visibility flags, registration type and id go through setInt, which getAccount must mirror.
	 */
	public void setAccount(LoginResponse account) {

		setString("account_mail", account.getEmail());
		setString("account_phone", account.getPhone());
		setString("account_username", account.getUsername());
		setInt("account_is_shown_for_chat", account.getIs_shown_for_chat());
		setInt("account_is_shown_phone", account.getIs_shown_phone());
		setInt("account_registeration_type", account.getRegisteration_type());
		setInt("account_id", account.getAccount_id());
		setString("account_avatar", account.getAvatar());
		setString("account_name", account.getName());

	}

	/**
	 * Rebuilds a new LoginResponse from the stored keys; when nothing was saved, every string
	 * comes back empty and every int 0, so callers then see account id 0.
	 */
	public LoginResponse getAccount() {

		LoginResponse account = new LoginResponse();

		String name = getString("account_name", "");
		String mail = getString("account_mail", "");
		String phone = getString("account_phone", "");
		String username = getString("account_username", "");
		String avatar = getString("account_avatar", "");
		int is_shown_for_chat = getInt("account_is_shown_for_chat", 0);
		int is_shown_phone = getInt("account_is_shown_phone", 0);
		int registration_type = getInt("account_registeration_type", 0);
		int account_id = getInt("account_id", 0);

		account.setEmail(mail);
		account.setPhone(phone);
		account.setUsername(username);
		account.setIs_shown_for_chat(is_shown_for_chat);
		account.setIs_shown_phone(is_shown_phone);

		account.setRegisteration_type(registration_type);
		account.setAccount_id(account_id);
		account.setAvatar(avatar);
		account.setName(name);

		return account;
	}

}
