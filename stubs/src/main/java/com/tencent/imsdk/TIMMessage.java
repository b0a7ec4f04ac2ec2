// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong SEQ = new AtomicLong();

    private final List<TIMElem> elems = new ArrayList<>();
    private String msgId;
    private long time; // seconds
    private String sender; // null until stored: the logged-in user is the sender
    private TIMConversation conversation;
    private TIMMessageOfflinePushSettings pushSettings;
    private TIMGroupMemberInfo senderInfo;

    public TIMMessage() {
        time = System.currentTimeMillis() / 1000;
        msgId = Long.toHexString(System.currentTimeMillis()) + "-" + SEQ.incrementAndGet();
    }

    // 服务端存入会话的副本：元素与推送设置共享，消息 id 沿用
    TIMMessage storeIn(TIMConversation conv, String sender, long time, TIMGroupMemberInfo senderInfo) {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.msgId = msgId;
        m.time = time;
        m.sender = sender;
        m.conversation = conv;
        m.pushSettings = pushSettings;
        m.senderInfo = senderInfo;
        conv.msgs.add(m);
        return m;
    }

    /** 0 on success. */
    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getMsgId() {
        return msgId;
    }

    public long timestamp() {
        return time;
    }

    public boolean isSelf() {
        return sender == null || sender.equals(conversation.owner);
    }

    public String getSender() {
        return sender != null ? sender : TIMManager.self();
    }

    /** The conversation the message is stored in; null before it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return pushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        pushSettings = settings;
    }

    // 接收选项无法修改，总是接收并提醒
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    /** The sender as a member of the group, for group messages; else null. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return senderInfo;
    }
}
