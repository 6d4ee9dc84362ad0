/*
 * Shows one conversation with the user whose id arrives as the "toId" argument, loading past
 * messages from the local database into a ChatAdapter that shares the fragment's list. Sending,
 * typing events and subtitle updates are handed to the host activity through ChatInterface. The
 * unsent draft is saved to app settings in onStop and restored in onCreateView, keyed by toId.
 * Between onStart and onStop a background thread asks the host to refresh the subtitle every 2.5
 * seconds. refreshAdapter and scrollMyListViewToBottom update the list on the UI thread.
 */
package com.lanrinix.taswak.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.fragments.BaseFragment;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.ChatListView;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.LogUtil;

import java.util.ArrayList;

public class ChatFragment extends BaseFragment {

    private EditText mChatBox;
    private Button mSend;
    private ChatListView mChat;
    private ChatInterface chatInterface;
    ChatAdapter adapter;
    private ArrayList<ChatData> chatData;
    /**
     * Volatile because onStop writes it on the UI thread while the status thread reads it in its
     * loop.
     */
    private volatile boolean isRunning = true;
    private Thread statusThread;
    public String mStatus;
    /**
     * Id of the other user in the chat, or 0 when there are no arguments. It keys the saved draft
     * and the database query.
     */
    private int toId;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String txt = mChatBox.getText().toString().trim();
            if (!TextUtils.isEmpty(txt)) {
                // Blank or whitespace-only text is not sent. The host gets the EditText itself
                // rather than its text.
                chatInterface.sendMessage(mChatBox, toId,
                        "send_chat_msg");
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement ChatInterface, the cast failure is only logged and
        // chatInterface stays null for the later calls made on it.
        try {
            chatInterface = (ChatInterface) activity;
        } catch (ClassCastException e) {
            LogUtil.debug(activity.toString() + " Must be implement " + ChatInterface.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acivity_chat, container, false);
        mChatBox = (EditText) view.findViewById(R.id.et_chat);
        Bundle bundle = getArguments();
        toId = bundle != null ? bundle.getInt("toId") : 0;
        // restore the unsent draft for this conversation
        String chatTxt = AppSetting.getInstance().getString("chat_user_" + toId, "");
        mChatBox.setText(chatTxt);
        if (!TextUtils.isEmpty(chatTxt))
            mChatBox.setSelection(chatTxt.length());

        mSend = (Button) view.findViewById(R.id.btn_send);
        mChat = (ChatListView) view.findViewById(R.id.lv_chat);
        mSend.setOnClickListener(clickListener);

        chatData = new ArrayList<ChatData>();

        // Replaces the empty list created above. The adapter and refreshAdapter share this same
        // list, so items added here show up in the adapter.
        chatData = DataBaseHelper.getInstance(getActivity()).getChat(toId);
        adapter = new ChatAdapter(getActivity(), chatData);
        mChat.setAdapter(adapter);
        mChat.setSelection(adapter.getCount() - 1);
        mChatBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change that leaves non-blank text sends a typing event with the full
                // current text; clearing the box puts mStatus back as the subtitle.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    chatInterface.sendMessage(s.toString(), toId,
                            "send_typing_event");
                } else {
                    getSherlockActivity().getSupportActionBar()
                            .setSubtitle(mStatus);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position,
                                           long id) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(chatData.get(position).getMessage());
                Toast.makeText(getActivity(), "Copied", Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return view;
    }

    // periodically asks the host to refresh the action bar subtitle, from onStart until onStop
    private void setStatusToDefault() {
        isRunning = true;
        // A new thread is started on each onStart. It calls changeSubTitle off the UI thread, and
        // ends when onStop clears isRunning or when the interrupt stops its sleep.
        statusThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (isRunning) {
                        sleep(2500);
                        chatInterface.changeSubTitle();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        statusThread.start();
    }

    /**
     * Stores the subtitle that is shown again when the chat box is emptied; onStop resets it to
     * null.
     */
    public void changeStatus(String txt) {
        this.mStatus = txt;
    }

    @Override
    public void onStart() {
        super.onStart();
        setStatusToDefault();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppSetting.getInstance().setString("chat_user_" + toId, mChatBox.getText().toString());
        isRunning = false;
        // The interrupt wakes the thread from its 2.5 second sleep, so it stops at once instead of
        // making one more call.
        statusThread.interrupt();
        mStatus = null;
    }

    public void scrollMyListViewToBottom(String type) {
        // Typing and user_state events skip the refresh. Other events post the refresh to the list
        // so it runs on the UI thread.
        if (!type.equalsIgnoreCase("get_typing_event")
                && !type.equalsIgnoreCase("user_state") && mChat != null)
            mChat.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mChat.setSelection(adapter.getCount() - 1);
                }
            });
    }

    public void refreshAdapter(final ChatBean bean) {
        if (bean != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The bean's payload is added to the shared list on the UI thread, where the
                    // adapter reads it.
                    chatData.add(bean.getData());
                    adapter.notifyDataSetChanged();
                    mChat.setSelection(chatData.size());
                }
            });
        }
    }

}
