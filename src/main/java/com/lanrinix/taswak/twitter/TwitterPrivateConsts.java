/*
 * Holds the Twitter application's consumer key and secret.
 */
package com.lanrinix.taswak.twitter;

public class TwitterPrivateConsts {

	public static String	CONSUMER_KEY	= "YOUR_TWITTER_CONSUMER_KEY";
	public static String	CONSUMER_SECRET	= "YOUR_TWITTER_CONSUMER_SECRET";

}
