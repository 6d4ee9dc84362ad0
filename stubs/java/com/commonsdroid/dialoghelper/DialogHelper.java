// Stand-in for commonsdroid's DialogHelper (com.commonsdroid.dialoghelper.DialogHelper): alert, single
// list and multiple choice dialogs shown as support DialogFragments, answering through the listeners.
package com.commonsdroid.dialoghelper;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.commonsdroid.dialoginterface.ListDialogListener;

public class DialogHelper extends DialogFragment {

	private AlertButtonsClickListener mAlertListener;
	private ListDialogListener mListListener;

	public static void showDialog(FragmentManager manager, String title, String message, int identifier) {
		showDialog(manager, title, message, null, identifier);
	}

	public static void showDialog(FragmentManager manager, int title, int message,
			AlertButtonsClickListener listener, int identifier, Context context) {
		showDialog(manager, context.getString(title), context.getString(message), listener, identifier);
	}

	public static void showDialog(FragmentManager manager, String title, String message,
			AlertButtonsClickListener listener, int identifier) {
		DialogHelper dialog = create(title, identifier);
		dialog.getArguments().putString("message", message);
		dialog.mAlertListener = listener;
		dialog.show(manager, "dialog");
	}

	public static void showSimpleListDialog(FragmentManager manager, String title, ArrayList<String> items,
			ListDialogListener listener, int identifier) {
		showList(manager, title, items, listener, identifier, false);
	}

	public static void showMultipleChoiceListDialog(FragmentManager manager, String title,
			ArrayList<String> items, ListDialogListener listener, int identifier) {
		showList(manager, title, items, listener, identifier, true);
	}

	private static void showList(FragmentManager manager, String title, ArrayList<String> items,
			ListDialogListener listener, int identifier, boolean multiple) {
		DialogHelper dialog = create(title, identifier);
		dialog.getArguments().putStringArrayList("items", items);
		dialog.getArguments().putBoolean("multiple", multiple);
		dialog.mListListener = listener;
		dialog.show(manager, "dialog");
	}

	private static DialogHelper create(String title, int identifier) {
		DialogHelper dialog = new DialogHelper();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("identifier", identifier);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int identifier = args.getInt("identifier");
		final ArrayList<String> items = args.getStringArrayList("items");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(args.getString("title"));
		if (items == null) {
			builder.setMessage(args.getString("message"));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mAlertListener != null)
						mAlertListener.onPositiveButtonClick(identifier);
				}
			});
			if (mAlertListener != null)
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlertListener.onNegativeButtonClick(identifier);
					}
				});
		} else if (args.getBoolean("multiple")) {
			final boolean[] checked = new boolean[items.size()];
			builder.setMultiChoiceItems(items.toArray(new String[0]), checked,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							checked[which] = isChecked;
						}
					});
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> selected = new ArrayList<String>();
					for (int i = 0; i < checked.length; i++)
						if (checked[i])
							selected.add(items.get(i));
					if (mListListener != null)
						mListListener.onMultiChoiceSelected(identifier, selected);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
		} else {
			builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListListener != null)
						mListListener.onListItemSelected(identifier, items.get(which));
				}
			});
		}
		return builder.create();
	}
}
