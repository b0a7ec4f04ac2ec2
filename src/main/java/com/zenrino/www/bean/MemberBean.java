/*
 * One participant in a meeting or group-chat record: nickname, account, avatar URL and the units
 * the person belongs to.
 */
package com.zenrino.www.bean;

import java.util.List;

/**
 * 会议/群聊记录中的成员：昵称、账号（手机号）、头像和所在单位及主岗位。
 */
public class MemberBean {

    private String nickName;
    private String account;
    private String headUrl;
    /**
     * A list, so one person can carry several units, each with its own main post name.
     */
    private List<UnitVoListBean> unitVoList;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public List<UnitVoListBean> getUnitVoList() {
        return unitVoList;
    }

    public void setUnitVoList(List<UnitVoListBean> unitVoList) {
        this.unitVoList = unitVoList;
    }

    /**
     * 单位名称与主岗位名称
     */
    public static class UnitVoListBean {
        private String name;
        private String mainPostName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMainPostName() {
            return mainPostName;
        }

        public void setMainPostName(String mainPostName) {
            this.mainPostName = mainPostName;
        }
    }
}
