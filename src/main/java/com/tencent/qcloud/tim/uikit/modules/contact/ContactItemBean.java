/*
 * Serializable data bean for one contacts entry, either a person or a group. It carries display
 * fields, selection and pin flags, and a row type for lists that mix headings with entries.
 * ContactListView reads the name, avatar, faces, group and top flags when binding a row, and flips
 * selected on a tap in multi-select mode. FriendProfileLayout reads the name, phone and company
 * names.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录的一行：人或群；搜索列表里也用作标题行和"查看更多"行（itemViewType 1/3/4）
 */
public class ContactItemBean implements Serializable {

    private String id;
    private String remark;
    private String nickname;
    private String avatarurl;
    private String phone;
    /**
     * Joined with "、" on the profile page; a null or empty list hides that line.
     */
    private List<String> companyNames;
    private List<Object> faces;
    private List<String> memberIds;
    // 2：联系人行
    private int itemViewType = 2;
    private boolean group;
    /**
     * Toggled by ContactListView's row tap when check boxes are shown, and drawn as the check box
     * state.
     */
    private boolean selected;
    /**
     * When true, and the entry has no faces, no avatar and is not a group, ContactListView shows
     * the group-chat entry icon.
     */
    private boolean top;
    private String baseIndexTag;

    /**
     * 填入群的ID、名称、头像并标记为群，返回自己
     */
    public ContactItemBean convertTIMGroupBaseInfo(TIMGroupBaseInfo info) {
        // Only the ID, name, avatar and group flag change; other fields keep their values.
        // Returning this allows chaining after new ContactItemBean().
        setId(info.getGroupId());
        setNickname(info.getGroupName());
        setAvatarurl(info.getFaceUrl());
        setGroup(true);
        return this;
    }

    /**
     * IM 用户ID，群为群ID
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getCompanyNames() {
        return companyNames;
    }

    public void setCompanyNames(List<String> companyNames) {
        this.companyNames = companyNames;
    }

    /**
     * 群成员头像，最多9个，URL 或图片资源ID
     */
    public List<Object> getFaces() {
        return faces;
    }

    public void setFaces(List<Object> faces) {
        this.faces = faces;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * 置顶的组织群、部门群和"群聊"入口
     */
    public void setTop(boolean top) {
        this.top = top;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
