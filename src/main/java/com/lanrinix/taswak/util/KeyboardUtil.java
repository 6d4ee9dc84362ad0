/*
 * Hides or shows the soft keyboard for an EditText through InputMethodManager; showing first
 * requests focus on the field, then asks for the keyboard 100 ms later from a runnable posted on
 * the view.
 */
package com.lanrinix.taswak.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

	public static void hideKeyboard(Context ctx, EditText et) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

	}

	public static void showKeyboard(final Context ctx, final EditText editText) {

		editText.requestFocus();

		editText.postDelayed(new Runnable() {

			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) ctx
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);

			}
		}, 100);

	}
}
