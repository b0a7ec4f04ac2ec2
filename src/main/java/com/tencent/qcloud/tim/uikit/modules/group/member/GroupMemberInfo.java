/*
 * Serializable bean for one group member as shown in the group UI: account, display name and
 * avatar URL.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import java.io.Serializable;

/**
 * 群成员
 */
public class GroupMemberInfo implements Serializable {

    private String account;
    /**
     * When set by GroupInfoProvider it is never empty, because it falls back to the account.
     */
    private String nickName;
    /**
     * Null when neither the directory nor the IM profile has an avatar.
     */
    private String iconUrl;

    /**
     * IM 用户ID
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
