// Stand-in for commonsdroid's DialogHelper library (com.commonsdroid.dialoginterface): the list dialog listener.
package com.commonsdroid.dialoginterface;

import java.util.ArrayList;

public interface ListDialogListener {

	void onListItemSelected(int identifier, String selectedString);

	void onMultiChoiceSelected(int identifier, ArrayList<String> selectedStrings);
}
