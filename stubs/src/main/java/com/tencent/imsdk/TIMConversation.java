// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** One account's conversation with a user (C2C) or a group, as the stand-in's server keeps it. */
public class TIMConversation {
    final String owner; // 所属账号；"" 为未登录时取得的会话
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> msgs = new ArrayList<>(); // oldest first
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    // 会话删除后又收到消息时服务端会重建，旧对象读新的那份；call under LOCK
    private TIMConversation data() {
        TIMConversation c = TIMManager.conv(owner, type, peer, false);
        return c != null ? c : this;
    }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.LOCK) {
            return data().unread;
        }
    }

    public TIMMessage getLastMsg() {
        synchronized (TIMManager.LOCK) {
            List<TIMMessage> m = data().msgs;
            return m.isEmpty() ? null : m.get(m.size() - 1);
        }
    }

    /** Up to count messages, newest first, older than lastMsg when given. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            List<TIMMessage> m = data().msgs;
            int end = lastMsg == null ? m.size() : Math.max(0, indexOf(m, lastMsg));
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(m.get(i));
            }
        }
        TIMManager.ok(cb, page);
    }

    /** Marks msg and everything before it read; null marks all. */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            TIMConversation c = data();
            c.unread = msg == null ? 0 : Math.min(c.unread, c.msgs.size() - 1 - indexOf(c.msgs, msg));
        }
        TIMManager.ok(cb);
    }

    /**
     * Stores a copy for the sender (this conversation's account, read) and one for each receiver
     * (the C2C peer, or every other group member), unread. The caller's msg is left as it is.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (owner.isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String loginUser = TIMManager.self();
        List<TIMMessage> incoming = new ArrayList<>();
        TIMMessage own;
        synchronized (TIMManager.LOCK) {
            List<String> receivers = new ArrayList<>();
            TIMGroupMemberInfo senderInfo = null;
            if (type == TIMConversationType.Group) {
                TIMGroupManager.Group g = TIMGroupManager.join(peer, owner);
                senderInfo = g.members.get(owner);
                receivers.addAll(g.members.keySet());
                receivers.remove(owner);
            } else if (!peer.equals(owner)) {
                receivers.add(peer);
            }
            long now = System.currentTimeMillis() / 1000;
            own = msg.storeIn(TIMManager.conv(owner, type, peer, true), owner, now, senderInfo);
            for (String r : receivers) {
                // 单聊在接收方列表里以发送方为对方
                TIMConversation c = TIMManager.conv(r, type, type == TIMConversationType.Group ? peer : owner, true);
                TIMMessage copy = msg.storeIn(c, owner, now, senderInfo);
                c.unread++;
                if (r.equals(loginUser)) {
                    incoming.add(copy);
                }
            }
        }
        if (!incoming.isEmpty()) {
            TIMManager.getInstance().deliver(incoming);
        }
        TIMManager.ok(cb, own);
    }

    private static int indexOf(List<TIMMessage> m, TIMMessage msg) {
        for (int i = m.size() - 1; i >= 0; i--) {
            if (m.get(i) == msg || m.get(i).getMsgId().equals(msg.getMsgId())) {
                return i;
            }
        }
        return -1;
    }
}
