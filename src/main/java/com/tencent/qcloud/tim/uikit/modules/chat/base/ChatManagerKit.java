/*
 * Drives one open chat. setCurrentChatInfo binds the IM conversation, a new ChatProvider and this
 * object as a message listener, and it must run before any other method. loadChatMessages pages
 * older history into the provider in steps of 20. sendTextMessage adds a message only after the
 * server accepts it, and onNewMessages adds only the messages of this conversation. Loading the
 * first page or receiving messages marks the conversation read and refreshes the conversation
 * list; destroyChat detaches the listener.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个聊天界面的会话管理：分页加载历史、发送文本、接收本会话的新消息并标记已读
 */
public class ChatManagerKit implements TIMMessageListener {

    /**
     * Page size; a page shorter than this means the history is used up.
     */
    private static final int MSG_PAGE_COUNT = 20;

    private ChatInfo mCurrentChatInfo;
    private TIMConversation mCurrentConversation;
    private ChatProvider mCurrentProvider;
    /**
     * True until a page returns fewer than MSG_PAGE_COUNT messages.
     */
    private boolean mIsMore;
    /**
     * Blocks overlapping page requests, because each request uses the current oldest message as
     * its anchor.
     */
    private boolean mIsLoading;

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        mCurrentChatInfo = chatInfo;
        mCurrentConversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
        // A new provider for each chat; pending callbacks compare against it to drop results meant
        // for a previous chat.
        mCurrentProvider = new ChatProvider();
        mIsMore = true;
        mIsLoading = false;
        // Removing before adding means a repeat call for another chat leaves one registration, not
        // two.
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().addMessageListener(this);
    }

    public ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    public ChatProvider getChatProvider() {
        return mCurrentProvider;
    }

    private boolean isGroup() {
        return mCurrentChatInfo.getType() == TIMConversationType.Group;
    }

    /**
     * 加载比列表最早一条更早的一页；第一页加载后整个会话标记已读
     */
    public void loadChatMessages() {
        if (!mIsMore || mIsLoading) {
            return;
        }
        final ChatProvider provider = mCurrentProvider;
        List<MessageInfo> data = provider.getDataSource();
        // The anchor is the oldest message shown, at index 0; null asks for the newest page.
        final TIMMessage lastMsg = data.isEmpty() ? null : data.get(0).getTIMMessage();
        mIsLoading = true;
        mCurrentConversation.getMessage(MSG_PAGE_COUNT, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                mIsLoading = false;
                ToastUtil.toastShortMessage(Utils.getApp().getString(R.string.load_failed) + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                mIsLoading = false;
                // 期间切换了会话
                if (provider != mCurrentProvider) {
                    return;
                }
                // Example: 20 returned means there may be more; 7 means the history is used up, so
                // later calls return at once.
                mIsMore = msgs.size() >= MSG_PAGE_COUNT;
                // 返回的是从新到旧
                List<TIMMessage> ordered = new ArrayList<>(msgs);
                // Reversed to oldest-first, matching the list order in which index 0 is the oldest
                // message.
                Collections.reverse(ordered);
                provider.addMessageList(MessageInfoUtil.TIMMessages2MessageInfos(ordered, isGroup()), true);
                // Only the first page marks the chat read, because older pages hold nothing new.
                if (lastMsg == null) {
                    markRead();
                }
            }
        });
    }

    public void sendTextMessage(String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        // Push settings are applied before sending, using the sender's account and this chat's
        // info.
        MessageInfoUtil.setOfflinePushSettings(TIMManager.getInstance().getLoginUser(), msg, mCurrentChatInfo);
        // Captured so a reply arriving after a chat switch still goes to the provider it was sent
        // from.
        final ChatProvider provider = mCurrentProvider;
        mCurrentConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage(Utils.getApp().getString(R.string.send_failed) + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                // Added only once the server accepts it; a failed send shows a toast and never
                // appears in the list.
                provider.addMessageInfo(MessageInfoUtil.TIMMessage2MessageInfo(sent, isGroup()));
                ConversationManagerKit.getInstance().refreshConversation();
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        boolean received = false;
        for (TIMMessage msg : msgs) {
            TIMConversation conversation = msg.getConversation();
            // Matches on both type and peer, so a C2C chat and a group with the same ID stay
            // apart.
            if (conversation.getType() == mCurrentChatInfo.getType()
                    && TextUtils.equals(conversation.getPeer(), mCurrentChatInfo.getId())) {
                mCurrentProvider.addMessageInfo(MessageInfoUtil.TIMMessage2MessageInfo(msg, isGroup()));
                received = true;
            }
        }
        // Marks read once per batch, not once per message.
        if (received) {
            markRead();
        }
        // Returning false lets other message listeners, such as the one TUIKitImpl registers,
        // receive the same messages.
        return false;
    }

    /**
     * 聊天界面打开期间的消息都算已读，会话列表随之刷新未读数
     */
    private void markRead() {
        // Null arguments mean no anchor message and no callback.
        mCurrentConversation.setReadMessage(null, null);
        ConversationManagerKit.getInstance().refreshConversation();
    }

    public void destroyChat() {
        // Without this call the IM manager keeps this object, and through it the provider,
        // registered after the chat closes.
        TIMManager.getInstance().removeMessageListener(this);
    }
}
