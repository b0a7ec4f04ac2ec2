/*
 * Sets the meeting-chat flag on every ChatInfo, which is the caller's own object, before the
 * parent stores and loads it.
 */
package com.zenrino.www.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * 会议内的群聊：会话标记为会议群聊（离线推送的 extType 随之为 1）
 */
public class MeetingChatLayout extends ChatLayout {

    public MeetingChatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChatInfo(ChatInfo chatInfo) {
        chatInfo.setMeetingChat(true);
        super.setChatInfo(chatInfo);
    }
}
