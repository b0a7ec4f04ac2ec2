/*
 * Display model for one chat message. It is either converted from a TIMMessage by
 * MessageInfoUtil.TIMMessage2MessageInfo, or filled during replay by the json2 methods. Those
 * methods set only the element, the display text and, for audio, the path and duration.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

import java.util.UUID;

/**
 * 聊天界面显示的一条消息：IM 消息转换而来，或由聊天记录文件回放生成
 */
public class MessageInfo {

    // 回放的消息没有 IM 消息ID，先给一个随机ID
    private String id = UUID.randomUUID().toString();
    /**
     * The first element of the IM message, or one built by the text, custom and location json2
     * methods. It stays null for replayed image, file, face, audio and video messages and for IM
     * messages with no elements.
     */
    private TIMElem element;
    private TIMMessage timMessage;
    private boolean self;
    /**
     * Given by the caller rather than read from the message.
     */
    private boolean group;
    private String fromUser;
    /**
     * Copied from TIMMessage.timestamp() during conversion; replayed messages leave it 0 here.
     */
    private long msgTime;
    private String extra;
    private String dataPath;
    /**
     * 0 for everything except replayed audio, which takes the Second field.
     */
    private int duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TIMElem getElement() {
        return element;
    }

    public void setElement(TIMElem element) {
        this.element = element;
    }

    /**
     * 来源 IM 消息，回放的消息为 null；分页加载更早的消息时用作起点
     */
    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public void setTIMMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * 秒
     */
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * 显示文字：文本内容，或 "[图片]" 这类摘要
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 语音的地址，其他消息为 null
     */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    /**
     * 语音的秒数
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
