/*
 * Mutable bean for one row of the conversation list, filled by
 * ConversationManagerKit.buildConversations and read by the list adapter.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import java.util.List;

/**
 * 会话列表的一行
 */
public class ConversationInfo {

    /**
     * Together with group, identifies the row when the provider deletes it.
     */
    private String id;
    private String title;
    private boolean group;
    /**
     * Each entry is either a URL String or an Integer drawable resource ID. The builder always
     * puts in exactly one.
     */
    private List<Object> iconUrlList;
    private String lastMessageText;
    /**
     * The sort key for the list, with the newest row first.
     */
    private long lastMessageTime;
    /**
     * Summed across all rows to give the total unread count sent to watchers.
     */
    private int unRead;
    private boolean selected;

    /**
     * 单聊对方ID或群ID
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public List<Object> getIconUrlList() {
        return iconUrlList;
    }

    public void setIconUrlList(List<Object> iconUrlList) {
        this.iconUrlList = iconUrlList;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    /**
     * 秒
     */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    /**
     * 长按弹出菜单期间高亮
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
