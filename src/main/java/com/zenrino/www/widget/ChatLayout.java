/*
 * Hosts the message list and input area from chat_layout and ties them to one ChatManagerKit.
 * initDefault creates the manager and the adapter, hands the manager to the input layout and makes
 * the list's load-more call the manager's loadChatMessages. setChatInfo then binds the adapter to
 * the manager's provider and starts loading. Every method that uses mChatManager fails with a
 * NullPointerException if initDefault has not run first.
 */
package com.zenrino.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zenrino.www.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;

/**
 * 聊天界面：消息列表加输入区。先 initDefault，再 setChatInfo 载入会话，离开时 exitChat
 */
public class ChatLayout extends LinearLayout {

    private MessageLayout mMessageLayout;
    private InputLayout mInputLayout;
    private MessageListAdapter mAdapter;
    private ChatManagerKit mChatManager;

    public ChatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.chat_layout, this);
        mMessageLayout = findViewById(R.id.chat_message_list);
        mInputLayout = findViewById(R.id.chat_input_layout);
    }

    public void initDefault() {
        // Each call makes a new manager and adapter, dropping any chat state held by the previous
        // ones.
        mChatManager = new ChatManagerKit();
        mAdapter = new MessageListAdapter();
        mMessageLayout.setAdapter(mAdapter);
        mInputLayout.setChatManager(mChatManager);
        mMessageLayout.setLoadMoreMessageHandler(new MessageLayout.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                // Load-more reuses the same loadChatMessages call that setChatInfo makes for the
                // first load.
                mChatManager.loadChatMessages();
            }
        });
    }

    /**
     * 载入会话历史，之后收到的本会话消息加到列表并标记已读
     */
    public void setChatInfo(ChatInfo chatInfo) {
        mChatManager.setCurrentChatInfo(chatInfo);
        // The adapter is pointed at the manager's provider before loading starts.
        mAdapter.setDataSource(mChatManager.getChatProvider());
        mChatManager.loadChatMessages();
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public ChatInfo getChatInfo() {
        return mChatManager.getCurrentChatInfo();
    }

    public ChatManagerKit getChatManager() {
        return mChatManager;
    }

    public void exitChat() {
        mChatManager.destroyChat();
    }
}
