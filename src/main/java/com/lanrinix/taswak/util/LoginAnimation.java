package com.lanrinix.taswak.util;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Fades in the login screen's content.
 */
public class LoginAnimation {

	public static void startAnimation(Context context, Activity activity) {
		activity.findViewById(android.R.id.content).startAnimation(
				AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	}
}
