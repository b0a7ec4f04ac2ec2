/*
 * Plain holder for one contact; GroupChatManagerKit looks one up by the login account and uses its
 * name in the group-created notice, falling back to the account when the name is empty.
 */
package com.tencent.qcloud.tim.uikit.bean;

import java.util.List;

/**
 * 通讯录联系人，identifier 为 IM 账号
 */
public class PersonsBean {

    private String identifier;
    private String name;
    private String headUrl;
    private String phone;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private List<String> companyNames;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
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
}
