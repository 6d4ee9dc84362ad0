/*
 * Callbacks the chat fragment needs from its host activity: sending messages or typing events,
 * refreshing the subtitle, fetching avatars and swapping fragments.
 */
package com.lanrinix.taswak.chat;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.util.ArrayList;

public interface ChatInterface {
	public void sendMessage(EditText editChatMessage, int toId, String eventType);

	public void sendMessage(String chatMessage, int toId, String eventType);

	public void changeSubTitle();

	public void getAvatars(ArrayList<String> avatarIds);

	public void changeFragment(Fragment frag, String tag);

	public void changeFragment(Fragment frag, boolean addToStack, String tag);
}
