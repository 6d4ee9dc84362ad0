// Stand-in for commonsdroid's DialogHelper library (com.commonsdroid.dialoginterface): the alert button listener.
package com.commonsdroid.dialoginterface;

public interface AlertButtonsClickListener {

	void onPositiveButtonClick(int identifier);

	void onNegativeButtonClick(int identifier);
}
