/*
 * Serializable description of one conversation; ChatManagerKit uses type and id to open the IM
 * conversation and to pick out incoming messages that belong to it.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.TIMConversationType;

import java.io.Serializable;

/**
 * 一个聊天会话：类型、单聊对方ID或群ID、显示名；会议内的群聊带 meetingChat 标记
 */
public class ChatInfo implements Serializable {

    private String chatName;
    /**
     * Defaults to one-to-one, so a ChatInfo created without setType opens a C2C conversation.
     */
    private TIMConversationType type = TIMConversationType.C2C;
    private String id;
    /**
     * False unless set.
     */
    private boolean meetingChat;

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMeetingChat() {
        return meetingChat;
    }

    public void setMeetingChat(boolean meetingChat) {
        this.meetingChat = meetingChat;
    }
}
