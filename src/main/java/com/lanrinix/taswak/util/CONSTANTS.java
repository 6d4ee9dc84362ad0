/*
 * Holds shared constant values: the database name, the registration types numbered 1 to 3, the
 * language codes and the account status codes.
 */
package com.lanrinix.taswak.util;

public class CONSTANTS
{

	/*
	 * Database
	 */
	public static final String DATABASE_NAME = "tasawk";
	public static final String CRITTERCISM_ID = "YOUR_CRITTERCISM_APP_ID";

	public static final int REGISTRATION_FACEBOOK = 1;
	public static final int REGISTRATION_TWITTER = 2;
	public static final int REGISTRATION_MAIL = 3;

	public static final int ENGLISH_LANG = 0;
	public static final int ARABIC_LANG = 1;
	public static final String DEFAULT_LANG = "ar";

	/**
	 * Account status codes, numbered 0 to 4 in the order listed.
	 */
	public final static int ACCOUNT_STATUS_GUEST = 0;
	public final static int ACCOUNT_STATUS_CONFIRM = 1;
	public final static int ACCOUNT_STATUS_DEACTIVE = 2;
	public final static int ACCOUNT_STATUS_LOCKED = 3;
	public final static int ACCOUNT_STATUS_DELETED = 4;
}
