// Stand-in for sromku's simple-facebook 2.x (com.sromku.simple.fb.utils.Utils): the app's key hash.
package com.sromku.simple.fb.utils;

import java.security.MessageDigest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

public class Utils {

	public static String getHashKey(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signatures[0].toByteArray());
			return Base64.encodeToString(md.digest(), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
}
