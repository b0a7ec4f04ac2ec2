/*
 * Plain holder for one group entry; DepsBean extends it without adding fields, so both kinds share
 * these three properties.
 */
package com.tencent.qcloud.tim.uikit.bean;

/**
 * 组织群：IM 群组 ID、名称和默认头像
 */
public class OrgsBean {

    private String groupId;
    private String name;
    /**
     * Null until set.
     */
    private String defaultHeadUrl;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultHeadUrl() {
        return defaultHeadUrl;
    }

    public void setDefaultHeadUrl(String defaultHeadUrl) {
        this.defaultHeadUrl = defaultHeadUrl;
    }
}
