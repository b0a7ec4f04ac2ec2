/*
 * Plain holder of an action name and an optional string argument, both null until set.
 */
package com.tencent.qcloud.tim.uikit.bean;

/**
 * EventBus 事件：动作名和可选的字符串内容
 */
public class EventBean {

    private String action;
    private String actionStr;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionStr() {
        return actionStr;
    }

    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }
}
