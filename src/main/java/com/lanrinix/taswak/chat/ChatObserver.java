/*
 * Observable that adds up unread messages across the stored inbox and notifies its registered
 * observers.
 */
package com.lanrinix.taswak.chat;

import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.Observable;

public class ChatObserver extends Observable {

	private int mMessageNumber;

	/**
	 * Adds getMessageUnread over every inbox row, giving 0 for an empty inbox. The sum is stored
	 * in mMessageNumber and returned.
	 */
	public int setMessagesNumber() {
		int messageNumber = 0;
		ArrayList<UsersInbox> arrUsers = DataBaseHelper.getInstance(
				MainApplication.context).getUsersInbox();

		for (int i = 0; i < arrUsers.size(); i++) {

			messageNumber += arrUsers.get(i).getMessageUnread();

		}

		this.mMessageNumber = messageNumber;
		return mMessageNumber;
	}

	public void triggerObservers() {
		// setChanged is required because notifyObservers does nothing unless the changed flag is
		// set.
		setChanged();
		notifyObservers();
	}
}
