/*
 * Shows the app's no-internet message as an alert-styled Crouton over the given Activity.
 */
package com.lanrinix.taswak.util;

import android.app.Activity;

import com.lanrinix.taswak.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CroutonNotification {

	public static void showNetworkError(Activity activity) {
		Crouton.makeText(activity,
				activity.getString(R.string.no_internet_msg), Style.ALERT)
				.show();
	}
}
