/*
 * Meeting invitation card sent as a custom IM message: the serialized fields hold the meeting
 * number, IM group, type, titles and images, and two transient fields hold local-only data. picUrl
 * and smallPicUrl have no setters, so they get values only when a message is parsed into the bean.
 */
package com.zenrino.www.bean;

/**
 * 会议邀请卡片（IM 自定义消息，gson 按字段名读写）
 * version：4 会议邀请，5 业务消息
 */
public class MeetingShareBean {

    //会议号
    private String mId;
    private String groupId;
    private int version;
    private String title;
    private String subTitle;
    private String menuTitle;
    private String picUrl;
    private String smallPicUrl;

    //以下只在本地使用，不进消息
    private transient String itemJson;
    private transient String msgId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public String getItemJson() {
        return itemJson;
    }

    public void setItemJson(String itemJson) {
        this.itemJson = itemJson;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
