package com.lanrinix.taswak.util;

import android.app.ProgressDialog;
import android.content.Context;

public class MyCustomProgressDialog extends ProgressDialog {

	public MyCustomProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog getInstance(Context context) {
		return new MyCustomProgressDialog(context);
	}
}
