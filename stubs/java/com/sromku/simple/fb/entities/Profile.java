// Stand-in for sromku's simple-facebook 2.x (com.sromku.simple.fb.entities.Profile). The stand-in has one
// local account, whose id comes from the app's package name.
package com.sromku.simple.fb.entities;

import android.content.Context;

public class Profile {

	private String mId, mFirstName, mLastName, mEmail;

	public static Profile local(Context context) {
		Profile profile = new Profile();
		// Every user of the app gets this same id, unlike Facebook ids.
		profile.mId = String.valueOf(context.getPackageName().hashCode() & 0x7fffffff);
		profile.mFirstName = "Local";
		profile.mLastName = "User";
		profile.mEmail = "local" + profile.mId + "@localhost";
		return profile;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mFirstName + " " + mLastName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getEmail() {
		return mEmail;
	}
}
